package gui.generic;

import app.ApplicationCore;
import app.PrintHandler;
import app.Utils;

import data.ExtendedPoint;
import data.ProgressProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import resources.GlobalInfos;
import resources.Text;

import utils.Preferences;

/**
 * The GUI part of the program
 */
public class DialogCore {

	/**
	 * Must be set with setDialogs before any call that reports an error, asks to quit or opens the
	 * website.
	 */
	private IDialogs dialogs;

	// ---Fields---
	
	/** The application core doing the actual work */
	private ApplicationCore app;
	
	/** The language setting for the GUI */
	private int lang;
	
	/** The current coordinates of the image within the panel area */
	private int imageX, imageY;
	
	/** The X and Y coordinates of the detail view center */
	private int centerX, centerY;
	
	/** Mouse coordinates to use for ImageMove & ImageDrag */
	private int detailMouseX, detailMouseY;
	
	/** Image coordinates to use for ImageMove & ImageDrag */
	private float scale, detailPointX, detailPointY;
	
	/** The point which will be selected when the user releases the mouse */
	private ExtendedPoint selectable = null;
	
	/** if true, dragging the mouse over the detail view will move selected point */
	private boolean detailMovePoint = false;
	
	/** The current drag-and-drop status */
	private int dropStatus = DialogCore.DROP_CLEAR;

	private PrintHandler printHandler = null;
	
	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	
	/** represents a point after selection */
	private static Color selectedPointColor = new Color(64,64,255);
	
	/** represents a point after fine-adjusting */
	private static Color adjustedPointColor = new Color(0,224,0);
	
	private BufferedImage msgImg = null;
	
	/**
	 * Bounds of the message image as last drawn; isMessageArea tests clicks against them.
	 */
	private int imgX, imgY, imgW, imgH;
	
	/** Constants for indicating drag status */
	public static final int DROP_CLEAR = 0, DROP_OK = 1, DROP_REJECTED = 2;
	
	/**
	 * Sets the ApplicationCore instance to be used internally, initializes
	 * some more variables
	 * @param app the ApplicationCore instance
	 */
	public DialogCore(ApplicationCore app, int lang, Preferences prefs) {
		this.app = app;
		this.lang = lang;
		printHandler = new PrintHandler(app, prefs);
		try {
			// A language code of xx gives resources/Overview_xx.png. Read failures leave msgImg
			// null, and paintOverview then falls back to the text message.
			msgImg = ImageIO.read(ClassLoader.getSystemResource(new StringBuffer("resources/Overview_")
					.append(Text.MISC_LANGUAGE_CODE[lang])
					.append(".png")
					.toString()));
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (IllegalArgumentException e) {
			// No resource for the language code
		}
	}
	
	/**
	 * Sets the ApplicationCore instance to be used internally, also defines a 
	 * crosshair image cursor instead of the default crosshair cursor
	 * @param app the ApplicationCore instance
	 * @param crosshair the crosshair image cursor
	 */
	public DialogCore(ApplicationCore app, int lang, Preferences prefs, Cursor crosshair) {
		this(app, lang, prefs);
		// A null crosshair keeps the default. crosshairCursor is static, so this replaces it for
		// every DialogCore.
		if(crosshair != null)
			crosshairCursor = crosshair;
	}
	
	public void setDialogs(IDialogs dialogs) {
		this.dialogs = dialogs;
	}
	
	/**
	 * Paints the image overview panel
	 * @param g the graphics context of the panel
	 * @param width, height the size of the panel
	 */
	public void paintOverview(Graphics g, int width, int height) {
		// The -1 marks the message image as not drawn. It is reset on every paint so isMessageArea
		// only reports hits while the message image is really on screen.
		imgX = -1;
		imgY = -1;
		
		drawBorder(g, width, height);
		// Accepted drops get four green frames fading inward, rejected ones two red frames, all
		// drawn over the plain border.
		switch(dropStatus) {
			case DROP_OK:
				g.setColor(new Color(000,128,000)); g.drawRect(000,000,width-1,height-1);
				g.setColor(new Color(64,160,64)); g.drawRect(001,001,width-3,height-3);
				g.setColor(new Color(128,192,128)); g.drawRect(002,002,width-5,height-5);
				g.setColor(new Color(192,224,192)); g.drawRect(003,003,width-7,height-7);
				break;
			case DROP_REJECTED:
				g.setColor(new Color(192,000,000)); g.drawRect(000,000,width-1,height-1);
				g.setColor(new Color(224,128,128)); g.drawRect(001,001,width-3,height-3);
				break;
		}
		
		BufferedImage img = app.getImage();
		if(img != null) {
			// Leaves at least 20 pixels of margin on each side and keeps the aspect ratio. A panel
			// of 440 x 340 with an 800 x 600 image gives scale 0.5, a 400 x 300 drawing and
			// offsets 20, 20. Small images are scaled up the same way.
			float scaleWidth = (float)(width-40) / (float)img.getWidth();
			float scaleHeight = (float)(height-40) / (float)img.getHeight();
			scale = Math.min(scaleWidth, scaleHeight);
	
			int w = (int)(img.getWidth() * scale);
			int h = (int)(img.getHeight() * scale);
			imageX = (width - w) / 2;
			imageY = (height - h) / 2;
			g.setColor(new Color(128,128,128));
			// Grey shadow offset by 5 pixels, then a black frame just outside the image, then
			// white under it so transparent areas show white.
			g.fillRect(imageX+5, imageY+5, w+1, h+1);
			g.setColor(new Color(000,000,000));
			g.drawRect(imageX-1, imageY-1, w+1, h+1);
			g.setColor(new Color(255,255,255));
			g.fillRect(imageX,imageY, w,h);
			g.drawImage(img, imageX,imageY, w,h, new ImageObserver() {
				@Override
				public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
					// Returns false only when the flags equal ALLBITS exactly; any other
					// combination asks for further updates.
					if(infoflags != ImageObserver.ALLBITS) {
						return true;
					} else {
						return false;
					}
				}
			});
		
			if(GlobalInfos.getType() < 2
					&& GlobalInfos.getNum() > 100)
				Utils.drawWatermark(g, imageX, imageY, w, h);
			
			List<ExtendedPoint> points = app.getPoints();
			Iterator<ExtendedPoint> it = points.iterator();
			while(it.hasNext()) {
				ExtendedPoint p = it.next();
				int x = Math.round(p.getX() * scale + imageX);
				int y = Math.round(p.getY() * scale + imageY);
				// The selected colour takes precedence over the fine-adjusted colour.
				if(p.equals(app.getSelectedPoint()))
					g.setColor(selectedPointColor);
				else if(p.isFineAdjusted())
					g.setColor(adjustedPointColor);
				else
					g.setColor(new Color(255,255,255));
				// A 3 x 3 filled centre inside a 5 x 5 black frame, both centred on the point.
				g.fillRect(x - 1, y - 1, 3, 3);
				g.setColor(new Color(000,000,000));
				g.drawRect(x - 2, y - 2, 4, 4);
			}
		} else {
			if(msgImg != null) {
				imgW = msgImg.getWidth();
				imgH = msgImg.getHeight();
				// The message image is shrunk to fit a 5 pixel margin, keeping its ratio, only
				// when it is too large and the panel is over 100 in both directions.
				if((imgW > width-10 || imgH > height-10) && width > 100 && height > 100) {
					int[] size = Utils.getSize(width - 10, height - 10, (float)imgW / imgH);
					imgW = size[0];
					imgH = size[1];
				}
				// Panels of 100 or less draw nothing here, and imgX stays -1, so no link area
				// exists.
				if(width > 100 && height > 100) {
					imgX = (width - imgW) / 2;
					imgY = (height - imgH) / 2;
					g.drawImage(msgImg, imgX, imgY, imgW, imgH, new ImageObserver() {
						@Override
						public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
							if(infoflags != ImageObserver.ALLBITS) {
								return true;
							} else {
								return false;
							}
						}
					});
				}
			} else {
				g.setColor(new Color(96,96,96));
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(Text.MESSAGE_OVERVIEW[lang], g);
				int msgW = (int)bounds.getWidth();
				int msgH = (int)bounds.getHeight();
				// The fallback text is drawn only if it fits within a 5 pixel margin.
				if(msgW < width - 10)
					g.drawString(Text.MESSAGE_OVERVIEW[lang], (width - msgW) / 2, (height - msgH) / 2);
			}
		}
	}
	
	/**
	 * Paints the detail view panel
	 * @param g the graphics context of the panel
	 * @param width, height the size of the panel
	 */
	public void paintDetail(Graphics g, int width, int height) {
		drawBorder(g, width, height);
		
		BufferedImage img = app.getImage();
		if(img != null && isPointSelected()) {
			if(!detailMovePoint) {
				// Clamps the centre so the 21 pixel window stays inside the image; for an image
				// 100 wide centerX stays in 10..89, a window of 0..99. The centre is only
				// recomputed when no detail drag is running, so the view holds still under the
				// mouse while the point moves.
				centerX = Math.min(Math.max(10, Math.round(app.getSelectedPoint().getX())), img.getWidth() - 11);
				centerY = Math.min(Math.max(10, Math.round(app.getSelectedPoint().getY())), img.getHeight()- 11);
			}
			
			// Copies a 21 x 21 pixel window (centerX-10 up to but not including centerX+11)
			// stretched over the panel inside its one-pixel frame. The 21 here must match the 21
			// and 10.5 in getDetailX, getDetailY and doDetailDrag.
			g.drawImage(img, 1,1,width-1,height-1, centerX-10,centerY-10,centerX+10+1,centerY+10+1, new ImageObserver() {
				@Override
				public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
					if(infoflags != ImageObserver.ALLBITS) {
						return true;
					} else {
						return false;
					}
				}
			});
			int x = getDetailX(width);
			int y = getDetailY(height);
			g.setColor(selectedPointColor);
			g.fillRect(x - 1, y - 1, 3, 3);
			g.setColor(new Color(000,000,000));
			g.drawRect(x - 2, y - 2, 4, 4);
		}
	}
	
	/**
	 * Loads & shows the given image file
	 * @param uri the image file to be loaded
	 */
	public void doLoad(URI uri) {
		// A null URI, such as a cancelled dialog, is ignored.
		if(uri != null) {
			try {
				app.load(uri);
			} catch(Exception e) {
				e.printStackTrace();
				dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
			}
		}
	}
	
	/**
	 * Calls doStraighten() in app core and shows any resulting errors
	 */
	public void doStraighten(ProgressProperties props, int width, int height, int res, int rotMode, int mirMode) {
		List errors = app.doStraighten(width, height, res, props, rotMode, mirMode);
		if(errors.size() > 0) {
			StringBuffer message = new StringBuffer();
			message.append("<html>");
			Iterator it = errors.iterator();
			while(it.hasNext()) {
				// Each error is an array of texts indexed by language. They are joined with line
				// breaks into one HTML message, which errorMessage accepts.
				message.append(((String[])it.next())[lang]);
				if(it.hasNext()) {
					message.append("<br>");
				}
			}
			dialogs.errorMessage(message.toString());
			return;
		}
	}
	
	/**
	 * calls doBrightness() in app core
	 */
	public void doBrightness(ProgressProperties props, int fieldsX, int fieldsY, int manDark, int manBright, boolean colorCorrection) {
		app.doBrightness(fieldsX, fieldsY, manDark, manBright, colorCorrection, props);
	}
	
	
	/**
	 * redirects the call to ApplicationCore
	 */
	public Image getStraightenPreviewImage(int previewWidth, int previewHeight,
			int viewportWidth, int viewportHeight, int viewportX, int viewportY,
			int rotMode, int mirMode) {
		return app.getStraightenPreviewImage(previewWidth, previewHeight, viewportWidth, viewportHeight, viewportX, viewportY, rotMode, mirMode);
	}

	/**
	 * redirects the call to ApplicationCore
	 */
	public Image getBrightnessPreviewImage(int previewWidth, int previewHeight,
			int viewportWidth, int viewportHeight, int viewportX, int viewportY,
			int fieldsX, int fieldsY, int manDark, int manBright, boolean colorCorrection) {
		return app.getBrightnessPreviewImage(previewWidth, previewHeight, viewportWidth, viewportHeight,
				viewportX, viewportY, fieldsX, fieldsY, manDark, manBright, colorCorrection);
	}

	/**
	 * Provides defaults for the calculation of the output format
	 */
	public int[] estimateFormat() {
		return app.estimateFormat();
	}

	/**
	 * Saves the corrected image file
	 * @param uri the output file to be saved
	 */
	public void doSave(URI uri, String formatName) {
		if(uri != null) {
			try {
				app.save(uri, formatName);
			} catch(Exception e) {
				dialogs.errorMessage(Text.MESSAGE_SAVE_ERROR[lang]);
			}
		}
	}

	/**
	 * Displays the standard page setup dialog
	 */
	public void doPageSetup() {
		printHandler.showPageSetup();
	}
	
	/**
	 * Sends a print call to the printer using the PrintHandler class
	 */
	public void doPrint() {
		try {
			printHandler.startPrintout();
		} catch(PrinterException e) {
			dialogs.errorMessage(Text.MESSAGE_PRINT_ERROR[lang]);
		}
	}
	
	/**
	 * Undoes the last straighten or brightness run
	 */
	public void doBack() {
		app.doBack();
	}

	/**
	 * Quits the application
	 */
	public void doQuit() {
		boolean quit = true;
		// Asks for confirmation only when an image or points would be lost; otherwise exits at
		// once.
		if(app.getImage() != null || app.getNumberOfPoints() > 0)
			quit = dialogs.quitDialog();
		if(quit)
			System.exit(0);
	}

	/**
	 * Performs deletion of the selected point using app core
	 */
	public void doDelete() {
		app.deleteSelectedPoint();
	}
	
	/**
	 * Performs deselection of the selected point using app core
	 */
	public void doUnselect() {
		app.selectPoint(null);
	}
	
	/**
	 * redirects the call to ApplicationCore
	 */
	public void doLoadOutline(URI uri) {
		try {
			app.loadOutline(uri);
		} catch(Exception e) {
			dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
		}
	}
	
	/**
	 * redirects the call to ApplicationCore
	 */
	public void doSaveOutline(URI uri) {
		try {
			app.saveOutline(uri);
		} catch(IOException e) {
			e.printStackTrace();
			dialogs.errorMessage(Text.MESSAGE_SAVE_ERROR[lang]);
		}
	}
	
	/**
	 * redirects the call to ApplicationCore
	 */
	public void doResetOutline() {
		app.clearPoints();
	}
	
	/**
	 * returns true if the given filename ends with .JPG, .JPEG,
	 * .PNG or .GIF.
	 * @param filename the name to be analysed
	 */
	public boolean accept(String filename) {
		boolean result = false;
		result = result || filename.toLowerCase().endsWith(".jpg");
		result = result || filename.toLowerCase().endsWith(".jpeg");
		result = result || filename.toLowerCase().endsWith(".png");
		result = result || filename.toLowerCase().endsWith(".gif");
		return result;
	}
	
	/**
	 * Registers a click at the given panel position and takes some action
	 * depending on what was clicked:
	 * - message area: open the website
	 * - free position within the image: add a new point
	 * - existing point: select it
	 * - otherwise: deselect the selected point
	 * @param panelX, panelY the clicked panel position
	 */
	public void registerOverviewClick(int panelX, int panelY) {
		if(isMessageArea(panelX, panelY)) {
			dialogs.openURL(Text.MISC_WEBSITE_URL[lang]);
		}
		
		PositionDetails details = new PositionDetails(panelX, panelY);
		// Order matters: a free spot inside the image adds a point; a hovered point is selected
		// instead; anything else clears the selection.
		if(readyToAddPoint(details))
			app.addPoint(details.x, details.y);
		else if(selectable != null)
			app.selectPoint(selectable);
		else if(isPointSelected())
			app.selectPoint(null);
	}

	/**
	 * Places or repositions the selected point as a result of a drag move
	 * @param panelX, panelY the mouse position
	 */
	public void doOverviewDrag(int panelX, int panelY) {
		BufferedImage img = app.getImage();
		if(img != null && isPointSelected()) {
			PositionDetails details = new PositionDetails(panelX, panelY);
			// Clamps the new position to the pixel range of the image.
			app.modifySelectedPoint(Math.min(Math.max(details.x, 0), img.getWidth() - 1),
					Math.min(Math.max(details.y, 0), img.getHeight()- 1), false);
		}
	}

	/**
	 * Obtains the cursor for the given position
	 */
	public Cursor getOverviewCursor(int panelX, int panelY) {
		if(isMessageArea(panelX, panelY))
			return handCursor;
		
		selectable = null;
		PositionDetails details = new PositionDetails(panelX, panelY);
		List<ExtendedPoint> points = app.getPoints();
		Iterator<ExtendedPoint> it = points.iterator();
		while(it.hasNext()) {
			ExtendedPoint p = it.next();
			int x = Math.round(p.getX() * scale + imageX);
			int y = Math.round(p.getY() * scale + imageY);
			// The hit test accepts points within 2 panel pixels. If several qualify, the last one
			// in the list wins. The result is kept in selectable, which registerOverviewClick
			// reads, so a click acts on the point found by the latest cursor query.
			if(Math.abs(panelX - x) < 3 && Math.abs(panelY - y) < 3) {
				selectable = p;
			}
		}
		if(selectable != null) {
			return handCursor;
		} else if(readyToAddPoint(details)) {
			return crosshairCursor;
		} else
			return defaultCursor;
	}
	
	/**
	 * Determines whether the overview panel should be drawn with a 
	 * drag status border
	 */
	public void setDropStatus(int status) {
		dropStatus = status;
	}
	
	/**
	 * Starts a drag in the detail view if coordinates indicate that
	 */
	public void registerDetailMouseDown(int panelX, int panelY, int panelWidth, int panelHeight) {
		// Stores the mouse and point positions at drag start; doDetailDrag measures every later
		// move from these.
		if(canMoveDetailPoint(panelX, panelY, panelWidth, panelHeight)) {
			ExtendedPoint p = app.getSelectedPoint();
			detailMouseX = panelX;
			detailMouseY = panelY;
			detailPointX = p.getX();
			detailPointY = p.getY();
			detailMovePoint = true;
		}
	}

	/**
	 * Ends a drag in the detail view if it started there
	 */
	public void registerDetailMouseUp(int panelX, int panelY, int panelWidth, int panelHeight) {
		// Applies the release position before clearing the flag, because doDetailDrag does nothing
		// once detailMovePoint is false.
		doDetailDrag(panelX, panelY, panelWidth, panelHeight);
		detailMovePoint = false;
	}

	/**
	 * Performs a drag in the detail view if it started there
	 */
	public void doDetailDrag(int panelX, int panelY, int panelWidth, int panelHeight) {
		BufferedImage img = app.getImage();
		if(img != null && detailMovePoint) {
			int dx = panelX - detailMouseX;
			int dy = panelY - detailMouseY;
			// Offsets are taken from the position at mouse down, not added step by step, so
			// rounding does not build up. 21 image pixels span the panel, so with a panel 210 wide
			// a drag of 20 panel pixels moves the point by 2 image pixels.
			float x = (float)(detailPointX + 21.0 * dx / panelWidth);
			float y = (float)(detailPointY + 21.0 * dy / panelHeight);
			app.modifySelectedPoint(Math.min(Math.max(x, 0), img.getWidth() - 1),
					Math.min(Math.max(y, 0), img.getHeight()- 1), true);
		}
	}

	/**
	 * Determines the detail view cursor from panel position
	 */
	public Cursor getDetailCursor(int panelX, int panelY, int panelWidth, int panelHeight) {
		if(canMoveDetailPoint(panelX, panelY, panelWidth, panelHeight))
			return handCursor;
		else
			return defaultCursor;
	}
	
	/**
	* Returns the currently loaded image
	*/
	public BufferedImage getImage() {
		return app.getImage();
	}
	
	/**
	 * Returns a localized list of available point types in string form
	 */
	public List getAvailableTypes() {
		List result = new ArrayList();
		if(!isPointSelected()) {
			result.add(Text.LABEL_NO_POINT_SELECTED[lang]);
			return result;
		} else {
			result.add(Text.LABEL_AUTODETECT[lang]);
			result.add(Text.LABEL_BORDER[lang]);
			if(app.getNumberOfPointsWithType(ExtendedPoint.TYPE_CORNER) < 4
					|| app.getSelectedPoint().getType() == ExtendedPoint.TYPE_CORNER)
				result.add(Text.LABEL_CORNER[lang]);
		}
		return result;
	}
	
	/**
	 * Returns a localized list of available point positions in string form
	 */
	public List getAvailablePositions() {
		List result = new ArrayList();
		if(!isPointSelected()) {
			result.add(Text.LABEL_NO_POINT_SELECTED[lang]);
			return result;
		}
		result.add(Text.LABEL_AUTODETECT[lang]);
		ExtendedPoint p = app.getSelectedPoint();
		if(p.getType() == ExtendedPoint.TYPE_CORNER) {
			final int posTopLeft = ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT;
			final int posTopRight = ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT;
			final int posBottomLeft = ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM;
			final int posBottomRight = ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT;
			// Each corner position is offered only if no point holds it yet or the selected point
			// holds it, so every corner is used by at most one point.
			if((app.getNumberOfPointsWithPos(posTopLeft) == 0)
					|| p.getPosition() == posTopLeft)
				result.add(Text.LABEL_TOPLEFT[lang]);
			if((app.getNumberOfPointsWithPos(posTopRight) == 0)
					|| p.getPosition() == posTopRight)
				result.add(Text.LABEL_TOPRIGHT[lang]);
			if((app.getNumberOfPointsWithPos(posBottomLeft) == 0)
					|| p.getPosition() == posBottomLeft)
				result.add(Text.LABEL_BOTTOMLEFT[lang]);
			if((app.getNumberOfPointsWithPos(posBottomRight) == 0)
					|| p.getPosition() == posBottomRight)
				result.add(Text.LABEL_BOTTOMRIGHT[lang]);
		} else if(p.getType() == ExtendedPoint.TYPE_BORDER) {
			result.add(Text.LABEL_LEFT[lang]);
			result.add(Text.LABEL_RIGHT[lang]);
			result.add(Text.LABEL_TOP[lang]);
			result.add(Text.LABEL_BOTTOM[lang]);
		}
		return result;
	}
	
	/**
	 * Sets selected point type to given localized string
	 */
	public void setSelectedPointType(Object selection) {
		// Compares by identity, so selection must be the very element from the Text arrays, as
		// returned by getAvailableTypes. An equal string built elsewhere matches nothing and
		// leaves the type unchanged.
		if(selection == Text.LABEL_AUTODETECT[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_AUTOMATIC);
		} else if(selection == Text.LABEL_BORDER[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_BORDER);
		} else if(selection == Text.LABEL_CORNER[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_CORNER);
		}
	}

	/**
	 * Fetches selected point type in localized string representation
	 */
	public Object getSelectedPointType() {
		if(app.getSelectedPoint() == null)
			return Text.LABEL_NO_POINT_SELECTED[lang];
		switch(app.getSelectedPoint().getType()) {
		case ExtendedPoint.TYPE_AUTOMATIC: return Text.LABEL_AUTODETECT[lang];
		case ExtendedPoint.TYPE_BORDER: return Text.LABEL_BORDER[lang];
		case ExtendedPoint.TYPE_CORNER: return Text.LABEL_CORNER[lang];
		default: return Text.LABEL_UNDEFINED[lang];
		}
	}
	
	/**
	 * @see #setSelectedPointType(Object)
	 */
	public void setSelectedPointPosition(Object selection) {
		if(selection == Text.LABEL_AUTODETECT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_AUTOMATIC);
		} else if(selection == Text.LABEL_LEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_LEFT);
		} else if(selection == Text.LABEL_RIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_RIGHT);
		} else if(selection == Text.LABEL_TOP[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_TOP);
		} else if(selection == Text.LABEL_BOTTOM[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_BOTTOM);
		} else if(selection == Text.LABEL_TOPLEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT);
		} else if(selection == Text.LABEL_TOPRIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT);
		} else if(selection == Text.LABEL_BOTTOMLEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM);
		} else if(selection == Text.LABEL_BOTTOMRIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT);
		}
	}

	/**
	 * @see #getSelectedPointType()
	 */
	public Object getSelectedPointPosition() {
		if(app.getSelectedPoint() == null)
			return Text.LABEL_NO_POINT_SELECTED[lang];
		switch(app.getSelectedPoint().getPosition()) {
		case ExtendedPoint.POSITION_AUTOMATIC: return Text.LABEL_AUTODETECT[lang];
		case ExtendedPoint.POSITION_LEFT: return Text.LABEL_LEFT[lang];
		case ExtendedPoint.POSITION_RIGHT: return Text.LABEL_RIGHT[lang];
		case ExtendedPoint.POSITION_TOP: return Text.LABEL_TOP[lang];
		case ExtendedPoint.POSITION_BOTTOM: return Text.LABEL_BOTTOM[lang];
		case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT: return Text.LABEL_TOPLEFT[lang];
		case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT: return Text.LABEL_TOPRIGHT[lang];
		case ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM: return Text.LABEL_BOTTOMLEFT[lang];
		case ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT: return Text.LABEL_BOTTOMRIGHT[lang];
		default: return Text.LABEL_UNDEFINED[lang];
		}
	}
	
	/**
	 * returns true if a point is currently selected 
	 */
	public boolean isPointSelected() {
		if(app.getSelectedPoint() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * returns true if ApplicationCore.canStraighten() returns true
	 */
	public boolean canDoStraighten() {
		return app.canStraighten();
	}

	/**
	 * returns true if ApplicationCore.canDoSave() returns true
	 */
	public boolean canDoSave() {
		return app.canDoSave();
	}
	
	/**
	 * returns true if ApplicationCore.canUndo() returns true
	 */
	public boolean canUndo() {
		return app.canUndo();
	}
	
	/**
	 * Obtains whether the outline is defined and can be saved
	 */
	public boolean pointsDefined() {
		if(app.getNumberOfPoints() > 0)
			return true;
		else
			return false;
	}
	
	// ---Utility Methods---
	
	/**
	 * Performs tests to determine whether mouse movement with the given 
	 * parameters would result in moving the point that is currently detailed.
	 */
	private boolean canMoveDetailPoint(int panelX, int panelY, int panelWidth, int panelHeight) {
		if(!isPointSelected())
			return false;
		int x = getDetailX(panelWidth);
		int y = getDetailY(panelHeight);
		// Once a detail drag has started, every position counts as movable, so the drag continues
		// even after the mouse leaves the 4 pixel hotspot around the point.
		if(detailMovePoint 
				|| (Math.abs(panelX-x) < 5
				&& Math.abs(panelY-y) < 5)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Obtains detail view X coordinate of selected point from panel width
	 */
	private int getDetailX(int panelWidth) {
		// Maps the selected point into the detail panel. The +10.5 places it at the middle of its
		// pixel; with the point at centerX and a panel 210 wide this gives 10.5 / 21 * 210 = 105,
		// the panel centre. Relies on centerX from the last paintDetail.
		return (int)(((app.getSelectedPoint().getX() - centerX + 10.5) / 21.0) * panelWidth);
	}
	
	/**
	 * Obtains detail view Y coordinate of selected point from panel height
	 */
	private int getDetailY(int panelHeight) {
		return (int)(((app.getSelectedPoint().getY() - centerY + 10.5) / 21.0) * panelHeight);
	}
	
	/**
	 * Returns true if the given position is within the drawn message area
	 */
	private boolean isMessageArea(int panelX, int panelY) {
		// Not drawn in the last paint, so nothing can be clicked.
		if(imgX == -1)
			return false;
		if(GlobalInfos.getType() == 3)
			return false;
		if(panelX < imgX || panelX > imgX + imgW)
			return false;
		if(panelY < imgY || panelY > imgY + imgH)
			return false;
		return true;
	}
	
	private void drawBorder(Graphics g, int width, int height) {
		g.setColor(new Color(255,255,255));
		// Fills one pixel short on the right and bottom; the grey frame covers that edge.
		g.fillRect(0,0,width-1,height-1);
		g.setColor(new Color(192,192,192));
		g.drawRect(0,0,width-1,height-1);
	}

	private boolean readyToAddPoint(PositionDetails details) {
		if(details.withinBounds && selectable == null)
			return true;
		else
			return false;
	}
	
	// ---Inner class---
	
	/**
	 * Stores the details of a click position
	 */
	private class PositionDetails {
		
		/** Whether or not this position is within the image margins */
		public boolean withinBounds = false;
		
		/** X & Y coordinates within the image area */
		public int x = 0, y = 0;
		
		/**
		 * Creates a new position details object; calculates the
		 * image-relative coordinates and determines whether they
		 * are within bounds.
		 * @param panelX, panelY the click position
		 */
		public PositionDetails(int panelX, int panelY) {
			BufferedImage img = app.getImage();
			if(img != null) {
				// Inverse of the point mapping in paintOverview, using scale and offsets from the
				// last paint. The cast truncates toward zero; with scale 0.5 and imageX 20, panelX
				// 21 gives x = 2. With scale 2, a click one pixel left of the image gives -0.5,
				// truncated to 0, which still counts as inside.
				x = (int)((panelX - imageX) / scale);
				y = (int)((panelY - imageY) / scale);
				withinBounds = x >= 0 && x <= img.getWidth() - 1
						&& y >= 0 && y <= img.getHeight()- 1;
			} else {
				x = 0;
				y = 0;
				withinBounds = false;
			}
		}
	}
}
