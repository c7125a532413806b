/*
 * Wraps a bitmap with texture settings; dispose() recycles the bitmap and drops it, after which
 * getBitmap() returns null.
 */
package rs.lib.graphics;

import android.graphics.Bitmap;

public class BaseTexture {
	public int filtering = 0;
	public int dpiId = -1;
	public float hackScale = 1;
	public String name;
	private Bitmap bitmap;

	public BaseTexture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void dispose() {
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
