/*
 * Draws text with a bitmap font and splits long text into pages. The constructor loads two font
 * strip images into static storage, and every other method is static and shares glyphWidth,
 * glyphShift and fontIndex, so an instance must be built before drawing. Text comes from a packed
 * string table (readResource, then readUtf) or from a plain String. wrapInto splits it into the
 * shared lines vector, and loadPageBytes or loadPageString set the page counters that drawPage
 * uses. Each glyph is drawn by clipping to its cell and drawing the whole font strip shifted so
 * that cell lands on the target.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    public static Image[] fontImages = new Image[2];
    public static int glyphWidth = 6;
    /**
     * Serves both as the bit position that separates row from column in a glyph index and as the
     * glyph height in pixels; it is 9 until applyFontMetrics sets it to 10.
     */
    public static int glyphShift = 9;
    public static int fontIndex = 0;
    /**
     * Wrapped output of the last loadPage call, read by drawPage.
     */
    public static Vector lines = new Vector();
    public static int lineCount;
    public static int linesPerPage;
    public static int pageCount;

    public TextRenderer() {
        try {
            fontImages[0] = Image.createImage("/img/font_0.png");
            fontImages[1] = Image.createImage("/img/font_1.png");
        } catch (Exception ex) {
        }
    }

    public static void selectFont(int index) {
        fontIndex = index;
        // An unknown index still becomes fontIndex but leaves the previous metrics in place.
        applyFontMetrics(index);
    }

    private static void applyFontMetrics(int index) {
        int width = 0;
        switch (index) {
            case 0:
                width = 6;
                break;
            case 1:
                width = 6;
                break;
            default:
                return;
        }
        glyphWidth = width;
        glyphShift = 10;
    }

    public static void drawString(Graphics graphics, int x, int y, String s, int align) {
        drawStringAligned(graphics, x, y, s, align, fontIndex);
    }

    public static String readUtf(int index, byte[] data) {
        // After two leading bytes the table holds 16-bit little-endian offsets; entry index starts
        // at the offset in its slot and ends where the next entry starts. For index 0, the start
        // is read from bytes 2 and 3 and the end from bytes 4 and 5.
        int j = 2 + index * 2;
        int k = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8);
        int l = (data[j + 2] & 0xff) | ((data[j + 3] & 0xff) << 8);
        byte[] buffer = new byte[(l - k) + 2];
        String s = null;
        try {
            // prefix the slice with its big-endian length so readUTF can decode it
            buffer[0] = (byte) ((l - k >> 8) & 0xff);
            buffer[1] = (byte) ((l - k) & 0xff);
            System.arraycopy(data, k, buffer, 2, l - k);
            ByteArrayInputStream ba = new ByteArrayInputStream(buffer, 0, buffer.length);
            DataInputStream dis = new DataInputStream(ba);
            // Any decode or bounds failure is swallowed, leaving s null.
            s = dis.readUTF();
        } catch (Exception ex) {
        }
        return s;
    }

    public static byte[] readResource(String s) {
        byte[] result = null;
        int sizeRead = 0;
        try {
            byte[] incoming = null;
            InputStream is = "".getClass().getResourceAsStream(s);
            int availCount = 0;
            incoming = new byte[4096];
            // Reads in 4096-byte chunks and regrows result on each chunk by copying the old data
            // into a larger array, so the result ends exactly sizeRead bytes long. An empty
            // resource leaves result null.
            while ((availCount = is.read(incoming)) > 0) {
                sizeRead += availCount;
                if (result != null) {
                    byte[] old = new byte[result.length];
                    System.arraycopy(result, 0, old, 0, result.length);
                    result = new byte[sizeRead];
                    System.arraycopy(old, 0, result, 0, old.length);
                    System.arraycopy(incoming, 0, result, sizeRead - availCount, availCount);
                } else {
                    result = new byte[availCount];
                    System.arraycopy(incoming, 0, result, 0, result.length);
                }
            }
            is.close();
            System.gc();
            return result;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("fail to read ").append(s).append(", e=").append(e).toString());
            return null;
        }
    }

    private static void drawStringAligned(Graphics g, int x, int y, String s,
            int alignment, int fontIdx) {
        if (s == null) {
            return;
        }
        int charLen = s.length();
        int textWidth = charLen * glyphWidth;
        int startX = x;
        // Alignment 0 centres on the whole screen and ignores x, 2 right-aligns so the text ends 2
        // px left of x, and any other value starts at x. Example: 10 characters at width 6 are 60
        // px wide, so on a 176 px screen centring gives startX = 58.
        switch (alignment) {
            case 0: // Center
                startX = (cMidlet.screenWidth - textWidth) >> 1;
                break;

            case 2: // Right
                startX = startX - textWidth - 2;
                break;
        }
        int startY = y;
        startY++;
        for (int i = 0; i < charLen; i++) {
            char ch = s.charAt(i);
            int idx = glyphIndex(ch);
            // The source cell's column in pixels is the low byte of idx times glyphWidth, and its
            // row is the bits above glyphShift times glyphShift. With glyphShift 10, 'A' (65) maps
            // to index 1025, so the cell is at (6, 10).
            drawGlyphClip(g,
                    startX + i * glyphWidth,
                    startY,
                    fontImages[fontIdx],
                    (idx & 255) * glyphWidth,
                    (idx >> glyphShift) * glyphShift,
                    glyphWidth,
                    glyphShift);
        }
    }
    
    /**
     * Maps each run of 32 code points to a font row: ASCII goes to rows 0 to 2, Latin-1 to rows 3
     * to 5 and the Unicode currency-symbol block to row 6. The row is packed above bit glyphShift
     * and the column below it. Characters outside these runs, including 128 to 159, map to 0, the
     * first cell of row 0.
     */
    private static int glyphIndex(char ch) {
        int glyphColumn = 0;
        int glyphRow = 0;
        int fontOffset = 0;
        if (ch >= 32 && ch <= 63) {
            glyphColumn = ch - 32;
            glyphRow = 0;
        } else if (ch >= 64 && ch <= 95) {
            glyphColumn = ch - 64;
            glyphRow = 1;
        } else if (ch >= 96 && ch <= 127) {
            glyphColumn = ch - 96;
            glyphRow = 2;
        } else if (ch >= 0xa0 && ch <= 0xbf) {
            glyphColumn = ch - 0xa0;
            glyphRow = 3;
        } else if (ch >= 0xc0 && ch <= 0xdf) {
            glyphColumn = ch - 0xc0;
            glyphRow = 4;
        } else if (ch >= 0xe0 && ch <= 0xff) {
            glyphColumn = ch - 0xe0;
            glyphRow = 5;
        } else if (ch >= 0x20a0 && ch <= 0x20bf) {
            glyphColumn = ch - 0x20a0;
            glyphRow = 6;
        }
        fontOffset = glyphRow << glyphShift;
        return fontOffset + glyphColumn;
    }

    private static void drawGlyphClip(Graphics graphics,
            int x, int y, Image image,
            int glyphOffsetX, int glyphOffsetY,
            int glyphWidth, int glyphHeight) {
        graphics.setClip(x, y, glyphWidth, glyphHeight);
        graphics.drawImage(image, x - glyphOffsetX, y - glyphOffsetY, Graphics.TOP | Graphics.LEFT);
        // Resets the clip to the full screen rather than restoring the caller's clip.
        graphics.setClip(0, 0, cMidlet.screenWidth, cMidlet.screenHeight);
    }

    /**
     * Adds a fixed width per character without reading glyphWidth, and splits the glyph index with
     * a shift of 8 rather than glyphShift.
     */
    public static int measureWidth(String s) {
        char[] arr = new char[s.length()];
        s.getChars(0, s.length(), arr, 0);
        int l = s.length();
        int width = 0;
        for (int i = 0; i < l; i++) {
            int glyphOffsetX = (0xff & glyphIndex(arr[i]));
            int glyphOffsetY = (glyphIndex(arr[i]) >> 8);
            if (glyphOffsetX == 0 && glyphOffsetY == 1) {
                width += 3;
            } else {
                width += 6;
            }
        }

        return width;
    }

    /**
     * Splits text into lines, breaking at a space once a line reaches maxChars characters and at
     * semicolons, and drops the character at each break. prevSpace and recentSemi mark only the
     * current character and are cleared at the end of every pass. Example: with maxChars 10, "ab
     * cd;ef" gives "ab cd" at the semicolon and "ef" at the end.
     */
    private static void wrapInto(Vector out, String text, int maxChars, boolean removeAllEntries) {
        if (removeAllEntries) {
            out.removeAllElements();
        }

        int lineStart = 0;
        int breakAt = 0;
        int prevSpace = -1;
        int lastSpace = -1;
        int recentSemi = -1;
        int lastSemi = -1;
        boolean breakLine = false;
        boolean semi = false;
        // The first "%s" found from index 1 on is replaced by the literal 1.0.0 before wrapping.
        int k = text.indexOf("%s", 1);
        if (k > 0) {
            String s1 = new StringBuffer().append(text.substring(0, k)).append("1.0.0").toString();
            text = new StringBuffer().append(s1).append(text.substring(k + 2, text.length())).toString();
        }
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length()) { // End
                if (i - lineStart > maxChars) {
                    breakAt = lastSpace <= lineStart ? i : lastSpace;
                    breakLine = true;
                    semi = false;
                } else {
                    breakAt = i;
                    breakLine = true;
                }
            } else if (text.charAt(i) == ';') { // Semicolon
                recentSemi = i;
            } else if (text.charAt(i) == ' ') { // Space
                prevSpace = i;
            }

            // A space exactly maxChars past lineStart breaks there. One further out breaks at the
            // previous space if that lies inside this line, and otherwise here. Example: with
            // maxChars 5, "hello world" breaks at index 5 into "hello" and "world".
            if (prevSpace != -1) {
                if (prevSpace - lineStart > maxChars) {
                    breakAt = lastSpace > 0 ? lastSpace > lineStart ? lastSpace : prevSpace : prevSpace;
                    breakLine = true;
                    semi = false;
                } else if (prevSpace - lineStart == maxChars) {
                    breakAt = prevSpace;
                    breakLine = true;
                    semi = false;
                }
                lastSpace = prevSpace;
            } else if (recentSemi != -1) {
                // A semicolon within maxChars of lineStart ends the line at itself; one further
                // out breaks at the last space inside the line instead.
                if (recentSemi - lineStart >= maxChars) {
                    if (lastSemi > 0) {
                        if (recentSemi == lastSemi + 1) {
                            // two semicolons in a row produce an empty line
                            breakAt = recentSemi;
                            semi = true;
                            breakLine = false;
                        } else {
                            breakAt = lastSpace > 0 ? lastSpace > lineStart ? lastSpace : recentSemi : recentSemi;
                            breakLine = true;
                            semi = false;
                        }
                    } else {
                        breakAt = lastSpace > 0 ? lastSpace > lineStart ? lastSpace : recentSemi : recentSemi;
                        breakLine = true;
                        semi = false;
                    }
                } else {
                    breakAt = recentSemi;
                    breakLine = true;
                    semi = false;
                }
                lastSemi = recentSemi;
            }

            if (breakLine) {
                out.addElement(text.substring(lineStart, breakAt));
                // Setting i to breakAt lets the loop increment resume at lineStart, one past the
                // dropped break character.
                i = breakAt;
                lineStart = breakAt + 1;
                breakLine = false;
            } else if (semi) {
                out.addElement("");
                i = breakAt;
                lineStart = breakAt + 1;
                semi = false;
            }

            prevSpace = -1;
            recentSemi = -1;
        }
    }

    /**
     * Draws up to linesPerPage lines starting from the first entry of lines, one row every
     * glyphShift + rowHeight pixels, using the current fontIndex.
     */
    public static void drawPage(Graphics graphics, int x, int y, int rowHeight, int justify) {
        int curPage = 0 * linesPerPage;
        for (int row = 0; row < linesPerPage; row++) {
            int lineIndex = curPage + row;
            if (lineIndex >= lines.size()) {
                break;
            }

            drawStringAligned(graphics,
                    x,
                    y + row * (glyphShift + rowHeight),
                    (String) lines.elementAt(lineIndex),
                    justify,
                    fontIndex);
        }
    }

    public final void loadPageBytes(int textId, int width, int height, int charHeight, byte[] strings) {
        String str = readUtf(textId, strings);
        wrapInto(lines, str, width, true);
        lineCount = lines.size();
        // A height smaller than charHeight makes linesPerPage 0, and the division on the next line then
        // throws ArithmeticException.
        linesPerPage = height / charHeight;
        // pageCount is the index of the last page, not the number of pages: 10 lines at 5 per page
        // give 1, 11 lines give 2, and no lines give 0.
        pageCount = lineCount / linesPerPage;
        if (lineCount % linesPerPage == 0 && lineCount > 0) {
            pageCount--;
        }
    }

    /**
     * Uses the same paging as loadPageBytes but takes the text directly and is static; maxOnPage
     * divided by charHeight gives linesPerPage.
     */
    public static void loadPageString(String str, int width, int maxOnPage, int charHeight) {
        wrapInto(lines, str, width, true);
        lineCount = lines.size();
        linesPerPage = maxOnPage / charHeight;
        pageCount = lineCount / linesPerPage;
        if (lineCount % linesPerPage == 0 && lineCount > 0) {
            pageCount--;
        }
    }
}
