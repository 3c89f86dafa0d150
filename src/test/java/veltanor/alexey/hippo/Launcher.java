/*
 * Pumps the main looper for about two seconds after start so that the game server's replies are
 * handled. It then walks the window's view tree, printing each text and field, and draws the whole
 * window into a bitmap. Native graphics mode is what makes that drawing produce real pixels.
 */
package veltanor.alexey.hippo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import velravan.alexey.my_util.Storage;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the stand-in game server, the settings pointed at it, then
 * MainActivity through create, start and resume. Prints the texts on screen and saves
 * target/screen.png. Not a test: run it with mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back. The games folder path
		// is relative to the working directory, the project root under mvn.
		GameServer server = new GameServer(0, new File("stubs/server/gameserver/games"));
		server.start();
		// The address and port are stored before MainActivity is built, so its setup already finds
		// them.
		Storage.setString("server_host", RuntimeEnvironment.getApplication(), "127.0.0.1");
		Storage.setInt("server_port", RuntimeEnvironment.getApplication(), server.getPort());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty rounds of a 100 ms sleep and a looper idle: the sleep gives the server's threads
		// time to answer, and the idle runs what they posted.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);

		// The bitmap takes the decor view's size as laid out by setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			// Quality 100 is ignored for PNG, which is lossless. The target folder must already
			// exist, because FileOutputStream does not create folders.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen saved to target/screen.png");
		server.close();
	}

	private static void printTexts(View view) {
		// EditText is checked before TextView because it is a subclass; views that are neither
		// text nor groups print nothing.
		if (view instanceof EditText) {
			System.out.println("[field] " + ((EditText) view).getText() + " (hint: " + ((EditText) view).getHint() + ")");
		} else if (view instanceof TextView) {
			System.out.println("[text] " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
