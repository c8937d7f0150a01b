/*
 * Draws and measures text using bitmap font strips. Each character is found in parallel tables of
 * codes, strip x offsets and glyph widths, and drawRegion copies that slice of the strip. Type 0
 * uses the small tables and SMALL_FONT_STRIP, type 1 the big ones and BIG_FONT_STRIP. The wrap
 * methods measure with stringWidth and charWidth, then place pieces with drawString.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AFont {
    /**
     * The three BIG_FONT arrays share an index: entry j gives a code, its glyph width, and its
     * left x in BIG_FONT_STRIP. Index 0 is 5 wide at x 0, and index 1 starts at x 6.
     */
    static final int[] BIG_FONT_CHARACTER = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 33, 40, 41, 44, 46, 45, 39, 34, 124, 92, 47, 61, 37, 35, 36, 126, 43, 60, 62, 63, 58, 59, 91, 93, 123, 125, 64, 94, 95, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 38};
    static final int[] BIG_FONT_WIDTH = {5, 4, 4, 4, 3, 3, 4, 4, 3, 3, 4, 3, 5, 4, 5, 4, 5, 4, 5, 5, 4, 5, 5, 5, 5, 5, 4, 4, 3, 4, 4, 3, 4, 3, 1, 3, 3, 1, 5, 3, 4, 4, 4, 3, 4, 4, 4, 4, 5, 3, 4, 4, 1, 3, 3, 2, 1, 4, 1, 3, 1, 3, 3, 3, 9, 7, 4, 5, 5, 5, 5, 4, 1, 2, 3, 3, 5, 5, 8, 5, 5, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5, 6};
    static final int[] BIG_FONT_POSITION = {0, 6, 11, 16, 21, 25, 29, 34, 39, 43, 47, 52, 56, 62, 67, 73, 78, 84, 89, 95, 101, 106, 112, 118, 124, 130, 136, 141, 146, 150, 155, 160, 164, 169, 173, 175, 179, 183, 185, 191, 195, 200, 205, 210, 214, 219, 224, 229, 234, 240, 244, 249, 255, 257, 261, 265, 268, 270, 275, 277, 281, 283, 287, 292, 297, 307, 315, 320, 326, 332, 338, 345, 350, 352, 356, 364, 368, 376, 382, 391, 398, 404, 409, 413, 418, 423, 429, 434, 439, 444, 449, 455, 462};
    /**
     * Same layout for the small strip, but with two fewer entries, so characters found only in the
     * big table draw and measure as nothing at type 0.
     */
    static final int[] SMALL_FONT_CHARACTER = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 33, 40, 41, 44, 46, 45, 39, 34, 124, 92, 47, 61, 37, 35, 36, 126, 43, 60, 62, 63, 58, 59, 91, 93, 123, 125, 64, 94, 95, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    static final int[] SMALL_FONT_WIDTH = {7, 6, 7, 7, 6, 5, 7, 7, 1, 5, 7, 6, 7, 7, 7, 6, 7, 7, 6, 7, 7, 7, 11, 7, 7, 7, 5, 5, 4, 5, 5, 4, 5, 5, 1, 2, 5, 1, 9, 5, 5, 5, 5, 3, 5, 3, 5, 5, 9, 5, 5, 5, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 3, 6, 9, 7, 5, 6, 5, 5, 5, 5, 1, 1, 2, 2, 3, 3, 11, 5, 7, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5};
    static final int[] SMALL_FONT_POSITION = {0, 10, 21, 32, 44, 54, 63, 75, 86, 91, 100, 110, 120, 131, 143, 154, 164, 176, 187, 197, 207, 217, 227, 240, 250, 259, 269, 279, 288, 297, 306, 314, 321, 330, 340, 344, 350, 359, 364, 378, 387, 396, 406, 415, 422, 430, 436, 445, 452, 464, 471, 478, 487, 492, 498, 505, 510, 515, 522, 528, 534, 538, 544, 549, 560, 572, 582, 592, 601, 611, 620, 629, 639, 644, 650, 654, 659, 667, 673, 687, 694, 704, 714, 723, 733, 742, 751, 761, 770, 780, 789};
    Image SMALL_FONT_STRIP;
    Image BIG_FONT_STRIP;

    public AFont() {
        try {
            // Only the big strip is read here, so type 0 drawing and getHeight(0) need
            // SMALL_FONT_STRIP assigned first. A failed load leaves BIG_FONT_STRIP null.
            this.BIG_FONT_STRIP = Image.createImage("/Fontstrip.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Advances the pen only by each glyph's width. Characters missing from the table neither draw
     * nor advance, except the space and newline rules below.
     */
    public void drawString(Graphics g, String s, int x, int y, int dummy, int type) {
        if (type == 0) {
            int loc = x;
            for (int i = 0; i < s.length(); i++) {
                // Space has no glyph, so it just moves the pen 4 pixels, and the scan below finds
                // no match.
                if (s.charAt(i) == ' ') {
                    loc += 4;
                }
                for (int j = 0; j < SMALL_FONT_CHARACTER.length; j++) {
                    if (SMALL_FONT_CHARACTER[j] == s.charAt(i)) {
                        // ':' is matched, which ends the scan, but it is neither drawn nor
                        // advanced in the small font.
                        if (s.charAt(i) != ':') {
                            // Copies the glyph's column slice at full strip height, untransformed,
                            // with its top-left corner at (loc, y).
                            g.drawRegion(this.SMALL_FONT_STRIP, SMALL_FONT_POSITION[j], 0, SMALL_FONT_WIDTH[j], this.SMALL_FONT_STRIP.getHeight(), 0, loc, y, 0);
                            loc += SMALL_FONT_WIDTH[j];
                        }
                        break;
                    }
                }
            }
        }
        if (type == 1) {
            int loc = x;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    loc += 8;
                }
                // A newline returns the pen to x and drops 20 pixels. y is this method's own copy
                // of the argument.
                if (s.charAt(i) == '\n') {
                    loc = x;
                    y += 20;
                }
                for (int j = 0; j < BIG_FONT_CHARACTER.length; j++) {
                    if (BIG_FONT_CHARACTER[j] == s.charAt(i)) {
                        g.drawRegion(this.BIG_FONT_STRIP, BIG_FONT_POSITION[j], 0, BIG_FONT_WIDTH[j], this.BIG_FONT_STRIP.getHeight(), 0, loc, y, 0);
                        loc += BIG_FONT_WIDTH[j];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each matched glyph counts its width plus 2, and each space counts 4 in both types. Two big
     * glyphs of widths 5 and 4 measure 7 + 6 = 13. Unknown characters and other types add 0.
     */
    public static int stringWidth(String s, int type) {
        int length = 0;
        if (type == 0) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    length += 4;
                }
                for (int j = 0; j < SMALL_FONT_CHARACTER.length; j++) {
                    if (SMALL_FONT_CHARACTER[j] == s.charAt(i)) {
                        length += SMALL_FONT_WIDTH[j] + 2;
                        break;
                    }
                }
            }
        }
        if (type == 1) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    length += 4;
                }
                for (int j = 0; j < BIG_FONT_CHARACTER.length; j++) {
                    if (BIG_FONT_CHARACTER[j] == s.charAt(i)) {
                        length += BIG_FONT_WIDTH[j] + 2;
                        break;
                    }
                }
            }
        }
        return length;
    }

    public int getHeight(int type) {
        switch (type) {
            case 0:
                return this.SMALL_FONT_STRIP.getHeight();
            case 1:
                return this.BIG_FONT_STRIP.getHeight();
            default:
                return -1;
        }
    }

    /**
     * Uses the stringWidth rule, so stringWidth(s) equals the sum of charWidth over the characters
     * of s.
     */
    public int charWidth(char c, int type) {
        int length = 0;
        if (type == 0) {
            if (c == ' ') {
                length += 4;
            }
            for (int j = 0; j < SMALL_FONT_CHARACTER.length; j++) {
                if (SMALL_FONT_CHARACTER[j] == c) {
                    length += SMALL_FONT_WIDTH[j] + 2;
                    break;
                }
            }
        }
        if (type == 1) {
            if (c == ' ') {
                length += 4;

            }
            for (int j = 0; j < BIG_FONT_CHARACTER.length; j++) {
                if (BIG_FONT_CHARACTER[j] == c) {
                    length += BIG_FONT_WIDTH[j] + 2;
                    break;
                }
            }
        }
        return length;
    }

    /**
     * Wraps by character, not by word. Each character is drawn alone at the running offset, which
     * then grows by charWidth. Once the offset passes length, the next character starts at x one
     * line lower. The test comes after drawing, so a line can run one character past length.
     */
    void wrapText(Graphics g, String s, int x, int y, int length, int height, int type) {
        if (stringWidth(s, type) > length) {
            int lines = stringWidth(s, type) / length;
            int current_x = 0;
            int current_y = 0;
            for (int i = 0; i < s.length(); i++) {
                drawString(g, "" + s.charAt(i), x + current_x, y + current_y, 0, type);
                current_x += charWidth(s.charAt(i), type);
                if (current_x > length) {
                    current_x = 0;
                    if (type == 2) {
                        current_y += 10;
                    } else {
                        current_y += 15;
                    }
                }
            }
        } else {
            drawString(g, s, x, y, 0, type);
        }
    }

    /**
     * Wraps at spaces. current_x is the right edge of the line including a 4-pixel space, and each
     * word is drawn at current_x minus its own measured width, which is its left edge. With length
     * 50 and words of 30 and 25, the first ends at 34 and is drawn at x. The second would end at
     * 63, so current_x restarts at 29 and it goes at x, 15 pixels lower.
     */
    void wrapTextBIG(Graphics g, String s, int x, int y, int length, int height, int type) {
        if (stringWidth(s, type) > length) {
            int current_x = 0;
            int current_y = 0;
            int next = 0;
            while (next < s.length()) {
                String sub = "";
                try {
                    // After the last space indexOf gives -1 and substring throws, so the catch
                    // takes the rest of the string. Adjacent spaces give an empty word that adds
                    // only 4.
                    sub = s.substring(next, s.indexOf(" ", next));
                } catch (Exception ex) {
                    sub = s.substring(next, s.length());
                }
                next = next + sub.length() + 1;
                current_x += stringWidth(sub, type) + charWidth(' ', type);
                // An overflowing word moves down before drawing, so a first word wider than length
                // starts one line below y.
                if (current_x > length) {
                    current_x = stringWidth(sub, type) + charWidth(' ', type);
                    if (type == 2) {
                        current_y += 15;
                    } else {
                        current_y += 15;
                    }
                    drawString(g, sub, x + current_x - (stringWidth(sub, type) + charWidth(' ', type)), y + current_y, 0, type);
                } else {
                    drawString(g, sub, x + current_x - (stringWidth(sub, type) + charWidth(' ', type)), y + current_y, 0, type);
                }
            }
        } else {
            drawString(g, s, x, y, 0, type);
        }
    }
    /**
     * nol is read by wrapTextBIG1, while scroll and lastline are written by it.
     */
    boolean scroll = false;
    int lastline = 0;
    int nol = 0;

    /**
     * Same wrap with a 20-pixel line step. scroll is reset on each call and set when the estimated
     * line count exceeds nol, and lastline becomes that count minus nol plus 1. Width 230 with
     * length 100 gives 3 lines, so with nol 2, lastline is 2 and scroll is true. Text that fits
     * leaves lastline unchanged.
     */
    void wrapTextBIG1(Graphics g, String s, int x, int y, int length, int height, int type) {
        scroll = false;
        if (stringWidth(s, type) > length) {
            int current_x = 0;
            int current_y = 0;
            int next = 0;

            while (next < s.length()) {
                String sub = "";
                try {
                    sub = s.substring(next, s.indexOf(" ", next));
                } catch (Exception ex) {
                    sub = s.substring(next, s.length());
                }
                next = next + sub.length() + 1;
                current_x += stringWidth(sub, type) + charWidth(' ', type);
                if (current_x > length) {
                    current_x = stringWidth(sub, type) + charWidth(' ', type);
                    if (type == 2) {
                        current_y += 20;
                    } else {
                        current_y += 20;
                    }
                    drawString(g, sub, x + current_x - (stringWidth(sub, type) + charWidth(' ', type)), y + current_y, 0, type);
                } else {
                    drawString(g, sub, x + current_x - (stringWidth(sub, type) + charWidth(' ', type)), y + current_y, 0, type);
                }
                // The estimate uses the whole string's width, not the actual breaks, so it is the
                // same on every pass.
                int noOfLines = stringWidth(s, type) / length + 1;
                lastline = noOfLines - nol + 1;
                if (noOfLines > nol) {
                    scroll = true;
                }
            }

        } else {
            drawString(g, s, x, y, 0, type);
        }
    }
}
