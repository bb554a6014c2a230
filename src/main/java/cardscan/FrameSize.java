package cardscan;

/**
 * Width and height of a camera preview or of the display, in pixels.
 */
public class FrameSize {
	private final int width;
	private final int height;

	public FrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
