/*
 * Provides float lists read from a SQLite database bundled as an asset. On the first run it copies
 * the asset into the app's files directory, then opens it through DataBaseHelper. loadFloatArray
 * reads the Value column of a named table. The database handle and helper are static, so every
 * construction replaces them for all instances.
 */
package velravan.alexey.my_util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class StorageDB {

	static SQLiteDatabase sqdb;
    static DataBaseHelper dbHelper;
	Activity	activity;

    public StorageDB(Activity activity, String mashName) {
		String DB_DESTINATION = activity.getFilesDir().getPath() + "/" + mashName + ".db";
		File file = new File(DB_DESTINATION);
		// The copy happens only when the file is missing; an existing file is never refreshed from
		// the asset.
		boolean initialiseDatabase = !file.exists();

		if(initialiseDatabase){
			//Open your local db as the input stream
			InputStream myInput = null;
			try {
				myInput = activity.getAssets().open(mashName+".db");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Open the empty db as the output stream
			OutputStream myOutput = null;
			try {
				myOutput = new FileOutputStream(DB_DESTINATION);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// transfer byte to inputfile to outputfile
			byte[] buffer = new byte[1024];
			int length;
			try {
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			//Close the streams
			try {
				myOutput.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				myOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.activity = activity;
		dbHelper = new DataBaseHelper(activity, "files/"+mashName+".db", null, 1);
		sqdb = dbHelper.getReadableDatabase();
	}

	List<Float> loadFloatArray(String table) {
		/**
		 * Создание и возврат массива типа array
		 */
		List<Float> result = new ArrayList<Float> ();
		Cursor c;
		// Only the query runs under the lock on sqdb; cursor reading happens outside it.
		synchronized (sqdb) {
			c = sqdb.query(table, null, null, null, null, null, null);
		}
		// Rows come back in whatever order the unordered query returns them; an empty table yields
		// an empty list.
		int valueId = c.getColumnIndex("Value");
		if (c.moveToFirst()) {
			do {
				result.add(c.getFloat(valueId));
			} while (c.moveToNext());
		}
		c.close();
		return result;
	}
}
