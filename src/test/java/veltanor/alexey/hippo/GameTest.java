/*
 * Plays the hippo game through MainActivity with no server reachable. It covers the menu, the
 * level picker, taps on the game view that eat bonuses, scores and unlocked levels kept in
 * Storage, the back button, and the own ad that follows a win. Tests act as a player would,
 * tapping views found by their text or position. They read state from the activity's game and from
 * the static MainActivity.menu, which is null while a level runs.
 */
package veltanor.alexey.hippo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gameserver.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import velravan.alexey.my_util.Storage;
import velravan.alexey.myad.MyAdActivity;
import veltanor.alexey.hippo.GLES.GameView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void pointAtNoServer() throws Exception {
		StandIn.pointNowhere();
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs what setup posted to the main looper, so posted work is done before a test inspects
		// the views.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first TextView (EditText included) whose whole text equals text;
	 * it gives null when none matches. It is package-visible so MenuTest can use it.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The picker is the menu's first HorizontalScrollView, and its buttons sit in the LinearLayout
	 * that is its first child; this gives null if the menu has no such view.
	 */
	private LinearLayout levelButtons() {
		for (int i = 0; i < MainActivity.menu.menuFrame.getChildCount(); i++)
			if (MainActivity.menu.menuFrame.getChildAt(i) instanceof HorizontalScrollView)
				return (LinearLayout) ((ViewGroup) MainActivity.menu.menuFrame.getChildAt(i)).getChildAt(0);
		return null;
	}

	private void pressStart() {
		findText(MainActivity.menu.menuFrame, "Start").performClick();
	}

	/**
	 * x and y are fractions of the screen, so a bonus's own coordinates can be passed as they are;
	 * for example 0.5, 0.5 on a 1080×1920 screen lands at 540, 960. Only ACTION_DOWN is sent, with
	 * no matching UP.
	 */
	private void tap(float x, float y) {
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				x * activity.screenW, y * activity.screenH, 0));
	}

	/**
	 * Taps every bonus in array order, including those already eaten.
	 */
	private void eatAll(Game game) {
		for (int i = 0; i < game.bonusX.length; i++)
			tap(game.bonusX[i], game.bonusY[i]);
	}

	@Test
	public void startShowsTheGameViewUnderTheMenuFullScreen() throws Exception {
		start();
		assertTrue(activity.mainFrame.getChildAt(0) instanceof GameView);
		assertEquals(activity.mainFrame, MainActivity.menu.menuFrame.getParent());
		assertNotNull(findText(MainActivity.menu.menuFrame, "Level"));
		DisplayMetrics display = app.getResources().getDisplayMetrics();
		assertEquals(display.widthPixels, activity.screenW);
		assertEquals(display.heightPixels, activity.screenH);
		// Nothing listens at the server's address: the rates stay empty and nothing breaks.
		StandIn.idleFor(300);
		assertEquals(0, MainActivity.menu.scrollView.getChildCount());
	}

	@Test
	public void pickerShowsOpenLevelsAndTwoLockedOnesAndPicksTheTapped() {
		Storage.setInt("level", app, 2);
		start();
		LinearLayout buttons = levelButtons();
		// the spacer, levels 1 to 3, two locked slots
		assertEquals(6, buttons.getChildCount());
		// Child 0 is the spacer, so child i is labelled i. The stored level 2 shows as "3" because
		// the game counts levels from 0 and the buttons count from 1.
		assertEquals("3", ((TextView) buttons.getChildAt(3)).getText().toString());
		assertEquals(2, activity.game.level);
		buttons.getChildAt(2).performClick();
		// Child 2, labelled "2", picks zero-based level 1.
		assertEquals(1, activity.game.level);
	}

	@Test
	public void startStartsTheShownLevelAndRemovesTheMenu() {
		start();
		View menuFrame = MainActivity.menu.menuFrame;
		pressStart();
		assertTrue(activity.game.isStarted);
		// Start clears the static menu reference as well as taking menuFrame out of mainFrame,
		// which is why tests check MainActivity.menu for null.
		assertNull(MainActivity.menu);
		assertEquals(-1, activity.mainFrame.indexOfChild(menuFrame));
		// With no stored level, a fresh install starts level 0, and the start is logged to
		// analytics.
		assertTrue(StandIn.trackerLog().contains("game. level:0"));
	}

	@Test
	public void eatingEveryBonusWinsTheLevel() {
		start();
		pressStart();
		Game game = activity.game;
		// Level 0 on a fresh install has three bonuses.
		assertEquals(3, game.bonusX.length);
		tap(game.bonusX[0], game.bonusY[0]);
		assertTrue(game.eaten[0]);
		// Eating a bonus moves the hippo onto that bonus's x.
		assertEquals(game.bonusX[0], game.hippoX, 0);
		// 2.5 s pass on the main looper between the first bonus and the rest, and the 298 checked
		// below is the score with that timing.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		eatAll(game);
		// The win stores the level's score under level_0, makes level 1 the newest, starts
		// MyAdActivity for a result, counts one feedback and brings the menu back.
		assertEquals(298, Storage.getInt("level_0", app));
		assertEquals(1, activity.getCurrentLevel());
		ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MyAdActivity.class.getName(), ad.intent.getComponent().getClassName());
		assertEquals(1, Storage.getInt("feedback_count", app));
		assertNotNull(MainActivity.menu);
		// The picker holds the spacer, the open levels and two locked slots, so subtracting 3
		// leaves the count of open levels: levels 0 and 1 after the win.
		assertEquals(2, levelButtons().getChildCount() - 3);
		assertEquals("298", activity.scoreText.getText().toString());
	}

	@Test
	public void levelRules() {
		Storage.setInt("level", app, 3);
		Storage.setInt("level_1", app, 1000);
		start();
		// Child 2 picks level 1, older than the newest level, 3.
		levelButtons().getChildAt(2).performClick();
		Game game = activity.game;
		// a tap before Start does nothing
		tap(game.bonusX[0], game.bonusY[0]);
		assertFalse(game.eaten[0]);
		pressStart();
		// a tap out of reach of every bonus eats nothing
		tap(0, 0);
		assertEquals(0, game.eatenCount);
		eatAll(game);
		// Eating the last bonus ends the level, so isStarted is false again.
		assertFalse(game.isStarted);
		// a lower score keeps the better one; an older level does not move the newest
		assertEquals(1000, Storage.getInt("level_1", app));
		assertEquals(3, activity.getCurrentLevel());
	}

	@Test
	public void totalScoreSumsTheFinishedLevels() {
		Storage.setInt("level", app, 2);
		Storage.setInt("level_0", app, 120);
		Storage.setInt("level_1", app, 80);
		Storage.setInt("level_2", app, 999);
		start();
		// With level 2 as the newest, only levels 0 and 1 count: 120 + 80 = 200, and level_2's 999
		// is left out.
		assertEquals("200", activity.scoreText.getText().toString());
	}

	@Test
	public void backInALevelOpensTheMenuAndInTheMenuLeaves() {
		start();
		pressStart();
		// Back during a level reopens the menu without finishing; a second back, from the menu,
		// finishes the activity.
		activity.onBackPressed();
		assertNotNull(MainActivity.menu);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ownAdResultIsSentToAnalytics() {
		start();
		// displayInterstitial starts an activity for a result here while the ad network stubs load
		// nothing; that activity's intent is then used to deliver the reply.
		activity.myServices.displayInterstitial();
		shadowOf(getMainLooper()).idle();
		Intent adIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(adIntent, Activity.RESULT_OK,
				new Intent().putExtra("result", "My AD |dev.sample.rocket"));
		// The own ad's result text reaches the tracker log unchanged.
		assertTrue(StandIn.trackerLog().contains("My AD |dev.sample.rocket"));
	}
}
