package gameserver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import velravan.alexey.my_util.Storage;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the game server settings pointed at this machine, and waiting for other threads. */
public class StandIn {

	/** Starts the stand-in game server on a free port and points the settings at it. */
	public static GameServer startServer() throws IOException {
		GameServer server = new GameServer(0, new File("stubs/server/gameserver/games"));
		server.start();
		pointAt(server.getPort());
		return server;
	}

	/** Points the settings at a port of this machine where nothing listens. */
	public static void pointNowhere() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		pointAt(socket.getLocalPort());
	}

	public static void pointAt(int port) {
		Storage.setString("server_host", RuntimeEnvironment.getApplication(), "127.0.0.1");
		Storage.setInt("server_port", RuntimeEnvironment.getApplication(), port);
	}

	/** Runs the main looper until the condition holds, for at most 5 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the main looper while other threads work for the given time. */
	public static void idleFor(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** All hits that the analytics tracker wrote to the log. */
	public static String trackerLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
}
