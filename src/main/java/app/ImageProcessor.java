/*
 * Turns a photographed page into a flat, rectified image and then evens out its brightness.
 * straighten walks normalised output coordinates u and v, finds matching source points on the
 * curved outline edges, blends them bilinearly and samples the input with bilinear interpolation,
 * with optional rotation, mirroring and a viewport crop. enhance splits the image into a grid of
 * histograms, derives black and white points at the grid corners, smooths outliers and stretches
 * every pixel between the interpolated points. The corner points live in static fields shared
 * across calls and are rebuilt only when the field counts change or after resetFields.
 */
package app;

import data.Histogram;
import data.Outline;
import data.ProgressProperties;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageProcessor {

	/**
	 * Fraction of a corner's pooled pixels allowed at or beyond a black or white point; with 10000
	 * pixels, at most 5 lie at or below the chosen bottom level.
	 */
	private static final float HISTOGRAM_LIMIT = 0.0005f;
	/**
	 * Largest allowed gap between a corner's level and the mean of its neighbours before enhance
	 * replaces the level with that mean.
	 */
	private static final int DIFFERENCE_TRESHOLD = 10;

	/**
	 * Grid size that bottoms and tops were built for; resetFields sets both to zero so a non-zero
	 * grid size no longer matches.
	 */
	private static int oldFieldsX = 0;
	private static int oldFieldsY = 0;

	/**
	 * Black and white points indexed [x][y][channel] over fieldsX+1 by fieldsY+1 grid corners;
	 * they persist between enhance calls.
	 */
	private static int[][][] bottoms;
	private static int[][][] tops;
	/**
	 * Outlier-smoothed copies of bottoms and tops, rebuilt on every enhance call because they also
	 * depend on colorCorrection.
	 */
	private static int[][][] bottomsCorrected;
	private static int[][][] topsCorrected;

	/**
	 * Uses the whole w by h output as the viewport, so nothing is cropped.
	 */
	public static BufferedImage straighten(BufferedImage in, int w, int h, int[] edgeX, int[] edgeY, Outline outline, ProgressProperties props, int rotMode, int mirMode) {
		return straighten(in, w, h, w, h, 0, 0, edgeX, edgeY, outline, props, rotMode, mirMode);
	}

	/**
	 * Renders the viewport part of a w by h rectified image; edgeX and edgeY hold the corners in
	 * the order top-left, top-right, bottom-left, bottom-right, and outline supplies the curved
	 * edges between them. Returns null when props reports cancellation.
	 */
	public static BufferedImage straighten(BufferedImage in, int w, int h, int viewportWidth, int viewportHeight, int viewportX, int viewportY, int[] edgeX, int[] edgeY, Outline outline, ProgressProperties props, int rotMode, int mirMode) {
		int imgWidth = Math.min(w, viewportWidth);
		int imgHeight = Math.min(h, viewportHeight);
		// Keeps the viewport inside the output: with w 1000 and viewportWidth 400, a viewportX of
		// 800 becomes 600.
		viewportX = limit(viewportX, 0, Math.max(w - viewportWidth, 0));
		viewportY = limit(viewportY, 0, Math.max(h - viewportHeight, 0));

		BufferedImage out = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_3BYTE_BGR);
		double[] targetX = new double[4];
		double[] targetY = new double[4];
		int outX = 0;
		int outY = 0;
		int inXmax = in.getWidth()-1;
		int inYmax = in.getHeight()-1;
		double stepU = 1;
		double stepV = 1;
		// Left and right rotations swap the axes, so u then advances one output row per step
		// instead of one column.
		switch (rotMode) {
		case ApplicationCore.NO_ROTATE:
		case ApplicationCore.ROTATE_180:
			stepU = 1d / w;
			stepV = 1d / h;
		break;
		case ApplicationCore.ROTATE_LEFT:
		case ApplicationCore.ROTATE_RIGHT:
			stepU = 1d / h;
			stepV = 1d / w;
		break;
		}

		double uMin = 1, uMax = 0;
		double vMin = 1, vMax = 0;
		// Walks u and v together until both pass 1 and records the range of each that lands inside
		// the viewport, so the main loop skips source steps that would be cropped anyway. If
		// nothing lands inside, uMin stays above uMax and no pixel is drawn.
		for (double u=0, v=0; u<=1 || v<=1; u+=stepU, v+=stepV) {
			switch (rotMode) {
			case ApplicationCore.NO_ROTATE:
				// With NO_ROTATE and w 100, u 0.5 gives outX 50; the rotated cases flip an axis,
				// so ROTATE_LEFT maps u 0 to output row h-1.
				outX = (int)Math.round(u*w);
				outY = (int)Math.round(v*h);
			break;
			case ApplicationCore.ROTATE_LEFT:
				outX = (int)Math.round(v*w);
				outY = (int)Math.round((1-u)*h)-1;
			break;
			case ApplicationCore.ROTATE_RIGHT:
				outX = (int)Math.round((1-v)*w)-1;
				outY = (int)Math.round(u*h);
			break;
			case ApplicationCore.ROTATE_180:
				outX = (int)Math.round((1-u)*w)-1;
				outY = (int)Math.round((1-v)*h)-1;
			break;
			}

			if ((mirMode & ApplicationCore.MIRROR_HORIZONTAL) > 0)
				outY = h-outY;

			if ((mirMode & ApplicationCore.MIRROR_VERTICAL) > 0)
				outX = w-outX;

			switch (rotMode) {
			case ApplicationCore.NO_ROTATE:
			case ApplicationCore.ROTATE_180:
				if (outX >= viewportX && outX < imgWidth + viewportX) {
					uMin = Math.min(uMin, u);
					uMax = Math.max(uMax, u);
				}
				if (outY >= viewportY && outY < imgHeight + viewportY) {
					vMin = Math.min(vMin, v);
					vMax = Math.max(vMax, v);
				}
			break;
			case ApplicationCore.ROTATE_LEFT:
			case ApplicationCore.ROTATE_RIGHT:
				if (outX >= viewportX && outX < imgWidth + viewportX) {
					vMin = Math.min(vMin, v);
					vMax = Math.max(vMax, v);
				}
				if (outY >= viewportY && outY < imgHeight + viewportY) {
					uMin = Math.min(uMin, u);
					uMax = Math.max(uMax, u);
				}
			break;
			}
		}

		for (double u=uMin; u<=uMax; u+=stepU) {
			if (props != null) {
				// Reports progress about once every ten columns, when u*w modulo 10 drops below 1,
				// as a percentage of u.
				if ((u*w) % 10 < 1)
					props.setProgress((float)u*100);
				if (props.isCancelled())
					return null;
			}

			for (double v=vMin; v<=vMax; v+=stepV) {
				switch (rotMode) {
				case ApplicationCore.NO_ROTATE:
					outX = (int)Math.round(u*w);
					outY = (int)Math.round(v*h);
				break;
				case ApplicationCore.ROTATE_LEFT:
					outX = (int)Math.round(v*w);
					outY = (int)Math.round((1-u)*h)-1;
				break;
				case ApplicationCore.ROTATE_RIGHT:
					outX = (int)Math.round((1-v)*w)-1;
					outY = (int)Math.round(u*h);
				break;
				case ApplicationCore.ROTATE_180:
					outX = (int)Math.round((1-u)*w)-1;
					outY = (int)Math.round((1-v)*h)-1;
				break;
				}

				if ((mirMode & ApplicationCore.MIRROR_HORIZONTAL) > 0)
					outY = h-outY;

				if ((mirMode & ApplicationCore.MIRROR_VERTICAL) > 0)
					outX = w-outX;

				// Shifts into viewport-local coordinates; the bounds test before setRGB drops
				// anything outside.
				outX -= viewportX;
				outY -= viewportY;

				// Points at fraction u along the straight top and bottom edges and fraction v
				// along the left and right edges, each projected onto the curved outline.
				double topX = u*(edgeX[1] - edgeX[0]) + edgeX[0];
				double topY = outline.getTop(topX);
				double bottomX = u*(edgeX[3] - edgeX[2]) + edgeX[2];
				double bottomY = outline.getBottom(bottomX);
				double leftY = v*(edgeY[2] - edgeY[0]) + edgeY[0];
				double leftX = outline.getLeft(leftY);
				double rightY = v*(edgeY[3] - edgeY[1]) + edgeY[1];
				double rightX = outline.getRight(rightY);

				double inX = 0;
				double inY = 0;

				// topLeft
				targetX[0] = leftX + (topX-edgeX[0]);
				// topRight
				targetX[1] = rightX - (edgeX[1]-topX);
				// bottomLeft
				targetX[2] = leftX + (bottomX-edgeX[2]);
				// bottomRight
				targetX[3] = rightX - (edgeX[3]-bottomX);
				// topLeft
				targetY[0] = topY + (leftY-edgeY[0]);
				// topRight
				targetY[1] = topY + (rightY-edgeY[1]);
				// bottomLeft
				targetY[2] = bottomY - (edgeY[2]-leftY);
				// bottomRight
				targetY[3] = bottomY - (edgeY[3]-rightY);

				// Each target shifts an outline point by its straight-edge offset, and the four
				// are blended bilinearly with weights u and v; at u 0 and v 0 the result is
				// exactly the left outline point's x and the top outline point's y.
				inX = (1-u)*(v*(targetX[2]-targetX[0]) + targetX[0])
				+ u*(v*(targetX[3]-targetX[1]) + targetX[1]);
				inY = (1-u)*(v*(targetY[2]-targetY[0]) + targetY[0])
				+ u*(v*(targetY[3]-targetY[1]) + targetY[1]);

				// Clamping to the last valid index also keeps the ceil neighbours read in getRGB
				// inside the image.
				inX = limit(inX, 0, inXmax);
				inY = limit(inY, 0, inYmax);

				if (outX >= 0 && outX < imgWidth && outY >= 0 && outY < imgHeight) {
					out.setRGB(outX, outY, getRGB(inX, inY, in, true));
				}
			}
		}

		return out;
	}

	/**
	 * Processes the full image at its own size.
	 */
	public static BufferedImage enhance(BufferedImage in, int fieldsX, int fieldsY, int manDark, int manBright, boolean colorCorrection, ProgressProperties props) {
		return enhance(in, in.getWidth(), in.getHeight(), in.getWidth(), in.getHeight(), 0, 0, fieldsX, fieldsY, manDark, manBright, colorCorrection, props);
	}

	/**
	 * Stretches each pixel's channels between locally estimated black and white points; manDark
	 * and manBright, limited to 0..100, pull the white point toward the black point and then the
	 * black point toward that adjusted white point. Progress runs 0 to 5 percent for histograms
	 * and 5 to 100 for pixels; null is returned on cancellation.
	 */
	public static BufferedImage enhance(BufferedImage in, int outputWidth, int outputHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY, int fieldsX, int fieldsY, int manDark, int manBright, boolean colorCorrection, ProgressProperties props) {
		int w = in.getWidth(null);
		int h = in.getHeight(null);
		int imgWidth = Math.min(outputWidth, viewportWidth);
		int imgHeight = Math.min(outputHeight, viewportHeight);
		viewportX = limit(viewportX, 0, Math.max(outputWidth - viewportWidth, 0));
		viewportY = limit(viewportY, 0, Math.max(outputHeight - viewportHeight, 0));
		manDark = limit(manDark, 0, 100);
		manBright = limit(manBright, 0, 100);

		BufferedImage out = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_3BYTE_BGR);

		// Rebuilds histograms only when the grid size changed, so a new image with the same grid
		// reuses the old corner values unless resetFields was called first.
		if (fieldsX != oldFieldsX || fieldsY != oldFieldsY) {
			Histogram[][] histograms = new Histogram[fieldsX][fieldsY];
			ArrayList<Histogram> histogramList = new ArrayList<Histogram>();

			for (int x=0; x<fieldsX; x++) {
				if (props != null) {
					props.setProgress((float)x/Math.max(fieldsX-1, 1) * 5);
					if (props.isCancelled())
						return null;
				}

				for (int y=0; y<fieldsY; y++) {
					// Integer division gives field edges that differ by at most one pixel; with w
					// 100 and fieldsX 3 the bounds are 0, 33, 66 and 100.
					histograms[x][y] = new Histogram(in, x*w/fieldsX, y*h/fieldsY, (x+1)*w/fieldsX, (y+1)*h/fieldsY);
				}
			}

			bottoms = new int[fieldsX+1][fieldsY+1][3];
			tops = new int[fieldsX+1][fieldsY+1][3];
			for (int x=0; x<fieldsX+1; x++) {
				for (int y=0; y<fieldsY+1; y++) {
					// Each corner pools the fields touching it: four inside, two on an edge, one
					// at an outer corner.
					histogramList.clear();
					if (x-1 >= 0 && y-1 >= 0)
						histogramList.add(histograms[x-1][y-1]);
					if (x-1 >= 0 && y < fieldsY)
						histogramList.add(histograms[x-1][y]);
					if (x < fieldsX && y-1 >= 0)
						histogramList.add(histograms[x][y-1]);
					if (x < fieldsX && y < fieldsY)
						histogramList.add(histograms[x][y]);
					bottoms[x][y] = getBottom(histogramList);
					tops[x][y] = getTop(histogramList);
				}
			}
			oldFieldsX = fieldsX;
			oldFieldsY = fieldsY;
		}

		bottomsCorrected = new int[fieldsX+1][fieldsY+1][3];
		topsCorrected = new int[fieldsX+1][fieldsY+1][3];
		int count = 0;
		int avgBot = 0;
		int avgTop = 0;
		// Compares every corner channel with the integer mean of its existing neighbours, up to
		// eight, and uses that mean when the gap exceeds DIFFERENCE_TRESHOLD.
		for (int x=0; x<fieldsX+1; x++) {
			for (int y=0; y<fieldsY+1; y++) {
				for (int c=0; c<3; c++) {
					count = 0;
					avgBot = 0;
					avgTop = 0;
					for (int dX=-1; dX<=1; dX++) {
						for (int dY=-1; dY<=1; dY++) {
							if (x+dX >= 0 && x+dX <= fieldsX &&
									y+dY >= 0 && y+dY <= fieldsY &&
									!(dX == 0 && dY == 0)) {
								avgBot += bottoms[x+dX][y+dY][c];
								avgTop += tops[x+dX][y+dY][c];
								count++;
							}
						}
					}
					avgBot /= count;
					avgTop /= count;

					if (Math.abs(bottoms[x][y][c]-avgBot) > DIFFERENCE_TRESHOLD)
						bottomsCorrected[x][y][c] = avgBot;
					else
						bottomsCorrected[x][y][c] = bottoms[x][y][c];

					if (Math.abs(tops[x][y][c]-avgTop) > DIFFERENCE_TRESHOLD)
						topsCorrected[x][y][c] = avgTop;
					else
						topsCorrected[x][y][c] = tops[x][y][c];
				}
				if (!colorCorrection) {
					// Without color correction all channels share one grey level with green
					// weighted twice: tops 200, 240, 220 give (200+480+220)/4 = 225.
					int greyTop = (topsCorrected[x][y][0] + 2*topsCorrected[x][y][1] + topsCorrected[x][y][2])/4;
					int greyBottom = (bottomsCorrected[x][y][0] + 2*bottomsCorrected[x][y][1] + bottomsCorrected[x][y][2])/4;
					for (int c=0; c<3; c++) {
						topsCorrected[x][y][c] = greyTop;
						bottomsCorrected[x][y][c] = greyBottom;
					}
				}
			}
		}

		for (int x=viewportX; x<viewportX+imgWidth; x++) {
			if (props != null) {
				if (x % 10 < 1)
					props.setProgress((float)(x-viewportX)/imgWidth*95 + 5);
				if (props.isCancelled())
					return null;
			}

			for (int y=viewportY; y<viewportY+imgHeight; y++) {
				// Maps the output pixel back into the input, so enhance also scales the image to
				// outputWidth by outputHeight.
				float inX = x*((float)w/outputWidth);
				float inY =	y*((float)h/outputHeight);
				int[] color = splitRGB(in.getRGB((int)inX, (int)inY));

				// Field index of the pixel, pulled back from fieldsX to the last field so corner
				// index arrayX+1 stays within the fieldsX+1 corners.
				int arrayX = (int)Math.floor(inX/w*fieldsX);
				if (arrayX == fieldsX)
					arrayX--;
				int arrayY = (int)Math.floor(inY/h*fieldsY);
				if (arrayY == fieldsY)
					arrayY--;
				// Position inside the field from 0 to 1, measured against the same integer field
				// bounds the histograms used.
				float weightX = (inX-arrayX*w/fieldsX)/((arrayX+1)*w/fieldsX-arrayX*w/fieldsX);
				float weightY = (inY-arrayY*h/fieldsY)/((arrayY+1)*h/fieldsY-arrayY*h/fieldsY);

				for (int j=0; j<3; j++) {
					int top = getBilinearInterpolation(
							topsCorrected[arrayX][arrayY][j],
							topsCorrected[arrayX+1][arrayY][j],
							topsCorrected[arrayX][arrayY+1][j],
							topsCorrected[arrayX+1][arrayY+1][j],
							weightX, weightY);
					int bottom = getBilinearInterpolation(
							bottomsCorrected[arrayX][arrayY][j],
							bottomsCorrected[arrayX+1][arrayY][j],
							bottomsCorrected[arrayX][arrayY+1][j],
							bottomsCorrected[arrayX+1][arrayY+1][j],
							weightX, weightY);
					// Example: top 200, bottom 40 and manDark 25 give top 160; manBright 50 then
					// gives bottom 100, computed from the already adjusted top.
					top = ((100-manDark)*top + manDark*bottom)/100;
					bottom = (manBright*bottom + (100-manBright)*top)/100;

					// Linear stretch clipped to 0..255: with bottom 20 and top 220, level 120 maps
					// to 100*255/200 = 127; Math.max(1, ...) avoids dividing by zero when the
					// points meet.
					color[j] = Math.min(Math.max(0, color[j] - bottom) * 255 / Math.max(1, top - bottom), 255);
				}

				out.setRGB(x-viewportX, y-viewportY, color[0] << 16 | color[1] << 8 | color[2]);
			}
		}

		return out;
	}

	/**
	 * Makes the next enhance call recompute histograms and corner points.
	 */
	public static void resetFields() {
		oldFieldsX = 0;
		oldFieldsY = 0;
	}

	/**
	 * Clamps value to the range min..max.
	 */
	private static double limit(double value, double min, double max) {
		if (value < min)
			return min;
		else if (value > max)
			return max;
		else
			return value;
	}

	private static int limit(int value, int min, int max) {
		if (value < min)
			return min;
		else if (value > max)
			return max;
		else
			return value;
	}

	/**
	 * Bilinear sample of the four pixels around (x, y); the caller must keep x and y inside the
	 * image because the ceil neighbours are read directly, and each blend step truncates. The
	 * other branch returns the lower pixel unchanged, alpha included.
	 */
	private static int getRGB(double x, double y, BufferedImage img, boolean highQuality) {
		if (highQuality) {
			int[] color1 = splitRGB(img.getRGB((int)Math.floor(x), (int)Math.floor(y)));
			int[] color2 = splitRGB(img.getRGB((int)Math.ceil(x), (int)Math.floor(y)));
			int[] color3 = splitRGB(img.getRGB((int)Math.floor(x), (int)Math.ceil(y)));
			int[] color4 = splitRGB(img.getRGB((int)Math.ceil(x), (int)Math.ceil(y)));

			double factorX = x-Math.floor(x);
			double factorY = y-Math.floor(y);
			int[] tempColor1 = new int[3];
			int[] tempColor2 = new int[3];
			int[] resultColor = new int[3];
			for (int i=0; i<3; i++) {
				tempColor1[i] = (int)(factorX*(color2[i] - color1[i]) + color1[i]);
				tempColor2[i] = (int)(factorX*(color4[i] - color3[i]) + color3[i]);
				resultColor[i] = (int)(factorY*(tempColor2[i] - tempColor1[i]) + tempColor1[i]);
			}
			return resultColor[0]<<16 | resultColor[1]<<8 | resultColor[2];
		}
		else
			return img.getRGB((int)x, (int)y);
	}

	/**
	 * Splits a packed RGB int into red, green and blue levels 0..255, dropping alpha.
	 */
	private static int[] splitRGB(int color) {
		return new int[] { (color >> 16) & 0xFF, (color >> 8) & 0xFF,  (color >> 0) & 0xFF };
	}

	/**
	 * Black point per channel: accumulates the pooled counts from level 0 upward and keeps the
	 * highest level whose cumulative share is still at most HISTOGRAM_LIMIT, or 0 if level 0 alone
	 * exceeds it.
	 */
	private static int[] getBottom(List histograms) {
		int[] sum = new int[3];
		int[] bottom = new int[3];
		int pixelCount = 0;

		Iterator it = histograms.iterator();
		while (it.hasNext()) {
			Histogram h = (Histogram)it.next();
			pixelCount += h.getTotalCount();
		}

		for (int i=0; i<256; i++) {
			for (int j=0; j<3; j++) {
				it = histograms.iterator();
				while (it.hasNext()) {
					Histogram h = (Histogram)it.next();
					sum[j] += h.getCount(i, j);
				}
				if ((float)sum[j]/pixelCount <= HISTOGRAM_LIMIT) {
					bottom[j] = i;
				}
			}
		}
		return bottom;
	}

	/**
	 * White point, mirrored: accumulates from 255 downward and keeps the lowest level whose share
	 * from the top is at most HISTOGRAM_LIMIT, staying 255 if level 255 alone exceeds it.
	 */
	private static int[] getTop(List histograms) {
		int[] sum = new int[3];
		int[] top = new int[]{255, 255, 255};
		int pixelCount = 0;

		Iterator it = histograms.iterator();
		while (it.hasNext()) {
			Histogram h = (Histogram)it.next();
			pixelCount += h.getTotalCount();
		}

		for (int i=255; i>=0; i--) {
			for (int j=0; j<3; j++) {
				it = histograms.iterator();
				while (it.hasNext()) {
					Histogram h = (Histogram)it.next();
					sum[j] += h.getCount(i, j);
				}
				if ((float)sum[j]/pixelCount <= HISTOGRAM_LIMIT) {
					top[j] = i;
				}
			}
		}
		return top;
	}

	/**
	 * weightX blends left to right and weightY top to bottom; the result is truncated toward zero.
	 */
	private static int getBilinearInterpolation(int topLeft, int topRight, int bottomLeft, int bottomRight, float weightX, float weightY) {
		float top = (1-weightX)*topLeft + weightX*topRight;
		float bottom = (1-weightX)*bottomLeft + weightX*bottomRight;

		return (int)((1-weightY)*top + weightY*bottom);
	}
}
