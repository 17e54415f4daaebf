package data;

import java.io.Serializable;

/**
 * Point with float coordinates that make it possible to indicate some edge marks
 */
public class ExtendedPoint implements Serializable {
	// points can be mark as "corner" or "border" point
	public static final int TYPE_AUTOMATIC = 0;
	public static final int TYPE_CORNER = 1;
	public static final int TYPE_BORDER = 2;
	
	// points can be mark as "top", "left", "bottom" or "right" point or combinations of them
	public static final int POSITION_AUTOMATIC = 0;
	/**
	 * Positions are bit flags combined with |. For example, TOP|LEFT is 3 and BOTTOM|RIGHT is 12.
	 * Types are plain values, not flags.
	 */
	public static final int POSITION_TOP = 1;
	public static final int POSITION_LEFT = 2;
	public static final int POSITION_BOTTOM = 4;
	public static final int POSITION_RIGHT = 8;

	private float x;
	private float y;
	private int type;
	private int position;
	/**
	 * Starts false. In this class it only affects toString.
	 */
	private boolean fineAdjusted = false;
	
	/**
	 * New points leave both type and position to be decided by DataModel.validatePoints.
	 */
	public ExtendedPoint(float x, float y) {
		this(x, y, TYPE_AUTOMATIC, POSITION_AUTOMATIC);
	}
	
	public ExtendedPoint(float x, float y, int type, int position) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.position = position;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public boolean isFineAdjusted() {
		return this.fineAdjusted;
	}

	public void setFineAdjusted(boolean fineAdjusted) {
		this.fineAdjusted = fineAdjusted;
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("ExtendedPoint[Coordinates=");
		result.append(x);
		result.append(',');
		result.append(y);
		result.append(";type=");
		result.append(type);
		result.append(";position=");
		result.append(position);
		if (fineAdjusted) result.append(";fineAdjusted");
		result.append(']');
		
		return result.toString();
	}
}
