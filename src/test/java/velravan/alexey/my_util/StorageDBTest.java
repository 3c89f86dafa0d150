/*
 * Checks that StorageDB opens a mesh.db already present in the files folder and returns a table's
 * Value column as floats, 1.5 and -2.25 here.
 */
package velravan.alexey.my_util;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageDBTest {

	@Test
	public void floatTableIsLoadedFromTheCopiedDatabase() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The copy is already in place, so StorageDB opens it and copies nothing.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir() + "/mesh.db", null);
		db.execSQL("CREATE TABLE vertices (Id INTEGER, Value REAL)");
		db.execSQL("INSERT INTO vertices VALUES (1, 1.5), (2, -2.25)");
		// Closed before StorageDB opens the same file.
		db.close();
		StorageDB storage = new StorageDB(activity, "mesh");
		assertEquals(Arrays.asList(1.5f, -2.25f), storage.loadFloatArray("vertices"));
	}
}
