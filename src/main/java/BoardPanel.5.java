/*
 * Paints one of several bonus screens, chosen by bonusLev, and then a frame image and the footer
 * over it. paintScene picks the branch and reads only that mode's state fields, while drawTile,
 * drawMarks and drawNumberBox place repeated sprites or lines for it. Positions are relative to
 * GameBase.centerX/centerY or to a base line near the screen bottom. Each sprite is drawn at its
 * target point minus the offset table entry for the same frame index. The arrays used by the
 * active mode must be filled before painting, because only numImagesState3 is checked for null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each public offset array is indexed in parallel with its image array, so images[i] is drawn at
 * target minus (offsetX[i], offsetY[i]) and its anchor lands on the target.
 */
public final class BoardPanel extends GameBase {
    public static int score;
    private int stage = 0;
    public Image[] images = null;
    public static final int[] imageOffsetX;
    public static final int[] imageOffsetY;
    public static final int[] imageFrameTable;
    public static final int[] hintOffsetX;
    public static final int[] hintOffsetY;
    public static final int[] tileOffsetX;
    public static final int[] tileOffsetY;
    public static final int[] cardOffsetX;
    public static final int[] cardOffsetY;
    public static final int[] buttonOffsetX;
    public static final int[] buttonOffsetY;
    public static final int[] markOffsetX;
    public static final int[] markOffsetY;
    public static final int[] frameOffsetX;
    public static final int[] frameOffsetY;
    public static final int[] scaleOffsetX;
    public static final int[] scaleOffsetY;
    private int boardSize;
    public Image[] tileImages = null;
    /**
     * In mode 6 each entry is a position on the 8x8 grid, counted row by row. A value of 0 is
     * skipped, except for the first and last entries, which are always drawn.
     */
    private byte[] levelCells = null;
    /**
     * Per index, the tile frame that drawTile uses for the same index of levelCells or levelPath.
     */
    private byte[] levelAttrs = null;
    private byte cellValue = 0;
    private byte[] levelPath = null;
    private int leftOffset = 0;
    private int step1 = 0;
    private int highlightA = 0;
    private int highlightB = 0;
    private int numCells = 1;
    private int footerMode = 0;
    private int bonusLev = 1;
    private int hintState = 1;
    private int animFrame = 0;
    public Image[] frameImages = null;
    public Image[] hintImages;
    public Image[] digitImages = null;
    public Image[] arrowImages = null;
    public Image[] blockImages = null;
    /**
     * One row of 25 entries per layer, read as a 5x5 block grid; -1 is empty, otherwise a
     * blockImages index.
     */
    private byte[][] frames = null;
    /**
     * Per layer, how far above the origin a layer that is not yet placed is drawn.
     */
    private int[] cols = null;
    /**
     * Per layer, a selector for how high the following layer starts; 5 lifts it 10 px and 1 lifts
     * it 50 px.
     */
    private byte[] rows = {5, 4, 3, 2, 1};
    /**
     * Number of layers already resting; col2 is how many layers there are in total.
     */
    private int col1 = 0;
    private int col2 = 0;
    private int blockMode = 0;
    public Image[] pieceImages = null;
    private int[][] personData = null;
    public Image[] cardImages = null;
    /**
     * Per card: [0] is -1 when hidden, [1] is the number shown, [2] equal to 1 picks the alternate
     * back frame, and [3] is an extra x shift.
     */
    private byte[][] dragonZooArray = null;
    private int dtState = 0;
    private int gapZoo = 30;
    public Image[] scaleImages = null;
    /**
     * Rows 0 and 2 are line ends from the left anchor and rows 1 and 3 from the right anchor, each
     * as {x, y}.
     */
    private int[][] lineEnds = null;
    private int leftNo;
    private int leftNo2;
    private int rightNo1;
    private int rightNo2;
    private boolean showAltSign;
    public Image[] buttonImages = null;
    public Image[] markImages = null;
    /**
     * The three mark lists share a row layout: [0] nonzero means active, [1] and [2] are x and y,
     * [4] picks the frame set and [5] is the mark count.
     */
    private int[][] numImagesState = null;
    private int[][] numImagesState3 = null;
    private int[][] numImagesState4 = null;
    private int mushroomCount = 0;
    private int mushroomSpeedIndex = 0;
    private boolean itFlag = true;

    private void paintScene(Graphics graphics) {
        // 14 px above the bottom edge; the choice rows, the block origin, the frame and the footer
        // all hang off this line.
        int baseY = cMidlet.screenHeight - 14;
        if (bonusLev == 2) {
            if (stage == 3) {
                // The two choices sit at baseY-135 and baseY-95, and the arrow goes between them
                // at about baseY-115.
                drawChoice(graphics, 0, baseY - 30 - 20 - 45 - 20);
                drawChoice(graphics, 1, baseY - 30 - 20 - 45 + 20);
                // numCells picks the arrow frame: 2 gives 13 (drawn 5 px lower), 1 gives 12 and 14
                // gives 14; any other value draws no arrow.
                if (numCells == 2) {
                    GfxUtil.drawImage(graphics, GameBase.centerX - 8, baseY - 30 - 15 - 45, arrowImages[13]);
                } else if (numCells == 1) {
                    GfxUtil.drawImage(graphics, GameBase.centerX - 8, baseY - 30 - 20 - 45, arrowImages[12]);
                } else if (numCells == 14) {
                    GfxUtil.drawImage(graphics, GameBase.centerX - 8, baseY - 30 - 20 - 45, arrowImages[14]);
                }
            }
        } else if (bonusLev == 1) {
            // stacked 5x5 block layers drawn in isometric steps
            int originX = GameBase.centerX - 11;
            int originY = baseY - 30 - 20 - 45 + 3;
            int x = originX;
            int y = originY;
            int cell = 0;
            int layers = col1;
            // Only the first col1 layers are drawn in place, each starting from the y left by the
            // previous layer's lift.
            for (int layer = 0; layer < layers; layer++) {
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 5; column++) {
                        if (frames[layer][cell] != -1) {
                            // Each column steps 10 right and 5 down, and each row starts 10 left
                            // and 5 lower, which gives the diamond layout. blockMode 5 lowers
                            // every block by 2 px.
                            GfxUtil.drawImage(graphics, x + column * 10, y + column * 5 + (blockMode == 5 ? 2 : 0), blockImages[frames[layer][cell]]);
                        }
                        cell++;
                    }
                    x -= 10;
                    y += 5;
                }
                cell = 0;
                x = originX;
                y = originY;
                // This lift applies to the next layer, not the current one. With rows {5,4,3,2,1},
                // layer 0 sits at originY, layer 1 at originY-10 and layer 2 at originY-40,
                // because rows[1]=4 gives -20.
                switch (rows[layer]) {
                    case 1:
                        y -= 50;
                        break;
                    case 2:
                        y -= 40;
                        break;
                    case 3:
                        y -= 30;
                        break;
                    case 4:
                        y -= 20;
                        break;
                    case 5:
                        y -= 10;
                        break;
                    default:
                        break;
                }
            }
            // While col1 < col2, layer col1 is still falling. cell is already 0 here, reset by the
            // loop above or never advanced when col1 is 0.
            if (col1 < col2) {
                // the next layer, lifted by its current drop height
                int layer = col1;
                x = originX;
                // Unlike the resting layers, the falling layer gets no rows lift, only its own
                // height from cols.
                y = originY - cols[col1];
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 5; column++) {
                        if (frames[layer][cell] != -1) {
                            GfxUtil.drawImage(graphics, x + column * 10, y + column * 5 + (blockMode == 5 ? 2 : 0), blockImages[frames[layer][cell]]);
                        }
                        cell++;
                    }
                    x -= 10;
                    y += 5;
                }
            }
        } else if (bonusLev == 5) {
            // Each row is {x, y, pieceImages index}, drawn at absolute screen coordinates with no
            // offset table.
            for (int k = 0; k < personData.length; k++) {
                GfxUtil.drawImage(graphics, personData[k][0], personData[k][1], pieceImages[personData[k][2]]);
            }
        } else if (bonusLev == 4) {
            // 3x3 grid of cards
            int index = 0;
            int top = GameBase.centerY - 50;
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    if (dragonZooArray[index][0] != -1) {
                        // Card backs use frame 9 when the card's state is 1 or when every number
                        // is revealed (dtState 1), and frame 10 otherwise.
                        int frame = (dragonZooArray[index][2] != 1 && dtState != 1) ? 10 : 9;
                        // Columns are 35 px apart and rows gapZoo px apart. The face image has the
                        // same index as the card, so cardImages 0..8 are faces, and it sits 3 px
                        // right and 1 px below its back.
                        GfxUtil.drawImage(graphics, GameBase.centerX - 54 + column * 35 + dragonZooArray[index][3] - cardOffsetX[frame], top + row * gapZoo - cardOffsetY[frame], cardImages[frame]);
                        GfxUtil.drawImage(graphics, GameBase.centerX - 51 + column * 35 + dragonZooArray[index][3] - cardOffsetX[index], top + 1 + row * gapZoo - cardOffsetY[index], cardImages[index]);
                        if (dtState == 1) {
                            // Numbers up to 9 start 5 px further left (shift 56) than two-digit
                            // numbers (shift 51).
                            int shift = dragonZooArray[index][1] > 9 ? 51 : 56;
                            GameBase.drawNumber(graphics, digitImages, GameBase.centerX - shift + column * 35 + dragonZooArray[index][3], top + 15 + row * gapZoo, dragonZooArray[index][1], 2, false);
                        }
                    }
                    index++;
                }
            }
        } else if (bonusLev == 3) {
            // Nothing from this mode is drawn until stage reaches 3.
            if (stage == 3) {
                GfxUtil.drawImage(graphics, leftNo - scaleOffsetX[0], leftNo2 - scaleOffsetY[0], scaleImages[0]);
                // Each side draws image 0, a colour-1 and a colour-2 line from its anchor, and
                // then image 4 on top. Left uses (leftNo, leftNo2) and lineEnds rows 0 and 2,
                // right uses (rightNo1, rightNo2) and rows 1 and 3.
                drawNumberBox(graphics, leftNo, leftNo2, lineEnds[0][0], lineEnds[0][1], 1);
                drawNumberBox(graphics, leftNo, leftNo2, lineEnds[2][0], lineEnds[2][1], 2);
                GfxUtil.drawImage(graphics, leftNo - scaleOffsetX[4], leftNo2 - scaleOffsetY[4], scaleImages[4]);
                GfxUtil.drawImage(graphics, rightNo1 - scaleOffsetX[0], rightNo2 - scaleOffsetY[0], scaleImages[0]);
                drawNumberBox(graphics, rightNo1, rightNo2, lineEnds[1][0], lineEnds[1][1], 1);
                drawNumberBox(graphics, rightNo1, rightNo2, lineEnds[3][0], lineEnds[3][1], 2);
                GfxUtil.drawImage(graphics, rightNo1 - scaleOffsetX[4], rightNo2 - scaleOffsetY[4], scaleImages[4]);
                // blinking sign in the middle
                if (GameBase.tick / 10 % 2 == 0) {
                    if (showAltSign) {
                        GfxUtil.drawImage(graphics, GameBase.centerX - scaleOffsetX[5], GameBase.centerY - 15 - scaleOffsetY[5], scaleImages[5]);
                    } else {
                        GfxUtil.drawImage(graphics, GameBase.centerX - scaleOffsetX[3], GameBase.centerY - 15 - scaleOffsetY[3], scaleImages[3]);
                    }
                }
            }
        } else if (bonusLev == 0) {
            int buttonX = GameBase.centerX;
            int buttonY = GameBase.centerY - 10;
            int button = itFlag ? 0 : 1;
            GfxUtil.drawImage(graphics, buttonX - buttonOffsetX[button], buttonY - buttonOffsetY[button], buttonImages[button]);
            if (hintState == 7) {
                // The lift switches between 38 and 40 every tick, so the hint bobs by 2 px.
                int lift = GameBase.tick % 2 == 0 ? 38 : 40;
                GfxUtil.drawImage(graphics, GameBase.centerX - hintOffsetX[2], GameBase.centerY - lift - hintOffsetY[2], hintImages[2]);
            }
            // The first list runs only when mushroomCount is nonzero, the second whenever it
            // exists, and the third when mushroomSpeedIndex is nonzero. The first list takes the
            // +3 frame set when [4] is 0, the other two when [4] is 1.
            if (mushroomCount != 0) {
                for (int k = 0; k < numImagesState.length; k++) {
                    if (numImagesState[k][0] != 0) {
                        int frameShift = numImagesState[k][4] == 0 ? 3 : 0;
                        drawMarks(graphics, numImagesState[k][5], numImagesState[k][1], numImagesState[k][2] - 10, animFrame + frameShift);
                    }
                }
            }
            if (numImagesState3 != null) {
                for (int k = 0; k < numImagesState3.length; k++) {
                    if (numImagesState3[k][0] != 0) {
                        int frameShift = numImagesState3[k][4] == 1 ? 3 : 0;
                        drawMarks(graphics, numImagesState3[k][5], numImagesState3[k][1], numImagesState3[k][2] - 10, animFrame + frameShift);
                    }
                }
            }
            if (mushroomSpeedIndex != 0) {
                for (int k = 0; k < numImagesState4.length; k++) {
                    if (numImagesState4[k][0] != 0) {
                        int frameShift = numImagesState4[k][4] == 1 ? 3 : 0;
                        // The third list is raised 10 px on x instead of y, unlike the other two.
                        drawMarks(graphics, numImagesState4[k][5], numImagesState4[k][1] - 10, numImagesState4[k][2], animFrame + frameShift);
                    }
                }
            }
        } else if (bonusLev == 6) {
            // cellValue 0 draws only the cells just before step1-1; 1 draws every cell; 2 draws
            // levelPath, but only when step1 is a multiple of 3.
            if (cellValue == 0) {
                int count;
                if (boardSize <= 9) {
                    // Example: boardSize 4 gives (3)%3 = 0, so count is step1-1 and start is 0,
                    // which draws every cell up to step1-2. boardSize 5, or any size above 9,
                    // gives count 1, which draws only cell step1-2.
                    switch ((boardSize - 1) % 3) {
                        case 0:
                            count = step1 - 1;
                            break;
                        default:
                            count = 1;
                            break;
                    }
                } else {
                    count = 1;
                }
                // Clamped so that an early step1 cannot start below index 0.
                int start = step1 - 1 - count < 0 ? 0 : step1 - 1 - count;
                for (int k = start; k < step1 - 1; k++) {
                    if (levelCells[k] != 0) {
                        drawTile(graphics, 8, k, levelCells[k]);
                    }
                }
            } else if (cellValue == 1) {
                for (int k = 0; k < levelCells.length; k++) {
                    if (levelCells[k] != 0) {
                        drawTile(graphics, 8, k, levelCells[k]);
                    }
                }
            } else if (cellValue == 2 && step1 % 3 == 0) {
                for (int k = 0; k < levelPath.length; k++) {
                    if (levelPath[k] != 0) {
                        drawTile(graphics, 8, k, levelPath[k]);
                    }
                }
            }
            // The highlight blinks on for 5 animFrame counts and off for 5, redrawing levelPath
            // from leftOffset up to but not including its last entry.
            if ((highlightA == 1 || highlightB == 1) && animFrame / 5 % 2 == 0) {
                for (int k = leftOffset; k < levelPath.length - 1; k++) {
                    if (levelPath[k] != 0) {
                        drawTile(graphics, 8, k, levelPath[k]);
                    }
                }
            }
            // The first and last cells are drawn even when their value is 0, which puts that tile
            // at grid position 0.
            drawTile(graphics, 8, 0, levelCells[0]);
            drawTile(graphics, 8, levelCells.length - 1, levelCells[levelCells.length - 1]);
        }
        // The frame image is skipped on screen state 8 and in footer mode 2.
        if (GameBase.screenState != 8 && footerMode != 2) {
            GfxUtil.drawImage(graphics, GameBase.centerX - frameOffsetX[3], baseY - frameOffsetY[3], frameImages[3]);
        }
        // In footer mode 2 the footer drops 10 px, into the space the skipped frame would have
        // used.
        drawFooter(graphics, footerMode == 2 ? baseY + 10 : baseY);
    }

    /**
     * Scans the gridSize x gridSize positions row by row until the counter equals cell, and draws
     * levelAttrs[index]'s tile there with an 18 px pitch. Example: cell 10 on an 8 grid is row 1,
     * column 2, so the tile goes at (left+36, top+18). A cell outside the grid draws nothing.
     */
    private void drawTile(Graphics graphics, int gridSize, int index, byte cell) {
        int left = GameBase.centerX - 72;
        int top = GameBase.centerY - 72;
        byte position = 0;
        for (int row = 0; row < gridSize; row++) {
            for (int column = 0; column < gridSize; column++) {
                if (cell == position) {
                    GfxUtil.drawImage(graphics, left + column * 18 - tileOffsetX[levelAttrs[index]], top + row * 18 - tileOffsetY[levelAttrs[index]], tileImages[levelAttrs[index]]);
                }
                position++;
            }
        }
    }

    /**
     * Draws one to three copies of a mark frame in a small staggered group; any other count draws
     * nothing.
     */
    private void drawMarks(Graphics graphics, int count, int x, int y, int frame) {
        switch (count) {
            case 1:
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y - markOffsetY[frame], markImages[frame]);
                break;
            case 2:
                // Two marks 11 px apart, the second 6 px lower than the first.
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y - 3 - markOffsetY[frame], markImages[frame]);
                GfxUtil.drawImage(graphics, x + 11 - markOffsetX[frame], y + 3 - markOffsetY[frame], markImages[frame]);
                break;
            case 3:
                // Three marks, with the middle one 15 px right and 6 px higher and the third 11 px
                // beyond it, level with the first.
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y + 3 - markOffsetY[frame], markImages[frame]);
                GfxUtil.drawImage(graphics, x + 15 - markOffsetX[frame], y + 3 - 6 - markOffsetY[frame], markImages[frame]);
                GfxUtil.drawImage(graphics, x + 15 + 11 - markOffsetX[frame], y + 3 - markOffsetY[frame], markImages[frame]);
                break;
            default:
                return;
        }
    }

    // two pixel wide line from (x1, y1) to (x2, y2), coloured by its kind
    private static void drawNumberBox(Graphics graphics, int x1, int y1, int x2, int y2, int kind) {
        // Any kind other than 1 or 2 leaves the colour 0.
        int color = 0;
        switch (kind) {
            case 1:
                color = 0x1847B6;
                break;
            case 2:
                color = 0x980821;
                break;
            default:
                break;
        }
        // Four one-pixel lines shifted by one pixel in x and y build a line about two pixels
        // thick.
        GfxUtil.drawLine(graphics, x1 - 1, y1 - 1, x2 - 1, y2, color);
        GfxUtil.drawLine(graphics, x1, y1 - 1, x2, y2, color);
        GfxUtil.drawLine(graphics, x1 - 1, y1, x2 - 1, y2 + 1, color);
        GfxUtil.drawLine(graphics, x1, y1, x2, y2 + 1, color);
    }
}
