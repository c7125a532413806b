package rs.lib.graphics;

import rs.lib.task.SkuDetailsRequest;

/**
 * A task whose result is a texture.
 */
public abstract class TextureTask extends SkuDetailsRequest {
	protected BaseTexture texture;

	public BaseTexture getTexture() {
		return texture;
	}
}
