package com.brarevio.internal.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.Util;
import com.brarevio.v4.SpotXAdPlayer;

/**
 * This class is responsible for detecting the visibility of the View.
 * It utilizes a relatively non-traditional method of visibility detection by determining
 * if the top-left pixel of the view is within the screen's viewable range. If the screen size
 * is unknown, the overlap of the view with its visible area is used instead.
 */
public class SpotXContainerView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener, Application.ActivityLifecycleCallbacks {
    /**
     * The minimum percentage of the view that must be on-screen to consider the ad visible.
     */
    private static final double MIN_VIEWABLE_PERCENTAGE = 0.5;

    /**
     * Reference to the ad player.
     */
    private SpotXAdPlayer _player;

    /**
     * Whether the ad has started yet.
     */
    private boolean _started;

    /**
     * The reference to the activity.
     */
    private Activity _activity;

    /**
     * Whether the activity is paused.
     */
    private boolean _activityIsPaused = false;

    /**
     * The width of the host screen.
     */
    private Integer _screenWidth = null;

    /**
     * The height of the host screen.
     */
    private Integer _screenHeight = null;

    /**
     * Screen size is read once here, and nothing later in this class refreshes it. When the window
     * manager is missing, both sizes stay null and _isVisible uses the overlap method.
     */
    public SpotXContainerView(Context context, SpotXAdPlayer player) {
        super(context);

        _player = player;
        _started = false;

        // retrieve and cache the screen width and height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            _screenWidth = displaymetrics.widthPixels;
            _screenHeight = displaymetrics.heightPixels;
        } else {
            SPXLog.w("", "WARN: Cannot determine screen size. Visibility detection may be affected.");
        }
    }

    /**
     * A method that encapsulates the visibility detection logic.
     * This method will update the player's visibility and pause or play the player accordingly.
     */
    private void _updateVisibility() {
        // update the cached visibility.
        boolean isVisible = _isVisible();

        // adjust the player to reflect changes in visibility
        SpotXAdPlayer.friend(this).setVisibility(_player, isVisible);

        // The first visible pass sends onViewReady. _started is never reset, so every later
        // visible pass only resumes.
        if (isVisible) {
            // start the view if not yet started, otherwise resume.
            if (!_started) {
                // inform the player that the view is ready.
                SpotXAdPlayer.friend(this).onViewReady(_player);

                // mark the view as started.
                _started = true;
            } else {
                // resume playback
                _player.resume();
            }
        } else {
            // pause playback
            _player.pause();
        }
    }

    /**
     * A method that encapsulates the SpotXContainerView's visibilty logic.
     * <p/>
     * NOTE: When the activity is paused this method will always return false.
     *
     * @return True if this container has enough viewable area to be considered visible, false otherwise.
     */
    private boolean _isVisible() {
        // if the activity is paused (like when the 'home' button is pressed) then don't run the detection.
        if (_activityIsPaused) return false;

        // if the view is not set to "VISIBLE" then it is not visible and we should stop here.
        if (getVisibility() != VISIBLE) return false;

        // figure out which visibilty check will be used. If we could not determine the screen dimensions
        // then default to the overlap method, otherwise use the top-left pixel method.
        if (_screenWidth == null || _screenHeight == null) {
            return _isVisibleOverlapMethod();
        } else {
            return _isVisibleTopLeftPixelMethod();
        }
    }

    /**
     * Gets the height (in pixels) of the status bar.
     *
     * @return The height (in pixels) of the status bar. If the status bar could not be found,
     * 0 will be returned.
     */
    private int _getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it wasn't
        // found, and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The named 'top-left pixel method' discerns the visibility of this view by determining if
     * the top-left pixel of this container is within the boundaries of the screen, widened by half
     * the view's size. If it is, the view is considered visible.
     *
     * @return True if the view is considered visible by this method.
     */
    private boolean _isVisibleTopLeftPixelMethod() {
        if (_screenWidth == null || _screenHeight == null) {
            return false;
        }

        // First calculate the location of the Spot X View on-screen.
        int[] onScreenLocation = new int[]{0, 0};
        // Screen coordinates, so y counts from the top of the display, including the status bar.
        getLocationOnScreen(onScreenLocation);

        // Calculate the padding (in pixels) that represents the required minimum viewable area of the view.
        double verticalViewablePadding = getHeight() * MIN_VIEWABLE_PERCENTAGE;
        double horizontalViewablePadding = getWidth() * MIN_VIEWABLE_PERCENTAGE;

        // Next, figure out the boundaries of the screen (y)
        double maxY = _screenHeight - verticalViewablePadding; // the bottom of the screen
        // Bounds are widened by half the view size, so the top-left corner may lie off-screen
        // while at least half of each side stays inside. Example: screen 1080x1920, view 600x400,
        // status bar 63. Padding is 200 and 300, so y is allowed from -137 to 1720 and x from -300
        // to 780. A top at -137 leaves rows 63 to 263, exactly half, below the status bar.
        double minY = _getStatusBarHeight() - verticalViewablePadding; // the top of the screen, below the status bar if it exists.

        // If the Y-value of the onscreen coordinate is outside of the screen, we are not visible.
        if (onScreenLocation[1] > maxY || onScreenLocation[1] < minY) {
            return false;
        }

        // Next, calculate the X boundaries.
        double maxX = _screenWidth - horizontalViewablePadding; // the right side of the screen
        double minX = 0 - horizontalViewablePadding; // the left side of the screen
        if (onScreenLocation[0] > maxX || onScreenLocation[0] < minX) {
            return false;
        }

        // we're inside the bounds!
        return true;
    }

    /**
     * The "overlap method" discerns the visibility of the attached view by comparing the intersection
     * area of the view and its visible rectangle with the area of the view. If at least 50% of the view
     * is visible - it is considered visible.
     *
     * @return True if at least 50% of this view is visible, false otherwise.
     */
    private boolean _isVisibleOverlapMethod() {
        // calculate the global visiblity rectangle. It will gives us the coordinates of the overlap between the
        // root view and the view to check.
        Rect globalSxRect = new Rect();
        // False when no part of the view is visible, for example when it is fully clipped or
        // scrolled out.
        boolean hasOverlap = getGlobalVisibleRect(globalSxRect);

        // only continue if some part of the view is visible.
        if (hasOverlap) {
            // calculate this view's screen position.
            int[] onScreenLocation = new int[]{0, 0};
            getLocationOnScreen(onScreenLocation);
            Rect thisViewRect = new Rect(onScreenLocation[0],
                    onScreenLocation[1],
                    onScreenLocation[0] + getWidth(),
                    onScreenLocation[1] + getHeight());

            // get the ratio. It is calculated in pixels, not percentage.
            double minPixels = (getWidth() * getHeight()) * MIN_VIEWABLE_PERCENTAGE;

            // calculate the overlapping region.
            Rect overlapArea = new Rect();
            // setIntersect returns false and leaves overlapArea unset when the rectangles don't
            // meet.
            if (overlapArea.setIntersect(globalSxRect, thisViewRect)) {
                // get the area of the overlap
                int overlapPixels = overlapArea.width() * overlapArea.height();

                // calculate the % viewable
                return overlapPixels >= minPixels;
            }
        }

        // since the calculations failed - or the areas do not overlap - then this view is not visible.
        return false;
    }

    /**
     * Called when the view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        // call the super method
        super.onAttachedToWindow();

        // this class will observe it's own scroll state.
        getViewTreeObserver().addOnScrollChangedListener(this);

        // get the activity
        Activity activity = Util.getActivityFromContext(getContext());
        // Lifecycle callbacks are application-wide, and only this host activity is matched later.
        // Without one, nothing here pauses the player when the activity pauses.
        if (activity != null) {
            _activity = activity;
            _activity.getApplication().registerActivityLifecycleCallbacks(this);
        } else {
            SPXLog.w(
                    "",
                    "WARN: SpotX could not register for Activity lifecycle callbacks. You are responsible for pausing/playing the ad player on lifecycle events.");
        }
    }

    /**
     * Called when the view is detached from a window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // if the activity was discovered previously, de-register the lifecycle listers
        if (_activity != null) {
            // Unregistering and dropping the reference keeps the application's callback list from
            // holding this view and its activity after detach.
            _activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            _activity = null;
        }

        // remove this class' scroll observer
        getViewTreeObserver().removeOnScrollChangedListener(this);

        // pause the player.
        _player.pause();

        // call the super
        super.onDetachedFromWindow();
    }

    /**
     * Called when the view is laid out.
     *
     * @param isChanged Whether the view has changed.
     * @param left      The left position.
     * @param top       The top position.
     * @param right     The right position.
     * @param bottom    The bottom position.
     */
    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // Every layout pass re-checks visibility, so the first onViewReady can come from layout,
        // not only from scrolling or resume.
        super.onLayout(isChanged, left, top, right, bottom);

        // update visibility on layout.
        _updateVisibility();
    }

    /**
     * Called when an activity is created.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // do nothing.
    }

    /**
     * Called when an activity is started.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // do nothing.
    }

    /**
     * Called when an activity is resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Other activities' events are ignored. The flag is cleared before re-checking because
        // _isVisible returns false while it is set.
        if (_activity == activity) {
            // flag the activity as resumed.
            _activityIsPaused = false;

            // update visibilty.
            _updateVisibility();
        }
    }

    /**
     * Called when an activity is paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // While the flag is set, scroll and layout passes see the view as not visible and keep the
        // player paused until this activity resumes.
        if (_activity == activity) {
            // flag the activity as paused.
            _activityIsPaused = true;

            // pause the player.
            _player.pause();
        }
    }

    /**
     * Called when an activity is stopped.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing.
    }

    /**
     * Called when an activity is saving instance state.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing.
    }

    /**
     * Called when an activity is destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unregisters when the host activity is destroyed, even if the view was never detached.
        if (_activity == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Called when the view has been scrolled. This method will trigger changes in visibilty.
     */
    @Override
    public void onScrollChanged() {
        // update visibility on scroll.
        _updateVisibility();
    }
}
