/*
 * Small drawing helpers: fitting an aspect ratio into a box and tiling a translucent text
 * watermark over a rectangle.
 */
package app;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class Utils {
	
	public static int[] getSize(int containerWidth, int containerHeight, float targetAspect) {
		int width, height;
		float containerAspect = (float)containerWidth/containerHeight;
		// Wider targets fill the width, others the height: a 600 by 800 container with aspect 1.5
		// gives 600 by 400.
		if(containerAspect < targetAspect) {
			width = containerWidth;
			height = (int)(width / targetAspect);
		} else {
			height = containerHeight;
			width = (int)(height * targetAspect);
		}
		return new int[]{width, height};
	}
	
	public static void drawWatermark(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		// Font grows with h but never drops below 12 points; the clip set above stays on g after
		// return.
		int fontSize = (int)Math.max(12.0, h/21.33);
		boolean dark = true;
		boolean darkLine = true;
		Font f = new Font(Font.SANS_SERIF, Font.BOLD, fontSize);
		g.setFont(f);
		Rectangle2D bounds = g.getFontMetrics(f).getStringBounds("Cam to Scan", g);
		int textWidth = (int)bounds.getWidth();
		int textHeight = (int)bounds.getHeight();
		// Rows step 2.1 text heights and alternate their start offset; within a row, words
		// alternate dark and light every 1.5 text widths.
		for(int textY = y+textHeight/3; textY < y+h+textHeight; textY+=(2.1*textHeight)) {
			dark = darkLine;
			for(int textX = x-(darkLine ? textWidth/2 : textWidth/3); textX < x+w; textX+=(1.5*textWidth)) {
				if(dark) {
					g.setColor(new Color(0,0,0,32));
				} else {
					g.setColor(new Color(255,255,255,32));
				}
				g.drawString("Cam to Scan", textX, textY);
				dark = !dark;
			}
			darkLine = !darkLine;
		}
	}

}
