/*
 * Acts as the GMA SDK for the SpotX rewarded adapter. A single GmaHost object is passed as both
 * the listener and the MediationAdRequest, whose targeting getters all return neutral values. run
 * initializes and loads the adapter with the given "parameter" JSON, then waits for "loaded" or a
 * "failedToLoad" entry, returning early on failure. Otherwise it shows the video, brings up
 * SpotXActivity and waits for "closed". Every callback becomes a string in calls, in arrival
 * order.
 */
package hosts;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.brarevio.internal.view.SpotXActivity;
import com.brarevio.testing.Host;
import com.brarevio.v4.adapters.gma.SpotXRewarded;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The GMA SDK's part for a rewarded video adapter: initialize, load, show, and a listener. */
public class GmaHost implements MediationRewardedVideoAdListener, MediationAdRequest {
    /**
     * Copy-on-write so the poll predicates can read the record while callbacks append from any
     * thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /** Loads with the server's "parameter" JSON and shows once loaded; the user may press back throughout. */
    public static List<String> run(Activity activity, String parameter, boolean userPressesBack) {
        final GmaHost host = new GmaHost();
        SpotXRewarded adapter = new SpotXRewarded();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        // The host goes in twice: once as the MediationAdRequest and once as the listener.
        adapter.initialize(activity, host, "gma-app-id", host, serverParameters, new Bundle());
        adapter.loadAd(host, serverParameters, new Bundle());
        // "loaded" is matched exactly, but a failure carries a code suffix, so it is found in the
        // joined string. An initialization failure alone does not end this wait.
        Host.pumpUntil("GMA load", () -> host.calls.contains("loaded") || host.calls.toString().contains("failedToLoad"));
        if (!host.calls.contains("loaded")) return host.calls;

        adapter.showVideo();
        Host.pump(50);
        // The controller is kept so the wait below can call onBackPressed on the shown activity.
        ActivityController<SpotXActivity> shown = Host.startNext(activity, SpotXActivity.class);
        // The predicate runs on every poll. With userPressesBack, back is therefore pressed again
        // on each poll until "closed" is recorded.
        Host.pumpUntil("GMA ad closed", () -> {
            if (userPressesBack) shown.get().onBackPressed();
            return host.calls.contains("closed");
        });
        // Gives callbacks that arrive just after "closed" a chance to be recorded before the list
        // is returned.
        Host.pump(50);
        return host.calls;
    }

    @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) { calls.add("initialized"); }
    @Override public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int code) { calls.add("initializationFailed " + code); }
    @Override public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) { calls.add("loaded"); }
    @Override public void onAdOpened(MediationRewardedVideoAdAdapter adapter) { calls.add("opened"); }
    @Override public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) { calls.add("videoStarted"); }
    @Override public void onAdClosed(MediationRewardedVideoAdAdapter adapter) { calls.add("closed"); }
    @Override public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
        // Recorded as "rewarded <type> <amount>" from the RewardItem the adapter passes.
        calls.add("rewarded " + reward.getType() + " " + reward.getAmount());
    }
    @Override public void onAdClicked(MediationRewardedVideoAdAdapter adapter) { calls.add("clicked"); }
    @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int code) { calls.add("failedToLoad " + code); }
    @Override public void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) { calls.add("leftApplication"); }
    @Override public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) { calls.add("videoCompleted"); }
    @Override public void zzb(Bundle bundle) { }

    /**
     * No birthday, no location, no keywords and gender 0. Child-directed treatment is unspecified,
     * and the testing and families flags are off.
     */
    @Override public Date getBirthday() { return null; }
    @Override public int getGender() { return 0; }
    @Override public Set<String> getKeywords() { return Collections.emptySet(); }
    @Override public Location getLocation() { return null; }
    @Override public int taggedForChildDirectedTreatment() { return TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED; }
    @Override public boolean isTesting() { return false; }
    @Override public boolean isDesignedForFamilies() { return false; }
}
