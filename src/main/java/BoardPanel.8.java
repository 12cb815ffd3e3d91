/*
 * Runs one tick of a family of timed counting and arithmetic puzzles as a state machine on the
 * inherited gameState. State 5 builds the next puzzle for the current gameMode: it stores the
 * expected answer as decimal digits in digits, gives answers one empty slot per digit, and then
 * moves to state 6. State 6 dispatches on bonusState. 6 plays the intro, 7 runs the timed answer
 * phase, and 8 plays a post-round sequence that returns to state 5, with 14 and 17 as short
 * bridges. State 15 animates the time-out dialog, and every tick ends by advancing playing sprites
 * and redrawing.
 */
import javax.microedition.lcdui.Image;

/**
 * Fields such as gameState, difficulty, centerX, centerY, screenLeft, screenTop, screenWidth,
 * settings and frameCounter are not declared here and reach update() through GameBase. Each
 * animation that needs its own interval has a separate Clock field.
 */
public final class BoardPanel extends GameBase {
    /**
     * Shared score read only by the mode 6 failure path in state 7. That path takes the part of
     * score left after removing groupSumC percent, halves it, and adds the result to timeLeft.
     */
    public static int score;
    /**
     * A value of 1 or 2 makes state 5 play the stage-ending bob animation. Every puzzle branch
     * then sets bonusState to 13 and returns without building a puzzle.
     */
    private int stageState = 0;
    /**
     * Puzzle tier derived from boardSize in state 5 and capped at 9. Mode 1 may lower it again and
     * uses it to choose how many layers to stack and how many cells each gets. Mode 3 uses level +
     * 1 as the upper bound of its complexity roll.
     */
    private int level = 1;
    /**
     * Hint sequence phase. 1 means the luck roll is still pending, 2 means the highlight cycle is
     * running, and 3 means the cycle has finished and the normal intro or answer logic runs.
     */
    private int subMode = 0;
    public Image[] images = null;
    /**
     * Counts ticks of the stage-ending animation. When flashMode is set it triggers one sound at
     * tick 11 and another on every tenth tick from 30 on.
     */
    private int tick = 0;
    private static int bonusType;
    private static int bonusBase;
    /**
     * Static index into bobOffsets, advanced once per tick by the intro and stage-end animations.
     * Reaching bobOffsets.length - 1 is what ends the long variants.
     */
    private static int bobIndex;
    /**
     * Static index into the slide tables. It is capped at resultOffsets.length - 1 in state 7 and
     * at rewardOffsets.length - 2 in state 8, so the animation rests on a valid entry instead of
     * stepping past the table.
     */
    private static int resultFrame;
    public static final int[] bobOffsets;
    public static final int[] resultOffsets;
    public static final int[] rewardOffsets;
    /**
     * Per-step displacement table for mode 5 dots, indexed by each dot's step counter
     * dotPositions[d][4]. The intro applies steps 0 to 5 toward the landing spot. The exit
     * animation applies entries from the dot's current step downward in the opposite direction.
     */
    public static final int[] columnSpacing;
    public static final int[] shakeOffsets;
    public static final int[] waveOffsets;
    public static final int[] popOffsets;
    public static final int[] swingOffsets;
    public static final int[] slideOffsets;
    public static final int[] pulseOffsets;
    public static final int[] blinkSteps;
    public static final int[] fadeSteps;
    public static final int[] bounceOffsets;
    /**
     * Static bonus tally. State 8 checks it to pick sounds and calls prepareBonus when it is above
     * 1. The mode 6 failure path resets it to 0.
     */
    private static int bonusCount;
    private static int baselineY;
    private static boolean roundOver;
    /**
     * Main difficulty input. State 5 derives level and each mode's own difficulty figure from it,
     * and several timings and exit thresholds add multiples of it.
     */
    private int boardSize;
    public Sprite[] sprites = null;
    private static boolean bannerActive;
    /**
     * The byte arrays here serve mode 6's 8 by 8 path board. cellKinds keeps the non-zero board
     * codes in row-major order, and cellFlags marks which of the 64 squares hold one. cellPhase
     * and cellBase drive the reveal animation over cellState and cellAttrs.
     */
    private byte[] cellKinds = null;
    private byte[] cellFlags = null;
    private byte[] cellState = null;
    private byte[] cellAttrs = null;
    private byte cellPhase = 0;
    /**
     * Per-square state for mode 6 on 64 entries: -1 empty, 12 start, 13 goal, -2 a wrong step. Any
     * other value is a path piece written while the cursor slides.
     */
    private byte[] cellTypes = null;
    /**
     * Mode 6 board index in row-major order with eight squares per row. Moving right or left
     * changes it by 1, and moving down or up changes it by 8.
     */
    private int cursor = 0;
    /**
     * Slide direction for mode 6: 1 left, 2 right, 3 down, 4 up. State 7 applies it to cursorPos
     * four pixels at a time.
     */
    private int direction = 2;
    /**
     * True while a mode 6 slide is animating. While it is set no new input is consumed, so moves
     * cannot overlap.
     */
    private boolean flipToggle = false;
    /**
     * Counts the ticks of one mode 6 slide. It runs 1, 2, 3, 4 and resets to 0 on the fourth, so a
     * slide is four ticks of four pixels.
     */
    private int moveStep = 0;
    private int pathStep = 0;
    private byte nextKind = 0;
    /**
     * Pixel position of the mode 6 cursor. State 5 sets it from the start square, and each slide
     * tick moves it four pixels.
     */
    private int[] cursorPos = null;
    private int pathLen = 0;
    private int cellBase = 0;
    private boolean reached = false;
    /**
     * holdState, holdCounter and holdCount time the short pause after the goal is reached, before
     * the round is scored. holdCounter also serves as the delay counter of the failure path.
     */
    private int holdState = 0;
    private int holdCounter = 0;
    private int holdCount = 0;
    private int failFlag = 0;
    private int flagB = 0;
    private int failPause = 0;
    /**
     * Input queue for modes 4 and 6, filled with -1 when it is built. Entry inputPos is consumed
     * once lastInputPos equals inputPos. In mode 6 an entry of -100 is never consumed.
     */
    private int[] answerBuffer = null;
    private int inputPos;
    private int lastInputPos;
    /**
     * Set by mode 2 from the chosen operation: 1 for addition, 2 for subtraction, 14 for
     * multiplication.
     */
    private int cellCount = 1;
    private boolean highlightVisible = false;
    /**
     * Interval in ms between highlight steps in state 7. A new hint resets it to 1000, and the
     * fourth highlight step shortens it to 500 in the intro or to 100 in state 7.
     */
    private int roundTimeout = 1000;
    private int highlightIndex = 0;
    private boolean timeUp = false;
    private int waitTimer = 0;
    private int streak = 0;
    private int parity = 0;
    /**
     * Counts up one unit per timer period in state 7. Once it exceeds maxTime the round times out
     * into state 15. Penalty additions are clamped to maxTime.
     */
    private int timeLeft = 0;
    private int spinFrame = 0;
    private int lastCell = 0;
    private boolean cursorOnLast = false;
    private int blinkTimer = 0;
    private int cheerTimer = 0;
    private int bonusTicks = 0;
    private int gameMode = 1;
    private int bonusState = 1;
    private int round = 1;
    private int animTick = 0;
    private int delay = 200;
    /**
     * Independent Clock timers, each started with markTime() and polled with isExpired(ms). A step
     * guarded by a clock runs only on the ticks where that clock reports its interval has passed.
     */
    public Clock clipA = null;
    public Clock clipB = null;
    public Clock clipC = null;
    public Clock clipD = null;
    public Clock clipE = null;
    public Clock clipF = null;
    public Clock clipG = null;
    /**
     * Marked every time bonusState switches to 7, so it times the answer phase from its start.
     */
    public Clock ruleSet = null;
    /**
     * Length of the answer phase in timeLeft units. Both the 70 percent warning and the time-out
     * compare against it.
     */
    private int maxTime = 0;
    private int introWindow = 0;
    private int bonusWindow = 0;
    private int entryCount = 0;
    private int activeSlot = -1;
    /**
     * Expected answer, one decimal digit per entry, built by toDigitArray with exactly as many
     * digits as the answer has. answers is the player's entry array of the same length, and the
     * two are compared entry by entry when entry ends.
     */
    private int[] digits = null;
    private int solvedCount = 0;
    private boolean choosing = false;
    private int displayMode = 0;
    private boolean digitEntered = false;
    private int[][] digitTable = null;
    private int[] answers = null;
    /**
     * Mode 1 stack of 5 layers over 25 positions. Each entry is -1 when empty or the layer index
     * when occupied. A position can be occupied on a layer only if the layer below holds it too.
     */
    private byte[][] cardLayout = null;
    /**
     * Mode 1 bar width per layer: 175 plus 10 for each layer above the first. The intro shrinks
     * each bar step by step until it reaches 0.
     */
    private int[] barWidths = null;
    private int columnIndex = 0;
    private int columnCount = 0;
    private int shrinkStep = 0;
    /**
     * Mode 5 dots, seven ints each: x, y, kind 0 to 5, entry direction, step counter, template
     * slot, and start delay measured in moveCount ticks.
     */
    private int[][] dotPositions = null;
    private int moveCount = 0;
    /**
     * Mode 4 grid of nine cells with five bytes each. They hold -1 or 1 for unused or chosen, the
     * cell's number, a picked flag, a wobble offset, and a wobble direction of 1 or 2.
     */
    private byte[][] gridFlags = null;
    /**
     * Mode 4 chosen cells as (cell number 1 to 9, value) pairs, sorted by ascending value. That
     * order is the order the player must pick them in, and orderIndex is the next expected row.
     */
    private int[][] order = null;
    private int orderIndex = 0;
    private int revealState = 0;
    private int timerA = 0;
    private int pickFlash = 0;
    /**
     * Mode 3 lane rows. Rows 0 and 2 sit at the left origin and rows 1 and 3 at the second origin,
     * 23 and 17 pixels above it. Each row holds x, y, a zero field, and an active flag in [3].
     */
    private int[][] cellData = null;
    private int[] phase2 = null;
    private int[] frame = null;
    private int lane0Offset = 0;
    private int lane1Offset = 0;
    private int[] moveFlags = null;
    private int[] scoreB = null;
    private int baseCode = 0;
    private int pathCode = 0;
    private int effectTimer = 0;
    private int hourA = 0;
    private int hourB = 0;
    /**
     * Small step sizes that mode 3 adds to lane lengths at higher difficulty, so positions fall
     * between whole cellSize units. cellSize is the coarse step of 12.
     */
    private int stepX = 1;
    private int stepY = 2;
    private int stepZ = 3;
    private int stepW = 6;
    private int cellSize = 12;
    private int leftX;
    private int leftY;
    private int originX2;
    private int originY2;
    private boolean flipped;
    private int maxSlots = 0;
    /**
     * Mode 0 moving items for the left (A), centre (B) and right (C) lanes. Each row uses [0] as
     * the active flag, [1] x, [2] y, [3] speed, and [4] 0 for moving inward or non-zero for moving
     * outward. [5] is the amount added to or removed from maxSlots.
     */
    private int[][] fallersA = null;
    private int[][] fallersB = null;
    private int[][] fallersC = null;
    /**
     * Mode 0 spawn clock, advanced whenever clipG expires. Lanes read the next script byte only on
     * ticks where it is a multiple of 5.
     */
    private int frameCount = 0;
    /**
     * soundIndex, soundIndex2 and soundIndex3 are each lane's read position in script, wrapping at
     * its length. The soundCursor fields are each lane's next row in its faller array, also
     * wrapping.
     */
    private int soundIndex = 0;
    private int soundCursor = 0;
    private int soundIndex2 = 0;
    private int soundCursor2 = 0;
    private int soundIndex3 = 0;
    private int soundCursor3 = 0;
    /**
     * Mode 0 end signal, set once the active lanes have emptied. It is checked before it is set
     * within a tick, so the total is read on the following tick, after the last item has been
     * counted.
     */
    private boolean bonusReady = false;
    /**
     * lane1Cleared, lane2Cleared and lane3Cleared become true once no row of that lane's faller
     * array is active. A cleared lane stops spawning.
     */
    private boolean lane1Cleared = false;
    private boolean lane3Cleared = false;
    private boolean lane2Cleared = false;
    private int lane1Count = 0;
    private int lane2Count = 0;
    private int centerCount = 0;
    /**
     * Mode 0 spawn pattern: a 20-byte window copied in state 5. A 0 entry spawns an item in the
     * lane reading it, and -1 skips that turn.
     */
    private byte[] script = null;
    private int counterA = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int counterD = 0;
    /**
     * Per-lane limits compared with counterA, counterB and counterC. A refilled lane is reopened
     * only while its counter is below its limit.
     */
    private int limitA;
    private int limitB;
    private int limitC;
    private boolean lane1Filled = false;
    private boolean lane2Filled = false;
    private boolean lane3Filled = false;
    /**
     * laneKindA, colIndex and centerMode select which mode 0 lanes run, and 0 disables a lane. The
     * left and right lanes refill with resetSlots kind 1 when the value is 1 or 2, and kind 2
     * otherwise. The centre lane always uses kind 2.
     */
    private int laneKindA = 0;
    private int colIndex = 0;
    private int centerMode = 0;
    private int endTimer = 0;
    private boolean frameToggle = true;
    /**
     * Allocated with 13 entries and filled by loadResultImages() when state 7 times out.
     */
    public Image[] resultImages = null;
    /**
     * dialogType, frameIndex, facingLeft and introPos drive the state 15 dialog. dialogType steps
     * every 200 ms. Once it passes 5, introPos bounces between 15 and 32.
     */
    private int dialogType = 0;
    private int frameIndex = 0;
    private boolean facingLeft;
    private int introPos = 0;
    /**
     * Static tick count of state 7, used to play one sound on the tick it reaches 10.
     */
    private static int bonusIdleFrames;
    private boolean bonusVisible;
    private int bonusInstanceCount;
    private int bonusAttemptCount;
    private static boolean fadeOut;
    private static int groupSumC;
    private static int bonusState2;
    private static int phase3;
    private static int shakeElapsed;
    public static int challengeMode;
    public static int targetScore;
    public static boolean isDemo;
    public static boolean bonusEarned;
    public static boolean bonusAwarded;
    public static boolean bonusAwarded2;
    /**
     * Rolled when a hint sequence starts. Below 51 the hint is skipped.
     */
    public static int luck;
    /**
     * While true, update() only redraws, so no timer, counter or sprite advances.
     */
    public static boolean paused;
    /**
     * When set, state 5 calls abandonRound() right after entering state 6. State 17 clears it when
     * its animation ends.
     */
    private static boolean forceFinish;
    /**
     * Selects the short stage-end animation, which stops at bobIndex 7 instead of running the
     * whole bobOffsets table.
     */
    private static boolean compactIntro;
    private static boolean flashMode;
    /**
     * choice picks what happens when the long stage-end animation finishes: 0 releases assets, and
     * anything else switches to menu.screen. choiceA and choiceB are the operation codes mode 2
     * uses at complexity 1 and 7. choice2 is the operation left in place when complexity matches
     * no case.
     */
    public static int choice;
    public static int choice2;
    public static int choiceA;
    public static int choiceB;

    /**
     * Each call advances every running animation by at most one step, and only when its clock
     * reports expiry. Animation speed therefore depends on both the clock intervals and how often
     * update() is called.
     */
    public final void update() {
        // Scratch values shared by the puzzle builders. value accumulates the answer in modes 2, 1
        // and 5. length counts significant digits in mode 2 and non-zero board cells in mode 6. t2
        // and t3 hold operands or difficulty rolls.
        int length = 0;
        int j = 0;
        int value = 0;
        int t2 = 0;
        int t3 = 0;
        int rangeMin = 0;
        int rangeMax = 0;

        // While paused, no clock, counter or sprite advances; the screen is only redrawn.
        if (paused) {
            refresh();
            return;
        }

        // gameState 5 builds a puzzle and 6 plays it. 9 and 10 only redraw, and 15 shows the
        // time-out dialog.
        switch (gameState) {
            case 5: {
                // Clearing the entry state and dropping answers before System.gc() lets the
                // previous puzzle's arrays be reclaimed before new ones are allocated.
                this.entryCount = 0;
                this.activeSlot = -1;
                this.answers = null;
                System.gc();
                this.blinkTimer = 0;
                this.cursorOnLast = false;

                // Stage-end animation. With compactIntro, bobIndex stops at 7 with sounds at 4 and
                // 6. Otherwise it runs to the last bobOffsets entry, with a sound four entries
                // before the end. At the last entry, choice 0 releases assets and any other choice
                // switches to menu.screen. Each puzzle branch below then returns early because
                // stageState is 1 or 2.
                if (this.bonusState == 13 && (this.stageState == 1 || this.stageState == 2)) {
                    if (compactIntro) {
                        if (bobIndex < 7)
                            bobIndex++;
                        if (bobIndex != 4) {
                            if (bobIndex == 6 && (bonusEarned || bonusAwarded))
                                cMidlet.playSound(17, false);
                        } else {
                            cMidlet.playSound(15, false);
                        }
                    } else if (bobIndex < bobOffsets.length - 1) {
                        bobIndex++;
                        if (bobIndex == bobOffsets.length - 1) {
                            if (choice == 0) {
                                releaseAssets();
                            } else {
                                cMidlet.setScreen(menu.screen, 0);
                            }
                        } else if (bobIndex == bobOffsets.length - 4) {
                            cMidlet.playSound(15, false);
                        }
                    }
                    this.tick++;
                    if (flashMode) {
                        if (this.tick == 11) {
                            cMidlet.playSound(17, false);
                        } else if (this.tick >= 29 && this.tick % 10 == 0) {
                            cMidlet.playSound(0, false);
                        }
                    }
                    refresh();
                }

                // Roll thresholds in three groups: entries 0 and 1 for small boards, 2 to 4 for
                // board 3 and even boards, and 5 to 8 for odd boards above 3. Entry 5 keeps the
                // default 0. steps starts at 1 and gains one for every threshold in the group that
                // the roll exceeds.
                int[] arrayA = new int[9];
                arrayA[0] = 2;
                arrayA[1] = 6;
                arrayA[2] = 1;
                arrayA[3] = 4;
                arrayA[4] = 7;
                arrayA[6] = 2;
                arrayA[7] = 6;
                arrayA[8] = 9;

                int roll = cMidlet.randomRange(0, 10);
                int steps = 1;
                // Boards below 3 count thresholds 2 and 6, so level is boardSize - 1 plus 1 to 3.
                // For example, boardSize 2 with roll 5 passes only 2, giving steps 2 and level 3.
                if (this.boardSize < 3) {
                    for (int k = 0; k < 2; k++)
                        if (roll > arrayA[k])
                            steps++;
                    this.level = this.boardSize - 1 + steps;
                } else {
                    // Odd boards above 3 count thresholds 0, 2, 6 and 9, and the others count 1, 4
                    // and 7. Level is boardSize / 2 plus steps. boardSize 7 with roll 5 passes 0
                    // and 2, so steps is 3 and level is 3 + 3 = 6, before the cap at 9.
                    if (this.boardSize != 3 && this.boardSize % 2 != 0) {
                        for (int k = 5; k < 9; k++)
                            if (roll > arrayA[k])
                                steps++;
                    } else {
                        for (int k = 2; k < 5; k++)
                            if (roll > arrayA[k])
                                steps++;
                    }
                    this.level = this.boardSize / 2 + steps;
                }
                if (this.level >= 9)
                    this.level = 9;
                // Mode 2 builds one arithmetic problem, two operands and an operation, and the
                // answer is the result's digits.
                if (gameMode == 2) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.digitTable = null;
                    this.digitTable = new int[3][];
                    int op = choice2;
                    // Complexity follows the board: boards up to 10 give (boardSize + 1) / 2, so 6
                    // gives 3, and larger boards give boardSize - 5, so 12 gives 7. Above 3, and
                    // unless difficulty is 1, a roll may lower it by 1, 2 or 3 for rolls above 4,
                    // 7 or 9.
                    int complexity = (this.boardSize > 10) ? this.boardSize - 5 : (this.boardSize + 1) / 2;
                    if (complexity > 3 && difficulty != 1) {
                        int diffVal = cMidlet.randomRange(1, 11);
                        if (diffVal > 9) {
                            complexity -= 3;
                        } else if (diffVal > 7) {
                            complexity -= 2;
                        } else if (diffVal > 4) {
                            complexity--;
                        }
                    }
                    // Each complexity fixes the operand ranges, and the switch further down turns
                    // op 1, 2 and 3 into addition, subtraction and multiplication. A complexity
                    // outside 1 to 9 matches no case, which leaves op as choice2 and both operands
                    // 0.
                    switch (complexity) {
                        case 1:
                            op = choiceA;
                            t2 = cMidlet.randomRange(1, 10);
                            t3 = cMidlet.randomRange(1, 10);
                            break;
                        case 2:
                            op = cMidlet.randomRange(1, 3);
                            t2 = cMidlet.randomRange(2, 10);
                            t3 = cMidlet.randomRange(1, t2);
                            break;
                        case 3:
                            op = cMidlet.randomRange(1, 3);
                            t2 = cMidlet.randomRange(11, 100);
                            t3 = cMidlet.randomRange(1, 10);
                            break;
                        case 4:
                            op = cMidlet.randomRange(1, 3);
                            t2 = cMidlet.randomRange(101, 1000);
                            t3 = cMidlet.randomRange(1, 10);
                            break;
                        case 5:
                            op = cMidlet.randomRange(1, 3);
                            t2 = cMidlet.randomRange(41, 1000);
                            t3 = cMidlet.randomRange(11, 40);
                            break;
                        case 6:
                            op = cMidlet.randomRange(1, 3);
                            t2 = cMidlet.randomRange(101, 1000);
                            t3 = cMidlet.randomRange(10, 99);
                            break;
                        case 7:
                            op = choiceB;
                            t2 = cMidlet.randomRange(11, 100);
                            t3 = cMidlet.randomRange(1, 10);
                            break;
                        case 8:
                            op = cMidlet.randomRange(1, 4);
                            t2 = cMidlet.randomRange(101, 10000);
                            // Any op other than choiceB keeps t2 drawn from 101 to 10000 and pairs
                            // it with a t3 drawn from 10 to 100.
                            if (op != choiceB) {
                                t3 = cMidlet.randomRange(10, 100);
                                break;
                            }
                            cMidlet.randomRange(1, 10);
                            // picking choiceB here falls back to the level-9 draw
                            op = cMidlet.randomRange(1, 4);
                            if (op == choiceB) {
                                t2 = cMidlet.randomRange(10, 100);
                                t3 = cMidlet.randomRange(10, 100);
                            } else {
                                t2 = cMidlet.randomRange(101, 1000);
                                t3 = cMidlet.randomRange(100, t2);
                            }
                            break;
                        case 9:
                            op = cMidlet.randomRange(1, 4);
                            if (op == choiceB) {
                                t2 = cMidlet.randomRange(10, 100);
                                t3 = cMidlet.randomRange(10, 100);
                            } else {
                                t2 = cMidlet.randomRange(101, 1000);
                                t3 = cMidlet.randomRange(100, t2);
                            }
                            break;
                    }
                    // Subtraction is kept positive. Equal operands have the first raised by one,
                    // giving a difference of 1, and a smaller first operand is swapped. For
                    // example, 3 and 7 become 7 - 3 = 4.
                    if (op == 2) {
                        if (t2 == t3)
                            t2++;
                        if (t2 < t3) {
                            int temp = t3;
                            t3 = t2;
                            t2 = temp;
                        }
                    }
                    // splitDigits has to return at least five entries, most significant first,
                    // because the loop below weights entries 0 to 4 by 10000 down to 1.
                    this.digitTable[0] = splitDigits(t2);
                    this.digitTable[1] = splitDigits(t3);
                    switch (op) {
                        case 1:
                            this.cellCount = 1;
                            this.digitTable[2] = splitDigits(t2 + t3);
                            break;
                        case 2:
                            this.cellCount = 2;
                            this.digitTable[2] = splitDigits(t2 - t3);
                            break;
                        case 3:
                            this.cellCount = 14;
                            this.digitTable[2] = splitDigits(t2 * t3);
                            break;
                    }
                    // The first non-zero digit fixes the answer length, and the weighted sum
                    // rebuilds the numeric value. For 305 the digits 0,0,3,0,5 give length 3 and
                    // value 305. A zero result leaves length at 0, so answers gets no slots.
                    for (int idx = 0; idx < 5; idx++) {
                        if (this.digitTable[2][idx] != 0 && j == 0) {
                            length = 5 - idx;
                            j = 1;
                        }
                        if (idx == 0)
                            value = value + this.digitTable[2][idx] * 10000;
                        else if (idx == 1)
                            value = value + this.digitTable[2][idx] * 1000;
                        else if (idx == 2)
                            value = value + this.digitTable[2][idx] * 100;
                        else if (idx == 3)
                            value = value + this.digitTable[2][idx] * 10;
                        else if (idx == 4)
                            value += this.digitTable[2][idx];
                    }
                    // digits keeps the expected digits. answers starts zero-filled with one slot
                    // per digit for the player's entry.
                    this.digits = toDigitArray(value, length);
                    this.answers = null;
                    this.answers = new int[length];
                } else if (gameMode == 1) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 100;
                    this.columnIndex = 0;
                    int col0 = 0;
                    int col1 = 0;
                    int col2 = 0;
                    int col3 = 0;
                    int col4 = 0;
                    Object nullPlaceholder = null;
                    // Above level 3, unless difficulty is 1, a roll may lower the tier by 1, 2 or
                    // 3. Starting above 3 keeps the result at 1 or more, so the switch below
                    // always matches.
                    if (this.level > 3 && difficulty != 1) {
                        t2 = cMidlet.randomRange(1, 11);
                        if (t2 > 9)
                            this.level -= 3;
                        else if (t2 > 7)
                            this.level -= 2;
                        else if (t2 > 4)
                            this.level--;
                    }
                    // The switch overwrites this formula for every level from 1 to 9. It also
                    // draws each layer's cell count: col0 for the bottom layer and col1 to col4
                    // for the layers above.
                    this.columnCount = (this.level == 9) ? 5 : ((this.level < 3) ? 2 : (this.level / 3 + 2));
                    switch (this.level) {
                        case 1:
                            this.columnCount = 1;
                            col0 = cMidlet.randomRange(4, 7);
                            break;
                        case 2:
                            this.columnCount = 1;
                            col0 = cMidlet.randomRange(6, 10);
                            break;
                        case 3:
                            this.columnCount = 2;
                            col0 = cMidlet.randomRange(4, 7);
                            col1 = cMidlet.randomRange(2, 4);
                            break;
                        case 4:
                            this.columnCount = 2;
                            col0 = cMidlet.randomRange(6, 10);
                            col1 = cMidlet.randomRange(3, 6);
                            break;
                        case 5:
                            this.columnCount = 2;
                            col0 = cMidlet.randomRange(8, 12);
                            col1 = cMidlet.randomRange(3, 7);
                            break;
                        case 6:
                            this.columnCount = 3;
                            col0 = cMidlet.randomRange(8, 12);
                            col1 = cMidlet.randomRange(3, 7);
                            col2 = cMidlet.randomRange(1, 4);
                            break;
                        case 7:
                            this.columnCount = 3;
                            col0 = cMidlet.randomRange(8, 14);
                            col1 = cMidlet.randomRange(6, 13);
                            col2 = cMidlet.randomRange(1, 8);
                            break;
                        case 8:
                            this.columnCount = 4;
                            col0 = cMidlet.randomRange(9, 14);
                            col1 = cMidlet.randomRange(6, 9);
                            col2 = cMidlet.randomRange(5, 7);
                            col3 = cMidlet.randomRange(1, 4);
                            break;
                        case 9:
                            this.columnCount = 5;
                            col0 = cMidlet.randomRange(10, 16);
                            col1 = cMidlet.randomRange(6, 11);
                            col2 = cMidlet.randomRange(6, 9);
                            col3 = cMidlet.randomRange(5, 8);
                            col4 = cMidlet.randomRange(1, 5);
                            break;
                    }
                    // All 125 positions start empty (-1). The five bar widths are 175, 185, 195,
                    // 205 and 215.
                    this.cardLayout = null;
                    this.cardLayout = new byte[5][25];
                    this.barWidths = new int[5];
                    for (int i = 0; i < this.cardLayout.length; i++) {
                        this.barWidths[i] = 175 + i * 10;
                        for (int x = 0; x < this.cardLayout[i].length; x++)
                            this.cardLayout[i][x] = -1;
                    }
                    // Each layer walks a fresh permutation from buildPermutation and occupies
                    // positions in that order until its count is reached. Above layer 0, a
                    // position that is empty below is skipped without counting. An upper layer
                    // therefore only lands on occupied cells, and ends short of its count when the
                    // layer below has fewer cells.
                    int placed = 0;
                    int i = 0;
                    while (i < this.cardLayout.length) {
                        byte[] perm = buildPermutation(col0);
                        for (int x = 0; x < 25; x++) {
                            if (i == 0) {
                                if (placed >= col0)
                                    continue;
                            } else if (i == 1) {
                                if (this.cardLayout[i - 1][perm[x]] == -1) {
                                    this.cardLayout[i][perm[x]] = -1;
                                    continue;
                                }
                                if (placed >= col1)
                                    continue;
                            } else if (i == 2) {
                                if (this.cardLayout[i - 1][perm[x]] == -1) {
                                    this.cardLayout[i][perm[x]] = -1;
                                    continue;
                                }
                                if (placed >= col2)
                                    continue;
                            } else if (i == 3) {
                                if (this.cardLayout[i - 1][perm[x]] == -1) {
                                    this.cardLayout[i][perm[x]] = -1;
                                    continue;
                                }
                                if (placed >= col3)
                                    continue;
                            } else if (i == 4) {
                                if (this.cardLayout[i - 1][perm[x]] == -1) {
                                    this.cardLayout[i][perm[x]] = -1;
                                    continue;
                                }
                                if (placed >= col4)
                                    continue;
                            }
                            this.cardLayout[i][perm[x]] = (byte) i;
                            placed++;
                        }
                        placed = 0;
                        i++;
                    }
                    // A second pass copies emptiness upward and counts occupied cells on layers 0
                    // to 3, and the next loop adds layer 4. value ends as the total number of
                    // occupied cells. For level 3 with col0 = 5 and col1 = 3, every upper cell
                    // finds support, so the total is 8, one digit.
                    for (int i3 = 0; i3 < this.cardLayout.length - 1; i3++) {
                        for (int x = 0; x < this.cardLayout[i3].length; x++) {
                            if (this.cardLayout[i3][x] == -1)
                                this.cardLayout[i3 + 1][x] = -1;
                            else
                                value++;
                        }
                    }
                    for (int x = 0; x < this.cardLayout[4].length; x++) {
                        if (this.cardLayout[4][x] != -1)
                            value++;
                    }
                    if (value >= 10) {
                        this.digits = toDigitArray(value, 2);
                        this.answers = null;
                        this.answers = new int[2];
                    } else {
                        this.digits = toDigitArray(value, 1);
                        this.answers = null;
                        this.answers = new int[1];
                    }
                } else if (gameMode == 5) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 100;
                    // Landing spots per kind: row kind holds five (x, y) pairs, read at slot * 2
                    // and slot * 2 + 1.
                    int[][] dotTemplates = new int[6][10];
                    dotTemplates[0][0] = 50;
                    dotTemplates[0][1] = 60;
                    dotTemplates[0][2] = 27;
                    dotTemplates[0][3] = 87;
                    dotTemplates[0][4] = 51;
                    dotTemplates[0][5] = 76;
                    dotTemplates[0][6] = 44;
                    dotTemplates[0][7] = 35;
                    dotTemplates[0][8] = 86;
                    dotTemplates[0][9] = 59;
                    dotTemplates[1][0] = 86;
                    dotTemplates[1][1] = 89;
                    dotTemplates[1][2] = 40;
                    dotTemplates[1][3] = 83;
                    dotTemplates[1][4] = 79;
                    dotTemplates[1][5] = 38;
                    dotTemplates[1][6] = 51;
                    dotTemplates[1][7] = 85;
                    dotTemplates[1][8] = 71;
                    dotTemplates[1][9] = 79;
                    dotTemplates[2][0] = 89;
                    dotTemplates[2][1] = 86;
                    dotTemplates[2][2] = 72;
                    dotTemplates[2][3] = 51;
                    dotTemplates[2][4] = 52;
                    dotTemplates[2][5] = 89;
                    dotTemplates[2][6] = 33;
                    dotTemplates[2][7] = 34;
                    dotTemplates[2][8] = 46;
                    dotTemplates[2][9] = 81;
                    dotTemplates[3][0] = 30;
                    dotTemplates[3][1] = 88;
                    dotTemplates[3][2] = 82;
                    dotTemplates[3][3] = 32;
                    dotTemplates[3][4] = 35;
                    dotTemplates[3][5] = 40;
                    dotTemplates[3][6] = 89;
                    dotTemplates[3][7] = 24;
                    dotTemplates[3][8] = 76;
                    dotTemplates[3][9] = 65;
                    dotTemplates[4][0] = 56;
                    dotTemplates[4][1] = 87;
                    dotTemplates[4][2] = 47;
                    dotTemplates[4][3] = 89;
                    dotTemplates[4][4] = 23;
                    dotTemplates[4][5] = 66;
                    dotTemplates[4][6] = 85;
                    dotTemplates[4][7] = 36;
                    dotTemplates[4][8] = 37;
                    dotTemplates[4][9] = 26;
                    dotTemplates[5][0] = 40;
                    dotTemplates[5][1] = 48;
                    dotTemplates[5][2] = 82;
                    dotTemplates[5][3] = 76;
                    dotTemplates[5][4] = 58;
                    dotTemplates[5][5] = 38;
                    dotTemplates[5][6] = 56;
                    dotTemplates[5][7] = 48;
                    dotTemplates[5][8] = 43;
                    dotTemplates[5][9] = 22;
                    this.dotPositions = null;
                    System.gc();
                    // The difficulty figure uses the same board mapping as mode 2. When boardSize
                    // is above 3 and difficulty is not 1, a roll above 4 lowers it by one.
                    int diff = (this.boardSize > 10) ? this.boardSize - 5 : (this.boardSize + 1) / 2;
                    if (this.boardSize > 3 && difficulty != 1) {
                        t2 = cMidlet.randomRange(1, 11);
                        if (t2 > 4)
                            diff--;
                    }
                    // More difficulty allows more kinds and more dots. For diff 5, maxKind is 2 +
                    // 3 = 5, baseDots is 3 + 3 = 6, and totalDots is 6 plus a roll from 0 to 3.
                    int maxKind = (diff > 2) ? 2 + (diff + 1) / 2 : 2;
                    int baseDots = (diff == 1) ? 3 : 3 + (diff + 1) / 2;
                    int totalDots = baseDots + cMidlet.randomRange(0, 3);
                    this.dotPositions = new int[totalDots][7];
                    // Per-kind pool holding slot numbers 0 to 4 in entries 0 to 4. Entry 5 is
                    // overwritten with 0 and then counts the slots already taken, so no two dots
                    // of one kind share a landing spot.
                    int[][] positionPools = new int[6][6];
                    int[] dotKinds = new int[totalDots];
                    for (int i = 0; i < positionPools.length; i++) {
                        for (int x = 0; x < positionPools[i].length; x++) {
                            positionPools[i][x] = x;
                            if (x == 5)
                                positionPools[i][x] = 0;
                        }
                    }
                    this.moveCount = 0;
                    int[] kindCounts = new int[6];
                    int count = 0;
                    // Draws a kind for each dot and redraws whenever that kind already has five
                    // dots, matching the five slots per kind. count only advances on an accepted
                    // draw.
                    while (totalDots > count) {
                        dotKinds[count] = cMidlet.randomRange(0, maxKind);
                        switch (dotKinds[count]) {
                            case 0:
                                if (kindCounts[0] < 5) {
                                    kindCounts[0]++;
                                    count++;
                                }
                                break;
                            case 1:
                                if (kindCounts[1] < 5) {
                                    kindCounts[1]++;
                                    count++;
                                }
                                break;
                            case 2:
                                if (kindCounts[2] < 5) {
                                    kindCounts[2]++;
                                    count++;
                                }
                                break;
                            case 3:
                                if (kindCounts[3] < 5) {
                                    kindCounts[3]++;
                                    count++;
                                }
                                break;
                            case 4:
                                if (kindCounts[4] < 5) {
                                    kindCounts[4]++;
                                    count++;
                                }
                                break;
                            case 5:
                                if (kindCounts[5] < 5) {
                                    kindCounts[5]++;
                                    count++;
                                }
                                break;
                        }
                    }
                    // Picks a random untaken slot by swapping it into the position given by the
                    // taken count and then advancing that count, which is a partial shuffle. With
                    // nothing taken yet and t2 = 3, slot 3 moves to the front and is assigned.
                    for (int d = 0; d < this.dotPositions.length; d++) {
                        int kind = dotKinds[d];
                        t2 = cMidlet.randomRange(positionPools[kind][5], 5);
                        t3 = positionPools[kind][t2];
                        if (positionPools[kind][5] != t3) {
                            positionPools[kind][t2] = positionPools[kind][positionPools[kind][5]];
                            positionPools[kind][positionPools[kind][5]] = t3;
                        }
                        this.dotPositions[d][2] = kind;
                        this.dotPositions[d][5] = positionPools[kind][positionPools[kind][5]];
                        positionPools[kind][5]++;
                        this.dotPositions[d][0] = dotTemplates[this.dotPositions[d][2]][this.dotPositions[d][5] * 2];
                        this.dotPositions[d][1] = dotTemplates[this.dotPositions[d][2]][this.dotPositions[d][5] * 2 + 1];
                        // The entry direction moves the start 256 pixels off the landing spot:
                        // right for 1, left for 2, up for 3. The intro walks it back by
                        // columnSpacing steps. Any other direction leaves the dot on its spot from
                        // the start.
                        this.dotPositions[d][3] = cMidlet.randomRange(1, 4);
                        switch (this.dotPositions[d][3]) {
                            case 1:
                                this.dotPositions[d][0] = this.dotPositions[d][0] + 256;
                                break;
                            case 2:
                                this.dotPositions[d][0] = this.dotPositions[d][0] - 256;
                                break;
                            case 3:
                                this.dotPositions[d][1] = this.dotPositions[d][1] - 256;
                                break;
                        }
                        // The answer adds each dot's worth by kind. Two kind 1 dots and one kind 3
                        // dot give 5 + 5 + 50 = 60.
                        switch (this.dotPositions[d][2]) {
                            case 0:
                                value++;
                                break;
                            case 1:
                                value += 5;
                                break;
                            case 2:
                                value += 10;
                                break;
                            case 3:
                                value += 50;
                                break;
                            case 4:
                                value += 100;
                                break;
                            case 5:
                                value += 500;
                                break;
                        }
                        // Start delay: the intro moves this dot only once moveCount reaches this
                        // value, which staggers arrivals.
                        this.dotPositions[d][6] = cMidlet.randomRange(0, 6);
                    }
                    // Reorders the dots by kind, swapping whole seven-field rows so each dot's
                    // fields stay together.
                    for (int i = 0; i < this.dotPositions.length; i++) {
                        for (int x = 0; x < this.dotPositions.length; x++) {
                            if (this.dotPositions[i][2] >= this.dotPositions[x][2]) {
                                for (int y = 0; y < this.dotPositions[i].length; y++) {
                                    int tmp = this.dotPositions[i][y];
                                    this.dotPositions[i][y] = this.dotPositions[x][y];
                                    this.dotPositions[x][y] = tmp;
                                }
                            }
                        }
                    }
                    // The answer gets one digit per decimal place of value, up to four places.
                    if (value >= 1000) {
                        this.digits = toDigitArray(value, 4);
                        this.answers = null;
                        this.answers = new int[4];
                    } else if (value >= 100) {
                        this.digits = toDigitArray(value, 3);
                        this.answers = null;
                        this.answers = new int[3];
                    } else if (value >= 10) {
                        this.digits = toDigitArray(value, 2);
                        this.answers = null;
                        this.answers = new int[2];
                    } else {
                        this.digits = toDigitArray(value, 1);
                        this.answers = null;
                        this.answers = new int[1];
                    }
                } else if (gameMode == 4) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 100;
                    Object nullPlaceholder = null;
                    int cellLimit = 0;
                    // The first round starts with revealState 0, and later rounds start at 1.
                    this.revealState = (this.round != 1) ? 1 : 0;
                    this.gridFlags = new byte[9][5];
                    int diff = (this.boardSize > 10) ? this.boardSize - 5 : (this.boardSize + 1) / 2;
                    // A roll may lower diff by 2 or 1, or leave it unchanged. boardSize above 3
                    // gives a diff of at least 2, so the result never drops below case 0.
                    if (this.boardSize > 3 && difficulty != 1) {
                        t2 = cMidlet.randomRange(1, 11);
                        if (t2 > 9)
                            diff -= 2;
                        else if (t2 > 7)
                            diff--;
                        else if (t2 > 4)
                            diff += 0;
                    }
                    // Each case sets how many cells are marked and the range their values are
                    // drawn from. The values are stored as bytes, and the largest range ends at
                    // 80, well inside the byte range.
                    switch (diff) {
                        case 0:
                            cellLimit = 3;
                            rangeMin = 1;
                            rangeMax = 10;
                            break;
                        case 1:
                            cellLimit = 3;
                            rangeMin = 1;
                            rangeMax = 15;
                            break;
                        case 2:
                            cellLimit = 3;
                            rangeMin = 5;
                            rangeMax = 18;
                            break;
                        case 3:
                            cellLimit = 4;
                            rangeMin = 10;
                            rangeMax = 27;
                            break;
                        case 4:
                            cellLimit = 4;
                            rangeMin = 10;
                            rangeMax = 25;
                            break;
                        case 5:
                            cellLimit = 5;
                            rangeMin = 20;
                            rangeMax = 40;
                            break;
                        case 6:
                            cellLimit = 6;
                            rangeMin = 30;
                            rangeMax = 50;
                            break;
                        case 7:
                            cellLimit = 7;
                            rangeMin = 40;
                            rangeMax = 60;
                            break;
                        case 8:
                            cellLimit = 8;
                            rangeMin = 50;
                            rangeMax = 70;
                            break;
                        case 9:
                            cellLimit = 9;
                            rangeMin = 50;
                            rangeMax = 80;
                            break;
                    }
                    // Every cell gets a value distinct from the earlier ones. Setting x to -1
                    // restarts the comparison after each redraw, so a new value is checked against
                    // every earlier cell again.
                    for (int i = 0; i < 9; i++) {
                        this.gridFlags[i][0] = -1;
                        this.gridFlags[i][1] = (byte) cMidlet.randomRange(rangeMin, rangeMax);
                        this.gridFlags[i][2] = 0;
                        this.gridFlags[i][3] = (byte) cMidlet.randomInt(5);
                        this.gridFlags[i][4] = (byte) cMidlet.randomRange(1, 3);
                        for (int x = 0; x < i; x++) {
                            if (this.gridFlags[i][1] == this.gridFlags[x][1]) {
                                this.gridFlags[i][1] = (byte) cMidlet.randomRange(rangeMin, rangeMax);
                                x = -1;
                            }
                        }
                    }
                    // Chooses cellLimit distinct cell numbers from 1 to 9, using the same restart
                    // trick to reject duplicates.
                    int[] cells = new int[cellLimit];
                    this.order = null;
                    this.order = new int[cellLimit][2];
                    this.answerBuffer = null;
                    System.gc();
                    this.answerBuffer = new int[cellLimit];
                    for (int i = 0; i < this.answerBuffer.length; i++)
                        this.answerBuffer[i] = -1;
                    this.inputPos = 0;
                    this.lastInputPos = -1;
                    int picked = 0;
                    for (int i = 0; i < cells.length; i++) {
                        cells[picked] = cMidlet.randomRange(1, 10);
                        for (int x = 0; x < picked; x++) {
                            if (cells[picked] == cells[x]) {
                                cells[picked] = cMidlet.randomRange(1, 10);
                                x = -1;
                            }
                        }
                        picked++;
                    }
                    // Marks the chosen cells and sorts the (cell, value) rows ascending by value.
                    // Cells 3, 7 and 1 holding 12, 5 and 9 end as (7,5), (1,9), (3,12).
                    for (int i = 0; i < cells.length; i++) {
                        this.gridFlags[cells[i] - 1][0] = 1;
                        this.order[i][0] = cells[i];
                        this.order[i][1] = this.gridFlags[cells[i] - 1][1];
                    }
                    for (int i = 0; i < cells.length; i++) {
                        for (int x = 0; x < cells.length; x++) {
                            if (this.order[i][1] < this.order[x][1]) {
                                int tmp = this.order[x][0];
                                this.order[x][0] = this.order[i][0];
                                this.order[i][0] = tmp;
                                tmp = this.order[x][1];
                                this.order[x][1] = this.order[i][1];
                                this.order[i][1] = tmp;
                            }
                        }
                    }
                } else if (gameMode == 3) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.cellData = null;
                    this.frame = null;
                    this.frame = new int[2];
                    this.frame[0] = 0;
                    this.frame[1] = 0;
                    this.phase2 = null;
                    this.phase2 = new int[2];
                    this.phase2[0] = 0;
                    this.phase2[1] = 0;
                    this.scoreB = null;
                    this.scoreB = new int[2];
                    this.scoreB[0] = 0;
                    this.scoreB[1] = 0;
                    this.lane0Offset = 0;
                    this.lane1Offset = 0;
                    this.moveFlags = null;
                    this.baseCode = 0;
                    this.pathCode = 0;
                    this.effectTimer = 0;
                    this.cellData = new int[4][4];
                    this.moveFlags = new int[2];
                    this.moveFlags[0] = 0;
                    this.moveFlags[1] = 0;
                    // All four rows start active with [3] = 1. Rows 0 and 2 sit at the left origin
                    // and rows 1 and 3 at the second origin.
                    this.cellData[0][0] = this.leftX;
                    this.cellData[0][1] = this.leftY - 23;
                    this.cellData[0][2] = 0;
                    this.cellData[0][3] = 1;
                    this.cellData[2][0] = this.leftX;
                    this.cellData[2][1] = this.leftY - 17;
                    this.cellData[2][2] = 0;
                    this.cellData[2][3] = 1;
                    this.cellData[1][0] = this.originX2;
                    this.cellData[1][1] = this.originY2 - 23;
                    this.cellData[1][2] = 0;
                    this.cellData[1][3] = 1;
                    this.cellData[3][0] = this.originX2;
                    this.cellData[3][1] = this.originY2 - 17;
                    this.cellData[3][2] = 0;
                    this.cellData[3][3] = 1;
                    this.hourA = 0;
                    this.hourB = 0;
                    int pos1;
                    int pos2;
                    int complexity = 0;
                    this.flipped = false;
                    // Starts from the raw boardSize, and a roll may lower it by 1 to 3 as in the
                    // other modes.
                    int diff = this.boardSize;
                    if (this.boardSize > 3 && difficulty != 1) {
                        t2 = cMidlet.randomRange(1, 11);
                        if (t2 > 9)
                            diff -= 3;
                        else if (t2 > 7)
                            diff -= 2;
                        else if (t2 > 4)
                            diff--;
                    }
                    // Odd diff gives lane 1 a start of a few cellSize steps and lane 2 a gap of 2
                    // to 5 steps. On boards below 11, a gap over 5 steps loses 2 steps. For
                    // example, pos1 = 2 * 12 = 24 with a gap of 4 gives pos2 = 72. Even diff draws
                    // wider gaps: 7 to 12 steps on small boards and 4 to 8 on large ones.
                    if (diff % 2 == 1) {
                        pos1 = cMidlet.randomRange(0, 4) * this.cellSize;
                        pos2 = pos1 + this.cellSize * cMidlet.randomRange(2, 5);
                        if (this.boardSize < 11 && pos2 - pos1 > 5 * this.cellSize)
                            pos2 -= 2 * this.cellSize;
                    } else {
                        pos1 = cMidlet.randomRange(0, 6) * this.cellSize;
                        pos2 = pos1 + this.cellSize * ((this.boardSize < 11) ? cMidlet.randomRange(7, 12)
                                : cMidlet.randomRange(4, 8));
                    }
                    // Higher diff adds the smaller step sizes, so lengths stop landing on whole
                    // cellSize multiples.
                    switch (diff) {
                        case 3:
                        case 4:
                            pos2 += this.stepW;
                            break;
                        case 5:
                        case 6:
                            pos2 += this.stepW;
                            break;
                        case 7:
                        case 8:
                            pos2 += this.stepZ;
                            break;
                        case 9:
                        case 10:
                            pos2 += cMidlet.randomRange(1, 4) * this.stepY;
                            break;
                        case 11:
                        case 12:
                            pos1 += this.stepW;
                            pos2 += cMidlet.randomRange(1, 3) * this.stepY;
                            break;
                        case 13:
                        case 14:
                            pos1 += cMidlet.randomRange(1, 4) * this.stepX;
                            pos2 += cMidlet.randomRange(1, 4) * this.stepX;
                            break;
                    }
                    // Advances each lane by its drawn length, one animateLane call per unit,
                    // before play starts.
                    for (int s = 0; s < pos1; s++)
                        animateLane(0);
                    for (int s = 0; s < pos2; s++)
                        animateLane(1);
                    // A roll bounded by level picks complexity. pathCode is built from baseCode
                    // plus 12 times a random multiplier plus that complexity.
                    switch (cMidlet.randomRange(1, this.level + 1)) {
                        case 1:
                        case 2:
                            complexity = 0;
                            break;
                        case 3:
                        case 4:
                            complexity = 6;
                            break;
                        case 5:
                        case 6:
                            complexity = 3;
                            break;
                        case 7:
                        case 8:
                            complexity = 2;
                            break;
                        case 9:
                            complexity = 1;
                            break;
                    }
                    this.baseCode = cMidlet.randomRange(16, 23);
                    this.pathCode = this.baseCode + 12 * cMidlet.randomRange(1, 7) + complexity + 0;
                } else if (gameMode == 0) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 50;
                    byte[] dotPattern = new byte[100];
                    dotPattern[2] = -1;
                    dotPattern[4] = -1;
                    dotPattern[7] = -1;
                    dotPattern[8] = -1;
                    dotPattern[10] = -1;
                    dotPattern[12] = -1;
                    dotPattern[14] = -1;
                    dotPattern[16] = -1;
                    dotPattern[19] = -1;
                    dotPattern[20] = -1;
                    dotPattern[22] = -1;
                    dotPattern[24] = -1;
                    dotPattern[26] = -1;
                    dotPattern[29] = -1;
                    dotPattern[31] = -1;
                    dotPattern[34] = -1;
                    dotPattern[36] = -1;
                    dotPattern[38] = -1;
                    dotPattern[40] = -1;
                    dotPattern[43] = -1;
                    dotPattern[46] = -1;
                    dotPattern[47] = -1;
                    dotPattern[49] = -1;
                    dotPattern[50] = -1;
                    dotPattern[53] = -1;
                    dotPattern[56] = -1;
                    dotPattern[58] = -1;
                    dotPattern[61] = -1;
                    dotPattern[62] = -1;
                    dotPattern[64] = -1;
                    dotPattern[67] = -1;
                    dotPattern[71] = -1;
                    dotPattern[72] = -1;
                    dotPattern[74] = -1;
                    dotPattern[77] = -1;
                    dotPattern[79] = -1;
                    dotPattern[81] = -1;
                    dotPattern[83] = -1;
                    dotPattern[84] = -1;
                    dotPattern[86] = -1;
                    dotPattern[89] = -1;
                    dotPattern[90] = -1;
                    dotPattern[91] = -1;
                    dotPattern[93] = -1;
                    dotPattern[96] = -1;
                    dotPattern[98] = -1;
                    this.maxSlots = 0;
                    this.script = null;
                    this.script = new byte[20];
                    // Copies a 20-byte window starting at a random offset. Any offset up to 80
                    // keeps the window inside the 100-byte pattern.
                    int offset = cMidlet.randomRange(0, 79);
                    for (int i = 0; i < this.script.length; i++)
                        this.script[i] = dotPattern[offset + i];
                    int diff = this.boardSize;
                    if (this.boardSize > 3 && difficulty != 1) {
                        t2 = cMidlet.randomRange(1, 11);
                        if (t2 > 9)
                            diff -= 3;
                        else if (t2 > 7)
                            diff -= 2;
                        else if (t2 > 4)
                            diff--;
                    }
                    // Higher diff turns on the right lane (colIndex) and the centre lane
                    // (centerMode) and switches lanes to refill kind 2. Values above 8 turn
                    // everything on.
                    switch (diff) {
                        case 1:
                            this.laneKindA = 1;
                            break;
                        case 2:
                            this.laneKindA = 1;
                            this.colIndex = 1;
                            break;
                        case 3:
                            this.laneKindA = 1;
                            this.colIndex = 3;
                            break;
                        case 4:
                            this.laneKindA = 3;
                            this.colIndex = 1;
                            break;
                        case 5:
                            this.laneKindA = 1;
                            this.colIndex = 1;
                            this.centerMode = 1;
                            break;
                        case 6:
                            this.laneKindA = 1;
                            this.colIndex = 3;
                            this.centerMode = 1;
                            break;
                        case 7:
                            this.laneKindA = 3;
                            this.colIndex = 1;
                            this.centerMode = 1;
                            break;
                        case 8:
                            this.laneKindA = 3;
                            this.colIndex = 3;
                            this.centerMode = 1;
                            break;
                        default:
                            this.laneKindA = 3;
                            this.colIndex = 3;
                            this.centerMode = 3;
                            break;
                    }
                    // Seeds the left lane and, when enabled, the right and centre lanes before
                    // play. Lanes are identified by 1, 2 and 4.
                    resetSlots(1, 1);
                    if (this.colIndex != 0)
                        resetSlots(2, 1);
                    if (this.centerMode != 0)
                        resetSlots(4, 1);
                    // Clears every lane flag, counter and spawn cursor so nothing carries over
                    // from the previous round.
                    this.lane1Filled = this.lane2Filled = this.lane3Filled = false;
                    this.lane1Count = this.lane2Count = this.centerCount = 0;
                    this.counterA = this.counterB = this.counterC = this.counterD = 0;
                    this.lane1Cleared = false;
                    this.lane2Cleared = false;
                    this.lane3Cleared = false;
                    this.bonusReady = false;
                    this.frameCount = 0;
                    this.soundCursor = this.soundCursor2 = this.soundCursor3 = 0;
                    // Lane limits grow with the board. boardSize 7 gives limitA = 20 / 5 = 4 plus
                    // a roll, limitB = 4 plus a roll minus 1, and limitC = 7 / 4 = 1. Boards below
                    // 3 set only limitA, and limitC is set only above 4.
                    if (this.boardSize < 3) {
                        this.limitA = 2 + cMidlet.randomRange(0, 2);
                    } else {
                        this.limitA = (this.boardSize + 13) / 5 + cMidlet.randomRange(0, 2);
                        this.limitB = (this.boardSize + 13) / 5 + cMidlet.randomRange(0, 2) - 1;
                        if (this.boardSize > 4)
                            this.limitC = this.boardSize / 4;
                    }
                    this.soundIndex = this.soundIndex2 = this.soundIndex3 = 0;
                    // toDigitArray(5, 1) fills digits until state 6 replaces it with the lanes'
                    // total once they empty.
                    this.digits = toDigitArray(5, 1);
                    this.answers = null;
                    this.answers = new int[1];
                } else if (gameMode == 6) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 200;
                    this.animTick = 0;
                    this.moveStep = 0;
                    this.pathLen = 0;
                    this.cellBase = 0;
                    this.pathStep = 0;
                    this.cellPhase = 0;
                    this.reached = false;
                    this.holdState = 0;
                    this.holdCounter = 0;
                    this.holdCount = 0;
                    this.failFlag = 0;
                    this.flagB = 0;
                    this.failPause = 0;
                    this.direction = 3;
                    this.cursor = 0;
                    this.flipToggle = false;
                    this.nextKind = 0;
                    this.pathStep = 0;
                    Object nullPlaceholder = null;
                    // Counting the non-zero squares gives pathLen. answerBuffer gets pathLen - 1
                    // slots, one input for each step between marked squares.
                    byte[][] grid = decodeBoard(8);
                    for (int i = 0; i < grid.length; i++) {
                        for (int x = 0; x < grid[i].length; x++) {
                            if (grid[i][x] != 0)
                                length++;
                        }
                    }
                    int[] markers = new int[length];
                    this.cellKinds = null;
                    this.cellKinds = new byte[length];
                    this.pathLen = length;
                    System.gc();
                    this.answerBuffer = new int[this.pathLen - 1];
                    for (int i = 0; i < this.answerBuffer.length; i++)
                        this.answerBuffer[i] = -1;
                    this.inputPos = 0;
                    this.lastInputPos = -1;
                    this.cursorPos = null;
                    this.cursorPos = new int[2];
                    this.cursorPos[0] = 0;
                    this.cursorPos[1] = 0;
                    int markerIdx = 0;
                    int boardIdx = 0;
                    this.cellTypes = null;
                    this.cellTypes = new byte[64];
                    // Row-major walk over the board. It records each marked square's index and
                    // code, and sets cellTypes to -1 except on start and goal. The cursor is
                    // placed on the start square.
                    for (int r = 0; r < grid.length; r++) {
                        for (int x = 0; x < grid[r].length; x++) {
                            if (grid[r][x] != 0) {
                                markers[markerIdx] = boardIdx;
                                this.cellKinds[markerIdx] = grid[r][x];
                                markerIdx++;
                            }
                            this.cellTypes[boardIdx] = -1;
                            if (13 == grid[r][x]) {
                                this.cellTypes[boardIdx] = 13;
                            }
                            if (12 == grid[r][x]) {
                                this.cellTypes[boardIdx] = 12;
                                this.cursor = boardIdx;
                            }
                            boardIdx++;
                        }
                    }
                    // markers is ascending because it was filled in row-major order. That lets
                    // this single pass flag every marked square by advancing markerIdx on each
                    // match.
                    this.cellFlags = new byte[64];
                    markerIdx = 0;
                    for (int i = 0; i < this.cellFlags.length; i++) {
                        this.cellFlags[i] = 0;
                        if (markers.length > markerIdx && markers[markerIdx] == i) {
                            this.cellFlags[i] = 1;
                            markerIdx++;
                        }
                    }
                    // The board is 8 squares of 18 pixels, 144 in all, centred on centerX and
                    // centerY. cursor 10 is row 1, column 2, so the cursor sits at rootX + 43,
                    // rootY + 17.
                    int rootX = centerX - 72;
                    int rootY = centerY - 72;
                    int counter = 0;
                    for (int v = 0; v < 8; v++) {
                        for (int h = 0; h < 8; h++) {
                            if (counter == this.cursor) {
                                this.cursorPos[0] = rootX + 7 + h * 18;
                                this.cursorPos[1] = rootY - 1 + v * 18;
                            }
                            counter++;
                        }
                    }
                }
                // Every mode starts its intro with shrinkStep 0 and a fresh clipA mark.
                this.shrinkStep = 0;
                this.clipA.markTime();
                setState(6);
                // A pending forced finish abandons the round immediately after it starts.
                if (forceFinish)
                    abandonRound();
                break;
            }
            case 6: {
                int soundId = 0;
                // Mode 1 shrink amounts per step. 5 + 12 + 23 + 45 + 90 = 175, exactly the bottom
                // bar's width, and entry 5 stays 0.
                int[] frameThresh = new int[6];
                frameThresh[0] = 5;
                frameThresh[1] = 12;
                frameThresh[2] = 23;
                frameThresh[3] = 45;
                frameThresh[4] = 90;

                // bonusState 6 is the intro, 7 the answer phase, 8 the post-round sequence, 14 the
                // mode 0 bridge into 7, and 17 the bob animation that leads back to 6.
                switch (this.bonusState) {
                    case 6:
                        // Demo bob animation. It stops at index 7 while no highlight is shown.
                        // While a highlight is shown it runs to the end of bobOffsets and then
                        // clears isDemo.
                        if (isDemo) {
                            if (!this.highlightVisible) {
                                if (bobIndex < 7)
                                    bobIndex++;
                                if (bobIndex == 4)
                                    cMidlet.playSound(15, false);
                            } else {
                                bobIndex++;
                                if (bobIndex >= bobOffsets.length - 1)
                                    isDemo = false;
                                if (bobIndex == bobOffsets.length - 4)
                                    cMidlet.playSound(15, false);
                            }
                        }
                        // Starting a hint: difficulty 2 always skips it, and otherwise a luck roll
                        // below 51 skips it. When it is not skipped, highlightVisible starts the
                        // cycle below.
                        if (this.subMode == 1) {
                            luck = cMidlet.randomRange(0, 100);
                            this.subMode = 2;
                            this.highlightIndex = 0;
                            this.timeUp = false;
                            this.waitTimer = 0;
                            this.roundTimeout = 1000;
                            if (difficulty == 2) {
                                skipHint();
                            } else {
                                if (luck < 51) {
                                    skipHint();
                                } else
                                    this.highlightVisible = true;
                            }
                        } else if (this.subMode == 2) {
                            // The cycle waits 11 ticks, then advances one highlight every 800 ms
                            // on clipG. Step 4 shortens the state 7 interval and plays a different
                            // sound. Step 5 ends the hint, sets subMode 3 and revealState 1, and
                            // mode 4 plays its reveal sound.
                            if (this.highlightVisible) {
                                this.waitTimer++;
                                if (this.waitTimer > 10) {
                                    this.waitTimer = 0;
                                    this.timeUp = true;
                                }
                                if (this.timeUp) {
                                    if (this.clipG.isExpired(800)) {
                                        this.highlightIndex++;
                                        if (this.highlightIndex == 5) {
                                            this.highlightIndex = 0;
                                            this.highlightVisible = false;
                                            this.subMode = 3;
                                            this.timerA = 0;
                                            this.revealState = 1;
                                            if (gameMode == 4)
                                                cMidlet.playSound(12, false);
                                        } else if (this.highlightIndex == 4) {
                                            this.roundTimeout = 500;
                                            cMidlet.playSound(27, false);
                                        } else
                                            cMidlet.playSound(26, false);
                                    }
                                }
                            }
                        } else {
                            // Every 80 ms the current bar shrinks by the next frameThresh amount.
                            // After six steps it is set to 0 and the next bar starts. A 175-pixel
                            // bar reaches exactly 0 after six ticks. When columnIndex reaches
                            // columnCount the answer phase starts.
                            if (gameMode == 1) {
                                if (this.clipA.isExpired(80)) {
                                    if (this.shrinkStep > 5) {
                                        this.barWidths[this.columnIndex] = 0;
                                        this.shrinkStep = 0;
                                        this.columnIndex++;
                                        cMidlet.playSound(6, false);
                                        if (this.columnCount == this.columnIndex) {
                                            this.bonusState = 7;
                                            this.ruleSet.markTime();
                                        }
                                    }
                                    if (this.columnCount != this.columnIndex) {
                                        this.barWidths[this.columnIndex] = this.barWidths[this.columnIndex] - frameThresh[this.shrinkStep];
                                    }
                                    this.shrinkStep++;
                                }
                            } else if (gameMode == 5) {
                                // Every 30 ms, for moveCount below 20, each dot past its start
                                // delay and under six steps moves one columnSpacing step toward
                                // its spot. Sounds play at 5 and 12, and at 15 the answer phase
                                // starts while the dots keep settling.
                                if (this.clipE.isExpired(30)) {
                                    if (this.moveCount < 20) {
                                        for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                            if (this.dotPositions[idx][6] <= this.moveCount && this.dotPositions[idx][4] < 6) {
                                                switch (this.dotPositions[idx][3]) {
                                                    case 1:
                                                        this.dotPositions[idx][0] = this.dotPositions[idx][0] - columnSpacing[this.dotPositions[idx][4]];
                                                        break;
                                                    case 2:
                                                        this.dotPositions[idx][0] = this.dotPositions[idx][0] + columnSpacing[this.dotPositions[idx][4]];
                                                        break;
                                                    case 3:
                                                        this.dotPositions[idx][1] = this.dotPositions[idx][1] + columnSpacing[this.dotPositions[idx][4]];
                                                        break;
                                                }
                                                this.dotPositions[idx][4]++;
                                            }
                                        }
                                        if (this.moveCount == 5) {
                                            cMidlet.playSound(7, false);
                                        } else if (this.moveCount == 12) {
                                            cMidlet.playSound(8, false);
                                        } else if (this.moveCount == 15) {
                                            this.ruleSet.markTime();
                                            this.bonusState = 7;
                                        }
                                    }
                                    this.moveCount++;
                                }
                            } else if (gameMode == 4) {
                                // A revealState of 2 set on an earlier tick switches to the answer
                                // phase on this tick.
                                if (this.revealState == 2) {
                                    this.revealState = 0;
                                    this.bonusState = 7;
                                    this.ruleSet.markTime();
                                }
                                // The reveal lasts four clipA expirations. difficulty 1 uses 200 +
                                // 10 * boardSize ms each, so 250 ms on board 5, and other
                                // difficulties use twice that.
                                if (difficulty == 1) {
                                    if (this.clipA.isExpired(200 + this.boardSize * 10)) {
                                        this.timerA++;
                                        if (this.timerA > 3) {
                                            this.revealState = 2;
                                            this.timerA = 0;
                                            cMidlet.playSound(12, false);
                                        }
                                    }
                                } else {
                                    if (this.clipA.isExpired(400 + this.boardSize * 20)) {
                                        this.timerA++;
                                        if (this.timerA > 3) {
                                            this.revealState = 2;
                                            this.timerA = 0;
                                            cMidlet.playSound(12, false);
                                        }
                                    }
                                }
                            } else if (gameMode == 3) {
                                // Mode 3 sets baseCode into scoreB[0] and clears every row's
                                // active flag. The reading below therefore runs on the first tick
                                // clipA expires.
                                this.scoreB[0] = this.baseCode;
                                this.cellData[0][3] = 0;
                                this.cellData[2][3] = 0;
                                this.scoreB[0] = this.baseCode;
                                this.cellData[1][3] = 0;
                                this.cellData[3][3] = 0;
                                if (this.clipA.isExpired(0)) {
                                    if (this.cellData[0][3] != 0) {
                                        animateLane(0);
                                        this.scoreB[0]++;
                                    }
                                    if (this.cellData[1][3] != 0) {
                                        animateLane(1);
                                        this.scoreB[1]++;
                                    }
                                    // An offset of 60 wraps to 0, and each lane becomes minutes as
                                    // hour * 60 + offset. When flipped is set, the gap is taken
                                    // the other way round a 720-minute dial.
                                    if (this.cellData[0][3] == 0 && this.cellData[1][3] == 0) {
                                        if (this.lane0Offset == 60)
                                            this.lane0Offset = 0;
                                        if (this.lane1Offset == 60)
                                            this.lane1Offset = 0;
                                        int p1 = this.hourA * 60 + this.lane0Offset;
                                        int p2 = this.hourB * 60 + this.lane1Offset;
                                        int diff = p2 - p1;
                                        if (this.flipped)
                                            diff = 720 - diff;
                                        int hours = diff / 60;
                                        int minutes = diff % 60;
                                        // Encodes the gap for entry. Whole hours give just the
                                        // hours. Five minutes past gives hours * 10 + 5. Ten or
                                        // more minutes give hours * 100 + minutes. For 2:15 to
                                        // 5:45, the gap is 210 minutes, 3 h 30 m, which becomes
                                        // 330 with effectTimer 3. Other minute counts with hours
                                        // above 0 leave the raw minute gap.
                                        if (hours > 0) {
                                            if (minutes == 0) {
                                                this.effectTimer = (hours > 9) ? 8 : 1;
                                                diff = hours;
                                            } else if (minutes == 5) {
                                                diff = hours * 10 + minutes;
                                                this.effectTimer = (hours > 9) ? 6 : 2;
                                            } else if (minutes > 9) {
                                                diff = hours * 100 + minutes;
                                                this.effectTimer = (hours > 9) ? 7 : 3;
                                            }
                                        } else if (hours == 0) {
                                            if (minutes == 5) {
                                                diff = minutes;
                                                this.effectTimer = 4;
                                            } else {
                                                diff = minutes;
                                                this.effectTimer = 5;
                                            }
                                        }
                                        // Sizes digits and answers to the encoded value's decimal
                                        // places, then clears scoreB and starts the answer phase.
                                        if (diff >= 1000) {
                                            this.digits = toDigitArray(diff, 4);
                                            this.answers = null;
                                            this.answers = new int[4];
                                        } else if (diff >= 100) {
                                            this.digits = toDigitArray(diff, 3);
                                            this.answers = null;
                                            this.answers = new int[3];
                                        } else if (diff >= 10) {
                                            this.digits = toDigitArray(diff, 2);
                                            this.answers = null;
                                            this.answers = new int[2];
                                        } else {
                                            this.digits = toDigitArray(diff, 1);
                                            this.answers = null;
                                            this.answers = new int[1];
                                        }
                                        this.scoreB[0] = 0;
                                        this.scoreB[1] = 0;
                                        this.bonusState = 7;
                                        this.ruleSet.markTime();
                                    }
                                }
                            } else if (gameMode == 0) {
                                // col0Flag, col1Flag and col2Flag record which lanes are found
                                // cleared on this tick and feed the end condition below.
                                boolean col0Flag = false;
                                boolean col1Flag = false;
                                boolean col2Flag = false;
                                if (this.clipG.isExpired(0)) {
                                    this.frameCount++;
                                }
                                this.delay = 10;
                                // Mode 0 runs its lane step every 10 ms. animTick cycles 0, 1, 2
                                // for drawing.
                                if (this.clipA.isExpired(this.delay) && gameMode == 0) {
                                    this.animTick++;
                                    if (this.animTick > 2)
                                        this.animTick = 0;
                                    this.frameToggle = true;
                                    if (this.lane1Cleared)
                                        this.lane1Filled = false;
                                    if (this.lane2Cleared)
                                        this.lane2Filled = false;
                                    if (this.colIndex != 0 && this.lane3Cleared)
                                        this.lane3Filled = false;
                                    // Each enabled lane that is not filled resets its count and
                                    // refills its slots with the kind its setting selects. It is
                                    // reopened for spawning only while its counter is under its
                                    // limit.
                                    if (this.laneKindA != 0 && !this.lane1Filled) {
                                        this.lane1Count = 0;
                                        if (this.laneKindA == 1 || this.laneKindA == 2)
                                            resetSlots(1, 1);
                                        else
                                            resetSlots(1, 2);
                                        if (this.counterA < this.limitA)
                                            this.lane1Cleared = false;
                                    }
                                    if (this.colIndex != 0 && !this.lane2Filled) {
                                        this.lane2Count = 0;
                                        if (this.colIndex == 1 || this.colIndex == 2)
                                            resetSlots(2, 1);
                                        else
                                            resetSlots(2, 2);
                                        if (this.counterB < this.limitB)
                                            this.lane2Cleared = false;
                                    }
                                    if (this.centerMode != 0 && !this.lane3Filled) {
                                        this.centerCount = 0;
                                        resetSlots(4, 2);
                                        if (this.counterC < this.limitC)
                                            this.lane3Cleared = false;
                                    }
                                    if (this.lane1Cleared) {
                                        this.lane1Filled = false;
                                        col0Flag = true;
                                    }
                                    if (this.colIndex != 0 && this.lane2Cleared) {
                                        this.lane2Filled = false;
                                        col1Flag = true;
                                    }
                                    if (this.centerMode != 0 && this.lane3Cleared) {
                                        this.lane3Filled = false;
                                        col2Flag = true;
                                    }
                                    // On every fifth frameCount, each open lane reads its next
                                    // script byte, wrapping at 20. A 0 places the lane's next
                                    // faller and advances its cursor, which also wraps.
                                    if (!this.lane1Cleared && this.frameCount % 5 == 0) {
                                        if (this.soundIndex > this.script.length - 1)
                                            this.soundIndex = 0;
                                        if (this.script[this.soundIndex++] == 0) {
                                            if (this.lane1Count < this.fallersA.length && this.fallersA.length > this.soundCursor) {
                                                layoutLeft(this.fallersA[this.soundCursor]);
                                                this.soundCursor++;
                                            }
                                            if (this.soundCursor > this.fallersA.length - 1)
                                                this.soundCursor = 0;
                                        }
                                    }
                                    if (this.colIndex != 0 && !this.lane2Cleared && this.frameCount % 5 == 0) {
                                        if (this.soundIndex2 > this.script.length - 1)
                                            this.soundIndex2 = 0;
                                        if (this.script[this.soundIndex2++] == 0) {
                                            if (!this.lane2Cleared && this.lane2Count < this.fallersC.length && this.fallersC.length > this.soundCursor2) {
                                                layoutRight(this.fallersC[this.soundCursor2]);
                                                this.soundCursor2++;
                                            }
                                            if (this.soundCursor2 > this.fallersC.length - 1)
                                                this.soundCursor2 = 0;
                                        }
                                    }
                                    if (this.centerMode != 0 && !this.lane3Cleared && this.frameCount % 5 == 0) {
                                        if (this.soundIndex3 > this.script.length - 1)
                                            this.soundIndex3 = 0;
                                        if (this.script[this.soundIndex3++] == 0) {
                                            if (!this.lane3Cleared && this.centerCount < this.fallersB.length && this.fallersB.length > this.soundCursor3) {
                                                layoutCenter(this.fallersB[this.soundCursor3++]);
                                            }
                                            if (this.soundCursor3 > this.fallersB.length - 1)
                                                this.soundCursor3 = 0;
                                        }
                                    }
                                    // Inward left-lane items move right by their speed until they
                                    // pass centerX - 40. Their value is then added to maxSlots,
                                    // and they stop. Outward items move left and subtract their
                                    // value once they are 20 pixels past the left edge.
                                    for (int idx = 0; idx < this.fallersA.length; idx++) {
                                        if (this.fallersA[idx][0] != 0) {
                                            if (this.fallersA[idx][4] == 0) {
                                                if (this.fallersA[idx][1] >= centerX - 40) {
                                                    this.maxSlots += this.fallersA[idx][5];
                                                    this.frameToggle = false;
                                                    cMidlet.playSound(12, false);
                                                    this.fallersA[idx][0] = 0;
                                                    // The lane counts as cleared only if no row has [0]
                                                    // == 1. The loop sets true on inactive rows and
                                                    // switches to false at the first active one.
                                                    for (int k = 0; k < this.fallersA.length; k++) {
                                                        if (this.fallersA[k][0] == 1) {
                                                            this.lane1Cleared = false;
                                                            break;
                                                        }
                                                        this.lane1Cleared = true;
                                                    }
                                                } else
                                                    this.fallersA[idx][1] += this.fallersA[idx][3];
                                            } else {
                                                if (this.fallersA[idx][1] <= screenLeft - 20) {
                                                    this.maxSlots = this.maxSlots - this.fallersA[idx][5];
                                                    this.fallersA[idx][0] = 0;
                                                    for (int k = 0; k < this.fallersA.length; k++) {
                                                        if (this.fallersA[k][0] == 1) {
                                                            this.lane1Cleared = false;
                                                            break;
                                                        }
                                                        this.lane1Cleared = true;
                                                    }
                                                } else
                                                    this.fallersA[idx][1] -= this.fallersA[idx][3];
                                            }
                                        }
                                    }
                                    // The right lane mirrors the left: inward items move left to
                                    // centerX + 40, and outward items leave 20 pixels past the
                                    // right edge.
                                    if (this.colIndex != 0) {
                                        for (int idx = 0; idx < this.fallersC.length; idx++) {
                                            if (this.fallersC[idx][0] != 0) {
                                                if (this.fallersC[idx][4] == 0) {
                                                    if (this.fallersC[idx][1] <= centerX + 40) {
                                                        this.maxSlots += this.fallersC[idx][5];
                                                        this.frameToggle = false;
                                                        cMidlet.playSound(12, false);
                                                        this.fallersC[idx][0] = 0;
                                                        for (int k = 0; k < this.fallersC.length; k++) {
                                                            if (this.fallersC[k][0] == 1) {
                                                                this.lane2Cleared = false;
                                                                break;
                                                            }
                                                            this.lane2Cleared = true;
                                                        }
                                                    } else
                                                        this.fallersC[idx][1] -= this.fallersC[idx][3];
                                                } else {
                                                    if (this.fallersC[idx][1] >= screenLeft + screenWidth + 20) {
                                                        this.maxSlots = this.maxSlots - this.fallersC[idx][5];
                                                        this.fallersC[idx][0] = 0;
                                                        for (int k = 0; k < this.fallersC.length; k++) {
                                                            if (this.fallersC[k][0] == 1) {
                                                                this.lane2Cleared = false;
                                                                break;
                                                            }
                                                            this.lane2Cleared = true;
                                                        }
                                                    } else
                                                        this.fallersC[idx][1] += this.fallersC[idx][3];
                                                }
                                            }
                                        }
                                    }
                                    // Centre-lane items move diagonally, changing x and y by the
                                    // same speed in opposite directions. Inward items are counted
                                    // once y reaches centerY - 15.
                                    if (this.centerMode != 0) {
                                        for (int idx = 0; idx < this.fallersB.length; idx++) {
                                            if (this.fallersB[idx][0] != 0) {
                                                if (this.fallersB[idx][4] == 0) {
                                                    if (this.fallersB[idx][2] >= centerY - 15) {
                                                        this.maxSlots += this.fallersB[idx][5];
                                                        this.frameToggle = false;
                                                        cMidlet.playSound(12, false);
                                                        this.fallersB[idx][0] = 0;
                                                        for (int k = 0; k < this.fallersB.length; k++) {
                                                            if (this.fallersB[k][0] == 1) {
                                                                this.lane3Cleared = false;
                                                                break;
                                                            }
                                                            this.lane3Cleared = true;
                                                        }
                                                    } else {
                                                        this.fallersB[idx][1] -= this.fallersB[idx][3];
                                                        this.fallersB[idx][2] += this.fallersB[idx][3];
                                                    }
                                                } else {
                                                    if (this.fallersB[idx][1] <= screenTop + 20) {
                                                        this.maxSlots = this.maxSlots - this.fallersB[idx][5];
                                                        this.fallersB[idx][0] = 0;
                                                        for (int k = 0; k < this.fallersB.length; k++) {
                                                            if (this.fallersB[k][0] == 1) {
                                                                this.lane3Cleared = false;
                                                                break;
                                                            }
                                                            this.lane3Cleared = true;
                                                        }
                                                    } else {
                                                        this.fallersB[idx][1] += this.fallersB[idx][3];
                                                        this.fallersB[idx][2] -= this.fallersB[idx][3];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Acts on the readiness found on the previous tick. It sizes
                                    // the answer to maxSlots, deactivates every item, and hands
                                    // over to bonusState 14.
                                    if (this.bonusReady) {
                                        int total = this.maxSlots;
                                        if (total >= 100) {
                                            this.digits = toDigitArray(total, 3);
                                            this.answers = null;
                                            this.answers = new int[3];
                                        } else if (total >= 10) {
                                            this.digits = toDigitArray(total, 2);
                                            this.answers = null;
                                            this.answers = new int[2];
                                        } else {
                                            this.digits = toDigitArray(total, 1);
                                            this.answers = null;
                                            this.answers = new int[1];
                                        }
                                        for (int idx = 0; idx < this.fallersA.length; idx++)
                                            this.fallersA[idx][0] = 0;
                                        if (this.colIndex != 0) {
                                            for (int idx = 0; idx < this.fallersC.length; idx++)
                                                this.fallersC[idx][0] = 0;
                                        }
                                        if (this.centerMode != 0) {
                                            for (int idx = 0; idx < this.fallersB.length; idx++)
                                                this.fallersB[idx][0] = 0;
                                        }
                                        this.endTimer = 0;
                                        this.bonusState = 14;
                                        this.bonusReady = false;
                                    }
                                    // The left lane must be clear, plus the right lane when
                                    // colIndex is non-zero. With the centre lane enabled,
                                    // readiness also needs the right lane clear.
                                    if (col0Flag) {
                                        if (this.colIndex == 0 && this.centerMode == 0) {
                                            this.bonusReady = true;
                                        } else if (this.colIndex != 0 && this.centerMode == 0) {
                                            if (col1Flag)
                                                this.bonusReady = true;
                                        } else if (this.centerMode != 0 && col1Flag) {
                                            if (col2Flag)
                                                this.bonusReady = true;
                                            else
                                                this.bonusReady = true;
                                        }
                                    }
                                }
                            } else if (gameMode == 6) {
                                // Mode 6 reveal. Phase 0 counts cellBase across cellState and
                                // starts a looping sound from the third step. Phase 1 clears every
                                // square whose cellAttrs is not start or goal. Phase 3 starts the
                                // answer phase with a 30 ms step.
                                if (this.clipA.isExpired(this.delay)) {
                                    if (this.cellPhase == 0) {
                                        this.cellBase++;
                                        if (this.cellBase > 2)
                                            cMidlet.playSound(8, true);
                                        if (this.cellBase > this.cellState.length - 2) {
                                            this.cellPhase = 1;
                                            this.cellBase = 0;
                                        }
                                    } else if (this.cellPhase == 1) {
                                        if (this.cellAttrs[this.cellBase] != 12 && this.cellAttrs[this.cellBase] != 13) {
                                            this.cellState[this.cellBase] = 0;
                                        }
                                        if (this.cellBase++ > this.cellState.length - 2) {
                                            this.cellPhase = 3;
                                            this.cellBase = 0;
                                        }
                                    } else if (this.cellPhase == 2) {
                                        if (this.cellBase++ > 4) {
                                            this.cellPhase = 3;
                                            this.cellBase = 0;
                                        }
                                    } else if (this.cellPhase == 3) {
                                        this.bonusState = 7;
                                        this.ruleSet.markTime();
                                        this.delay = 30;
                                        this.cellBase = 0;
                                    }
                                }
                            } else {
                                // Modes without an intro of their own go straight to the answer
                                // phase with the result slide reset.
                                this.bonusState = 7;
                                resultFrame = 0;
                                this.ruleSet.markTime();
                            }
                            // In the first round, a hint roll is queued unless the hint has
                            // already finished.
                            if (this.round == 1 && this.subMode != 3)
                                this.subMode = 1;
                        }
                        break;

                    // Answer phase. It plays the result slide and a one-time sound, runs any
                    // pending highlight cycle, and otherwise advances the round timer and checks
                    // entries.
                    case 7:
                        bonusIdleFrames++;
                        if (resultFrame < resultOffsets.length - 1)
                            resultFrame++;
                        if (bonusIdleFrames == 10) {
                            cMidlet.playSound(10, false);
                        }
                        // Modes 8 and 2 skip the luck roll and run the highlight cycle directly.
                        if ((gameMode == 8 || gameMode == 2) && this.subMode == 1) {
                            this.subMode = 2;
                        }
                        // While a highlight is shown, it steps every roundTimeout ms. The fourth
                        // step drops the interval to 100, and the fifth ends it with ruleSet
                        // re-marked.
                        if (this.subMode == 2) {
                            if (this.highlightVisible && this.clipG.isExpired(this.roundTimeout)) {
                                this.highlightIndex++;
                                if (this.highlightIndex == 5) {
                                    this.highlightIndex = 0;
                                    this.highlightVisible = false;
                                    this.subMode = 3;
                                    this.ruleSet.markTime();
                                } else if (this.highlightIndex == 4) {
                                    this.roundTimeout = 100;
                                }
                            }
                        } else {
                            // Every 500 - bonusBase ms, timeLeft grows by one. The first time
                            // scaleRatio reports 70 or more, roundOver is set, with a sound when
                            // settings[23] ends in 2. spinFrame cycles 0 to 2.
                            if (this.clipA.isExpired(500 - bonusBase)) {
                                this.timeLeft++;
                                int percentage = cMidlet.scaleRatio(this.timeLeft, this.maxTime, 100);
                                if (!roundOver && percentage >= 70) {
                                    if (settings[23] % 10 == 2) {
                                        cMidlet.playSound(24, false);
                                    }
                                    roundOver = true;
                                }
                                this.spinFrame++;
                                if (this.spinFrame > 2) {
                                    this.spinFrame = 0;
                                }
                            }
                            // Time-out: loads the result images and enters state 15 with the
                            // dialog reset. Adding 5 and then clamping leaves timeLeft exactly at
                            // maxTime.
                            if (this.timeLeft > this.maxTime) {
                                this.entryCount = 0;
                                this.animTick = 0;
                                this.choosing = false;
                                this.resultImages = new Image[13];
                                loadResultImages();
                                setState(15);
                                this.dialogType = 0;
                                this.frameIndex = 0;
                                this.facingLeft = true;
                                this.introPos = 0;
                                this.timeLeft += 5;
                                if (this.timeLeft >= this.maxTime) {
                                    this.timeLeft = this.maxTime;
                                }
                            }
                            // A partial entry left idle for 16 expirations of clipF's 100 ms
                            // interval is scored as wrong.
                            if (this.cursorOnLast) {
                                if (this.clipF.isExpired(100)) {
                                    this.blinkTimer++;
                                }
                                if (this.blinkTimer > 15) {
                                    this.blinkTimer = 0;
                                    onRoundEnd(1);
                                    this.cursorOnLast = false;
                                }
                            }
                            if (this.clipB.isExpired(this.introWindow)) {
                                this.cheerTimer++;
                            }
                            if (this.clipG.isExpired(this.bonusWindow)) {
                                this.bonusTicks++;
                            }
                            // After a digit is entered, displayMode advances every 50 ms. Mode 4
                            // finishes after 4 steps, and the other modes evaluate after 6.
                            if (this.digitEntered && this.clipC.isExpired(50)) {
                                this.displayMode++;
                                // Mode 4 wins the round once every ordered cell has been picked
                                // and the input count matches. round then advances and the
                                // post-round sequence starts.
                                if (gameMode == 4) {
                                    if (this.displayMode > 3) {
                                        this.pickFlash++;
                                        this.displayMode = 0;
                                        this.pickFlash = 1;
                                        this.digitEntered = false;
                                        if (this.order.length <= this.orderIndex && this.orderIndex == this.inputPos) {
                                            this.digitEntered = false;
                                            this.displayMode = 0;
                                            this.round++;
                                            this.bonusState = 8;
                                            this.orderIndex = 0;
                                            if (this.timeLeft <= 0)
                                                this.timeLeft = 0;
                                            onRoundEnd(0);
                                        }
                                    }
                                } else if (this.displayMode > 5) {
                                    // A full entry is compared digit by digit, and any mismatch
                                    // reports 1 to onRoundEnd. Digits 4,2 entered as 4,7 give
                                    // wrong = 1. A partial entry starts the idle timer instead.
                                    int wrong = 0;
                                    this.digitEntered = false;
                                    this.displayMode = 5;
                                    if (this.digits.length == this.entryCount) {
                                        for (int idx = 0; idx < this.digits.length; idx++) {
                                            if (this.answers[idx] != this.digits[idx]) {
                                                wrong = 1;
                                            }
                                        }
                                        onRoundEnd(wrong);
                                    } else if (this.entryCount != 0) {
                                        this.blinkTimer = 0;
                                        this.cursorOnLast = true;
                                    }
                                }
                            }
                            // Mode 5 exit: after 15 or 20 steps plus boardSize, depending on
                            // difficulty, each dot retraces its steps in the opposite direction,
                            // with a sound 5 steps in.
                            if (gameMode == 5) {
                                int n = (difficulty == 1) ? 15 : 20;
                                if (this.clipE.isExpired(30)) {
                                    if (this.moveCount > n + this.boardSize) {
                                        for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                            switch (this.dotPositions[idx][3]) {
                                                case 1:
                                                    this.dotPositions[idx][0] = this.dotPositions[idx][0] + columnSpacing[this.dotPositions[idx][4]];
                                                    break;
                                                case 2:
                                                    this.dotPositions[idx][0] = this.dotPositions[idx][0] - columnSpacing[this.dotPositions[idx][4]];
                                                    break;
                                                case 3:
                                                    this.dotPositions[idx][1] = this.dotPositions[idx][1] - columnSpacing[this.dotPositions[idx][4]];
                                                    break;
                                            }
                                            if (this.dotPositions[idx][4] > 0)
                                                this.dotPositions[idx][4]--;
                                        }
                                        if (this.moveCount == n + this.boardSize + 5) {
                                            cMidlet.playSound(7, false);
                                        }
                                    }
                                    this.moveCount++;
                                }
                            }
                            // Every 10 ms, mode 4 wobbles each cell and checks pending picks, and
                            // mode 6 consumes moves and animates slides.
                            if (this.clipD.isExpired(10)) {
                                if (gameMode == 4) {
                                    // The wobble offset counts down to -6, flips direction, then
                                    // counts up to 6 and flips back, so it swings over -6 to 6.
                                    for (int x = 0; x < 9; x++) {
                                        if (this.gridFlags[x][4] == 1) {
                                            this.gridFlags[x][3]--;
                                            if (this.gridFlags[x][3] < -5) {
                                                this.gridFlags[x][4] = 2;
                                            }
                                        } else if (this.gridFlags[x][4] == 2) {
                                            this.gridFlags[x][3]++;
                                            if (this.gridFlags[x][3] > 5) {
                                                this.gridFlags[x][4] = 1;
                                            }
                                        }
                                    }
                                    // A pending pick is checked only while cells remain to pick
                                    // and the active slot is not already marked picked. This
                                    // relies on activeSlot holding a cell number from 1 to 9.
                                    if (this.lastInputPos == this.inputPos) {
                                        if (this.order.length > this.orderIndex) {
                                            if (this.gridFlags[this.activeSlot - 1][2] != 1) {
                                                int cell = this.answerBuffer[this.inputPos];
                                                // A correct pick spawns an effect over the cell,
                                                // using its column (cell - 1) % 3 at 48-pixel
                                                // spacing plus its wobble. The cell's value goes
                                                // into digits and answers so it is shown. The cell
                                                // is marked and the display timer starts. A wrong
                                                // pick ends the round as wrong and restarts the
                                                // order.
                                                if (this.order[this.orderIndex][0] == cell) {
                                                    int col = (cell - 1) % 3;
                                                    int row = cell / 3;
                                                    spawnActorsAt(6, centerX - 57 + col * 48 + this.gridFlags[cell - 1][3], centerY - 67 + row * 40);
                                                    this.orderIndex++;
                                                    this.choosing = true;
                                                    this.digits = null;
                                                    this.answers = null;
                                                    this.gridFlags[this.activeSlot - 1][2] = 1;
                                                    if (this.gridFlags[cell - 1][1] >= 10) {
                                                        this.digits = toDigitArray(this.gridFlags[cell - 1][1], 2);
                                                        this.answers = new int[2];
                                                        this.answers[0] = this.digits[0];
                                                        this.answers[1] = this.digits[1];
                                                    } else {
                                                        this.digits = toDigitArray(this.gridFlags[cell - 1][1], 1);
                                                        this.answers = new int[1];
                                                        this.answers[0] = this.digits[0];
                                                    }
                                                    this.pickFlash = 1;
                                                    this.digitEntered = true;
                                                    this.displayMode = 0;
                                                    this.inputPos++;
                                                } else {
                                                    onRoundEnd(1);
                                                    this.orderIndex = 0;
                                                    this.choosing = false;
                                                    this.animTick = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Consumes one queued move when no slide is running. 50, 52, 54
                                // and 56 are the MIDP Canvas key codes for keypad 2, 4, 6 and 8,
                                // and each pair of cases sets direction, the cursor step, and the
                                // base piece kind.
                                if (gameMode == 6) {
                                    if (!this.flipToggle && this.lastInputPos == this.inputPos && this.answerBuffer[this.inputPos] != -100) {
                                        cMidlet.playSound(12, false);
                                        this.inputPos++;
                                        switch (this.answerBuffer[this.inputPos - 1]) {
                                            case -4:
                                            case 54:
                                                this.direction = 2;
                                                this.cursor++;
                                                this.flipToggle = true;
                                                this.nextKind = 3;
                                                this.pathStep++;
                                                break;
                                            case -3:
                                            case 52:
                                                this.direction = 1;
                                                this.cursor--;
                                                this.flipToggle = true;
                                                this.nextKind = 0;
                                                this.pathStep++;
                                                break;
                                            case -2:
                                            case 56:
                                                this.direction = 3;
                                                this.cursor += 8;
                                                this.flipToggle = true;
                                                this.nextKind = 6;
                                                this.pathStep++;
                                                break;
                                            case -1:
                                            case 50:
                                                this.direction = 4;
                                                this.cursor -= 8;
                                                this.flipToggle = true;
                                                this.nextKind = 9;
                                                this.pathStep++;
                                                break;
                                        }
                                    }
                                    // The cursor's pixel position moves four pixels per tick. The
                                    // board index already changed when the input was consumed.
                                    if (this.flipToggle) {
                                        switch (this.direction) {
                                            case 1:
                                                this.cursorPos[0] = this.cursorPos[0] - 4;
                                                this.cursorPos[1] = this.cursorPos[1];
                                                break;
                                            case 2:
                                                this.cursorPos[0] = this.cursorPos[0] + 4;
                                                this.cursorPos[1] = this.cursorPos[1];
                                                break;
                                            case 3:
                                                this.cursorPos[0] = this.cursorPos[0];
                                                this.cursorPos[1] = this.cursorPos[1] + 4;
                                                break;
                                            case 4:
                                                this.cursorPos[0] = this.cursorPos[0];
                                                this.cursorPos[1] = this.cursorPos[1] - 4;
                                                break;
                                        }
                                        this.moveStep++;
                                        if (this.moveStep > 3) {
                                            this.moveStep = 0;
                                            this.flipToggle = false;
                                        }
                                        // Entering an empty square writes the base piece kind and
                                        // checks it against the expected cellAttrs entry at
                                        // pathStep, which must equal kind + 2. A mismatch marks
                                        // the square -2 and flags failure. Entering the goal
                                        // starts the hold before scoring.
                                        if (this.cellTypes[this.cursor] != 12 && this.cellTypes[this.cursor] != 13 && this.cellTypes[this.cursor] == -1) {
                                            this.cellTypes[this.cursor] = this.nextKind;
                                            if (this.cellAttrs[this.pathStep] != this.cellTypes[this.cursor] + 2) {
                                                this.animTick = 0;
                                                this.cellTypes[this.cursor] = -2;
                                                this.failFlag = 1;
                                            }
                                        } else if (this.cellTypes[this.cursor] == 13) {
                                            this.animTick = 0;
                                            this.holdCount = 0;
                                            this.reached = true;
                                        }
                                        // On a failure the slide stops at its third tick, soundId
                                        // blocks further piece updates, and the failure timer
                                        // starts.
                                        if (this.failFlag == 1 && this.moveStep == 3) {
                                            this.flipToggle = false;
                                            soundId = 1;
                                            this.flagB = 1;
                                            this.delay = 20;
                                            this.animTick = 0;
                                        }
                                        // Advances the drawn piece during the slide. Moving right
                                        // with base kind 3 writes 3, then 3 and 4 on ticks 1 and
                                        // 2, skips tick 3, and writes 5 on tick 4. The square ends
                                        // at 5, the value cellAttrs was checked against.
                                        if (soundId != 1 && this.moveStep < 3 && this.cellTypes[this.cursor] != 12
                                                && this.cellTypes[this.cursor] != 13 && this.cellTypes[this.cursor] != -1
                                                && this.cellTypes[this.cursor] != -2) {
                                            this.cellTypes[this.cursor] = this.nextKind++;
                                        }
                                    }
                                }
                                if (gameMode == 6) {
                                    this.animTick++;
                                    // After the goal is reached, holdCount steps every 3 ticks.
                                    // When it is 1 at the second step, about 6 ticks in, the round
                                    // is won once. reached stays true, but holdCount keeps
                                    // growing, so the win does not repeat.
                                    if (this.reached) {
                                        this.holdState = 1;
                                        this.delay = 20;
                                        if (this.holdState == 1) {
                                            this.holdCounter++;
                                            if (this.holdCounter >= 3) {
                                                this.holdCounter = 0;
                                                if (this.holdCount == 1) {
                                                    this.choosing = true;
                                                    this.holdState = 2;
                                                    this.solvedCount++;
                                                    this.round++;
                                                    this.animTick = 0;
                                                    this.bonusState = 8;
                                                    if (this.timeLeft <= 0)
                                                        this.timeLeft = 0;
                                                    onRoundEnd(0);
                                                }
                                                this.holdCount++;
                                            }
                                        }
                                    }
                                    // Two ticks after a failure the pause starts. Past 10 more
                                    // ticks the round is lost, and the penalty half of what is
                                    // left of score after removing groupSumC percent is added to
                                    // timeLeft. For score 40 and groupSumC 25 that is (40 - 10) /
                                    // 2 = 15, clamped to maxTime.
                                    if (this.flagB == 1) {
                                        if (this.animTick == 2)
                                            this.failPause = 1;
                                        if (this.failPause == 1) {
                                            this.holdCounter++;
                                            if (this.holdCounter > 10) {
                                                this.failFlag = 2;
                                                this.choosing = false;
                                                this.round++;
                                                if (this.solvedCount <= 0)
                                                    this.streak = 0;
                                                this.effectTimer = 0;
                                                this.bonusState = 8;
                                                this.timeLeft += (score - score * groupSumC / 100) / 2;
                                                if (this.timeLeft >= this.maxTime)
                                                    this.timeLeft = this.maxTime;
                                                bonusCount = 0;
                                                bonusState2 = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Shared per-tick effects. The shake phase ends once shakeElapsed passes
                        // 10, and sprites need at least 27 entries.
                        if (fadeOut) {
                            advanceFrame();
                        }
                        updateBonus();
                        if (phase3 != 0) {
                            shakeElapsed++;
                            if (shakeElapsed > 10)
                                phase3 = 0;
                        }
                        for (int idx = 0; idx < 27; idx++) {
                            if (this.sprites[idx].playing)
                                this.sprites[idx].update();
                        }
                        refresh();
                        break;
                    // Post-round sequence. lastCell counts its ticks, and at 30 the next puzzle is
                    // built. Mode 5 dots keep retracing meanwhile, every 10 ms.
                    case 8: {
                        if (gameMode == 5 && this.clipE.isExpired(10)) {
                            if (this.moveCount > 20 + this.boardSize) {
                                for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                    switch (this.dotPositions[idx][3]) {
                                        case 1:
                                            this.dotPositions[idx][0] = this.dotPositions[idx][0] + columnSpacing[this.dotPositions[idx][4]];
                                            break;
                                        case 2:
                                            this.dotPositions[idx][0] = this.dotPositions[idx][0] - columnSpacing[this.dotPositions[idx][4]];
                                            break;
                                        case 3:
                                            this.dotPositions[idx][1] = this.dotPositions[idx][1] - columnSpacing[this.dotPositions[idx][4]];
                                            break;
                                    }
                                    if (this.dotPositions[idx][4] > 0)
                                        this.dotPositions[idx][4]--;
                                }
                                if (this.moveCount == 20 + this.boardSize + 5) {
                                    cMidlet.playSound(7, false);
                                }
                            }
                            this.moveCount++;
                        }
                        this.lastCell++;
                        // choosing means the round was won. From tick 4 the celebration runs:
                        // sounds on tick 4, bonus effects on tick 12, and the outcome voice on
                        // tick 30. When bonusType is 10, only the sprite branch runs, and on
                        // boards of 14 or more nothing runs at all.
                        if (this.choosing) {
                            if (this.lastCell == 1 && bonusCount > 0 && bannerActive)
                                cMidlet.playSound(0, false);
                            if (this.lastCell > 3) {
                                if (bonusType == 10) {
                                    if (this.boardSize < 14) {
                                        this.sprites[22].start(centerX, baselineY, 0);
                                        this.sprites[22].frameIndex = -1;
                                        this.sprites[25].start(centerX, baselineY, 0);
                                        this.sprites[25].frameIndex = -1;
                                        if (this.lastCell == 4)
                                            cMidlet.playSound(24, false);
                                    }
                                } else if (this.lastCell == 4) {
                                    if (bonusCount > 0) {
                                        if (!bannerActive) {
                                            cMidlet.playSound(28, false);
                                        }
                                    } else {
                                        cMidlet.playSound(32, false);
                                    }
                                } else if (this.lastCell == 12) {
                                    if (bonusCount > 1) {
                                        prepareBonus();
                                        spawnActors(20);
                                    }
                                    if (this.bonusVisible && this.choosing) {
                                        this.sprites[26].start(screenLeft + screenWidth - 30, baselineY, 0);
                                        this.sprites[26].frameIndex = 0;
                                        this.bonusVisible = false;
                                        if (bonusCount < 2)
                                            cMidlet.playSound(8, false);
                                    }
                                } else if (this.lastCell == 30) {
                                    if (this.timeLeft > 0) {
                                        if (bonusAwarded && !bonusAwarded2) {
                                            bonusAwarded2 = true;
                                            cMidlet.playSound(18, false);
                                        }
                                    } else if (this.boardSize >= 14) {
                                        this.timeLeft = 0;
                                        if (bonusAwarded && !bonusAwarded2) {
                                            bonusAwarded2 = true;
                                            cMidlet.playSound(19, false);
                                        }
                                    } else {
                                        resetRound();
                                        int voice;
                                        if (bonusAwarded && !bonusAwarded2) {
                                            bonusAwarded2 = true;
                                            voice = 17;
                                        } else {
                                            // Without a pending bonus, challengeMode 3 uses voice
                                            // 17 when boardSize - 1 equals targetScore, and every
                                            // other case uses 31.
                                            voice = (challengeMode == 3) ? ((this.boardSize - 1 == targetScore) ? 17 : 31) : 31;
                                        }
                                        cMidlet.playSound(voice, false);
                                        int pick = cMidlet.randomRange(0, 10);
                                        this.parity = pick % 2;
                                    }
                                } else if (this.lastCell < 30 && this.timeLeft <= 0 && this.boardSize < 14) {
                                    this.parity = frameCounter % 2;
                                }
                            }
                            if (resultFrame < rewardOffsets.length - 2)
                                resultFrame++;
                        } else if (this.lastCell == 5) {
                            this.bonusVisible = false;
                            this.animTick = 0;
                            cMidlet.playSound(25, false);
                        }
                        // Ends the sequence on tick 30. bonusVisible is shown when
                        // bonusAttemptCount is a multiple of 3, with 1 or 2 instances by its
                        // parity. State 5 then builds the next puzzle.
                        if (this.lastCell >= 30) {
                            if (this.bonusAttemptCount % 3 == 0) {
                                this.bonusVisible = true;
                                this.bonusInstanceCount = this.bonusAttemptCount % 2 + 1;
                            }
                            this.lastCell = 0;
                            setState(5);
                        }
                        advanceFrame();
                        updateBonus();
                        if (phase3 != 0) {
                            shakeElapsed++;
                            if (shakeElapsed > 10)
                                phase3 = 0;
                        }
                        break;
                    }
                    // Bridges mode 0 into the answer phase on the first 30 ms clipG expiry.
                    case 14:
                        if (this.clipG.isExpired(30)) {
                            this.endTimer++;
                            if (this.endTimer > 0) {
                                this.endTimer = 0;
                                this.bonusState = 7;
                                this.ruleSet.markTime();
                            }
                            refresh();
                        }
                        break;
                    // Bob animation. Without a highlight it stops at index 7. With one it runs to
                    // the end of bobOffsets, then clears forceFinish and returns to the intro.
                    case 17:
                        if (!this.highlightVisible) {
                            if (bobIndex < 7)
                                bobIndex++;
                            if (bobIndex == 4)
                                cMidlet.playSound(15, false);
                            break;
                        }
                        bobIndex++;
                        if (bobIndex >= bobOffsets.length - 1) {
                            forceFinish = false;
                            this.bonusState = 6;
                        }
                        if (bobIndex == bobOffsets.length - 4)
                            cMidlet.playSound(15, false);
                        break;
                }
                refresh();
                break;
            }
            case 9:
                refresh();
                break;

            case 10:
                refresh();
                break;

            // Time-out dialog. dialogType steps every 200 ms, with sounds at 3 and 5. Past 5,
            // introPos moves up to 32 and back down to 15 repeatedly, with facingLeft marking the
            // direction.
            case 15:
                if (this.clipA.isExpired(200)) {
                    this.dialogType++;
                    if (this.dialogType == 3)
                        cMidlet.playSound(14, false);
                    else if (this.dialogType == 5)
                        cMidlet.playSound(11, false);
                }
                if (this.dialogType > 5) {
                    this.frameIndex++;
                    if (this.facingLeft) {
                        this.introPos++;
                        if (this.introPos == 32)
                            this.facingLeft = false;
                    } else {
                        this.introPos--;
                        if (this.introPos == 15)
                            this.facingLeft = true;
                    }
                }
                refresh();
                break;
        }
        // Runs in every state: advances each playing sprite by one frame, then redraws.
        for (int idx = 0; idx < 27; idx++) {
            if (this.sprites[idx].playing) {
                this.sprites[idx].update();
            }
        }
        refresh();
    }
}
