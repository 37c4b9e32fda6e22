/*
 * Hosts a cocos2d-x game in an Android activity and gives native game code static entry points for
 * ads, screenshot sharing, store pages and Google Play Games leaderboards. Most entry points move
 * their work to the main thread. They either post a Runnable through runOnMainThread or send a
 * Message whose what code picks a branch in sHandler. onCreate must run first: it sets sInstance,
 * which most static methods dereference, and schedules loadAds, which builds the ad objects that
 * later messages act on. Sign-in outcomes and the back-key exit choice go back to native code
 * through the two native methods.
 */
package com.cymetix.GhostTiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.umeng.analytics.MobclickAgent;
import com.cymetix.GhostTiles.R;
import com.cymetix.GhostTiles.basegameutils.BaseGameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GhostTiles extends BaseGameActivity{
	public final static String sLogTag = "cocos2dx-devtag";
	private static final int REQUEST_LEADERBOARDS = 10001;
	private static final int REQUEST_LEADERBOARD = 10002;
	/**
	 * Message codes handled by sHandler: 1 shows the interstitial, 2 requests an interstitial, 3
	 * shares, 4 shows the banner overlay and 5 hides it; only WHAT_ShowAd is sent by name.
	 */
	public static final int WHAT_LoadAd = 0;
	public static final int WHAT_ShowAd = 1;
	/**
	 * These three ad fields stay null until the loadAds runnable runs about three seconds after
	 * onCreate, so every handler branch and lifecycle hook null-checks them.
	 */
	public static InterstitialAd sIAd = null;
	public static AdView sBAd = null;	
	private static LinearLayout adLayer = null;
	/**
	 * Set in onCreate; static helpers that dereference it must not be called before then.
	 */
	public static GhostTiles sInstance = null;

	/**
	 * Raised only by gameServicesSignIn, so onSignInFailed shows its dialog only after a
	 * user-initiated attempt, not after a silent one.
	 */
	public static boolean isPopLoginFailed = false;

	/**
	 * Queues r on sHandler's thread after delayMillis; if sHandler were null, r would be dropped
	 * without notice.
	 */
	public static void runOnMainThread(Runnable r, long delayMillis) {
		if (sHandler != null) {
			sHandler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * Returns true at once, before the intent is started; a bad URI or a missing viewer is
	 * swallowed, so the caller never learns of a failure.
	 */
	public static boolean openUrl(final String stringUrl) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = Uri.parse(stringUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					sInstance.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}, 10);
		return true;
	}

	/**
	 * Scans every launcher-category activity and stops at the first whose package matches; an
	 * installed app with no launcher entry still yields false.
	 */
	public static boolean checkInstalled(String packName) {
		boolean ret = false;
		PackageManager pm = sInstance.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo app : apps) {
			String pkg = app.activityInfo.packageName;
			if (pkg.equals(packName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {                
        super.onCreate(savedInstanceState);
		// Must be assigned before loadAds, because the delayed runnable builds both ads against
		// sInstance.
		sInstance = this;
		Log.d("GamePlayLog", "loadAds...");
		loadAds();				
	}

	public void loadAds() {
		
		// Until this 3000 ms delay passes, showFullAd only logs, loadFullAd does nothing and the
		// banner show and hide codes are no-ops.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("GamePlayLog", "start loadAds");
					// The interstitial is only created here; it gets an ad only when a code-2
					// message from loadFullAd arrives.
					sIAd = new InterstitialAd(GhostTiles.sInstance);
					sIAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					sIAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							Log.d(GhostTiles.sLogTag, "onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							Log.d(GhostTiles.sLogTag, "onAdFailedToLoad");
						}
					});

					sBAd = new AdView(GhostTiles.sInstance);
					sBAd.setAdSize(AdSize.BANNER);
					sBAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)							
							.build();
					// The banner request is sent now, so the banner can be filled while its
					// overlay is still hidden.
					sBAd.loadAd(adRequest);
					sBAd.setEnabled(true);
					sBAd.setVisibility(View.VISIBLE);
					
					// Banner sits at the bottom of a full-screen overlay, hidden until showBanner()
					adLayer = new LinearLayout(GhostTiles.sInstance);
					LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    adLayer.setOrientation(LinearLayout.VERTICAL);
                    adLayer.addView(sBAd);
                    adLayer.setGravity(Gravity.BOTTOM);
                    // The overlay fills the whole window on top of the game view, and
                    // Gravity.BOTTOM keeps the banner at its lower edge.
                    sInstance.addContentView(adLayer, ly);
                    adLayer.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 3000);
	}

	/**
	 * A Handler built with no Looper binds to the thread that initializes this class, so every
	 * posted runnable and every what-code branch runs on that thread.
	 */
	public static Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ShowAd: {
				// Shows only once a request from loadFullAd has finished loading. For example,
				// loadFullAd followed at once by showFullAd logs "not ready", because loading is
				// asynchronous.
				if (sIAd != null && sIAd.isLoaded()) {
					sIAd.show();
				} else {
					Log.d("TAG", "Interstitial ad was not ready to be shown.");
				}
				break;
			}
			case 2: {
				if (sIAd != null) {
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.build();
					// Each code-2 message sends a fresh request on the same interstitial object.
					sIAd.loadAd(adRequest);
				}
				break;
			}
			case 3: {
				@SuppressWarnings("unchecked")
				Map<String, String> maps = (Map<String, String>) msg.obj;
				String shareMsg = sInstance.getString(R.string.sharemsg);
				final String imgPath = maps.get("imagePath");
				Activity mActivity = (Activity) Cocos2dxActivity.getContext();
				Uri uri = null;
				try {
					// Copies the image into the external cache under one fixed name, overwriting
					// the previous share image. It copies in 1024-byte chunks until read returns 0
					// or -1, so a 2500-byte file is written as 1024, 1024 and 452 bytes.
					try (FileInputStream fosfrom = new FileInputStream(imgPath);
							FileOutputStream fosto = new FileOutputStream(
							mActivity.getExternalCacheDir()
									+ "/ghosttiles.png")) {
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
					}
					File file = new File(mActivity.getExternalCacheDir()
							+ "/ghosttiles.png");
					uri = Uri.fromFile(file);
				} catch (Exception ex) {

				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The same text goes under three extra keys so that receiving apps that read
				// different keys all get it.
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				shareIntent.putExtra("sms_body", shareMsg);
				shareIntent.putExtra("Kdescription", shareMsg);

				if (uri != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType("image/*");
				} else {
					shareIntent.setType("text/plain");
				}
				mActivity.startActivity(Intent.createChooser(shareIntent, "Share"));
				break;
			}
			case 4: {
				Log.e("showBanner","showBanner java ");
				// Null until loadAds has finished, which makes showBanner and closeBanner do
				// nothing before then.
				if (adLayer != null) {
                    adLayer.setVisibility(View.VISIBLE);
                }
				break;
			}
			case 5: {
				Log.e("closebanner","closebanner java ");
				if (adLayer != null) {
                    adLayer.setVisibility(View.GONE);
                }
				break;
			}
			default:
				break;
			}
		}		
	};

	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: RGB565 with no alpha, a
        // 16-bit depth buffer and an 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);
        return glSurfaceView; 
    }

	/**
	 * This and the next three senders may be called from any thread; their messages are handled in
	 * send order on sHandler's thread.
	 */
	public static void loadFullAd() {
		Log.e("TAG", "loadFullAd");
		Message msg = new Message();
		msg.what = 2;
		sHandler.sendMessage(msg);
	}

	public static void showFullAd() {
		Log.e("TAG", "showFullAd");
		Message msg = new Message();
		msg.what = WHAT_ShowAd;
		sHandler.sendMessage(msg);
	}
	
	public static void showBanner() {
		Log.e("TAG", "showBanner");
		Message msg = new Message();
		msg.what = 4;
		sHandler.sendMessage(msg);
	}
	
	public static void closeBanner() {
		Log.e("TAG", "closeBanner");
		Message msg = new Message();
		msg.what = 5;
		sHandler.sendMessage(msg);
	}

	/**
	 * Runs on the calling thread instead of through sHandler; a failure to start the intent is
	 * only printed.
	 */
	public static void doRate() {
		try {
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio"));
			sInstance.startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void doMore() {
		try {
		    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
		    Uri.parse("https://play.google.com/store/apps/details?id=com.cymetix.GhostTiles"));
		    sInstance.startActivity(viewIntent);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	}

	/**
	 * All three arguments are logged and stored, but the code-3 branch uses only imagePath.
	 */
	public static void doShare(String shareMsg, String imagePath, String url) {
		Log.e("tag","shareMsg = "+shareMsg+";  imagePath = "+imagePath+";  url = "+url);
		Map<String, String> map = new HashMap<String, String>();
        map.put("shareMsg",shareMsg);
        map.put("imagePath", imagePath);
        map.put("url", url);
        Message msg = new Message();
		msg.what = 3;
		msg.obj = map;
		sHandler.sendMessage(msg);
	}
	   
	@Override
	public void onPause() {
		super.onPause();
		// Banner pause and resume follow the activity lifecycle, and MobclickAgent gets the
		// matching session callbacks.
		if(sBAd != null)
			sBAd.pause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(sBAd != null)
			sBAd.resume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(sBAd != null)
			sBAd.destroy();
	}

	public static boolean isGameSignedIn() {
		Log.d("GamePlayLog", "Check if user is Signed In");
		// Evaluated on the caller's thread against the BaseGameActivity singleton.
		return BaseGameActivity.getInstance().isSignedIn();
	}

	public static void gameServicesSignIn() {
		Log.d("GamePlayLog", "Google Play Games Services Sign In");
		runOnMainThread(new Runnable() {
			public void run() {
				if (!isGameSignedIn()) {
					Log.d("GamePlayLog", "beginUserInitiatedSignIn");					
					// Set before starting sign-in so that a failure callback can tell that this
					// attempt was user-initiated.
					isPopLoginFailed = true;
					BaseGameActivity.getInstance().beginUserInitiatedSignIn();					
				}
			}
		}, 10);

	}

	public static void submitScore(final String leaderboardID, final long score) {
		Log.d("GamePlayLog", "Submit a score in a leaderboard");
		runOnMainThread(new Runnable() {
			public void run() {
				Log.d("GamePlayLog", "submitScore score = " + score);
				// When not signed in, the score is only logged and dropped; nothing retries it.
				if (isGameSignedIn()) {
					Log.d("GamePlayLog", "submitScore + OK" + score);
					Games.Leaderboards.submitScore(BaseGameActivity
							.getInstance().getApiClient(), leaderboardID, score);
				} else {
					Log.d("GamePlayLog", "isSignedIn = false");
				}
			}
		}, 10);

	}

	public static void showLeaderboards() {
		Log.d("GamePlayLog", "Show all leaderboards");
		runOnMainThread(new Runnable() {
			public void run() {
				if (isGameSignedIn()) {
					Log.d("GamePlayLog", "showLeaderboards:run: is sign in");
					BaseGameActivity.getInstance().startActivityForResult(
							Games.Leaderboards.getAllLeaderboardsIntent(
									BaseGameActivity.getInstance()
											.getApiClient()),
							REQUEST_LEADERBOARDS);
				} else {
					Log.d("GamePlayLog", "no sign in");
					// Instead of showing leaderboards, this starts sign-in; the caller must ask
					// again after sign-in succeeds.
					if (BaseGameActivity.canUseGooglePlayGameServices())
						gameServicesSignIn();
				}
			}
		}, 10);
	}

	public static void showLeaderboard(final String leaderboardID) {
		Log.d("GamePlayLog", "Show single leaderboard");
		runOnMainThread(new Runnable() {
			public void run() {
				if (isGameSignedIn()) {					
					BaseGameActivity.getInstance().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(BaseGameActivity.getInstance().getApiClient(),	leaderboardID), REQUEST_LEADERBOARD);
				} else {
					if (BaseGameActivity.canUseGooglePlayGameServices())
						gameServicesSignIn();
				}
			}
		}, 10);
	}

	public static void onReportGameSerivesResult(final boolean retAutoLogin) {
		Log.d("GamePlayLog", "onReportGameSerivesResult");
		// Posting to the main thread delivers the native callback on the same thread as the other
		// game-service work.
		runOnMainThread(new Runnable() {
			public void run() {
				nativeReportGameSerivesResult(retAutoLogin);
			}
		}, 10);
	}

	static {
		// Runs when the class is initialized, so the native library is loaded before either native
		// method can be called.
		System.loadLibrary("cocos2dcpp");
	}

	private static native void nativeReportGameSerivesResult(
			boolean retAutoLogin);

	@Override
	public void onSignInFailed() {
		Log.d("GamePlayLog", "onSignInFailed");
		
		if(isPopLoginFailed)
		{
			// Cleared before showing the dialog so that a later silent failure does not prompt
			// again.
			isPopLoginFailed = false;
			new AlertDialog.Builder(sInstance)
			.setTitle(R.string.oops)
			.setMessage(R.string.signein_msg)
			.setPositiveButton(R.string.shutdown,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					Log.d("GamePlayLog",
							"onSignInFailed, select to shutdown autologin");
					// Only the shutdown button reports false to native code; the negative button
					// just closes the dialog.
					onReportGameSerivesResult(false);
				}
			}).setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
		}
	}

	@Override
	public void onSignInSucceeded() {
		Log.d("GamePlayLog", "onSignInSucceeded");
		isPopLoginFailed = false;
		// Clears the flag so that a stale user-initiated mark cannot trigger a dialog on a later
		// failure.
		onReportGameSerivesResult(true);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// The back key is always consumed and opens a confirmation dialog; every other key keeps
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("GamePlayLog", "onSpecialKeyUp(4)" + " " + " KEYCODE_BACK");
			new AlertDialog.Builder(sInstance).setTitle(R.string.endgametitle)			
				.setPositiveButton(R.string.endgame, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						// Quitting is left to native code through the callback; this dialog never
						// finishes the activity itself.
						onReportExitgameResult();
					}
				}).setNegativeButton(R.string.playon,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {}
						}).show();
			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	public static void onReportExitgameResult() {
		Log.d("GamePlayLog", "onReportExitgameResult");
		runOnMainThread(new Runnable() {
			public void run() {				
				nativeReportExitgamecallback();					
			}
		}, 10);
	}

	private static native void nativeReportExitgamecallback();
}
