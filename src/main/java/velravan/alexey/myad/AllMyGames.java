/*
 * Builds the ordered set of games that the ad screen lists, keyed by package name. The constructor
 * first reads a priority list of package names from an app-private file. If that yields nothing,
 * it falls back to every key of InternalGames' included map. It then walks that list in order.
 * Each package is taken from InternalGames if present; otherwise it is assembled from an image
 * file in the app's files directory plus a stored name and description.
 */
package velravan.alexey.myad;

import android.app.Activity;
import android.util.Log;

import velravan.alexey.my_util.Storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllMyGames {
	/**
	 * Insertion order follows the priority list, so the screen shows games in that order; packages
	 * found in neither source are simply absent.
	 */
	LinkedHashMap<String, MyGame> allGames = new LinkedHashMap<String, MyGame>();
	Activity activity;
	InternalGames internalGames;
	List<String> priority = new ArrayList<String>();
	static final String prioritySource = "my_ad_priority.txt";
	public AllMyGames(Activity activity) {
		super();
		this.activity = activity;
		
		internalGames = new InternalGames(activity);
		readPriorityFile();
		for (String packageName:priority)
		{
			if (internalGames.allIncludedGames.containsKey(packageName))
			{
				allGames.put(packageName, internalGames.allIncludedGames.get(packageName));
				continue;
			}
			loadGame(packageName);	
		}
	}
	private void readPriorityFile() {
		List<String> lines = new ArrayList<String>();
		
		
		try (BufferedReader reader = new BufferedReader(
			        new InputStreamReader(activity.openFileInput(prioritySource)))) {
			
			 String line;
			while((line = reader.readLine()) != null)
			{
				// Lines shorter than five characters are skipped, as are lines with no "d".
				if (line.length()>=5)
				{
					// keep the line starting from its first "d"
					if (line.indexOf("d")>=0)
					{
						lines.add(line.substring(line.indexOf("d")));
					}
				}
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file leaves this list empty, which triggers the fallback below.
		priority = lines;
		if (priority.isEmpty())
		{
			priority.addAll(internalGames.allIncludedGames.keySet());
		}
	}
	
	private void loadGame(String packageName)
	{
		
		try {
			// The stream is opened only to test that the image exists; a missing file throws
			// FileNotFoundException and the game is not added.
			FileInputStream imageFile = new FileInputStream(activity.getFilesDir()+"/"+packageName+"_image.png");
			imageFile.close();
			
			String name = Storage.getString(packageName+"_name", activity);
			String opisanie = Storage.getString(packageName+"_opisanie", activity);
			MyGame game = new MyGame(packageName, name, opisanie, 0, packageName+"_image.png");
			allGames.put(packageName, game);
		} catch (FileNotFoundException e) {
			Log.d("loadGame",packageName+"not loaded");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
