/*
 * Static drawing helpers that set the Graphics colour and pass straight to the lcdui primitives,
 * plus a clipped image blit and a number renderer. drawNumber splits a value into decimal digits
 * with digitCount and pow10, then places each digit image through drawImage. It takes those images
 * either from a caller array or from GameScreen2.globalImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {

    public static void fillCircle(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillArc(x, y, width, height, 0, 360);
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        // Subtracting one makes the outline cover exactly width by height pixels, because drawRect
        // spans one pixel more than its size arguments.
        g.drawRect(x, y, width - 1, height - 1);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawLine(Graphics g, int x, int y, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x, y, x2, y2);
    }

    public static void drawImage(Graphics g, int x, int y, Image image) {
        g.drawImage(image, x, y, 0);
    }

    public static void drawImageClipped(Graphics g, Image image, int x, int y, int clipX, int clipY, int dx, int dy) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipX and clipY act as the width and height of the visible box, intersected with the
        // current clip. The saved clip is restored afterwards so later painting is not confined.
        // Shifting the image by dx, dy shows that region of it inside the box.
        g.clipRect(x, y, clipX, clipY);
        g.drawImage(image, x - dx, y - dy, 0);
        g.setClip(cx, cy, cw, ch);
    }

    private static int pow10(int exponent) {
        int power = 1;
        for (int i = 0; i < exponent; ++i) {
            power *= 10;
        }
        return power;
    }

    /**
     * Negative values fall into the first branch and give 1, and every value of 10,000,000 or more
     * gives 8.
     */
    private static int digitCount(int value) {
        int out = 0;
        if (value < 10) {
            out = 1;
        } else if (value < 100) {
            out = 2;
        } else if (value < 1000) {
            out = 3;
        } else if (value < 10000) {
            out = 4;
        } else if (value < 100000) {
            out = 5;
        } else if (value < 1000000) {
            out = 6;
        } else if (value < 10000000) {
            out = 7;
        } else {
            out = 8;
        }
        return out;
    }

    // Draws the number digit by digit. With alignLeft the number starts at x, otherwise it ends at x.
    // A null chars array uses the shared digit images, ten per set.
    public static void drawNumber(Graphics g, Image[] chars, int x, int y, int number, int set, boolean alignLeft) {
        int digit = 0;
        int rest = number;
        int length = digitCount(number);
        // Set 0 and even sets advance 8 pixels per digit, odd sets 10.
        int spacing = set == 0 ? 8 : set % 2 == 0 ? 8 : 10;
        for (int i = 0; i < length; ++i) {
            // Example: 305 has length 3, so i=0 gives 305/100=3 with rest 5, i=1 gives 5/10=0, and
            // i=2 gives 5/1=5.
            digit = rest / pow10(length - (i + 1));
            rest -= pow10(length - (i + 1)) * digit;
            if (alignLeft) {
                if (chars == null) {
                    // Shared images hold ten digits per set, so the index is set*10+digit, while a
                    // caller array adds set directly as an offset.
                    drawImage(g, x + i * spacing, y, GameScreen2.globalImages[set * 10 + digit]);
                } else {
                    drawImage(g, x + i * spacing, y, chars[set + digit]);
                }
            } else if (chars == null) {
                // Right alignment starts length*spacing left of x, so three digits at spacing 8
                // begin at x-24 and end at x.
                drawImage(g, x - (length * spacing) + i * spacing, y, GameScreen2.globalImages[set * 10 + digit]);
            } else {
                drawImage(g, x - (length * spacing) + i * spacing, y, chars[set + digit]);
            }
        }
    }

}
