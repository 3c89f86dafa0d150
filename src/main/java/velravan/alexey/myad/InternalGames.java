package velravan.alexey.myad;

import android.app.Activity;

import java.util.LinkedHashMap;

/**
 * The maker's games bundled with the library, keyed by package name.
 */
public class InternalGames {
	LinkedHashMap<String, MyGame> allIncludedGames = new LinkedHashMap<String, MyGame>();

	public InternalGames(Activity activity) {
		allIncludedGames.put("veltanor.alexey.hippo", new MyGame("veltanor.alexey.hippo",
				activity.getString(R.string.app_name), activity.getString(R.string.app_description),
				R.drawable.hippo, null));
	}
}
