/*
 * Runs an ad player whose public control calls are queued as tasks on one private background
 * thread, while WebView, view and browser work is posted to the main looper. load() builds the
 * context, WebView runtime, dumper and _omid adapter on the main thread. bgLoad then asks
 * observers for a request, loads config and ads, and reports through onLoadedAds. Runtime messages
 * come in through onMessage: pings feed the heartbeat monitor, events become observer callbacks,
 * and window messages open a browser or fire a beacon. Group end, heartbeat errors and playback
 * errors all end in _shutdown, which tears down the runtime and dumper one second later.
 */
package com.brarevio.internal.adplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.internal.adplayer.beacons.Beacon;
import com.brarevio.internal.adplayer.beacons.BeaconPool;
import com.brarevio.internal.runtime.SPXAdDumper;
import com.brarevio.internal.runtime.SPXOmidAdapter;
import com.brarevio.internal.runtime.SPXRpc;
import com.brarevio.internal.runtime.SPXRuntime;
import com.brarevio.internal.runtime.SPXWebViewRuntime;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.SPXMoatTracker;
import com.brarevio.internal.view.InAppBrowserActivity;
import com.brarevio.v4.SpotX;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXHeartbeatException;
import com.brarevio.v4.exceptions.SPXMissingParamException;
import com.brarevio.v4.exceptions.SPXNoAdsException;
import com.brarevio.v4.exceptions.SPXPlaybackException;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the player size, view and placement type. Every bg* method shown here is
 * reached through a task on _pool, so they run one at a time in the order they were queued.
 */
public abstract class SpotXAdPlayerBase extends SpotXAdPlayer implements SPXRuntime.MessageHandler {
	private static final String TAG = SpotXAdPlayerBase.class.getSimpleName();

	/**
	 * Filled by getPlayerDimensions(); bgLoad copies w and h into the request's playerWidth and
	 * playerHeight.
	 */
	public class Size {
		public final int w;
		public final int h;
		public Size(int w, int h) {
			this.w = w;
			this.h = h;
		}
	}
	
	/**
	 * Guards onViewReady so that bgStart is queued at most once per player.
	 */
	private boolean _viewReady = false;
	protected boolean started = false;
	/**
	 * Set by _openUrl and cleared only by bgResume. While it is set, further "open" window
	 * messages are dropped.
	 */
	private boolean _clickthruActive = false;
	
	protected SpotXAdGroup adGroup = null;
	
	/**
	 * Loaded once per player; loadConfigAndMoatForRequest returns early once this is non-null.
	 */
	private SPXConfig _config = null;
	private SPXOmidAdapter _omid = null;
	/**
	 * Started only after ads load and fed by ".ping" messages. It is cleared when an ad ends and
	 * again during _shutdown.
	 */
	private final HeartbeatMonitor _heartbeatMonitor;
	
	private final ScheduledExecutorService _pool;
	
	public SpotXAdPlayerBase() {
		_pool = newSingleThreadEndingWhenIdle();
		_heartbeatMonitor = new HeartbeatMonitor(this);
	}

	/**
	 * One thread, which ends after a second with nothing queued, so a finished player or a
	 * discarded heartbeat monitor keeps none.
	 */
	static ScheduledExecutorService newSingleThreadEndingWhenIdle() {
		// A single core thread runs queued tasks in submission order; allowing it to time out lets
		// the thread end, and the next task starts a new one.
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
		pool.setKeepAliveTime(1, TimeUnit.SECONDS);
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	@Override
	public void load(final Activity parentActivity) {
		final SpotXAdPlayerBase self = this;
		// The WebView and the view hierarchy are built and changed on the main thread, so all
		// setup is posted there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The check runs on the main thread, so two load() calls are handled one after the
				// other and the second is ignored. This also holds after _shutdown has cleared
				// runtime, because started stays as it was.
				if (null != runtime || started) {
					SPXLog.w(TAG, "Ignoring secondary call to load(). Player objects must not be re-used.");
					return;
				}
				self.context = new DefaultSPXContext(parentActivity);
				self.context.getLocationManager().startMonitoringLocation();
				runtime = new SPXWebViewRuntime(self.context);
				self.dumper = new SPXAdDumper(self.context, runtime);

				// Make sure the WebView resides as a child of the underlying
				// activity's root view.
				View root = parentActivity.findViewById(android.R.id.content);
				// If the content root is missing or is not a ViewGroup, the WebView is left
				// unattached and loading still continues.
				if (root != null && (root instanceof ViewGroup)) {
					WebView wv = runtime.getWebView();
					RelativeLayout rl = new RelativeLayout(parentActivity);
					rl.addView(wv);
					// A 1x1 size keeps the WebView in the hierarchy while showing almost nothing.
					// Adding the wrapper at index 0 places it beneath the existing children.
					wv.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
					((ViewGroup) root).addView(rl, 0);
				}
				
				// Failure of the _omid adapter is not fatal: it stays null, and every later use
				// checks for null first.
				try {
					self._omid = new SPXOmidAdapter(runtime, parentActivity);
				} catch (RuntimeException rte) {
					SPXLog.w(TAG, "OMID setup failed: " + rte.getMessage());
					self._omid = null;
				}
				// Registering before bgLoad is queued means runtime messages from the load already
				// reach onMessage.
				runtime.registerObserver(self);
				// Moves the request and ad loading off the main thread onto _pool.
				_pool.execute(new Runnable() {
					@Override
					public void run() {
						self.bgLoad();
					}
				});
			}
		});
	}
	
	@Override
	protected void onViewReady() {
		// The first call queues bgStart; any later call returns here.
		if (_viewReady) return;
		_viewReady = true;
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgStart();
			}
		});
	}
	
	@Override
	public void play() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgPlay();
			}
		});
	}
	
	@Override
	public void pause() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgPause();
			}
		});
	}
	
	@Override
	public void resume() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgResume();
			}
		});
	}
	
	@Override
	public void stop() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgStop();
			}
		});
	}
	
	@Override
	public void skip() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgSkip(false);
			}
		});
	}
	
	@Override
	public void skipAll() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				self.bgSkip(true);
			}
		});
	}
	
	@Override
	public void close() {
		final SpotXAdPlayerBase self = this;
		_pool.execute(new Runnable() {
			@Override 
			public void run() {
				self.bgClose();
			}
		});
	}
	
	@Override
	public void setSeparationClipOpener(final String url) {
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				// dumper is read when the task runs, not when this method is called, so load()
				// must have created it by then. The same holds for the other separation clip and
				// visibility setters.
				dumper.setSeparationClip("OPENER", url);
			}
		});
	}
	
	@Override
	public void setSeparationClipCloser(final String url) {
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				dumper.setSeparationClip("CLOSER", url);
			}
		});
	}
	
	@Override
	public void setSeparationClipBumper(final String url) {
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				dumper.setSeparationClip("BUMPER", url);
			}
		});
	}

	@Override
	protected void setVisibility(final boolean visibility) {
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				dumper.setVisibility(visibility);
			}
		});
	}
	
	/**
	 * Observers are asked in order, and the first non-null request wins; the rest are not asked.
	 * The result is null when no observer supplies one.
	 */
	private SpotXRequest getAdRequestFromObserver() {
		SpotXRequest rq = null;
		for (Observer observer : mObservers) {
			rq = observer.requestForPlayer(this);
			if (null != rq)
				break;
		}
		return rq;
	}
	
	/**
	 * Creates moatTracker only when the config enables the feature, has a partner code, and the
	 * request is a SpotXAdRequest. A loadConfig failure propagates to bgLoad.
	 */
	private void loadConfigAndMoatForRequest(SpotXRequest rq) throws SPXException {
		if (_config != null) return;
		
		// Reset first so that a failed or disabled config leaves no tracker behind.
		moatTracker = null;
		_config = dumper.loadConfig(rq);
		if (_config != null && _config.featureMOATEnabled() && _config.getMoatPartnerCode() != null) {
			if (rq instanceof SpotXAdRequest) {
				moatTracker = new SPXMoatTracker(this.context, _config);
				moatTracker.setAdRequest((SpotXAdRequest)rq);
				moatTracker.setMoatPartnerCode(_config.getMoatPartnerCode());
			}
		}
	}
	
	/**
	 * Ends with either a non-null adGroup and a null error, or a null adGroup and an error.
	 * Observers receive exactly that pair.
	 */
	private void bgLoad() {
		SPXException tossMe = null;
		SpotXRequest rq = getAdRequestFromObserver();
		if (null == rq) {
			adGroup = null;
			tossMe = new SPXMissingParamException();
		}
		else {
			// Placement and size are set on the request before config and ads are loaded with it.
			rq.placementType = getPlacementType();
			try {
				Size sz = getPlayerDimensions();
				rq.playerWidth = sz.w;
				rq.playerHeight = sz.h;

				loadConfigAndMoatForRequest(rq);
				adGroup = dumper.loadAds(rq);
				// An empty group is treated like no group and reported as SPXNoAdsException.
				if (null == adGroup || adGroup.ads.size() < 1) {
					adGroup = null;
					tossMe = new SPXNoAdsException();
				}
			} catch (SPXException ex) {
				adGroup = null;
				tossMe = ex;
			}
		}
		if (null != adGroup) _heartbeatMonitor.start();
		
		// Copied into a final local so the notification task can capture it.
		final SPXException loadError = tossMe;
		// Queued as its own task, so observers hear of the load after bgLoad returns and after any
		// tasks already queued.
		_pool.execute(new Runnable() {
			@Override
			public void run() {
				for (Observer observer : mObservers) {
					observer.onLoadedAds(SpotXAdPlayerBase.this, adGroup, loadError);
				}
			}
		});
	}

	protected void bgStart() {
		String[] wl = SpotX.omidVendorWhitelist;
		// The whitelist is sent before dumper.start(), and only when both the list and the _omid
		// adapter exist.
		if (null != wl && null != _omid)
			_omid.sendWhitelist(wl);
		dumper.start();
	}
	
	protected void bgPlay() {
		dumper.play();
	}
	
	protected void bgStop() {
		dumper.stop();
	}
	
	protected void bgPause() {
		dumper.pause();
		// The heartbeat monitor is paused and resumed together with playback.
		_heartbeatMonitor.pause();
	}

	protected void bgResume() {
		// Resuming ends any clickthrough, so the next "open" message can launch the browser again.
		_clickthruActive = false;
		dumper.resume();
		_heartbeatMonitor.resume();
	}
	
	protected void bgSkip(boolean skipAll) {
		dumper.skip(skipAll);
	}
	
	protected void bgClose() {
		dumper.close();
	}
	
	@Override
	public boolean onMessage(final SPXRpc message, SPXException error) {
		switch (message.method) {
			case ".ping":
				_pool.execute(new Runnable() {
					@Override
					public void run() {
						_heartbeatMonitor.pulse(message.params);
					}
				});
				return true;
			case ".event":
				_pool.execute(new Runnable() {
					@Override
					public void run() {
						evaluateEvent(message.params);
					}
				});
				return true;
			case ".window":
				_pool.execute(new Runnable() {
					@Override
					public void run() {
						_evaluateWindow(message.params);
					}
				});
				return true;
			case ".omid":
				// _omid may have been nulled by _shutdown before this runs, hence the check.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (_omid != null) // Safety check
							_omid.onMessage(message.params);
					}
				});
				return true;
		}
		return false;
	}
	
	protected abstract Size getPlayerDimensions();
	protected abstract View getPlayerView();
	protected abstract String getPlacementType();

	/**
	 * One instance is reused for every observer; execForEachObserver sets observer before each
	 * run().
	 */
	protected abstract class ObserverRunnable implements Runnable {
		public Observer observer;
	}
	
	/**
	 * The list is copied under the mObservers lock, so observers added or removed during the
	 * callbacks do not affect this pass. Null entries are skipped, and the callbacks run on the
	 * caller's thread.
	 */
	protected void execForEachObserver(ObserverRunnable runnableInstance) {
		ArrayList<Observer> observers;
		synchronized (mObservers) {
			observers = new ArrayList<Observer>(mObservers);
		}
		for (Observer observer : observers) {
			if (observer != null) {
				runnableInstance.observer = observer;
				runnableInstance.run();
			}
		}
	}
	
	protected void evaluateEvent(final JSONObject params) {
		String adId = "";
		String eventName = "";
		String data = "";
		// getString throws at the first missing key, so later fields keep "". For example, if
		// "event" is missing, adId is set while eventName and data stay empty.
		try {
			adId = params.getString("id");
			eventName = params.getString("event");
			data = params.getString("data");
		}
		catch (JSONException ignore) { }
		
		final AdEvent adEvent = AdEvent.fromString(eventName);
		// theAd is null when the id matches no ad in the group. Most cases below then skip their
		// callback.
		final SpotXAd theAd = findAdInGroup(adId);
		final View playerView = getPlayerView();
		if(moatTracker != null) {
			// The tracker is fed on the main thread, using the view captured on this thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					moatTracker.trackEvent(adEvent, params, theAd, playerView);
				}
			});
		}
		
		switch (adEvent) {
			case ADGROUPSTART:
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						observer.onGroupStart(adGroup);
					}
				});
				break;
				
			case ADGROUPEND:
				// _shutdown is triggered before observers hear of group completion. The runtime
				// and dumper teardown itself is delayed by a second.
				_shutdown();
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						observer.onGroupComplete(adGroup);
					}
				});
				break;
				
			case ADSTARTED:
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						if (null != theAd)
							observer.onStart(theAd);
					}
				});
				break;
				
			case ADPLAYING:
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						if (null != theAd)
							observer.onPlay(theAd);
					}
				});
				break;
				
			case ADPAUSED:
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						if (null != theAd)
							observer.onPause(theAd);
					}
				});
				break;
				
			case ADTIMECHANGE:
				if (null != theAd) try {
					// Reads the playback time in seconds from "data"; a missing or non-numeric
					// value skips the update.
					final double seconds = params.getDouble("data");
					execForEachObserver(new ObserverRunnable() {
						@Override
						public void run() {
							observer.onTimeUpdate(theAd, seconds);
						}
					});
				} catch (JSONException ignore) { }
				break;
				
			case ADCLICKTHRU:
				execForEachObserver(new ObserverRunnable() {
					@Override
					public void run() {
						// Unlike the other per-ad events, onClick is called even when theAd is
						// null.
						observer.onClick(theAd);
					}
				});
				break;
				
			case ADVIDEOCOMPLETE:
				if (null != theAd) {
					// Clearing the heartbeat when the ad ends keeps the monitor from reporting
					// once pings stop. Skip and user close do the same.
					_heartbeatMonitor.clear();
					execForEachObserver(new ObserverRunnable() {
						@Override
						public void run() {
							observer.onComplete(theAd);
						}
					});
				}
				break;
				
				
			case ADSKIPPED:
				if (null != theAd) {
					_heartbeatMonitor.clear();
					execForEachObserver(new ObserverRunnable() {
						@Override
						public void run() {
							observer.onSkip(theAd);
						}
					});
				}
				break;
				
			case ADUSERCLOSE:
				if (null != theAd) {
					_heartbeatMonitor.clear();
					execForEachObserver(new ObserverRunnable() {
						@Override
						public void run() {
							observer.onUserClose(theAd);
						}
					});
				}
				break;
			/**
			 * Send callback saying ad source has errored.
			 */
			case ADERROR:
                data = data == null ? "" : data;
                // Observers receive onError, and then the player shuts down.
                onPlaybackError(theAd, data);
			    break;

            case ADSKIPPABLESTATECHANGE:
                try {
                    // org.json also accepts the strings "true" and "false" here. Only observers
                    // that implement SkippabilityObserver are told.
                    final boolean canSkip = params.getBoolean("data");
                    execForEachObserver(new ObserverRunnable() {
                        @Override
                        public void run() {
                            if (observer instanceof SkippabilityObserver) {
                                ((SkippabilityObserver)observer).onSkippableStateChange(theAd, canSkip);
                            }
                        }
                    });
                }
                catch (JSONException ignore) { }
                break;
		}
	}
	
	/**
	 * Returns the first ad whose id equals adID, or null when there is no group or no match.
	 */
	SpotXAd findAdInGroup(String adID) {
		if (null != adGroup && null != adGroup.ads) {
			for (SpotXAd ad: adGroup.ads) {
				if (ad.id.equals(adID)) {
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * The heartbeat is cleared at once on the caller's thread. _omid is shut down on the main
	 * thread, and one second later the runtime and dumper are released.
	 */
	private void _shutdown() {
		_heartbeatMonitor.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_omid != null) _omid.shutdown();
				final Handler handler = new Handler(Looper.getMainLooper());
				final long delayMillis = 1000;   // 1.0 second
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Nulled first, so queued ".omid" messages that arrive later are dropped.
						_omid = null;
						if (context != null) {
							context.getLocationManager().stopMonitoringLocation();
						}
						if (runtime != null) {
							runtime.unregisterObserver(SpotXAdPlayerBase.this);
							runtime.close();
							runtime = null;
						}
						// Pings queued before the runtime let go may have restarted the heartbeat.
						_pool.execute(new Runnable() {
							@Override
							public void run() {
								_heartbeatMonitor.clear();
							}
						});

						// The dumper is shut down after the runtime has been closed and
						// unregistered.
						if (dumper != null) {
							dumper.shutdown();
							dumper = null;
						}
					}
				}, delayMillis);
			}
		});
	}
	
	/**
	 * Only "open" and "beacon" act. URLs that are neither protocol-relative nor start with "http"
	 * are ignored.
	 */
	private void _evaluateWindow(JSONObject params) {
		String eventString = "";
		String urlString = "";
		try {
			eventString = params.getString("event");
			urlString = params.getString("url");
		}
		catch (JSONException ignore) { }
		if (null == urlString) {
			return;
		}
		if (urlString.startsWith("//")) {
			// Protocol-relative URLs take the scheme of the runtime page
			String runtimePage = SPXRuntime.SPXHTMLEndpoint;
			String protocol = runtimePage.substring(0, runtimePage.indexOf("//"));
			urlString = protocol + urlString;
		}
		else if (!urlString.startsWith("http")) {
			return;
		}

		switch (eventString) {
			case "open":
				_openUrl(urlString);
				break;
			case "beacon":
				_fireBeacon(urlString);
				break;
		}
	}
	
	private void _openUrl(final String url) {
		if (_clickthruActive) return;
		_clickthruActive = true;
		// Called directly because this already runs on _pool. Playback pauses while the browser is
		// open until resume().
		bgPause();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context parent;
                // clickthruContext is used when set; otherwise the browser starts from the
                // activity passed to load().
                if(clickthruContext != null){
                    parent = clickthruContext;
                }else{
                    parent= context.getActivity();
                }
				Intent i = new Intent(parent, InAppBrowserActivity.class);
				i.putExtra(InAppBrowserActivity.URL, url);
				parent.startActivity(i);
			}
		});
	}
	
	private void _fireBeacon(String url) {
		try {
			// The beacon carries the runtime's user agent. A malformed URL, or a runtime already
			// released by _shutdown, is caught and logged.
			Beacon b = new Beacon(new URL(url), this.runtime.getUserAgent());
			BeaconPool.shared().submit(b);
		}
		catch (Exception e) {
			SPXLog.d("Beacon URL Error: ", e.getMessage());
		}
	}
	
	/**
	 * Observers get onError with a null ad and an SPXHeartbeatException, and then the player shuts
	 * down.
	 */
	void onHeartbeatError(String error) {
		SPXLog.e(TAG, "Heartbeat: Arrhythmia");
		final SPXHeartbeatException exception = new SPXHeartbeatException(error);
		execForEachObserver( new ObserverRunnable() {
			@Override
			public void run() {
				observer.onError(null, exception);
			}
		});
		_shutdown();
	}
	
	void onPlaybackError(String error) {
		onPlaybackError(null, error);
	}
	
	/**
	 * Observers are notified before _shutdown, so they still see an error when the ad is unknown
	 * and theAd is null.
	 */
	void onPlaybackError(final SpotXAd theAd, String error) {
		SPXLog.e(TAG, "Heartbeat: Playback Error");
		final SPXPlaybackException exception = new SPXPlaybackException(error);
		execForEachObserver( new ObserverRunnable() {
			@Override
			public void run() {
				observer.onError(theAd, exception);
			}
		});
		_shutdown();
	}

}
