/*
 * Runs a menu canvas with a main list, a settings and language view, paged text, help lines, a
 * per-entry score view, an exit screen, a stage carousel with unlock and cost overlays, and two
 * info screens shown before play. The static screenState picks the branch that onPaint,
 * onKeyPressed and onUpdate take. The open* methods set screenState and load the image packs that
 * the state's painter reads, and the key handler releases those packs again before it leaves.
 * onStageChange is the entry point and runs initMenu or startStage, and onLeave drops the packs it
 * holds. Progress values come from GameScreen2 and cMidlet, such as timer as the stage index,
 * score, rankInitials and rankScores, and play starts by calling showLoadingScreen and then
 * switching to midlet.boardPanel.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Coordinates (cursorX, cursorY, drawX, drawY), globalImages with its digitOffsetX/digitOffsetY
 * offsets, textDrawer, loader and the saved fields all come from GameScreen2, so every painter
 * here depends on that base class being set up first.
 */
public final class StageSelectCanvas extends GameScreen2
{
    /**
     * Filled from the "mmain" pack into 25 slots. drawCharacters pairs each index with the same
     * index of iconDx and iconDy.
     */
    public Image[] mainImages = null;
    public Image[] docImages = null;
    /**
     * Has seven slots, one per stage, filled in load order rather than stage order.
     * cMidlet.stageSlots maps a stage index to its slot.
     */
    public Image[] stageImages = null;
    public Image[] stage3Images = null;
    public Image[] iconImages = null;
    public Image[] resultImages = null;
    /**
     * In state 2, 0 shows the four settings rows and 1 shows the six-entry language list.
     */
    private static int subMode = 0;
    /**
     * Animation step shared by states 0, 2 and 7. Moves reset it to 0 and onUpdate raises it, up
     * to 5 in states 0 and 2 and up to 8, the last slideSteps index, in state 7.
     */
    private static int slideOffset;
    /**
     * onUpdate advances slideOffset only while this is true. initMenu and each cursor move set it
     * to true.
     */
    private static boolean needsRedraw;
    /**
     * Direction of the last carousel move: true after mapped code 5 raises timer, false after code
     * 2 lowers it. It sets the sign of the stage offset and which arrow eases.
     */
    private static boolean slideForward;
    /**
     * Selects the screen: 0 main list, 2 settings, 3 paged text, 4 help, 5 score view, 6 exit
     * screen, 7 stage carousel, 8 and 21 info screens before play.
     */
    public static int screenState;
    /**
     * Main list row, kept in 0..rowCount-1 by wrapping in onKeyPressed. It also selects the title
     * page painted in state 0.
     */
    public static int selectedRow;
    public static int optionIndex;
    public static int menuCursor;
    public static int toggleFlag;
    public static int frameCounter;
    /**
     * Either 6 or 7 rows, chosen in initMenu from cMidlet.moreGames.
     */
    public static int rowCount;
    public static int optionCount;
    /**
     * Horizontal shift for each main row 0..6, so the upper rows sit further left: row 0 sits 50
     * pixels left, row 3 onward not at all.
     */
    public static final int[] rowOffsetX = {
        -50, -20, -10, 0, 0, 0, 0
    };
    /**
     * Stage offset in pixels for each slideOffset step 0..8. Steps 0 and 1 keep the stage 200
     * pixels off centre, then it closes in through 20, 10, 5, 3, 2 and 1 and settles at 0.
     */
    public static final int[] slideSteps = {
        200, 200, 20, 10, 5, 3, 2, 1, 0
    };
    /**
     * Offsets for iconImages: entries 0..6 are for the seven fixed icons, and 7 and 8 are for the
     * two alternating cursor frames.
     */
    public static final int[] spriteDx = {
        7, 7, 7, 7, 7, 7, 7, 10, 10
    };
    public static final int[] spriteDy = {
        14, 14, 14, 14, 14, 14, 14, 17, 17
    };
    /**
     * Offsets for stage3Images 1..4. Entry 0 is not read, because stage3Images[0] is centred by
     * its own width.
     */
    public static final int[] itemDx = {
        21, 10, 0, 3, 3
    };
    public static final int[] itemDy = {
        10, 8, 8, 3, 2
    };
    /**
     * One entry per mainImages slot, 25 in all, read at the same index as the image it positions.
     */
    public static final int[] iconDx = {
        47, 44, 13, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 
        14, 13, 14, 14, 0
    };
    public static final int[] iconDy = {
        9, 2, 12, 12, 14, 14, 13, 14, 14, 13, 14, 14, 13, 14, 14, 12, 14, 14, 13, 14, 
        14, 13, 14, 14, 10
    };
    /**
     * Offsets for the three docImages painted in states 8 and 21.
     */
    public static final int[] badgeDx = {
        42, 5, 0
    };
    public static final int[] badgeDy = {
        69, 43, 0
    };
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Vertical pitch of the main rows: 27 pixels for seven rows, 30 for six.
     */
    public static int rowSpacing;
    /**
     * Height of each background stripe in paintFrame, one eighteenth of the screen height.
     */
    public int rowHeight;
    /**
     * Entry shown in state 5, wrapped within 0..6.
     */
    public static int characterIndex;
    public static int totalStars;
    /**
     * Overlay in state 7: 0 none, 1 unlock prompt, 2 message shown when score falls short, 3
     * choice between a charged and a free option.
     */
    public static int subState;
    /**
     * In subState 1, 0 confirms the unlock and 1 cancels it. The left and right moves flip it.
     */
    public static int confirmFlag;
    /**
     * In subState 3, 1 selects the option that costs 20 score and 0 the free one. Its value is
     * passed to setLevel when the charge succeeds.
     */
    public static int costFlag;
    /**
     * Fourteen icons indexed by rankNames[0][timer] and rankNames[1][timer] in state 7, so those
     * values must stay within 0..13.
     */
    public Image[] lvIconImages = null;

    /**
     * Entry when the screen is shown: copies menuX/menuY into viewWidth/viewHeight, then builds
     * the main list for mode -1 or opens the carousel for mode 0. Any other mode only sets
     * full-screen mode and repaints, leaving screenState as it was.
     */
    public final void onStageChange(int mode)
    {
        setFullScreenMode(true);
        viewWidth = menuX;
        viewHeight = menuY;
        if (mode == -1)
            initMenu();
        else
        if (mode == 0)
            startStage();
        markFullRepaint();
    }

    /**
     * Resets to the main list and rebuilds mainImages and docImages. Every back action outside the
     * carousel overlays ends here, so both arrays are recreated each time instead of reused.
     */
    private void initMenu()
    {
        cMidlet.playSound(22, true);
        screenState = 0;
        level = 0;
        slideOffset = 0;
        needsRedraw = true;
        // Integer division, so a 320-pixel-high screen gives stripes of 17 pixels.
        rowHeight = cMidlet.screenHeight / 18;
        if(cMidlet.moreGames) {
        	rowCount = 7;
        	// rowCount has just been set to 7, so the nested test always yields 27 here.
        	rowSpacing = rowCount != 6 ? rowCount != 7 ? 24 : 27 : 32;
        } else {
        	rowCount = 6;
        	// With rowCount set to 6, the first test passes and the second fails, giving 30.
        	rowSpacing = rowCount != 5 ? rowCount != 6 ? 27 : 30 : 31;
        }	

        // Eight text pages in state 3, matching its cases 0..7 and the page counter.
        optionCount = 8;
        // Arrays are sized before loading because each loader writes entries by index, from 0 up
        // to the pack's count.
        mainImages = new Image[25];
        loadMainImages();
        docImages = new Image[3];
        loadDocImages();
    }

    private static void openOptionMenu()
    {
        screenState = 3;
        optionIndex = 0;
    }

    /**
     * Always opens on the first settings row. It loads the six flag images that the language list
     * paints beside each language.
     */
    private void openSubMenu()
    {
        menuCursor = 0;
        subMode = 0;
        flagImages = null;
        flagImages = new Image[6];
        loadFlagImages();
        screenState = 2;
    }

    private static void openHelp()
    {
        screenState = 4;
    }

    private static void openEnd()
    {
        screenState = 6;
    }

    /**
     * Adds both score rows across the seven entries, stores the result and returns it. For
     * example, rows starting {100, 0, ...} and {50, 0, ...} with zeros elsewhere give 150.
     */
    private static int sumStars()
    {
        totalStars = 0;
        for(int i = 0; i < 7; i++)
            totalStars += rankScores[0][i] + rankScores[1][i];

        return totalStars;
    }

    /**
     * Loads the two resultImages and nine iconImages that the state-5 painter dereferences. The
     * back key in state 5 drops them again.
     */
    private void openCharacterSelect()
    {
        screenState = 5;
        characterIndex = 0;
        sumStars();
        resultImages = new Image[2];
        loadResultWinImages();
        iconImages = new Image[9];
        loadIconImages();
    }

    /**
     * Releases mainImages first, resets the carousel and overlay fields, passes costFlag (now 0)
     * to setLevel, and then loads the three packs the state-7 painter reads.
     */
    private void openStageSelect()
    {
        releaseMainImages();
        slideOffset = 0;
        screenState = 7;
        subState = 0;
        confirmFlag = 0;
        costFlag = 0;
        setLevel(costFlag);
        frameCounter = 0;
        // The slot counter is reset before loading because loadStageImages uses cMidlet.nextSlot as
        // the next free slot in stageImages.
        cMidlet.resetStageSlots();
        // Seven slots, one for each stage index 0..6.
        stageImages = new Image[7];
        // Called twice on purpose: the first call loads one image set and flips cMidlet.stage1Loaded,
        // the second loads the other set into the following slots.
        stageImages = loadStageImages(stageImages);
        stageImages = loadStageImages(stageImages);
        stage3Images = new Image[5];
        loadStage3Images();
        lvIconImages = new Image[14];
        loadLvIconImages();
        cMidlet.playSound(23, true);
    }

    /**
     * mainImages is rebuilt after openStageSelect because that call releases it. Reversing the
     * order would leave mainImages null.
     */
    private void startStage()
    {
        openStageSelect();
        mainImages = new Image[25];
        loadMainImages();
    }

    /**
     * Replaces docImages with a fresh three-slot array, whose entries provide the badges painted
     * in states 8 and 21.
     */
    private void openResult()
    {
        screenState = 8;
        docImages = null;
        docImages = new Image[3];
        loadDocImages();
    }

    private void openResultAlt()
    {
        screenState = 21;
        docImages = null;
        docImages = new Image[3];
        loadDocImages();
        // Clears the flag that the subState 2 moves flip.
        toggleFlag = 0;
    }

    /**
     * Clears the whole screen, clips to the menu rectangle and paints the current screenState.
     * Most cases return. States 6 and 21 fall through to the shared footer at the end, and state 8
     * returns after its own footer.
     */
    public final void onPaint(Graphics g)
    {
        GfxUtil.fillRect(g, 0, 0, cMidlet.screenWidth, cMidlet.screenHeight, 0);
        g.setClip(cursorX, cursorY, menuX, menuY);
        switch(screenState)
        {
        case 0:
            paintFrame(g);
            // Using its own offsets, this places mainImages[24] at cursorX + 10, cursorY + 5.
            GfxUtil.drawImage(g, cursorX + 10 - iconDx[24], cursorY + 15 - iconDy[24], mainImages[24]);
            // The banner moves with slideOffset, and its title below moves at twice that rate.
            GfxUtil.drawImage(g, (cursorX + viewWidth / 4 + slideOffset) - 60, drawY - 40, globalImages[27]);
            TextRenderer.selectFont(0);
            if(cMidlet.moreGames) {
	            // The title page is 13 plus the row, except in the seven-row menu, where row 5
	            // shows page 65 and row 6 shows page 18. In the six-row menu row 5 also gives page
	            // 18, so the last row has the same title in both layouts.
	            if(selectedRow == 5)
	                textDrawer.loadPageBytes(65, 30, 2, 1, textData);
	            else
	            if(selectedRow == 6)
	                textDrawer.loadPageBytes(18, 30, 2, 1, textData);
	            else
	                textDrawer.loadPageBytes(13 + selectedRow, 30, 2, 1, textData);
            } else
                textDrawer.loadPageBytes(13 + selectedRow, 30, 2, 1, textData);	            
            TextRenderer.drawPage(g, cursorX + viewWidth / 4 + slideOffset * 2 - 45, drawY - 38, 5, 1);
            drawCharacters(g);
            drawTextAligned(g, 12, 1);
            return;

        case 2:
            int yOffset = 35;
            int startX = drawX;
            int startY = cursorY + yOffset;
            paintFrame(g);
            drawPanel(g, startX, startY, 150, 150, 0);
            GfxUtil.drawImage(g, 5, 8, globalImages[27]);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(14, 30, 2, 1, textData);
            TextRenderer.drawPage(g, 15, 10, 5, 1);
            // The four labels sit at a 25-pixel pitch. Values are shown for rows 0..2, and the
            // cursor sits at startY + 41 + 25 * menuCursor.
            if(subMode == 0)
            {
                for(int j = 0; j < 4; j++)
                {
                    textDrawer.loadPageBytes(20 + j, 30, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX - 50, startY + 30 + j * 25, 5, 1);
                }

                // Page 25 is shown when sound is on and 24 when it is off. The row two below uses
                // the same pair for musicOn.
                textDrawer.loadPageBytes(!cMidlet.soundEnabled ? 24 : 25, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX + 35, startY + 30 + 0, 5, 1);
                // difficulty 0..4 is shown reversed: 0 shows 5 and 4 shows 1.
                int difficultyLevel = 5 - difficulty;
                TextRenderer.drawString(g, drawX + 45, startY + 30 + 25, Integer.toString(difficultyLevel), 1);
                textDrawer.loadPageBytes(!musicOn ? 24 : 25, 30, 2, 1, textData);
                TextRenderer.drawPage(g, startX + 35, startY + 30 + 50, 5, 1);
                GfxUtil.drawImage(g, (startX - 60 + slideOffset) - digitOffsetX[13], startY + 41 + 25 * menuCursor - digitOffsetY[13], globalImages[13]);
                drawTextAligned(g, 7, 1);
                drawTextAligned(g, 26, 2);
            } else
            {
                for(int j = 0; j < 6; j++)
                {
                    GfxUtil.drawImage(g, drawX - 45, startY + 20 + 20 * j, flagImages[j]);
                    textDrawer.loadPageBytes(j + 1, 30, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX - 15, startY + 19 + 20 * j, 2, 1);
                }

                // The cursor follows cMidlet.language at the same 20-pixel pitch as the flag rows.
                GfxUtil.drawImage(g, (startX - 60 + slideOffset) - digitOffsetX[13], startY + 31 + 20 * cMidlet.language - digitOffsetY[13], globalImages[13]);
                drawTextAligned(g, 7, 1);
            }
            return;

        case 3:
            paintFrame(g);
            int boxX = drawX;
            int boxY = drawY - 70;
            int lastButtonIndex = 0;
            drawPanel(g, boxX, boxY, 155, 150, 0);
            GfxUtil.drawImage(g, 5, 8, globalImages[27]);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(15, 30, 2, 1, textData);
            TextRenderer.drawPage(g, 15, 10, 5, 1);
            // Each page draws a heading and a body. The heading is page 50 for page 0, 51 for
            // pages 1..4 and 52 for pages 5..7, and the body is page 55 plus optionIndex. Page 7
            // lowers its heading by 4 pixels.
            switch(optionIndex)
            {
            case 0:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(50, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(55, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 1:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(51, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(56, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 2:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(51, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(57, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 3:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(51, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(58, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 4:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(51, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(59, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 5:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(52, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(60, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 6:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(52, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 6, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(61, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            case 7:
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(52, 20, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 10, 5, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(62, 22, 10, 1, textData);
                TextRenderer.drawPage(g, boxX, boxY + 30, 2, 0);
                break;

            default:
                break;
            }
            GfxUtil.drawImage(g, drawX - digitOffsetX[18], (drawY + 90) - 15 - digitOffsetY[18], globalImages[18]);
            // Shows the current page and the total. For example, optionIndex 2 shows 3 and 8.
            GfxUtil.drawNumber(g, null, drawX - 14, (drawY + 82) - 15, optionIndex + 1, 0, true);
            GfxUtil.drawNumber(g, null, drawX + 10, (drawY + 82) - 15, optionCount, 0, true);
            GfxUtil.drawImage(g, (drawX - 25) - digitOffsetX[19], (drawY + 85) - 15 - digitOffsetY[19], globalImages[19]);
            GfxUtil.drawImage(g, (drawX + 28) - digitOffsetX[20], (drawY + 85) - 15 - digitOffsetY[20], globalImages[20]);
            drawTextAligned(g, 26, 2);
            return;

        case 4:
            int helpY = cursorY + 25;
            paintFrame(g);
            GfxUtil.drawImage(g, 5, 2, globalImages[27]);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(17, 30, 2, 1, textData);
            TextRenderer.drawPage(g, 15, 5, 5, 1);
            drawPanel(g, drawX, helpY, 170, 164, 0);
            TextRenderer.selectFont(1);
            int l = 0;
            do
            {
                if(l >= 8)
                    break;
                if(l == 1)
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX - 50, helpY + 5 + l * 5 * 4, 2, 1);
                    TextRenderer.drawString(g, drawX + 10, helpY + 5 + l * 5 * 4, (new StringBuffer(" ")).append(cMidlet.version).toString(), 1);
                } else
                if(l == 3)
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX, helpY + 7 + l * 5 * 4, 2, 0);
                } else
                if(l == 5)
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX, helpY + 12 + l * 5 * 4, 2, 0);
                } else
                if(l == 6)
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX, helpY + 18 + l * 5 * 4, 2, 0);
                } else
                if(l == 7)
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX, helpY + 7 + l * 5 * 4, 2, 0);
                } else
                {
                    textDrawer.loadPageBytes(124 + l, 25, 2, 1, textData);
                    TextRenderer.drawPage(g, drawX, helpY + 5 + l * 5 * 4, 2, 0);
                }
                l++;
            } while(true);
            drawTextAligned(g, 26, 2);
            return;

        case 5:
            int charOffsetY = 40;
            int charY = cursorY + charOffsetY;
            int charIndex = 0;
            paintFrame(g);
            GfxUtil.drawImage(g, 5, 8, globalImages[27]);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(16, 30, 2, 1, textData);
            TextRenderer.drawPage(g, 15, 10, 5, 1);
            drawPanel(g, drawX, charY, 160, 140, 0);
            // The y value reduces to 84 whatever charY is, because charY is both added and
            // subtracted.
            GfxUtil.drawImage(g, drawX - resultImages[0].getWidth() / 2, (charY + 53) - charY + 31, resultImages[0]);
            // Replaces the first "%d" found from index 1 of text 63 with lives. The + 2 skips the
            // two marker characters.
            String livesText = TextRenderer.readUtf(63, textData);
            int livesLen = livesText.indexOf("%d", 1);
            String livesStr = (new StringBuffer(String.valueOf(livesText.substring(0, livesLen)))).append(Integer.toString(lives)).append(livesText.substring(livesLen + 2, livesText.length())).toString();
            TextRenderer.selectFont(1);
            TextRenderer.loadPageString(livesStr, 24, 5, 1);
            TextRenderer.drawPage(g, drawX, charY + 10, 2, 0);
            // The bar grows 5 pixels for each life above 8, so 14 lives gives 30 pixels and
            // reaches the first tick. The tick at +45 marks 17 lives, and the marker image below
            // is centred on the bar's end.
            GfxUtil.fillRect(g, drawX - 29, charY + 45, (lives - 8) * 5, 4, 5433178);
            GfxUtil.drawLine(g, (drawX - 29) + 30, charY + 45, (drawX - 29) + 30, charY + 49, 8882312);
            GfxUtil.drawLine(g, (drawX - 29) + 45, charY + 45, (drawX - 29) + 45, charY + 49, 8882312);
            GfxUtil.drawImage(g, (drawX - 29) + (lives - 8) * 5 - resultImages[1].getWidth() / 2, charY + 50, resultImages[1]);
            // Seven icons at an 18-pixel pitch, starting 54 pixels left of centre.
            for(int i = 0; i < 7; i++)
                GfxUtil.drawImage(g, (drawX - 54) + 18 * i - spriteDx[i], charY + 80 - spriteDy[i], iconImages[i]);

            // The cursor over characterIndex switches between iconImages 7 and 8 every five
            // frames, through frameCount / 5 % 2.
            GfxUtil.drawImage(g, (drawX - 54) + 18 * characterIndex - spriteDx[7 + frameCount / 5 % 2], charY + 80 - spriteDy[7 + frameCount / 5 % 2], iconImages[7 + frameCount / 5 % 2]);
            GfxUtil.drawImage(g, (drawX - 65) - digitOffsetX[19], (charY + 73) - digitOffsetY[19], globalImages[19]);
            GfxUtil.drawImage(g, (drawX + 65) - digitOffsetX[20], (charY + 73) - digitOffsetY[20], globalImages[20]);
            GfxUtil.drawFrame(g, drawX - 77, charY + 90, 154, 20, 2060522);
            GfxUtil.drawFrame(g, drawX - 76, charY + 91, 152, 18, 15595250);
            GfxUtil.drawFrame(g, drawX - 77, charY + 109, 154, 20, 2060522);
            GfxUtil.drawFrame(g, drawX - 76, charY + 110, 152, 18, 15595250);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(29 + characterIndex, 30, 2, 1, textData);
            TextRenderer.drawPage(g, drawX, charY + 92, 5, 0);
            // Shows the sum of both score rows for the chosen entry, the same per-entry sum that
            // sumStars totals.
            GfxUtil.drawNumber(g, null, drawX + 80 - 15, charY + 115, rankScores[0][characterIndex] + rankScores[1][characterIndex], 0, false);
            GfxUtil.drawImage(g, (drawX - 5) - digitOffsetX[19], cMidlet.screenHeight - 5 - digitOffsetY[19], globalImages[19]);
            GfxUtil.drawImage(g, (drawX + 8) - digitOffsetX[20], cMidlet.screenHeight - 5 - digitOffsetY[20], globalImages[20]);
            drawTextAligned(g, 26, 2);
            return;

        case 6:
            int helpY2 = cursorY + 40;
            paintFrame(g);
            GfxUtil.drawImage(g, 5, 8, globalImages[27]);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(18, 30, 2, 1, textData);
            TextRenderer.drawPage(g, 15, 10, 5, 1);
            drawPanel(g, drawX, helpY2, 160, 100, 0);
            TextRenderer.selectFont(1);
            textDrawer.loadPageBytes(116, 20, 3, 1, textData);
            TextRenderer.drawPage(g, 15, helpY2 + 15, 2, 0);
            // Breaks rather than returns, so the shared footer is painted below this screen.
            break;

        case 7:
            paintFrame(g);
            TextRenderer.selectFont(0);
            textDrawer.loadPageBytes(27, 20, 2, 1, textData);
            TextRenderer.drawPage(g, cursorX + 50, cursorY, 2, 0);
            int offsetX = 0;
            // Follows slideOffset for steps 0..3 and then drops to 0, so the arrow nudges out by
            // up to 3 pixels and snaps back.
            int easeOffset = slideOffset < 4 ? slideOffset : 0;
            // only the arrow on the side the stage slides to follows the ease offset
            if(slideForward)
            {
                GfxUtil.drawImage(g, (drawX + 80 + easeOffset) - itemDx[1], (drawY - 35) - itemDy[1], stage3Images[2]);
                GfxUtil.drawImage(g, (drawX - 80) - itemDx[2], (drawY - 35) - itemDy[2], stage3Images[1]);
            } else
            {
                GfxUtil.drawImage(g, (drawX + 80) - itemDx[1], (drawY - 35) - itemDy[1], stage3Images[2]);
                GfxUtil.drawImage(g, (drawX - 80 - easeOffset) - itemDx[2], (drawY - 35) - itemDy[2], stage3Images[1]);
            }
            // Signed stage offset: a forward move starts 200 pixels to the right, a backward move
            // 200 to the left, and both ease to 0. For example, step 4 puts the stage 5 pixels off
            // centre.
            int slideOffset2 = slideForward ? slideSteps[slideOffset] : -slideSteps[slideOffset];
            int spriteY = drawY - 10;
            // The image is looked up through cMidlet.stageSlots because stageImages is in load
            // order. It is centred horizontally with its bottom edge on spriteY.
            GfxUtil.drawImage(g, (drawX + slideOffset2) - stageImages[cMidlet.stageSlots[timer]].getWidth() / 2, spriteY - stageImages[cMidlet.stageSlots[timer]].getHeight(), stageImages[cMidlet.stageSlots[timer]]);
            // The name is painted on steps 0..2 and 6..8 only, so it disappears while the stage is
            // arriving.
            if(slideOffset > 5)
            {
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(29 + timer, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX + slideOffset2, cursorY + 23, 5, 0);
            }
            if(slideOffset < 3)
            {
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(29 + timer, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX + slideOffset2, cursorY + 23, 5, 0);
            }
            // stage3Images[0] is laid over stages whose rankInitials entry is 0, the same stages
            // that open the unlock prompt when confirmed.
            if(rankInitials[timer] == 0)
                GfxUtil.drawImage(g, drawX - stage3Images[0].getWidth() / 2, cursorY + 50, stage3Images[0]);
            // These corner pieces and the doubled lines below frame the stage image and shift with
            // slideOffset2.
            GfxUtil.drawImage(g, ((drawX - 85 + 25) + slideOffset2) - itemDx[3], (spriteY - 53) - itemDy[3], stage3Images[3]);
            GfxUtil.drawImage(g, ((drawX - 85 + 25) + slideOffset2) - itemDx[4], (spriteY - 3) - itemDy[4], stage3Images[4]);
            GfxUtil.drawImage(g, ((drawX + 86 - 25) + slideOffset2) - itemDx[4], (spriteY - 53) - itemDy[4], stage3Images[4]);
            GfxUtil.drawImage(g, ((drawX + 86 - 25) + slideOffset2) - itemDx[3], (spriteY - 2) - itemDy[3], stage3Images[3]);
            g.setColor(1390713);
            g.drawLine((drawX - 82 + 25) + slideOffset2, spriteY, (drawX + 82 - 25) + slideOffset2, spriteY);
            g.drawLine((drawX - 82 + 25) + slideOffset2, spriteY - 1, (drawX + 83 - 25) + slideOffset2, spriteY - 1);
            g.drawLine((drawX - 82 + 25) + slideOffset2, spriteY - 56, (drawX + 83 - 25) + slideOffset2, spriteY - 56);
            g.drawLine((drawX - 82 + 25) + slideOffset2, spriteY - 55, (drawX + 83 - 25) + slideOffset2, spriteY - 55);
            g.drawLine((drawX - 88 + 25) + slideOffset2, spriteY - 50, (drawX - 88 + 25) + slideOffset2, spriteY - 4);
            g.drawLine((drawX - 87 + 25) + slideOffset2, spriteY - 50, (drawX - 87 + 25) + slideOffset2, spriteY - 4);
            g.drawLine((drawX + 88 - 25) + slideOffset2, spriteY - 49, (drawX + 88 - 25) + slideOffset2, spriteY - 4);
            g.drawLine((drawX + 87 - 25) + slideOffset2, spriteY - 50, (drawX + 87 - 25) + slideOffset2, spriteY - 4);
            int panelY = drawY + 30;
            GfxUtil.fillRect(g, drawX - 85, panelY - 30, 170, 78, 1390713);
            GfxUtil.fillRect(g, (drawX - 85) + 2, (panelY - 30) + 2, 166, 74, 15066110);
            GfxUtil.fillRect(g, (drawX - 85) + 4, (panelY - 30) + 4, 162, 70, 10371326);
            textDrawer.loadPageBytes(37, 30, 2, 1, textData);
            TextRenderer.drawPage(g, drawX - 75, panelY - 26, 5, 1);
            // rankNames values index lvIconImages directly, one row for each side of the panel.
            GfxUtil.drawImage(g, drawX - 50 - 10, (panelY + 25) - 36, lvIconImages[rankNames[0][timer]]);
            GfxUtil.drawNumber(g, null, (drawX - 85) + 58, panelY + 18, rankScores[0][timer], 0, false);
            textDrawer.loadPageBytes(36, 30, 2, 1, textData);
            TextRenderer.drawPage(g, drawX + 75, panelY - 26, 5, 2);
            GfxUtil.drawImage(g, drawX + 50 - 10, (panelY + 25) - 36, lvIconImages[rankNames[1][timer]]);
            GfxUtil.drawNumber(g, null, (drawX + 85) - 18, panelY + 18, rankScores[1][timer], 0, false);
            int warningOffset = 0;
            // Overlays are painted after the panel so they cover it.
            switch(subState)
            {
            case 0:
            default:
                break;

            case 1:
                drawPanel(g, drawX, spriteY - 50, cMidlet.screenWidth, 80, 0);
                String unlockLabel = TextRenderer.readUtf(102, textData);
                int percentIndex = unlockLabel.indexOf("%d", 1);
                // Inserts 100 in place of "%d", the same amount that confirming the unlock
                // deducts.
                String unlockMsg = (new StringBuffer(String.valueOf(unlockLabel.substring(0, percentIndex)))).append(Integer.toString(100)).append(unlockLabel.substring(percentIndex + 2, unlockLabel.length())).toString();
                TextRenderer.selectFont(1);
                TextRenderer.loadPageString(unlockMsg, 28, 5, 1);
                TextRenderer.drawPage(g, drawX - 70, spriteY - 40, 2, 0);
                drawTextAligned(g, 9, 1);
                drawTextAligned(g, 10, 2);
                break;

            case 2:
                drawPanel(g, drawX, spriteY - 50, cMidlet.screenWidth, 80, 0);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(64, 28, 2, 1, textData);
                TextRenderer.drawPage(g, drawX, spriteY - 30, 2, 0);
                drawTextAligned(g, 26, 2);
                break;

            case 3:
                drawPanel(g, drawX, drawY - 50, cMidlet.screenWidth, 100, 0);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(103, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX - 50, drawY - 35, 5, 0);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(36, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX, drawY - 8, 5, 0);
                textDrawer.loadPageBytes(37, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX, drawY + 12, 5, 0);
                // The cursor sits at drawY + 3 when costFlag is 1 and at drawY + 23 when it is 0.
                // Its x position shifts by one pixel every five frames.
                int costYOffset = costFlag != 1 ? 23 : 3;
                GfxUtil.drawImage(g, (drawX - 40) + frameCount / 5 % 2 - digitOffsetX[13], (drawY + costYOffset) - digitOffsetY[13], globalImages[13]);
                drawTextAligned(g, 12, 1);
                drawTextAligned(g, 26, 2);
                break;
            }
            GfxUtil.drawImage(g, (cursorX + 90) - digitOffsetX[25], (panelY + 40) - digitOffsetY[25], globalImages[25]);
            GfxUtil.drawNumber(g, null, (drawX + 85) - 18, panelY + 32, score, 0, false);
            // The base footer is painted only when no overlay is open, because each overlay paints
            // its own.
            if(subState == 0)
            {
                drawTextAligned(g, 12, 1);
                drawTextAligned(g, 26, 2);
            }
            return;

        case 8:
        case 21:
            paintFrame(g);
            int infoPanelY = cursorY + 10;
            drawPanel(g, drawX, infoPanelY, 160, 110, 0);
            // State 8 shows page 42 plus timer for the current stage. State 21 shows the fixed
            // pages 41 and 49.
            if(screenState == 8)
            {
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(22, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX - 70, infoPanelY + 10, 5, 1);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(42 + timer, 22, 10, 1, textData);
            } else
            {
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(41, 30, 2, 1, textData);
                TextRenderer.drawPage(g, drawX - 70, infoPanelY + 10, 5, 1);
                TextRenderer.selectFont(1);
                textDrawer.loadPageBytes(49, 22, 10, 1, textData);
            }
            TextRenderer.drawPage(g, drawX, infoPanelY + 25, 2, 0);
            GfxUtil.drawImage(g, (drawX + 30) - badgeDx[2], (infoPanelY + 110 - 2) - badgeDy[2], docImages[2]);
            GfxUtil.drawImage(g, (cursorX + viewWidth - 70) - badgeDx[0], cursorY + viewHeight - badgeDy[0], docImages[0]);
            // docImages[1] blinks, painted only during even five-frame periods.
            if(frameCount / 5 % 2 == 0)
                GfxUtil.drawImage(g, (cursorX + viewWidth - 70) - badgeDx[1], cursorY + viewHeight - badgeDy[1], docImages[1]);
            if(screenState == 8)
            {
                drawTextAligned(g, 12, 1);
                return;
            }
            break;

        default:
            return;
        }
        drawTextAligned(g, 9, 1);
        drawTextAligned(g, 10, 2);
    }

    /**
     * Draws a box centred on x with its top at y. The layers are an outer fill, an inner fill
     * inset by 2 pixels, 3-pixel strips outside each edge inset from the corners, and the corner
     * images 14..17. Styles 1 to 5 add content on top, and style 0 draws the box alone.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h, int style)
    {
        GfxUtil.fillRect(g, x - w / 2, y, w, h, 5944061);
        GfxUtil.fillRect(g, x - w / 2 + 2, y + 2, w - 4, h - 4, 1390713);
        GfxUtil.fillRect(g, x - w / 2 + 3, y - 3, w - 6, 3, 1390713);
        GfxUtil.fillRect(g, x - w / 2 + 3, y + h, w - 6, 3, 1390713);
        GfxUtil.fillRect(g, (x - w / 2) + -3, y + 4, 3, h - 8, 1390713);
        GfxUtil.fillRect(g, x + w / 2, y + 4, 3, h - 8, 1390713);
        GfxUtil.drawImage(g, (x - w / 2) - digitOffsetX[14], y - digitOffsetY[14], globalImages[14]);
        GfxUtil.drawImage(g, (x - w / 2) - digitOffsetX[15], (y + h) - digitOffsetY[15], globalImages[15]);
        GfxUtil.drawImage(g, (x + w / 2) - digitOffsetX[16], y - digitOffsetY[16], globalImages[16]);
        GfxUtil.drawImage(g, (x + w / 2) - digitOffsetX[17], (y + h) - digitOffsetY[17], globalImages[17]);
        if(style == 2)
        {
            for(int i = 0; i < 7; i++)
            {
                // Rows overlap by one pixel (i * 20 - i), so row i starts at y + 25 + 19 * i and
                // neighbouring rows share a border line.
                GfxUtil.drawFrame(g, x - (w - 10) / 2, y + 25 + i * 20 - i, w - 10, 20, 6663357);
                TextRenderer.selectFont(0);
                // Every row loads page 29 + characterIndex, so all seven rows show the same text.
                textDrawer.loadPageBytes(29 + characterIndex, 30, 2, 1, textData);
                TextRenderer.drawPage(g, (x - w / 2) + 10, y + 42 + i * 20 - i, 5, 0);
            }

            GfxUtil.drawLine(g, x - 15, y + 25, x - 15, (y + 20 + 140) - 3, 6663357);
        } else
        if(style == 3)
        {
            for(int j = 0; j < 7; j++)
            {
                GfxUtil.drawFrame(g, x - (w - 10) / 2, y + 25 + j * 20 - j, w - 10, 20, 6663357);
                TextRenderer.selectFont(0);
                textDrawer.loadPageBytes(29 + characterIndex, 30, 2, 1, textData);
                TextRenderer.drawPage(g, (x - w / 2) + 23, y + 42 + j * 20 - j, 5, 0);
            }

            GfxUtil.drawLine(g, x - 60, y + 25, x - 60, (y + 20 + 140) - 3, 6663357);
            GfxUtil.drawLine(g, x - 5, y + 25, x - 5, (y + 20 + 140) - 3, 6663357);
        } else
        if(style == 4)
        {
            for(int k = 0; k < 8; k++)
            {
                // Only even rows are filled, which gives alternating bands over the eight rows.
                if(k % 2 == 0)
                    GfxUtil.fillRect(g, x - (w - 10) / 2, y + 25 + k * 20 - k, w - 10, 20, 861261);
                GfxUtil.drawFrame(g, x - (w - 10) / 2, y + 25 + k * 20 - k, w - 10, 20, 6663357);
            }

            GfxUtil.drawLine(g, x - 5, y + 25, x - 5, (y + 20 + 160) - 4, 6663357);
        } else
        if(style == 1 || style == 5)
        {
            // The inner face is inset by 10 pixels on each side and starts 15 below the top.
            // Images 21 and 22 and the style-1 bar are placed relative to drawX and drawY.
            int faceH = h - 30;
            int faceW = w - 20;
            int faceX = x - faceW / 2;
            int faceY = y + 15;
            GfxUtil.fillRect(g, faceX - 3, faceY - 3, faceW + 6, faceH + 6, 11856116);
            GfxUtil.fillRect(g, faceX, faceY, faceW, faceH, 4159159);
            GfxUtil.drawImage(g, (drawX - 40) - digitOffsetX[21], (drawY - 25) - digitOffsetY[21], globalImages[21]);
            if(frameCount / 5 % 2 == 0)
                GfxUtil.drawImage(g, (drawX - 40) - digitOffsetX[22], (drawY - 25) - digitOffsetX[22], globalImages[22]);
            if(style == 1)
            {
                GfxUtil.fillRect(g, drawX - 40, drawY - 45, 80, 20, 11856116);
                GfxUtil.drawFrame(g, drawX - 40, drawY - 45, 82, 22, 11856116);
            }
        }
    }

    /**
     * Paints the background shared by every state: colour stripes, then a scrolling tile grid.
     */
    private void paintFrame(Graphics g)
    {
        // One stripe of rowHeight is drawn per bgColors colour, starting 10 pixels above
        // cursorY.
        for(int i = 0; i < bgColors.length; i++)
        {
            g.setColor(bgColors[i]);
            g.fillRect(cursorX, (cursorY + i * rowHeight) - 10, viewWidth, rowHeight);
        }

        // Tiles globalImages[26] in 5 columns 48 pixels apart and rows 40 apart, from row -1 to
        // row 7. Adding frameCount % 40 moves the grid down one pixel per frame and wraps it every
        // 40 frames, and row -1 covers the gap that opens at the top.
        for(int col = 0; col < 5; col++)
        {
            for(int row = -1; row < 8; row++)
                GfxUtil.drawImage(g, (drawX - 96) + col * 48 - digitOffsetX[26], (cursorY + row * 40) + frameCount % 40 - digitOffsetY[26], globalImages[26]);

        }

    }

    private void drawCharacters(Graphics g)
    {
        for(int i = 0; i < rowCount; i++)
        {
            // The selected row starts 10 pixels further right and slides left by slideOffset, up
            // to 5 pixels. The other rows sit at viewWidth - 30 plus their rowOffsetX.
            int charX = selectedRow != i ? (cursorX + viewWidth) - 30 + rowOffsetX[i] : (cursorX + viewWidth) - 20 + rowOffsetX[i] - slideOffset;
            int charY = cursorY + 40 - 5 + i * rowSpacing;
            GfxUtil.drawImage(g, charX - iconDx[2], charY - iconDy[2], mainImages[2]);
            // Each row owns three mainImages after the first three. i * 3 + 3 is its idle image,
            // and the next two alternate every five frames while the row is selected. For example,
            // row 2 selected at frameCount 12 gives index 7 and paints mainImages[10].
            int spriteIndex = selectedRow != i ? i * 3 : i * 3 + frameCount / 5 % 2 + 1;
            // Without moreGames, row 5 (indices 15..17) uses row 6's images at +6, matching the
            // six-row menu where row 5 is the last item.
            if(cMidlet.moreGames || spriteIndex != 15 && spriteIndex != 16 && spriteIndex != 17)
                GfxUtil.drawImage(g, charX - iconDx[spriteIndex + 3], charY - iconDy[spriteIndex + 3], mainImages[spriteIndex + 3]);
            else
                GfxUtil.drawImage(g, charX - iconDx[spriteIndex + 6], charY - iconDy[spriteIndex + 6], mainImages[spriteIndex + 6]);
        }

        // The two cursor images move right with slideOffset while the selected row moves left, so
        // they separate during the slide.
        GfxUtil.drawImage(g, ((cursorX + viewWidth) - 23 + rowOffsetX[selectedRow] + slideOffset) - iconDx[1], (cursorY + 40 + selectedRow * rowSpacing) - iconDy[1], mainImages[1]);
        GfxUtil.drawImage(g, ((cursorX + viewWidth) - 23 + rowOffsetX[selectedRow] + slideOffset) - iconDx[0], (cursorY + 40 + selectedRow * rowSpacing) - iconDy[0], mainImages[0]);
        // screenWidth >> 4 is one sixteenth of the width. docImages[1] is added only once the
        // slide reaches step 5.
        GfxUtil.drawImage(g, cMidlet.screenWidth >> 4, cMidlet.screenHeight - docImages[0].getHeight(), docImages[0]);
        if(slideOffset > 4)
            GfxUtil.drawImage(g, (cMidlet.screenWidth >> 4) + 37, cMidlet.screenHeight - 45, docImages[1]);
    }

    /**
     * Acts on selectedRow. Row 5 opens the external link only when moreGames is set; otherwise it
     * opens the same exit screen as row 6.
     */
    private void onSelect()
    {
        switch(selectedRow)
        {
        default:
            break;

        case 0:
            // Starting the carousel resets the stage index, and bonus with it, to stage 0.
            bonus = 0;
            timer = 0;
            openStageSelect();
            break;

        case 1:
            openSubMenu();
            break;

        case 2:
            openOptionMenu();
            break;

        case 3:
            openCharacterSelect();
            break;

        case 4:
            openHelp();
            break;

        case 5:
	        if(!cMidlet.moreGames) {
	            openEnd();
	            break;
	        }
	        // If the platform request succeeds, the sound stops and the app exits. If
	        // ConnectionNotFoundException is thrown it is swallowed and the menu stays open.
	        try {
	            midlet.platformRequest(midlet.moreUrl);
	            cMidlet.stopSound();
	            midlet.exitApp();
	        } catch(ConnectionNotFoundException e) {
	        }
	        break;
	    
        case 6:
            openEnd();
            break;
        }
    }

    public final void onKeyPressed(int rawKey)
    {
    	// The key is mapped once here. Across states, codes 1 and 6 move up and down a list, 5 and
    	// 2 step forward and back, 20 or 21 confirm, and 22, or raw code -8, leaves.
    	int mapped = cMidlet.mapKeyCode(rawKey);
        switch(screenState)
        {
        default:
            break;

        case 0:
            if(mapped == 1)
            {
                // Wraps around, so from row 0 it goes to rowCount - 1, which is 6 with seven rows.
                selectedRow = (selectedRow != 0 ? selectedRow : rowCount) - 1;
                needsRedraw = true;
                slideOffset = 0;
            } else
            if(mapped == 6)
            {
                // From the last row it goes back to row 0.
                selectedRow = selectedRow != rowCount - 1 ? selectedRow + 1 : 0;
                needsRedraw = true;
                slideOffset = 0;
            } else
            if(mapped == 20 || mapped == 21)
                onSelect();
            break;

        case 2:
            if(mapped == 1)
            {
                if(subMode == 0)
                {
                    // The four settings rows wrap within 0..3. While the language list is open,
                    // the same keys move cMidlet.language through 0..5 instead.
                    menuCursor = (menuCursor != 0 ? menuCursor : 4) - 1;
                } else
                {
                    cMidlet.language = (cMidlet.language != 0 ? cMidlet.language : 6) - 1;
                }
                needsRedraw = true;
                slideOffset = 0;
            } else
            if(mapped == 6)
            {
                if(subMode == 0)
                {
                    menuCursor = (menuCursor != 3 ? menuCursor : -1) + 1;
                } else
                {
                    cMidlet.language = (cMidlet.language != 5 ? cMidlet.language : -1) + 1;
                }
                needsRedraw = true;
                slideOffset = 0;
            } else
            if(mapped == 20 || mapped == 21)
            {
                // menuCursor does not change while the language list is open, so confirming there
                // reaches case 3, which closes the list and applies the chosen language.
                switch(menuCursor)
                {
                case 0:
                    cMidlet.soundEnabled = !cMidlet.soundEnabled;
                    if(!cMidlet.soundEnabled)
                        cMidlet.stopSound();
                    cMidlet.playSound(8, false);
                    break;

                case 1:
                    // Cycles difficulty downward through 4..0, going from 0 back to 4.
                    difficulty = (difficulty != 0 ? difficulty : 5) - 1;
                    break;

                case 2:
                    musicOn = !musicOn;
                    break;

                case 3:
                    if(subMode == 0)
                        subMode = 1;
                    else
                    {
                        subMode = 0;
                        loadTextLanguage(cMidlet.language);
                    }
                    break;
                }
            } else 
            if((rawKey == -8 || mapped == 22) && subMode == 0)
            {
                saveData();
                if(flagImages != null)
                    flagImages = null;
                initMenu();
            }
            break;

        case 3:
            if(mapped == 5)
            {
                // optionIndex wraps over optionCount pages in both directions.
                optionIndex = optionIndex != optionCount - 1 ? optionIndex + 1 : 0;
            } else
            if(mapped == 2)
            {
                optionIndex = (optionIndex != 0 ? optionIndex : optionCount) - 1;
            } else
            if(rawKey == -8 || mapped == 22)
                initMenu();
            break;

        case 4:
            if(rawKey == -8 || mapped == 22)
                initMenu();
            break;

        case 5:
            if(rawKey == -8 || mapped == 22)
            {
                // Back drops the two state-5 packs and requests a collection before initMenu loads
                // its own packs.
                resultImages = null;
                iconImages = null;
                System.gc();
                initMenu();
            } else
            if(mapped == 5)
                characterIndex = characterIndex != 6 ? characterIndex + 1 : 0;
            else
            if(mapped == 2)
            {
                // Entry 0 wraps to 6, the last of the seven entries.
                characterIndex = (characterIndex != 0 ? characterIndex : 7) - 1;
            }
            break;

        case 6:
            if(mapped == 20 || mapped == 21)
                midlet.exitApp();
            else
            if(rawKey == -8 || mapped == 22)
                initMenu();
            break;

        case 7:
            if(mapped == 5)
            {
                // In subState 0 each move restarts the slide and shifts timer and bonus together,
                // wrapping timer from 6 to 0 here and from 0 to 6 on the backward move. In
                // subStates 1 and 2 the same keys only flip a flag.
                if(subState == 0)
                {
                    needsRedraw = true;
                    slideOffset = 0;
                    slideForward = true;
                    timer++;
                    bonus++;
                    if(timer > 6)
                    {
                        timer = 0;
                        bonus = 0;
                    }
                } else
                if(subState == 1)
                    confirmFlag = confirmFlag != 0 ? 0 : 1;
                else
                if(subState == 2)
                    toggleFlag = toggleFlag != 0 ? 0 : 1;
            } else
            if(mapped == 2)
            {
                if(subState == 0)
                {
                    needsRedraw = true;
                    slideOffset = 0;
                    slideForward = false;
                    timer--;
                    bonus--;
                    if(timer < 0)
                    {
                        timer = 6;
                        bonus = 6;
                    }
                } else
                if(subState == 1)
                    confirmFlag = confirmFlag != 0 ? 0 : 1;
                else
                if(subState == 2)
                    toggleFlag = toggleFlag != 0 ? 0 : 1;
            } else
            if(mapped == 1 || mapped == 6)
            {
                // Up and down matter only in subState 3, where they flip costFlag.
                if(subState == 3)
                    if(costFlag == 0)
                        costFlag = 1;
                    else
                        costFlag = 0;
            } else
            if(mapped == 20 || mapped == 21)
            {
                switch(subState)
                {
                case 0:
                    // Confirming a stage works in three ways. rankInitials 0 opens the unlock
                    // prompt. A first score row of at least 1000 opens the cost choice, with
                    // costFlag preset to 1 only when score is at least 20. Otherwise the stage
                    // packs are released and play starts.
                    if(rankInitials[timer] == 0)
                    {
                        subState = 1;
                        confirmFlag = 0;
                    } else
                    if(rankScores[0][timer] >= 1000)
                    {
                        subState = 3;
                        costFlag = score < 20 ? 0 : 1;
                    } else
                    {
                        stageImages = null;
                        stage3Images = null;
                        System.gc();
                        // rankInitials 1 goes through state 21 first. Otherwise musicOn decides
                        // whether state 8 is shown or the board opens at once.
                        if(rankInitials[timer] == 1)
                            openResultAlt();
                        else
                        if(musicOn)
                            openResult();
                        else
                        {
                            // The order is: loading screen, then the switch to boardPanel, then
                            // stopping the sound.
                            showLoadingScreen(1, 0);
                            cMidlet.switchScreen(midlet.boardPanel, -1);
                            cMidlet.stopSound();
                        }
                    }
                    break;

                case 1:
                    // confirmFlag 0 means confirm. With score at least 100, for example 130, score
                    // drops to 30 and the stage is marked 1 and saved before state 21 opens. With
                    // less, the shortfall message opens.
                    if(confirmFlag == 0)
                    {
                        if(score >= 100)
                        {
                            score -= 100;
                            rankInitials[timer] = 1;
                            saveData();
                            stageImages = null;
                            stage3Images = null;
                            System.gc();
                            openResultAlt();
                        } else
                        {
                            subState = 2;
                        }
                    } else
                    {
                        subState = 0;
                    }
                    break;

                case 3:
                    // costFlag 1 charges 20 score (25 becomes 5), saves, and passes 1 to setLevel
                    // before leaving. If score is below 20 it shows the shortfall message and
                    // plays sound 9. costFlag 0 leaves without a charge, by the same route as
                    // subState 0.
                    if(costFlag == 1)
                    {
                        if(score >= 20)
                        {
                            score -= 20;
                            saveData();
                            setLevel(costFlag);
                            stageImages = null;
                            stage3Images = null;
                            System.gc();
                            if(musicOn)
                            {
                                openResult();
                            } else
                            {
                                showLoadingScreen(1, 0);
                                cMidlet.switchScreen(midlet.boardPanel, -1);
                                cMidlet.stopSound();
                            }
                        } else
                        {
                            subState = 2;
                            cMidlet.playSound(9, false);
                        }
                    } else
                    {
                        stageImages = null;
                        stage3Images = null;
                        System.gc();
                        if(rankInitials[timer] == 1)
                            openResultAlt();
                        else
                        if(musicOn)
                            openResult();
                        else
                        {
                            showLoadingScreen(1, 0);
                            cMidlet.switchScreen(midlet.boardPanel, -1);
                            cMidlet.stopSound();
                        }
                    }
                    break;
                }
            } else
            if(rawKey == -8 || mapped == 22)
                if(subState == 0)
                {
                    stageImages = null;
                    stage3Images = null;
                    System.gc();
                    initMenu();
                } else
                {
                    subState = 0;
                }
            break;

        case 8:
            if(mapped == 20 || mapped == 21)
            {
                showLoadingScreen(1, 0);
                cMidlet.switchScreen(midlet.boardPanel, -1);
                cMidlet.stopSound();
            }
            break;

        case 21:
            if(mapped == 20 || mapped == 21)
            {
                // Confirming here sets level to 2 before play continues.
                level = 2;
                if(musicOn)
                {
                    openResult();
                } else
                {
                    showLoadingScreen(1, 0);
                    cMidlet.switchScreen(midlet.boardPanel, -1);
                    cMidlet.stopSound();
                }
            } else
            if(mapped == 22)
            {
                // Marking the stage 2 means later confirms skip this screen, because only
                // rankInitials 1 leads to it.
                rankInitials[timer] = 2;
                saveData();
                if(musicOn)
                {
                    openResult();
                } else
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
     * Runs once per tick: counts frames, advances the slide in states 0, 2 and 7, and requests a
     * full repaint in every state.
     */
    public final void onUpdate()
    {
        frameCounter++;
        switch(screenState)
        {
        default:
            break;

        case 0:
            if(needsRedraw && slideOffset < 5)
                slideOffset++;
            break;

        case 2:
            if(needsRedraw && slideOffset < 5)
                slideOffset++;
            break;

        case 7:
            // Stops at index 8, where slideSteps gives 0 and the stage sits centred.
            if(needsRedraw && slideOffset < slideSteps.length - 1)
                slideOffset++;
            break;
        }
        markFullRepaint();
    }

    /**
     * Drops the main, doc, stage, stage3 and level-icon arrays and requests a collection.
     * iconImages, resultImages and flagImages are not cleared here.
     */
    public final void onLeave()
    {
        releaseMainImages();
        if(docImages != null)
            docImages = null;
        if(stageImages != null)
            stageImages = null;
        if(stage3Images != null)
            stage3Images = null;
        if(lvIconImages != null)
            lvIconImages = null;
        System.gc();
    }

    public final int loadImagePack(String label)
    {
        int offset = 0;
        // Opens /data/<label>.mgd through loader and returns its entry count. The caller then
        // reads entries by index and calls loader.release.
        return loader.loadArchive((new StringBuffer("/data/")).append(label).append(".mgd").toString());
    }

    private void loadMainImages()
    {
        int offset = 0;
        int total = loadImagePack("mmain");
        // Writes entries 0..total-1, so the pack must not hold more entries than the 25 slots in
        // mainImages.
        for(int i = 0; i < total; i++)
            mainImages[i] = loader.loadImage(i);

        loader.release();
    }

    private void releaseMainImages()
    {
        if(mainImages != null)
            mainImages = null;
    }

    private void loadDocImages()
    {
        int offset = 0;
        int total = loadImagePack("doc");
        // The pack must fit the three docImages slots.
        for(int i = 0; i < total; i++)
            docImages[i] = loader.loadImage(i);

        loader.release();
    }

    // The first call loads "stage1" entries of stages whose state is non-zero, later calls load "stage2" entries of the others.
    private Image[] loadStageImages(Image dest[])
    {
        int offset = 0;
        try
        {
            // cMidlet.stage1Loaded persists between calls, so the branch taken depends on earlier
            // loads. Each loaded entry goes into the next free slot and stageSlots records where
            // it went. For example, with seven-entry packs, nextSlot at 0 and rankInitials
            // {1,0,0,2,0,0,0}, stages 0 and 3 fill slots 0 and 1, and the next call puts stages 1,
            // 2, 4, 5 and 6 into slots 2..6.
            if(!cMidlet.stage1Loaded)
            {
                int total1 = loadImagePack("stage1");
                for(int i = 0; i < total1; i++)
                    if(rankInitials[i] != 0)
                    {
                        dest[cMidlet.nextSlot] = loader.loadImage(i);
                        cMidlet.stageSlots[i] = cMidlet.nextSlot;
                        cMidlet.nextSlot++;
                    }

                cMidlet.stage1Loaded = true;
                return dest;
            }
            int total2 = loadImagePack("stage2");
            for(int i = 0; i < total2; i++)
                if(rankInitials[i] == 0)
                {
                    dest[cMidlet.nextSlot] = loader.loadImage(i);
                    cMidlet.stageSlots[i] = cMidlet.nextSlot;
                    cMidlet.nextSlot++;
                }

            return dest;
        }
        catch(Exception e)
        {
            // Any exception makes the method return null, and openStageSelect stores that result
            // in stageImages.
            dest = null;
        }
        return dest;
    }

    private void loadStage3Images()
    {
        int offset = 0;
        int total = loadImagePack("stage3");
        // The pack must fit the five stage3Images slots used by the carousel.
        for(int i = 0; i < total; i++)
            stage3Images[i] = loader.loadImage(i);

        loader.release();
    }

    private void loadLvIconImages()
    {
        int offset = 0;
        int total = loadImagePack("lvIcon");
        // The pack must fit the fourteen lvIconImages slots.
        for(int i = 0; i < total; i++)
            lvIconImages[i] = loader.loadImage(i);

        loader.release();
    }

    private void loadIconImages()
    {
        int offset = 0;
        int total = loadImagePack("icon");
        // The pack must fit the nine iconImages slots: seven icons plus two cursor frames.
        for(int i = 0; i < total; i++)
            iconImages[i] = loader.loadImage(i);

        loader.release();
    }

    public final void loadResultWinImages()
    {
        loadImagePack("result_win");
        // Reads exactly two entries, whatever the pack's count, to fill both resultImages slots.
        for(int i = 0; i < 2; i++)
            resultImages[i] = loader.loadImage(i);

        loader.release();
    }

}
