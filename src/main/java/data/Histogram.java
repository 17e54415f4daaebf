package data;

import java.awt.image.BufferedImage;

/**
 * Counts the pixels at each level (0 to 255) of each channel (0 red, 1 green, 2 blue) over the
 * rectangle x1 <= x < x2, y1 <= y < y2 of an image.
 */
public class Histogram {

	private int[][] counts = new int[256][3];
	private int totalCount = 0;

	public Histogram(BufferedImage img, int x1, int y1, int x2, int y2) {
		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {
				int color = img.getRGB(x, y);
				counts[(color >> 16) & 0xFF][0]++;
				counts[(color >> 8) & 0xFF][1]++;
				counts[color & 0xFF][2]++;
				totalCount++;
			}
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCount(int level, int channel) {
		return counts[level][channel];
	}
}
