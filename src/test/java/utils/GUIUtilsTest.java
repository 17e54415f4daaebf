/*
 * Checks that equalizeWidgets with RESIZE_WIDTH gives each label the widest width, 80, as its
 * preferred size, while each label keeps its own height.
 */
package utils;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Test;

public class GUIUtilsTest {

	@Test
	public void equalizingTheWidthsKeepsEachHeight() {
		JLabel small = new JLabel("a"), tall = new JLabel("b");
		small.setSize(40, 20);
		tall.setSize(80, 30);
		GUIUtils.equalizeWidgets(Arrays.asList(small, tall), 0, 0, GUIUtils.RESIZE_WIDTH);
		assertEquals(new Dimension(80, 20), small.getPreferredSize());
		assertEquals(new Dimension(80, 30), tall.getPreferredSize());
	}
}
