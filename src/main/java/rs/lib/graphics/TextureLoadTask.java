/*
 * A task that decodes a bitmap synchronously inside start(), either from an asset path through
 * RsContext's assets or from a resource id through the given context, then wraps it in a
 * BaseTexture and finishes. Failing to open the asset or to decode the data ends the task through
 * errorFinish with a "loadError".
 */
package rs.lib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.RsContext;
import rs.lib.RsError;

/**
 * Decodes an image (PNG, JPEG) from the assets or from a resource into a texture.
 */
public class TextureLoadTask extends TextureTask {
	private final Renderer renderer;
	private String assetPath;
	private Context context;
	private int resId = -1;

	public TextureLoadTask(Renderer renderer, String assetPath, boolean cache) {
		this.renderer = renderer;
		this.assetPath = assetPath;
		setName("TextureLoadTask, path=" + assetPath);
	}

	public TextureLoadTask(Renderer renderer, Context context, int resId) {
		this.renderer = renderer;
		this.context = context;
		this.resId = resId;
		setName("TextureLoadTask, resId=" + resId);
	}

	@Override
	protected void doStart() {
		Bitmap bitmap;
		if (assetPath != null) {
			try (InputStream in = RsContext.getInstance().context.getAssets().open(assetPath)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				errorFinish(new RsError("loadError", "Can't load " + assetPath));
				return;
			}
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		// BitmapFactory returns null instead of throwing when the data can't be decoded, so this
		// check covers both sources.
		if (bitmap == null) {
			errorFinish(new RsError("loadError", "Can't decode " + myName));
			return;
		}
		texture = new BaseTexture(bitmap);
		done();
	}
}
