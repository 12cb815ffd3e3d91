/*
 * Draws two overlay screens for a J2ME game canvas that extends GameBase. drawDialog draws a
 * framed box whose contents depend on the static menuState: an eight-page tip viewer, a two-mode
 * settings list, or a five-item list that can carry a second confirmation box. drawOptions
 * repaints the whole screen from tiled backgrounds, image sets chosen by gameMode, an optional
 * mode label and an optional bonus figure. Both methods only read state, the static menu fields
 * and the instance image arrays, so whatever code handles input must set these before a repaint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static menu fields are shared by every instance, so any code that changes menuState, menuChoice,
 * itemIndex, offsetX or offsetY changes what the next drawDialog call shows.
 */
public final class BoardPanel extends GameBase {
    public static int score;

    /**
     * drawOptions draws the mode label only when this equals 2.
     */
    private int phase = 0;
    public Image[] hudImages = null;
    public static final int[] baseX;
    public static final int[] baseY;
    public static final int[] bannerOffsetX;
    public static final int[] bannerOffsetY;
    public static final int[] barOffsetX;
    public static final int[] barOffsetY;
    /**
     * Picks which entry of backgroundTiles fills the screen, so it must stay a valid index into
     * that array.
     */
    private int parity = 0;
    /**
     * Starts at 1, so the label page in drawOptions defaults to 96; values 4 and 6 pick the
     * two-image front layout.
     */
    private int gameMode = 1;
    public Image[] frontImages = null;
    public Image[] backImages;
    public Image[] backgroundTiles = null;
    public Image[] rightImages;
    private boolean bonusVisible;
    private int bonusAmount;
    /**
     * Row of the cursor in the five-item list, counted in steps of boxHeight / 7 from two steps
     * above the screen centre.
     */
    public static int menuChoice;
    /**
     * Selects the dialog layout: 2 is the tip viewer, 1 is the settings list, any other value is
     * the five-item list, and 6 or 7 also adds the confirmation box.
     */
    public static int menuState;
    /**
     * Tip page shown in state 2; only 0 to 7 draw text, and the counter shows this value plus one.
     */
    public static int itemIndex;
    /**
     * In state 1, zero shows the four-row settings list and any other value shows the six-entry
     * list.
     */
    public static int offsetX;
    public static int offsetY;

    /**
     * Dialog size for every state except 2, which always uses 122 by 122.
     */
    private static int boxWidth;
    private static int boxHeight;

/**
 * Draws the frame first, then the contents of the state, so text and cursor sprites end up on top
 * of the fill.
 */
private void drawDialog(final Graphics g) {
        final int menuBoxW = (BoardPanel.menuState == 2) ? 122 : BoardPanel.boxWidth;
        final int menuBoxH = (BoardPanel.menuState == 2) ? 122 : BoardPanel.boxHeight;
        final int menuCenterX = GameBase.screenCenterX;
        // Despite its name this is the box's top edge, half its height above the screen centre;
        // with the 122 box it is screenCenterY - 61.
        final int menuCenterY = GameBase.screenCenterY - menuBoxH / 2;
        // These stay zero unless the state is 6 or 7, and the code that reads them runs only in
        // those states, so the zeros are never drawn.
        int subBoxW = 0;
        int subBoxH = 0;
        int subCenterX = 0;
        int subCenterY = 0;

        GfxUtil.fillRect(g, menuCenterX - menuBoxW / 2, menuCenterY, menuBoxW, menuBoxH, 5944061);
        // The inner fill is inset by 2 on every side, which leaves a 2-pixel border of the first
        // fill colour.
        GfxUtil.fillRect(g, menuCenterX - menuBoxW / 2 + 2, menuCenterY + 2, menuBoxW - 4, menuBoxH - 4, 1390713);

        // Strips 3 pixels thick extend the box past its edges, and they are shortened at the ends
        // so that the corner sprites drawn below cover the corners.
        GfxUtil.fillRect(g, menuCenterX - menuBoxW / 2 + 3, menuCenterY - 3, menuBoxW - 6, 3, 1390713);
        GfxUtil.fillRect(g, menuCenterX - menuBoxW / 2 + 3, menuCenterY + menuBoxH, menuBoxW - 6, 3, 1390713);

        GfxUtil.fillRect(g, menuCenterX - menuBoxW / 2 - 3, menuCenterY + 4, 3, menuBoxH - 8, 1390713);
        GfxUtil.fillRect(g, menuCenterX + menuBoxW / 2, menuCenterY + 4, 3, menuBoxH - 8, 1390713);

        // Sprites 14 to 17 go on the four corners, each shifted by its own entry in spriteOffsetX
        // and spriteOffsetY so that its anchor sits exactly on the corner.
        GfxUtil.drawImage(g, menuCenterX - menuBoxW / 2 - GameBase.spriteOffsetX[14], menuCenterY - GameBase.spriteOffsetY[14], GameBase.sprites[14]);
        GfxUtil.drawImage(g, menuCenterX - menuBoxW / 2 - GameBase.spriteOffsetX[15], menuCenterY + menuBoxH - GameBase.spriteOffsetY[15], GameBase.sprites[15]);
        GfxUtil.drawImage(g, menuCenterX + menuBoxW / 2 - GameBase.spriteOffsetX[16], menuCenterY - GameBase.spriteOffsetY[16], GameBase.sprites[16]);
        GfxUtil.drawImage(g, menuCenterX + menuBoxW / 2 - GameBase.spriteOffsetX[17], menuCenterY + menuBoxH - GameBase.spriteOffsetY[17], GameBase.sprites[17]);

        // States 6 and 7 draw a second framed box over the menu
        if (BoardPanel.menuState == 6 || BoardPanel.menuState == 7) {
            subBoxW = cMidlet.screenWidth;
            subBoxH = 50;
            subCenterX = GameBase.screenCenterX;
            // Width is the full screen and height is 50, so a top of centre - 25 centres the box
            // vertically.
            subCenterY = GameBase.screenCenterY - 25;
        }

        if (BoardPanel.menuState == 2) {
            final int tipX = GameBase.screenCenterX;
            final int tipY = GameBase.screenCenterY - 67;

            // Each tip loads a heading page (50 for item 0, 51 for items 1 to 4, 52 for items 5 to
            // 7) in font 0, then a body page numbered 55 + itemIndex in font 1; item 2 passes the
            // two final drawPage values in the other order from the rest.
            switch (BoardPanel.itemIndex) {
                case 0: {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(50, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(55, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 1: {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(51, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(56, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 2: {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(51, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 0, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(57, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 1, 0);
                    break;
                }
                case 3: {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(51, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(58, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 4:
                {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(51, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(59, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 5:
                {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(52, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(60, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 6:
                {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(52, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(61, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 7: {
                    TextRenderer.selectFont(0);
                    super.textRenderer.loadPageBytes(52, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textRenderer.loadPageBytes(62, 18, 10, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
            }

            // Below the text sits a counter, sprite 18 at centre + 58, with the numbers at centre
            // + 50; for itemIndex 0 it shows 1 and the fixed total 8.
            GfxUtil.drawImage(g, GameBase.screenCenterX - GameBase.spriteOffsetX[18], GameBase.screenCenterY + 73 - 15 - GameBase.spriteOffsetY[18], GameBase.sprites[18]);
            GfxUtil.drawNumber(g, null, GameBase.screenCenterX - 16, GameBase.screenCenterY + 65 - 15, BoardPanel.itemIndex + 1, 0, true);
            GfxUtil.drawNumber(g, null, GameBase.screenCenterX + 12, GameBase.screenCenterY + 65 - 15, 8, 0, true);

            // Sprites 19 and 20 sit 25 pixels left and 28 pixels right of centre, on either side
            // of the counter.
            GfxUtil.drawImage(g, GameBase.screenCenterX - 25 - GameBase.spriteOffsetX[19], GameBase.screenCenterY + 68 - 15 - GameBase.spriteOffsetY[19], GameBase.sprites[19]);
            GfxUtil.drawImage(g, GameBase.screenCenterX + 28 - GameBase.spriteOffsetX[20], GameBase.screenCenterY + 68 - 15 - GameBase.spriteOffsetY[20], GameBase.sprites[20]);

            drawComboBanner(g, 26, 2, true);
        }
        else if (BoardPanel.menuState == 1) {
            // Only the six-entry branch reads this, where cMidlet.language chooses the cursor row.
            int ci = cMidlet.language;
            final int oy = GameBase.screenTop + 40;
            TextRenderer.selectFont(1);
            if (BoardPanel.offsetX == 0) {
                // Labels load from pages 20 to 23, one every 20 pixels, and their values go 35
                // pixels right of centre.
                for (int i = 0; i < 4; ++i) {
                    super.textRenderer.loadPageBytes(20 + i, 18, 2, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, GameBase.screenCenterX - 35, oy + i * 20, 4, 1);
                }
                // Row 0 shows page 25 when soundEnabled is true and page 24 otherwise; row 2 uses
                // the same mapping for optionEnabled.
                if (!cMidlet.soundEnabled) {
                    super.textRenderer.loadPageBytes(24, 18, 2, 1, GameBase.fntHolder);
                }
                else {
                    super.textRenderer.loadPageBytes(25, 18, 2, 1, GameBase.fntHolder);
                }
                TextRenderer.drawPage(g, GameBase.screenCenterX + 35, oy + 0, 4, 1);
                // Row 1 is a plain number, 5 - intCache; with intCache at 2 it shows 3, and a
                // cache above 5 would show a negative value.
                TextRenderer.drawString(g, GameBase.screenCenterX + 35, oy + 20, Integer.toString(5 - GameBase.intCache), 1);
                if (GameBase.optionEnabled) {
                    super.textRenderer.loadPageBytes(25, 18, 2, 1, GameBase.fntHolder);
                }
                else {
                    super.textRenderer.loadPageBytes(24, 18, 2, 1, GameBase.fntHolder);
                }
                TextRenderer.drawPage(g, GameBase.screenCenterX + 35, oy + 40, 4, 1);
                // The cursor moves 20 pixels per offsetY row, in step with the labels; row 3 has a
                // label but no value.
                GfxUtil.drawImage(g, GameBase.screenCenterX - 39 - GameBase.spriteOffsetX[13], oy + 12 + BoardPanel.offsetY * 20 - GameBase.spriteOffsetY[13], GameBase.sprites[13]);
                drawComboBanner(g, 7, 1, true);
                drawComboBanner(g, 26, 2, false);
            }
            else {
                // Six icon and text pairs are spaced 15 pixels apart, with text pages 1 to 6 read
                // from block 30 instead of block 18.
                for (int j = 0; j < 6; ++j) {
                    GfxUtil.drawImage(g, GameBase.screenCenterX - 35, oy - 4 + 15 * j, super.listIcons[j]);
                    super.textRenderer.loadPageBytes(j + 1, 30, 2, 1, GameBase.fntHolder);
                    TextRenderer.drawPage(g, GameBase.screenCenterX - 5, oy - 5 + j * 15, 1, 1);
                }
                GfxUtil.drawImage(g, GameBase.screenCenterX - 39 - GameBase.spriteOffsetX[13], oy + 8 + 15 * ci - GameBase.spriteOffsetY[13], GameBase.sprites[13]);
                drawComboBanner(g, 7, 1, true);
            }
        }
        else {
            // Uses boxHeight instead of menuBoxH, which is the same thing here because state 2
            // never reaches this branch; with boxHeight 100 the step is 100 / 7 = 14, so row 0
            // sits 28 pixels above the centre.
            GfxUtil.drawImage(g, GameBase.screenCenterX - menuBoxW / 2 + 2, GameBase.screenCenterY - 8 - BoardPanel.boxHeight / 7 * 2 + BoardPanel.boxHeight / 7 * BoardPanel.menuChoice, GameBase.sprites[13]);
            TextRenderer.selectFont(0);
            for (int i = 0; i < 5; ++i) {
                // Pages 111 to 115 fill five rows, and the cursor sprite sits 2 pixels higher than
                // the text on the same row.
                super.textRenderer.loadPageBytes(111 + i, 25, 14, 1, GameBase.fntHolder);
                TextRenderer.drawPage(g, GameBase.screenCenterX - menuBoxW / 2 + 25, GameBase.screenCenterY - 10 - BoardPanel.boxHeight / 7 * 2 + BoardPanel.boxHeight / 7 * i, 1, 0);
            }
            drawComboBanner(g, 7, 1, true);
            // Other states stop here; only 6 and 7 get the full-width box set up earlier.
            if (BoardPanel.menuState != 6 && BoardPanel.menuState != 7) {
                return;
            }

            // The same frame pattern as the main box, drawn last so that it covers the list.
            GfxUtil.fillRect(g, subCenterX - subBoxW / 2, subCenterY, subBoxW, subBoxH, 5944061);
            GfxUtil.fillRect(g, subCenterX - subBoxW / 2 + 2, subCenterY + 2, subBoxW - 4, subBoxH - 4, 1390713);

            GfxUtil.fillRect(g, subCenterX - subBoxW / 2 + 3, subCenterY - 3, subBoxW - 6, 3, 1390713);
            GfxUtil.fillRect(g, subCenterX - subBoxW / 2 + 3, subCenterY + subBoxH, subBoxW - 6, 3, 1390713);

            GfxUtil.fillRect(g, subCenterX - subBoxW / 2 - 3, subCenterY + 4, 3, subBoxH - 8, 1390713);
            GfxUtil.fillRect(g, subCenterX + subBoxW / 2, subCenterY + 4, 3, subBoxH - 8, 1390713);

            GfxUtil.drawImage(g, subCenterX - subBoxW / 2 - GameBase.spriteOffsetX[14], subCenterY - GameBase.spriteOffsetY[14], GameBase.sprites[14]);
            GfxUtil.drawImage(g, subCenterX - subBoxW / 2 - GameBase.spriteOffsetX[15], subCenterY + subBoxH - GameBase.spriteOffsetY[15], GameBase.sprites[15]);
            GfxUtil.drawImage(g, subCenterX + subBoxW / 2 - GameBase.spriteOffsetX[16], subCenterY - GameBase.spriteOffsetY[16], GameBase.sprites[16]);
            GfxUtil.drawImage(g, subCenterX + subBoxW / 2 - GameBase.spriteOffsetX[17], subCenterY + subBoxH - GameBase.spriteOffsetY[17], GameBase.sprites[17]);

            TextRenderer.selectFont(1);
            final TextRenderer renderer = super.textRenderer;
            // State 6 loads page 117 and state 7 loads page 116.
            final int n = (BoardPanel.menuState == 6) ? 117 : 116;
            renderer.loadPageBytes(n, 18, 14, 1, GameBase.fntHolder);
            TextRenderer.drawPage(g, GameBase.screenCenterX, GameBase.screenCenterY - 10, 1, 0);
            drawComboBanner(g, 9, 1, true);
            drawComboBanner(g, 10, 2, false);
        }
    }

    /**
     * Clears the screen to 0 first, because the 256 by 320 tile area may not cover every display
     * size.
     */
    private void drawOptions(final Graphics g) {
        GfxUtil.fillRect(g, 0, 0, cMidlet.screenWidth, cMidlet.screenHeight, 0);
        final int bottomY = cMidlet.screenHeight - 16;
        // Everything below is placed relative to the bottom: with screenHeight 320, bottomY is 304
        // and this is 304 - 155 = 149.
        final int bottomOffsetY = bottomY - 30 - 35 - 90;
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Ten rows of 32 and two columns of 128 start at screenCenterX - 128 and
                // screenTop, and every tile is the same parity image.
                GfxUtil.drawImage(g, GameBase.screenCenterX - 128 + j * 128, GameBase.screenTop + i * 32, this.backgroundTiles[this.parity]);
            }
        }
        if (this.gameMode == 4 || this.gameMode == 6) {
            // Modes 4 and 6 draw frontImages 0 and 1 with their tops at bottomY - 67; every other
            // mode draws frontImages 2 at bottomY - 128 instead.
            GfxUtil.drawImage(g, GameBase.screenCenterX - BoardPanel.barOffsetX[0], bottomY - 30 - 35 - 45 + 43 - BoardPanel.barOffsetY[0], this.frontImages[0]);
            GfxUtil.drawImage(g, GameBase.screenCenterX - BoardPanel.barOffsetX[1], bottomY - 30 - 35 - 45 + 43 - BoardPanel.barOffsetY[1], this.frontImages[1]);
        }
        else {
            GfxUtil.drawImage(g, GameBase.screenCenterX - BoardPanel.barOffsetX[2], bottomY - 30 - 53 - 45 - BoardPanel.barOffsetY[2], this.frontImages[2]);
        }
        if (this.phase == 2) {
            GfxUtil.drawImage(g, GameBase.labelX, bottomOffsetY - 24, this.rightImages[2]);
            TextRenderer.selectFont(0);
            // The mode label page is 95 + gameMode, drawn over rightImages[2] at labelX.
            super.textRenderer.loadPageBytes(95 + this.gameMode, 25, 14, 1, GameBase.fntHolder);
            TextRenderer.drawPage(g, GameBase.labelX, bottomOffsetY - 24, 1, 1);
        }
        if (this.bonusVisible) {
            // The bonus figure is drawn from the shared sprite digits 75 pixels right of centre,
            // on top of backImages[0].
            GfxUtil.drawImage(g, GameBase.screenCenterX + 70 - BoardPanel.bannerOffsetX[0], bottomOffsetY - 14 + 8 - BoardPanel.bannerOffsetY[0], this.backImages[0]);
            GameBase.drawSpriteNumber(g, GameBase.sprites, GameBase.screenCenterX + 75, bottomOffsetY - 14 + 23, this.bonusAmount, 1, true);
        }
    }
}
