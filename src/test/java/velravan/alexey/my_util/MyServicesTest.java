/*
 * Robolectric tests of MyServices: the interstitial fallback chain, the count before feedback is
 * asked, analytics and Chartboost calls gated on the ids, the loading screen, and level rates
 * fetched over a socket. setUp points the server settings at a closed local port, so network calls
 * fail unless a test points them at its own server. Ad SDK and tracker results are checked through
 * the Robolectric log.
 */
package velravan.alexey.my_util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import gameserver.GameServer;
import gameserver.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import velravan.alexey.myad.MyAdActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// This runs first, so that no MyServices built in a test can reach a host other than this
		// machine.
		StandIn.pointNowhere();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Any non-null ids switch on the ad and analytics paths; the values do not have to be real.
	 */
	private MyServices withIds() {
		return new MyServices("admob", "cb-app", "cb-signature", "analytics", activity);
	}

	/**
	 * With all ids null, the tests expect analytics and Chartboost forwarding to be skipped.
	 */
	private MyServices withoutIds() {
		return new MyServices(null, null, null, null, activity);
	}

	@Test
	public void interstitialChainWalksToTheOwnAd() {
		MyServices services = withIds();
		services.loadAD();
		// Runs the posted load callbacks on the main looper, so the chain has walked to its end
		// before it is checked.
		shadowOf(getMainLooper()).idle();
		// AdMob, Chartboost, AdMob, Chartboost failed; the own ad needs no load
		assertEquals(4, (int) services.currentADLoading);
		assertFalse(services.isAdLoaded());
		services.displayInterstitial();
		shadowOf(getMainLooper()).idle();
		assertEquals(MyAdActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Showing the own ad returns the chain index to 0 for the next round.
		assertEquals(0, (int) services.currentADLoading);
	}

	@Test
	public void feedbackIsAskedOnTheEleventhCallOnlyAndRateOpensTheStore() {
		MyServices services = withIds();
		for (int i = 0; i < 10; i++)
			services.askFeedback();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		services.askFeedback();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Clears the latest dialog, so the null check below proves that no new prompt follows a
		// rating.
		ShadowAlertDialog.reset();
		services.askFeedback();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void analyticsReachTheTrackerOnlyWithAnId() {
		withoutIds().sendAnalyticsEvent("AD", "none");
		withoutIds().sendAnalyticsData("none");
		// Neither call left any tracker line in the log.
		assertEquals("", StandIn.trackerLog());
		MyServices services = withIds();
		services.sendAnalyticsData("menu");
		services.sendAnalyticsEvent("AD", "My AD");
		String log = StandIn.trackerLog();
		assertTrue(log.contains("screen=menu"));
		assertTrue(log.contains("category=AD") && log.contains("action=My AD"));
	}

	@Test
	public void loadingScreenShowsProgressAndBannerThenGoes() {
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		MyServices services = withIds();
		MyServices.LoadingScreen loading = services.getLoadingScreen();
		loading.show(parent);
		shadowOf(getMainLooper()).idle();
		// The loading frame is added as the parent's first child.
		assertEquals(loading.frame, parent.getChildAt(0));
		loading.setProgress(40);
		assertEquals(40, ((ProgressBar) loading.frame.getChildAt(1)).getProgress());
		assertEquals(activity.getString(velravan.alexey.myad.R.string.loadingText),
				((TextView) loading.frame.getChildAt(2)).getText().toString());
		loading.loadAd("banner", new Point(320, 470));
		assertTrue(loading.frame.getChildAt(3) instanceof AdView);
		loading.remove();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void adSdkLifecycleIsForwardedOnlyWithChartboostIds() {
		MyServices without = withoutIds();
		without.onStart();
		without.onResume();
		assertFalse(without.onBackPressed());
		// Only messages starting with "on" are counted, so other Chartboost log lines do not fail
		// the check.
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().noneMatch(l -> l.msg.startsWith("on")));
		MyServices with = withIds();
		with.onStart();
		with.onResume();
		with.onPause();
		with.onStop();
		with.onDestroy();
		assertFalse(with.onBackPressed());
		StringBuilder calls = new StringBuilder();
		ShadowLog.getLogsForTag("Chartboost").forEach(l -> calls.append(l.msg).append(' '));
		// endsWith allows for Chartboost lines logged before these calls.
		assertTrue(calls.toString().endsWith("onStart onResume onPause onStop onDestroy onBackPressed "));
	}

	private ScrollView levelRates(int level) {
		ScrollView view = new ScrollView(activity);
		// A fixed 400x300 size gives the rows a real layout to be measured in.
		activity.setContentView(view, new FrameLayout.LayoutParams(400, 300));
		withoutIds().getNetServices().getLevelRates(level, view);
		return view;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void levelRatesFillTheViewFromTheServer() throws Exception {
		GameServer server = StandIn.startServer();
		Storage.setInt("level_2", activity, 300);
		// The own row must show the 300 stored under level_2, not a value taken from this reply.
		server.reply(new String[] {"level_rate", "other", "Ann", activity.getPackageName(), "500", "2", "420"});
		ScrollView view = levelRates(2);
		StandIn.waitUntil(() -> view.getChildCount() == 1);
		ViewGroup rows = (ViewGroup) view.getChildAt(0);
		// Ann, this player, then this player's own row
		assertEquals(3, rows.getChildCount());
		ViewGroup own = (ViewGroup) rows.getChildAt(2);
		assertTrue(own.getChildAt(0) instanceof ImageView);
		assertEquals("300", ((TextView) own.getChildAt(1)).getText().toString());
		// The padding spaces are part of the expected text.
		assertEquals("    You   ", ((TextView) own.getChildAt(2)).getText().toString());
		assertEquals(Color.GREEN, ((TextView) own.getChildAt(2)).getCurrentTextColor());
		// Ann's score in its 80x80 cell: whole, on one line. The size is fitted in the first
		// layout pass; a draw or a second pass lays the text out at it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView annScore = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
		annScore.requestLayout();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("420", annScore.getText().toString());
		assertEquals(1, annScore.getLineCount());
		assertTrue(annScore.getLayout().getLineWidth(0) <= annScore.getWidth());
		server.close();
	}

	/** A server that answers each level rates request with the given line, and nothing else. */
	private void answerLevelRates(String reply) throws Exception {
		// Backlog of 5, loopback only; the port is chosen by the system.
		ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		StandIn.pointAt(serverSocket.getLocalPort());
		Thread server = new Thread(() -> {
			while (true) {
				try (Socket socket = serverSocket.accept()) {
					// A request that does not start with level_rate gets no reply, and its socket
					// is closed.
					if (new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().startsWith("level_rate"))
						new PrintWriter(socket.getOutputStream(), true).println(reply);
				} catch (Exception e) {
					// Any failure, such as a read on a dropped connection, ends this server
					// thread.
					return;
				}
			}
		});
		// A daemon thread, so the test run can end while it still blocks in accept.
		server.setDaemon(true);
		server.start();
	}

	@Test
	public void ratesReplyRules() throws Exception {
		String end = MyServices.NetServices.END_OF_STRING;
		// The reply has no END_OF_STRING, so it counts as unfinished and the view must stay empty.
		answerLevelRates("level_rate|1|Ann|50|2|Bob|40");
		ScrollView unfinished = levelRates(0);
		// A fixed wait, because the check is that nothing appears, and there is no condition to
		// wait for.
		StandIn.idleFor(500);
		assertEquals(0, unfinished.getChildCount());

		// A fresh server on a new port. One entry has a score that is not a number, and the filled
		// view is expected to hold a single row.
		answerLevelRates("level_rate|1|Ann|50|2|Bob|x|3|Cid|30" + end);
		ScrollView broken = levelRates(0);
		StandIn.waitUntil(() -> broken.getChildCount() == 1);
		assertEquals(1, ((ViewGroup) broken.getChildAt(0)).getChildCount());
	}
}
