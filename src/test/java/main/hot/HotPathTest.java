/*
 * Checks the heat map of where text lines were read: counts per line and column, the PNG it draws,
 * scaling, colour bands and the common font width. Native graphics mode is used so that saved
 * files decode to real pixels.
 */
package main.hot;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotPathTest {
	private static final int WHITE = Color.WHITE;

	/**
	 * Low counts map straight to the green channel, matching getcolor below 255.
	 */
	private static int green(int count) {
		return Color.rgb(0, count, 0);
	}

	private static Bitmap saved(String name) throws Exception {
		try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), name))) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void heatMapDrawsTheCountsAndScales() throws Exception {
		HotPath hot = new HotPath();
		// Six hits of a two-line text give counts of 6, and the next two texts each add 1 to a few
		// cells, so the first cells reach 8 and 7.
		for (int i = 0; i < 6; i++)
			hot.addHot("甲乙丙\\n丁戊己庚辛");
		hot.addHot("甲乙丙丁");
		// The backslash-c prefix adds no column, since cell 0,0 reaches 8, and each backslash-n
		// starts a new line.
		hot.addHot("\\c[1,2,3]甲\\n乙\\n丙");
		hot.printA();

		Bitmap png = saved("hotPath.png");
		assertEquals(200, png.getWidth());
		assertEquals(160, png.getHeight());
		int[][] cells = {
				// The first row draws only the columns hit more than 5 times.
				{ green(8), green(7), green(7), WHITE, WHITE },
				// Longer than the row above: drawn up to one past its frequent cells.
				{ green(7), green(6), green(6), green(6), WHITE },
				// Not longer: every column hit at all.
				{ green(1), WHITE, WHITE, WHITE, WHITE } };
		for (int i = 0; i < cells.length; i++)
			for (int j = 0; j < cells[i].length; j++)
				assertEquals("cell " + i + "," + j, cells[i][j], png.getPixel(j * 20 + 10, i * 20 + 10));

		// Scaling to 10 by 10 halves the 20 px cells, so 200 by 160 becomes 100 by 80.
		hot.ScaleHotPath(10, 10);
		Bitmap scaled = saved("hotPath111.png");
		assertEquals(100, scaled.getWidth());
		assertEquals(80, scaled.getHeight());

		Bitmap bitmap = hot.bitmap;
		hot.Dispose();
		assertTrue(bitmap.isRecycled());
		assertNull(hot.bitmap);
		assertNull(hot.ofontBitmap);
	}

	@Test
	public void moreLinesAndColumnsThanTheCountsTableStillCount() {
		HotPath hot = new HotPath();
		String longLine = new String(new char[51]).replace('\0', '甲');
		hot.addHot("甲\\n甲\\n甲\\n甲\\n甲\\n甲\\n甲\\n甲\\n甲\\n甲\\n" + longLine);
		// Eleven lines and a 51-character line must all be kept.
		assertEquals(11, hot.hha.size());
		assertEquals(51, hot.hha.get(10).ha.size());
	}

	@Test
	public void colourBands() {
		HotPath hot = new HotPath();
		assertEquals(Color.rgb(0, 254, 0), hot.getcolor(254));
		assertEquals(Color.rgb(0, 0, 45), hot.getcolor(300));
		assertEquals(Color.rgb(90, 0, 0), hot.getcolor(600));
		assertEquals(Color.rgb(255, 0, 0), hot.getcolor(1000));
	}

	@Test
	public void commonFontWidthIsTheOneSeenMost() {
		HotPath hot = new HotPath();
		// AddFontWidth runs only for a width not seen yet, and 14, seen three times, must be the
		// width picked.
		for (int width : new int[] { 12, 14, 14, 16, 14, 12 })
			if (!hot.existFontWidth(width))
				hot.AddFontWidth(width, 1);
		hot.GetWidth();
		assertEquals(14, hot.OneWidth);
	}
}
