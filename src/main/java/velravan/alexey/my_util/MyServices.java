/*
 * Wraps a game activity's outside services: interstitial ads from an ordered list of sources
 * (AdMob, Chartboost and an in-app ad activity), Google Analytics hits, a one-time prompt to rate
 * the app, socket requests to a game server for name checks and leaderboards, and a loading
 * screen. loadAD walks adPriority from the shared index currentADLoading. The AdMob listener and
 * the Chartboost delegate advance that index and call loadAD again on a failed load, while
 * displayInterstitial resets it to 0 and shows the first source that is ready. Each network
 * request runs on its own thread: it writes one request line, reads one reply line, parses it and
 * posts the built views to the UI thread. Lifecycle calls reach Chartboost only when both
 * Chartboost credentials are set.
 */
package velravan.alexey.my_util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import velravan.alexey.myad.AD_Loader;
import velravan.alexey.myad.MyAdActivity;
import velravan.alexey.myad.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MyServices {

	/**
	 * Ad source codes stored in adPriority. The switch statements map each code to its provider,
	 * and any other value falls to their default branch.
	 */
	private static final int ADMOB = 0;
	private static final int MY = 1;
	private static final int CHARTBOOST = 3;

	/**
	 * Log tag for the outer class. NetServices declares its own TAG, which hides this one inside
	 * that class.
	 */
	private String TAG = "MyServices";

	private final Activity activity;
	/**
	 * Created lazily by getTracker and reused for every hit afterwards.
	 */
	private Tracker analiticsTracker;
	/**
	 * Created lazily by getNetServices, so every request kind keeps one slot for its latest
	 * thread.
	 */
	private NetServices netServices;
	/**
	 * Null until the first AdMob load. Each load_AD_ADMOB call replaces it with a fresh instance.
	 */
	private InterstitialAd interstitial_admob;

	/**
	 * A null AdMob id makes loadAD skip every ADMOB entry. Chartboost needs both the id and the
	 * signature. A null analytics id turns every analytics call into a no-op.
	 */
	private final String adId_admob;
	private final String ad_appId_chartboost;
	private final String ad_appSignature_chartboost;
	private final String analiticsId;
	
	/**
	 * Try order for both loading and showing. Entries may repeat, and the list is public, so
	 * callers can reorder or extend it before loadAD runs.
	 */
	public List<Integer> adPriority = new ArrayList<Integer>();

	public MyServices(String adId_admob, String ad_appId_chartboost,
			String ad_appSignature_chartboost, String analiticsId,
			Activity activity) {

		this.adId_admob = adId_admob;
		this.ad_appId_chartboost = ad_appId_chartboost;
		this.ad_appSignature_chartboost = ad_appSignature_chartboost;
		this.analiticsId = analiticsId;
		this.activity = activity;

		// With this order the loading index visits 0 ADMOB, 1 CHARTBOOST, 2 ADMOB, 3 CHARTBOOST
		// and 4 MY. Each failed load moves the index to the next entry, so every network source
		// gets two attempts. The chain then stops at MY, and the in-app ad is shown only when no
		// network ad is ready.
		adPriority.add(ADMOB);
		adPriority.add(CHARTBOOST);
		adPriority.add(ADMOB);
		adPriority.add(CHARTBOOST);
		adPriority.add(MY);
		
		// The instance is built with this activity and this object, and no reference to it is kept
		// here.
		new AD_Loader(activity, this);

		// The delegate field initializer has already run before this constructor body, so
		// Chartboost receives a non-null delegate here.
		init_CHARTBOOST();
	}

	/**
	 * Checks the sources in priority order and stops at the first one that is ready. MY never
	 * counts as loaded, and an exception from a source is swallowed and treated as not loaded.
	 */
	public boolean isAdLoaded() {
		boolean result = false;
		for (Integer adSource : adPriority) {
			try {
				switch (adSource) {
				case ADMOB:
					if (interstitial_admob != null && interstitial_admob.isLoaded()) {
						result = true;
					}
					break;
				case CHARTBOOST:
					// The location name "Game Over" is the same in the cache, check and show
					// calls. Changing it in one place would make the others miss the cached ad.
					if ( Chartboost.hasInterstitial("Game Over")){
						result = true;
					}
					break;
				}
			} catch (Exception e) {
			}
			
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Index into adPriority of the source currently loading. loadAD reads it, and the failure
	 * callbacks and displayInterstitial change it, so those callbacks and the UI thread share it.
	 */
	Integer currentADLoading = 0;

	/**
	 * Each run handles the single entry at currentADLoading. A configured AdMob or Chartboost
	 * entry starts one load and returns, and its failure callback later advances the index and
	 * calls back in. An unconfigured or unknown entry advances and recurses at once. Example: with
	 * a null AdMob id, index 0 is skipped and index 1 starts a Chartboost cache. If that fails,
	 * index 2 is skipped, index 3 retries Chartboost and index 4 (MY) ends the chain.
	 */
	public void loadAD() {
		// The index is logged before the runnable runs, so the value printed can differ from the
		// one the runnable uses.
		Log.i("loadAD", adPriority.toString()+" current:"+currentADLoading);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Past the last entry nothing more loads until displayInterstitial resets the
				// index to 0.
				if (currentADLoading >= adPriority.size()) {
					return;
				} else {
					switch (adPriority.get(currentADLoading)) {
					// MY neither loads nor advances, so the chain stops on this entry.
					case MY:
						break;
					case ADMOB:
						if (adId_admob != null) {
							load_AD_ADMOB();
						} else {
							currentADLoading++;
							loadAD();
						}

						break;
					case CHARTBOOST:
						if (ad_appId_chartboost != null
								&& ad_appSignature_chartboost != null) {
							load_AD_CHARTBOOST();
						} else {
							currentADLoading++;
							loadAD();
						}
						break;
					default:
						currentADLoading++;
						loadAD();
						break;
					}
				}
			}
		});
	}

	/**
	 * Returns the stored "login" value, or an empty string when none is stored, so callers can
	 * concatenate it into request lines without a null check.
	 */
	public String getLogin() {
		String result = Storage.getString("login", activity);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Only asks the SDK to cache an ad. Success or failure arrives later through the delegate,
	 * whose failure callback advances the chain. If this call itself throws, the problem is logged
	 * and sent to analytics, and the index stays where it is.
	 */
	private void load_AD_CHARTBOOST() {
		try {
			Log.i(TAG, "Preloading Interstitial Ad");
			Chartboost
					.cacheInterstitial("Game Over");
		} catch (Exception e) {
			sendAnalyticsEvent("ERROR", "load_AD_CHARTBOOST Exception!");
			Log.i("ERROR", "load_AD_CHARTBOOST Exception!");
		} catch (Error e) {
			sendAnalyticsEvent("ERROR", "load_AD_CHARTBOOST Error!");
			Log.i("ERROR", "load_AD_CHARTBOOST Error!");
		}
	}

	/**
	 * Runs even when the credentials are null. Any Exception or Error from the SDK is caught,
	 * logged and reported as an analytics event.
	 */
	private void init_CHARTBOOST() {
		try {
			Chartboost.startWithAppId(activity, ad_appId_chartboost,
					ad_appSignature_chartboost);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.setDelegate(delegate);
		} catch (Exception e) {
			sendAnalyticsEvent("ERROR", "init_CHARTBOOST Exception!");
			Log.i("ERROR", "init_CHARTBOOST Exception!");
		} catch (Error e) {
			sendAnalyticsEvent("ERROR", "init_CHARTBOOST Error!");
			Log.i("ERROR", "init_CHARTBOOST Error!");
		}
	}

	/**
	 * Builds a new InterstitialAd on each call. A successful load only logs and leaves the index
	 * on this entry, so isAdLoaded and displayInterstitial can find the ad. A failed load advances
	 * the index and calls loadAD for the next source.
	 */
	private void load_AD_ADMOB() {
		try {
			interstitial_admob = new InterstitialAd(activity);
			interstitial_admob.setAdUnitId(adId_admob);
			interstitial_admob.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.i("onAdLoaded", "admob onAdLoaded");
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.i("onAdLoaded", "admob onAdFailedToLoad. errorCode= "+ errorCode);
					currentADLoading++;
					loadAD();
					super.onAdFailedToLoad(errorCode);
				}

			});
			// The builder registers two devices as test devices, so requests from those devices
			// get test ads.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("50ECCB4B85718A2166A1B36D0313B3CB")
					.addTestDevice("416ED8CE6E82ED9D7CCFFDD45640EFEC").build();

			interstitial_admob.loadAd(adRequest);
		} catch (Exception e) {
			sendAnalyticsEvent("ERROR", "load_AD_IVENGO Exception!");
			Log.i("ERROR", "load_AD_IVENGO Exception!");
		} catch (Error e) {
			sendAnalyticsEvent("ERROR", "load_AD_IVENGO Error!");
			Log.i("ERROR", "load_AD_IVENGO Error!");
		}
	}

	/**
	 * Resetting the index first makes the next loadAD start again from the top of adPriority. The
	 * loop then shows exactly one ad: the first ready AdMob or Chartboost entry, or MyAdActivity
	 * when the loop reaches a MY entry. Entries after the one shown are never tried, and an
	 * exception from a source is logged before the loop moves on.
	 */
	public void displayInterstitial() {
		currentADLoading = 0;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Integer adSource : adPriority) {
					try {
						switch (adSource) {
						case MY:
							sendAnalyticsEvent("AD", "My AD");
							Log.i("AD", "My AD");
							Intent myADIntent = new Intent(activity, MyAdActivity.class);
							// The result comes back to the activity's onActivityResult with
							// request code 1.
							activity.startActivityForResult(myADIntent, 1);
							break;

						case ADMOB:
							if (interstitial_admob != null && interstitial_admob.isLoaded()){
								interstitial_admob.show();
								sendAnalyticsEvent("AD", "ADMOB");
								Log.i("AD", "ADMOB");
							}else{
								// Skips the break below so the loop tries the next source.
								continue;
							}
							break;

						case CHARTBOOST:
							if (Chartboost.hasInterstitial("Game Over")){
								Chartboost.showInterstitial("Game Over");
								sendAnalyticsEvent("AD", "CHARTBOOST");
								Log.i("AD", "CHARTBOOST");
							}else{
								continue;
							}
							break;

						default:
							continue;
						}
						// Reached only after a source was shown, and it ends the loop.
						break;
					} catch (Exception e) {
						Log.i(TAG, "displayInterstitial exception "+adSource);
					}
				}				
			}
		});
	}

	/**
	 * Sends a screen-view hit with the given name. The name is set on the shared tracker, so later
	 * hits from it carry this screen too.
	 */
	public void sendAnalyticsData(String screen) {
		Tracker t = getTracker();
		if (t != null) {
			t.setScreenName(screen);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Sends an event hit with type as the category and event as the action. The network threads
	 * also call it.
	 */
	public void sendAnalyticsEvent(String type, String event) {
		Tracker t = getTracker();
		if (t != null) {
			t.send(new HitBuilders.EventBuilder().setCategory(type)
					.setAction(event).build());
		}
	}

	/**
	 * Synchronized because the network threads call it as well as the UI thread, and without the
	 * lock two threads could each create a tracker.
	 */
	private synchronized Tracker getTracker() {
		if (analiticsId == null) {
			return null;
		}
		if (analiticsTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
			analiticsTracker = analytics.newTracker(analiticsId);
		}
		return analiticsTracker;
	}

	/**
	 * Counts calls under "feedback_count" until the "feedback" flag is set. Once the count read
	 * before incrementing reaches 10, the flag is set before the dialog is built, so the dialog
	 * appears only once even if the user cancels it. The positive button opens this app's store
	 * page, and the negative button only records the answer.
	 */
	public void askFeedback() {
		boolean alreadySended = Storage.getBoolean("feedback", activity);
		if (!alreadySended) {
			int askCounter = Storage.getInt("feedback_count", activity);
			Storage.setInt("feedback_count", activity, askCounter + 1);
			if (askCounter >= 10) {
				Storage.setBoolean("feedback", activity, true);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(
						activity.getResources().getString(R.string.feedback2))
						.setCancelable(true)
						.setIcon(R.drawable.enot)
						.setTitle(R.string.feedback1)
						.setPositiveButton(
								activity.getResources().getString(
										R.string.feedback),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										try {
											final String appPackageName = activity
													.getPackageName();
											// The market: URI asks an installed store app to open
											// the details page of this package. NO_HISTORY keeps
											// the store screen out of the back stack.
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse("market://details?id="
																	+ appPackageName));
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
													| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

											Storage.setBoolean("feedback",
													activity, true);
											sendAnalyticsEvent("Feedback",
													"yes");
											activity.startActivity(intent);

										} catch (Exception e) {
											sendAnalyticsEvent("ERROR",
													"Exeption 01");
										} catch (Error e) {
											sendAnalyticsEvent("ERROR",
													"Error 01");
										}
									}
								})
						.setNegativeButton(
								activity.getResources()
										.getString(R.string.Close),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										sendAnalyticsEvent("Feedback", "no");
									}
								});
				AlertDialog alert = builder.create();
				sendAnalyticsEvent("Feedback", "ask");
				alert.show();
			}
		}
	}

	/**
	 * A single instance is reused, so its slot fields can find and stop the previous request of
	 * each kind.
	 */
	public NetServices getNetServices() {
		if (netServices == null) {
			netServices = new NetServices();
		}
		return netServices;
	}

	/**
	 * Inner class that reads activity and the analytics methods of the enclosing object. Each
	 * public request method replaces the thread held in its slot.
	 */
	public class NetServices {
		/**
		 * Default server address. The constructor may replace it with stored settings.
		 */
		private String host = "203.0.113.6";
		private int port = 36486;

		/**
		 * The settings "server_host" and "server_port" replace the given address when set.
		 */
		public NetServices() {
			String serverHost = Storage.getString("server_host", activity);
			if (serverHost != null) {
				host = serverHost;
			}
			// A port of 0 counts as unset and keeps the default.
			int serverPort = Storage.getInt("server_port", activity);
			if (serverPort != 0) {
				port = serverPort;
			}
		}

		/**
		 * A new connection to the game server, for callers outside this class (AD_Loader).
		 */
		public Socket openSocket() throws IOException {
			// Resolves the host and connects, blocking while it does. The platform rejects network
			// work on the main thread, so callers have to run this on a background thread.
			return new Socket(InetAddress.getByName(host), port);
		}

		/**
		 * The latest thread started for each request kind, kept so the next request of that kind
		 * can stop it.
		 */
		LoginChecker loginChecker;
		LevelRatesDawnloader levelRatesDawnloader;
		GameRatesDawnloader gameRatesDawnloader;

		/**
		 * Closing the previous downloader's socket makes its blocked readLine throw. Its getAnswer
		 * then catches the IOException, sees a null message and returns without touching the UI.
		 * The new thread is started after that.
		 */
		public void getLevelRates(int level, ScrollView targetFrame) {
			if (levelRatesDawnloader != null) {
				levelRatesDawnloader.closeConnection();
			}
			levelRatesDawnloader = new LevelRatesDawnloader(level, targetFrame);
			levelRatesDawnloader.start();
		}
		public void getGameRates(ScrollView targetFrame) {
			if (gameRatesDawnloader != null) {
				gameRatesDawnloader.closeConnection();
			}
			gameRatesDawnloader = new GameRatesDawnloader(targetFrame);
			gameRatesDawnloader.start();
			
		}

		/**
		 * Each call starts a fresh LoginChecker for the name. Any previous checker is sent an
		 * interrupt request first.
		 */
		public void checkName(String name) {
			if (loginChecker != null) {
				loginChecker.interrupt();
			}
			loginChecker = new LoginChecker(name);
			loginChecker.start();
		}

		/**
		 * Terminates every request line, and a reply counts only if it contains this marker. The
		 * marker contains the field separator '|', so the parsers below read it as one final field
		 * group that fails number parsing and stops the loop.
		 */
		public static final String END_OF_STRING = "|?!|!|!?|";
		private static final String TAG = "Network_Log";

		/**
		 * Sends "check_name|<name>|<package>" followed by the marker, reads one reply line and
		 * stores whether the name is taken as a boolean under "login_<name>".
		 */
		private class LoginChecker extends Thread {
			private static final String CHECK_NAME = "check_name";

			private Socket socket;
			private BufferedReader in;
			private PrintWriter out;
			private String name;

			public LoginChecker(String name) {
				setName("LoginChecker thread");
				this.name = name;
			}

			private void closeConnection(){
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void run() {
				try {
					logIt("LoginChecker started");
					createSocketConnection();
					// createSocketConnection logs a failed connection and leaves in and out null,
					// so the thread stops here without sending anything.
					if (in == null || out == null) {
						return;
					}
					logIt("LoginChecker Socket connection created");

					sendRequest();
					logIt("LoginChecker sendRequest");

					getAnswer();
					logIt("LoginChecker ends");
					
					closeConnection();
				} catch (Exception e) {
					sendAnalyticsEvent("ERROR","Exception in LoginChecker run");
					logErr("Exception in LoginChecker run");
					e.printStackTrace();
				} catch (Error e) {
					sendAnalyticsEvent("ERROR","Error in LoginChecker run");
					logErr("Error in LoginChecker run");
				}
			}

			/**
			 * Drops the text up to the first '|' and checks the first character left, where "0"
			 * means busy. Example: for a reply "check_name|0|...", the rest starts with "0", so
			 * "login_<name>" is set to true. The marker guarantees at least one character after
			 * the first '|', so substring(0, 1) stays in range.
			 */
			private void getAnswer() {
				String message = null;
				try {
					message = in.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (message == null || !message.contains(END_OF_STRING)) {
					return;
				}

				message = message.substring(message.indexOf("|") + "|".length());

				boolean isBusy = message.substring(0, 1).equalsIgnoreCase("0");

				Storage.setBoolean("login_" + name, activity, isBusy);
				Log.i("getAnswer", "isBusy="+isBusy+"    message="+message.substring(0, 1));
			}

			private void sendRequest() {
				String request = name + "|" + activity.getPackageName();
				sendMsg(CHECK_NAME, request);
			}

			private void createSocketConnection() {
				try {
					socket = new Socket(
							InetAddress.getByName(NetServices.this.host),
							NetServices.this.port);
					in = new BufferedReader(new InputStreamReader(
							socket.getInputStream()));
					// The second argument turns on autoflush, so each println goes out at once
					// without a separate flush.
					out = new PrintWriter(socket.getOutputStream(), true);
				} catch (IOException e) {
					logErr("Can't create connection");
				}
			}

			/**
			 * Wire format of one request: id, '|', the message and then the marker, sent as a
			 * single line.
			 */
			private void sendMsg(String id, String msg) {
				if (out != null) {
					out.println(id + "|" + msg + END_OF_STRING);
				}
			}
		}
		/**
		 * Fetches the rating table for one level and renders it as rows inside targetFrame.
		 */
		private class LevelRatesDawnloader extends Thread {

			private static final String LEVEL_RATE = "level_rate";

			private int level;
			private Socket socket;
			private BufferedReader in;
			private PrintWriter out;
			private ScrollView targetFrame;

			public LevelRatesDawnloader(int level, ScrollView targetFrame) {
				setName("LevelRatesDawnloader thread");
				this.level = level;
				this.targetFrame = targetFrame;
			}

			private void closeConnection(){
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void run() {

				try {
					logIt("LevelRatesDawnloader started");
					createSocketConnection();
					if (in == null || out == null) {
						return;
					}
					logIt("LevelRatesDawnloader Socket connection created");

					sendRequest();
					logIt("LevelRatesDawnloader sendRequest");

					getAnswer();
					logIt("LevelRatesDawnloader ends");
				} catch (Exception e) {
					sendAnalyticsEvent("ERROR","Exception in GameRatesDawnloader run");
					logErr("Exception in GameRatesDawnloader run");
				} catch (Error e) {
					sendAnalyticsEvent("ERROR","Error in GameRatesDawnloader run");
					logErr("Error in GameRatesDawnloader run");
				}
				// Placed after both catch blocks, so the socket is closed after normal completion
				// and after any caught failure.
				closeConnection();
			}

			/**
			 * Drops the first field and then reads position, name and score triples. Example:
			 * after the drop, "1|bob|50|2|ann|40|?!|!|!?|" yields (1,bob,50) and (2,ann,40). The
			 * next triple, "?!", "!" and "!?", comes from the marker and fails parseInt, which
			 * ends the loop. A reply without the marker, or an unreadable one, returns before any
			 * UI is built.
			 */
			private void getAnswer() {
				String message = null;
				try {
					message = in.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (message == null || !message.contains(END_OF_STRING)) {
					return;
				}

				message = message.substring(message.indexOf("|")
						+ "|".length());
				// 11 is only the initial capacity, so longer replies still fit.
				List<Player> levelRates = new ArrayList<Player>(11);
				while (message.contains("|")) {
					String position = message.substring(0,
							message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());

					// A trailing incomplete triple is dropped, not parsed.
					if (!message.contains("|")) {
						break;
					}
					String name = message.substring(0, message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());

					if (!message.contains("|")) {
						break;
					}
					String score = message.substring(0, message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());
					try {
						int pos = Integer.parseInt(position);
						int sc = Integer.parseInt(score);
						levelRates.add(new Player(pos, sc, name));
					} catch (Exception e) {
						// A non-numeric position or score ends parsing, and rows read before it
						// are kept.
						break;
					}
				}

				fillLinearLayout(levelRates);
			}

			/**
			 * Images for rows 0 to 2, matched by row index.
			 */
			int[] RaringImages = {R.drawable.gold, R.drawable.silver, R.drawable.bronze};
			/**
			 * Sizes rows from targetFrame's layout width, so that width must be set in pixels.
			 * Each row is lineH = w/5 tall and holds a medal or position in the first lineH, the
			 * score in the second and the name in the remaining w - 2*lineH. Example: w = 500
			 * gives lineH = 100, the score at x = 100 and a 300-pixel name at x = 200. Views are
			 * created on the calling thread, and only attaching them is posted to the UI thread.
			 */
			private void fillLinearLayout(List<Player> levelRates) {

				int w = targetFrame.getLayoutParams().width;
				int lineH = w/5;
				
				final LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				FrameLayout[] lines = new FrameLayout[levelRates.size()];
				
				for (int i = 0; i < levelRates.size(); i++) {

					int textColor;
					// The last parsed row is drawn in green and every other row in black.
					if (i == levelRates.size()-1) {
						textColor = Color.GREEN;
					}else{
						textColor = Color.BLACK;
					}
					Log.i("fillLinearLayout", "levelRates.get(i).name="+levelRates.get(i).name+" getLogin()="+getLogin());
					
					lines[i] = new FrameLayout(activity);
					lines[i].setBackgroundResource(R.drawable.strings_fon);
					
					// The first three rows show a medal image in place of the position number,
					// whatever positionInRating holds.
					if (i < 3) {
						ImageView imageView = new ImageView(activity);
						imageView.setImageBitmap(UtilMetods.getBitmap(activity, RaringImages[i],lineH,lineH,0));
						lines[i].addView(imageView, lineH,lineH);
					}else{
						ReliefTextView reliefTextView = new ReliefTextView(activity);
						reliefTextView.setText(levelRates.get(i).positionInRating+"");
						reliefTextView.setTextColor(textColor);
						reliefTextView.setGravity(Gravity.CENTER);
						lines[i].addView(reliefTextView, lineH,lineH);
					}
					
					ReliefTextView reliefTextViewScore = new ReliefTextView(activity);
					reliefTextViewScore.setText(levelRates.get(i).levelScore+"");
					reliefTextViewScore.setTextColor(textColor);
					reliefTextViewScore.setGravity(Gravity.CENTER);
					FrameLayout.LayoutParams paramsScore = new FrameLayout.LayoutParams( lineH, lineH );
					paramsScore.leftMargin = lineH;
					paramsScore.gravity = Gravity.LEFT | Gravity.TOP;
					lines[i].addView(reliefTextViewScore, paramsScore);
					
					
					ReliefTextView reliefTextViewName = new ReliefTextView(activity);
					String name = levelRates.get(i).name;
					// A name shorter than 2 characters becomes "    You   ". A name longer than 10
					// keeps only its first 9 characters, and a shorter one is padded with spaces
					// to 10. Example: "ab" becomes "ab" followed by eight spaces.
					if (name.length() < 2) {
						name = "    You   ";
					}
					if(name.length() > 10){
						name = name.substring(0, 9);
					}else{
						while (name.length() < 10) {
							name +=" ";
						}
					}
					reliefTextViewName.setText(name);
					reliefTextViewName.setTextColor(textColor);
					reliefTextViewName.setGravity(Gravity.CENTER);
					FrameLayout.LayoutParams paramsName = new FrameLayout.LayoutParams( w - lineH*2, lineH );
					paramsName.leftMargin = lineH*2;
					paramsName.gravity = Gravity.LEFT | Gravity.TOP;
					lines[i].addView(reliefTextViewName, paramsName);
				}

				for (FrameLayout frameLayout : lines) {
					linearLayout.addView(frameLayout,w,lineH);
				}
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Attaching the finished layout is posted to the UI thread, where view
						// hierarchy changes have to happen.
						targetFrame.addView(linearLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					}
				});
			}

			/**
			 * Fields, separated by '|': device id, login, package name, total score, level and
			 * that level's score. Example: level 3 with 120 stored under "level_3" ends the line
			 * with "|3|120" before the marker.
			 */
			private void sendRequest() {
				String request = getDeviceID() + "|" + getLogin() + "|"
						+ activity.getPackageName() + "|" + getGameScore()+"|"+level+"|"+getLevelScore(level);
				sendMsg(LEVEL_RATE, request);
			}

			/**
			 * Per-level scores are stored under "level_<n>".
			 */
			private int getLevelScore(int level) {
				return Storage.getInt("level_" + level, activity);
			}

			/**
			 * Sums the scores of levels 0 to level-1 using the stored "level" value. Example: with
			 * "level" set to 3, it adds level_0, level_1 and level_2. A stored 0 gives 0.
			 */
			private int getGameScore() {
				int result = 0;
				for (int i = 0; i < getCurrentLevel(); i++) {
					result += getLevelScore(i);
				}
				return result;
			}

			private int getCurrentLevel() {
				return Storage.getInt("level", activity);
			}

			/**
			 * Reuses the stored "device_id" if one exists. Otherwise it takes ANDROID_ID, or, when
			 * that is null or shorter than 7 characters, joins two random ints from 0 to 99999999
			 * as digit strings. Example: 123 and 45678901 give "12345678901". The chosen id is
			 * stored, so later calls return the same value.
			 */
			private String getDeviceID() {
				String result = Storage.getString("device_id", activity);
				if (result == null) {
					result = Settings.Secure.getString(
							activity.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (result == null
							|| (result != null && result.length() < 7)) {
						result = ((int) (Math.random() * 100000000)) + ""
								+ ((int) (Math.random() * 100000000));
					}
					Storage.setString("device_id", activity, result);
				}
				return result;
			}

			private void createSocketConnection() {
				try {
					socket = new Socket(
							InetAddress.getByName(NetServices.this.host),
							NetServices.this.port);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					out = new PrintWriter(socket.getOutputStream(), true);
				} catch (IOException e) {
					logErr("Can't create connection");
				}
			}

			/**
			 * run() returns before sendRequest when out is null, so out is set whenever this
			 * method runs.
			 */
			private void sendMsg(String id, String msg) {
				out.println(id + "|" + msg + END_OF_STRING);
			}

			/**
			 * One parsed rating row. The score is shown as it was received.
			 */
			private class Player {
				int positionInRating;
				int levelScore;
				String name;

				public Player(int pos, int sc, String name) {
					this.positionInRating = pos;
					this.levelScore = sc;
					this.name = name;
				}
			}
		}
		/**
		 * Fetches the overall game rating, without a level, and renders it like the level table
		 * but with the columns in a different order.
		 */
		private class GameRatesDawnloader extends Thread {
			
			private static final String GAME_RATE = "game_rate";
			
			private Socket socket;
			private BufferedReader in;
			private PrintWriter out;
			private ScrollView targetFrame;
			
			public GameRatesDawnloader(ScrollView targetFrame) {
				setName("GameRatesDawnloader thread");
				this.targetFrame = targetFrame;
			}
			
			private void closeConnection(){
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void run() {
				
				try {
					logIt("GameRatesDawnloader started");
					createSocketConnection();
					if (in == null || out == null) {
						return;
					}
					logIt("GameRatesDawnloader Socket connection created");

					sendRequest();
					logIt("GameRatesDawnloader sendRequest");

					getAnswer();
					logIt("GameRatesDawnloader ends");
				} catch (Exception e) {
					sendAnalyticsEvent("ERROR","Exception in GameRatesDawnloader run");
					logErr("Exception in GameRatesDawnloader run");
					e.printStackTrace();
				} catch (Error e) {
					sendAnalyticsEvent("ERROR","Error in GameRatesDawnloader run");
					logErr("Error in GameRatesDawnloader run");
				}
				closeConnection();
			}
			
			private void getAnswer() {
				String message = null;
				try {
					message = in.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (message == null || !message.contains(END_OF_STRING)) {
					return;
				}
				
				message = message.substring(message.indexOf("|")
						+ "|".length());
				List<Player> levelRates = new ArrayList<Player>(11);
				while (message.contains("|")) {
					String position = message.substring(0,
							message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());
					
					if (!message.contains("|")) {
						break;
					}
					String name = message.substring(0, message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());
					
					if (!message.contains("|")) {
						break;
					}
					String score = message.substring(0, message.indexOf("|"));
					message = message.substring(message.indexOf("|")
							+ "|".length());
					try {
						int pos = Integer.parseInt(position);
						int sc = Integer.parseInt(score);
						levelRates.add(new Player(pos, sc, name));
					} catch (Exception e) {
						break;
					}
				}
				
				fillLinearLayout(levelRates);
			}
			
			int[] RaringImages = {R.drawable.gold, R.drawable.silver, R.drawable.bronze};
			/**
			 * Row layout for w = 500 (lineH = 100): medal or position at x = 0 to 100, the name at
			 * x = 100 with width 300, and the score at x = 400 to 500. The other rules match the
			 * level table: the last row is green, the first three rows get medals and names are
			 * fitted to 10 characters.
			 */
			private void fillLinearLayout(List<Player> levelRates) {
				
				if (levelRates != null) {
					
					int w = targetFrame.getLayoutParams().width;
					int lineH = w/5;
					
					final LinearLayout linearLayout = new LinearLayout(activity);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					
					FrameLayout[] lines = new FrameLayout[levelRates.size()];
					
					for (int i = 0; i < levelRates.size(); i++) {
						
						int textColor;
						if (i == levelRates.size()-1) {
							textColor = Color.GREEN;
						}else{
							textColor = Color.BLACK;
						}
						Log.i("fillLinearLayout", "levelRates.get(i).name="+levelRates.get(i).name+" getLogin()="+getLogin());
						
						lines[i] = new FrameLayout(activity);
						lines[i].setBackgroundResource(R.drawable.strings_fon);
						
						if (i < 3) {
							ImageView imageView = new ImageView(activity);
							imageView.setImageBitmap(UtilMetods.getBitmap(activity, RaringImages[i],lineH,lineH,0));
							lines[i].addView(imageView, lineH,lineH);
						}else{
							ReliefTextView reliefTextView = new ReliefTextView(activity);
							reliefTextView.setText(levelRates.get(i).positionInRating+"");
							reliefTextView.setTextColor(textColor);
							reliefTextView.setGravity(Gravity.CENTER);
							lines[i].addView(reliefTextView, lineH,lineH);
						}
						
						
						
						ReliefTextView reliefTextViewName = new ReliefTextView(activity);
						String name = levelRates.get(i).name;
						if (name.length() < 2) {
							name = "    You   ";
						}
						if(name.length() > 10){
							name = name.substring(0, 9);
						}else{
							while (name.length() < 10) {
								name +=" ";
							}
						}
						reliefTextViewName.setText(name);
						reliefTextViewName.setTextColor(textColor);
						reliefTextViewName.setGravity(Gravity.CENTER);
						FrameLayout.LayoutParams paramsName = new FrameLayout.LayoutParams( w - lineH*2, lineH );
						paramsName.leftMargin = lineH;
						paramsName.gravity = Gravity.LEFT | Gravity.TOP;
						lines[i].addView(reliefTextViewName, paramsName);
						
						
						ReliefTextView reliefTextViewScore = new ReliefTextView(activity);
						reliefTextViewScore.setText(levelRates.get(i).levelScore+"");
						reliefTextViewScore.setTextColor(textColor);
						reliefTextViewScore.setGravity(Gravity.CENTER);
						FrameLayout.LayoutParams paramsScore = new FrameLayout.LayoutParams( lineH, lineH );
						paramsScore.leftMargin = w - lineH;
						paramsScore.gravity = Gravity.LEFT | Gravity.TOP;
						lines[i].addView(reliefTextViewScore, paramsScore);
					}
					
					for (FrameLayout frameLayout : lines) {
						linearLayout.addView(frameLayout,w,lineH);
					}
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							targetFrame.addView(linearLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						}
					});
				}
			}

			
			/**
			 * Fields, separated by '|': device id, login, package name and total score. There is
			 * no level part.
			 */
			private void sendRequest() {
				String request = getDeviceID() + "|" + getLogin() + "|"
						+ activity.getPackageName() + "|" + getGameScore();
				sendMsg(GAME_RATE, request);
			}
			
			private int getLevelScore(int level) {
				return Storage.getInt("level_" + level, activity);
			}

			private int getGameScore() {
				int result = 0;
				for (int i = 0; i < getCurrentLevel(); i++) {
					result += getLevelScore(i);
				}
				return result;
			}

			private int getCurrentLevel() {
				return Storage.getInt("level", activity);
			}
			
			/**
			 * Uses the same "device_id" key as LevelRatesDawnloader, so both requests send the
			 * same id once one is stored.
			 */
			private String getDeviceID() {
				String result = Storage.getString("device_id", activity);
				if (result == null) {
					result = Settings.Secure.getString(
							activity.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (result == null
							|| (result != null && result.length() < 7)) {
						result = ((int) (Math.random() * 100000000)) + ""
								+ ((int) (Math.random() * 100000000));
					}
					Storage.setString("device_id", activity, result);
				}
				return result;
			}

			private void createSocketConnection() {
				try {
					socket = new Socket(
							InetAddress.getByName(NetServices.this.host),
							NetServices.this.port);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					out = new PrintWriter(socket.getOutputStream(), true);
				} catch (IOException e) {
					logErr("Can't create connection");
				}
			}
			
			private void sendMsg(String id, String msg) {
				if (out != null) {
					out.println(id + "|" + msg + END_OF_STRING);
				}
			}
			
			private class Player {
				int positionInRating;
				int levelScore;
				String name;
				
				public Player(int pos, int sc, String name) {
					this.positionInRating = pos;
					this.levelScore = sc;
					this.name = name;
				}
			}
		}
		
		/**
		 * Prefixing "" makes a null argument log as "null".
		 */
		private void logIt(Object s) {
			Log.i(TAG, "" + s);
		}

		private void logErr(Object s) {
			Log.e(TAG, "" + s);
		}
	}

	/**
	 * Each of these lifecycle methods is meant to be called from the activity's callback of the
	 * same name. It reaches Chartboost only when both Chartboost credentials are set.
	 */
	public void onStart() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			Chartboost.onStart(activity);
		}
	}

	public void onResume() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			Chartboost.onResume(activity);
		}
	}

	public void onPause() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			Chartboost.onPause(activity);
		}
	}

	public void onStop() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			Chartboost.onStop(activity);
		}
	}

	public void onDestroy() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			Chartboost.onDestroy(activity);
		}
	}

	/**
	 * Returns what Chartboost.onBackPressed returns, or false when Chartboost is not configured.
	 * The activity can use a true result to skip its own back handling.
	 */
	public boolean onBackPressed() {
		if (ad_appId_chartboost != null && ad_appSignature_chartboost != null) {
			return Chartboost.onBackPressed();
		}
		return false;
	}

	private ChartboostDelegate delegate = new ChartboostDelegate() {

		/*
		 * Chartboost delegate methods; they log the events, and a failed
		 * interstitial load moves on to the next ad source.
		 */

		/*
		 * shouldDisplayInterstitial(String location)
		 * 
		 * Called before an interstitial is about to be displayed
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG,
					"SHOULD DISPLAY INTERSTITIAL '"
							+ (location == null ? "null" : location));
			// Returning true lets the SDK display the interstitial.
			return true;
		}

		/*
		 * shouldRequestInterstitial(String location)
		 * 
		 * Called before requesting an interstitial
		 */
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG,
					"SHOULD REQUEST INTERSTITIAL '"
							+ (location == null ? "null" : location));
			// Returning true lets the SDK request an interstitial.
			return true;
		}

		/*
		 * didCacheInterstitial(String location)
		 * 
		 * Passes in the location name that has successfully been cached
		 */
		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG,
					"DID CACHE INTERSTITIAL '"
							+ (location == null ? "null" : location));
		}

		/*
		 * didFailToLoadInterstitial(String location)
		 * 
		 * This is called when an interstitial has failed to load
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.i(TAG,
					"DID FAIL TO LOAD INTERSTITIAL '"
							+ (location == null ? "null" : location)
							+ " Error: "+error.name());
			// Example: a failure at index 1 (CHARTBOOST) moves the index to 2 (ADMOB), and loadAD
			// starts a fresh AdMob load.
			currentADLoading++;
			loadAD();
		}

		/*
		 * didDismissInterstitial(String location)
		 * 
		 * This is called when an interstitial is dismissed
		 */
		@Override
		public void didDismissInterstitial(String location) {
			Log.i(TAG, "DID DISMISS INTERSTITIAL: "
					+ (location == null ? "null" : location));
		}

		/*
		 * didCloseInterstitial(String location)
		 * 
		 * This is called when an interstitial is closed
		 */
		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "DID CLOSE INTERSTITIAL: "
					+ (location == null ? "null" : location));
		}

		/*
		 * didClickInterstitial(String location)
		 * 
		 * This is called when an interstitial is clicked
		 */
		@Override
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL: "
					+ (location == null ? "null" : location));
		}

		/*
		 * didDisplayInterstitial(String location)
		 * 
		 * This is called when an interstitial is shown
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			Log.i(TAG, "DID DISPLAY INTERSTITIAL: "
					+ (location == null ? "null" : location));
		}

		/*
		 * shouldRequestMoreApps()
		 * 
		 * Same as interstitial delegate methods described above
		 */
		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.i(TAG, "SHOULD REQUEST MORE APPS: "
					+ (location == null ? "null" : location));
			// Returning true allows the request.
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS: "
					+ (location == null ? "null" : location));
			// Returning true allows the display.
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD MOREAPPS "
					+ (location == null ? "null" : location)
					+ " Error: "+error.name());
		}

		@Override
		public void didCacheMoreApps(String location) {
			Log.i(TAG, "DID CACHE MORE APPS: "
					+ (location == null ? "null" : location));
		}

		@Override
		public void didDismissMoreApps(String location) {
			Log.i(TAG, "DID DISMISS MORE APPS "
					+ (location == null ? "null" : location));
		}

		@Override
		public void didCloseMoreApps(String location) {
			Log.i(TAG, "DID CLOSE MORE APPS: "
					+ (location == null ? "null" : location));
		}

		@Override
		public void didClickMoreApps(String location) {
			Log.i(TAG, "DID CLICK MORE APPS: "
					+ (location == null ? "null" : location));
		}

		@Override
		public void didDisplayMoreApps(String location) {
			Log.i(TAG, "DID DISPLAY MORE APPS: "
					+ (location == null ? "null" : location));
		}

		/*
		 * didFailToRecordClick(String uri)
		 * 
		 * This is called if recording a click failed
		 */
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name());
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
			// Returning true allows the video to show.
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.i(TAG, 
					String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
							(location == null ? "null" : location), error.name()));
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didClickRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}

		@Override
		public void willDisplayVideo(String location) {
			Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
		}
	};

	/**
	 * Returns a new screen on each call, each with its own frame and progress bar.
	 */
	public LoadingScreen getLoadingScreen() {
		return new LoadingScreen();
	}

	/**
	 * Full-screen loading view with a background image, a horizontal progress bar and a label
	 * above the bar. It can also hold an AdMob banner at the bottom. show attaches the frame and
	 * remove detaches it.
	 */
	public class LoadingScreen {

		public FrameLayout frame = new FrameLayout(activity);

		ProgressBar pb;

		public LoadingScreen() {

			ImageView bg = new ImageView(activity);

			Point screenSize = getScreenSize(activity);

			bg.setImageBitmap(UtilMetods.getBitmap(activity,
					R.drawable.load_fon, screenSize.x, screenSize.y, 0));

			frame.addView(bg);

			// Vertical space taken out before centring the bar: 200 pixels, or 50 when the screen
			// is shorter than 500 pixels. Example: on an 800x1280 screen the bar is 640x80 at x =
			// 80, and its top margin is (1280-200)/2 - 40 = 500.
			int i = 200;
			if (screenSize.y < 500) {
				i = 50;
			}
			pb = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleHorizontal);

			int pbHeight = Math.min(screenSize.x, screenSize.y) / 10;
			pb.setMax(100);
			FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
					(int) (screenSize.x * 0.8F), pbHeight);
			pbParams.gravity = Gravity.LEFT | Gravity.TOP;
			pbParams.topMargin = (screenSize.y - i) / 2 - pbHeight / 2;
			pbParams.leftMargin = screenSize.x / 10;

			frame.addView(pb, pbParams);

			ReliefTextView loadingText = new ReliefTextView(activity);
			loadingText.setText(R.string.loadingText);
			loadingText.setTextColor(Color.BLACK);
			loadingText.setGravity(Gravity.CENTER);
			// The label height is capped by the bar's top margin, so a label placed directly above
			// the bar starts no higher than y = 0 when that margin is not negative. In the
			// 800x1280 example, textH is min(500, 160) = 160, so the label is 480x160 at x = 160
			// and y = 340.
			int textH = Math.min(pbParams.topMargin, Math.min(
					screenSize.x, screenSize.y) / 5);
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
					(int) (screenSize.x * 0.6F), textH);
			textParams.gravity = Gravity.LEFT | Gravity.TOP;
			textParams.topMargin = pbParams.topMargin - textH;
			textParams.leftMargin = screenSize.x / 5;

			frame.addView(loadingText, textParams);

		}

		/**
		 * The addView call is posted to parentFrame's message queue, so it runs on the UI thread
		 * even when show is called from another thread.
		 */
		public void show(final ViewGroup parentFrame) {
			parentFrame.post(new Runnable() {
				@Override
				public void run() {
					parentFrame.addView(frame);
				}
			});
		}

		public void loadAd(final String admobAdUnit, Point screen) {
			// Create an ad.
			AdView adView = new AdView(activity);
			adView.setAdUnitId(admobAdUnit);
			// Uses the smaller BANNER size on screens shorter than 500 pixels and LARGE_BANNER on
			// taller ones, with the banner placed at the bottom of the frame.
			adView.setAdSize(screen.y < 500 ? AdSize.BANNER : AdSize.LARGE_BANNER);

			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adParams.gravity = Gravity.BOTTOM;

			frame.addView(adView, adParams);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.i("onAdLoaded", "admob banner onAdLoaded");
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.i("onAdLoaded", "admob banner onAdFailedToLoad. errorCode= "+ errorCode);
					// A failed banner load advances the shared interstitial index without starting
					// another load.
					currentADLoading++;
					super.onAdFailedToLoad(errorCode);
				}
				
			});
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("416ED8CE6E82ED9D7CCFFDD45640EFEC")
			.addTestDevice("50ECCB4B85718A2166A1B36D0313B3CB").build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			Log.i("onAdLoaded", "admob banner loadAd ");
		}

		/**
		 * The bar's maximum is 100, so the argument is a percentage from 0 to 100.
		 */
		public void setProgress(int progressInProcents) {

			pb.setProgress(progressInProcents);
		}

		/**
		 * The frame's parent is cast to FrameLayout, so show must already have attached the frame
		 * to a FrameLayout.
		 */
		public void remove() {
			frame.post(new Runnable() {

				@Override
				public void run() {
					FrameLayout parent = (FrameLayout) frame.getParent();
					parent.removeView(frame);
				}
			});
		}

	}

	/**
	 * Display.getSize exists from API 13 (HONEYCOMB_MR2) onward, and older versions fall back to
	 * getWidth and getHeight. The version check covers the newer call, which is why the lint
	 * warning is suppressed. Both paths return pixel sizes.
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		WindowManager w = activity.getWindowManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
		} else {
			Display d = w.getDefaultDisplay();
			size.x = d.getWidth();
			size.y = d.getHeight();
		}
		return size;
	}
}
