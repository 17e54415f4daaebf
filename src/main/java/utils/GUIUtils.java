package utils;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 *  Collection of static methods used by other classes.
 */
public class GUIUtils {

  /** Equalize both width and height. */
  public static final int RESIZE_BOTH = 0;
  /** Equalize only the width. */
  public static final int RESIZE_WIDTH = 1;
  /** Equalize only the height. */
  public static final int RESIZE_HEIGHT = 2;
  
  /**
   *  Creates a splash screen and displays it for a specified 
   *  amount of milliseconds.
   *  The method takes care of centering the
   *  image.
   *
   *  @param image the image you want to show
   *  @param time the time in milliseconds you want to show it
   */
  public static void showSplashScreen(Image image, int time) {
    // Both sizes must already be known: AWT returns -1 for an image still loading, so callers
    // should pass a fully loaded image, as loadImage provides.
    final int imgw = image.getWidth(null);
    final int imgh = image.getHeight(null);
    final int scrw = Toolkit.getDefaultToolkit().getScreenSize().width;
    final int scrh = Toolkit.getDefaultToolkit().getScreenSize().height;
    
    // The frame paints only the image at its top-left corner; being undecorated and sized to the
    // image, the image fills the whole window.
    final JFrame splash = new JFrame() {
      public void paint(java.awt.Graphics g) {
        g.drawImage(image, 0, 0, this);
      }
    };
    splash.setResizable(false);
    splash.setUndecorated(true);  
    splash.setSize(imgw, imgh);
    // Centers on the screen, e.g. a 1280x1024 screen and a 400x300 image give (440, 362).
    int x = (scrw-imgw)/2;
    int y = (scrh-imgh)/2;
    splash.setLocation(x, y);
    splash.show();

    // Closing on a separate thread lets the caller continue at once. An interrupt only shortens
    // the wait; the frame is still disposed.
    Thread t = new Thread() {
      public void run() {
        try {
          sleep(time);
        } catch (InterruptedException e) {}
        splash.dispose();
      }
    };
    
    t.start();
  }
  
  
  /**
   *  Displays an image for a specified amount of milliseconds.
   *  The method takes care of centering the image.
   *
   *  @param imageURL the URL where to load the image from
   *  @param time the time in milliseconds you want to show it
   *
   *  @see #showSplashScreen(Image,int)
   */
  public static void showSplashScreen(URL imageURL, int time) {
    Image img = loadImage(imageURL);
    // An unloadable image shows no splash at all rather than throwing.
    if (img == null) return;
    
    showSplashScreen(img, time);
  }
  
  
  /**
   *  Tries to load an image and waits until it is fully loaded.
   *  In all error cases, the method returns <code>null</code>.
   *
   *  @param imageURL the URL to load the image from
   *
   *  @return the fully loaded Image object, or <code>null</code>
   *          in case of any problems
   */
  public static Image loadImage(URL imageURL) {
    if (imageURL == null) return null;
    
    Toolkit tk = Toolkit.getDefaultToolkit();
    Image img = null;
    try {
      // The URL's content must be an ImageProducer.
      img = tk.createImage((java.awt.image.ImageProducer)imageURL.getContent());
    } catch (java.io.IOException e) {
      return null;
    } catch (ClassCastException e) {
      return null;
    }
    // MediaTracker needs some Component; a fresh Canvas serves only that role.
    MediaTracker mt = new MediaTracker(new Canvas());
    mt.addImage(img, 0);
    try {
      // Blocks until image 0 finishes loading, so its width and height are available afterwards.
      mt.waitForID(0);
    } catch (InterruptedException e) {
      return null;
    }
    // An image that could not be decoded has no size.
    if (mt.isErrorID(0)) return null;
    return img;
  }
  
  
  /**
   *  All widgets in the specified list will be given the exact same
   *  dimension as that of the biggest widget in the list (but with
   *  some additional width and height padding).
   *  Of course, if a non-widget object is encountered in the list,
   *  it gets ignored.
   *
   *  @see #equalizeWidgets(List,int,int,int)
   */
  public static void equalizeWidgets(List widgets) {
    equalizeWidgets(widgets, 0, 0, RESIZE_BOTH);
  }
  
  /**
   *  Similar to {@link #equalizeWidgets(List)}, but
   *  with more fine-grained control over the final dimension of the widgets.
   *  This function can equalize both the <b>height</b> and <b>width</b> of all
   *  widgets, or only one of them (and then the widgets' other dimension
   *  will be untouched).
   *
   *  @param widgets the widgets to equalize
   *  @param addWidth additional space (after taking the maximum width of all
   *                  components into account) to add to width.
   *  @param addHeight additional space (after taking the maximum height of all
   *                  components into account) to add to height.
   *  @param mode {@link #RESIZE_BOTH},{@link #RESIZE_HEIGHT},{@link #RESIZE_WIDTH}
   *
   *  @see #equalizeWidgets(List)
   */
  public static void equalizeWidgets(List widgets, int addWidth, int addHeight, int mode) {
    // Sizes are read from the components' current bounds, so they must already be laid out, or
    // each counts as 0. With no components in the list, nothing is resized.
    int w = 0, h = 0;
    for (Iterator i = widgets.iterator(); i.hasNext(); ) {
      Object o = i.next();
      if (o instanceof JComponent) {
        JComponent c = (JComponent)o;
        w = Math.max(w, c.getWidth());
        h = Math.max(h, c.getHeight());
      }
    }
    // Example: widths 80 and 120 with addWidth 10 give a width of 130.
    Dimension newSize = new Dimension(w+addWidth, h+addHeight);
    for (Iterator i = widgets.iterator(); i.hasNext(); ) {
      Object o = i.next();
      if (o instanceof JComponent) {
        JComponent c = (JComponent)o;
        // newSize is shared across iterations. In the single-dimension modes only its other
        // dimension is overwritten from each component, so the equalized dimension persists. Any
        // other mode value resizes both.
        switch (mode) {
          case RESIZE_BOTH:
            break;
          case RESIZE_WIDTH:
            newSize.setSize(newSize.getWidth(), c.getHeight());
            break;
          case RESIZE_HEIGHT:
            newSize.setSize(c.getWidth(), newSize.getHeight());
            break;
        }
        c.setSize(newSize);
        c.setPreferredSize(new Dimension(newSize));
      }
    }
  }
  
  
  /**
   *  Utility method which opens a Web browser and 
   *  displays a specified URL.
   *  <p>If anything goes wrong, the method simply returns <code>false</code>.
   *
   *  @param url the URL to display in the Web browser
   *
   *  @return <code>true</code> if the browser trial was successful,
   *          whereas <code>false</code> means something else went wrong.
   */
  public static boolean openURL(String url) {
    boolean ok = true;
    String osName = System.getProperty("os.name");
    try {
      if (osName.startsWith("Mac OS")) {
        // Reflection keeps this class free of a compile-time dependency on the Mac-only class. If
        // the class is absent, this returns false.
        Class fileMgr = Class.forName("com.apple.eio.FileManager");
        Method openURL = fileMgr.getDeclaredMethod("openURL",
                         new Class[] {String.class});
        openURL.invoke(null, new Object[] {url});
      } else if (osName.startsWith("Windows")) {
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
      } else { // assume Unix or Linux
        String[] browsers = {
          "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
        String browser = null;
        // Takes the first name in list order that "which" finds (exit code 0); the loop stops as
        // soon as one is found.
        for (int count = 0; count < browsers.length && browser == null; count++) {
          if (Runtime.getRuntime().exec(
              new String[] {"which",browsers[count]}).waitFor() == 0) {
            browser = browsers[count];
          }
        }
        // The browser is started but not waited for, so true means only that a launch was
        // attempted.
        if (browser != null)
          Runtime.getRuntime().exec(new String[] {browser,url});
        else ok = false;
      }
    }
    catch (Exception e) { ok = false; }
    
    return ok;
  }
}
