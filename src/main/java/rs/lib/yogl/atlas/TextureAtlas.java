/*
 * Pairs one texture with named frame rectangles inside it; getFrame returns null for an unknown
 * name, and dispose() frees the texture.
 */
package rs.lib.yogl.atlas;

import java.util.Map;

import rs.lib.graphics.BaseTexture;
import rs.lib.graphics.TextureFrame;

public class TextureAtlas {
	private BaseTexture texture;
	private final Map<String, TextureFrame> frames;

	public TextureAtlas(BaseTexture texture, Map<String, TextureFrame> frames) {
		this.texture = texture;
		this.frames = frames;
	}

	public BaseTexture getTexture() {
		return texture;
	}

	public TextureFrame getFrame(String name) {
		return frames.get(name);
	}

	public void dispose() {
		texture.dispose();
		texture = null;
	}
}
