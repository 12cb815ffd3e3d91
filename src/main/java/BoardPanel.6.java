/*
 * Draws the bottom panel and the board for the current game mode onto a Graphics, placing each
 * image at a point minus an anchor offset taken from one of the static offset tables. drawPanel
 * first paints an optional centred highlight and then branches on gameMode. Mode 4 shows a 3x3
 * grid of numbers with card pairs and a pointer at the active cell. Mode 3 places entries and
 * badges in a layout chosen by effectTimer, mode 6 paints an 8x8 cell board with an animated
 * figure at cursorPos, and every other mode paints a plain row of entries. Drawing only reads
 * instance state and image arrays, so they must be filled before drawPanel runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the image sets and drawing state for the panel; centerX, centerY, originX, originY,
 * areaWidth and areaHeight are not declared here and come from GameBase.
 */
public final class BoardPanel extends GameBase {

    public static int sharedState;

    public static final int[] baseX;
    public static final int[] bonusTable;
    public static final int[] baseY;
    /**
     * hitDelays and frameOffsets are subtracted from the pointer position as the X and Y anchors
     * of arrowImages, at index 1 or 2.
     */
    public static final int[] hitDelays;
    public static final int[] frameOffsets;
    /**
     * bannerOffsetX and bannerOffsetY are the anchor of backImages[1], the banner drawn after the
     * last entry.
     */
    public static final int[] bannerOffsetX;
    public static final int[] bannerOffsetY;
    /**
     * cellOffsetX and cellOffsetY are the anchors of bodyImages, indexed by the same cell type
     * value as the image.
     */
    public static final int[] cellOffsetX;
    public static final int[] cellOffsetY;
    /**
     * cellOffsetX2 and cellOffsetY2 are the anchors of armImages, indexed by holdTimer plus the
     * direction base.
     */
    public static final int[] cellOffsetX2;
    public static final int[] cellOffsetY2;
    /**
     * colorTable2 and costTable serve as the X and Y anchors of legImages, using the same index as
     * the image.
     */
    public static final int[] colorTable2;
    public static final int[] costTable;
    /**
     * markerOffsetX and markerOffsetY are the anchors of footImages, indexed through footLookup.
     */
    public static final int[] markerOffsetX;
    public static final int[] markerOffsetY;
    /**
     * badgeOffsetX and badgeOffsetY are the anchors of badgeImages2; only indices 1 and 2 are
     * read.
     */
    public static final int[] badgeOffsetX;
    public static final int[] badgeOffsetY;


    /**
     * Indexed directly by cellTypes values in mode 6; types 12 and 13 are drawn alone, and a type
     * with remainder 1 mod 3 also draws the next image on top.
     */
    public Image bodyImages[] = null;
    /**
     * Indexed by holdTimer plus a direction base of 0, 3, 6 or 9, so each direction owns three
     * consecutive frames.
     */
    public Image armImages[] = null;
    /**
     * Two frames per pose; direction picks an idle pair starting at 0, 4, 8 or 12 and a walk pair
     * starting at 2, 6, 10 or 14.
     */
    public Image legImages[] = null;
    /**
     * Read only through footLookup, whose entries run from 0 to 11.
     */
    public Image footImages[] = null;

    /* === Private fields === */
    private byte[] cellTypes = null;

    /**
     * Must be 1 to 4 when a foot frame is drawn, because footLookup is indexed by direction - 1.
     */
    private int direction = 2;
    /**
     * False shows the idle pair of legImages, switching on animTick % 3; true shows the walk pair,
     * alternating on animTick % 2.
     */
    private boolean flipToggle = false;
    /**
     * Two elements: [0] is the x and [1] the y of the figure on screen, before the anchor offset
     * is subtracted.
     */
    private int[] cursorPos = null;
    /**
     * When true the figure is drawn only as an arm frame, and only while holdState is 1.
     */
    private boolean reached = false;
    /**
     * In the idle or walk state, values 1 and 2 hide the figure completely.
     */
    private int holdState = 0;
    /**
     * Frame counter for arm and foot frames; foot frames are drawn only while it is below 4.
     */
    private int holdTimer = 0;
    /**
     * Value 1 shows the figure through footImages when reached is false.
     */
    private int flagB = 0;
    private boolean highlightVisible = false;
    /**
     * 4 draws highlightImages[4] alone; 1 to 3 draw highlightImages[3] under
     * highlightImages[highlightIndex - 1]; 0 draws nothing.
     */
    private int highlightIndex = 0;
    /**
     * gameMode picks the drawPanel branch; in mode 6 a boardLayout of 6 suppresses all board
     * drawing.
     */
    private int gameMode = 1, boardLayout = 1;
    /**
     * Only its remainder mod 3 or mod 2 is read, to alternate the two frames of a figure pose.
     */
    private int animTick = 0;
    // images
    public Image backImages[];
    /**
     * Five images are read: 0 to 3 as highlight layers and 4 as a standalone overlay.
     */
    public Image highlightImages[] = null;
    /**
     * Each answer value n owns two images, 2n and 2n + 1; the second is layered on top only in
     * display modes 3 and 4.
     */
    public Image answerImages[] = null; // answer images
    /**
     * Passed to drawNumber as the image set for the grid values.
     */
    public Image answerImages2[] = null; // number images for mode 4
    /**
     * Number of entries shown; the entry at index entryCount - 1 is the one drawn at startX, and
     * earlier ones are drawn as finished card pairs.
     */
    private int entryCount = 0;
    /**
     * -1 means no active entry, which hides the live entry; in mode 4 it is a 1-based grid cell,
     * so gridFlags[activeSlot - 1] is that cell.
     */
    private int activeSlot = -1;
    /**
     * Its length sets where the common row starts and, in mode 4, whether one or two card pairs
     * are drawn; the common branch requires it to be non-null.
     */
    private int[] digits = null;
    /**
     * In mode 4 the active cell's card pairs and pointer are drawn only while this is true.
     */
    private boolean choosing = false;

    /**
     * 0 to 5: 5 draws the live entry as a card pair, 1 to 4 draw its answer image, 3 and 4 add the
     * second image, and each value shifts the banner and pointer differently.
     */
    private int displayMode = 0;

    /**
     * Holds one value per entry; answers[i] * 2 selects the images for entry i, so each value must
     * stay below half of answerImages.length.
     */
    private int[] answers = null;
    // [][1]为显示的数字，[][3]为横向偏移
    private byte[][] gridFlags = null;
    /**
     * Grid numbers in mode 4 are drawn only while this is 0.
     */
    private int dtState = 0;
    /**
     * Loop count for drawing the active cell in mode 4; 0 draws neither card pairs nor pointer.
     */
    private int handSize = 0;
    // for model4
    private int gridSpacing = 30;  //网格行间距
    /**
     * Badges for mode 3; only indices 1 and 2 are drawn.
     */
    public Image badgeImages2[] = null;
    /**
     * In mode 3 it selects one of eight layouts, 1 to 8; any other value leaves startX at slotBase
     * and draws only the banner.
     */
    private int effectTimer = 0;
    /**
     * Index 1 is the pointer fixed near the lower right of the area, index 2 the pointer above the
     * active cell.
     */
    public Image arrowImages[] = null;

    /* === Private: non-native methods === */

    // 绘制底部面板及各模式的盘面
    private void drawPanel(Graphics graphics) {
        // Reference x for the entry rows: mode 3 slots start at panelTextX - 7, which is centerX +
        // 3.
        int panelTextX = centerX + 10;
        int spreadStepY = 0;
        int answerIndex = 0;


        int answerCoinVertical = 0;
        // Top of the bottom panel, 39 pixels above the screen bottom; on a 320-pixel screen it is
        // 281, and entries are drawn at 286.
        int panelTop = (cMidlet.screenHeight - 14) - 15 - 10;
        // In mode 6 these hold the per-direction shift of foot frames; mode 4 reuses the x value
        // for the pointer position.
        int drawImgOffsetX1 = 0, drawImgOffsetY1 = 0;

        // Both highlight layers are centred on (centerX, centerY), and image 3 is drawn first so
        // the selected layer lies on top of it.
        if (highlightVisible && highlightIndex != 0) {
            if (highlightIndex == 4) {
                GfxUtil.drawImage(graphics, (centerX - highlightImages[4].getWidth() / 2), ((centerY - highlightImages[4].getHeight() / 2)), highlightImages[4]);
            } else {
                GfxUtil.drawImage(graphics, (centerX - highlightImages[3].getWidth() / 2), (centerY - highlightImages[3].getHeight() / 2), highlightImages[3]);
                GfxUtil.drawImage(graphics, (centerX - highlightImages[highlightIndex - 1].getWidth() / 2), (centerY - highlightImages[highlightIndex - 1].getHeight() / 2), highlightImages[highlightIndex - 1]);
            }
        }

        // Mode 4: the number grid uses a 35-pixel column step and gridSpacing rows, while the
        // active cell's card pairs use a 48 by 40 step.
        if (gameMode == 4) {
            int spreadRowY = 0;
            int i, j;

            // Row and column of the active cell as used for card pairs and pointer; for activeSlot
            // 5 this gives row 1, column 1, and the cell data is gridFlags[4].
            int figureRow = activeSlot / 4;
            int figureCol = ((activeSlot - 1) % 3);

            // Grid numbers start 35 pixels below this (centerY - 35) and card pairs 47 pixels
            // below it.
            spreadRowY = (centerY - 60);


            // 3x3 网格上已有的数字
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    // A number shows only if the cell is filled, dtState is 0 and the cell's show
                    // flag is 1.
                    if (gridFlags[answerIndex][0] != -1 && dtState == 0 && gridFlags[answerIndex][2] == 1) {
                        // A value above 9 starts at centerX - 51 instead of centerX - 56, before
                        // the cell's own offset in [3] is added.
                        if (gridFlags[answerIndex][1] > 9) {
                            drawNumber(graphics, answerImages2, centerX - 51 + j * 35 + gridFlags[answerIndex][3], spreadRowY + 25 + i * gridSpacing, gridFlags[answerIndex][1], 2, false);

                        } else {
                            drawNumber(graphics, answerImages2, centerX - 56 + j * 35 + gridFlags[answerIndex][3], spreadRowY + 25 + i * gridSpacing, gridFlags[answerIndex][1], 2, false);
                        }
                    }
                    // Advances in row-major order, so cell (i, j) uses gridFlags[i * 3 + j].
                    answerIndex++;
                }

            }

            // Both a digit list and an active cell are needed before the cell's card pairs and
            // pointer are drawn.
            if (digits != null && activeSlot != -1) {
                for (i = 0; i < handSize; i++) {
                    if (gridFlags[activeSlot - 1][2] == 0 && choosing == true) {
                        int offsetX = 0;
                        // A single-digit value in the cell shifts the card pairs and pointer 4
                        // pixels to the right.
                        if (gridFlags[activeSlot - 1][1] > 9) {
                            offsetX = 0;
                        } else {
                            offsetX = 4;
                        }
                        // One digit draws card pair 0; more digits draw pairs 0 and 1, 10 pixels
                        // apart.
                        if (digits.length == 1) {
                            drawCardPair(graphics, 0, centerX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX, spreadRowY + 13 + figureRow * 40);
                        } else {
                            drawCardPair(graphics, 0, centerX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX, spreadRowY + 13 + figureRow * 40);
                            drawCardPair(graphics, 1, centerX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 10 + offsetX, spreadRowY + 13 + figureRow * 40);
                        }
                        // 提示箭头
                        if (displayMode == 1) {
                            // Display mode 1 puts the pointer at a fixed point 60 pixels inside
                            // the lower right of the area, not at the cell.
                            GfxUtil.drawImage(graphics, originX + areaWidth - 60 - hitDelays[1], originY + areaHeight - 60 - frameOffsets[1], arrowImages[1]);
                        } else if (displayMode == 2 || displayMode == 4) {
                            // The pointer sits 4 pixels left of the first card pair and keeps that
                            // x in drawImgOffsetX1.
                            drawImgOffsetX1 = centerX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX - 4;
                            GfxUtil.drawImage(graphics, drawImgOffsetX1 - hitDelays[2], centerY + -47 + figureRow * gridSpacing - frameOffsets[2],
                                    arrowImages[2]);
                        } else if (displayMode == 3) {
                            // Display mode 3 puts the pointer 5 pixels right of the first card
                            // pair, at the same height as in modes 2 and 4.
                            GfxUtil.drawImage(graphics, centerX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX + 5 - hitDelays[2],
                                    centerY + -47 + figureRow * gridSpacing - frameOffsets[2], arrowImages[2]);
                        }
                    }
                }
            }
        } else if (gameMode == 3) {
            // Mode 3: x and y pick which badges appear, while leftSlot and centerSlot hold the
            // fixed positions of finished entries.
            int x = 0, y = 0;
            int leftSlot = 0, centerSlot = 0;
            int slotBase = panelTextX - 7;
            int startX = slotBase;
            // Layouts 1 and 8 show badge 1 at +40, 4 and 5 show badge 2 at +50, and 2, 3, 6 and 7
            // show badge 1 at -5 together with badge 2 at +50.
            switch (effectTimer) {
                case 1:
                case 8:
                    x = 1;
                    break;
                case 4:
                case 5:
                    x = 2;
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                    y = 1;
                    break;
            }

            if (x == 1) {
                GfxUtil.drawImage(graphics, centerX + 40 - badgeOffsetX[1], panelTop + 20 - badgeOffsetY[1], badgeImages2[1]);
            }
            if (x == 2) {
                GfxUtil.drawImage(graphics, centerX + 50 - badgeOffsetX[2], panelTop + 20 - badgeOffsetY[2], badgeImages2[2]);
            }
            if (y == 1) {
                GfxUtil.drawImage(graphics, centerX - 5 - badgeOffsetX[1], panelTop + 20 - badgeOffsetY[1], badgeImages2[1]);
                GfxUtil.drawImage(graphics, centerX + 50 - badgeOffsetX[2], panelTop + 20 - badgeOffsetY[2], badgeImages2[2]);
            }

            // Each layout below draws finished entries as card pairs at fixed slots and the entry
            // at index entryCount - 1 at startX, an offset from slotBase chosen by entryCount.
            if (effectTimer == 1) {
                startX -= 10;
                if (entryCount == 1 && activeSlot != -1) {
                    if (displayMode == 5) {
                        drawCardPair(graphics, 0, startX, panelTop + 5);
                    }
                    if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                        GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                    }
                    if (displayMode == 3 || displayMode == 4) {
                        GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                    }
                }

            } else if (effectTimer == 2) {
                // Layout 2 allows two entries: the first at slotBase - 29, the second at slotBase
                // + 10.
                switch (entryCount) {
                    case 1:
                        startX -= 29;
                        break;
                    case 2:
                        startX += 10;
                        break;
                }
                // The finished first entry stays at the position it had when it was the live one
                // (slotBase - 29).
                leftSlot = slotBase - 29;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                }

            } else if (effectTimer == 3) {
                // Layout 3 allows three entries; with entryCount 3 the live entry sits at slotBase
                // + 13 after pairs at slotBase - 29 and slotBase + 3.
                switch (entryCount) {
                    case 1:
                        startX -= 29;
                        break;
                    case 2:
                        startX += 3;
                        break;
                    case 3:
                        startX += 13;
                        break;
                }
                // These match the startX values for entryCount 1 and 2, so an entry does not move
                // once it is finished.
                leftSlot = slotBase - 29;
                centerSlot = slotBase + 3;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 3) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    drawCardPair(graphics, 1, centerSlot, panelTop + 5);

                    if (activeSlot != -1) {

                        if (displayMode == 5) {
                            drawCardPair(graphics, 2, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2 + 1]);
                        }
                    }
                }

            } else if (effectTimer == 4) {
                // Layout 4 holds a single entry, 10 pixels right of slotBase.
                startX += 10;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                }
            } else if (effectTimer == 5) {
                // Layout 5 allows two entries, at slotBase + 13 and slotBase + 23.
                switch (entryCount) {
                    case 1:
                        startX += 13;
                        break;
                    case 2:
                        startX += 23;
                        break;
                }
                leftSlot = slotBase + 13;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                }
            } else if (effectTimer == 6) {
                // Layout 6 allows three entries, at slotBase - 30, slotBase - 20 and slotBase +
                // 13.
                switch (entryCount) {
                    case 1:
                        startX -= 30;
                        break;
                    case 2:
                        startX -= 20;
                        break;
                    case 3:
                        startX += 13;
                        break;
                }
                leftSlot = slotBase - 30;
                centerSlot = slotBase - 20;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 3) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    drawCardPair(graphics, 1, centerSlot, panelTop + 5);

                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 2, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2 + 1]);
                        }
                    }
                }
            } else if (effectTimer == 7) {
                // Layout 7 is the only one with four entries; the fourth goes at slotBase + 23,
                // after the three slots of layout 6.
                switch (entryCount) {
                    case 1:
                        startX -= 30;
                        break;
                    case 2:
                        startX -= 20;
                        break;
                    case 3:
                        startX += 13;
                        break;
                    case 4:
                        startX += 23;
                        break;
                }
                leftSlot = slotBase - 30;
                centerSlot = slotBase - 20;
                // Third fixed slot, used only when entryCount is 4.
                int rightSlot = slotBase + 13;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 3) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    drawCardPair(graphics, 1, centerSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 2, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[2] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 4) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    drawCardPair(graphics, 1, centerSlot, panelTop + 5);
                    drawCardPair(graphics, 2, rightSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 3, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[3] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[3] * 2 + 1]);
                        }
                    }
                }
            } else if (effectTimer == 8) {
                // Layout 8 allows two entries, at slotBase - 20 and slotBase - 10.
                switch (entryCount) {
                    case 1:
                        startX -= 20;
                        break;
                    case 2:
                        startX -= 10;
                        break;
                }
                leftSlot = slotBase - 20;
                if (entryCount == 1) {
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 0, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[0] * 2 + 1]);
                        }
                    }
                } else if (entryCount == 2) {
                    drawCardPair(graphics, 0, leftSlot, panelTop + 5);
                    if (activeSlot != -1) {
                        if (displayMode == 5) {
                            drawCardPair(graphics, 1, startX, panelTop + 5);
                        }
                        if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2]);
                        }
                        if (displayMode == 3 || displayMode == 4) {
                            GfxUtil.drawImage(graphics, startX, panelTop + 5, answerImages[answers[1] * 2 + 1]);
                        }
                    }
                }
            }

            // The banner follows the live entry at startX, with an x and y shift that depends on
            // displayMode; modes 0 and 5 share one position.
            if (displayMode == 0 || displayMode == 5) {
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop + 15 - bannerOffsetY[1], backImages[1]);
            } else if (displayMode == 1) {
                GfxUtil.drawImage(graphics, startX + 1 - bannerOffsetX[1], panelTop - bannerOffsetY[1], backImages[1]);
            } else if (displayMode == 2) {
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop - bannerOffsetY[1], backImages[1]);
            } else if (displayMode == 3) {
                GfxUtil.drawImage(graphics, startX + 2 - bannerOffsetX[1], panelTop + 19 - bannerOffsetY[1], backImages[1]);
            } else if (displayMode == 4) {
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop + 19 - bannerOffsetY[1], backImages[1]);
            }
        } else if (gameMode == 6) {
            // Layout 6 draws neither the board nor the figure in mode 6.
            if (boardLayout == 6) {
                return;
            }
            int row, col;
            // The 8 by 8 board uses 18-pixel cells, 144 pixels wide and high, with its corner 72
            // pixels up and left of the centre.
            int startXMilitary = centerX - 72;
            int startYMilitary = centerY - 72;
            int figureHand = 0;
            int figureWalk = 0;

            // Frame bases per direction, for example direction 2: idle pair at 4, walk pair at 6,
            // arm frames from 3, foot frames shifted by (-3, 8). Any other direction leaves every
            // base at 0.
            switch (direction) {
                case 4:
                    figureHand = 12;
                    figureWalk = 14;
                    answerCoinVertical = 9;
                    drawImgOffsetX1 = 0;
                    drawImgOffsetY1 = -3;
                    break;
                case 2:
                    figureHand = 4;
                    figureWalk = 6;
                    answerCoinVertical = 3;
                    drawImgOffsetX1 = -3;
                    drawImgOffsetY1 = 8;
                    break;
                case 1:
                    figureHand = 0;
                    figureWalk = 2;
                    answerCoinVertical = 0;
                    drawImgOffsetX1 = -10;
                    drawImgOffsetY1 = 8;
                    break;
                case 3:
                    figureHand = 8;
                    figureWalk = 10;
                    answerCoinVertical = 6;
                    drawImgOffsetX1 = 0;
                    drawImgOffsetY1 = 8;
                    break;
            }
            // 8x8 格子，-1 与 -2 不画
            for (row = 0; row < 8; row++) {
                for (col = 0; col < 8; col++) {
                    // cellTypes is read row-major through spreadStepY (0 to 63), so it needs at
                    // least 64 entries; -1 and -2 draw nothing.
                    if (cellTypes[spreadStepY] == 12) {
                        GfxUtil.drawImage(graphics, startXMilitary + col * 18 - cellOffsetX[12], startYMilitary + row * 18 - cellOffsetY[12], bodyImages[12]);
                    } else if (cellTypes[spreadStepY] == 13) {
                        GfxUtil.drawImage(graphics, startXMilitary + col * 18 - cellOffsetX[13], startYMilitary + row * 18 - cellOffsetY[13], bodyImages[13]);
                    } else if (cellTypes[spreadStepY] != -1 && cellTypes[spreadStepY] != -2) {
                        GfxUtil.drawImage(graphics, startXMilitary + col * 18 - cellOffsetX[cellTypes[spreadStepY]],
                                startYMilitary + row * 18 - cellOffsetY[cellTypes[spreadStepY]], bodyImages[cellTypes[spreadStepY]]);
                        // Types 12 and 13 are tested first, so 13, which leaves remainder 1, never
                        // adds an image 14; a type 4 draws images 4 and 5.
                        if (cellTypes[spreadStepY] % 3 == 1) {
                            GfxUtil.drawImage(graphics, startXMilitary + col * 18 - cellOffsetX[cellTypes[spreadStepY] + 1],
                                    startYMilitary + row * 18 - cellOffsetY[cellTypes[spreadStepY] + 1], bodyImages[cellTypes[spreadStepY] + 1]);
                        }
                    }
                    spreadStepY++;
                }

            }

            // The three figure states are checked in order: reached first, then flagB, then the
            // idle or walk pose.
            if (this.reached) {
                if (this.holdState == 1) {
                    GfxUtil.drawImage(graphics, this.cursorPos[0] - cellOffsetX2[holdTimer + answerCoinVertical],
                            this.cursorPos[1] - cellOffsetY2[holdTimer + answerCoinVertical],
                            this.armImages[(holdTimer + answerCoinVertical)]);
                }
            } else if (this.flagB == 1) {
                // Foot frames come from footLookup, with one row per direction and one column per
                // step.
                int figureIndex = 0;
                // 按方向(行)与帧(列)取图片序号
                int[][] footLookup = {
                        {9, 8, 0, 1},
                        {11, 10, 2, 3},
                        {8, 11, 4, 5},
                        {10, 9, 6, 7}
                };
                // holdTimer 0 to 3 pick columns 0 to 3, and 4 also maps to column 3; other values
                // keep column 0.
                switch (holdTimer) {
                    case 0:
                        figureIndex = 0;
                        break;
                    case 1:
                        figureIndex = 1;
                        break;
                    case 2:
                        figureIndex = 2;
                        break;
                    case 3:
                    case 4:
                        figureIndex = 3;
                        break;
                }
                // Example: direction 3 and holdTimer 2 pick footLookup[2][2] = 4, drawn at
                // cursorPos shifted by (0, 8) minus the anchor of frame 4.
                if (flagB == 1 && (holdTimer < 4)) {
                    GfxUtil.drawImage(graphics, cursorPos[0] + drawImgOffsetX1 - markerOffsetX[footLookup[direction - 1][figureIndex]],
                            cursorPos[1] + drawImgOffsetY1 - markerOffsetY[footLookup[direction - 1][figureIndex]],
                            footImages[footLookup[direction - 1][figureIndex]]);
                }
            } else {
                // Hold states 1 and 2 hide the figure when it is neither reached nor in flagB
                // state.
                if (holdState == 1 || holdState == 2){
                    return;
                }
                // The idle pose shows its first frame on every third tick and its second frame on
                // the other two.
                if (!flipToggle) {
                    if (animTick % 3 == 0) {
                        GfxUtil.drawImage(graphics, cursorPos[0] - colorTable2[figureHand], cursorPos[1] - costTable[figureHand], legImages[figureHand]);
                    } else {
                        GfxUtil.drawImage(graphics, cursorPos[0] - colorTable2[(figureHand + 1)],
                                cursorPos[1] - costTable[(figureHand + 1)],
                                legImages[(figureHand + 1)]);
                    }
                } else {
                    // The walk pose alternates its two frames evenly on even and odd ticks.
                    if (animTick % 2 == 0) {
                        GfxUtil.drawImage(graphics, cursorPos[0] - colorTable2[figureWalk], cursorPos[1] - costTable[figureWalk], legImages[figureWalk]);
                    } else {
                        GfxUtil.drawImage(graphics, cursorPos[0] - colorTable2[(figureWalk + 1)],
                                cursorPos[1] - costTable[(figureWalk + 1)],
                                legImages[(figureWalk + 1)]);
                    }
                }
            }
        } else {
            //draw common text
            int startX = panelTextX - digits.length * 5;
            // Common row: entries are 11 pixels apart, starting digits.length * 5 left of
            // panelTextX; with three digits, startX is centerX - 5.
            for (int i = 0; i < entryCount; i++) {
                if (activeSlot != -1) {
                    if (displayMode == 5) {
                        drawCardPair(graphics, i, startX + i * 11, panelTop + 5);
                    }
                    if (displayMode == 1 || displayMode == 2 || displayMode == 3 || displayMode == 4) {
                        GfxUtil.drawImage(graphics, startX + i * 11, panelTop + 5, answerImages[answers[i] * 2]);
                    }
                    if (displayMode == 3 || displayMode == 4) {
                        GfxUtil.drawImage(graphics, startX + i * 11, panelTop + 5, answerImages[answers[i] * 2 + 1]);
                    }
                }

                // Every pass draws finished card pairs at 0, 11, 22 and 33 for up to entryCount -
                // 1 slots; entryCount above 5 draws none.
                if (entryCount == 2 || entryCount == 3 || entryCount == 4 || entryCount == 5) {
                    drawCardPair(graphics, 0, startX + 0, panelTop + 5);
                }
                if (entryCount == 3 || entryCount == 4 || entryCount == 5) {
                    drawCardPair(graphics, 1, startX + 11, panelTop + 5);
                }
                if (entryCount == 4 || entryCount == 5) {
                    drawCardPair(graphics, 2, startX + 22, panelTop + 5);
                }
                if (entryCount == 5) {
                    drawCardPair(graphics, 3, startX + 33, panelTop + 5);
                }
            }
            // The banner is drawn just after the last entry, at startX + 11 * entryCount, shifted
            // by displayMode; modes 3 and 4 sit 19 pixels lower.
            if (displayMode == 0 || displayMode == 5) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - bannerOffsetX[1]), (panelTop - bannerOffsetY[1]), backImages[1]);
            } else if (displayMode == 1) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - 4 - bannerOffsetX[1]), (panelTop - bannerOffsetY[1]), backImages[1]);
            } else if (displayMode == 2) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount), (panelTop - bannerOffsetX[1]), backImages[1]);
            } else if (displayMode == 3) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - 6 - bannerOffsetX[1]), (panelTop + 19 - bannerOffsetY[1]), backImages[1]);
            } else if (displayMode == 4) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - bannerOffsetX[1]), (panelTop + 19 - bannerOffsetY[1]), backImages[1]);
            }
        }
    }

}
