package app;

import data.DataModel;
import data.ExtendedPoint;
import data.Outline;
import data.ProgressProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Stack;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import resources.GlobalInfos;

/**
 * Holds all data of the application and does all basic operations like
 * straightening and brightness enhancement.
 */
public class ApplicationCore extends Observable {
    /**
     * Rotation and mirror modes are passed unchanged to ImageProcessor.straighten.
     */
    public static final int NO_ROTATE = 0;
    public static final int ROTATE_LEFT = 1;
    public static final int ROTATE_RIGHT = 2;
    public static final int ROTATE_180 = 3;

    public static final int NO_MIRROR = 0;
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_VERTICAL = 2;
    
    private DataModel data = new DataModel();
    private ExtendedPoint selectedPoint = null; 
    private int outputDPI = 150;
    
    /**
     * Undo stack of Object[] {points, image}. saveState pushes before straighten and brightness,
     * doBack pops, and load clears it.
     */
    private Stack states = new Stack();
    
    /**
     * Creates a new <code>ApplicationCore</code>.
     */
    public ApplicationCore() {}
    
    /**
     * Loads a new image from a file and inserts it into the data <code>DataModel</code>
     * data structure.
     * 
     * @param uri URI of the image to load.
     * @throws IOException
     */
    public void load(URI uri) throws IOException {
        // ImageIO.read returns null if no reader handles the format. The null becomes the current
        // image, and canDoSave then reports false.
        BufferedImage input = ImageIO.read(uri.toURL());
        
        data.setImage(input);
        // Undo states and points belong to the previous image, so both are discarded.
        states.clear();
        data.clearPoints();
        
        // reset all fields in ImageProcessor
        ImageProcessor.resetFields();
        
        // notify all observers about the changes
        setChanged();                
        notifyObservers();
    }

    /**
     * Saves the image with the output resolution.
     * 
     * @param uri URI of the file to store.
     * @param formatName Format of the image.
     * @throws IOException
     */
    public void save(URI uri, String formatName) throws IOException {
        // Nothing is written while no image is loaded.
        BufferedImage temp = data.getImage();
        if (temp != null) {
            BufferedImage out = temp;
            // Below type 2, the data is copied to ABGR (where the watermark may be drawn) and then
            // to 3-byte BGR. Only that copy is written; the stored image is unchanged.
            if (GlobalInfos.getType() < 2) {
                // copy image to an ABGR image
                BufferedImage temp2 = new BufferedImage(temp.getWidth(), 
                                                        temp.getHeight(), 
                                                        BufferedImage.TYPE_4BYTE_ABGR);
                ((Graphics2D)temp2.getGraphics()).drawRenderedImage(temp, new AffineTransform());
                
                // draw watermark
                if (GlobalInfos.getNum() > 105) {
                    // The watermark covers the whole image area.
                    Utils.drawWatermark(temp2.getGraphics(), 0, 0, temp2.getWidth(), temp2.getHeight());
                }
                
                // copy image to a BGR image
                out = new BufferedImage(temp.getWidth(), temp.getHeight(), 
                                        BufferedImage.TYPE_3BYTE_BGR);
                ((Graphics2D)out.getGraphics()).drawRenderedImage(temp2, new AffineTransform());
            }
                        
            // try to find a writer
            ImageWriter iw = null;
            
            // set up a URL-connection and set it to output only
            URLConnection urlc = uri.toURL().openConnection();
            // setDoOutput must be called before getOutputStream, or URLConnection refuses output.
            urlc.setDoOutput(true);
            
            // try to get an output stream from the URL-connection
            OutputStream os;
            try {
                os = urlc.getOutputStream();
            } catch (UnknownServiceException e) {
                // The default handler for file URLs does not support output and throws
                // UnknownServiceException, so the file is opened directly. new File(uri) accepts
                // only absolute file URIs.
                os = new FileOutputStream(new File(uri));
            }
            ImageOutputStream ios = ImageIO.createImageOutputStream(os);
            try {
                // The first registered writer for the format name is used.
                Iterator it = ImageIO.getImageWritersByFormatName(formatName);
                if (it.hasNext()) {
                    iw = (ImageWriter)it.next();
                }
            
                // create default meta data for image with selected type
                IIOMetadata meta = iw.getDefaultImageMetadata(new ImageTypeSpecifier(out), new ImageWriteParam(Locale.getDefault()));
            
                // add new meta data with specified dpi
                IIOMetadataNode nodes = (IIOMetadataNode)meta.getAsTree("javax_imageio_1.0");
                IIOMetadataNode hsize = new IIOMetadataNode("HorizontalPixelSize");
                IIOMetadataNode vsize = new IIOMetadataNode("VerticalPixelSize");
                IIOMetadataNode dim = new IIOMetadataNode("Dimension");
                // The value is outputDPI/25.4, which the PNG writer takes as pixels per millimetre;
                // at 150 DPI this is 5.9055...
                hsize.setAttribute("value", String.valueOf(outputDPI/25.4));
                vsize.setAttribute("value", String.valueOf(outputDPI/25.4));
                dim.appendChild(hsize);
                dim.appendChild(vsize);
                nodes.appendChild(dim);
                if (formatName.equals("jpg")) {
                    // The JPEG writer turns the pixel size above into a density of 0, so the
                    // resolution goes into its own JFIF node, in dots per inch.
                    nodes = (IIOMetadataNode)meta.getAsTree("javax_imageio_jpeg_image_1.0");
                    IIOMetadataNode jfif = (IIOMetadataNode)nodes.getElementsByTagName("app0JFIF").item(0);
                    jfif.setAttribute("resUnits", "1");
                    jfif.setAttribute("Xdensity", String.valueOf(outputDPI));
                    jfif.setAttribute("Ydensity", String.valueOf(outputDPI));
                    meta.setFromTree("javax_imageio_jpeg_image_1.0", nodes);
                }
                else {
                    // The full tree, the defaults plus the appended Dimension node, is written
                    // back into the metadata.
                    meta.setFromTree("javax_imageio_1.0", nodes);
                }
            
                // write image with meta data
                iw.setOutput(ios);
                // No thumbnails are written.
                iw.write(new IIOImage(out, null, meta));
            } finally {
                // flush buffered data to the target and clean up
                ios.close();
                // Closing the image stream first flushes its buffered bytes into os. It does not
                // close os, so os is closed separately.
                os.close();
            }
            
            // increase the image counter up to 105
            GlobalInfos.incNumUpTo(105);
        }
    }
    
    /**
     * Gets the image from data <code>DataModel</code> data structure.
     * 
     * @return Image from data structure.
     */
    public BufferedImage getImage() {
        return data.getImage();
    }
    
    /**
     * Adds a <code>Point</code> to the data structure.
     * 
     * @param x x component of the point in image coordinate system.
     * @param y y component of the point in image coordinate system.
     */
    public void addPoint(float x, float y) {
        addPoint(x, y, ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
    }
    
    /**
     * Adds a <code>ExtendedPoint</code> to the data model.
     * 
     * @param x x component of the point in image coordinate system.
     * @param y y component of the point in image coordinate system.
     * @param type Type of the point. See <code>ExtendedPoint</code> for details.
     * @param position Position of the point. See <code>ExtendedPoint</code> for details.
     */
    public void addPoint(float x, float y, int type, int position) {
        selectedPoint = null;
        ExtendedPoint p = new ExtendedPoint(x, y, type, position);
        data.addPoint(p);
        // A newly added point always becomes the selected point.
        selectedPoint = p;
        setChanged();
        notifyObservers();
    }

    /**
     * Selects a point.
     * 
     * @param p <code>ExtendedPoint</code> to select.
     */
    public void selectPoint(ExtendedPoint p) {
        // A non-null point that is not in the list leaves the selection unchanged. Observers are
        // notified in every case.
        if (data.getPoints().contains(p)) {
            selectedPoint = p;
        }
        else if (p == null) {
            selectedPoint = null;
        }
        setChanged();
        notifyObservers();
    }
    
    /**
     * Changes the location of the current selected point.
     * 
     * @param x New x component of the location in image coordinate system.
     * @param y New y component of the location in image coordinate system.
     * @param fineAdjusted Fine-adjusted.
     */
    public void modifySelectedPoint(float x, float y, boolean fineAdjusted) {
        if (selectedPoint != null) {
            selectedPoint.setLocation(x, y);
            selectedPoint.setFineAdjusted(fineAdjusted);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Deletes the current selected point.
     */
    public void deleteSelectedPoint() {
        // The selection is cleared because the deleted point is no longer in the list.
        data.deletePoint(selectedPoint);
        selectedPoint = null;
        setChanged();
        notifyObservers();
    }
    
    /**
     * Gets the list all of <code>ExtendedPoint</code>s.
     * 
     * @return All of <code>ExtendedPoint</code>.
     */
    public List getPoints() {
        return data.getPoints();
    }
    
    /**
     * Gets the number of points stored in the data model. 
     * 
     * @return Number of points.
     */
    public int getNumberOfPoints() {
        return data.getPoints().size();
    }
    
    /**
     * Gets the number of points with a special type in the data model.
     * 
     * @param type Type of points to count.
     * @return Number of points with the special type.
     */
    public int getNumberOfPointsWithType(int type) {
        int count = 0;
        Iterator it = data.getPoints().iterator();
        while (it.hasNext()) {
            // Assumes every stored point is an ExtendedPoint; any other element throws a
            // ClassCastException.
            ExtendedPoint p = (ExtendedPoint)it.next();
            if (p.getType()==type) count++;
        }
        return count;
    }

    /**
     * Gets the number of points with a special position in the data model.
     * 
     * @param position Position of points to count.
     * @return Number of points with a special position.
     */
    public int getNumberOfPointsWithPos(int position) {
        int count = 0;
        Iterator it = data.getPoints().iterator();
        while (it.hasNext()) {
            ExtendedPoint p = (ExtendedPoint)it.next();
            if (p.getPosition()==position) count++;
        }
        return count;
    }
        
    /**
     * Sets the type of the current selected point.
     * 
     * @param type New type of the point.
     */
    public void setSelectedPointType(int type) {
        if (selectedPoint != null) {
            // if type is changed, position has to be reset... 
            if (selectedPoint.getType() != type) {
                // Position numbers depend on the type, so changing the type resets the position to
                // automatic. Setting the same type keeps the position.
                selectedPoint.setPosition(ExtendedPoint.POSITION_AUTOMATIC);
            }
            selectedPoint.setType(type);
        }
        // Observers are notified even when no point is selected.
        setChanged();
        notifyObservers();
    }
    
    /**
     * Sets the position of the current selected point.
     * 
     * @param position New position of the point.
     */
    public void setSelectedPointPosition(int position) {
        if (selectedPoint != null) {
            selectedPoint.setPosition(position);
        }
        setChanged();
        notifyObservers();
    }
    
    /**
     * Clears all points stored in the data model. 
     */
    public void clearPoints() {
        selectedPoint = null;
        data.clearPoints();
        setChanged();
        notifyObservers();
    }

    /**
     * Gets the current selected point.
     * 
     * @return Current selected point.
     */
    public ExtendedPoint getSelectedPoint() {
        return selectedPoint;
    }
    
    /**
     * Loads the contour information stored in the contour file specified through the URL.
     * 
     * @param uri Contour file containing contour information for the current image.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void loadOutline(URI uri) throws IOException, ClassNotFoundException {        
        // create a input stream
        InputStream in = uri.toURL().openStream();
        List points;
        try {
            // resolveClass is called for every class descriptor in the stream, including list
            // elements, superclasses and array types. Any class rejected by isOutlineClass aborts
            // reading with InvalidClassException before that class is loaded.
            ObjectInputStream ois = new ObjectInputStream(in) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isOutlineClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in contour file");
                    }
                    return super.resolveClass(desc);
                }
            };
            
            // read contour list from file
            points = (List)ois.readObject();
            
            // clean up
            ois.close();
        } finally {
            in.close();
        }
        
        // set read data to the central data structure
        data.setPoints(points);
        // The loaded list replaces all points, and the undo stack is kept. The selection is
        // cleared because the old point is not in the new list.
        selectedPoint = null;
        setChanged();
        notifyObservers();
    }
    
    /**
     * Checks, if a class may appear in a contour file.
     * 
     * @param name Name of the class as stored in the stream.
     * @return <code>true</code> if the class belongs to the contour data.
     */
    private static boolean isOutlineClass(String name) {
        // Names arrive as "data.X", or as array descriptors such as "[[F" or "[Ldata.X;". One '['
        // is stripped per dimension. A single remaining character is a primitive element type and
        // is accepted. For example, "[[F" becomes "F" and is accepted, and "[Ljava.lang.String;"
        // is checked as "java.lang.String".
        String n = name;
        while (n.startsWith("[")) n = n.substring(1);
        if (n.length() == 1) return true;
        if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        // Every class in package data is accepted, plus the listed lists, wrappers and points.
        // Number is listed because the stream also names it as the superclass of Integer, Float
        // and Double.
        return n.startsWith("data.")
            || n.equals("java.util.ArrayList") || n.equals("java.util.LinkedList")
            || n.equals("java.util.Vector") || n.equals("java.util.Stack")
            || n.equals("java.lang.Number") || n.equals("java.lang.Integer")
            || n.equals("java.lang.Float") || n.equals("java.lang.Double")
            || n.equals("java.lang.Boolean") || n.equals("java.lang.String")
            || n.equals("java.awt.Point") || n.equals("java.awt.geom.Point2D$Float")
            || n.equals("java.awt.geom.Point2D$Double");
    }
    
    /**
     * Stores the contour information to the contour file specified through the URL.
     * 
     * @param uri Location for storing the contour information in a file. 
     * @throws IOException
     */    
    public void saveOutline(URI uri) throws IOException {
        // set up a URL-connection and set it to output only
        URLConnection urlc = uri.toURL().openConnection();
        // setDoOutput must be called before getOutputStream; the fallback is the same as in save.
        urlc.setDoOutput(true);
        
        // try to get an output stream from the URL-connection
        OutputStream os;
        try {
            os = urlc.getOutputStream();
        } catch (UnknownServiceException e) {
            os = new FileOutputStream(new File(uri));
        }
        
        try {
            // create a object output stream and serialize points
            ObjectOutputStream oos = new ObjectOutputStream(os);
            // Any class placed in the points list must also be accepted by isOutlineClass, or
            // loadOutline rejects the file.
            oos.writeObject(data.getPoints());
            
            // clean up afterwards
            oos.close();
        } finally {
            os.close();
        }
    }
    
    /**
     * Checks, if the straighten function can be done or not. For this purpose
     * the number of contour points has to be greater than three.
     * 
     * @return True, if the straighten function can be done, false otherwise. 
     */
    public boolean canStraighten() {
        // Four points is only the minimum count. validatePoints does the full check before
        // straightening.
        if (data.getPoints().size() >= 4) return true;
        else return false;
    }
    
    /**
     * Validates the contour points and isolates the image with the contours
     * stored in the data <code>DataModel</code>.
     * 
     * @param outputWidth Width of the output image.
     * @param outputHeight Height of the output image.
     * @param outputDPI Resolution of the output image.
     * @param props <code>ProgressProperties</code> for informing the user about the
     *              progress of the execution.
     * @param rotateMode Rotation mode, see the <code>ROTATE_</code> constants.
     * @param mirrorMode Mirror mode, see the <code>MIRROR_</code> constants.
     * @return A empty <code>List</code>, if the validation was successful, or the
     *         <code>List</code> of errors returned by the validation otherwise.
     */
    public List doStraighten(int outputWidth, 
                             int outputHeight,
                             int outputDPI, 
                             ProgressProperties props,
                             int rotateMode, int mirrorMode) {
        // validate contour points
        List errors = data.validatePoints();
        // On validation errors, neither the image nor the undo stack is touched.
        if (errors.size() > 0) return errors;
        
        // backup data to undo if needed
        saveState(data.getImage());

        // get the isolated image with the contours stored in the data
        // DataModel
        BufferedImage out = getStraightenedImage(outputWidth, 
                                                 outputHeight, 
                                                 outputDPI,
                                                 outputWidth, outputHeight, 
                                                 0, 0,
                                                 props, rotateMode, mirrorMode);
        
        // replace the image in the data DataModel with the isolated
        // image if straightening was successful and update the outputDPI
        // property
        if (out != null) {
            data.setImage(out);
            // The brightness fields of the old image do not apply to the straightened one.
            ImageProcessor.resetFields();
            // outputDPI is updated only on success. It is the resolution written into the metadata
            // by save.
            this.outputDPI = outputDPI;
            
            // clear exiting contour points
            selectedPoint = null;
            // The old points are in the coordinates of the source image and do not apply to the
            // straightened one.
            data.clearPoints();
            
            setChanged();
            notifyObservers();
        }
        // Here the list is always empty, even when straighten returned null.
        return errors;
    }
    
    /**
     * Enhances the brightness of the image.
     * 
     * @param fieldsX Number of split box in x direction.
     * @param fieldsY Number of split box in y direction.
     * @param manDark User specific dark value.
     * @param manBright User specific bright value.
     * @param colorCorrection If <code>true</code> a color correction is
     *                        done on the fly.
     * @param props <code>ProgressProperties</code> for informing the user about
     *              actual calculation state. 
     */
    public void doBrightness(int fieldsX, int fieldsY, int manDark, int manBright, boolean colorCorrection, ProgressProperties props) {
        // The state is saved before enhancing, so doBack can restore the previous image.
        saveState(data.getImage());
        BufferedImage out = ImageProcessor.enhance(getImage(), fieldsX, fieldsY,     
                                                   manDark, manBright, colorCorrection,
                                                   props);

        if (out!=null) {
            data.setImage(out);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Gets an image for the preview of the straighten function.
     * 
     * @param outputWidth Width of the output image.
     * @param outputHeight Height of the output image.
     * @param viewportWidth Width of the preview image.
     * @param viewportHeight Height of the preview image.
     * @param viewportX x coordinate of the viewport.
     * @param viewportY y coordinate of the viewport.
     * @param rotateMode Rotation mode, see the <code>ROTATE_</code> constants.
     * @param mirrorMode Mirror mode, see the <code>MIRROR_</code> constants.
     * @return The preview image or <code>null</code>, if the points are invalid. 
     */
    public BufferedImage getStraightenPreviewImage(int outputWidth, int outputHeight, 
                                                   int viewportWidth, int viewportHeight,
                                                   int viewportX, int viewportY,
                                                   int rotateMode, int mirrorMode) {
        // validate contour points
        List errors = data.validatePoints();
        // The preview is computed with a fixed resolution of 75 and its own ProgressProperties. It
        // never touches the undo stack.
        if (errors.size() > 0) return null;

        // get the isolated image with the contours stored in the data
        // DataModel
        return getStraightenedImage(outputWidth, outputHeight, 75,
                                    viewportWidth, viewportHeight, 
                                    viewportX, viewportY,
                                    new ProgressProperties(false, false),
                                    rotateMode, mirrorMode);
    }
    
    /**
     * Gets an image for the preview of the brightness function.
     * 
     * @param outputWidth Width of the output image.
     * @param outputHeight Height of the output image.
     * @param viewportWidth Width of the preview image.
     * @param viewportHeight Height of the preview image.
     * @param viewportX x coordinate of the viewport.
     * @param viewportY y coordinate of the viewport.
     * @param fieldsX Number of split box in x direction.
     * @param fieldsY Number of split box in y direction.
     * @param manDark User specific dark value.
     * @param manBright User specific bright value.
     * @param colorCorrection If <code>true</code> a color correction is
     *                        done on the fly.
     * @return The preview image which enhanced brightness. 
     */
    public BufferedImage getBrightnessPreviewImage(int outputWidth, int outputHeight,
                                                   int viewportWidth, int viewportHeight,
                                                   int viewportX, int viewportY,
                                                   int fieldsX, int fieldsY, 
                                                   int manDark, int manBright, boolean colorCorrection) {
        // No ProgressProperties are passed for the preview.
        return ImageProcessor.enhance(getImage(), outputWidth, outputHeight,
                                      viewportWidth, viewportHeight, viewportX, viewportY,
                                      fieldsX, fieldsY,     
                                      manDark, manBright, colorCorrection, null);
    }
    
    /**
     * Estimates a paper format to get a suitable resolution for the output
     * image in relation to the contours stored in the data DataModel. 
     * 
     * @return The estimated format as returned by the data model.
     */
    public int[] estimateFormat() {
        return data.estimateFormat();
    }

    /**
     * Gets the output resolution of the image.
     * 
     * @return Output resolution of the image.
     */
    public int getOutputDPI() {
        return outputDPI;
    }
    
    /**
     * Checks, if a save function can be done.
     * 
     * @return <code>true</code> if a save function can be done, <code>false</code>
     *         otherwise.
     */
    public boolean canDoSave() {
        if (data.getImage() != null) return true;
        else return false;
    }
    
    /**
     * Checks, if the function <code>doBack()</code> can be called.
     * 
     * @return <code>true</code>, if the function <code>doBack()</code> can be
     *         called, <code>false</code> otherwise.                         
     */
    public boolean canUndo() {
        if (states.size() > 0) return true;
        else return false;
    }
    
    /**
     * Undoes the last action.
     */
    public void doBack() {
        if (states.size() > 0) {
            // The state holds the points at index 0 and the image at index 1, matching the order
            // used in saveState.
            Object[] state = (Object[])states.pop();
            data.setImage((BufferedImage)state[1]);
            data.setPoints((List)state[0]);
            ImageProcessor.resetFields();
            setChanged();
            notifyObservers();
        }
    }
    
    /**
     * Gets the isolated image with the contours stored in the data <code>DataModel</code>.
     * 
     * @param outputWidth Width of the output image.
     * @param outputHeight Height of the output image.
     * @param outputDPI Resolution of the output image.
     * @param viewportWidth Width of the preview image.
     * @param viewportHeight Height of the preview image.
     * @param viewportX x coordinate of the viewport.
     * @param viewportY y coordinate of the viewport.
     * @param props <code>ProgressProperties</code> for informing the user about
     *              actual calculation state.
     * @param rotateMode Rotation mode, see the <code>ROTATE_</code> constants.
     * @param mirrorMode Mirror mode, see the <code>MIRROR_</code> constants.
     * @return The isolated image.
     */
    private BufferedImage getStraightenedImage(int outputWidth, int outputHeight, 
                                               int outputDPI,
                                               int viewportWidth, int viewportHeight,
                                               int viewportX, int viewportY,
                                               ProgressProperties props,
                                               int rotateMode, int mirrorMode) {
        // create an object for the outline of the image
        Outline o = new Outline(getImage().getWidth(), getImage().getHeight());
        
        // A corner stays null if no point has its position. Both callers run validatePoints first,
        // because a missing corner throws a NullPointerException below.
        ExtendedPoint topLeft = null, topRight = null, bottomLeft = null, bottomRight = null;
        
        // iterate through all points and add determined contours to the
        // object <code>o</code>
        List points = data.getPoints();
        Iterator it = points.iterator();
        while (it.hasNext()) {
            ExtendedPoint p = (ExtendedPoint)it.next();
            // A corner combines the flags of its two edges. Other positions are ignored.
            switch (p.getPosition()) {
            case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT:
                topLeft = p;
                break;
            case ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM:
                bottomLeft = p;
                break;
            case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT:
                topRight = p;
                break;
            case ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT:
                bottomRight = p;
                break;
            case ExtendedPoint.POSITION_TOP:
                // The coordinate along the edge is rounded, and the measured y coordinate keeps
                // its fraction.
                o.addHorizontal(Math.round(p.getX()), p.getY(), true);
                break;
            case ExtendedPoint.POSITION_BOTTOM:
                o.addHorizontal(Math.round(p.getX()), p.getY(), false);
                break;
            case ExtendedPoint.POSITION_LEFT:
                o.addVertical(p.getX(), Math.round(p.getY()), true);
                break;
            case ExtendedPoint.POSITION_RIGHT:
                o.addVertical(p.getX(), Math.round(p.getY()), false);
                break;
            }
        }
        
        // copy four corner points to a primitive array
        int[] edgeX = new int[4];
        int[] edgeY = new int[4];
        // The arrays are in the order top left, top right, bottom left, bottom right. If two
        // points share a corner position, the later one in the list wins.
        edgeX[0] = Math.round(topLeft.getX());
        edgeY[0] = Math.round(topLeft.getY());
        edgeX[1] = Math.round(topRight.getX());
        edgeY[1] = Math.round(topRight.getY());
        edgeX[2] = Math.round(bottomLeft.getX());
        edgeY[2] = Math.round(bottomLeft.getY());
        edgeX[3] = Math.round(bottomRight.getX());
        edgeY[3] = Math.round(bottomRight.getY());
        o.optimize(edgeX, edgeY);
        
        // return the isolated image
        return ImageProcessor.straighten(getImage(), 
                                         outputWidth, outputHeight,
                                         viewportWidth, viewportHeight, 
                                         viewportX, viewportY,
                                         edgeX, edgeY, o,
                                         props, rotateMode, mirrorMode);
    }
    
    /**
     * Backup the data to allow undoing.
     * 
     * @param img Current image.
     */
    private void saveState(BufferedImage img) {
        // A copy, since the model's own list is cleared when doBack hands it back.
        List l = new ArrayList(data.getPoints());
        // The order {points, image} is the order that doBack unpacks.
        states.push(new Object[] {l,img});
    }
}
