/*
 * Runs the front-end screens that come before play: a scrolling main list, a settings list with a
 * language picker, two paged text viewers, a per-entry statistics view, an exit prompt, a stage
 * chooser with score-paid unlocks and upgrades, and two notice screens that hand off to
 * midlet.boardPanel. The static field state picks the branch that onPaint, onKeyPressed and
 * onUpdate take, and the private enter methods are the only places that change it apart from the
 * key handler itself. Each enter method sets state and then allocates and fills the image arrays
 * its screen draws, so an array must be loaded before the first paint in that state. Image sets
 * come from "/data/<name>.mgd" archives through super.loader and are set to null when a screen is
 * left, before System.gc, so that only the current sets stay in memory. onUpdate advances
 * animFrame each tick up to a per-state cap, and the key handlers reset it to 0 on every move,
 * which restarts the slide and blink effects.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out every screen relative to cursorX, cursorY, drawX and drawY, which are read here but
 * never assigned, and draws text by loading a numbered page from textData and then drawing it.
 */
public final class GameScreen extends GameScreen2
{
    /**
     * Filled from the "mmain" archive into 25 slots; slots 0 and 1 draw the main-list cursor, slot
     * 2 sits behind every row, slots 3 to 23 are the row pictures and slot 24 sits at the top.
     */
    public Image[] mainImages = null;
    /**
     * Three images from the "doc" archive, used in the corners of the main list and of the notice
     * screens.
     */
    public Image[] docImages = null;
    /**
     * One image per stage, seven in all, placed by loadStageImages in the order given by
     * cMidlet.stageSlots rather than by stage number.
     */
    public Image[] stageImages = null;
    /**
     * Five images from the "stage3" archive drawn around the stage picture; slot 0 marks stages
     * whose rankInitials entry is 0.
     */
    public Image[] bonusImages = null;
    /**
     * Nine images from the "icon" archive: slots 0 to 6 are the row of entries in the statistics
     * view, and slots 7 and 8 alternate as the marker over the chosen entry.
     */
    public Image[] icons = null;
    /**
     * Two images from the "result_win" archive: the bar backing and the marker that rides on the
     * end of the bar.
     */
    public Image[] resultImages = null;

    /**
     * Settings sub-view: 0 shows the four setting rows and 1 shows the six-language list, toggled
     * by confirming on row 3.
     */
    private static int subMenu = 0;
    /**
     * Animation step shared by all states; it is reset to 0 on each move and onUpdate raises it to
     * 5 in states 0 and 2, and to 8 in state 7 so it stays a valid slideSpeeds index.
     */
    private static int animFrame;
    /**
     * Must be true for onUpdate to advance animFrame; every handler that resets animFrame also
     * sets it.
     */
    private static boolean animating;
    /**
     * Direction of the last stage move: key 5 sets it and key 2 clears it, which chooses the side
     * the stage picture slides in from and which side image shakes.
     */
    private static boolean facingRight;

    /**
     * Screen selector read by onPaint, onKeyPressed and onUpdate: 0 main list, 2 settings, 3
     * eight-page viewer, 4 three-page viewer, 5 statistics, 6 exit prompt, 7 stage chooser, 8 and
     * 21 the two notice screens.
     */
    public static int state = 0;
    /**
     * Highlighted main-list row, kept in 0..itemCount-1 by wrapping; initMenu leaves it unchanged,
     * so returning to the list keeps the last row.
     */
    public static int selected = 0;
    /**
     * Current page of the state-3 viewer, 0..slotCount-1; onPaint has cases 0 to 7, which matches
     * a slotCount of 8.
     */
    public static int optionIndex;
    /**
     * Highlighted settings row, wrapping over 0..3.
     */
    public static int menuIndex;
    /**
     * Toggled between 0 and 1 by keys 2 and 5 while subState is 2, and reset to 0 when state 21 is
     * entered.
     */
    public static int noticeChoice;
    /**
     * Page of the state-4 viewer, wrapping over 0..2.
     */
    public static int infoPage;
    /**
     * Counts onUpdate calls; reset to 0 when the stage chooser opens.
     */
    public static int tick;
    /**
     * Number of main-list rows: 7 when cMidlet.moreGames is set, otherwise 6.
     */
    public static int itemCount;
    /**
     * Page count of the state-3 viewer; it also sets the wrap point for optionIndex and the second
     * number of the page counter.
     */
    public static int slotCount;

    /**
     * Horizontal offset per main-list row, indexed by row number up to 6, so the top rows sit
     * further left; for example row 0 is drawn 50 pixels left of row 3.
     */
    public static final int[] xOffsets = new int[]{ -50, -20, -10, 0, 0, 0, 0 };
    /**
     * Nine steps indexed by animFrame in state 7; the last entry is 0 so the picture comes to rest
     * at drawX once onUpdate reaches its cap of 8.
     */
    public static final int[] slideSpeeds = new int[]{ 200, 200, 20, 10, 5, 3, 2, 1, 0 };
    /**
     * Anchor offsets subtracted from the draw point of icons[i] so that each icon lands with the
     * same reference point; entries 7 and 8 belong to the blinking marker.
     */
    public static final int[] iconDx = new int[]{ 7, 7, 7, 7, 7, 7, 7, 10, 10 };
    public static final int[] iconDy = new int[]{ 14, 14, 14, 14, 14, 14, 14, 17, 17 };
    /**
     * Anchor offsets for the bonusImages drawn in state 7; index 1 pairs with bonusImages[2],
     * index 2 with bonusImages[1], and indices 3 and 4 with bonusImages[3] and [4].
     */
    public static final int[] shadowDx = new int[]{ 21, 10, 0, 3, 3 };
    public static final int[] shadowDy = new int[]{ 10, 8, 8, 3, 2 };
    /**
     * Anchor offsets for mainImages, one per slot in the same order, so 25 entries match the 25
     * slots of the array.
     */
    public static final int[] imgDx = new int[]{
        47, 44, 13, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 0
    };
    public static final int[] imgDy = new int[]{
        9, 2, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 6
    };
    /**
     * Anchor offsets for docImages[0..2] in the notice screens.
     */
    public static final int[] docDx = new int[]{ 30, 3, 0 };
    public static final int[] docDy = new int[]{ 49, 32, 0 };

    /**
     * Width and height of the drawing area, copied from menuX and menuY by onStageChange; with
     * cursorX and cursorY they form the clip rectangle that onPaint sets.
     */
    public static int screenW;
    public static int screenH;
    /**
     * Vertical spacing between main-list rows; initMenu sets it to 22 for seven rows and 25 for
     * six.
     */
    public static int rowStep;
    /**
     * Height of each bgColors band, one eighteenth of the screen height; for example a screen
     * height of 320 gives 17 pixels, because integer division drops the remainder.
     */
    public int bandHeight;
    /**
     * Entry chosen in the statistics view, 0..6; it hides GameScreen2.level, so code that means
     * the inherited field writes GameScreen2.level in full.
     */
    public static int level = 0;
    /**
     * Sum of both rankScores rows over seven entries, written by sumStats.
     */
    public static int totalStat;
    /**
     * Overlay inside state 7: 0 browsing, 1 unlock prompt, 2 notice shown after a purchase fails
     * for lack of score, 3 upgrade prompt.
     */
    public static int subState;
    /**
     * Answer in the unlock prompt: 0 goes ahead with the purchase and 1 returns to browsing.
     */
    public static int confirmChoice;
    /**
     * Answer in the upgrade prompt: 1 buys the upgrade; it is preset to 1 only when score is at
     * least 20, and its value is passed to setLevel after a purchase.
     */
    public static int upgradeChoice;
    /**
     * Fourteen images from the "lvIcon" archive, indexed by the rankNames value of the current
     * stage in both score columns.
     */
    public Image[] levelIcons = null;

    static
    {
        // Tables that nothing reads.
        byte[] orderTable = new byte[]{ 8, 6, 7, 10, 9, 11, 0, 1, 3, 2, 4, 5, 12, 17, 14, 13, 15, 16, 19, 20, 21, 22, 23, 18 };
        int[] colorTable = new int[]{ 15449194, 15449194, 15383658, 15449966, 15647604, 15846013, 16044936, 16243603, 16442013, 16640679 };
        int[] offsetTable = new int[]{ -240, -240, -100, 5, -5, -8, 0, 0 };
        int[] widthTable = new int[]{ 35, 12, 6 };
        int[] heightTable = new int[]{ 44, 41, 17 };
    }

    /**
     * Does no work; screens and images are set up later by onStageChange.
     */
    public GameScreen()
    {
    }

    /**
     * Mode -1 opens the main list and mode 0 goes straight to the stage chooser; any other mode
     * only refreshes the screen size and requests a repaint.
     */
    public final void onStageChange(int mode)
    {
        setFullScreenMode(true);
        // Copied on every call, so a later layout uses the size current when the screen was
        // entered.
        screenW = menuX;
        screenH = menuY;
        switch (mode)
        {
            case -1:
                initMenu();
                break;

            case 0:
                startGame();
                break;
        }
        markFullRepaint();
    }

    /**
     * Sets up the main list and reloads both of its image sets; every back action in the other
     * states returns here.
     */
    private void initMenu()
    {
        cMidlet.playSound(22, true);
        state = 0;
        // Clears the inherited level as well as this class's own fields, so the stage upgrade
        // chosen earlier does not carry over to the menu.
        GameScreen2.level = 0;
        animFrame = 0;
        animating = true;
        // Sizes the bands drawn by drawBackground to the full screen height, not to screenH.
        bandHeight = cMidlet.screenHeight / 18;
        if (cMidlet.moreGames)
        {
            itemCount = 7;
            // itemCount was just set to 7, so the test picks 22; seven rows then span 6 × 22 = 132
            // pixels from the first row.
            rowStep = itemCount == 6 ? 27 : (itemCount == 7 ? 22 : 19);
        }
        else
        {
            itemCount = 6;
            // itemCount was just set to 6, so the test picks 25; six rows span 5 × 25 = 125
            // pixels.
            rowStep = itemCount == 5 ? 26 : (itemCount == 6 ? 25 : 22);
        }
        slotCount = 8;
        // A new array is allocated before loading, because loadMainImages writes into whatever
        // array mainImages holds and earlier calls may have set it to null.
        mainImages = new Image[25];
        loadMainImages();
        docImages = new Image[3];
        loadDocImages();
    }

    /**
     * Opens the eight-page viewer at its first page.
     */
    private static void enterDialog()
    {
        state = 3;
        optionIndex = 0;
    }

    /**
     * Opens settings on the four-row view and loads the six flagImages that the language list
     * draws.
     */
    private void enterMenu()
    {
        menuIndex = 0;
        subMenu = 0;
        // The old reference is dropped before the new array is allocated, so only one flag set is
        // reachable during loading.
        flagImages = null;
        flagImages = new Image[6];
        loadFlagImages();
        state = 2;
    }

    /**
     * Opens the three-page viewer at page 0.
     */
    private static void enterInfo()
    {
        infoPage = 0;
        state = 4;
    }

    /**
     * Switches to the exit prompt; it loads nothing and draws only the background and a panel.
     */
    private static void enterExitDialog()
    {
        state = 6;
    }

    /**
     * Adds rankScores[0][i] and rankScores[1][i] for i from 0 to 6; for example seven pairs of 10
     * and 5 give 105, which is both stored in totalStat and returned.
     */
    private static int sumStats()
    {
        totalStat = 0;
        for (int i = 0; i < 7; i++)
        {
            totalStat += rankScores[0][i] + rankScores[1][i];
        }
        return totalStat;
    }

    /**
     * Opens the statistics view on entry 0 and loads the bar images and the entry icons it draws.
     */
    private void enterGameInfo()
    {
        state = 5;
        level = 0;
        sumStats();
        resultImages = new Image[2];
        loadResultImages();
        icons = new Image[9];
        loadIcons();
    }

    /**
     * Opens the stage chooser on its browsing overlay, first dropping the main-list images so they
     * are not held while the stage sets load.
     */
    private void enterGameState()
    {
        unloadMainImages();
        animFrame = 0;
        state = 7;
        subState = 0;
        confirmChoice = 0;
        upgradeChoice = 0;
        // upgradeChoice was just set to 0, so setLevel always receives 0 here.
        GameScreen2.setLevel(upgradeChoice);
        tick = 0;
        // Must run before loadStageImages, which uses cMidlet.nextSlot as the next free slot in
        // stageImages.
        cMidlet.resetStageSlots();
        stageImages = new Image[7];
        // The two calls are both needed: the first loads the images of stages with a non-zero
        // stageState and flips cMidlet.stage1Loaded, the second loads those with stageState 0. Together
        // they give every stage one slot, so the 7-element array holds exactly one image per
        // stage.
        stageImages = loadStageImages(stageImages);
        stageImages = loadStageImages(stageImages);
        // Five slots match the five bonusImages indices that state 7 draws.
        bonusImages = new Image[5];
        loadBonusImages();
        // Fourteen slots cover every value that rankNames may use as an index when state 7 draws
        // the score columns.
        levelIcons = new Image[14];
        loadLevelIcons();
        cMidlet.playSound(23, true);
    }

    /**
     * Route taken by onStageChange(0): unlike onSelect's route it reloads mmain after entering
     * state 7, so mainImages is not null while the chooser is shown.
     */
    private void startGame()
    {
        enterGameState();
        mainImages = new Image[25];
        loadMainImages();
    }

    /**
     * Opens notice screen 8, whose text page is chosen by the current stage, timer, and reloads
     * doc because the chooser does not load it.
     */
    private void enterDocInfo()
    {
        state = 8;
        docImages = null;
        docImages = new Image[3];
        loadDocImages();
    }

    /**
     * Opens notice screen 21, which takes different text and different keys from state 8.
     */
    private void enterDocInfoAlt()
    {
        state = 21;
        docImages = null;
        docImages = new Image[3];
        loadDocImages();
        noticeChoice = 0;
    }

    /**
     * Clears the whole screen, then clips to the drawing area so that each state's layer, drawn
     * from the same base positions, stays inside it.
     */
    public final void onPaint(Graphics g)
    {
        GfxUtil.fillRect(g, 0, 0, cMidlet.screenWidth, cMidlet.screenHeight, 0);
        g.setClip(cursorX, cursorY, menuX, menuY);
        int dlgKey = 0;
        switch (state)
        {
            case 0:
                drawBackground(g);
                // imgDx[24] and imgDy[24] are 0 and 6, so the top image's anchor sits at (cursorX
                // + 85, cursorY + 4).
                GfxUtil.drawImage(g, cursorX + 85 - imgDx[24], cursorY + 10 - imgDy[24], mainImages[24]);
                TextRenderer.selectFont(0);
                // With seven rows, rows 5 and 6 take fixed text pages and the other rows take page
                // 0x0D + selected; for example selected 2 loads page 0x0F. The caption moves right
                // 2 pixels per animFrame, 10 pixels at frame 5.
                if (cMidlet.moreGames)
                {
                    if (selected == 5)
                    {
                        textDrawer.loadPageBytes(0x41, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, (cursorX + screenW / 4 + animFrame * 2) - 35, drawY - 15, 4, 1);
                    }
                    else
                    if (selected == 6)
                    {
                        textDrawer.loadPageBytes(0x12, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, (cursorX + screenW / 4 + animFrame * 2) - 35, drawY - 15, 4, 1);
                    }
                    else
                    {
                        textDrawer.loadPageBytes(0x0D + selected, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, (cursorX + screenW / 4 + animFrame * 2) - 35, drawY - 15, 4, 1);
                    }
                }
                else
                {
                    // Without moreGames every row uses page 0x0D + selected, and the caption sits
                    // 10 pixels higher than in the seven-row layout.
                    textDrawer.loadPageBytes(0x0D + selected, 30, 2, 1, textData);
                    TextRenderer.drawPage(g, (cursorX + screenW / 4 + animFrame * 2) - 35, drawY - 25, 4, 1);
                }
                drawRows(g);
                drawTextAligned(g, 12, 1);
                break;

            case 7:
            {
                drawBackground(g);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x1B, 20, 2, 1, textData);
                TextRenderer.drawPage(g, cursorX + 50, cursorY, 1, 0);
                int shake;
                // For frames 0 to 3 the side image on the moving side is pushed out by animFrame
                // pixels, and after that it returns to rest.
                if (animFrame < 4)
                {
                    shake = animFrame;
                }
                else
                {
                    shake = 0;
                }
                if (facingRight)
                {
                    GfxUtil.drawImage(g, (drawX + 63) + shake - shadowDx[1], (drawY - 25) - shadowDy[1], bonusImages[2]);
                    GfxUtil.drawImage(g, drawX - 64 - shadowDx[2], (drawY - 25) - shadowDy[2], bonusImages[1]);
                }
                else
                {
                    GfxUtil.drawImage(g, (drawX + 63) - shadowDx[1], (drawY - 25) - shadowDy[1], bonusImages[2]);
                    GfxUtil.drawImage(g, drawX - 64 - shake - shadowDx[2], (drawY - 25) - shadowDy[2], bonusImages[1]);
                }
                // slideSpeeds shrinks toward 0 as animFrame rises, so the picture starts offset
                // and slides in to centre. For example, with facingRight and animFrame 2, x is
                // drawX + 20; at the last frame it is drawX.
                int x = drawX + (facingRight ? slideSpeeds[animFrame] : -slideSpeeds[animFrame]);
                int y = drawY;
                // cMidlet.stageSlots maps the stage number to its slot in stageImages, as filled by
                // loadStageImages. The image is centred on x with its bottom edge on y.
                GfxUtil.drawImage(g, x - stageImages[cMidlet.stageSlots[timer]].getWidth() / 2, y - stageImages[cMidlet.stageSlots[timer]].getHeight(), stageImages[cMidlet.stageSlots[timer]]);
                // Together with the test below, the stage name is drawn on frames 0 to 2 and 6 to
                // 8 and is hidden on frames 3 to 5, so it blinks once after each move.
                if (animFrame > 5)
                {
                    TextRenderer.selectFont(0);
                    textDrawer.loadPageBytes(0x1D + timer, 20, 2, 1, textData);
                    TextRenderer.drawPage(g, x, cursorY + 20, 4, 0);
                }
                if (animFrame < 3)
                {
                    TextRenderer.selectFont(0);
                    textDrawer.loadPageBytes(0x1D + timer, 20, 2, 1, textData);
                    TextRenderer.drawPage(g, x, cursorY + 20, 4, 0);
                }
                // Shown only for stages whose rankInitials entry is 0, the same test that makes
                // confirm open the unlock prompt.
                if (rankInitials[timer] == 0)
                {
                    GfxUtil.drawImage(g, drawX - bonusImages[0].getWidth() / 2, cursorY + 45, bonusImages[0]);
                }
                // The four corner images and the eight lines below are placed from x and y, so the
                // frame slides together with the stage picture.
                GfxUtil.drawImage(g, x - 49 - shadowDx[3], y - 44 - shadowDy[3], bonusImages[3]);
                GfxUtil.drawImage(g, x - 49 - shadowDx[4], y - 2 - shadowDy[4], bonusImages[4]);
                GfxUtil.drawImage(g, x + 48 - shadowDx[4], y - 44 - shadowDy[4], bonusImages[4]);
                GfxUtil.drawImage(g, x + 48 - shadowDx[3], y - 2 - shadowDy[3], bonusImages[3]);
                g.setColor(1390713);
                g.drawLine(x - 46, y - 46, x + 45, y - 46);
                g.drawLine(x - 47, y - 47, x + 46, y - 47);
                g.drawLine(x - 46, y, x + 45, y);
                g.drawLine(x - 47, y + 1, x + 46, y + 1);
                g.drawLine(x - 52, y - 42, x - 52, y - 4);
                g.drawLine(x - 51, y - 41, x - 51, y - 5);
                g.drawLine(x + 51, y - 42, x + 51, y - 4);
                g.drawLine(x + 50, y - 41, x + 50, y - 5);
                // The box below shows two columns for the current stage: row 0 of rankNames and
                // rankScores on the left and row 1 on the right.
                int row = drawY + 33;
                GfxUtil.fillRect(g, (drawX - 80 + 2) + 10, row - 28, 156, 65, 1390713);
                GfxUtil.fillRect(g, (drawX - 80 + 4) + 10, row - 26, 152, 61, 10371326);
                textDrawer.loadPageBytes(0x25, 18, 3, 1, textData);
                TextRenderer.drawPage(g, drawX - 56, row - 26, 1, 1);
                GfxUtil.drawImage(g, drawX - 50, row - 15, levelIcons[rankNames[0][timer]]);
                GfxUtil.drawNumber(g, null, (drawX - 80 + 58), row + 16, rankScores[0][timer], 0, false);
                textDrawer.loadPageBytes(0x24, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX + 56, row - 26, 1, 2);
                GfxUtil.drawImage(g, drawX + 35, row - 15, levelIcons[rankNames[1][timer]]);
                GfxUtil.drawNumber(g, null, (drawX + 80 - 20), row + 16, rankScores[1][timer], 0, false);
                switch (subState)
                {
                    case 1:
                    {
                        drawPanel(g, drawX, y - 50, 122, 80, 0);
                        String format = TextRenderer.readUtf(0x66, textData);
                        // Searching starts at index 1, so the format must hold "%d" after its
                        // first character; a format "A%dB" gives "A100B".
                        int pos = format.indexOf("%d", 1);
                        // The price shown is fixed at 100, the same value charged for an unlock in
                        // onKeyPressed.
                        String message = format.substring(0, pos) + Integer.toString(100) + format.substring(pos + 2, format.length());
                        TextRenderer.selectFont(1);
                        TextRenderer.loadPageString(message, 18, 5, 1);
                        TextRenderer.drawPage(g, drawX - 70, y - 45, 1, 0);
                        drawTextAligned(g, 9, 1);
                        drawTextAligned(g, 10, 2);
                        break;
                    }

                    case 2:
                        drawPanel(g, drawX, y - 50, 122, 80, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x40, 18, 4, 1, textData);
                        TextRenderer.drawPage(g, drawX, y - 30, 1, 0);
                        drawTextAligned(g, 26, 2);
                        break;

                    case 3:
                        drawPanel(g, drawX, drawY - 50, 122, 100, 0);
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x67, 30, 3, 1, textData);
                        TextRenderer.drawPage(g, drawX - 50, drawY - 35, 1, 0);
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x24, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, drawX, drawY - 8, 1, 0);
                        textDrawer.loadPageBytes(0x25, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, drawX, drawY + 12, 1, 0);
                        // The pointer sits 20 pixels higher on the line for choice 1 than for
                        // choice 0, and (frameCount / 5) % 2 nudges it by 1 pixel every five
                        // frames.
                        if (upgradeChoice == 1)
                        {
                            GfxUtil.drawImage(g, (drawX - 40 + ((frameCount / 5) % 2)) - digitOffsetX[13], (drawY + 3) - digitOffsetY[13], globalImages[13]);
                        }
                        else
                        {
                            GfxUtil.drawImage(g, (drawX - 40 + ((frameCount / 5) % 2)) - digitOffsetX[13], (drawY + 23) - digitOffsetY[13], globalImages[13]);
                        }
                        drawTextAligned(g, 12, 1);
                        drawTextAligned(g, 26, 2);
                        break;
                }

                // Score is drawn under every overlay, so it shows the deduction at once after a
                // purchase.
                GfxUtil.drawImage(g, cursorX + 50 - digitOffsetX[25], (row + 34) - digitOffsetY[25], globalImages[25]);
                GfxUtil.drawNumber(g, null, drawX + 80 - 20, row + 26, score, 0, false);
                // Overlays 1 to 3 draw their own softkey labels, so the browsing labels are drawn
                // only when no overlay is open.
                if (subState == 0)
                {
                    drawTextAligned(g, 12, 1);
                    drawTextAligned(g, 26, 2);
                }
                break;
            }

            case 2:
            {
                // These locals hide the inherited menuX and menuY that hold the screen size; in
                // this case menuX equals drawX and menuY is cursorY + 20.
                int menuX = drawX;
                int menuY = cursorY + 20;
                drawBackground(g);
                drawPanel(g, menuX, menuY, 120, 110, 0);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x0E, 30, 2, 1, textData);
                TextRenderer.drawPage(g, 15, 2, 4, 1);
                TextRenderer.selectFont(1);
                if (subMenu == 0)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        textDrawer.loadPageBytes(0x14 + i, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, drawX - 35, menuY + 20 + i * 20, 4, 1);
                    }

                    if (!cMidlet.soundEnabled)
                    {
                        textDrawer.loadPageBytes(24, 30, 2, 1, textData);
                    }
                    else
                    {
                        textDrawer.loadPageBytes(25, 30, 2, 1, textData);
                    }
                    TextRenderer.drawPage(g, drawX + 35, menuY + 20 + 0, 4, 1);
                    // Shows 5 - difficulty, so difficulty 0..4 reads as 5..1; since confirm lowers
                    // difficulty and wraps 0 to 4, the shown value climbs 1, 2, 3, 4, 5 and then
                    // returns to 1.
                    TextRenderer.drawString(g, drawX + 35, menuY + 20 + 20, Integer.toString(5 - GameScreen2.difficulty), 1);
                    if (!musicOn)
                    {
                        textDrawer.loadPageBytes(24, 30, 2, 1, textData);
                    }
                    else
                    {
                        textDrawer.loadPageBytes(25, 30, 2, 1, textData);
                    }
                    TextRenderer.drawPage(g, menuX + 35, menuY + 20 + 40, 4, 1);
                    // The pointer lines up with row menuIndex at 20-pixel steps, and animFrame
                    // moves it 0 to 5 pixels right after each move.
                    GfxUtil.drawImage(g, (menuX - 45 + animFrame) - digitOffsetX[13], (menuY + 31 + 20 * menuIndex) - digitOffsetY[13], globalImages[13]);
                    drawTextAligned(g, 7, 1);
                    drawTextAligned(g, 26, 2);
                }
                else
                {
                    // Six rows at 15-pixel steps, each a flag and its language name; the pointer
                    // below follows cMidlet.language rather than menuIndex.
                    for (int i = 0; i < 6; i++)
                    {
                        GfxUtil.drawImage(g, menuX - 35, menuY + 10 + 15 * i, flagImages[i]);
                        textDrawer.loadPageBytes(1 + i, 30, 2, 1, textData);
                        TextRenderer.drawPage(g, drawX - 5, ((menuY + 9) + 15 * i), 1, 1);
                    }

                    GfxUtil.drawImage(g, (menuX - 45 + animFrame) - digitOffsetX[13], (menuY + 21 + 15 * cMidlet.language) - digitOffsetY[13], globalImages[13]);
                    drawTextAligned(g, 7, 1);
                }
                break;
            }

            case 3:
            {
                drawBackground(g);
                int x = drawX;
                int y = drawY - 60;
                dlgKey = 0;
                drawPanel(g, x, y, 122, 126, 0);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x0F, 20, 2, 1, textData);
                TextRenderer.drawPage(g, 15, 2, 4, 1);
                // Heading page 0x32 is used for page 0, 0x33 for pages 1 to 4 and 0x34 for pages 5
                // to 7, while the body page is 0x37 + optionIndex in each case.
                switch (optionIndex)
                {
                    case 0:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x32, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x37, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 1:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x33, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x38, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 2:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x33, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x39, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 3:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x33, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x3A, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 4:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x33, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x3B, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 5:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x34, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x3C, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 6:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x34, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x3D, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;

                    case 7:
                        TextRenderer.selectFont(0);
                        textDrawer.loadPageBytes(0x34, 20, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 5, 1, 0);
                        TextRenderer.selectFont(1);
                        textDrawer.loadPageBytes(0x3E, 19, 10, 1, textData);
                        TextRenderer.drawPage(g, x, y + 15, 1, 0);
                        break;
                }

                GfxUtil.drawImage(g, drawX - digitOffsetX[18], (drawY + 76 - 15) - digitOffsetY[18], globalImages[18]);
                // Page counter drawn as optionIndex + 1 next to slotCount; for example optionIndex
                // 4 shows 5 and 8.
                GfxUtil.drawNumber(g, null, drawX - 14, (drawY + 68 - 15), optionIndex + 1, 0, true);
                GfxUtil.drawNumber(g, null, drawX + 10, (drawY + 68 - 15), slotCount, 0, true);
                GfxUtil.drawImage(g, (drawX - 25) - digitOffsetX[19], (drawY + 71 - 15) - digitOffsetY[19], globalImages[19]);
                GfxUtil.drawImage(g, (drawX + 28) - digitOffsetX[20], (drawY + 71 - 15) - digitOffsetY[20], globalImages[20]);
                drawTextAligned(g, 26, 2);
                break;
            }

            case 4:
            {
                int y = cursorY + 18;
                drawBackground(g);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x11, 30, 2, 1, textData);
                TextRenderer.drawPage(g, 15, 2, 4, 1);
                drawPanel(g, drawX, y, 122, 126, 0);
                TextRenderer.selectFont(1);
                if (infoPage == 0)
                {
                    // Lines are 4 × 5 = 20 pixels apart; the middle line is drawn with a different
                    // alignment and has cMidlet.version appended after a space.
                    for (int i = 0; i < 3; i++)
                    {
                        if (i == 1)
                        {
                            textDrawer.loadPageBytes(0x7C + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX - 50, y + 5 + i * 4 * 5, 1, 1);
                            TextRenderer.drawString(g, drawX + 10, y + 5 + i * 4 * 5, " " + cMidlet.version, 1);
                        }
                        else
                        {
                            textDrawer.loadPageBytes(0x7C + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 3 + i * 4 * 5, 1, 0);
                        }
                    }
                }
                else if (infoPage == 1)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        if (i == 1)
                        {
                            textDrawer.loadPageBytes(0x7F + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + 9 + i * 4 * 5, 1, 0);
                        }
                        else
                        {
                            textDrawer.loadPageBytes(0x7F + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + i * 4 * 5, 1, 0);
                        }
                    }
                }
                else if (infoPage == 2)
                {
                    // The second and third lines of page 2 get an extra 9 and 20 pixels of gap on
                    // top of the 20-pixel step.
                    for (int i = 0; i < 3; i++)
                    {
                        if (i == 1)
                        {
                            textDrawer.loadPageBytes(0x81 + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + 9 + i * 4 * 5, 1, 0);
                        }
                        else if (i == 2)
                        {
                            textDrawer.loadPageBytes(0x81 + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + 20 + i * 4 * 5, 1, 0);
                        }
                        else if (i == 3)
                        {
                            textDrawer.loadPageBytes(0x81 + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + 9 + i * 4 * 5, 1, 0);
                        }
                        else
                        {
                            textDrawer.loadPageBytes(0x81 + i, 18, 2, 1, textData);
                            TextRenderer.drawPage(g, drawX, y + 13 + i * 4 * 5, 1, 0);
                        }
                    }
                }

                GfxUtil.drawImage(g, drawX - digitOffsetX[18], (drawY + 60 - digitOffsetY[18]), globalImages[18]);
                // Shows infoPage + 1 beside a fixed 3, the number of pages the handler wraps over.
                GfxUtil.drawNumber(g, null, drawX - 14, drawY + 52, infoPage + 1, 0, true);
                GfxUtil.drawNumber(g, null, drawX + 10, drawY + 52, 3, 0, true);
                GfxUtil.drawImage(g, drawX - 25 - digitOffsetX[19], drawY + 55 - digitOffsetY[19], globalImages[19]);
                GfxUtil.drawImage(g, drawX + 28 - digitOffsetX[20], drawY + 55 - digitOffsetY[20], globalImages[20]);
                drawTextAligned(g, 26, 2);
                break;
            }

            case 5:
            {
                int y = cursorY + 20;
                drawBackground(g);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x10, 30, 2, 1, textData);
                TextRenderer.drawPage(g, 15, 2, 4, 1);
                drawPanel(g, drawX, y, 122, 124, 0);
                // Same "%d" rule as the unlock prompt: the format must hold "%d" after its first
                // character, and lives is put in its place.
                String format = TextRenderer.readUtf(0x3F, textData);
                int pos = format.indexOf("%d", 1);
                String message = format.substring(0, pos) + Integer.toString(lives) + format.substring(pos + 2, format.length());
                TextRenderer.selectFont(1);
                TextRenderer.loadPageString(message, 19, 5, 1);
                TextRenderer.drawPage(g, drawX, y + 8, 1, 0);
                GfxUtil.drawImage(g, drawX - resultImages[0].getWidth() / 2, y + 45, resultImages[0]);
                // The bar width grows 5 pixels per point above 8. Values of lives below 8 give a
                // negative width.
                GfxUtil.fillRect(g, drawX - 29, y + 45, (lives - 8) * 5, 4, 5433178);
                // The two ticks sit 30 and 45 pixels from the start of the bar, where the bar ends
                // when lives is 14 and 17.
                GfxUtil.drawLine(g, (drawX - 29 + 30), y + 45, (drawX - 29 + 30), y + 49, 8882312);
                GfxUtil.drawLine(g, (drawX - 29 + 45), y + 45, (drawX - 29 + 45), y + 49, 8882312);
                // The marker is centred on the end of the bar, so it moves 5 pixels for each point
                // of lives.
                GfxUtil.drawImage(g, ((drawX - 29 + (lives - 8) * 5) - resultImages[1].getWidth() / 2), y + 50, resultImages[1]);
                // Seven entry icons 16 pixels apart from drawX - 47; the marker below is drawn
                // over the icon at index level and alternates between icons[7] and icons[8] every
                // five frames.
                for (int i = 0; i < 7; i++)
                {
                    GfxUtil.drawImage(g, ((drawX - 47) + 16 * i) - iconDx[i], y + 75 - iconDy[i], icons[i]);
                }

                GfxUtil.drawImage(g, ((drawX - 47) + 16 * level) - iconDx[7 + (frameCount / 5) % 2], y + 75 - iconDy[7 + (frameCount / 5) % 2], icons[7 + (frameCount / 5) % 2]);
                GfxUtil.drawImage(g, drawX - 5 - digitOffsetX[19], y + 80 - digitOffsetY[19], globalImages[19]);
                GfxUtil.drawImage(g, drawX + 5 - digitOffsetX[20], y + 80 - digitOffsetY[20], globalImages[20]);
                GfxUtil.drawFrame(g, drawX - 59, y + 88, 118, 16, 2060522);
                GfxUtil.drawFrame(g, drawX - 58, y + 89, 117, 14, 15595250);
                GfxUtil.drawFrame(g, drawX - 59, y + 103, 118, 16, 2060522);
                GfxUtil.drawFrame(g, drawX - 58, y + 104, 117, 14, 15595250);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x1D + level, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX, y + 90, 4, 0);
                // The total for the chosen entry adds both rows of rankScores, the same pair
                // sumStats adds for every entry.
                GfxUtil.drawNumber(g, null, drawX + 80 - 30, y + 107, rankScores[0][level] + rankScores[1][level], 0, false);
                GfxUtil.drawImage(g, drawX - 2 - digitOffsetX[19], cMidlet.screenHeight - 5 - digitOffsetY[19], globalImages[19]);
                GfxUtil.drawImage(g, drawX + 5 - digitOffsetX[20], cMidlet.screenHeight - 5 - digitOffsetY[20], globalImages[20]);
                drawTextAligned(g, 26, 2);
                break;
            }

            case 6:
            {
                int y = cursorY + 20;
                drawBackground(g);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x12, 30, 2, 1, textData);
                TextRenderer.drawPage(g, 15, 2, 4, 1);
                drawPanel(g, drawX, y, 122, 80, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(0x74, 18, 3, 1, textData);
                TextRenderer.drawPage(g, 15, ((y + 15)), 1, 0);
                drawTextAligned(g, 9, 1);
                drawTextAligned(g, 10, 2);
                break;
            }

            case 8:
            case 21:
            {
                drawBackground(g);
                int y = cursorY + 5;
                drawPanel(g, drawX, y, 122, 100, 0);
                // docImages[2] has offsets 0, so its top-left corner is placed 2 pixels above the
                // bottom edge of the panel.
                GfxUtil.drawImage(g, (drawX + 30) - docDx[2], (y + 100 - 2) - docDy[2], docImages[2]);
                // State 8 takes its body page from the current stage, 0x2A + timer, while state 21
                // always uses page 0x31; both are drawn by the shared drawPage call after the
                // branch.
                if (state == 8)
                {
                    TextRenderer.selectFont(0);
                    textDrawer.loadPageBytes(0x16, 18, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX - 50, (y + 4), 1, 1);
                    TextRenderer.selectFont(1);
                    textDrawer.loadPageBytes(0x2A + timer, 19, 10, 1, textData);
                }
                else
                {
                    TextRenderer.selectFont(0);
                    textDrawer.loadPageBytes(0x29, 18, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX - 50, (y + 4), 1, 1);
                    TextRenderer.selectFont(1);
                    textDrawer.loadPageBytes(0x31, 19, 10, 1, textData);
                }
                TextRenderer.drawPage(g, drawX, ((y + 15)), 0, 0);
                GfxUtil.drawImage(g, (cursorX + screenW - 60) - docDx[0], (cursorY + screenH) - docDy[0], docImages[0]);
                // docImages[1] is drawn on alternate five-frame spans, so it blinks over
                // docImages[0].
                if ((frameCount / 5) % 2 == 0)
                {
                    GfxUtil.drawImage(g, (cursorX + screenW - 60) - docDx[1], (cursorY + screenH) - docDy[1], docImages[1]);
                }
                // State 8 gets one softkey label and state 21 two, matching the keys each accepts:
                // confirm alone for 8, confirm or key 22 for 21.
                if (state == 8)
                {
                    drawTextAligned(g, 12, 1);
                }
                else
                {
                    drawTextAligned(g, 9, 1);
                    drawTextAligned(g, 10, 2);
                }
                break;
            }
        }
    }

    /**
     * Draws an outer fill and an inner fill, then 3-pixel strips past each edge and the four
     * corner images 14 to 17, so the panel has rounded corners; cx is the centre and y the top.
     */
    private void drawPanel(Graphics g, int cx, int y, int w, int h, int mode)
    {
        GfxUtil.fillRect(g, cx - w / 2, y, w, h, 5944061);
        GfxUtil.fillRect(g, (cx - w / 2 + 2), (y + 2), (w - 4), (h - 4), 1390713);
        GfxUtil.fillRect(g, (cx - w / 2 + 3), (y - 3), (w - 6), 3, 1390713);
        GfxUtil.fillRect(g, (cx - w / 2 + 3), (y + h), (w - 6), 3, 1390713);
        GfxUtil.fillRect(g, (cx - w / 2 - 3), (y + 4), 3, (h - 8), 1390713);
        GfxUtil.fillRect(g, (cx + w / 2), (y + 4), 3, (h - 8), 1390713);
        GfxUtil.drawImage(g, (cx - w / 2) - digitOffsetX[14], y - digitOffsetY[14], globalImages[14]);
        GfxUtil.drawImage(g, (cx - w / 2) - digitOffsetX[15], (y + h) - digitOffsetY[15], globalImages[15]);
        GfxUtil.drawImage(g, (cx + w / 2) - digitOffsetX[16], y - digitOffsetY[16], globalImages[16]);
        GfxUtil.drawImage(g, (cx + w / 2) - digitOffsetX[17], (y + h) - digitOffsetY[17], globalImages[17]);
        int i;
        // Modes 2 and 3 add seven framed rows with one and two column lines, mode 4 adds eight
        // rows with every even row filled, and modes 1 and 5 add an inset box; mode 0 draws only
        // the panel.
        if (mode == 2)
        {
            for (i = 0; i < 7; i++)
            {
                // Each row is 20 pixels tall but steps 19, so neighbouring frames share an edge
                // line; for example row 3 starts at y + 25 + 57.
                GfxUtil.drawFrame(g, (cx - (w - 10) / 2), (y + 25) + i * 20 - i, (w - 10), 20, 6663357);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x1D + level, 30, 2, 1, textData);
                TextRenderer.drawPage(g, (cx - w / 2 + 10), ((y + 42) + i * 20 - i), 4, 0);
            }

            GfxUtil.drawLine(g, (cx - 15), (y + 25), (cx - 15), (y + 20 + 140 - 3), 6663357);
        }
        else if (mode == 3)
        {
            for (i = 0; i < 7; i++)
            {
                GfxUtil.drawFrame(g, (cx - (w - 10) / 2), (y + 25) + i * 20 - i, (w - 10), 20, 6663357);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(0x1D + level, 30, 2, 1, textData);
                TextRenderer.drawPage(g, (cx - w / 2 + 23), ((y + 42) + i * 20 - i), 4, 0);
            }

            GfxUtil.drawLine(g, (cx - 60), (y + 25), (cx - 60), (y + 20 + 140 - 3), 6663357);
            GfxUtil.drawLine(g, (cx - 5), (y + 25), (cx - 5), (y + 20 + 140 - 3), 6663357);
        }
        else if (mode == 4)
        {
            for (i = 0; i < 8; i++)
            {
                if (i % 2 == 0)
                {
                    GfxUtil.fillRect(g, (cx - (w - 10) / 2), (y + 25) + i * 20 - i, (w - 10), 20, 861261);
                }

                GfxUtil.drawFrame(g, (cx - (w - 10) / 2), (y + 25) + i * 20 - i, (w - 10), 20, 6663357);
            }
            GfxUtil.drawLine(g, (cx - 5), (y + 25), (cx - 5), (((y + 20 + 160)) - 4), 6663357);
        }
        else if (mode == 1 || mode == 5)
        {
            // The inset box is 20 pixels narrower and 30 shorter than the panel and starts 15
            // pixels lower.
            w -= 20;
            h -= 30;
            int x = cx - w / 2;
            y += 15;
            GfxUtil.fillRect(g, x - 3, y - 3, w + 6, h + 6, 11856116);
            GfxUtil.fillRect(g, x, y, w, h, 4159159);
            GfxUtil.drawImage(g, (drawX - 40) - digitOffsetX[21], (drawY - 25) - digitOffsetY[21], globalImages[21]);
            if ((frameCount / 5) % 2 == 0)
            {
                GfxUtil.drawImage(g, (drawX - 40) - digitOffsetX[22], (drawY - 25) - digitOffsetX[22], globalImages[22]);
            }
            if (mode == 1)
            {
                GfxUtil.fillRect(g, drawX - 40, drawY - 45, 80, 20, 11856116);
                GfxUtil.drawFrame(g, drawX - 40, drawY - 45, 82, 22, 11856116);
            }
        }
    }

    private void drawBackground(Graphics g)
    {
        // One horizontal band per bgColors entry, each bandHeight tall, from the top of the
        // drawing area.
        for (int i = 0; i < bgColors.length; i++)
        {
            g.setColor(bgColors[i]);
            g.fillRect(cursorX, cursorY + i * bandHeight, screenW, bandHeight);
        }

        // A 5 × 9 grid of globalImages[26] at 48 × 40 spacing; adding frameCount % 40 scrolls it
        // down one pixel per frame and wraps every 40 frames, and the row at -1 fills the gap left
        // at the top.
        for (int col = 0; col < 5; col++)
        {
            for (int row = -1; row < 8; row++)
            {
                GfxUtil.drawImage(g, (drawX - 96 + col * 48) - digitOffsetX[26], (cursorY + row * 40 + (frameCount % 40)) - digitOffsetY[26], globalImages[26]);
            }
        }
    }

    private void drawRows(Graphics g)
    {
        // The x position scales with screen width: 5 plus one sixteenth of it, for example 20 on a
        // 240-pixel-wide screen.
        GfxUtil.drawImage(g, 5 + (cMidlet.screenWidth >> 4), (cMidlet.screenHeight - docImages[0].getHeight()), docImages[0]);
        // The second image appears once the row slide has passed frame 4.
        if (animFrame > 4)
        {
            GfxUtil.drawImage(g, 5 + (cMidlet.screenWidth >> 4) + 27, cMidlet.screenHeight - 32, docImages[1]);
        }
        for (int i = 0; i < itemCount; i++)
        {
            int rx;
            // The selected row starts 10 pixels further right than the others and then moves left
            // one pixel per animFrame.
            if (selected == i)
            {
                rx = cursorX + screenW - 5 + xOffsets[i] - animFrame;
            }
            else
            {
                rx = cursorX + screenW - 15 + xOffsets[i];
            }
            int ry = cursorY + 10 + i * rowStep;
            GfxUtil.drawImage(g, rx - imgDx[2], ry - imgDy[2], mainImages[2]);
            // Each row owns three pictures: 3i + 3 at rest, and 3i + 4 and 3i + 5 alternating
            // every five frames while selected; for example row 2 selected shows mainImages[10]
            // and [11] in turn.
            int productIndex = i * 3;
            if (selected == i)
            {
                productIndex += (frameCount / 5) % 2 + 1;
            }
            // In the six-row layout, row 5's indices 15 to 17 are shifted by 6 instead of 3, so it
            // draws mainImages[21] to [23], the pictures that row 6 uses in the seven-row layout.
            if (!cMidlet.moreGames && (productIndex == 15 || productIndex == 16 || productIndex == 17))
            {
                GfxUtil.drawImage(g, rx - imgDx[productIndex + 6], ry - imgDy[productIndex + 6], mainImages[productIndex + 6]);
            }
            else
            {
                GfxUtil.drawImage(g, rx - imgDx[productIndex + 3], ry - imgDy[productIndex + 3], mainImages[productIndex + 3]);
            }
        }

        // The cursor is drawn in two layers at the selected row, moving right with animFrame while
        // the row itself moves left.
        GfxUtil.drawImage(g, (cursorX + screenW - 13 + xOffsets[selected] + animFrame) - imgDx[1], cursorY + 20 + selected * rowStep - imgDy[1], mainImages[1]);
        GfxUtil.drawImage(g, (cursorX + screenW - 13 + xOffsets[selected] + animFrame) - imgDx[0], cursorY + 20 + selected * rowStep - imgDy[0], mainImages[0]);
    }

    /**
     * Acts on the highlighted row; row 6 exists only with moreGames, and row 5 means something
     * different in the two layouts.
     */
    private void onSelect()
    {
        switch (selected)
        {
            case 0:
                // Starting from the list always opens the chooser on stage 0, with bonus kept
                // equal to timer.
                bonus = 0;
                timer = 0;
                enterGameState();
                break;

            case 1:
                enterMenu();
                break;

            case 2:
                enterDialog();
                break;

            case 3:
                enterGameInfo();
                break;

            case 4:
                enterInfo();
                break;

            case 5:
                if (cMidlet.moreGames)
                {
                    try
                    {
                        // Requests midlet.moreUrl from the platform and then stops sound and
                        // exits; if the platform throws ConnectionNotFoundException the return
                        // leaves the main list as it was.
                        midlet.platformRequest(midlet.moreUrl);
                        cMidlet.stopSound();
                        midlet.exitApp();
                    }
                    catch (ConnectionNotFoundException ce)
                    {
                        return;
                    }
                }
                else
                {
                    enterExitDialog();
                }
                break;

            case 6:
                enterExitDialog();
                break;
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        // Every branch tests the mapped key except the back tests, which also accept the raw
        // keyCode -8.
        int key = cMidlet.mapKeyCode(keyCode);
        switch (state)
        {
            case 0:
                if (key == 1)
                {
                    // Wraps upward; for example selected 0 with seven rows becomes 6.
                    selected = (selected == 0 ? itemCount : selected) - 1;
                    animating = true;
                    animFrame = 0;
                    break;
                }

                if (key == 6)
                {
                    selected = selected == itemCount - 1 ? 0 : selected + 1;
                    animating = true;
                    animFrame = 0;
                    break;
                }

                if (key == 20 || key == 21)
                {
                    onSelect();
                }
                break;
            case 2:
                if (key == 1)
                {
                    if (subMenu == 0)
                    {
                        menuIndex = menuIndex == 0 ? 3 : menuIndex - 1;
                    }
                    else
                    {
                        // Wraps over six languages, 0..5, matching the six flagImages drawn in the
                        // language list.
                        cMidlet.language = cMidlet.language == 0 ? 5 : cMidlet.language - 1;
                    }
                    animating = true;
                    animFrame = 0;
                }
                else if (key == 6)
                {
                    if (subMenu == 0)
                    {
                        menuIndex = menuIndex == 3 ? 0 : menuIndex + 1;
                    }
                    else
                    {
                        cMidlet.language = cMidlet.language == 5 ? 0 : cMidlet.language + 1;
                    }
                    animating = true;
                    animFrame = 0;
                }
                else if (key == 20 || key == 21)
                {
                    // While the language list is open, keys 1 and 6 change the language and not
                    // menuIndex, so menuIndex is still 3 and confirm lands in case 3, which closes
                    // the list.
                    switch (menuIndex)
                    {
                        case 0:
                            // Turning sound off stops the current sound first; playSound(8, false)
                            // is then called in both directions.
                            cMidlet.soundEnabled = !cMidlet.soundEnabled;
                            if (!cMidlet.soundEnabled)
                            {
                                cMidlet.stopSound();
                            }
                            cMidlet.playSound(8, false);
                            break;

                        case 1:
                            // Lowers difficulty with a wrap from 0 to 4, the rise in the shown
                            // value described in onPaint.
                            GameScreen2.difficulty = GameScreen2.difficulty == 0 ? 4 : GameScreen2.difficulty - 1;
                            break;

                        case 2:
                            musicOn = !musicOn;
                            break;

                        case 3:
                            if (subMenu == 0)
                            {
                                subMenu = 1;
                            }
                            else
                            {
                                subMenu = 0;
                                // The chosen language is applied only when the list is closed by
                                // confirm, not while it is browsed.
                                GameScreen2.loadTextLanguage(cMidlet.language);
                            }
                            break;
                    }

                }
                else if (keyCode == -8 || key == 22)
                {
                    // Back works only from the four-row view; it saves the settings and returns to
                    // the main list, and while the language list is open it does nothing.
                    if (subMenu == 0)
                    {
                        GameScreen2.saveData();
                        if (flagImages != null)
                        {
                            flagImages = null;
                        }
                        initMenu();
                    }
                }
                break;
            case 3:
                if (key == 5)
                {
                    // Keys 5 and 2 turn pages forward and back, wrapping over slotCount; for
                    // example page 7 forward becomes page 0.
                    optionIndex = optionIndex == slotCount - 1 ? 0 : optionIndex + 1;
                }
                else if (key == 2)
                {
                    optionIndex = (optionIndex == 0 ? slotCount : optionIndex) - 1;
                }
                else if (keyCode == -8 || key == 22)
                {
                    initMenu();
                }
                break;
            case 4:
                if (keyCode == -8 || key == 22)
                {
                    initMenu();
                }
                else if (key == 2)
                {
                    // Wraps over the three pages, so page 0 back becomes page 2.
                    infoPage--;
                    if (infoPage < 0)
                    {
                        infoPage = 2;
                    }
                }
                else if (key == 5)
                {
                    infoPage++;
                    if (infoPage > 2)
                    {
                        infoPage = 0;
                    }
                }
                break;
            case 5:
                if (keyCode == -8 || key == 22)
                {
                    // The statistics images are dropped and collected before initMenu loads the
                    // main-list sets, so both groups are not held at once.
                    resultImages = null;
                    icons = null;
                    System.gc();
                    initMenu();
                }
                else if (key == 5)
                {
                    // Moves among the seven entries, wrapping 6 to 0 and 0 to 6.
                    level = level == 6 ? 0 : level + 1;
                }
                else if (key == 2)
                {
                    level = level == 0 ? 6 : level - 1;
                }
                break;
            case 6:
                if (key == 20 || key == 21)
                {
                    // Confirm ends the application at once, with no save here.
                    midlet.exitApp();
                }
                else if (keyCode == -8 || key == 22)
                {
                    initMenu();
                }
                break;
            case 7:
                if (key == 5)
                {
                    // Only browsing moves between stages; in overlays 1 and 2 the same key flips
                    // the answer instead.
                    if (subState == 0)
                    {
                        animating = true;
                        animFrame = 0;
                        facingRight = true;
                        timer++;
                        bonus++;
                        // Wraps after stage 6, so timer 6 forward becomes 0; bonus is reset with
                        // it so that the two stay equal.
                        if (timer > 6)
                        {
                            timer = 0;
                            bonus = 0;
                        }
                    }
                    else if (subState == 1)
                    {
                        confirmChoice = confirmChoice == 0 ? 1 : 0;
                    }
                    else if (subState == 2)
                    {
                        noticeChoice = noticeChoice == 0 ? 1 : 0;
                    }
                }
                else if (key == 2)
                {
                    // Wraps the other way: timer 0 back becomes 6, with bonus set to the same
                    // value.
                    if (subState == 0)
                    {
                        animating = true;
                        animFrame = 0;
                        facingRight = false;
                        timer--;
                        bonus--;
                        if (timer < 0)
                        {
                            timer = 6;
                            bonus = 6;
                        }
                    }
                    else if (subState == 1)
                    {
                        confirmChoice = confirmChoice == 0 ? 1 : 0;
                    }
                    else if (subState == 2)
                    {
                        noticeChoice = noticeChoice == 0 ? 1 : 0;
                    }
                }
                else if (key == 1 || key == 6)
                {
                    // Keys 1 and 6 are used only by the upgrade prompt; they do nothing in the
                    // other overlays.
                    if (subState == 3)
                    {
                        upgradeChoice = upgradeChoice == 0 ? 1 : 0;
                    }
                }
                else if (key == 20 || key == 21)
                {
                    // Overlay 2 has no confirm case, so it can be closed only with back.
                    switch (subState)
                    {
                        case 0:
                            // A stage with rankInitials 0 needs the unlock prompt first; an
                            // unlocked stage whose first rankScores entry is at least 1000 gets
                            // the upgrade prompt; any other unlocked stage is entered at once.
                            if (rankInitials[timer] == 0)
                            {
                                subState = 1;
                                confirmChoice = 0;
                            }
                            else
                            {
                                if (rankScores[0][timer] >= 1000)
                                {
                                    subState = 3;
                                    // Preselects buying only when the 20-point price can be paid;
                                    // otherwise the prompt opens on skipping.
                                    upgradeChoice = score >= 20 ? 1 : 0;
                                }
                                else
                                {
                                    // The chooser's images are dropped before the next screen
                                    // loads its own.
                                    stageImages = null;
                                    bonusImages = null;
                                    System.gc();
                                    // rankInitials 1 routes through notice 21, otherwise musicOn
                                    // decides between notice 8 and going straight to the board
                                    // with a loading screen.
                                    if (rankInitials[timer] == 1)
                                    {
                                        enterDocInfoAlt();
                                    }
                                    else if (musicOn)
                                    {
                                        enterDocInfo();
                                    }
                                    else
                                    {
                                        showLoadingScreen(1, 0);
                                        cMidlet.switchScreen(midlet.boardPanel, -1);
                                        cMidlet.stopSound();
                                    }
                                }
                            }
                            break;
                        case 1:
                            if (confirmChoice == 0)
                            {
                                // Unlocking costs 100 points, for example 130 becomes 30; the
                                // stage is marked with rankInitials 1 and saved before the images
                                // are freed and notice 21 opens.
                                if (score >= 100)
                                {
                                    score -= 100;
                                    rankInitials[timer] = 1;
                                    saveData();
                                    stageImages = null;
                                    bonusImages = null;
                                    System.gc();
                                    enterDocInfoAlt();
                                }
                                else
                                {
                                    // Too few points opens overlay 2 and keeps the score
                                    // unchanged.
                                    subState = 2;
                                }
                            }
                            else
                            {
                                // Choosing no returns to browsing with nothing charged.
                                subState = 0;
                            }
                            break;
                        case 3:
                            if (upgradeChoice == 1)
                            {
                                // Upgrading costs 20 points; after the score is saved setLevel
                                // receives 1, since upgradeChoice is 1 on this path.
                                if (score >= 20)
                                {
                                    score -= 20;
                                    saveData();
                                    setLevel(upgradeChoice);
                                    stageImages = null;
                                    bonusImages = null;
                                    System.gc();
                                    if (musicOn)
                                    {
                                        enterDocInfo();
                                    }
                                    else
                                    {
                                        showLoadingScreen(1, 0);
                                        cMidlet.switchScreen(midlet.boardPanel, -1);
                                        cMidlet.stopSound();
                                    }
                                }
                                else
                                {
                                    // Too few points opens overlay 2 and plays sound 9; the break
                                    // leaves the switch, so the screen stays on the chooser.
                                    subState = 2;
                                    cMidlet.playSound(9, false);
                                    break;
                                }
                            }
                            else
                            {
                                // Skipping the upgrade follows the same route as entering an
                                // unlocked stage from browsing, without a charge.
                                stageImages = null;
                                bonusImages = null;
                                System.gc();
                                if (rankInitials[timer] == 1)
                                {
                                    enterDocInfoAlt();
                                }
                                else if (musicOn)
                                {
                                    enterDocInfo();
                                }
                                else
                                {
                                    showLoadingScreen(1, 0);
                                    cMidlet.switchScreen(midlet.boardPanel, -1);
                                    cMidlet.stopSound();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                else if (keyCode == -8 || key == 22)
                {
                    // From browsing, back frees the chooser's images and returns to the main list;
                    // from any overlay it only closes the overlay.
                    if (subState == 0)
                    {
                        stageImages = null;
                        bonusImages = null;
                        System.gc();
                        initMenu();
                    }
                    else
                    {
                        subState = 0;
                    }
                }
                break;
            case 8:
                if (key == 20 || key == 21)
                {
                    // Confirm shows the loading screen, switches to midlet.boardPanel and stops
                    // the sound, the same three steps used by every route into play.
                    showLoadingScreen(1, 0);
                    cMidlet.switchScreen(midlet.boardPanel, -1);
                    cMidlet.stopSound();
                }
                break;
            case 21:
                if (key == 20 || key == 21)
                {
                    // Confirm sets the inherited level to 2 and leaves rankInitials at 1, so this
                    // notice opens again the next time the stage is entered.
                    GameScreen2.level = 2;
                    if (musicOn)
                    {
                        enterDocInfo();
                    }
                    else
                    {
                        showLoadingScreen(1, 0);
                        cMidlet.switchScreen(midlet.boardPanel, -1);
                        cMidlet.stopSound();
                    }
                }
                else if (key == 22)
                {
                    // Key 22 sets rankInitials to 2 and saves it, so later entries into this stage
                    // skip notice 21 and go through the musicOn route.
                    rankInitials[timer] = 2;
                    GameScreen2.saveData();
                    if (musicOn)
                    {
                        enterDocInfo();
                    }
                    else
                    {
                        showLoadingScreen(1, 0);
                        cMidlet.switchScreen(midlet.boardPanel, -1);
                        cMidlet.stopSound();
                    }
                }
                break;
        }
    }

    /**
     * Called once per tick; only states 0, 2 and 7 animate, and a repaint is requested in every
     * state.
     */
    public final void onUpdate()
    {
        tick++;
        switch (state)
        {
            case 0:
                if (animating)
                {
                    if (animFrame < 5)
                    {
                        animFrame++;
                    }
                }
                break;
            case 2:
                if (animating)
                {
                    if (animFrame < 5)
                    {
                        animFrame++;
                    }
                }
                break;
            case 7:
                if (animating)
                {
                    // The cap is the last index of slideSpeeds, 8, so onPaint's
                    // slideSpeeds[animFrame] stays in range.
                    if (animFrame < slideSpeeds.length - 1)
                    {
                        animFrame++;
                    }
                }
                break;
        }

        markFullRepaint();
    }

    /**
     * Drops the image sets held by the main list and the chooser, then asks for collection so that
     * the next screen can load its own.
     */
    public final void onLeave()
    {
        unloadMainImages();
        if (docImages != null)
        {
            docImages = null;
        }
        if (stageImages != null)
        {
            stageImages = null;
        }
        if (bonusImages != null)
        {
            bonusImages = null;
        }
        if (levelIcons != null)
        {
            levelIcons = null;
        }
        System.gc();
    }

    public final int loadImagePack(String name)
    {
        int count = 0;
        // Builds the archive path from the name, for example "mmain" gives "/data/mmain.mgd", and
        // returns the entry count that loader.loadArchive reports.
        return count = super.loader.loadArchive(new StringBuffer("/data/").append(name).append(".mgd").toString());
    }

    /**
     * Entry i goes to slot i, so mainImages must already be allocated with at least as many slots
     * as the archive has entries; the loader is released once all entries are read.
     */
    private void loadMainImages()
    {
        int count = 0;
        count = loadImagePack("mmain");

        for (int i = 0; i < count; i++)
        {
            mainImages[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }

    private void unloadMainImages()
    {
        if (mainImages != null)
        {
            mainImages = null;
        }
    }

    /**
     * Same pattern for the "doc" archive into docImages, which must already hold at least as many
     * slots as there are entries.
     */
    private void loadDocImages()
    {
        int count = 0;
        count = loadImagePack("doc");

        for (int i = 0; i < count; i++)
        {
            docImages[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }

    /**
     * Fills arr from one of two archives and records, per stage b, which slot of arr holds its
     * image in cMidlet.stageSlots[b]. The first call (cMidlet.stage1Loaded false) loads "stage1" entries for
     * stages whose stageState is non-zero and then sets stage1Loaded; the next call loads "stage2"
     * entries for stages whose stageState is 0. cMidlet.nextSlot must be reset before the first
     * call or the slot indices run past the array. Any exception makes the result null.
     */
    private Image[] loadStageImages(Image[] arr)
    {
        // Index of the archive entry and of the stage alike: entry b of either archive belongs to
        // stage b.
        int b = 0;

        Image[] tempArr = arr;
        try
        {
            // The second call takes this branch, because the first call set stage1Loaded at its
            // end.
            if (cMidlet.stage1Loaded)
            {
                int count = 0;
                count = loadImagePack("stage2");
                for (b = 0; b < count; b++)
                {
                    // Only stages not yet handled by the first call are taken, which keeps the two
                    // passes apart; for example with rankInitials {1, 0, 2, 0, 0, 0, 0} and seven
                    // entries per archive, stages 0 and 2 get slots 0 and 1, and stages 1, 3, 4, 5
                    // and 6 get slots 2 to 6.
                    if (rankInitials[b] == 0)
                    {
                        tempArr[cMidlet.nextSlot] = super.loader.loadImage(b);
                        // Records the slot before advancing nextSlot, so stageSlots[b] points at
                        // the image just stored.
                        cMidlet.stageSlots[b] = cMidlet.nextSlot;
                        cMidlet.nextSlot++;
                    }
                }
            }
            else
            {
                int count = 0;
                count = loadImagePack("stage1");
                for (b = 0; b < count; b++)
                {
                    // The first pass takes the stages whose rankInitials is non-zero, filling the
                    // lowest slots.
                    if (rankInitials[b] != 0)
                    {
                        tempArr[cMidlet.nextSlot] = super.loader.loadImage(b);
                        cMidlet.stageSlots[b] = cMidlet.nextSlot;
                        cMidlet.nextSlot++;
                    }
                }

                cMidlet.stage1Loaded = true;
            }
        }
        catch (Exception e)
        {
            tempArr = null;
            return tempArr;
        }
        return tempArr;
    }

    /**
     * Reads every entry of "stage3" into bonusImages in order; the five slots allocated before the
     * call must cover the archive's entry count.
     */
    private void loadBonusImages()
    {
        int count = 0;
        count = loadImagePack("stage3");

        for (int i = 0; i < count; i++)
        {
            bonusImages[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }

    /**
     * Reads "lvIcon" entries into the fourteen levelIcons slots in archive order, so the rankNames
     * values index these images directly.
     */
    private void loadLevelIcons()
    {
        int count = 0;
        count = loadImagePack("lvIcon");

        for (int i = 0; i < count; i++)
        {
            levelIcons[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }

    /**
     * Reads "icon" entries into the nine icon slots in archive order; slots 7 and 8 must hold the
     * two marker frames.
     */
    private void loadIcons()
    {
        int count = 0;
        count = loadImagePack("icon");

        for (int i = 0; i < count; i++)
        {
            icons[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }

    /**
     * Reads exactly the first two entries whatever count the archive reports, matching the
     * two-slot resultImages array.
     */
    private void loadResultImages()
    {
        int count = 0;
        count = loadImagePack("result_win");

        for (int i = 0; i < 2; i++)
        {
            resultImages[i] = super.loader.loadImage(i);
        }
        super.loader.release();
    }
}
