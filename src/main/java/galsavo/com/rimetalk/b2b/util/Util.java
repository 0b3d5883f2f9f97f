package galsavo.com.rimetalk.b2b.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class Util {

	/**
	 * src scaled to the mask's size, kept only where the mask is opaque, in a new bitmap.
	 * src itself is left as it is.
	 */
	public static Bitmap makeMaskBitmap(Context context, Bitmap src, int maskRes) {
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskRes);
		int width = mask.getWidth();
		int height = mask.getHeight();

		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(scaled, 0, 0, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);

		// createScaledBitmap returns src itself when the size already matches
		if (scaled != src) {
			scaled.recycle();
		}
		mask.recycle();

		return result;
	}
}
