package gui.swing;

import app.IPreviewGenerator;
import app.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

import resources.GlobalInfos;

/**
 * Shows the generator's preview inside a white margin. A left click zooms in around the clicked
 * point, any other click zooms out, and a left drag pans.
 */
public class PreviewPanel extends JPanel {
	
	// 20 pixels for a minimal area around the image.
	private static final int IMAGE_INSETS = 20;
	
	// Zooming changes per step
	private static final int ZOOM_STEP = 2;
	
	// Preview Generator
	private IPreviewGenerator gen;
	
	// Updated whenever the user drags the preview around.
	private int viewportX = 0;
	/**
	 * Kept by limitViewportPosition between 0 and the zoomed image size minus the panel size.
	 */
	private int viewportY = 0;
	
	// How "zoomed in" we are.
	private float zoom = 1;
	
	// The picture's aspect ratio for which the preview is to be generated.
	private float aspectRatio;
	
	// The preview image last fetched from the generator.
	private Image img;

	// The width and height of the painted preview image.
	private int paintWidth;
	private int paintHeight;
	
	// Used to calculate the diff when dragged.
	// -1;-1 means: No drag.
	private int mouseX = -1;
	private int mouseY = -1;
	
	// The difference between the mouse-press x;y and the current one.
	private int mouseDiffX = 0;
	private int mouseDiffY = 0;
	
	// true if the mouse was recognized to be dragged.
	private boolean dragActive = false;
	
	/**
	 *	Creates a new PreviewPanel object, requiring a PreviewGenerator object implementing the IPreviewGenerator interface as well as the picture's aspect ratio.
	 */
	public PreviewPanel(IPreviewGenerator gen, float aspectRatio) {

		// Memorize IPreviewGenerator and aspect ratio
		this.gen = gen;
		this.aspectRatio = aspectRatio;
		
		// Mouse listener for resizing and dragging
		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {
				mouseX = e.getX();
				mouseY = e.getY();
			}
			public void mouseReleased(MouseEvent e) {
				// Ignore the release if the mouse was never pressed
				if (mouseX >= 0 || mouseY >= 0) {
					if (checkDrag(e.getX(), mouseX, e.getY(), mouseY))
						doDrag(mouseX, mouseY, e);
					else
						doClick(e);
					// Reset only after the drag has been applied to the viewport, so the next
					// paint does not shift the image by the offset twice.
					mouseX = -1;
					mouseY = -1;
					mouseDiffX = 0;
					mouseDiffY = 0;
					dragActive = false;
				}
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			
			private void doClick(MouseEvent e) {
				switch (e.getButton()) {
					case MouseEvent.BUTTON1:
				    	// Position of the click relative to the image
				    	int clickX = Math.max(0, Math.min(e.getX() - (getWidth() - paintWidth) / 2, paintWidth));
				    	int clickY = Math.max(0, Math.min(e.getY() - (getHeight() - paintHeight) / 2, paintHeight));
				    	
				    	// Currently viewport position of picture's center
				    	viewportX += clickX - getWidth() / 2;
				    	viewportY += clickY - getHeight() / 2;
				    	
				    	// Increase zoom and set new viewport position accordingly.
				    	zoom *= ZOOM_STEP;
				    	// Continuing at zoom 1 with viewportX 0: 0 + 280 - 200 = 80, doubled to
				    	// 160, plus 200 gives 360 before clamping.
				    	viewportX *= ZOOM_STEP;
				    	viewportY *= ZOOM_STEP;
				    	viewportX += getWidth() / 2;
				    	viewportY += getHeight() / 2;
				    	
				    	limitViewportPosition();
						break;
					default:
						// Zoom out
						zoom /= ZOOM_STEP;
						
						// Integer division truncates, e.g. (360 - 200) / 2 = 80; negative results
						// become 0 after clamping.
						viewportX = (viewportX - getWidth() / 2) / ZOOM_STEP;
						viewportY = (viewportY - getHeight() / 2) / ZOOM_STEP;
						
						limitViewportPosition();
						break;
				}
		        
		        repaint();
			}
			private void doDrag(int xStart, int yStart, MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// Uses the raw release position, not the limited drag offset, so the clamp
					// below is what bounds the result.
					viewportX += (xStart - e.getX());
					viewportY += (yStart - e.getY());
					limitViewportPosition();
				}
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {}
			public void mouseDragged(MouseEvent e) {
				// If the mouse wasn't pressed before...
				if (mouseX < 0 && mouseY < 0) return;
				
				// Set the drag offset
				mouseDiffX = mouseX - e.getX();
				mouseDiffY = mouseY - e.getY();
				
				// Calculate the size of the currently displayed section
				int[] size = getPreviewImageSize();
				
				// Limit drag offsets
				mouseDiffX = Math.max(-viewportX, Math.min(mouseDiffX, size[0] - getWidth() - viewportX));
				mouseDiffY = Math.max(-viewportY, Math.min(mouseDiffY, size[1] - getHeight() - viewportY));
				
				// If there's a drag going on, re-paint for image to follow
				if (checkDrag(e.getX(), mouseX, e.getY(), mouseY))
					dragActive = true;
				if (dragActive)
					repaint();
			}
		});
	}
	
	/**
	 *	Redraws the panel with a new aspect ratio.
	 */
	public void redraw(float aspectRatio) {
		// Save new aspect ratio
		this.aspectRatio = aspectRatio;
		repaint();
	}

	public void paint(Graphics g) {
		// Fill background
		g.setColor(new Color(255, 255, 255));
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Return now if the panel is below minimum size
		if (getWidth() <= 45 || getHeight() <= 45)
			return;
		
		// Pseudo-observer to check whether img has been loaded
		ImageObserver obs = new ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				if(infoflags != ALLBITS)
					return true;
				else
					return false;
				}
		};
		
		// If the image is being dragged around, continue to use the image we had...
		if (!dragActive || img == null) {
			// Fetch new image from generator
			int[] size = getPreviewImageSize();
			img = gen.getPreviewImage(size[0], size[1], getWidth(), getHeight(), viewportX, viewportY);
			
			if (img == null) {
				// Draw red "X" and return
				g.setColor(new Color(192, 0, 0));
				int y = (getHeight() - 20) / 2;
				// Five strokes side by side make a thick 20-pixel X; with width 400, x runs from
				// 187 to 191.
				for (int x = (getWidth() - 25) / 2; x < (getWidth() - 15) / 2; x++) {
					g.drawLine(x, y, x + 20, y + 20);
					g.drawLine(x + 20, y, x, y + 20);
				}
				return;
			}
		}
		
		// Determine size of picture
		paintWidth = img.getWidth(obs);
		paintHeight = img.getHeight(obs);
		
		// Determine where to place it
		int x = (getWidth() - paintWidth) / 2 - mouseDiffX;
		int y = (getHeight() - paintHeight) / 2 - mouseDiffY;
		
		if (!dragActive) {
			// Draw shadow and white background
			g.setColor(new Color(128, 128, 128));
			g.fillRect(x + 5, y + 5, paintWidth + 1, paintHeight + 1);
			g.setColor(new Color(0, 0, 0));
			g.drawRect(x - 1, y - 1, paintWidth + 1, paintHeight + 1);
			g.setColor(new Color(255, 255, 255));
			g.fillRect(x, y, paintWidth, paintHeight);
		}
		
		// Paint the image
		g.drawImage(img, x, y, paintWidth, paintHeight, obs);
		
		// Draw the watermark if required
		if (!dragActive && GlobalInfos.getNum() > 100)
			Utils.drawWatermark(g, x, y, paintWidth, paintHeight);
		
		if (dragActive) {
			// Grey out the image while it's being dragged
			g.setColor(new Color(255, 255, 255, 64));
			g.fillRect(x, y, paintWidth, paintHeight);
		}
	}
	
	/**
	 *	Returns the size of the preview image as calculated by Utils.getSize for the current panel size, zoom and aspect ratio.
	 */
	private int[] getPreviewImageSize() {
		// Leave a margin around the image
		return Utils.getSize((int)((getWidth() - IMAGE_INSETS * 2) * zoom), (int)((getHeight() - IMAGE_INSETS * 2) * zoom), aspectRatio);
	}
	
	/**
	 *	Limits viewportX and Y between 0 and the picture's width / height.
	 */
	private void limitViewportPosition() {
		int[] size = getPreviewImageSize();
		// When the image is smaller than the panel, the upper bound is negative and the result is
		// 0.
		viewportX = Math.max(0, Math.min(viewportX, size[0] - getWidth()));
		viewportY = Math.max(0, Math.min(viewportY, size[1] - getHeight()));
	}
	
	/**
	 *	Returns true if the mouse movement is to be seen as a drag (moved more than 5 pixels), or false if it's to be counted as a click.
	 */
	private boolean checkDrag(int mouseXnew, int mouseXold, int mouseYnew, int mouseYold) {
		return !(Math.abs(mouseXnew - mouseXold) <= 5 && Math.abs(mouseYnew - mouseYold) <= 5);
	}
	
}
