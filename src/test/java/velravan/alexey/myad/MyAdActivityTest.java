/*
 * Checks the app's own ad screen, MyAdActivity, in two setups. With the local GameServer running,
 * starting MainActivity fetches the other games, stores each game's name in Storage and its
 * picture in the files folder, and MyAdActivity then lists them, opens a store page on a tap and
 * returns the tapped package as its result. With no server reachable, the failure is logged,
 * nothing is written, and the screen closes by itself after its countdown. Both tests read the
 * outcome through result.
 */
package velravan.alexey.myad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gameserver.GameServer;
import gameserver.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import velravan.alexey.my_util.Storage;
import veltanor.alexey.hippo.MainActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAdActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the result only once the activity is finishing and requires RESULT_OK, so the path
	 * closed by back and the path closed by the timer must both set that code.
	 */
	private String result(MyAdActivity activity) throws Exception {
		StandIn.waitUntil(activity::isFinishing);
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return data.getStringExtra("result");
	}

	@Test
	public void ownAdListsTheServersGamesButNeverThisOne() throws Exception {
		GameServer server = StandIn.startServer();
		Robolectric.buildActivity(MainActivity.class).setup();
		// AllMyGames is built on a bare Activity only to read what the fetch stored. The server's
		// my_ad reply skips the asking package, so two games here are the other games.
		StandIn.waitUntil(() -> new AllMyGames(Robolectric.buildActivity(Activity.class).get()).allGames.size() == 2);
		assertEquals("Rocket", Storage.getString("dev.sample.rocket_name", app));
		assertTrue(new File(app.getFilesDir(), "dev.sample.garden_image.png").isFile());

		MyAdActivity activity = Robolectric.buildActivity(MyAdActivity.class).setup().get();
		ViewGroup list = activity.gamesScrollView.linearLayout;
		assertEquals(2, list.getChildCount());
		ViewGroup first = (ViewGroup) list.getChildAt(0);
		assertNotNull(((ImageView) first.getChildAt(0)).getDrawable());
		assertEquals("Fly the rocket past the asteroids.", ((TextView) first.getChildAt(1)).getText().toString());
		assertEquals("Grow a garden one flower a day.",
				((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getText().toString());

		// a tap opens the game's store page and is added to the result; back closes
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=dev.sample.garden", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onBackPressed();
		// The result is "My AD", then "|" and the tapped package; in the second test nothing is
		// tapped and it stays "My AD".
		assertEquals("My AD |dev.sample.garden", result(activity));
		server.close();
	}

	@Test
	public void withNoServerNothingIsWrittenAndTheAdClosesByItself() throws Exception {
		StandIn.pointNowhere();
		Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.waitUntil(() -> StandIn.trackerLog().contains("Exception in AD_Loader run"));
		// A failed fetch leaves no prioritySource file in the files folder.
		assertFalse(new File(app.getFilesDir(), AllMyGames.prioritySource).exists());

		ActivityController<MyAdActivity> controller = Robolectric.buildActivity(MyAdActivity.class).setup();
		MyAdActivity activity = controller.get();
		// only the bundled game, which is this one
		assertEquals(0, activity.gamesScrollView.linearLayout.getChildCount());
		// a pause stops the countdown, and the resume counts 7 seconds anew
		controller.pause().resume();
		// The 6 s idled after the resume are under the 7 s countdown, so the activity is still
		// open; result then waits for the rest.
		StandIn.idleFor(6000);
		assertFalse(activity.isFinishing());
		assertEquals("My AD", result(activity));
	}
}
