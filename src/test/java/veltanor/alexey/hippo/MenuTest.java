/*
 * Runs the menu against a local GameServer started before and closed after each test. Other
 * players are seeded by calling the server's reply directly, as a device's request would. The
 * tests check that the name field filters input, rejects short or taken names and only then stores
 * the login. They also check that the rates table ranks this package's players, with medals for
 * the top three and the player's own row last.
 */
package veltanor.alexey.hippo;

import android.app.Application;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gameserver.GameServer;
import gameserver.StandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravan.alexey.my_util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The menu's player name and game rates, with the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;
	private MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StandIn.startServer();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Setting the text goes through the field's input filter and text listeners, as typing would.
	 */
	private void type(String name) {
		MainActivity.menu.nameEditText.setText(name);
	}

	@Test
	public void nameIsFilteredThenCheckedAfterASecond() throws Exception {
		start();
		type("Al!");
		// The filter drops the "!" before any check runs.
		assertEquals("Al", MainActivity.menu.nameEditText.getText().toString());
		StandIn.waitUntil(() -> MainActivity.menu.nameEditText.getError() != null);
		assertEquals(app.getString(R.string.loginTooShort), MainActivity.menu.nameEditText.getError().toString());
		// A rejected name leaves no login stored.
		assertNull(Storage.getString("login", app));

		type("Alice");
		StandIn.waitUntil(() -> "Alice".equals(Storage.getString("login", app)));
	}

	@Test
	public void storedLoginShowsAsTextAndTakenNameShowsTheError() throws Exception {
		// Another device has sent its rates with the login Bob.
		server.reply(new String[] {"game_rate", "other-device", "Bob", app.getPackageName(), "10"});
		Storage.setString("login", app, "Carol");
		start();
		// With a stored login, the menu shows it as plain text and creates no name field until
		// that text is clicked.
		assertNull(MainActivity.menu.nameEditText);
		GameTest.findText(MainActivity.menu.menuFrame, "Carol").performClick();
		// check_name compares logins ignoring case, so "bob" is taken by Bob and the stored login
		// stays Carol.
		type("bob");
		StandIn.waitUntil(() -> MainActivity.menu.nameEditText.getError() != null);
		assertEquals(app.getString(R.string.loginError), MainActivity.menu.nameEditText.getError().toString());
		assertEquals("Carol", Storage.getString("login", app));
	}

	@Test
	public void gameRatesListTopRowsWithMedalsAndOwnRowGreenLast() throws Exception {
		// Pairs of login and score, each sent from its own device id, so the server keeps four
		// separate players.
		String[] others = {"Ann", "900", "Ben", "500", "Cid", "400", "Dan", "100"};
		for (int i = 0; i < others.length; i += 2)
			server.reply(new String[] {"game_rate", "device-" + i, others[i], app.getPackageName(), others[i + 1]});
		Storage.setString("login", app, "Carol");
		Storage.setInt("level", app, 1);
		// Level 1 as the newest means only level_0 counts, so Carol's total is 250, fourth between
		// Cid's 400 and Dan's 100.
		Storage.setInt("level_0", app, 250);
		start();
		// The table appears as the scroll view's single child once the game_rate reply has been
		// handled.
		StandIn.waitUntil(() -> MainActivity.menu.scrollView.getChildCount() == 1);
		ViewGroup rows = (ViewGroup) MainActivity.menu.scrollView.getChildAt(0);
		// Ann, Ben, Cid, Carol, Dan, then Carol's own row
		assertEquals(6, rows.getChildCount());
		// The first three rows start with a medal image instead of a position number.
		for (int i = 0; i < 3; i++)
			assertTrue(((ViewGroup) rows.getChildAt(i)).getChildAt(0) instanceof ImageView);
		ViewGroup fourth = (ViewGroup) rows.getChildAt(3);
		assertEquals("4", ((TextView) fourth.getChildAt(0)).getText().toString());
		TextView ownName = (TextView) ((ViewGroup) rows.getChildAt(5)).getChildAt(1);
		// The own name is shown ten characters wide here: "Carol" plus five spaces.
		assertEquals("Carol     ", ownName.getText().toString());
		assertEquals(Color.GREEN, ownName.getCurrentTextColor());
		assertEquals("250", ((TextView) ((ViewGroup) rows.getChildAt(5)).getChildAt(2)).getText().toString());
	}
}
