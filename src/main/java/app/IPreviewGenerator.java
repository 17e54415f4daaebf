package app;

import java.awt.Image;

/**
 * Generates the images that a preview panel shows.
 */
public interface IPreviewGenerator {

	/**
	 * Returns the part of the preview that the viewport shows, or <code>null</code> if there is
	 * none.
	 * @param imageWidth, imageHeight the size of the whole preview image
	 * @param viewportWidth, viewportHeight, viewportX, viewportY the visible part of it
	 */
	public Image getPreviewImage(int imageWidth, int imageHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY);

}
