/*
 * Builds a heat map of where counted characters fall across the lines of many texts, and
 * separately tallies font widths to find the most common one. addHot strips escape codes, splits a
 * text on a backslash followed by N or n, and adds one to each column a line's characters reach,
 * both in the fixed counts grid and in the growable lists of hha. makeHotPath, also run by printA,
 * paints hha as 20-pixel cells and saves the image. ScaleHotPath needs that bitmap to make its
 * scaled copy, and Dispose recycles both.
 */
package main.hot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.OColor;

public class HotPath {
    public Bitmap bitmap;
    // 放大后的图片
    public Bitmap ofontBitmap;

    public int OneWidth = 1;
    public int OneHeight = 1;

    /**
     * Font widths with how often each was seen; GetWidth picks the most frequent into OneWidth.
     */
    public List<FontWidth> fh = new ArrayList<FontWidth>();

    /**
     * Entry i stands for line i across all texts: its ha.get(j) is how many lines at that index
     * had more than j counted characters.
     */
    public List<DataA> hha = new ArrayList<DataA>();

    /**
     * Same tallies as hha but capped at 10 lines and 50 columns; only printA reads it.
     */
    private int[][] counts;

    public HotPath() {
        // Row index is the line number within one text; addHot counts only the first 10 lines.
        counts = new int[10][50];
    }

    private int getLength(String word) {
        int length = 0;
        if (word.equals("")) {
            length = 0;
        } else {
            // Every character of the class, including those this pass writes in, is removed by the
            // next line, so the length counts only characters outside it; e.g. "ab你好" gives 2.
            String _word = word.replaceAll("[\\s|*!@#$%^&*()_\\-+=~`\ufffd\ufffd,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]{2}", "\ufffd\ufffd");
            _word = _word.replaceAll("[\\s|*!@#$%^&*()_\\-+=~`\ufffd\ufffd,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]", "");
            length = _word.length();
        }
        return length;
    }

    public void AddFontWidth(int w, int c) {
        fh.add(new FontWidth(w, c));
    }

    public void addHot(String text) {
        String clears = TextAnalysisNull(text);
        // s.length is the number of "\n"-separated lines.
        String[] s = clears.split("\\\\[Nn]");
        for (int i = 0; i < s.length && i < counts.length; i++) {
            // counts holds 50 columns, so only the first 50 counted characters of a line count here.
            int count = getLength(s[i]);
            for (int j = 0; j < count && j < counts[i].length; j++) {
                counts[i][j]++;
            }
        }

        // Unlike the grid above, this pass has no bounds: hha gains a DataA for each new line
        // index and each list grows to the longest line seen, so a first text with lines of 2 and
        // 1 counted characters leaves [1,1] and [1].
        for (int i = 0; i < s.length; i++) {
            int count = getLength(s[i]);
            if (hha.size() <= i) {
                hha.add(new DataA());
            }
            for (int j = 0; j < count; j++) {
                if (hha.get(i).ha.size() <= j) {
                    hha.get(i).ha.add(1);
                } else {
                    int t = hha.get(i).ha.get(j) + 1;
                    hha.get(i).ha.set(j, t);
                }
            }
        }

    }

    public void printA() {
        for (int x = 0; x < 10; x++) {
            String s = "";
            for (int y = 0; y < 50; y++) {
                s += "   " + counts[x][y];
            }
            Log.d("FONT", "SA:" + s);
        }
        for (int x = 0; x < hha.size(); x++) {
            String s = "";
            for (int y = 0; y < hha.get(x).ha.size(); y++) {
                s += "   " + String.valueOf(hha.get(x).ha.get(y));
            }
            Log.d("FONT", "S:" + s);
        }
        makeHotPath();
    }

    public String TextAnalysisNull(String text) {

        String time = text;

        // 去除\\w[n]
        time = time.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
        // Removes \c[...] codes whose three numbers are split by a comma or the other separator in
        // the class; inside the brackets spaces and '|' are allowed as well as digits.
        time = time.replaceAll("\\\\[Cc]\\[([0-9| ]+[\ufffd\ufffd,][0-9| ]+[\ufffd\ufffd,][0-9| ]+)]", "");
        time = time.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");
        // These four drop the two-character escapes \|, \., \> and \= wherever they appear.
        time = time.replaceAll("\\\\\\|", "");
        time = time.replaceAll("\\\\\\.", "");
        time = time.replaceAll("\\\\\\>", "");
        time = time.replaceAll("\\\\\\=", "");
        // 去除\\v[5]
        time = time.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "");
        // 去除\\x[5]
        time = time.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "");
        time = time.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");

        return time;
    }

    public void makeHotPath() {
        int maxW = 0;
        for (int i = 0; i < hha.size(); i++) {
            if (hha.get(i).ha.size() > maxW) {
                maxW = hha.get(i).ha.size();
            }
        }
        int maxH = hha.size();
        // The canvas gets five spare cells each way at 20 pixels per cell: two lines with a
        // longest list of 3 give 160 by 140, and an empty hha still gives 100 by 100.
        bitmap = Bitmap.createBitmap((maxW + 5) * 20, (maxH + 5) * 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pcolor = new Paint();
        pcolor.setColor(new OColor(255, 255, 255, 255).GetColor());
        Rect rect = new Rect(0, 0, (maxW + 5) * 20, (maxH + 5) * 20);
        canvas.drawRect(rect, pcolor);
        for (int i = 0; i < hha.size(); i++) {
            for (int j = 0; j < hha.get(i).ha.size(); j++) {
                pcolor.setColor(new OColor(255, 255, 255, 255).GetColor());
                // The first line draws only cells counted more than 5 times.
                if (i == 0) {
                    if (hha.get(i).ha.get(j) > 5) {
                        pcolor.setColor(getcolor(hha.get(i).ha.get(j)));
                        Rect rect1 = new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20);
                        canvas.drawRect(rect1, pcolor);
                    }
                } else {
                    // 本行比上一行长时，只画到上一行高频格数为止
                    if (hha.get(i).ha.size() > hha.get(i - 1).ha.size()) {
                        // GetQueLen counts cells above 5 anywhere in the previous line and the
                        // test is inclusive, so a previous [9,9,2] lets columns 0 to 2 of this
                        // line draw.
                        if (j <= GetQueLen(hha.get(i - 1).ha)) {
                            if (hha.get(i).ha.get(j) > 5) {
                                pcolor.setColor(getcolor(hha.get(i).ha.get(j)));
                                Rect rect1 = new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20);
                                canvas.drawRect(rect1, pcolor);
                            }
                        }
                    } else {
                        // Lines no longer than the one above draw every cell with a count above
                        // zero.
                        if (hha.get(i).ha.get(j) > 0) {
                            pcolor.setColor(getcolor(hha.get(i).ha.get(j)));
                            Rect rect1 = new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20);
                            canvas.drawRect(rect1, pcolor);
                        }
                    }
                }
            }
        }
        OBitmap.saveBmp("hotPath.png", bitmap, Bitmap.CompressFormat.PNG);
    }

    private int GetQueLen(List<Integer> da) {
        int len = 0;
        for (Integer d : da) {
            if (d > 5)
                len++;
        }
        return len;
    }

    public void ScaleHotPath(float Width, float Height) {
        if (bitmap == null) {
            ofontBitmap = null;
        } else {
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            // Each 20-pixel cell becomes Width by Height pixels, so Width 10 halves the image
            // horizontally.
            matrix.postScale(Width / 20, Height / 20);
            // 得到新的图片
            ofontBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            OBitmap.saveBmp("hotPath111.png", ofontBitmap, Bitmap.CompressFormat.PNG);
        }

    }

    /**
     * Maps a count onto three bands: below 255 the value goes into the second OColor argument, up
     * to 509 value-255 goes into the third, and beyond that value-510 into the first; e.g. 300
     * gives third argument 45.
     */
    public int getcolor(int value) {
        int color = new OColor(255, 255, 255).GetColor();
        if (value >= 0 && value < 255) {
            color = new OColor(0, value, 0).GetColor();
        } else if (value >= 255 && value < 510) {
            color = new OColor(0, 0, value - 255).GetColor();
        } else if (value - 510 <= 255) {
            color = new OColor(value - 510, 0, 0).GetColor();
        } else {
            color = new OColor(255, 0, 0).GetColor();
        }
        return color;
    }

    /**
     * Bumps the count of only the first entry with this width and reports whether one existed;
     * AddFontWidth adds entries without such a check.
     */
    public boolean existFontWidth(int w) {
        boolean r = false;
        for (FontWidth h : fh) {
            if (h.Width == w) {
                r = true;
                h.Count++;
                break;
            }
        }
        return r;
    }

    /**
     * The strict comparison keeps the earliest of tied widths; an empty fh leaves OneWidth at its
     * previous value.
     */
    public void GetWidth() {
        int PerCount = 0;
        for (int i = 0; i < fh.size(); i++) {
            if (i == 0) {
                PerCount = fh.get(i).Count;
                OneWidth = fh.get(i).Width;
            } else if (fh.get(i).Count > PerCount) {
                PerCount = fh.get(i).Count;
                OneWidth = fh.get(i).Width;
            }
        }
    }

    public class FontWidth {
        public int Width = 0;
        public int Count = 0;

        public FontWidth(int w, int c) {
            Width = w;
            Count = c;
        }
    }

    public class DataA {
        public List<Integer> ha = new ArrayList<Integer>();
    }

    public void Dispose()  //用来强制图片释放
    {
        // The isRecycled check skips bitmaps already recycled; nulling afterwards makes
        // ScaleHotPath treat the map as absent.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        if (ofontBitmap != null && !ofontBitmap.isRecycled()) {
            ofontBitmap.recycle();
        }
        ofontBitmap = null;
    }
}
