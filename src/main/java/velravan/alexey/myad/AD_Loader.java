package velravan.alexey.myad;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import velravan.alexey.my_util.MyServices;
import velravan.alexey.my_util.Storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Fetches the maker's games from the game server on its own thread and writes what AllMyGames
 * reads: each game's image as "package_image.png" in the app's files, its name and description
 * in Storage, and last the priority file, one package a line in the server's order.
 */
public class AD_Loader extends Thread {

	private static final String MY_AD = "my_ad";
	private static final String TAG = "AD_Loader";

	private final Activity activity;
	private final MyServices myServices;
	private final MyServices.NetServices netServices;

	public AD_Loader(Activity activity, MyServices myServices) {
		setName("AD_Loader thread");
		this.activity = activity;
		this.myServices = myServices;
		netServices = myServices.getNetServices();
		start();
	}

	@Override
	public void run() {
		String message;
		try (Socket socket = netServices.openSocket()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println(MY_AD + "|" + activity.getPackageName() + MyServices.NetServices.END_OF_STRING);
			message = in.readLine();
		} catch (IOException e) {
			Log.e(TAG, "Can't load my ad: " + e);
			myServices.sendAnalyticsEvent("ERROR", "Exception in AD_Loader run");
			return;
		}
		if (message == null || !message.contains(MyServices.NetServices.END_OF_STRING)) {
			return;
		}
		// "my_ad" then package, name, description and Base64 PNG for each game.
		String[] fields = message.substring(0, message.indexOf(MyServices.NetServices.END_OF_STRING))
				.split("\\|", -1);
		StringBuilder priority = new StringBuilder();
		try {
			for (int i = 1; i + 3 < fields.length; i += 4) {
				String packageName = fields[i];
				write(packageName + "_image.png", Base64.decode(fields[i + 3], Base64.DEFAULT));
				Storage.setString(packageName + "_name", activity, fields[i + 1]);
				Storage.setString(packageName + "_opisanie", activity, fields[i + 2]);
				priority.append(packageName).append('\n');
			}
			write(AllMyGames.prioritySource, priority.toString().getBytes("UTF-8"));
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Can't save my ad: " + e);
			myServices.sendAnalyticsEvent("ERROR", "Exception in AD_Loader save");
		}
	}

	private void write(String fileName, byte[] data) throws IOException {
		OutputStream file = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
		file.write(data);
		file.close();
	}
}
