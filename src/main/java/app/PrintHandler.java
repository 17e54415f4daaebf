/*
 * Prints the application's current image as a single page through the platform print dialog, with
 * a page format the user can change in the page setup dialog. startPrintout wraps this Printable
 * in a one-page Book, and the print system then calls print, which scales and centres the image
 * according to the stored print mode.
 */
package app;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import utils.Preferences;

public class PrintHandler implements Printable {
	
	private PrinterJob job = null;
	private PageFormat format = null;
	private ApplicationCore app;
	private Preferences prefs;
	
	
	public PrintHandler(ApplicationCore app, Preferences prefs) {
		job = PrinterJob.getPrinterJob();					//Printjob erstellen
		format = job.defaultPage();							//Pageformat setzen
		
		this.app = app;
		this.prefs = prefs;
	}
	
	public void showPageSetup() {
		// Keeps the returned format, which later printouts use.
		format = job.pageDialog(format);				//Einrichtungsdialog anzeigen
	}
	
	public void startPrintout() throws PrinterException {
		boolean ok = job.printDialog();						//Druckdialog bzw. Druckauswahl anzeigen
		if(!ok) return;
		Book b = new Book();								//Buchobjekt für den Ausdruck erstellen
		b.append(this, format);								//Seite hinzufügen
		job.setPageable(b);
		job.print();
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		BufferedImage img = app.getImage();
		// Only page 0 exists, and a missing image ends the job as well.
		if(page != 0 || img == null) return Printable.NO_SUCH_PAGE;
		// Converts pixels to points at 72 per inch: 3000 pixels at 300 DPI become 720 points.
		double width = (double)img.getWidth()/app.getOutputDPI() * 72.0;
		double height = (double)img.getHeight()/app.getOutputDPI()* 72.0;	//Bild Breite und Höhe in 72 DPI
		boolean resize = false;
		int printMode = (Integer)prefs.get("Cam2Scan.DefaultPrintMode");	//Druckmodus laden
		switch(printMode) {
		case 0: 									//Bild formatfüllend ausdrucken
			resize = true;
			break;
		case 1: 									//Bild je nach Größe verkleinern
			// Shrinks only when the image exceeds the imageable area.
			resize = (width > pf.getImageableWidth() || height > pf.getImageableHeight());
			break;
		case 2: 									//Bild in seiner Originalgröße ausdrucken
			resize = false;
			break;
		}
		double x,y;
		if(resize) {									//Größe ändern
			// Fits the image into the imageable area at its own aspect ratio and centres it there;
			// at original size it is centred on the whole sheet instead.
			int size[] = Utils.getSize((int)pf.getImageableWidth(), (int)pf.getImageableHeight(), (float)(width/height));	//Bildgröße berechnen
			width = size[0];
			height = size[1];
			x = (pf.getImageableWidth() - width) / 2 + pf.getImageableX();
			y = (pf.getImageableHeight() - height) / 2 + pf.getImageableY();
		} else {	//Originalgröße
			x = (pf.getWidth()-width)/2;
			y = (pf.getHeight()-height)/2;
		}
		g.drawImage(img, (int)x, (int)y, (int)width, (int)height, new ImageObserver() {		//Bild auf Graphics zeichnen
			@Override
			public boolean imageUpdate(Image img, int infoflags, int x, int y,
					int width, int height) {
				// Stops further updates once the flags equal exactly ALLBITS.
				if(infoflags == ImageObserver.ALLBITS) return false;
				return true;
			}
		});
		
		return Printable.PAGE_EXISTS;
	}
	
}
