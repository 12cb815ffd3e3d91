/*
 * Fills this screen's image arrays from named image packs and draws a number along the bottom of
 * the screen. Each loader calls openImagePack, which returns the loop bound, then reads frames by
 * index through the inherited imagePack and closes the pack. The loaders only write into the
 * arrays, so each array must be allocated beforehand with enough slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    public Image[] comboNoImages = null;

    public Image[] frontImages = null;

    public Image[] backImages;

    public Image[] backgroundTiles = null;

    public Image[] highlightImages = null;

    public Image[] badgeImages;

    public Image[] barImages = null;

    public Image[] badgeImages3 = null;

    /**
     * Static, so one score is shared by every GameScreen instance.
     */
    public static int score;

    public static final int[] baseY;

    public static final int[] frameOffsets;

    private void loadPanelImages() {
        int index = 0;

        int count;
        // The returned count decides how many frames are copied, so frontImages needs at least
        // that many slots. A count of zero copies nothing but still closes the pack.
        for(count = this.openImagePack("panel"); index < count; ++index) {
            this.frontImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadGameBkImages() {
        int unusedIndex = 0;
        int count = this.openImagePack("game_bk");

        for(int index = 0; index < count; ++index) {
            this.backImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadTileImages() {
        int index = 0;

        int count;
        for(count = this.openImagePack("tile"); index < count; ++index) {
            this.backgroundTiles[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadStartImages() {
        int index = 0;

        int count;
        for(count = this.openImagePack("start_img"); index < count; ++index) {
            this.highlightImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    // Leaves the pack open, unlike the bulk loaders
    private Image getFaceImage(int index) {
        Object image = null;
        int count = this.openImagePack("face");
        image = super.imagePack.getImage(index);
        return (Image)image;
    }

    private void loadFaceImages() {
        int count = this.openImagePack("face");

        // Reads exactly six frames whatever the pack reports, so barImages needs six slots.
        for(int index = 0; index < 6; ++index) {
            this.barImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadResultWinImages() {
        int index = 0;

        int count;
        for(count = this.openImagePack("result_win"); index < count; ++index) {
            this.badgeImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadComboNoImages() {
        int count = this.openImagePack("comboNo");

        // Always copies eleven frames and ignores the returned count.
        for(int index = 0; index < 11; ++index) {
            this.comboNoImages[index] = super.imagePack.getImage(index);
        }

        super.imagePack.close();
    }

    private void loadCombo2Images() {
        int count = this.openImagePack("combo2");

        // The combo2 pack's frames of interest start at index 6
        for(int index = 0; index < 4; ++index) {
            // Frames 6 to 9 land in slots 0 to 3; for example, index 3 reads frame 9.
            this.badgeImages3[index] = super.imagePack.getImage(6 + index);
        }

        super.imagePack.close();
    }

    private void drawComboBanner(Graphics graphics, int value, int align, boolean withBackground) {
        // The strip is 13 pixels tall from screenHeight - 13 and reaches 2 pixels past the bar on
        // each side. The one-pixel line sits at screenHeight - 11, the row the number is drawn on.
        if(withBackground) {
            GraphicsUtil.fillRect(graphics, BaseScreen.barX - 2, cMidlet.screenHeight - 13, BaseScreen.barWidth + 4, 13, 0);
            GraphicsUtil.fillRect(graphics, BaseScreen.barX - 2, cMidlet.screenHeight - 11, BaseScreen.barWidth + 4, 1, 8482483);
        }

        TextRenderer.setFont(0);
        // Align 0 centres the number on centerX, 1 anchors it at x = 1 and 2 anchors it at the
        // right edge. Any other value sets the font but draws nothing.
        switch(align) {
            case 0:
                super.numberText.setNumber(value, 25, 2, 1, BaseScreen.textColor);
                TextRenderer.draw(graphics, BaseScreen.centerX, cMidlet.screenHeight - 11, 1, 0);
                break;
            case 1:
                super.numberText.setNumber(value, 25, 2, 1, BaseScreen.textColor);
                TextRenderer.draw(graphics, 1, cMidlet.screenHeight - 11, 1, 1);
                break;
            case 2:
                super.numberText.setNumber(value, 25, 2, 1, BaseScreen.textColor);
                TextRenderer.draw(graphics, cMidlet.screenWidth, cMidlet.screenHeight - 11, 1, 2);
        }

    }

}
