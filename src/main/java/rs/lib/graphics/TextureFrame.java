package rs.lib.graphics;

/**
 * A rectangle of an atlas texture, with the point it turns around.
 */
public class TextureFrame {
	public float x;
	public float y;
	public float width;
	public float height;
	public float pivotX = 0;
	public float pivotY = 0;

	public TextureFrame(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
