/*
 * Keeps four edge traces: per column an upper and a lower y, and per row a left and a right x,
 * where -1 means no value. optimize pins the corners, drops samples outside the corner spans and
 * joins the remaining samples with straight lines.
 */
package data;

import java.awt.image.BufferedImage;

public class Outline {
	double[] hmin;
	double[] hmax;
	double[] vmin;
	double[] vmax;
	
	public Outline(int width, int height) {
		hmin = new double[width];
		hmax = new double[width];
		vmin = new double[height];
		vmax = new double[height];
		
		for (int i = 0; i < width; i++) {
			hmin[i] = -1.0;
			hmax[i] = -1.0;
		}
		for (int i = 0; i < height; i++) {
			vmin[i] = -1.0;
			vmax[i] = -1.0;
		}
	}
	
	public void addHorizontal(int x, double y, boolean min) {
		if (min) hmin[x] = y;
		else hmax[x] = y;
	}

	public void addVertical(double x, int y, boolean min) {
		if (min) vmin[y] = x;
		else vmax[y] = x;
	}
	
	public void optimize(int[] edgeX, int[] edgeY) {
		int x;
		int y;
		double lastHminX;
		double lastHminY;
		double lastHmaxX;
		double lastHmaxY;
		double lastVminX;
		double lastVminY;
		double lastVmaxX;
		double lastVmaxY;
		
		// Index pairs 0/1 bound hmin, 2/3 bound hmax, 0/2 bound vmin and 1/3 bound vmax; every
		// value must be a valid column or row.
		hmin[edgeX[0]] = edgeY[0];
		hmin[edgeX[1]] = edgeY[1];
		hmax[edgeX[2]] = edgeY[2];
		hmax[edgeX[3]] = edgeY[3];
		vmin[edgeY[0]] = edgeX[0];
		vmin[edgeY[2]] = edgeX[2];
		vmax[edgeY[1]] = edgeX[1];
		vmax[edgeY[3]] = edgeX[3];

		lastHminX = edgeX[0];
		lastHminY = edgeY[0];
		lastHmaxX = edgeX[2];
		lastHmaxY = edgeY[2];
		lastVminX = edgeX[0];
		lastVminY = edgeY[0];
		lastVmaxX = edgeX[1];
		lastVmaxY = edgeY[1];
		
		for (x = 0; x < hmin.length; x++) {
			if (x < edgeX[0] || x > edgeX[1]) hmin[x] = -1;
			if (x < edgeX[2] || x > edgeX[3]) hmax[x] = -1;
			if (x > edgeX[0] && x <= edgeX[1] && hmin[x] >= 0) { 
				// A gap from (10, 5) to (14, 7) fills x 10..14 with y 5, 5.5, 6, 6.5, 7.
				if (lastHminX < x - 1) fill(lastHminX, lastHminY, x, hmin[x], true, true);
				lastHminX = x; lastHminY = hmin[x];
			}
			if (x > edgeX[2] && x <= edgeX[3] && hmax[x] >= 0) {
				if (lastHmaxX < x - 1) fill(lastHmaxX, lastHmaxY, x, hmax[x], true, false);
				lastHmaxX = x; lastHmaxY = hmax[x];
			}
		}
		
		for (y = 0; y < vmin.length; y++) {
			if (y < edgeY[0] || y > edgeY[2]) vmin[y] = -1;
			if (y < edgeY[1] || y > edgeY[3]) vmax[y] = -1;
			if (y > edgeY[0] && y <= edgeY[2] && vmin[y] >= 0) { 
				if (lastVminY < y - 1) fill(lastVminX, lastVminY, vmin[y], y, false, true);
				lastVminX = vmin[y]; lastVminY = y;
			}
			if (y > edgeY[1] && y <= edgeY[3] && vmax[y] >= 0) {
				if (lastVmaxY < y - 1) fill(lastVmaxX, lastVmaxY, vmax[y], y, false, false);
				lastVmaxX = vmax[y]; lastVmaxY = y;
			}
		}
	}
	
	/**
	 * Returns -1 for a column with no value, and throws when the rounded index is outside the
	 * array.
	 */
	public double getTop(double x) {
		return hmin[(int)Math.round(x)];
	}

	public double getBottom(double x) {
		return hmax[(int)Math.round(x)];
	}
	
	public double getLeft(double y) {
		return vmin[(int)Math.round(y)];
	}
	
	public double getRight(double y) {
		return vmax[(int)Math.round(y)];
	}
	
	public void draw(BufferedImage img) {
		for (int x = 0; x < hmin.length; x++) {
			if (hmin[x] >= 0) {
				double factor = hmin[x] - Math.floor(hmin[x]);
				// setRGB takes ARGB, so 0 to 255 affects blue only. For y = 12.25, row 13 gets 63
				// and row 12 gets 191; for a whole y, both writes hit one pixel and the 255 wins.
				img.setRGB(x, (int)Math.ceil(hmin[x]), (int)(255.0 * factor));
				img.setRGB(x, (int)Math.floor(hmin[x]), (int)(255.0 * (1 - factor)));
			}
			if (hmax[x] >= 0) {
				double factor = hmax[x] - Math.floor(hmax[x]);
				img.setRGB(x, (int)Math.ceil(hmax[x]), (int)(255.0 * factor));
				img.setRGB(x, (int)Math.floor(hmax[x]), (int)(255.0 * (1 - factor)));
			}
		}
		for (int y = 0; y < vmin.length; y++) {
			if (vmin[y] >= 0) {
				double factor = vmin[y] - Math.floor(vmin[y]);
				img.setRGB((int)Math.ceil(vmin[y]), y, (int)(255.0 * factor));
				img.setRGB((int)Math.floor(vmin[y]), y, (int)(255.0 * (1 - factor)));
			}
			if (vmax[y] >= 0) {
				double factor = vmax[y] - Math.floor(vmax[y]);
				img.setRGB((int)Math.ceil(vmax[y]), y, (int)(255.0 * factor));
				img.setRGB((int)Math.floor(vmax[y]), y, (int)(255.0 * (1 - factor)));
			}
		}
	}
	
	private void fill(double x1, double y1, double x2, double y2, boolean horizontal, boolean min) {
		// Each step moves at most one unit per axis, so every column or row in between gets a
		// value; callers pass gaps of at least 2, so steps is never zero.
		double steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		double dx = (x2 - x1) / steps;
		double dy = (y2 - y1) / steps;
		for (int i = 0; i <= steps; i++) {
			if (horizontal) this.addHorizontal((int)Math.round(dx * i + x1), dy * i + y1, min);
			else this.addVertical(dx * i + x1, (int)Math.round(dy * i + y1), min);
		}
	}
}
