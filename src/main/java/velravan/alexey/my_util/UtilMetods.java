package velravan.alexey.my_util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmaps decoded and scaled to exactly width x height.
 */
public class UtilMetods {

	/**
	 * rotation is in degrees and turns the scaled bitmap.
	 */
	public static Bitmap getBitmap(Context context, int resId, int width, int height, float rotation) {
		Bitmap scaled = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(context.getResources(), resId), width, height, true);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(scaled, 0, 0, width, height, matrix, true);
	}

	public static Bitmap getBitmapFromFile(Context context, String path, int width, int height) {
		return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true);
	}
}
