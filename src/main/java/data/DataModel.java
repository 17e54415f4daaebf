/*
 * Classifies the points placed on an image into four outer corners and the edges between them.
 * validatePoints reads the image size, rewrites the type and position of the listed points and
 * fills the shared corners array. estimateFormat runs it and then measures the shape those corners
 * span. setImage must come first, because both methods read the image width and height. Errors
 * come back as a list of Text constants, and an empty list means every step passed.
 */
package data;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import resources.Text;

public class DataModel {

	private BufferedImage image;
	/**
	 * Live list of ExtendedPoint objects; validatePoints changes the type and position of the
	 * points it holds.
	 */
	private List points = new ArrayList();
	
	/**
	 * Filled by validatePoints in the order top-left, top-right, bottom-left, bottom-right; slots
	 * can stay null when a run stops early.
	 */
	ExtendedPoint[] corners = null;

	/**
	 * @return Returns the image.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * @param inputImage
	 *			  The image to set.
	 */
	public void setImage(BufferedImage inputImage) {
		image = inputImage;
	}
	
	public void addPoint(ExtendedPoint p) {
		points.add(p);
	}
	
	/**
	 * ExtendedPoint does not override equals, so this removes only the first entry that is the
	 * same object.
	 */
	public void deletePoint(Object p) {
		if (p != null) {
			points.remove(p);
		}
	}
	
	/**
	 * Replaces the list instead of emptying it, so a list obtained earlier from getPoints keeps
	 * its old contents.
	 */
	public void clearPoints() {
		points = new ArrayList();
	}
	
	public List getPoints() {
		return points;
	}

	public void setPoints(List l) {
		this.points.clear();
		this.points.addAll(l);
	}
	
	/**
	 * Exam all potential corners and find all four outer most corners
	 * @return a list of errors that occured while validating corners
	 */
	public List validatePoints() {
		List result = new ArrayList();
		corners = new ExtendedPoint[4];
		ExtendedPoint[] absoluteCorners = new ExtendedPoint[4];
		boolean[] getEdge = new boolean[4];
		
		// Image corners in the same index order as corners, with bottom-right at (width - 1,
		// height - 1).
		absoluteCorners[0] = new ExtendedPoint(0, 0);
		absoluteCorners[1] = new ExtendedPoint(image.getWidth() - 1, 0);
		absoluteCorners[2] = new ExtendedPoint(0, image.getHeight() - 1);
		absoluteCorners[3] = new ExtendedPoint(image.getWidth() - 1, image.getHeight() - 1);
		
		Iterator it = points.iterator();
		ExtendedPoint p;
		float min;
		int minCount;
		while (it.hasNext()) {
			p = (ExtendedPoint)it.next();
			// A corner-typed point with no position takes the position of the nearest image
			// corner; the strict less-than keeps the lower index on ties, so the exact image
			// centre becomes top-left.
			if (p.getType() == ExtendedPoint.TYPE_CORNER && p.getPosition() == ExtendedPoint.POSITION_AUTOMATIC) {
				min = Float.MAX_VALUE;
				minCount = 0;
				for (int i = 0; i < 4; i++) {
					float[] way = this.getWay(absoluteCorners[i], p);
					if (way[0] < min) {
						min = way[0];
						minCount = i;
					}
				}
				switch (minCount) {
					case 0: p.setPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT); break;
					case 1: p.setPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT); break;
					case 2: p.setPosition(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM); break;
					case 3: p.setPosition(ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT); break;
				}
			}
		}
		
		// step 1: search for manual setted corners
		it = points.iterator();
		while (it.hasNext()) {
			p = (ExtendedPoint)it.next();
			// Only the four combined corner positions match here. A position that is already taken
			// adds its duplicate error once, however many extra points share it.
			switch (p.getPosition()) {
				case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT:
					if (corners[0] == null) corners[0] = p;
					else if (!result.contains(Text.ERROR_TOPLEFT_DUPLICATE)) result.add(Text.ERROR_TOPLEFT_DUPLICATE);
					break;
				case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT:
					if (corners[1] == null) corners[1] = p;
					else if (!result.contains(Text.ERROR_TOPRIGHT_DUPLICATE)) result.add(Text.ERROR_TOPRIGHT_DUPLICATE);
					break;
				case ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM:
					if (corners[2] == null) corners[2] = p;
					else if (!result.contains(Text.ERROR_BOTTOMLEFT_DUPLICATE)) result.add(Text.ERROR_BOTTOMLEFT_DUPLICATE);
					break;
				case ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT:
					if (corners[3] == null) corners[3] = p;
					else if (!result.contains(Text.ERROR_BOTTOMRIGHT_DUPLICATE)) result.add(Text.ERROR_BOTTOMRIGHT_DUPLICATE);
					break;
			}
		}
		
		if (result.size() > 0) return result;
		
		// step 2: search for edge corners
		float[] distMin = new float[4];
		
		for (int i = 0; i < 4; i++) {
			distMin[i] = Float.MAX_VALUE;
			getEdge[i] = corners[i] == null;
		}
		
		it = points.iterator();
		while (it.hasNext()) {
			p = (ExtendedPoint)it.next();
			for (int i = 0; i < 4; i++) {
				if (getEdge[i]) {
					float[] way = this.getWay(absoluteCorners[i], p);
					// Each slot not taken by a positioned point gets the automatic-type point
					// nearest to its image corner.
					if (p.getType() == ExtendedPoint.TYPE_AUTOMATIC && way[0] < distMin[i]) {
						corners[i] = p;
						distMin[i] = way[0];
					}
				}
			}
		}
		
		boolean cornerOK = true;
		// If any slot is still empty, for example because there are fewer than four usable points,
		// the run ends with a detection error.
		for (int i = 0; i < 4; i++) cornerOK = cornerOK && corners[i] != null;
		if (!cornerOK) {
			result.add(Text.ERROR_CORNER_DETECTION);
			return result;
		}
		
		// Rough layout check: top-left must lie left of both right corners and above both bottom
		// corners, top-right above both bottom corners, and bottom-left left of both right
		// corners.
		if (corners[0].getX() >= Math.min(corners[1].getX(), corners[3].getX())
				|| corners[0].getY() >= Math.min(corners[2].getY(), corners[3].getY()))
			result.add(Text.ERROR_TOPLEFT_POSITON);
		if (corners[1].getY() >= Math.min(corners[2].getY(), corners[3].getY())) result.add(Text.ERROR_TOPRIGHT_POSITON);
		if (corners[2].getX() >= Math.min(corners[1].getX(), corners[3].getX())) result.add(Text.ERROR_BOTTOMLEFT_POSITON);
		if (result.size() > 0) return result;

		// step 3: check for points in corner areas and set missed POSITION_AUTOMATIC points
		for (int i = 0; i < 4; i++) {
			// The chosen corners are written into the points here and keep these values even if a
			// later check returns an error.
			corners[i].setType(ExtendedPoint.TYPE_CORNER);
		}
		corners[0].setPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_LEFT);
		corners[1].setPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT);
		corners[2].setPosition(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM);
		corners[3].setPosition(ExtendedPoint.POSITION_BOTTOM | ExtendedPoint.POSITION_RIGHT);
		
		it = points.iterator();
		boolean forbiddenTL;
		boolean forbiddenTR;
		boolean forbiddenBL;
		boolean forbiddenBR;
		float x, y, bearingTL, bearingTR;
		boolean top;
		boolean bottom;
		boolean left;
		boolean right;
		float[] wayTLref = this.getWay(corners[0], corners[3]);
		float[] wayTRref = this.getWay(corners[1], corners[2]);
		while (it.hasNext()) {
			p = (ExtendedPoint)it.next();
			x = p.getX();
			y = p.getY();
			
			// A point is forbidden at a corner when it lies at or beyond that corner on both axes,
			// where a matching single-edge position counts as beyond on that axis.
			forbiddenTL = ((x <= corners[0].getX()) || p.getPosition() == ExtendedPoint.POSITION_LEFT)
					&& ((y <= corners[0].getY()) || p.getPosition() == ExtendedPoint.POSITION_TOP);
			forbiddenTR = ((x >= corners[1].getX()) || p.getPosition() == ExtendedPoint.POSITION_RIGHT)
					&& ((y <= corners[1].getY()) || p.getPosition() == ExtendedPoint.POSITION_TOP);
			forbiddenBL = ((x <= corners[2].getX()) || p.getPosition() == ExtendedPoint.POSITION_LEFT)
					&& ((y >= corners[2].getY()) || p.getPosition() == ExtendedPoint.POSITION_BOTTOM);
			forbiddenBR = ((x >= corners[3].getX()) || p.getPosition() == ExtendedPoint.POSITION_RIGHT)
					&& ((y >= corners[3].getY()) || p.getPosition() == ExtendedPoint.POSITION_BOTTOM);
			
			// The first forbidden non-corner point ends the run, and the points after it stay
			// unclassified.
			if (p.getType() != ExtendedPoint.TYPE_CORNER && (forbiddenTL || forbiddenTR || forbiddenBL || forbiddenBR)) {
				result.add(Text.ERROR_FORBIDDEN_POINTS);
				return result;
			}
			else if (p.getType() != ExtendedPoint.TYPE_CORNER && p.getPosition() == ExtendedPoint.POSITION_AUTOMATIC) {
				float[] wayTL = this.getWay(corners[0], p);
				float[] wayTR = this.getWay(corners[1], p);
				// The point's angle minus the diagonal's angle is folded into [0, 2π) by the
				// double modulo, because Java's % keeps the sign of the dividend. In a 10 by 10
				// square, point (5, 0) gives 0 - π/4 → 7π/4 from top-left, and π - 3π/4 = π/4 from
				// top-right.
				bearingTL = (float)(((wayTL[1] - wayTLref[1]) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI));
				bearingTR = (float)(((wayTR[1] - wayTRref[1]) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI));
				
				// Above π puts the point on the top/right side of the first diagonal, and at most
				// π puts it on the top/left side of the second; 7π/4 and π/4 therefore mean top.
				boolean topOrRight = (bearingTL > Math.PI) && (bearingTL <= 2 * Math.PI);
				boolean topOrLeft = (bearingTR >= 0) && (bearingTR <= Math.PI);
				
				top = topOrRight && topOrLeft;
				bottom = !topOrRight && !topOrLeft;
				left = !topOrRight && topOrLeft;
				right = topOrRight && !topOrLeft;
				
				p.setType(ExtendedPoint.TYPE_BORDER);
				
				if (top) p.setPosition(ExtendedPoint.POSITION_TOP);
				else if (bottom) p.setPosition(ExtendedPoint.POSITION_BOTTOM);
				else if (left) p.setPosition(ExtendedPoint.POSITION_LEFT);
				else if (right) p.setPosition(ExtendedPoint.POSITION_RIGHT);
			}
		}
		
		return result;
	}
	
	public int[] estimateFormat() {
		this.validatePoints();
		
		// After validatePoints the array always has four slots, but they are null when the run
		// stopped early, and then the size is {0, 0}.
		if (corners != null && corners.length >= 4
				&& corners[0] != null && corners[1] != null && corners[2] != null && corners[3] != null) {
			float[] wayTop = this.getWay(corners[0], corners[1]);
			float[] wayBottom = this.getWay(corners[2], corners[3]);
			float[] wayLeft = this.getWay(corners[0], corners[2]);
			float[] wayRight = this.getWay(corners[1], corners[3]);
			
			// The cast truncates the sum before the integer division, so edge lengths 100.6 and
			// 98.9 give (int)199.5 / 2 = 99.
			return new int[]{(int)(wayTop[0] + wayBottom[0]) / 2, (int)(wayLeft[0] + wayRight[0]) / 2};
		}
		else {
			return new int[2]; // {0, 0}
		}
	}

	/**
	 * Calculation of the way between two points.
	 * @param src The start place of the way
	 * @param dest The end place of the way
	 * @return A float array with an distance (float) and angle (float) value.
	 * distance: distance between two points as regular float value
	 * angle: direction from src to dest in radians. The 0.0 position points
	 *		to the right with an increasing value top to bottom (range: 0 to 2*PI).
	 */
	private float[] getWay(ExtendedPoint src, ExtendedPoint dest) {
		float distance;
		float angle;
		float dx;
		float dy;
		
		dx = dest.getX() - src.getX();
		dy = dest.getY() - src.getY();
		distance = (float)Math.sqrt(dx * dx + dy * dy);
		// acos covers only 0 to π, so a negative dy mirrors the angle into π to 2π; when the two
		// points coincide, 0 / 0 makes the angle NaN.
		angle = (float)Math.acos(dx / distance);
		if (dy < 0) angle = 2 * (float)Math.PI - angle;
		
		return new float[]{distance, angle};
	}
}
