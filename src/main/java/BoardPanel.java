import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Holds the board screen's state and tears down and rebuilds its assets per game mode. Most
 * per-game data lives in instance fields. Score, bonus, menu and layout values are static, so
 * every instance shares them and onLeave leaves them untouched. onStageChange opens a load,
 * picks the mode, creates and marks the timers, then allocates images, resets state and loads
 * assets before closing the load. onLeave goes the other way: it drops the current mode's
 * arrays by gameMode, then the shared ones. Stopwatch gives interval timing against the frame
 * clock.
 */
public final class BoardPanel extends GameScreen2 {
	/**
	 * Static and public, so it can be read without an instance, holds one value across instances,
	 * and is not cleared by onLeave.
	 */
	/**
	* Reset by resetState to 10, or 12 in mode 6; being static, it is shared by every instance.
	*/
	/**
	* Public static, so it is shared by every instance; paint never reads it.
	*/
	/**
	* Base amount for every timeLeft change in onRoundEnd and applyPenalty, before the percentage
	* adjustments.
	*/
	/**
	* Shared score read only by the mode 6 failure path in state 7. That path takes the part of
	* score left after removing groupSumC percent, halves it, and adds the result to timeLeft.
	*/
	/**
	* Static, so one score is shared by every BoardPanel instance.
	*/
	public static int score;
	/**
	 * Starts at 0, so no results panel is drawn until it is set to 1 or 2.
	 */
	/**
	* Chooses the currentState 5 panel: 1 draws the frame, the full results text and the badges, 2
	* draws only the frame and the HUD image, and any other value draws neither.
	*/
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
	* drawOptions draws the mode label only when this equals 2.
	*/
	/**
	* Hint sequence phase. 1 means the luck roll is still pending, 2 means the highlight cycle is
	* running, and 3 means the cycle has finished and the normal intro or answer logic runs.
	*/
	private int subMode = 0;
	/**
	* Shown in the top strip and in the results panel; once roundScore reaches it, a blinking badge
	* appears. At 1000 or more it makes the demo panel choose its text by challengeMode.
	*/
	private int bestScore = 0;
	/**Frame tick counter*/
	/**
	* Counts ticks of the stage-ending animation. When flashMode is set it triggers one sound at
	* tick 11 and another on every tenth tick from 30 on.
	*/
	private int tick = 0;
	/**
	* Cleared by resetState and compared with bestScore and targetScore in finishRound.
	*/
	/**Current level score*/
	/**
	* Accumulated score; onRoundEnd and applyPenalty both cap it at 999999.
	*/
	private static int roundScore;
	private static int scoreGain;
	private static int bonusType;
	private static int bonusBase;
	/**Index into bobOffsets*/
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
	/**
	 * The outer three entries mirror each other from both ends (-300, -160, -140), and the middle
	 * entries run through small negative and positive steps.
	 */
	/**Vertical offset of the panels*/
	public static final int[] bobOffsets = new int[]{-300, -160, -140, 0, -5, -7, -7, 0, 5, 7, 7, -140, -160, -300};
	public static final int[] resultOffsets = new int[]{-200, -30, 10, -5, -7, 0, 0};
	public static final int[] rewardOffsets = new int[]{-10, -90, -90, -90, 5, -5, -6, -3, 0, 0};
	/**
	 * Halves at each step from 128 down to 2, then stays at 1 for the last three entries.
	 */
	/**
	* Per-step displacement table for mode 5 dots, indexed by each dot's step counter
	* dotPositions[d][4]. The intro applies steps 0 to 5 toward the landing spot. The exit
	* animation applies entries from the dot's current step downward in the opposite direction.
	*/
	public static final int[] dotSteps = new int[]{128, 64, 32, 16, 8, 4, 2, 1, 1, 1};
	/**
	* Read by drawStageIcons together with iconOffsetY, indexed the same way as yesNoImages: iconOffsetX
	* is subtracted from x and iconOffsetY from y for each icon.
	*/
	public static final int[] iconOffsetX = new int[]{48, 48, 0, 47, 0, 47};
	public static final int[] iconOffsetY = new int[]{47, 95, 47, 94, 73, 94};
	/**
	* Anchor offsets subtracted from the HUD image position, using the same boardSize - 1 index as
	* timebarImages.
	*/
	public static final int[] timebarOffsetX = new int[]{12, 9, 9, 13, 9, 12, 12, 15, 9, 9, 14, 13, 12, 13};
	public static final int[] timebarOffsetY = new int[]{12, 13, 15, 14, 15, 15, 15, 14, 8, 14, 15, 15, 14, 15};
	/**
	* arrowOffsetX and arrowOffsetY are subtracted from the pointer position as the X and Y anchors
	* of arrowImages, at index 1 or 2.
	*/
	public static final int[] arrowOffsetX = new int[]{0, 32, -8};
	public static final int[] arrowOffsetY = new int[]{0, 32, -5};
	/**
	* bannerOffsetX and bannerOffsetY are the anchor of gameBkImages[1], the banner drawn after the
	* last entry.
	*/
	public static final int[] bannerOffsetX = new int[]{26, 0, 10};
	public static final int[] bannerOffsetY = new int[]{27, 0, 15};
	/**
	* cellOffsetX and cellOffsetY are the anchors of wayTileImages, indexed by the same cell type
	* value as the image.
	*/
	public static final int[] cellOffsetX = new int[]{-8, 15, 0, 0, -21, 0, 4, 6, 0, 4, 6, 0, 0, 0};
	public static final int[] cellOffsetY = new int[]{4, 5, 0, 5, 5, 0, 0, -20, 0, -8, 15, 0, 0, 0};
	/**
	* successOffsetX and successOffsetY are the anchors of waySuccessImages, indexed by holdCounter
	* plus the direction base.
	*/
	public static final int[] successOffsetX = new int[]{6, 5, 4, 6, 15, 14, 4, 9, 8, 4, 9, 8};
	public static final int[] successOffsetY = new int[]{8, 20, 16, 8, 20, 16, 8, 20, 19, 8, 20, 17};
	/**
	* manOffsetX and manOffsetY serve as the X and Y anchors of wayManImages, using the same index as
	* the image.
	*/
	public static final int[] manOffsetX = new int[]{5, 5, 6, 5, 7, 7, 7, 7, 5, 5, 5, 5, 6, 6, 5, 6};
	/**
	 * Alternates 14 and 13 across all sixteen entries.
	 */
	public static final int[] manOffsetY = new int[]{14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13};
	/**
	* markerOffsetX and markerOffsetY are the anchors of wayFailImages, indexed through footLookup.
	*/
	public static final int[] markerOffsetX = new int[]{2, -2, -4, -9, 5, 1, 5, 2, 5, 5, 5, 5};
	public static final int[] markerOffsetY = new int[]{6, 2, 6, 2, 2, -3, 1, 4, 6, 6, 6, 6};
	/**
	 * Every entry is 8 except the last, which is 7. It has eleven entries, the same length as
	 * instantImages.
	 */
	public static final int[] cardOffsetX = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7};
	/**
	 * -1 for the first nine entries and 0 for the last two.
	 */
	public static final int[] cardOffsetY = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0};
	public static final int[] buttonOffsetX = new int[]{25, 25};
	public static final int[] buttonOffsetY = new int[]{16, 16};
	public static final int[] markOffsetX = new int[]{0, 0, 0, 5, 5, 5};
	public static final int[] markOffsetY = new int[]{12, 13, 12, 12, 13, 12};
	public static final int[] barOffsetX = new int[]{62, 62, 62, 85};
	public static final int[] barOffsetY = new int[]{55, 0, 0, 30};
	/**
	* scaleOffsetX and scaleOffsetY are the anchors of clockImages; the mode 3 badges read only
	* indices 1 and 2.
	*/
	public static final int[] scaleOffsetX = new int[]{30, 14, 6, 7, 2, 7};
	public static final int[] scaleOffsetY = new int[]{30, 15, 15, 8, 2, 8};
	/**
	* Per-image anchor offsets for gameOverImages, paired by index; paint reads indices 0 through 12.
	*/
	public static final int[] anchorX = new int[]{25, 50, -34, 49, -35, 56, -37, 53, -38, 20, 10, 10, 10};
	public static final int[] anchorY = new int[]{25, 45, 48, -30, -33, 49, 50, -31, -33, 36, 26, 36, 26};
	/**
	* Drawn as bonusCount - 1 in the rising flash popup.
	*/
	/**
	* Static bonus tally. State 8 checks it to pick sounds and calls applyPenalty when it is above
	* 1. The mode 6 failure path resets it to 0.
	*/
	private static int bonusCount;
	/**
	* Counts paints of the flash popup; it runs from 1 to 19 and resets to 0 on the 20th call.
	*/
	private static int flashTimer;
	/**
	* Vertical origin for the flash and bonus popups, and for the restart height of cards 25 and
	* 21.
	*/
	private static int baselineY;
	private static int ballCount;
	private static boolean roundOver;
	private static boolean bonusPending;
	public Image[] groupImages = null;
	/**
	* Starts at 5 on difficulty 1 and 1 otherwise; boardSize - 1 indexes timebarImages, is stored into
	* levels and is the value challenge mode 3 tests.
	*/
	/**
	* Offsets the blinking text id (80 + boardSize) and selects the HUD image (boardSize - 1).
	*/
	/**
	* Main difficulty input. State 5 derives level and each mode's own difficulty figure from it,
	* and several timings and exit thresholds add multiples of it.
	*/
	private int boardSize;
	/**
	* Only the first 27 slots are drawn, and null slots are skipped; slots 21 and 25 are restarted
	* by the flash popup.
	*/
	/**
	* Animation slots; updateBonus starts slot 24, so the array must hold at least 25 entries
	* before the bonus check fires.
	*/
	public Animation[] sprites = null;
	/**
	* Counts paints of the right-side banner popup; it resets after passing 20.
	*/
	private static int bannerTimer;
	/**
	* Counts paints of the bonus popup, which lasts 10 paints.
	*/
	private static int bonusTimer;
	private static boolean bannerActive;
	private static boolean bonusActive;
	/**
	 * The per-cell byte arrays stay null until filled during loading. Code that indexes them
	 * before then would throw.
	 */
	/**
	* The byte arrays here serve mode 6's 8 by 8 path board. cellKinds keeps the non-zero board
	* codes in row-major order, and cellFlags marks which of the 64 squares hold one. cellPhase
	* and cellBase drive the reveal animation over levelCells and genCodes.
	*/
	private byte[] cellKinds = null;
	private byte[] cellFlags = null;
	/**
	* In mode 6 each entry is a position on the 8x8 grid, counted row by row. A value of 0 is
	* skipped, except for the first and last entries, which are always drawn.
	*/
	/**
	* Cells of the last decoded path in walk order, start first; rebuilt by every decodeBoard
	* call.
	*/
	private byte[] levelCells = null;
	/**
	* Per index, the tile frame that drawTile uses for the same index of levelCells or levelPath.
	*/
	/**
	* Output of the last successful generatePath: marker 12, one direction code per step, marker
	* 13, then the start cell and the end cell.
	*/
	private byte[] genCodes = null;
	private byte cellPhase = 0;
	/* === Private fields === */
	/**
	* Per-square state for mode 6 on 64 entries: -1 empty, 12 start, 13 goal, -2 a wrong step. Any
	* other value is a path piece written while the cursor slides.
	*/
	private byte[] cellTypes = null;
	private byte[] levelPath = null;
	/**
	* Mode 6 board index in row-major order with eight squares per row. Moving right or left
	* changes it by 1, and moving down or up changes it by 8.
	*/
	private int cursor = 0;
	/**
	* Must be 1 to 4 when a foot frame is drawn, because footLookup is indexed by direction - 1.
	*/
	/**
	* Slide direction for mode 6: 1 left, 2 right, 3 down, 4 up. State 7 applies it to cursorPos
	* four pixels at a time.
	*/
	private int direction = 2;
	/**
	* False shows the idle pair of wayManImages, switching on animTick % 3; true shows the walk pair,
	* alternating on animTick % 2.
	*/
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
	* Two elements: [0] is the x and [1] the y of the figure on screen, before the anchor offset
	* is subtracted.
	*/
	/**
	* Pixel position of the mode 6 cursor. State 5 sets it from the start square, and each slide
	* tick moves it four pixels.
	*/
	private int[] cursorPos = null;
	private int pathLen = 0;
	private int cellBase = 0;
	/**
	* When true the figure is drawn only as an arm frame, and only while holdState is 1.
	*/
	private boolean reached = false;
	/**
	* In the idle or walk state, values 1 and 2 hide the figure completely.
	*/
	/**
	* holdState, holdCounter and holdCount time the short pause after the goal is reached, before
	* the round is scored. holdCounter also serves as the delay counter of the failure path.
	*/
	private int holdState = 0;
	/**
	* Frame counter for arm and foot frames; foot frames are drawn only while it is below 4.
	*/
	private int holdCounter = 0;
	private int holdCount = 0;
	private int failFlag = 0;
	/**
	* Value 1 shows the figure through wayFailImages when reached is false.
	*/
	private int flagB = 0;
	private int failPause = 0;
	/**
	* In game modes 4 and 6, onKeyPressed writes the entered value at index inputPos; in mode 6 a full
	* buffer blocks further input.
	*/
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
	/**
	* 4 draws startImages[4] alone; 1 to 3 draw startImages[3] under
	* startImages[highlightIndex - 1]; 0 draws nothing.
	*/
	private int highlightIndex = 0;
	private boolean timeUp = false;
	private int waitTimer = 0;
	private int bonusTimer2 = 0;
	/**
	* Picks which entry of tileImages fills the screen, so it must stay a valid index into
	* that array.
	*/
	private int parity = 0;
	private int shakeState = 0;
	/**
	* Gauge value: resetRound sets it to a quarter of maxTime, a won round lowers it and a lost
	* round raises it, capped at maxTime.
	*/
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
	/**
	* Selects both the image sets loadAssets loads and the timer and cell setup in resetState; a
	* value with no case in a switch leaves that switch's fields unchanged.
	*/
	/**
	* Values 4 and 6 draw the walking sprite of the default end dialog 30 pixels lower (drawY +
	* 62 instead of drawY + 32).
	*/
	/**
	* Starts at 1, so the label page in drawOptions defaults to 96; values 4 and 6 pick the
	* two-image front layout.
	*/
	/**
	* gameMode picks the drawPanel branch; in mode 6 a bonusState of 6 suppresses all board
	* drawing.
	*/
	private int gameMode = 1;
	/**
	* Only the values 6, 7, 8, 14 and 17 draw the board, its cards and the popups.
	*/
	/**
	* Sub-state inside screen state 6; onStateChanged and onRoundEnd set it, and onKeyPressed branches
	* on 6, 7, 13 and 17.
	*/
	private int bonusState = 1;
	private int round = 1;
	/**
	* Only its remainder mod 3 or mod 2 is read, to alternate the two frames of a figure pose.
	*/
	private int animTick = 0;
	private int delay = 200;
	/**
	 * The seven stopwatches are created and marked together in onStageChange and set to null in
	 * onLeave, so they exist only between those two calls.
	 */
	/**
	* Independent Stopwatch timers, each started with markTime() and polled with isExpired(ms). A step
	* guarded by a clock runs only on the ticks where that clock reports its interval has passed.
	*/
	public Stopwatch stopwatchA = null;
	public Stopwatch stopwatchB = null;
	public Stopwatch stopwatchC = null;
	public Stopwatch stopwatchD = null;
	public Stopwatch stopwatchE = null;
	public Stopwatch stopwatchF = null;
	public Stopwatch stopwatchG = null;
	/**
	 * Created alongside the stopwatches but never marked in onStageChange. Its lastTime keeps the long
	 * default of 0, so its first isExpired check passes as soon as lastFrameTime exceeds the interval.
	 */
	/**
	* Marked every time bonusState switches to 7, so it times the answer phase from its start.
	*/
	public Stopwatch ruleSet = null;
	private int barWidth = 120;
	/**
	* Length of the answer phase in timeLeft units. Both the 70 percent warning and the time-out
	* compare against it.
	*/
	private int maxTime = 0;
	private int introWindow = 0;
	/**
	* 200 while the bar percent is at most 70 and 30 above that; at 30 drawHud jitters the marker
	* vertically.
	*/
	private int bonusWindow = 0;
	/**
	* Number of entries shown; the entry at index entryCount - 1 is the one drawn at startX, and
	* earlier ones are drawn as finished card pairs.
	*/
	private int entryCount = 0;
	/**
	 * Starts at -1, which is outside any array index, unlike the other counters that start at 0.
	 */
	/**
	* -1 means no active entry, which hides the live entry; in mode 4 it is a 1-based grid cell,
	* so gridFlags[activeSlot - 1] is that cell.
	*/
	private int activeSlot = -1;
	/**
	* Its length sets where the common row starts and, in mode 4, whether one or two card pairs
	* are drawn; the common branch requires it to be non-null.
	*/
	/**
	* Expected answer, one decimal digit per entry, built by splitDigits with exactly as many
	* digits as the answer has. answers is the player's entry array of the same length, and the
	* two are compared entry by entry when entry ends.
	*/
	private int[] digits = null;
	private int bonusRounds = 0;
	/**
	* In mode 4 the active cell's card pairs and pointer are drawn only while this is true.
	*/
	private boolean choosing = false;
	/**
	* 0 to 5: 5 draws the live entry as a card pair, 1 to 4 draw its answer image, 3 and 4 add the
	* second image, and each value shifts the banner and pointer differently.
	*/
	private int displayMode = 0;
	private boolean digitEntered = false;
	private int[][] digitTable = null;
	/**
	* Holds one value per entry; answers[i] * 2 selects the images for entry i, so each value must
	* stay below half of answerImages.length.
	*/
	private int[] answers = null;
	/**
	* One row of 25 entries per layer, read as a 5x5 block grid; -1 is empty, otherwise a
	* hexaImages index.
	*/
	/**
	* Mode 1 stack of 5 layers over 25 positions. Each entry is -1 when empty or the layer index
	* when occupied. A position can be occupied on a layer only if the layer below holds it too.
	*/
	private byte[][] cardLayout = null;
	/**
	* Per layer, how far above the origin a layer that is not yet placed is drawn.
	*/
	/**
	* Mode 1 bar width per layer: 175 plus 10 for each layer above the first. The intro shrinks
	* each bar step by step until it reaches 0.
	*/
	private int[] barWidths = null;
	/**
	 * A descending step table from 5 to 1. It is an instance field and not final, so each instance
	 * holds its own copy.
	 */
	/**
	* Per layer, a selector for how high the following layer starts; 5 lifts it 10 px and 1 lifts
	* it 50 px.
	*/
	private byte[] rows = {5, 4, 3, 2, 1};
	/**
	* Number of layers already resting; columnCount is how many layers there are in total.
	*/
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
	* Per card: [0] is -1 when hidden, [1] is the number shown, [2] equal to 1 picks the alternate
	* back frame, and [3] is an extra x shift.
	*/
	// [][1] is the number shown, [][3] is the horizontal offset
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
	/**
	* Grid numbers in mode 4 are drawn only while this is 0.
	*/
	private int revealState = 0;
	private int timerA = 0;
	/**
	* Loop count for drawing the active cell in mode 4; 0 draws neither card pairs nor pointer.
	*/
	private int pickFlash = 0;
	// for mode 4
	// Grid row spacing
	private int gridSpacing = 30;
	/**
	* Rows 0 and 2 are line ends from the left anchor and rows 1 and 3 from the right anchor, each
	* as {x, y}.
	*/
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
	/**
	* In mode 3 it selects one of eight layouts, 1 to 8; any other value leaves startX at slotBase
	* and draws only the banner.
	*/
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
	private int leftClockX;
	private int leftClockY;
	private int rightClockX;
	private int rightClockY;
	private boolean flipped;
	private int maxSlots = 0;
	/**
	* The three mark lists share a row layout: [0] nonzero means active, [1] and [2] are x and y,
	* [4] picks the frame set and [5] is the mark count.
	*/
	/**
	* Mode 0 moving items for the left (A), centre (B) and right (C) lanes. Each row uses [0] as
	* the active flag, [1] x, [2] y, [3] speed, and [4] 0 for moving inward or non-zero for moving
	* outward. [5] is the amount added to or removed from maxSlots.
	*/
	private int[][] fallersA = null;
	private int[][] fallersB = null;
	private int[][] fallersC = null;
	/**
	* Mode 0 spawn clock, advanced whenever stopwatchG expires. Lanes read the next script byte only on
	* ticks where it is a multiple of 5.
	*/
	private int spawnClock = 0;
	/**
	* scriptPos, scriptPos2 and scriptPos3 are each lane's read position in script, wrapping at
	* its length. The fallerRow fields are each lane's next row in its faller array, also
	* wrapping.
	*/
	private int scriptPos = 0;
	private int fallerRow = 0;
	private int scriptPos2 = 0;
	private int fallerRow2 = 0;
	private int scriptPos3 = 0;
	private int fallerRow3 = 0;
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
	* Selects the currentState 15 drawing; 1 draws circles only, and any value besides 1 to 4 uses
	* the default walking layout.
	*/
	/**
	* dialogType, paintFrameIdx, facingLeft and introPos drive the state 15 dialog. dialogType steps
	* every 200 ms. Once it passes 5, introPos bounces between 15 and 32.
	*/
	private int dialogType = 0;
	/**
	* Only its parity is used, to swap between two walking frames; it must not be negative, or % 2
	* gives -1 and picks the wrong image.
	*/
	private int paintFrameIdx = 0;
	/**
	* True picks walking frames 9–10, false picks 11–12.
	*/
	private boolean facingLeft;
	/**
	* Each step moves the walking sprite 5 pixels: x = cursorX + introPos * 5 - 45, so introPos 9
	* puts it at cursorX.
	*/
	private int introPos = 0;
	/**
	* Static tick count of state 7, used to play one sound on the tick it reaches 10.
	*/
	private static int bonusIdleFrames;
	private boolean bonusVisible;
	private int bonusAmount;
	private int bonusAttemptCount;
	/**
	* Holds 19 entries, with 1 for each stage whose unlock flag's last decimal digit is 2.
	*/
	public int[] stageEnabled = null;
	private static boolean bonusUnlocked;
	private static boolean active;
	private static int itemIndex2;
	private static int bonusValue;
	private static int bannerIcon;
	private static int bonusBasePts;
	private static int flashIcon;
	private static int bonusPoints;
	private static int groupSumC;
	private static int groupSumD;
	private static int bonusRate;
	private static int bonusSum;
	/**
	 * Static but not final, so all instances share these four values and any change to them
	 * persists across loads.
	 */
	private static int[] itemValues = new int[]{6, 5, 10, 7};
	private static int bonusStep;
	private static int bonusStepLimit;
	/**
	* 0 idle, 1 growing, 2 decaying, 3 clearing; read and advanced by updateBonus.
	*/
	private static int bonusPhase;
	private static int bonusCounter;
	private static int frameStep;
	private static int shakeKind;
	private static int shakeElapsed;
	public static int challengeMode;
	public static int targetScore;
	public static int bonusA;
	public static int bonusB;
	/**
	* Takes precedence over abandoned: the abandoned panel is drawn only when this is false.
	*/
	public static boolean isDemo;
	/**
	* Switches the results panel to the layout that also shows bonusA + bonusB, and enables the
	* targetScore badge.
	*/
	public static boolean bonusEarned;
	public static boolean bonusEnabled;
	public static boolean goalReached;
	public static boolean bonusAwarded;
	public static boolean bonusAwarded2;
	/**
	* Rolled when a hint sequence starts. Below 51 the hint is skipped.
	*/
	public static int luck;
	/**Checks whether to show the dialog effects*/
	/**
	* While true, onUpdate() only redraws, so no timer, counter or sprite advances.
	*/
	public static boolean drawExtras;
	/**
	* Row of the cursor in the five-item list, counted in steps of boxHeight / 7 from two steps
	* above the screen centre.
	*/
	public static int menuRow;
	/**
	* Selects the dialog layout: 2 is the tip viewer, 1 is the settings list, any other value is
	* the five-item list, and 6 or 7 also adds the confirmation box.
	*/
	public static int menuState;
	/**
	* Tip page shown in state 2; only 0 to 7 draw text, and the counter shows this value plus one.
	*/
	public static int optionRow;
	/**
	 * Public static offsets starting at 0, shared by every instance.
	 */
	/**
	* In state 1, zero shows the four-row settings list and any other value shows the six-entry
	* list.
	*/
	public static int optionPage = 0;
	public static int optionCol = 0;
	/**
	* When set, state 5 calls abandonRound() right after entering state 6. State 17 clears it when
	* its animation ends.
	*/
	private static boolean forceFinish;
	private static boolean abandoned;
	/**
	* Selects the short stage-end animation, which stops at bobIndex 7 instead of running the
	* whole bobOffsets table.
	*/
	private static boolean fadeOut;
	/**
	* Together with tick > 9, shows two level-derived text lines and, later, the hint image.
	*/
	private static boolean flashMode;
	/**
	* Kept between paints so the hint stays in place for a whole 10-tick cycle; it is changed only
	* when tick % 10 is 0.
	*/
	private static int hintX;
	private static int hintY;
	/**
	 * barY, boxWidth and boxHeight have static start values and are shared. onLeave does not
	 * reset them.
	 */
	private static int barY = 120;
	/**
	* Dialog size for every state except 2, which always uses 122 by 122.
	*/
	private static int boxWidth = 124;
	private static int boxHeight = 120;
	private static int frameIndex2;
	/**
	* choice picks what happens when the long stage-end animation finishes: 0 releases assets, and
	* anything else switches to midlet.gameScreen. choiceA and choiceB are the operation codes mode 2
	* uses at complexity 1 and 7. choice2 is the operation left in place when complexity matches
	* no case.
	*/
	public static int exitChoice = 0;
	public static int choice2 = 0;
	public static int choiceA = 1;
	public static int choiceB = 3;
	/**
	* 8x8 grid numbered row*8+col, 1 for border or visited cells; created fresh by each
	* generatePath call and read by hasFreeNeighbor.
	*/
	private static byte[] occupied;
	private static int baseSize = 1;

	static {
		// Tables built by the initialiser that nothing reads.
		int[] rampOffsets = {-40, -20, -10, -5, -2, 0, 2, 5, 10, 15, 20, 30, 40, 60};
		int[] columnWidths = {5, 4, 7, 7, 7, 15, 24, 24, 24, 24};
		int[] columnShifts = {-11, -7, -8, -10, -10, 6, 21, 21, 23, 28};
		int[] rowHeights = {18, 17, 17, 19, 19, 19, 22, 25, 22, 21, 19, 24, 14, 17, 13, 13, 13, 13, 13, 25, 4, 3, 3};
		int[] rowShifts = {20, -6, -2, 7, 3, 7, 35, 27, 33, 32, 32, 31, -21, -19, -21, -21, -21, -21, -21, 22, 5, 22, 14};
		int[] stepSizes = {4, 6, 8, 14};
	}

	/**
	 * Requests full-screen mode in the constructor, before any drawing or loading happens.
	 */
	public BoardPanel() {
		setFullScreenMode(true);
	}

	/**
	 * Releases references so the arrays can be collected. It must run while gameMode still names
	 * the mode being left. onStageChange overwrites gameMode, and if it ran first, the switch would
	 * clear the new mode's slots and leave the old mode's arrays referenced.
	 */
	public final void onLeave() {
		// Modes 0 to 6 each drop their own arrays. Any other value falls to default and only the
		// shared assets below are released.
		switch (gameMode) {
		case 0:
			oasisImages = null;
			manImages = null;
			fallersA = null;
			fallersB = null;
			fallersC = null;
			break;
		case 1:
			hexaImages = null;
			break;
		case 2:
			quizImages = null;
			break;
		case 3:
			clockImages = null;
			phase2 = null;
			frame = null;
			scoreB = null;
			moveFlags = null;
			break;
		case 4:
			instantImages = null;
			arrowImages = null;
			gridFlags = null;
			order = null;
			break;
		case 5:
			moneyImages = null;
			break;
		case 6:
			wayTileImages = null;
			waySuccessImages = null;
			wayManImages = null;
			wayFailImages = null;
			break;
		default:
			break;
		}

		// Shared assets are dropped whatever the mode, after the mode-specific ones.
		timebarImages = null;
		sprites = null;
		comboNoImages = null;
		if (panelImages != null) {
			panelImages = null;
		}
		gameBkImages = null;
		tileImages = null;
		timeBarImages = null;
		time1Images = null;
		startImages = null;
		stopwatchA = null;
		stopwatchB = null;
		stopwatchC = null;
		stopwatchD = null;
		stopwatchE = null;
		stopwatchF = null;
		stopwatchG = null;
		ruleSet = null;
		answerImages = null;
		answer2Images = null;
		answer3Images = null;
		yesNoImages = null;
		if (resultWinImages != null) {
			resultWinImages = null;
		}
		faceImages = null;
		stageEnabled = null;
		// Runs after every reference above is cleared, so the collection hint can reclaim the
		// dropped arrays at once.
		System.gc();
		// Cleared last, so the extras flag is off once the assets it would draw are gone.
		drawExtras = false;
	}

	/**
	 * Load order is fixed. Progress starts at 0, the timers are built, then allocateImages,
	 * resetState and loadAssets run in turn. Progress jumps to 11 and hideLoadingScreen is called
	 * only after all three return.
	 */
	public final void onStageChange(int requestedMode) {
		showLoadingScreen(1, 0);
		// The mode is set before the assets are allocated and loaded, so the calls that follow see
		// the new mode.
		gameMode = bonus;
		stopwatchA = new Stopwatch();
		stopwatchB = new Stopwatch();
		stopwatchC = new Stopwatch();
		stopwatchD = new Stopwatch();
		stopwatchE = new Stopwatch();
		stopwatchF = new Stopwatch();
		stopwatchG = new Stopwatch();
		ruleSet = new Stopwatch();
		// Marking with the wall clock right after creation makes each stopwatch's first interval count
		// from load time rather than from 0.
		stopwatchA.markTime();
		stopwatchB.markTime();
		stopwatchC.markTime();
		stopwatchD.markTime();
		stopwatchE.markTime();
		stopwatchF.markTime();
		stopwatchG.markTime();
		// Images are allocated and state is reset before loadAssets runs, so loading works on
		// freshly allocated arrays and cleared counters.
		allocateImages();
		resetState();
		loadAssets();
		showLoadingScreen(1, 11);
		hideLoadingScreen();
	}

	/**
	 * An interval timer that keeps a single timestamp. It is marked from the wall clock and
	 * checked against GameScreen2.lastFrameTime.
	 */
	private static final class Stopwatch {
		/**
		 * Public, so other code can read it or reset it directly as well as through markTime.
		 */
		public long lastTime;

		public final void markTime() {
			// Uses System.currentTimeMillis directly, while isExpired compares against
			// GameScreen2.lastFrameTime, so the first check after a mark measures from wall time.
			lastTime = System.currentTimeMillis();
		}

		// True once more than the given milliseconds have passed since the last mark; restarts the mark then.
		public final boolean isExpired(int interval) {
			// The test is strict. With lastTime 1000 and interval 250, a lastFrameTime of 1250 gives
			// 250 and returns false, while 1300 gives 300 and returns true.
			if (GameScreen2.lastFrameTime - lastTime > (long)interval) {
				// Restarts from the current lastFrameTime, not from lastTime plus interval, so any
				// overshoot is dropped. After a pass at 1300, the next check at 1500 gives 200 and
				// returns false.
				lastTime = GameScreen2.lastFrameTime;
				return true;
			} else {
				return false;
			}
		}
	}

	/*
	 * Sets up, scores and draws one round of a multi-mode board game on top of GameScreen2's shared
	 * state. loadAssets loads the image sets for the current gameMode, builds 27 Animation objects
	 * from two sprite archives, derives the enabled stages and reward sums from buttonMapA, then
	 * calls changeState(5). releaseAssets marks every stopwatch, drops HUD images and calls resetState,
	 * which picks the timer and board sizes for the mode, clears per-round flags and ends by calling
	 * changeState(4). computeTarget picks the challenge before play, and finishRound settles rank,
	 * coins and best scores. drawHud and drawFrame render the time bar and framed boxes.
	 */
	private void loadAssets() {
		// Modes that share a shake style share a case; a mode not listed keeps the previous
		// shakeState.
		switch (gameMode) {
			case 1:
				shakeState = 1;
				break;
			case 2:
			case 5:
			case 0:
				shakeState = 0;
				break;
			case 3:
			case 8:
				shakeState = 3;
				break;
			case 6:
			case 4:
				shakeState = 2;
				break;
		}

		switch (gameMode) {
			case 0:
				oasisImages = new Image[2];
				loadOasisImages();
				manImages = new Image[6];
				loadManImages();
				break;
			case 1:
				hexaImages = new Image[5];
				loadHexaImages();
				break;
			case 2:
				quizImages = new Image[16];
				loadQuizImages();
				break;
			case 3:
				clockImages = new Image[6];
				loadClockImages();
				break;
			case 4:
				instantImages = new Image[11];
				loadInstantImages();
				arrowImages = new Image[3];
				loadArrowImages();
				break;
			case 5:
				moneyImages = new Image[6];
				loadMoneyImages();
				break;
			case 6:
				wayTileImages = new Image[14];
				loadWayTileImages();
				waySuccessImages = new Image[12];
				loadWaySuccessImages();
				wayManImages = new Image[16];
				loadWayManImages();
				wayFailImages = new Image[12];
				loadWayFailImages();
				break;
		}

		// The first archive holds 15 images; each one must be read with loadImage before release
		// frees the archive.
		Image[] images = new Image[15];
		loadImagePack("combo1");
		for (int i = 0; i < 15; i++)
			images[i] = loader.loadImage(i);

		loader.release();

		sprites = new Animation[27];
		// Walks through the loaded images, taking WidthTable.frameWidths[i] of them for group i,
		// so groups 0 to 3 must fit within 15 images and groups 4 to 7 within 13.
		int runningClipIndex = 0;
		for (int i = 0; i < 8; i++) {
			groupImages = new Image[WidthTable.frameWidths[i]];
			System.arraycopy(images, runningClipIndex, groupImages, 0, WidthTable.frameWidths[i]);

			// Group 0 is shared by sprites 0 to 19, which all wrap the same image array; groups 1
			// to 7 go to sprites 20 to 26, filling all 27 slots.
			if (i == 0) {
				for (int j = 0; j < 20; j++)
					sprites[j] = new Animation(groupImages, 0);
			} else {
				sprites[i + 19] = new Animation(groupImages, i);
			}

			runningClipIndex += WidthTable.frameWidths[i];
			groupImages = null;

			// The first four groups come from "combo1", the rest from "combo2"
			if (i == 3) {
				images = new Image[13];
				loadImagePack("combo2");
				for (int j = 0; j < 13; j++)
					images[j] = loader.loadImage(j);

				loader.release();

				// The second archive's images start again at index 0, so the offset is reset along
				// with the array swap.
				runningClipIndex = 0;
			}
		}

		System.gc();
		comboNoImages = new Image[11];
		loadComboNoImages();

		// rank 20 gives face 9, ranks 17 to 19 give 8, ranks 14 to 16 give 7 and anything lower
		// gives 6.
		loadFaceImage(lives == 20 ? 9 : lives >= 17 ? 8 : lives >= 14 ? 7 : 6);
		faceImages = new Image[6];
		loadFaceImages();

		int[] unlockedStages = new int[19];
		int unlockedCount = 0;
		this.stageEnabled = new int[19];
		for (int i = 0; i < 19; i++) {
			this.stageEnabled[i] = 0;
		}

		// A flag value such as 12 or 32 counts as unlocked, because only its last decimal digit is
		// tested.
		for (int i = 0; i < 12; i++) {
			if (buttonMapA[i] % 10 == 2) {
				unlockedStages[unlockedCount++] = i;
				this.stageEnabled[i] = 1;
			} else {
				this.stageEnabled[i] = 0;
			}
		}

		boolean hasLockedOrActive = false;
		for (int i = 0; i < 6; i++) {
			if (buttonMapA[i + 12] % 10 == 2) {
				unlockedStages[unlockedCount++] = 12 + i;
				hasLockedOrActive = true;
				this.stageEnabled[12 + i] = 1;
			} else {
				this.stageEnabled[12 + i] = 0;
			}
		}

		// Stage 18 is enabled only when none of stages 12 to 17 is.
		if (!hasLockedOrActive) {
			unlockedStages[unlockedCount] = 18;
			this.stageEnabled[18] = 1;
		} else {
			this.stageEnabled[18] = 0;
		}

		if (buttonMapA[18] % 10 == 2) {
			bonusUnlocked = true;
		}

		// Each stage i owns the pair frameDelays[2i] and frameDelays[2i + 1]; stages 0 to 5, 6 to 11
		// and 12 to 17 are summed into separate totals.
		bonusSum = 0;
		bonusRate = 0;
		for (int i = 0; i < 6; i++) {
			if (buttonMapA[i] % 10 == 2) {
				bonusSum += frameDelays[i * 2];
				bonusRate += frameDelays[(i * 2) + 1];
			}
		}

		flashIcon = 0;
		bonusPoints = 0;
		for (int i = 6; i < 12; i++) {
			if (buttonMapA[i] % 10 == 2) {
				flashIcon += frameDelays[i * 2];
				bonusPoints += frameDelays[(i * 2) + 1];
			}
		}

		groupSumC = 0;
		groupSumD = 0;
		for (int i = 12; i < 18; i++) {
			if (buttonMapA[i] % 10 == 2) {
				groupSumC += frameDelays[i * 2];
				groupSumD += frameDelays[(i * 2) + 1];
			}
		}

		// Difficulty 1 starts at 200 and loses bonusRate percent with integer division, so a
		// bonusRate of 25 gives 200 - 50 = 150.
		bonusBase = GameScreen2.level == 1 ? 200 : 0;
		bonusBase -= bonusBase * bonusRate / 100;

		changeState(5);
	}

	/**
	 * Calls markTime on all seven stopwatches, so each must already exist, then frees the HUD and
	 * result images before resetState allocates timebarImages again.
	 */
	private void releaseAssets() {
		stopwatchA.markTime();
		stopwatchB.markTime();
		stopwatchC.markTime();
		stopwatchD.markTime();
		stopwatchE.markTime();
		stopwatchF.markTime();
		stopwatchG.markTime();
		timebarImages = null;

		resultWinImages = null;

		if (combo2Images != null)
			combo2Images = null;

		System.gc();
		resetState();
	}

	private void resetState() {
		// Difficulty 2 reads its best score from row 0 and always starts at boardSize 1.
		if (GameScreen2.level == 2) {
			bestScore = rankScores[0][timer];
			boardSize = 1;
		} else {
			bestScore = rankScores[GameScreen2.level][timer];
			boardSize = GameScreen2.level == 1 ? 5 : 1;
		}

		timebarImages = new Image[14];
		loadTimebarImages();

		score = 10;
		switch (gameMode) {
			case 0:
				// Every mode gets 40 time units on difficulty 1 and 60 otherwise, except mode 6,
				// which always gets 80.
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				cellCount = 12;
				laneKindA = 0;
				colIndex = 0;
				centerMode = 0;
				break;
			case 1:
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				cellCount = 7;
				break;
			case 2:
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				break;
			case 3:
				// Two anchors sit 35 pixels left and right of the centre and 16 pixels above it.
				leftClockX = drawX - 35;
				leftClockY = drawY - 16;
				rightClockX = drawX + 35;
				rightClockY = drawY - 16;
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				cellCount = 10;
				break;
			case 4:
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				cellCount = 9;
				gridFlags = new byte[9][5];
				break;
			case 5:
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				dotPositions = new int[1][3];
				cellCount = 8;
				break;
			case 6:
				maxTime = 80;
				score = 12;
				cellPhase = 0;
				levelCells = new byte[1];
				genCodes = new byte[1];
				cellFlags = new byte[64];
				break;
			case 8:
				maxTime = GameScreen2.level == 1 ? 40 : 60;
				cellCount = 11;
				break;
		}

		bonusState = -1;
		changeState(4);

		stageState = 0;
		roundScore = 0;
		// The bar starts a quarter full, so maxTime 60 gives 15 and maxTime 80 gives 20.
		timeLeft = maxTime / 4;

		bonusType = 0;
		bonusCount = 0;
		ballCount = 0;
		flashTimer = 0;
		lastCell = 0;

		roundOver = false;
		isDemo = false;
		challengeMode = -1;
		bonusEnabled = false;
		bonusEarned = false;
		bonusAwarded = false;
		bonusAwarded2 = false;
		goalReached = false;

		subMode = 1;
		bobIndex = 0;
		resultFrame = 0;

		drawExtras = false;
		bonusVisible = false;
		bonusAmount = 0;
		bonusA = 0;
		bonusB = 0;
		bonusValue = 0;

		bonusTimer = 0;
		bannerTimer = 0;

		bannerActive = false;

		bonusPending = false;
		bonusActive = false;
		abandoned = false;
		forceFinish = false;
		highlightVisible = false;

		// The loop does not stop at the first match, so the last unlocked item among flags 19 to
		// 22 sets itemIndex2 (0 to 3) and its bonus values; active is otherwise cleared only by
		// finishRound.
		itemIndex2 = -1;
		for (int i = 19; i < 23; i++) {
			if (buttonMapA[i] % 10 == 2) {
				active = true;
				itemIndex2 = i - 19;
				bannerIcon = frameDelays[(i * 2) + 1];
				bonusStep = 1;
				bonusStepLimit = itemValues[itemIndex2];
				bonusBasePts = bannerIcon;
			}
		}
	}

	/**
	 * Chooses the round's challengeMode, the targetScore that meets it and the bonusA coins
	 * finishRound pays when it is met.
	 */
	private void computeTarget() {
		round = 0;
		highlightVisible = false;
		isDemo = true;

		// bonusEnabled is not set on this path, so after resetState finishRound pays no bonusA on
		// difficulty 2.
		if (GameScreen2.level == 2) {
			challengeMode = 4;
			targetScore = 200;
			bonusA = 2;
		} else {
			bonusEnabled = true;

			// Below a best of 1000 the challenge is always mode 1 with target 1000, so bonusA is
			// 1000 / 200 = 5.
			if (bestScore < 1000) {
				challengeMode = 1;
				targetScore = 1000;
				bonusA = targetScore / 200;
			} else {
				// A luck below 20 gives mode 2, 20 to 49 gives mode 0, 50 to 69 gives mode 3 and
				// 70 or more gives mode 1.
				challengeMode = luck < 20 ? 2 : luck < 50 ? 0 : luck < 70 ? 3 : 1;

				switch (challengeMode) {
					case 0:
						if (bestScore < 10) {
							targetScore = 100;
							bonusA = 5;
						} else {
							// Here bestScore is at least 1000, so the target is the best score
							// itself; a best of 2500 pays 25.
							targetScore = bestScore < 1000 ? 1000 : bestScore;
							bonusA = targetScore / 100;
						}
						break;
					case 1:
						// The target is three fifths of the best plus 0 to 2 more fifths chosen by
						// luck % 3; for a best of 2000 and a luck of 74 it is 1200 + 2 * 400 =
						// 2000, paying 10.
						targetScore = (bestScore / 5 * 3) + (luck % 3 * (bestScore / 5));
						bonusA = targetScore / 200;
						break;
					case 2:
						// luck is 0 to 19 on this path, so the target runs from 6 to 44 and bonusA
						// from 5 to 100; a luck of 10 gives 26 and 55.
						targetScore = 6 + (luck * 2);
						bonusA = 5 + (luck * 5);
						break;
					case 3:
						// The target is one below the stored level for this slot but never below
						// 4; finishRound compares it with boardSize - 1.
						targetScore = rankNames[0][timer] < 4 ? 4 : rankNames[0][timer] - 1;
						bonusA = targetScore + 1;
						break;
				}
			}
		}

		bobIndex = 0;
		fadeOut = false;
	}

	private static void resetPhase() {
		menuState = 2;
		optionRow = 0;
	}

	/**
	 * Gives the menu a fresh six-slot flagImages array before loadFlagImages runs.
	 */
	private void startPhase() {
		optionPage = 0;
		optionCol = 0;
		flagImages = null;
		flagImages = new Image[6];
		loadFlagImages();
		menuState = 1;
	}

	/**
	 * Sound stops before the pause menu is shown and restarts in resumeGame after progress is
	 * saved.
	 */
	private void pauseGame() {
		drawExtras = true;
		menuRow = 0;
		menuState = -1;
		cMidlet.stopSound();
		showMenu();
	}

	/**
	 * Brings up the pause menu: the next frame repaints the whole screen, and paint draws the
	 * menu while drawExtras is set.
	 */
	private void showMenu() {
		markFullRepaint();
	}

	private void resumeGame() {
		drawExtras = false;
		saveData();
		cMidlet.playSound(10, true);
	}

	/**
	 * Marks the slot's state as 2 and saves at once.
	 */
	private void abandonRound() {
		bonusState = 17;
		abandoned = true;
		bobIndex = 0;
		rankInitials[timer] = 2;
		saveData();
	}

	private static void setEndPhase() {
		menuState = menuRow == 3 ? 6 : 7;
	}

	private void finishRound() {
		int levelWeight = 0;
		int avgScore = 0;
		flashMode = false;
		active = false;

		// A new best score raises the average over all seven slots
		if (roundScore > bestScore) {
			for (int i = 0; i < 7; i++)
				levelWeight += rankScores[0][i];

			// The slot's improvement is added to the seven-slot total before averaging; a total of
			// 2100 with a round of 900 over a best of 600 gives (2100 + 300) / 7 = 342.
			avgScore = ((levelWeight + (roundScore - bestScore)) / 7);
		}

		if (avgScore > highScore) {
			highScore = avgScore;
			int oldRank = lives;
			// Rank is 8 plus one per 300 of highScore, capped at 20; 342 gives 9 and 3600 or more
			// gives 20.
			lives = (8 + (highScore / 300) > 20) ? 20 : (8 + (highScore / 300));

			// flashMode turns on only when the new rank reaches the next threshold (14, 17 or 20)
			// above the old rank, so a move from 13 to 15 sets it and a move from 14 to 16 does
			// not.
			if (oldRank < 14)
				flashMode = lives >= 14;
			else if (oldRank < 17)
				flashMode = lives >= 17;
			else if (oldRank < 20)
				flashMode = lives >= 20;
		}

		if (flashMode) {
			loadFaceImage(lives == 20 ? 9 : lives >= 17 ? 8 : lives >= 14 ? 7 : 6);
			combo2Images = new Image[4];
			loadCombo2Images();
		}

		resultWinImages = new Image[5];
		loadResultWinImages();

		// bonusB is always paid; bonusA is paid only when the challenge is met, which needs
		// goalReached in mode 2, boardSize - 1 of at least the target in mode 3, and roundScore of
		// at least the target otherwise.
		GameScreen2.score += bonusB;

		if (bonusEnabled) {
			if (challengeMode == 2 ? goalReached : challengeMode == 3 ? boardSize - 1 >= targetScore : roundScore >= targetScore) {
				bonusEarned = true;
				GameScreen2.score += bonusA;
			}
		}

		// A tie also overwrites the stored best and level; difficulty 2 writes to row 0.
		if (roundScore >= bestScore) {
			bestScore = roundScore;

			if (GameScreen2.level == 1) {
				rankScores[1][timer] = roundScore;
				rankNames[1][timer] = (byte) (boardSize - 1);
			} else {
				rankScores[0][timer] = roundScore;
				rankNames[0][timer] = (byte) (boardSize - 1);
			}
		}

		saveData();
		// Counters are reset for the result animation and fadeOut is set.
		hintX = 0;
		hintY = 0;
		tick = 0;
		bobIndex = 0;
		fadeOut = true;
	}

	/**
	 * Each array is sized before its loader runs, so every loader must fill exactly that many
	 * slots.
	 */
	private void allocateImages() {
		startImages = new Image[5];
		loadStartImages();

		timeBarImages = new Image[3];
		loadTimeBarImages();

		time1Images = new Image[3];
		loadTime1Images();

		panelImages = new Image[4];
		loadPanelImages();

		gameBkImages = new Image[3];
		loadGameBkImages();

		tileImages = new Image[2];
		loadTileImages();

		answer2Images = new Image[10];

		answerImages = new Image[20];
		answer3Images = new Image[20];
		loadAnswerImages();
		yesNoImages = new Image[6];
		loadYesNoImages();
	}

	private void drawHud(Graphics g, int y)
	{
		// Both values scale timeLeft against maxTime with cMidlet.scaleValue, once to the bar
		// width in pixels and once to a 0 to 100 percent.
		int barFill = cMidlet.scaleValue(timeLeft, maxTime, barWidth);
		int percent = cMidlet.scaleValue(timeLeft, maxTime, 100);
		// Modes 4 and 6 move the bar down by 23 pixels, mode 5 by 3, and all other modes not at
		// all.
		int modeOffset = 0;
		if ((gameMode != 4) && (gameMode != 6))
		{
			if (gameMode == 5)
			{
				modeOffset = 3;
			}
		}
		else {
			modeOffset = 23;
		}
		int markerX;
		int markerY;
		// Above 70 percent the bar bobs by one pixel on alternate frames; otherwise it is drawn
		// still.
		if ((71 <= percent) && (percent <= 100)) {
			GfxUtil.drawImageClipped(g, timeBarImages[1], GameScreen2.cursorX + 4, y - 30 - 10 + GameScreen2.frameCount % 2 + modeOffset, barY, timeBarImages[1].getHeight(), 0, 0);

			GfxUtil.drawImageClipped(g, timeBarImages[0], GameScreen2.cursorX + 1, y - 30 - 10 + GameScreen2.frameCount % 2 + modeOffset, barWidth - barFill, timeBarImages[0].getHeight(), 0, 0);
		}
		else
		{
			GfxUtil.drawImageClipped(g, timeBarImages[1], GameScreen2.cursorX + 1, y - 30 - 10 + modeOffset, barY, timeBarImages[1].getHeight(), 0, 0);

			GfxUtil.drawImageClipped(g, timeBarImages[0], GameScreen2.cursorX + 1, y - 30 - 10 + modeOffset, barWidth - barFill, timeBarImages[0].getHeight(), 0, 0);
		}

		if ((percent >= 0) && (percent <= 70)) {
			bonusWindow = 200;
		} else if ((70 <= percent) && (percent <= 100)) {
			bonusWindow = 30;
		}
		if (((percent >= 0) && (percent <= 30)) || ((31 <= percent) && (percent <= 70)) || ((71 <= percent) && (percent <= 100)))
		{
			GfxUtil.drawImage(g, 0, 120, timebarImages[(boardSize - 1)]);
		}

		// The marker moves 2 pixels sideways on alternate bonusTicks.
		if (bonusTicks % 2 == 0) {
			markerX = GameScreen2.cursorX + 3 + 12;
			markerY = y + 0;
		} else {
			markerX = GameScreen2.cursorX + 3 + 10;
			markerY = y + 0;
		}
		// Inside the short window the marker also gets a random vertical offset from
		// cMidlet.randomInt(5).
		if (bonusWindow == 30)
		{
			if (bonusTicks % 2 == 0) {}
			markerY += cMidlet.randomInt(5);
		}
		// The marker is drawn only when unlock flag 23 ends in the digit 2.
		if (GameScreen2.buttonMapA[23] % 10 == 2)
			GfxUtil.drawImage(g, markerX - 10, markerY - 30 - 20 - 13 - 12, time1Images[spinFrame]);
	}

	/**
	 * Centres the box horizontally on x with y as its top edge, fills a border rectangle and a
	 * fill inset by 2, adds 3-pixel strips outside each side with the corners left clear, then
	 * covers those corners with icons 14 to 17, placed using their offsets.
	 */
	private static void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		int borderColor = 5944061;
		int fillColor = 1390713;

		GfxUtil.fillRect(g, x - width / 2, y, width, height, borderColor);

		GfxUtil.fillRect(g, x - width / 2 + 2, y + 2, width - 4, height - 4, fillColor);

		GfxUtil.fillRect(g, x - width / 2 + 3, y - 3, width - 6, 3, fillColor);

		GfxUtil.fillRect(g, x - width / 2 + 3, y + height, width - 6, 3, fillColor);

		GfxUtil.fillRect(g, x - width / 2 - 3, y + 4, 3, height - 8, fillColor);

		GfxUtil.fillRect(g, x + width / 2, y + 4, 3, height - 8, fillColor);

		GfxUtil.drawImage(g, x - width / 2 - digitOffsetX[14], y - GameScreen2.digitOffsetY[14], globalImages[14]);

		GfxUtil.drawImage(g, x - width / 2 - digitOffsetX[15], y + height - GameScreen2.digitOffsetY[15], globalImages[15]);

		GfxUtil.drawImage(g, x + width / 2 - digitOffsetX[16], y - GameScreen2.digitOffsetY[16], globalImages[16]);

		GfxUtil.drawImage(g, x + width / 2 - digitOffsetX[17], y + height - GameScreen2.digitOffsetY[17], globalImages[17]);
	}

	/*
	 * Draws one frame of the board screen, and its own drawing also advances several popup animations.
	 * Every call first draws the option layer and a top strip with the best and current round scores.
	 * When bonusState is a board state it then draws the scene, the cards and timed floating-number
	 * popups. Overlays follow, chosen by GameScreen2.currentState: 9, 15 or 5. A demo or abandoned
	 * panel comes next, and a dialog comes last. The popup timers are static and go up once per
	 * paint call, so each animation lasts a set number of paints, not a set time.
	 */
   public final void onPaint( Graphics g )
   {
      int i = 0;
      int k = 0;

     // Drawn first so the strip and all overlays below paint over it.
     drawOptions(g);
                  
      int labelX;
      int labelY;
      int textTop;
      String label;

      // Fills a 19-pixel strip at the top with color 0 so the score lines always draw over a
      // cleared band.
      GfxUtil.fillRect( g, 0, 0, cMidlet.screenWidth, 19, 0 );

      TextRenderer.selectFont( 0 );
      labelX = cursorX;
      labelY = cursorY - 1;
      label = TextRenderer.readUtf( 108, textData );
      TextRenderer.drawString( g, labelX, labelY, label,
            1 );
      
      // The number starts 5 pixels after the measured label width: a 40-pixel label puts it at
      // cursorX + 45.
      int labelWidth = TextRenderer.measureWidth( TextRenderer.readUtf( 108, textData ) );
      GfxUtil.drawNumber( g, null, cursorX+5+labelWidth, cursorY+1, bestScore, 0, true );

      TextRenderer.selectFont( 0 );
      // This label starts at x 0, while its number is placed from cursorX plus the label width.
      labelX = 0;
      labelY = cursorY + 8;
      label = TextRenderer.readUtf( 107, textData );
      TextRenderer.drawString( g, labelX, labelY, label, 1 );

      labelWidth = TextRenderer.measureWidth( TextRenderer.readUtf( 107, textData ) );
      GfxUtil.drawNumber( g, null, cursorX+5+labelWidth, cursorY+10, roundScore, 0, true );

      if ( bonusState == 6 || bonusState == 7 || bonusState == 17
            || bonusState == 14 || bonusState == 8 )
      {
         // Game board
         paintScene( g );

         drawPanel( g );
         drawStageIcons( g );        
         
         // Drawing cards after the panel and icons keeps them on top of the board.
         for ( int l2 = 0; l2 < 27; l2++ )
         {
               if ( sprites[l2] != null)
                  sprites[l2].draw( g );
         }
                  
         // Baseline for the banner popup, 100 pixels above the bottom of the view.
         int bannerY = cursorY + menuY - 100;

         if ( bannerActive )
         {
            // The timer goes up before the checks, so the first paint after activation sees 1.
            bannerTimer++;
            
            if(bannerTimer > 20){
               bannerActive = false;
               bannerTimer = 0;
            }
            else if ( bannerTimer > 12 || bannerTimer > 10 )
            {               
               GfxUtil.drawImage( g, cursorX + menuX - 30, bannerY - bannerTimer,comboNoImages[10]);
               GfxUtil.drawNumber( g, comboNoImages, cursorX + menuX - 30, bannerY - bannerTimer, bannerIcon,0, true );
            }
            
            // Actors are spawned only once per banner, because the timer passes 2 once before it
            // is reset.
            if ( bannerTimer == 2 )
               spawnActorsAt( 10, cursorX + menuX - 40, drawY );
         }
         
         if ( bonusPending )
         {
            flashTimer++;

            // The 20th paint clears the flag and resets the timer, so that paint draws nothing for
            // this popup.
            if ( flashTimer > 19 )
            {
               bonusPending = false;
               flashTimer = 0;
            }
            else
            {
               // On paint 5, cards 25 and 21 restart 30 and 20 pixels above baselineY from frame
               // 0, so their animation always plays from the start.
               if ( flashTimer == 5 )
               {
                  sprites[25].start( drawX, (baselineY - 30), 0 );
                  sprites[25].frameIndex = 0;
                  
                  sprites[21].start( drawX, (baselineY - 20), 0 );
                  sprites[21].frameIndex = 0;
                  
                  cMidlet.playSound( 0, false );
               }               
               else if ( flashTimer == 15 )
                  cMidlet.playSound( 36, false );

               // Effectively paints 6 to 19: the count rises one pixel per paint from baselineY -
               // 16 to baselineY - 29.
               if ( flashTimer > 7 || flashTimer > 5 )
                  GfxUtil.drawNumber( g, comboNoImages, drawX - 15,
                     (baselineY - 10) - flashTimer, bonusCount - 1,
                        0 , false);
            }

            // This check also runs on the reset paint, but flashTimer is 0 by then, so nothing is
            // drawn.
            if ( flashIcon > 0 )
            {
               // Drawn on paints 11 to 19 at baselineY - (flashTimer - 10), which goes from
               // baselineY - 1 up to baselineY - 9.
               if ( flashTimer > 14 || flashTimer > 12 || flashTimer > 10 )
               {
                  GfxUtil.drawImage( g, drawX,
                     baselineY - (flashTimer - 10), comboNoImages[10]);
               
                  GfxUtil.drawNumber( g, comboNoImages, drawX,
                     baselineY - (flashTimer - 10), flashIcon, 0, true );
               }
            }
         }

         // With bonusPoints at 0 the timer does not advance, so bonusActive stays set until points
         // arrive.
         if ( bonusActive && bonusPoints > 0 )
         {
            bonusTimer++;

            if ( bonusTimer > 10 )
            {
               bonusActive = false;
               bonusTimer = 0;
            }
            else
            {
               if ( bonusTimer > 4 || bonusTimer > 2 )
               {
               }
                  
               // Rises 3 pixels per paint: paint 1 is at baselineY + 27 and paint 10 at baselineY.
               GfxUtil.drawImage( g, drawX, baselineY - bonusTimer * 3 + 30, comboNoImages[10]);
               
               GfxUtil.drawNumber( g, comboNoImages, drawX, baselineY - bonusTimer * 3 + 30,
                                   bonusPoints, 0, true );
            }
         }
         
         drawComboBanner( g, 118, 1, true );
      }
      
      if ( GameScreen2.currentState == 9 )
      {
         // Screen 9 draws a 122 by 60 frame above center, a text page, and a banner.
         drawFrame( g, drawX, drawY - 50, 122, 60 );

         TextRenderer.selectFont( 0 );
         super.textDrawer.loadPageBytes( 106, 30, 3, 1, textData );
         TextRenderer.drawPage( g, drawX - 40, drawY - 35,
               4, 0 );
         drawComboBanner( g, 12, 1, true );
      }

      else if ( GameScreen2.currentState == 15 )
      {
         switch ( dialogType )
         {
            case 1:
               
               // Both circles are centered on drawX, drawY: a 140-pixel outer disc with a
               // 120-pixel disc inside, leaving a 10-pixel ring.
               GfxUtil.fillCircle(g,  drawX - 70, drawY - 70, 140, 140, 0xFF0000 );
               GfxUtil.fillCircle(g,  drawX - 60, drawY - 60, 120, 120, 0x3D0148 );
               
               break;
            case 2:
                         
                  GfxUtil.drawImage( g, drawX - anchorX[0], drawY - 30 - anchorY[0], gameOverImages[0]);           
                 
               break;
               
            case 3:
               
                  // Every end layout begins with gameOverImages[0] and then adds its own images at
                  // the same anchor-corrected center point.
                  GfxUtil.drawImage( g, drawX - anchorX[0], drawY - 30 - anchorY[0], gameOverImages[0]);           
                  
                  GfxUtil.drawImage( g, drawX - anchorX[0], drawY - 30 - anchorY[0], gameOverImages[0]);           
                  
                  GfxUtil.drawImage( g, drawX - anchorX[1], drawY - 30 - anchorY[1], gameOverImages[1]);
                  GfxUtil.drawImage( g, drawX - anchorX[2], drawY - 30 - anchorY[2], gameOverImages[2]);
                  GfxUtil.drawImage( g, drawX - anchorX[3], drawY - 30 - anchorY[3], gameOverImages[3]);
                  GfxUtil.drawImage( g, drawX - anchorX[4], drawY - 30 - anchorY[4], gameOverImages[4]);
               
            break;
               
            case 4:
                  GfxUtil.drawImage( g, drawX - anchorX[0], drawY - 30 - anchorY[0], gameOverImages[0]);           
                                                
                  GfxUtil.drawImage( g, drawX - anchorX[5], drawY - 30 - anchorY[5], gameOverImages[5]);
                  GfxUtil.drawImage( g, drawX - anchorX[6], drawY - 30 - anchorY[6], gameOverImages[6]);
                  GfxUtil.drawImage( g, drawX - anchorX[7], drawY - 30 - anchorY[7], gameOverImages[7]);
                  GfxUtil.drawImage( g, drawX - anchorX[8], drawY - 30 - anchorY[8], gameOverImages[8]);
               
               break;
              
            default:   
                  GfxUtil.drawImage( g, drawX - anchorX[0], drawY - 30 - anchorY[0], gameOverImages[0]);           
        	      
        	      // The frame index is 9 + paintFrameIdx % 2 or 11 + paintFrameIdx % 2. For
        	      // example, paintFrameIdx 7 facing right gives index 12, and the anchors at the
        	      // same index are subtracted.
        	      if(gameMode == 4 || gameMode == 6){ 
                     if ( facingLeft ){
                        GfxUtil.drawImage( g, cursorX + ((introPos * 5) - 45) - anchorX[9+paintFrameIdx%2], (drawY + 47 + 15) - anchorY[9+paintFrameIdx %2], gameOverImages[9+paintFrameIdx%2]);                     
                     }else{
                        GfxUtil.drawImage( g, cursorX + ((introPos * 5) - 45) - anchorX[11+paintFrameIdx%2], (drawY + 47 + 15) - anchorY[11+paintFrameIdx %2], gameOverImages[11+paintFrameIdx%2]);                     
                   }
                  }else{
        		     if ( facingLeft ){
                        GfxUtil.drawImage( g, cursorX + ((introPos * 5) - 45) - anchorX[9+paintFrameIdx%2], (drawY + 32) - anchorY[9+paintFrameIdx %2], gameOverImages[9+paintFrameIdx%2]);                     
                     }else{
                    	GfxUtil.drawImage( g, cursorX + ((introPos * 5) - 45) - anchorX[11+paintFrameIdx%2], (drawY + 32) - anchorY[11+paintFrameIdx %2], gameOverImages[11+paintFrameIdx%2]);                     
                     }
        	       }	 
             }
            
         drawComboBanner( g, 12, 1, true );
      }

      else if ( GameScreen2.currentState == 5 )
      {
         // textTop is the top of the text column; bobY, the bob offset, moves the whole panel up and down
         // together.
         textTop = drawY - 80;
         int bobY = bobOffsets[bobIndex];

         // 128 by 142 outer rectangle with a 2-pixel light border. The 3-pixel dark bars just
         // outside each edge stop short of the ends, so corner images 14–17 cover the gaps.
         if ( stageState == 1 || stageState == 2 )
         {
            // Panel frame
        	 GfxUtil.fillRect( g, drawX - 64, drawY - 75 + bobY, 128, 142, 0x5AB2FD );
             GfxUtil.fillRect( g, drawX - 64 + 2, drawY - 75 + 2 + bobY, 124, 138,
                   0x153879 );
             
             GfxUtil.fillRect( g, drawX - 64 + 3, (drawY - 75 - 3) + bobY, 122, 3, 0x153879 );
             GfxUtil.fillRect( g, drawX - 64 + 3, (drawY - 75 + 142) + bobY, 122, 3, 0x153879 );
             GfxUtil.fillRect( g, drawX - 64 - 3, (drawY - 75 + 4) + bobY, 3, 134, 0x153879 );
             GfxUtil.fillRect( g, drawX + 64, (drawY - 75 + 4) + bobY, 3, 134, 0x153879 );

             // Corners
             GfxUtil.drawImage( g,( drawX - 64 )-GameScreen2.digitOffsetX[14],(( drawY - 75 ) + bobY)-GameScreen2.digitOffsetY[14],GameScreen2.globalImages[14]);
             GfxUtil.drawImage( g,( drawX - 64 )-GameScreen2.digitOffsetX[15],(( drawY - 75 + 142 ) + bobY)-GameScreen2.digitOffsetY[15],GameScreen2.globalImages[15]);
             GfxUtil.drawImage( g,( drawX + 64 )-GameScreen2.digitOffsetX[16],(( drawY - 75 ) + bobY)-GameScreen2.digitOffsetY[16],GameScreen2.globalImages[16]);
             GfxUtil.drawImage( g,( drawX + 64 )-GameScreen2.digitOffsetX[17],(( drawY - 75 + 142 ) + bobY)-GameScreen2.digitOffsetY[17],GameScreen2.globalImages[17]);
         }

         if ( stageState == 1 )
         {
            TextRenderer.selectFont( 0 );
            super.textDrawer.loadPageBytes( 133, 30, 2, 1, textData );
            TextRenderer.drawPage( g, drawX - 57 , textTop + 7 + bobY,
                  1, 1 );

            // Blinking text
            if ( GameScreen2.frameCount / 5 % 2 == 0 )
            {
               TextRenderer.selectFont( 0 );
               super.textDrawer.loadPageBytes( 80 + boardSize, 15, 2, 1, textData );
               TextRenderer
                     .drawPage( g, drawX - 57, textTop + 17 + bobY, 0,
                           1 );
            }

            TextRenderer.selectFont( 1 );
            super.textDrawer.loadPageBytes( 107, 30, 2, 1, textData );
            TextRenderer.drawPage( g, drawX - 55, textTop + 38 + bobY,
                  1, 1 );

            GfxUtil
                  .drawNumber( g, null, drawX + 50, textTop + 40 + bobY, roundScore, 0, false );
                        
            TextRenderer.selectFont( 1 );
            super.textDrawer.loadPageBytes( 108, 30, 2, 1, textData );
            TextRenderer.drawPage( g, drawX - 55, (textTop + 48) + bobY,
                  1, 1 );

            GfxUtil.drawNumber( g, null, drawX + 50, textTop + 50 + bobY,
                  bestScore, 0, false );
                        
            // The two layouts shift the item row: with a bonus, the bonus sum sits above it;
            // without one, only GameScreen2.score is drawn, 5 pixels lower.
            if ( bonusEarned )
            {
            	 GfxUtil.drawImage( g,( drawX - 30 ) - GameScreen2.digitOffsetX[25],(( drawY - 7 ) + bobY)  - GameScreen2.digitOffsetY[25], GameScreen2.globalImages[25] );     	                 
               
            	 GfxUtil.drawImage( g,( drawX - 10 ) - GameScreen2.digitOffsetX[11],(( drawY - 7 ) + bobY) - GameScreen2.digitOffsetY[11], GameScreen2.globalImages[11] );                 
                  
            	 GfxUtil.drawNumber(g, null, drawX + 50, (drawY - 17) + bobY, bonusA + bonusB, 0, false );
            	 
            	GfxUtil.drawImage( g,(drawX) - GameScreen2.digitOffsetX[10],(( drawY + 3 ) + bobY) - GameScreen2.digitOffsetY[10], GameScreen2.globalImages[10] );
            	GfxUtil.drawNumber( g, null, drawX + 50, (drawY - 7) + bobY, GameScreen2.score, 0, false );
            	}
            else
            {
            	GfxUtil.drawImage( g,( drawX - 30 ) - GameScreen2.digitOffsetX[25],(( drawY - 2 ) + bobY)  - GameScreen2.digitOffsetY[25], GameScreen2.globalImages[25] );     	                                 
            	GfxUtil.drawNumber( g, null, drawX + 50, (drawY - 10) + bobY, GameScreen2.score, 0, false );
            }

            // The template must contain "%d" at index 1 or later, or indexOf returns -1 and
            // substring throws. For example, "Level %d" with level 3 becomes "Level 3".
            String text = TextRenderer.readUtf( 63, textData );
            int pos = text.indexOf( "%d", 1 );
            String message = new StringBuffer().append( text.substring( 0, pos ))
                  .append( Integer.toString( GameScreen2.lives )).append(
                        text.substring( pos + 2, text.length() )).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( message, 19, 5, 1 );
            TextRenderer.drawPage( g, drawX, textTop + 79 + bobY, 0, 0 );

            TextRenderer.selectFont( 0 );
            super.textDrawer.loadPageBytes( 105, 30, 2, 1, textData );
            TextRenderer.drawPage( g, drawX, textTop + 134 + bobY, 1,
                  0 );
                        
            drawComboBanner( g, 9, 1, true );
            drawComboBanner( g, 10, 2, false );
         }

         if ( stageState == 1 || stageState == 2 )
         {
            if ( tick % 10 == 0 )
            {
            }
            
            // Runs for both panel modes, so boardSize - 1 must index timebarImages, timebarOffsetX and
            // timebarOffsetY even when gameMode is 2.
            GfxUtil.drawImage( g, drawX+42-timebarOffsetX[boardSize - 1],(textTop + 22 + bobY) - timebarOffsetY[boardSize - 1], timebarImages[boardSize - 1] );
         }
         
         if ( stageState == 1 )
         {
            // Blinks at half duty: visible while tick % 10 is 0 to 4, and only once roundScore has
            // reached bestScore.
            if ( bestScore <= roundScore && tick % 10 < 5)          
               GfxUtil.drawImage( g, drawX+32,(textTop + 11 + bobY), resultWinImages[4]);
            
            if ( bonusEarned && targetScore <= roundScore && tick % 10 < 5)
               GfxUtil.drawImage( g, drawX+29,(textTop + 24 + bobY), resultWinImages[3]);
         }

         // The two-character prefix of each template is replaced by a text chosen from the level.
         // Text ids step every 3 levels from 14: level 20 gives 120 + 2 = 122 and 123. Levels 12
         // to 16 all give 120 because division truncates toward zero, and level 10 gives 119.
         if ( flashMode == true && tick > 9)
         {
        	String text = TextRenderer.readUtf( 109, textData );
            String message = new StringBuffer().append(text.substring(0,0)).
            append(TextRenderer.readUtf( 120+(( GameScreen2.lives - 14 ) / 3), textData )).
            append(text.substring(2,text.length())).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( message, 19, 5, 1 );
            TextRenderer.drawPage( g, drawX, textTop + 99 + bobY, 0, 0 );
            
            String template = TextRenderer.readUtf( 110, textData );
            String message2 = new StringBuffer().append(template.substring(0, 0)).
            append(TextRenderer.readUtf( 121+(( GameScreen2.lives - 14 ) / 3), textData )).
            append(template.substring(2, template.length())).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( message2, 19, 5, 1 );
            TextRenderer.drawPage( g, drawX, textTop + 116 + bobY, 0, 0 );

        	// The hint appears from tick 29, for the first 4 ticks of every 10-tick cycle, with
        	// combo2Images indices 0 to 3.
        	if ( tick >= 29 && tick % 10 < 4)
        	{
        		// New random position each cycle
        		if (tick % 10 == 0 ){
        			// Positions lie on a 20-pixel grid from (drawX - 70, drawY - 70); a random
        			// value of 3 gives drawX - 10.
        			hintX = (drawX-70) + 20 * cMidlet.randomRange(0, 7);
        			hintY = (drawY-70) + 20 * cMidlet.randomRange(0, 7);
        		}
        		
        		GfxUtil.drawImage( g, hintX, hintY, combo2Images[tick % 10]);      			
        	}
        }
      }
      
      // The demo and abandoned panels read the same bob offset as the results panel, so all panels
      // bob in step.
      int bobY = bobOffsets[bobIndex];
      
      if ( isDemo )
      {
    	   // Same framing scheme as the results panel, at 122 by 90, plus image 21 at the
    	   // top-right corner.
    	   GfxUtil.fillRect( g, drawX - 61, drawY - 40 + bobY, 122, 90, 0x5AB2FD );
           GfxUtil.fillRect( g, drawX - 61 + 2, drawY - 40 + 2 + bobY, 118, 86, 0x153879 );
             
           GfxUtil.fillRect( g, drawX - 61 + 3, (drawY - 40 - 3) + bobY, 116, 3, 0x153879 );
           GfxUtil.fillRect( g, drawX - 61 + 3, (drawY - 40 + 90) + bobY, 116, 3, 0x153879 );
           GfxUtil.fillRect( g, drawX - 61 - 3, (drawY - 40 + 4) + bobY, 3, 82, 0x153879 );
           GfxUtil.fillRect( g, drawX + 61, (drawY - 40 + 4) + bobY, 3, 82, 0x153879 );
                     
           GfxUtil.drawImage( g,( drawX - 61 ) - GameScreen2.digitOffsetX[14],(( drawY - 40 ) + bobY)  - GameScreen2.digitOffsetY[14], GameScreen2.globalImages[14] );        
           GfxUtil.drawImage( g,( drawX - 61 ) - GameScreen2.digitOffsetX[15],(( drawY - 40 + 90 ) + bobY) - GameScreen2.digitOffsetY[15], GameScreen2.globalImages[15] );
           GfxUtil.drawImage( g,( drawX + 61 ) - GameScreen2.digitOffsetX[16],(( drawY - 40 ) + bobY)  - GameScreen2.digitOffsetY[16], GameScreen2.globalImages[16] );
           GfxUtil.drawImage( g,( drawX + 61 ) - GameScreen2.digitOffsetX[17],(( drawY - 40 + 90 ) + bobY)  - GameScreen2.digitOffsetY[17], GameScreen2.globalImages[17] );
           GfxUtil.drawImage( g,( drawX + 60 ) - GameScreen2.digitOffsetX[21],(( drawY - 40 ) + bobY)  - GameScreen2.digitOffsetY[21], GameScreen2.globalImages[21] );    
         
         if ( GameScreen2.level == 2 )
         {
           String text = TextRenderer.readUtf( 80, textData );
            int pos = text.indexOf( "%d", 1 );
            String message = new StringBuffer().append( text.substring( 0, pos ))
                  .append( Integer.toString( targetScore ) ).append(
                        text.substring( pos + 2, text.length() )).toString();
            TextRenderer.selectFont( 1 );
            TextRenderer.loadPageString( message, 19, 5, 1 );
            TextRenderer.drawPage( g, drawX, drawY - 30 + bobY, 1, 0 );
            
            drawComboBanner( g, 12, 1, true );
         }
         else
         {
        	 // Below 1000 the text is always 76 with targetScore, whatever challengeMode holds.
        	 if(bestScore < 1000){
        		  String text = TextRenderer.readUtf( 76, textData );
                   int pos = text.indexOf( "%d", 1 );
                   String message = new StringBuffer().append( text.substring( 0, pos ))
                         .append( Integer.toString( targetScore ) ).append(
                               text.substring( pos + 2, text.length() )).toString();
              TextRenderer.selectFont( 1);
              TextRenderer.loadPageString( message, 19, 5, 1 );
              TextRenderer.drawPage( g, drawX,
            		  drawY - 30 + bobY, 1, 0 ); 
        	 }
        	 else
            	{
        		   String text = null; 
   	            	
        		   switch ( challengeMode )
    	            {
	                  case 0 :
	                  {
	                	 text = TextRenderer.readUtf( 77, textData );
		                int pos = text.indexOf( "%d", 1 );
		                String message = new StringBuffer().append( text.substring( 0, pos ))
		                .append( Integer.toString(targetScore) ).append(
		                text.substring( pos + 2, text.length() )).toString();                   
                        text = message;                         
	                     break;    
	                  }
                  
	                  case 1 :
	                  {             
	            	     text = TextRenderer.readUtf( 76, textData );
		                int pos = text.indexOf( "%d", 1 );
		                String message = new StringBuffer().append( text.substring( 0, pos ))
		                .append(Integer.toString(targetScore) ).append(
		                		 text.substring( pos + 2, text.length() )).toString();
                        text = message;
                        break;    
	                  }
                       
	                  case 2 :
	                  {
	    	             text = TextRenderer.readUtf( 78, textData);
		                 int pos = text.indexOf( "%d", 1 );
		                 String message = new StringBuffer().append( text.substring( 0, pos ))
		                 .append( Integer.toString( targetScore ) ).append(
		                	    text.substring( pos + 2, text.length() )).toString();
                         text = message;                 
	                     break;
	                  }
                   
	                  case 3 :
	                  {    
	    		         // Text 81 + targetScore goes in place of "%s" in text 79, and everything
	    		         // after the placeholder is dropped; targetScore 2 reads text 83.
	    		         text = (TextRenderer.readUtf( 81+targetScore, textData ));
                         String template = TextRenderer.readUtf( 79, textData);
                         int pos = template.indexOf( "%s", 1 );
	                     String message = new StringBuffer().append(template.substring(0,pos)).append(text).toString();
                         text = message;
	                     break;    
	                  }
    	           }
        		   
        		   // Other stages show no text
        		   if ( text != null )
        		   {
        		      TextRenderer.selectFont( 1 );
            	      TextRenderer.loadPageString( text, 19, 5, 1 );
            	      TextRenderer.drawPage( g, drawX, drawY - 30 + bobY, 1, 0 );
        		   }
            	} 
         }
         
         TextRenderer.selectFont( 0 );
         super.textDrawer.loadPageBytes( 119, 20, 2, 1, textData );
         TextRenderer.drawPage( g,
               drawX - 55, (drawY + 20) + bobY, 1, 0 );

         // Two icons are followed by the bonusA value, which is not added to bonusB here, unlike
         // the results panel.
         GfxUtil.drawImage( g,( drawX + 15 ) - GameScreen2.digitOffsetX[25],(( drawY + 43 ) + bobY ) - GameScreen2.digitOffsetY[25], GameScreen2.globalImages[25] );  
         
         GfxUtil.drawImage( g,( drawX + 30 ) - GameScreen2.digitOffsetX[11],(( drawY + 43 ) + bobY) - GameScreen2.digitOffsetY[11], GameScreen2.globalImages[11] );

         GfxUtil.drawNumber( g, null, drawX + 40, (drawY + 35) + bobY,
               bonusA, 0, true );
         
         drawComboBanner( g, 12, 1, true );
      }
      else if ( abandoned )
      {
    	  // Same framing as the other panels, at 128 by 80, with image 21 placed 20 pixels in from
    	  // the top-left corner.
    	  GfxUtil.fillRect( g, drawX - 64, drawY - 40 + bobY, 128, 80, 0x5AB2FD );
    	  GfxUtil.fillRect( g, drawX - 64 + 2, drawY - 40 + 2 + bobY, 124, 76, 0x153879 );
          
          GfxUtil.fillRect( g, drawX - 64 + 3, (drawY - 40 - 3) + bobY, 122, 3, 0x153879 );
          GfxUtil.fillRect( g, drawX - 64 + 3, (drawY - 40 + 80) + bobY, 122, 3, 0x153879 );
          GfxUtil.fillRect( g, drawX - 64 - 3, (drawY - 40 + 4) + bobY, 3, 72, 0x153879 );
          GfxUtil.fillRect( g, drawX + 64, (drawY - 40 + 4) + bobY, 3, 72, 0x153879 );
                  
          GfxUtil.drawImage( g,( drawX - 64 ) - GameScreen2.digitOffsetX[14],(( drawY - 40 ) + bobY)  - GameScreen2.digitOffsetY[14], GameScreen2.globalImages[14] );                   
          GfxUtil.drawImage( g,( drawX - 64 ) - GameScreen2.digitOffsetX[15],(( drawY - 40 + 80 ) + bobY)  - GameScreen2.digitOffsetY[15], GameScreen2.globalImages[15] );
          GfxUtil.drawImage( g,( drawX + 64 ) - GameScreen2.digitOffsetX[16],(( drawY - 40 ) + bobY)  - GameScreen2.digitOffsetY[16], GameScreen2.globalImages[16] );
          GfxUtil.drawImage( g,( drawX + 64 ) - GameScreen2.digitOffsetX[17],(( drawY - 40 + 80 ) + bobY) - GameScreen2.digitOffsetY[17], GameScreen2.globalImages[17] );
          GfxUtil.drawImage( g,( drawX - 64 + 20 ) - GameScreen2.digitOffsetX[21],(( drawY - 40 + 18 ) + bobY) - GameScreen2.digitOffsetY[21], GameScreen2.globalImages[21] );

    		TextRenderer.selectFont( 1 );
    
    		super.textDrawer.loadPageBytes( 104, 20, 14, 1, textData );
    		TextRenderer.drawPage( g, drawX, (drawY - 15) + bobY, 1, 0);
    		
    		drawComboBanner( g, 9, 1, true );
    		drawComboBanner( g, 10, 2, false );
      }
     
     // Drawn last so a dialog covers every panel and popup.
     if(drawExtras)
      {
         drawDialog( g );
      }
   }

	/*
	 * Draws two overlay screens for a J2ME game canvas that extends GameScreen2. drawDialog draws a
	 * framed box whose contents depend on the static menuState: an eight-page tip viewer, a two-mode
	 * settings list, or a five-item list that can carry a second confirmation box. drawOptions
	 * repaints the whole screen from tiled backgrounds, image sets chosen by gameMode, an optional
	 * mode label and an optional bonus figure. Both methods only read state, the static menu fields
	 * and the instance image arrays, so whatever code handles input must set these before a repaint.
	 */
	
	/**
	 * Static menu fields are shared by every instance, so any code that changes menuState, menuRow,
	 * optionRow, optionPage or optionCol changes what the next drawDialog call shows.
	 */
/**
 * Draws the frame first, then the contents of the state, so text and cursor sprites end up on top
 * of the fill.
 */
private void drawDialog(final Graphics g) {
        final int menuBoxW = (BoardPanel.menuState == 2) ? 122 : BoardPanel.boxWidth;
        final int menuBoxH = (BoardPanel.menuState == 2) ? 122 : BoardPanel.boxHeight;
        final int menuCenterX = GameScreen2.drawX;
        // Despite its name this is the box's top edge, half its height above the screen centre;
        // with the 122 box it is drawY - 61.
        final int menuCenterY = GameScreen2.drawY - menuBoxH / 2;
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

        // Sprites 14 to 17 go on the four corners, each shifted by its own entry in digitOffsetX
        // and digitOffsetY so that its anchor sits exactly on the corner.
        GfxUtil.drawImage(g, menuCenterX - menuBoxW / 2 - GameScreen2.digitOffsetX[14], menuCenterY - GameScreen2.digitOffsetY[14], GameScreen2.globalImages[14]);
        GfxUtil.drawImage(g, menuCenterX - menuBoxW / 2 - GameScreen2.digitOffsetX[15], menuCenterY + menuBoxH - GameScreen2.digitOffsetY[15], GameScreen2.globalImages[15]);
        GfxUtil.drawImage(g, menuCenterX + menuBoxW / 2 - GameScreen2.digitOffsetX[16], menuCenterY - GameScreen2.digitOffsetY[16], GameScreen2.globalImages[16]);
        GfxUtil.drawImage(g, menuCenterX + menuBoxW / 2 - GameScreen2.digitOffsetX[17], menuCenterY + menuBoxH - GameScreen2.digitOffsetY[17], GameScreen2.globalImages[17]);

        // States 6 and 7 draw a second framed box over the menu
        if (BoardPanel.menuState == 6 || BoardPanel.menuState == 7) {
            subBoxW = cMidlet.screenWidth;
            subBoxH = 50;
            subCenterX = GameScreen2.drawX;
            // Width is the full screen and height is 50, so a top of centre - 25 centres the box
            // vertically.
            subCenterY = GameScreen2.drawY - 25;
        }

        if (BoardPanel.menuState == 2) {
            final int tipX = GameScreen2.drawX;
            final int tipY = GameScreen2.drawY - 67;

            // Each tip loads a heading page (50 for item 0, 51 for items 1 to 4, 52 for items 5 to
            // 7) in font 0, then a body page numbered 55 + optionRow in font 1; item 2 passes the
            // two final drawPage values in the other order from the rest.
            switch (BoardPanel.optionRow) {
                case 0: {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(50, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(55, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 1: {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(51, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(56, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 2: {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(51, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 0, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(57, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 1, 0);
                    break;
                }
                case 3: {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(51, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(58, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 4:
                {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(51, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(59, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 5:
                {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(52, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(60, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 6:
                {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(52, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(61, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
                case 7: {
                    TextRenderer.selectFont(0);
                    super.textDrawer.loadPageBytes(52, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 10, 1, 0);
                    TextRenderer.selectFont(1);
                    super.textDrawer.loadPageBytes(62, 18, 10, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, tipX, tipY + 25, 0, 0);
                    break;
                }
            }

            // Below the text sits a counter, sprite 18 at centre + 58, with the numbers at centre
            // + 50; for optionRow 0 it shows 1 and the fixed total 8.
            GfxUtil.drawImage(g, GameScreen2.drawX - GameScreen2.digitOffsetX[18], GameScreen2.drawY + 73 - 15 - GameScreen2.digitOffsetY[18], GameScreen2.globalImages[18]);
            GfxUtil.drawNumber(g, null, GameScreen2.drawX - 16, GameScreen2.drawY + 65 - 15, BoardPanel.optionRow + 1, 0, true);
            GfxUtil.drawNumber(g, null, GameScreen2.drawX + 12, GameScreen2.drawY + 65 - 15, 8, 0, true);

            // Sprites 19 and 20 sit 25 pixels left and 28 pixels right of centre, on either side
            // of the counter.
            GfxUtil.drawImage(g, GameScreen2.drawX - 25 - GameScreen2.digitOffsetX[19], GameScreen2.drawY + 68 - 15 - GameScreen2.digitOffsetY[19], GameScreen2.globalImages[19]);
            GfxUtil.drawImage(g, GameScreen2.drawX + 28 - GameScreen2.digitOffsetX[20], GameScreen2.drawY + 68 - 15 - GameScreen2.digitOffsetY[20], GameScreen2.globalImages[20]);

            drawComboBanner(g, 26, 2, true);
        }
        else if (BoardPanel.menuState == 1) {
            // Only the six-entry branch reads this, where cMidlet.language chooses the cursor row.
            int ci = cMidlet.language;
            final int oy = GameScreen2.cursorY + 40;
            TextRenderer.selectFont(1);
            if (BoardPanel.optionPage == 0) {
                // Labels load from pages 20 to 23, one every 20 pixels, and their values go 35
                // pixels right of centre.
                for (int i = 0; i < 4; ++i) {
                    super.textDrawer.loadPageBytes(20 + i, 18, 2, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, GameScreen2.drawX - 35, oy + i * 20, 4, 1);
                }
                // Row 0 shows page 25 when soundEnabled is true and page 24 otherwise; row 2 uses
                // the same mapping for musicOn.
                if (!cMidlet.soundEnabled) {
                    super.textDrawer.loadPageBytes(24, 18, 2, 1, GameScreen2.textData);
                }
                else {
                    super.textDrawer.loadPageBytes(25, 18, 2, 1, GameScreen2.textData);
                }
                TextRenderer.drawPage(g, GameScreen2.drawX + 35, oy + 0, 4, 1);
                // Row 1 is a plain number, 5 - difficulty; with difficulty at 2 it shows 3, and a
                // value above 5 would show a negative value.
                TextRenderer.drawString(g, GameScreen2.drawX + 35, oy + 20, Integer.toString(5 - GameScreen2.difficulty), 1);
                if (GameScreen2.musicOn) {
                    super.textDrawer.loadPageBytes(25, 18, 2, 1, GameScreen2.textData);
                }
                else {
                    super.textDrawer.loadPageBytes(24, 18, 2, 1, GameScreen2.textData);
                }
                TextRenderer.drawPage(g, GameScreen2.drawX + 35, oy + 40, 4, 1);
                // The cursor moves 20 pixels per optionCol row, in step with the labels; row 3 has a
                // label but no value.
                GfxUtil.drawImage(g, GameScreen2.drawX - 39 - GameScreen2.digitOffsetX[13], oy + 12 + BoardPanel.optionCol * 20 - GameScreen2.digitOffsetY[13], GameScreen2.globalImages[13]);
                drawComboBanner(g, 7, 1, true);
                drawComboBanner(g, 26, 2, false);
            }
            else {
                // Six icon and text pairs are spaced 15 pixels apart, with text pages 1 to 6 read
                // from block 30 instead of block 18.
                for (int j = 0; j < 6; ++j) {
                    GfxUtil.drawImage(g, GameScreen2.drawX - 35, oy - 4 + 15 * j, super.flagImages[j]);
                    super.textDrawer.loadPageBytes(j + 1, 30, 2, 1, GameScreen2.textData);
                    TextRenderer.drawPage(g, GameScreen2.drawX - 5, oy - 5 + j * 15, 1, 1);
                }
                GfxUtil.drawImage(g, GameScreen2.drawX - 39 - GameScreen2.digitOffsetX[13], oy + 8 + 15 * ci - GameScreen2.digitOffsetY[13], GameScreen2.globalImages[13]);
                drawComboBanner(g, 7, 1, true);
            }
        }
        else {
            // Uses boxHeight instead of menuBoxH, which is the same thing here because state 2
            // never reaches this branch; with boxHeight 100 the step is 100 / 7 = 14, so row 0
            // sits 28 pixels above the centre.
            GfxUtil.drawImage(g, GameScreen2.drawX - menuBoxW / 2 + 2, GameScreen2.drawY - 8 - BoardPanel.boxHeight / 7 * 2 + BoardPanel.boxHeight / 7 * BoardPanel.menuRow, GameScreen2.globalImages[13]);
            TextRenderer.selectFont(0);
            for (int i = 0; i < 5; ++i) {
                // Pages 111 to 115 fill five rows, and the cursor sprite sits 2 pixels higher than
                // the text on the same row.
                super.textDrawer.loadPageBytes(111 + i, 25, 14, 1, GameScreen2.textData);
                TextRenderer.drawPage(g, GameScreen2.drawX - menuBoxW / 2 + 25, GameScreen2.drawY - 10 - BoardPanel.boxHeight / 7 * 2 + BoardPanel.boxHeight / 7 * i, 1, 0);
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

            GfxUtil.drawImage(g, subCenterX - subBoxW / 2 - GameScreen2.digitOffsetX[14], subCenterY - GameScreen2.digitOffsetY[14], GameScreen2.globalImages[14]);
            GfxUtil.drawImage(g, subCenterX - subBoxW / 2 - GameScreen2.digitOffsetX[15], subCenterY + subBoxH - GameScreen2.digitOffsetY[15], GameScreen2.globalImages[15]);
            GfxUtil.drawImage(g, subCenterX + subBoxW / 2 - GameScreen2.digitOffsetX[16], subCenterY - GameScreen2.digitOffsetY[16], GameScreen2.globalImages[16]);
            GfxUtil.drawImage(g, subCenterX + subBoxW / 2 - GameScreen2.digitOffsetX[17], subCenterY + subBoxH - GameScreen2.digitOffsetY[17], GameScreen2.globalImages[17]);

            TextRenderer.selectFont(1);
            final TextRenderer renderer = super.textDrawer;
            // State 6 loads page 117 and state 7 loads page 116.
            final int n = (BoardPanel.menuState == 6) ? 117 : 116;
            renderer.loadPageBytes(n, 18, 14, 1, GameScreen2.textData);
            TextRenderer.drawPage(g, GameScreen2.drawX, GameScreen2.drawY - 10, 1, 0);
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
                // Ten rows of 32 and two columns of 128 start at drawX - 128 and
                // cursorY, and every tile is the same parity image.
                GfxUtil.drawImage(g, GameScreen2.drawX - 128 + j * 128, GameScreen2.cursorY + i * 32, this.tileImages[this.parity]);
            }
        }
        if (this.gameMode == 4 || this.gameMode == 6) {
            // Modes 4 and 6 draw panelImages 0 and 1 with their tops at bottomY - 67; every other
            // mode draws panelImages 2 at bottomY - 128 instead.
            GfxUtil.drawImage(g, GameScreen2.drawX - BoardPanel.barOffsetX[0], bottomY - 30 - 35 - 45 + 43 - BoardPanel.barOffsetY[0], this.panelImages[0]);
            GfxUtil.drawImage(g, GameScreen2.drawX - BoardPanel.barOffsetX[1], bottomY - 30 - 35 - 45 + 43 - BoardPanel.barOffsetY[1], this.panelImages[1]);
        }
        else {
            GfxUtil.drawImage(g, GameScreen2.drawX - BoardPanel.barOffsetX[2], bottomY - 30 - 53 - 45 - BoardPanel.barOffsetY[2], this.panelImages[2]);
        }
        if (this.subMode == 2) {
            GfxUtil.drawImage(g, GameScreen2.cursorX, bottomOffsetY - 24, this.timeBarImages[2]);
            TextRenderer.selectFont(0);
            // The mode label page is 95 + gameMode, drawn over timeBarImages[2] at cursorX.
            super.textDrawer.loadPageBytes(95 + this.gameMode, 25, 14, 1, GameScreen2.textData);
            TextRenderer.drawPage(g, GameScreen2.cursorX, bottomOffsetY - 24, 1, 1);
        }
        if (this.bonusVisible) {
            // The bonus figure is drawn from the shared sprite digits 75 pixels right of centre,
            // on top of gameBkImages[0].
            GfxUtil.drawImage(g, GameScreen2.drawX + 70 - BoardPanel.bannerOffsetX[0], bottomOffsetY - 14 + 8 - BoardPanel.bannerOffsetY[0], this.gameBkImages[0]);
            GameScreen2.drawNumber(g, GameScreen2.globalImages, GameScreen2.drawX + 75, bottomOffsetY - 14 + 23, this.bonusAmount, 1, true);
        }
    }

	/*
	 * Paints one of several bonus screens, chosen by gameMode, and then a frame image and the footer
	 * over it. paintScene picks the branch and reads only that mode's state fields, while drawTile,
	 * drawMarks and drawNumberBox place repeated sprites or lines for it. Positions are relative to
	 * GameScreen2.drawX/drawY or to a base line near the screen bottom. Each sprite is drawn at its
	 * target point minus the offset table entry for the same frame index. The arrays used by the
	 * active mode must be filled before painting, because only fallersB is checked for null.
	 */
	
	/**
	 * Each public offset array is indexed in parallel with its image array, so images[i] is drawn at
	 * target minus (the X and Y offsets at [i]) and its anchor lands on the target.
	 */
    private void paintScene(Graphics graphics) {
        // 14 px above the bottom edge; the choice rows, the block origin, the frame and the footer
        // all hang off this line.
        int baseY = cMidlet.screenHeight - 14;
        if (gameMode == 2) {
            if (subMode == 3) {
                // The two choices sit at baseY-135 and baseY-95, and the arrow goes between them
                // at about baseY-115.
                drawScoreRow(graphics, 0, baseY - 30 - 20 - 45 - 20);
                drawScoreRow(graphics, 1, baseY - 30 - 20 - 45 + 20);
                // cellCount picks the arrow frame: 2 gives 13 (drawn 5 px lower), 1 gives 12 and 14
                // gives 14; any other value draws no arrow.
                if (cellCount == 2) {
                    GfxUtil.drawImage(graphics, GameScreen2.drawX - 8, baseY - 30 - 15 - 45, quizImages[13]);
                } else if (cellCount == 1) {
                    GfxUtil.drawImage(graphics, GameScreen2.drawX - 8, baseY - 30 - 20 - 45, quizImages[12]);
                } else if (cellCount == 14) {
                    GfxUtil.drawImage(graphics, GameScreen2.drawX - 8, baseY - 30 - 20 - 45, quizImages[14]);
                }
            }
        } else if (gameMode == 1) {
            // stacked 5x5 block layers drawn in isometric steps
            int originX = GameScreen2.drawX - 11;
            int originY = baseY - 30 - 20 - 45 + 3;
            int x = originX;
            int y = originY;
            int cell = 0;
            int layers = columnIndex;
            // Only the first columnIndex layers are drawn in place, each starting from the y left by
            // the previous layer's lift.
            for (int layer = 0; layer < layers; layer++) {
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 5; column++) {
                        if (cardLayout[layer][cell] != -1) {
                            // Each column steps 10 right and 5 down, and each row starts 10 left
                            // and 5 lower, which gives the diamond layout. shrinkStep 5 lowers
                            // every block by 2 px.
                            GfxUtil.drawImage(graphics, x + column * 10, y + column * 5 + (shrinkStep == 5 ? 2 : 0), hexaImages[cardLayout[layer][cell]]);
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
            // While columnIndex < columnCount, layer columnIndex is still falling. cell is already 0
            // here, reset by the loop above or never advanced when columnIndex is 0.
            if (columnIndex < columnCount) {
                // the next layer, lifted by its current drop height
                int layer = columnIndex;
                x = originX;
                // Unlike the resting layers, the falling layer gets no rows lift, only its own
                // height from barWidths.
                y = originY - barWidths[columnIndex];
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 5; column++) {
                        if (cardLayout[layer][cell] != -1) {
                            GfxUtil.drawImage(graphics, x + column * 10, y + column * 5 + (shrinkStep == 5 ? 2 : 0), hexaImages[cardLayout[layer][cell]]);
                        }
                        cell++;
                    }
                    x -= 10;
                    y += 5;
                }
            }
        } else if (gameMode == 5) {
            // Each row is {x, y, moneyImages index}, drawn at absolute screen coordinates with no
            // offset table.
            for (int k = 0; k < dotPositions.length; k++) {
                GfxUtil.drawImage(graphics, dotPositions[k][0], dotPositions[k][1], moneyImages[dotPositions[k][2]]);
            }
        } else if (gameMode == 4) {
            // 3x3 grid of cards
            int index = 0;
            int top = GameScreen2.drawY - 50;
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    if (gridFlags[index][0] != -1) {
                        // Card backs use frame 9 when the card's state is 1 or when every number
                        // is revealed (revealState 1), and frame 10 otherwise.
                        int frame = (gridFlags[index][2] != 1 && revealState != 1) ? 10 : 9;
                        // Columns are 35 px apart and rows gridSpacing px apart. The face image has
                        // the same index as the card, so instantImages 0..8 are faces, and it sits
                        // 3 px right and 1 px below its back.
                        GfxUtil.drawImage(graphics, GameScreen2.drawX - 54 + column * 35 + gridFlags[index][3] - cardOffsetX[frame], top + row * gridSpacing - cardOffsetY[frame], instantImages[frame]);
                        GfxUtil.drawImage(graphics, GameScreen2.drawX - 51 + column * 35 + gridFlags[index][3] - cardOffsetX[index], top + 1 + row * gridSpacing - cardOffsetY[index], instantImages[index]);
                        if (revealState == 1) {
                            // Numbers up to 9 start 5 px further left (shift 56) than two-digit
                            // numbers (shift 51).
                            int shift = gridFlags[index][1] > 9 ? 51 : 56;
                            GameScreen2.drawNumber(graphics, answer2Images, GameScreen2.drawX - shift + column * 35 + gridFlags[index][3], top + 15 + row * gridSpacing, gridFlags[index][1], 2, false);
                        }
                    }
                    index++;
                }
            }
        } else if (gameMode == 3) {
            // Nothing from this mode is drawn until stage reaches 3.
            if (subMode == 3) {
                GfxUtil.drawImage(graphics, leftClockX - scaleOffsetX[0], leftClockY - scaleOffsetY[0], clockImages[0]);
                // Each side draws image 0, a colour-1 and a colour-2 line from its anchor, and
                // then image 4 on top. Left uses (leftClockX, leftClockY) and cellData rows 0 and 2,
                // right uses (rightClockX, rightClockY) and rows 1 and 3.
                drawNumberBox(graphics, leftClockX, leftClockY, cellData[0][0], cellData[0][1], 1);
                drawNumberBox(graphics, leftClockX, leftClockY, cellData[2][0], cellData[2][1], 2);
                GfxUtil.drawImage(graphics, leftClockX - scaleOffsetX[4], leftClockY - scaleOffsetY[4], clockImages[4]);
                GfxUtil.drawImage(graphics, rightClockX - scaleOffsetX[0], rightClockY - scaleOffsetY[0], clockImages[0]);
                drawNumberBox(graphics, rightClockX, rightClockY, cellData[1][0], cellData[1][1], 1);
                drawNumberBox(graphics, rightClockX, rightClockY, cellData[3][0], cellData[3][1], 2);
                GfxUtil.drawImage(graphics, rightClockX - scaleOffsetX[4], rightClockY - scaleOffsetY[4], clockImages[4]);
                // blinking sign in the middle
                if (GameScreen2.frameCount / 10 % 2 == 0) {
                    if (flipped) {
                        GfxUtil.drawImage(graphics, GameScreen2.drawX - scaleOffsetX[5], GameScreen2.drawY - 15 - scaleOffsetY[5], clockImages[5]);
                    } else {
                        GfxUtil.drawImage(graphics, GameScreen2.drawX - scaleOffsetX[3], GameScreen2.drawY - 15 - scaleOffsetY[3], clockImages[3]);
                    }
                }
            }
        } else if (gameMode == 0) {
            int buttonX = GameScreen2.drawX;
            int buttonY = GameScreen2.drawY - 10;
            int button = frameToggle ? 0 : 1;
            GfxUtil.drawImage(graphics, buttonX - buttonOffsetX[button], buttonY - buttonOffsetY[button], oasisImages[button]);
            if (bonusState == 7) {
                // The lift switches between 38 and 40 every tick, so the hint bobs by 2 px.
                int lift = GameScreen2.frameCount % 2 == 0 ? 38 : 40;
                GfxUtil.drawImage(graphics, GameScreen2.drawX - bannerOffsetX[2], GameScreen2.drawY - lift - bannerOffsetY[2], gameBkImages[2]);
            }
            // The first list runs only when laneKindA is nonzero, the second whenever it
            // exists, and the third when colIndex is nonzero. The first list takes the
            // +3 frame set when [4] is 0, the other two when [4] is 1.
            if (laneKindA != 0) {
                for (int k = 0; k < fallersA.length; k++) {
                    if (fallersA[k][0] != 0) {
                        int frameShift = fallersA[k][4] == 0 ? 3 : 0;
                        drawMarks(graphics, fallersA[k][5], fallersA[k][1], fallersA[k][2] - 10, animTick + frameShift);
                    }
                }
            }
            if (fallersB != null) {
                for (int k = 0; k < fallersB.length; k++) {
                    if (fallersB[k][0] != 0) {
                        int frameShift = fallersB[k][4] == 1 ? 3 : 0;
                        drawMarks(graphics, fallersB[k][5], fallersB[k][1], fallersB[k][2] - 10, animTick + frameShift);
                    }
                }
            }
            if (colIndex != 0) {
                for (int k = 0; k < fallersC.length; k++) {
                    if (fallersC[k][0] != 0) {
                        int frameShift = fallersC[k][4] == 1 ? 3 : 0;
                        // The third list is raised 10 px on x instead of y, unlike the other two.
                        drawMarks(graphics, fallersC[k][5], fallersC[k][1] - 10, fallersC[k][2], animTick + frameShift);
                    }
                }
            }
        } else if (gameMode == 6) {
            // cellPhase 0 draws only the cells just before cellBase-1; 1 draws every cell; 2 draws
            // levelPath, but only when cellBase is a multiple of 3.
            if (cellPhase == 0) {
                int count;
                if (boardSize <= 9) {
                    // Example: boardSize 4 gives (3)%3 = 0, so count is cellBase-1 and start is 0,
                    // which draws every cell up to cellBase-2. boardSize 5, or any size above 9,
                    // gives count 1, which draws only cell cellBase-2.
                    switch ((boardSize - 1) % 3) {
                        case 0:
                            count = cellBase - 1;
                            break;
                        default:
                            count = 1;
                            break;
                    }
                } else {
                    count = 1;
                }
                // Clamped so that an early cellBase cannot start below index 0.
                int start = cellBase - 1 - count < 0 ? 0 : cellBase - 1 - count;
                for (int k = start; k < cellBase - 1; k++) {
                    if (levelCells[k] != 0) {
                        drawTile(graphics, 8, k, levelCells[k]);
                    }
                }
            } else if (cellPhase == 1) {
                for (int k = 0; k < levelCells.length; k++) {
                    if (levelCells[k] != 0) {
                        drawTile(graphics, 8, k, levelCells[k]);
                    }
                }
            } else if (cellPhase == 2 && cellBase % 3 == 0) {
                for (int k = 0; k < levelPath.length; k++) {
                    if (levelPath[k] != 0) {
                        drawTile(graphics, 8, k, levelPath[k]);
                    }
                }
            }
            // The highlight blinks on for 5 animTick counts and off for 5, redrawing levelPath
            // from pathStep up to but not including its last entry.
            if ((failFlag == 1 || flagB == 1) && animTick / 5 % 2 == 0) {
                for (int k = pathStep; k < levelPath.length - 1; k++) {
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
        if (GameScreen2.currentState != 8 && shakeState != 2) {
            GfxUtil.drawImage(graphics, GameScreen2.drawX - barOffsetX[3], baseY - barOffsetY[3], panelImages[3]);
        }
        // In footer mode 2 the footer drops 10 px, into the space the skipped frame would have
        // used.
        drawHud(graphics, shakeState == 2 ? baseY + 10 : baseY);
    }

    /**
     * Scans the gridSize x gridSize positions row by row until the counter equals cell, and draws
     * genCodes[index]'s tile there with an 18 px pitch. Example: cell 10 on an 8 grid is row 1,
     * column 2, so the tile goes at (left+36, top+18). A cell outside the grid draws nothing.
     */
    private void drawTile(Graphics graphics, int gridSize, int index, byte cell) {
        int left = GameScreen2.drawX - 72;
        int top = GameScreen2.drawY - 72;
        byte position = 0;
        for (int row = 0; row < gridSize; row++) {
            for (int column = 0; column < gridSize; column++) {
                if (cell == position) {
                    GfxUtil.drawImage(graphics, left + column * 18 - cellOffsetX[genCodes[index]], top + row * 18 - cellOffsetY[genCodes[index]], wayTileImages[genCodes[index]]);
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
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y - markOffsetY[frame], manImages[frame]);
                break;
            case 2:
                // Two marks 11 px apart, the second 6 px lower than the first.
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y - 3 - markOffsetY[frame], manImages[frame]);
                GfxUtil.drawImage(graphics, x + 11 - markOffsetX[frame], y + 3 - markOffsetY[frame], manImages[frame]);
                break;
            case 3:
                // Three marks, with the middle one 15 px right and 6 px higher and the third 11 px
                // beyond it, level with the first.
                GfxUtil.drawImage(graphics, x - markOffsetX[frame], y + 3 - markOffsetY[frame], manImages[frame]);
                GfxUtil.drawImage(graphics, x + 15 - markOffsetX[frame], y + 3 - 6 - markOffsetY[frame], manImages[frame]);
                GfxUtil.drawImage(graphics, x + 15 + 11 - markOffsetX[frame], y + 3 - markOffsetY[frame], manImages[frame]);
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

	/*
	 * Draws the bottom panel and the board for the current game mode onto a Graphics, placing each
	 * image at a point minus an anchor offset taken from one of the static offset tables. drawPanel
	 * first paints an optional centred highlight and then branches on gameMode. Mode 4 shows a 3x3
	 * grid of numbers with card pairs and a pointer at the active cell. Mode 3 places entries and
	 * badges in a layout chosen by effectTimer, mode 6 paints an 8x8 cell board with an animated
	 * figure at cursorPos, and every other mode paints a plain row of entries. Drawing only reads
	 * instance state and image arrays, so they must be filled before drawPanel runs.
	 */
	
	/**
	 * Holds the image sets and drawing state for the panel; drawX, drawY, cursorX, cursorY,
	 * menuX and menuY are not declared here and come from GameScreen2.
	 */
    /* === Private methods === */

    // Draws the bottom panel and each mode's board
    private void drawPanel(Graphics graphics) {
        // Reference x for the entry rows: mode 3 slots start at panelTextX - 7, which is drawX +
        // 3.
        int panelTextX = drawX + 10;
        int cellIndex = 0;
        int answerIndex = 0;


        int figureArm = 0;
        // Top of the bottom panel, 39 pixels above the screen bottom; on a 320-pixel screen it is
        // 281, and entries are drawn at 286.
        int panelTop = (cMidlet.screenHeight - 14) - 15 - 10;
        // In mode 6 these hold the per-direction shift of foot frames; mode 4 reuses the x value
        // for the pointer position.
        int footShiftX = 0, footShiftY = 0;

        // Both highlight layers are centred on (drawX, drawY), and image 3 is drawn first so
        // the selected layer lies on top of it.
        if (highlightVisible && highlightIndex != 0) {
            if (highlightIndex == 4) {
                GfxUtil.drawImage(graphics, (drawX - startImages[4].getWidth() / 2), ((drawY - startImages[4].getHeight() / 2)), startImages[4]);
            } else {
                GfxUtil.drawImage(graphics, (drawX - startImages[3].getWidth() / 2), (drawY - startImages[3].getHeight() / 2), startImages[3]);
                GfxUtil.drawImage(graphics, (drawX - startImages[highlightIndex - 1].getWidth() / 2), (drawY - startImages[highlightIndex - 1].getHeight() / 2), startImages[highlightIndex - 1]);
            }
        }

        // Mode 4: the number grid uses a 35-pixel column step and gridSpacing rows, while the
        // active cell's card pairs use a 48 by 40 step.
        if (gameMode == 4) {
            int spreadRowY = 0;
            int i, j;

            // Row and column of the active cell as used for card pairs and pointer; for activeSlot
            // 5 this gives row 1, column 1, and the cell data is gridFlags[4].
            int figureRow = (activeSlot - 1) / 3;
            int figureCol = ((activeSlot - 1) % 3);

            // Grid numbers start 25 pixels below this (drawY - 35) and card pairs 13 pixels
            // below it (drawY - 47).
            spreadRowY = (drawY - 60);


            // Numbers already on the 3x3 grid
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    // A number shows only if the cell is filled, revealState is 0 and the cell's show
                    // flag is 1.
                    if (gridFlags[answerIndex][0] != -1 && revealState == 0 && gridFlags[answerIndex][2] == 1) {
                        // A value above 9 starts at drawX - 51 instead of drawX - 56, before
                        // the cell's own offset in [3] is added.
                        if (gridFlags[answerIndex][1] > 9) {
                            drawNumber(graphics, answer2Images, drawX - 51 + j * 35 + gridFlags[answerIndex][3], spreadRowY + 25 + i * gridSpacing, gridFlags[answerIndex][1], 2, false);

                        } else {
                            drawNumber(graphics, answer2Images, drawX - 56 + j * 35 + gridFlags[answerIndex][3], spreadRowY + 25 + i * gridSpacing, gridFlags[answerIndex][1], 2, false);
                        }
                    }
                    // Advances in row-major order, so cell (i, j) uses gridFlags[i * 3 + j].
                    answerIndex++;
                }

            }

            // Both a digit list and an active cell are needed before the cell's card pairs and
            // pointer are drawn.
            if (digits != null && activeSlot != -1) {
                for (i = 0; i < pickFlash; i++) {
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
                            drawCardPair(graphics, 0, drawX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX, spreadRowY + 13 + figureRow * 40);
                        } else {
                            drawCardPair(graphics, 0, drawX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX, spreadRowY + 13 + figureRow * 40);
                            drawCardPair(graphics, 1, drawX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 10 + offsetX, spreadRowY + 13 + figureRow * 40);
                        }
                        // Hint pointer
                        if (displayMode == 1) {
                            // Display mode 1 puts the pointer at a fixed point 60 pixels inside
                            // the lower right of the area, not at the cell.
                            GfxUtil.drawImage(graphics, cursorX + menuX - 60 - arrowOffsetX[1], cursorY + menuY - 60 - arrowOffsetY[1], arrowImages[1]);
                        } else if (displayMode == 2 || displayMode == 4) {
                            // The pointer sits 4 pixels left of the first card pair and keeps that
                            // x in footShiftX.
                            footShiftX = drawX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX - 4;
                            GfxUtil.drawImage(graphics, footShiftX - arrowOffsetX[2], drawY + -47 + figureRow * gridSpacing - arrowOffsetY[2],
                                    arrowImages[2]);
                        } else if (displayMode == 3) {
                            // Display mode 3 puts the pointer 5 pixels right of the first card
                            // pair, at the same height as in modes 2 and 4.
                            GfxUtil.drawImage(graphics, drawX - 57 + figureCol * 48 + gridFlags[activeSlot - 1][3] + 0 + offsetX + 5 - arrowOffsetX[2],
                                    drawY + -47 + figureRow * gridSpacing - arrowOffsetY[2], arrowImages[2]);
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
                GfxUtil.drawImage(graphics, drawX + 40 - scaleOffsetX[1], panelTop + 20 - scaleOffsetY[1], clockImages[1]);
            }
            if (x == 2) {
                GfxUtil.drawImage(graphics, drawX + 50 - scaleOffsetX[2], panelTop + 20 - scaleOffsetY[2], clockImages[2]);
            }
            if (y == 1) {
                GfxUtil.drawImage(graphics, drawX - 5 - scaleOffsetX[1], panelTop + 20 - scaleOffsetY[1], clockImages[1]);
                GfxUtil.drawImage(graphics, drawX + 50 - scaleOffsetX[2], panelTop + 20 - scaleOffsetY[2], clockImages[2]);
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
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop + 15 - bannerOffsetY[1], gameBkImages[1]);
            } else if (displayMode == 1) {
                GfxUtil.drawImage(graphics, startX + 1 - bannerOffsetX[1], panelTop - bannerOffsetY[1], gameBkImages[1]);
            } else if (displayMode == 2) {
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop - bannerOffsetY[1], gameBkImages[1]);
            } else if (displayMode == 3) {
                GfxUtil.drawImage(graphics, startX + 2 - bannerOffsetX[1], panelTop + 19 - bannerOffsetY[1], gameBkImages[1]);
            } else if (displayMode == 4) {
                GfxUtil.drawImage(graphics, startX + 5 - bannerOffsetX[1], panelTop + 19 - bannerOffsetY[1], gameBkImages[1]);
            }
        } else if (gameMode == 6) {
            // Layout 6 draws neither the board nor the figure in mode 6.
            if (bonusState == 6) {
                return;
            }
            int row, col;
            // The 8 by 8 board uses 18-pixel cells, 144 pixels wide and high, with its corner 72
            // pixels up and left of the centre.
            int gridLeft = drawX - 72;
            int gridTop = drawY - 72;
            int figureHand = 0;
            int figureWalk = 0;

            // Frame bases per direction, for example direction 2: idle pair at 4, walk pair at 6,
            // arm frames from 3, foot frames shifted by (-3, 8). Any other direction leaves every
            // base at 0.
            switch (direction) {
                case 4:
                    figureHand = 12;
                    figureWalk = 14;
                    figureArm = 9;
                    footShiftX = 0;
                    footShiftY = -3;
                    break;
                case 2:
                    figureHand = 4;
                    figureWalk = 6;
                    figureArm = 3;
                    footShiftX = -3;
                    footShiftY = 8;
                    break;
                case 1:
                    figureHand = 0;
                    figureWalk = 2;
                    figureArm = 0;
                    footShiftX = -10;
                    footShiftY = 8;
                    break;
                case 3:
                    figureHand = 8;
                    figureWalk = 10;
                    figureArm = 6;
                    footShiftX = 0;
                    footShiftY = 8;
                    break;
            }
            // 8x8 cells; -1 and -2 are not drawn
            for (row = 0; row < 8; row++) {
                for (col = 0; col < 8; col++) {
                    // cellTypes is read row-major through cellIndex (0 to 63), so it needs at
                    // least 64 entries; -1 and -2 draw nothing.
                    if (cellTypes[cellIndex] == 12) {
                        GfxUtil.drawImage(graphics, gridLeft + col * 18 - cellOffsetX[12], gridTop + row * 18 - cellOffsetY[12], wayTileImages[12]);
                    } else if (cellTypes[cellIndex] == 13) {
                        GfxUtil.drawImage(graphics, gridLeft + col * 18 - cellOffsetX[13], gridTop + row * 18 - cellOffsetY[13], wayTileImages[13]);
                    } else if (cellTypes[cellIndex] != -1 && cellTypes[cellIndex] != -2) {
                        GfxUtil.drawImage(graphics, gridLeft + col * 18 - cellOffsetX[cellTypes[cellIndex]],
                                gridTop + row * 18 - cellOffsetY[cellTypes[cellIndex]], wayTileImages[cellTypes[cellIndex]]);
                        // Types 12 and 13 are tested first, so 13, which leaves remainder 1, never
                        // adds an image 14; a type 4 draws images 4 and 5.
                        if (cellTypes[cellIndex] % 3 == 1) {
                            GfxUtil.drawImage(graphics, gridLeft + col * 18 - cellOffsetX[cellTypes[cellIndex] + 1],
                                    gridTop + row * 18 - cellOffsetY[cellTypes[cellIndex] + 1], wayTileImages[cellTypes[cellIndex] + 1]);
                        }
                    }
                    cellIndex++;
                }

            }

            // The three figure states are checked in order: reached first, then flagB, then the
            // idle or walk pose.
            if (this.reached) {
                if (this.holdState == 1) {
                    GfxUtil.drawImage(graphics, this.cursorPos[0] - successOffsetX[holdCounter + figureArm],
                            this.cursorPos[1] - successOffsetY[holdCounter + figureArm],
                            this.waySuccessImages[(holdCounter + figureArm)]);
                }
            } else if (this.flagB == 1) {
                // Foot frames come from footLookup, with one row per direction and one column per
                // step.
                int figureIndex = 0;
                // Image index by direction (row) and frame (column)
                int[][] footLookup = {
                        {9, 8, 0, 1},
                        {11, 10, 2, 3},
                        {8, 11, 4, 5},
                        {10, 9, 6, 7}
                };
                // holdCounter 0 to 3 pick columns 0 to 3, and 4 also maps to column 3; other values
                // keep column 0.
                switch (holdCounter) {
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
                // Example: direction 3 and holdCounter 2 pick footLookup[2][2] = 4, drawn at
                // cursorPos shifted by (0, 8) minus the anchor of frame 4.
                if (flagB == 1 && (holdCounter < 4)) {
                    GfxUtil.drawImage(graphics, cursorPos[0] + footShiftX - markerOffsetX[footLookup[direction - 1][figureIndex]],
                            cursorPos[1] + footShiftY - markerOffsetY[footLookup[direction - 1][figureIndex]],
                            wayFailImages[footLookup[direction - 1][figureIndex]]);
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
                        GfxUtil.drawImage(graphics, cursorPos[0] - manOffsetX[figureHand], cursorPos[1] - manOffsetY[figureHand], wayManImages[figureHand]);
                    } else {
                        GfxUtil.drawImage(graphics, cursorPos[0] - manOffsetX[(figureHand + 1)],
                                cursorPos[1] - manOffsetY[(figureHand + 1)],
                                wayManImages[(figureHand + 1)]);
                    }
                } else {
                    // The walk pose alternates its two frames evenly on even and odd ticks.
                    if (animTick % 2 == 0) {
                        GfxUtil.drawImage(graphics, cursorPos[0] - manOffsetX[figureWalk], cursorPos[1] - manOffsetY[figureWalk], wayManImages[figureWalk]);
                    } else {
                        GfxUtil.drawImage(graphics, cursorPos[0] - manOffsetX[(figureWalk + 1)],
                                cursorPos[1] - manOffsetY[(figureWalk + 1)],
                                wayManImages[(figureWalk + 1)]);
                    }
                }
            }
        } else {
            //draw common text
            int startX = panelTextX - digits.length * 5;
            // Common row: entries are 11 pixels apart, starting digits.length * 5 left of
            // panelTextX; with three digits, startX is drawX - 5.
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
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - bannerOffsetX[1]), (panelTop - bannerOffsetY[1]), gameBkImages[1]);
            } else if (displayMode == 1) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - 4 - bannerOffsetX[1]), (panelTop - bannerOffsetY[1]), gameBkImages[1]);
            } else if (displayMode == 2) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - bannerOffsetX[1]), (panelTop - bannerOffsetY[1]), gameBkImages[1]);
            } else if (displayMode == 3) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - 6 - bannerOffsetX[1]), (panelTop + 19 - bannerOffsetY[1]), gameBkImages[1]);
            } else if (displayMode == 4) {
                GfxUtil.drawImage(graphics, (startX + 11 * entryCount - bannerOffsetX[1]), (panelTop + 19 - bannerOffsetY[1]), gameBkImages[1]);
            }
        }
    }

	/*
	 * Runs one game board: it draws numbers and icons from image arrays, moves the timeLeft gauge and
	 * roundScore as rounds are won or lost, launches sprite bursts, and routes key presses. onKeyPressed
	 * is the entry point for input and picks a path in two steps: menuState when drawExtras is set,
	 * otherwise GameScreen2.currentState and then bonusState. onRoundEnd and applyPenalty change the
	 * score fields, and the drawing methods only read them. Most score, bonus and menu fields are
	 * static, so every instance shares them and they keep their values until code sets them again.
	 */
   /**
    * Each answer value v is drawn as two images stacked at the same spot, indices 2v and 2v+1; for
    * example answer 3 draws images 6 and 7. Nothing is drawn while answers is null.
    */
   private void drawCardPair(Graphics graphics, int index, int x, int y) {
      if (this.answers != null) {
         GfxUtil.drawImage(graphics, x, y, this.answer3Images[this.answers[index] * 2]);
      }

      if (this.answers != null) {
         GfxUtil.drawImage(graphics, x, y, this.answer3Images[this.answers[index] * 2 + 1]);
      }
   }

   private void drawStageIcons(Graphics graphics) {
      int first = 0;
      int count = 0;
      // When lastCell is 0, no icons are drawn.
      if (this.lastCell != 0) {
         int picked;
         // While choosing, the icons come from yesNoImages starting at 0: lastCell 1 gives one
         // icon and 2 or 3 give three. Any other value leaves count at 0.
         if (this.choosing) {
            switch(this.lastCell) {
            case 0:
            case 1:
               first = 0;
               picked = 1;
               count = picked;
               break;
            case 2:
            case 3:
               first = 0;
               picked = 3;
               count = picked;
            }
         } else {
            // Otherwise the icons start at yesNoImages index 3, one for lastCell 1, two for 2 or
            // 3, and three for 4 or 5.
            switch(this.lastCell) {
            case 0:
            case 1:
               first = 3;
               picked = 1;
               count = picked;
               break;
            case 2:
            case 3:
               first = 3;
               picked = 2;
               count = picked;
               break;
            case 4:
            case 5:
               first = 3;
               picked = 3;
               count = picked;
            }
         }

         // The icons sit on one row, 10 pixels above the bottom of the play area.
         int rowY = cursorY + menuY - 10;

         for(int k = 0; k < count; ++k) {
            GfxUtil.drawImage(graphics, drawX + 10 - iconOffsetX[first + k], rowY - iconOffsetY[first + k], this.yesNoImages[first + k]);
         }

      }
   }

   /**
    * Maps an external code to a bonusState: 6 stays 6, 10 becomes 4, and 17 becomes 17. Codes
    * other than these return early and leave bonusState untouched.
    */
   public final void onStateChanged(int code) {
      BoardPanel target;
      int next;
      switch(code) {
      case 6:
         target = this;
         next = 6;
         break;
      case 10:
         target = this;
         next = 4;
         break;
      case 17:
         // Code 17 also marks the game as abandoned and hides the highlight. onKeyPressed later
         // clears abandoned when the player confirms.
         abandoned = true;
         this.highlightVisible = false;
         target = this;
         next = 17;
         break;
      default:
         return;
      }

      target.bonusState = next;
   }



   /**
    * Rebuilds a number from one row of digitTable, weighting the five digits 10000 down to 1,
    * which is the reverse of splitDigits5. For example, the row {0,1,2,0,5} gives 1205.
    */
   private void drawScoreRow(Graphics graphics, int row, int y) {
      int sum = 0;

      for(int i = 0; i < 5; ++i) {
         int acc;
         int digit;
         int weight;
         if (i == 0) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 10000;
         } else if (i == 1) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 1000;
         } else if (i == 2) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 100;
         } else if (i == 3) {
            acc = sum;
            digit = this.digitTable[row][i];
            weight = 10;
         } else {
            if (i != 4) {
               continue;
            }

            acc = sum;
            digit = this.digitTable[row][i];
            weight = 1;
         }

         sum = acc + digit * weight;
      }

      // Width 0 draws the number left-aligned, with no padding columns.
      this.drawNumber(graphics, drawX - 10, y, sum, 0);
      // quizImages 10 and 11 go 28 and 48 pixels right of centre at screenHeight - 86. That row
      // is fixed, whatever y the caller passes.
      GfxUtil.drawImage(graphics, drawX + 28, cMidlet.screenHeight - 14 - 30 - 40 - 45 + 43, this.quizImages[10]);
      GfxUtil.drawImage(graphics, drawX + 48, cMidlet.screenHeight - 14 - 30 - 40 - 45 + 43, this.quizImages[11]);
   }

   /**
    * Draws value with quizImages 0 to 9, one digit every 10 pixels.
    */
   private void drawNumber(Graphics graphics, int x, int y, int value, int width) {
      int remaining = value;

      int len;
      // len counts the decimal digits. For 0 and for negative values it stays 0.
      for(len = 0; remaining > 0; ++len) {
         remaining /= 10;
      }

      // A zero has no digits for the loops below, so a single "0" is drawn at column width - 1.
      // With width 0 that column is x - 10.
      if (value == 0) {
         GfxUtil.drawImage(graphics, x + 10 * (width - 1), y, this.quizImages[0]);
      }

      // Right-aligns within width columns and leaves the leading columns blank rather than
      // zero-filled. Example: 42 with width 5 draws 2 at x+40 and 4 at x+30.
      if (width > len) {
         for(int k = width - 1; k >= width - len; --k) {
            GfxUtil.drawImage(graphics, x + 10 * k, y, this.quizImages[value % 10]);
            value /= 10;
         }

      } else {
         // When the number is as wide as width or wider, it is drawn from x using exactly len
         // columns.
         for(int k = len - 1; k >= 0; --k) {
            GfxUtil.drawImage(graphics, x + 10 * k, y, this.quizImages[value % 10]);
            value /= 10;
         }

      }
   }

   /**
    * Prepares a new board. boardSize grows by one each time, which raises the scoreGain that
    * onRoundEnd awards.
    */
   private void resetRound() {
      ++this.boardSize;
      this.timeLeft = this.maxTime / 4;
      bonusType = 0;
      ballCount = 0;
      // Sprites 23 and 25 are restarted 30 pixels below baselineY. spawnActors and spawnActorsAt
      // use sprites from index 0 upward, so a count above 23 would reuse these slots.
      this.sprites[23].start(drawX, baselineY + 30, 0);
      this.sprites[23].frameIndex = -1;
      this.sprites[25].start(drawX, baselineY + 30, 0);
      this.sprites[25].frameIndex = -1;
      shakeKind = 1;
      shakeElapsed = 0;
   }

   /**
    * outcome 0 is a won round; any other value is a lost one. Both paths set bonusState to 8 and
    * then advance round and bonusAttemptCount.
    */
   private void onRoundEnd(int outcome) {
      int carry = 0;
      baselineY = cMidlet.screenHeight - 14 - 30 - 29;
      if (outcome == 0) {
         this.choosing = true;
         ++this.bonusRounds;
         // An eighth of the gauge is added to bonusTimer2 before the gauge is reduced.
         int i = this.timeLeft / 8;
         this.bonusTimer2 += i;
         this.animTick = 0;
         this.effectTimer = 0;
         this.bonusState = 8;
         // The gauge drops by score plus bonusSum percent of it. Example: score 40 and bonusSum 25
         // take off 40 + 10 = 50.
         this.timeLeft -= score + score * bonusSum / 100;
         ++bonusType;
         int zeroed = 0;
         int base;
         int difficulty;
         int unit;
         // The threshold passed to ruleSet.isExpired depends on the mode. Mode 6 uses 3000 +
         // difficulty*1000, mode 3 uses 4000 + difficulty*500, and every other mode uses 2000 +
         // difficulty*500. Example: mode 3 at difficulty 1 gives 4500.
         if (this.gameMode == 6) {
            base = 3000;
            difficulty = this.level;
            unit = 1000;
         } else {
            base = this.gameMode == 3 ? 4000 : 2000;
            difficulty = this.level;
            unit = 500;
         }

         int target = base + difficulty * unit;
         int size;
         int factor;
         if (GameScreen2.level == 1) {
            size = this.boardSize;
            factor = 20;
         } else {
            size = this.boardSize;
            factor = 10;
         }

         // Example: boardSize 3 gives 30, or 60 when GameScreen2.level is 1.
         scoreGain = size * factor;
         roundScore += scoreGain;
         // A positive bonusPoints is added on every win and starts sprite 20 at baselineY.
         if (bonusPoints > 0) {
            bonusTimer = 0;
            bonusActive = true;
            roundScore += bonusPoints;
            this.sprites[20].start(drawX, baselineY, 0);
            this.sprites[20].frameIndex = -1;
         }

         if (roundScore >= 999999) {
            roundScore = 999999;
         }

         if (this.bonusVisible) {
            bonusB += this.bonusAmount;
         }

         // bonusCount counts consecutive wins while the threshold has not expired. Once it
         // expires, bonusCount resets and bonusPhase becomes 2.
         if (!this.ruleSet.isExpired(target)) {
            ++bonusCount;
         } else {
            bonusCount = 0;
            bonusPhase = 2;
         }

         resultFrame = 0;
         // Set once per game, the first time roundScore passes a positive bestScore.
         if (!bonusAwarded && this.bestScore > 0 && roundScore > this.bestScore) {
            bonusAwarded = true;
         }

         // roundOver is only cleared here, when cMidlet.scaleValue of timeLeft against maxTime on
         // a 100 scale comes out below 70.
         if (cMidlet.scaleValue(this.timeLeft, this.maxTime, 100) < 70) {
            roundOver = false;
         }

         shakeKind = 2;
         shakeElapsed = 0;
         // Challenge 4 is met at 200 points. Setting challengeMode to -1 stops the check from
         // firing again, and forceFinish is only set when the game is not abandoned.
         if (challengeMode == 4 && roundScore >= 200) {
            if (!abandoned) {
               forceFinish = true;
            }

            challengeMode = -1;
         }
      } else {
         this.choosing = false;
         // bonusTimer2 survives a loss once at least one round has been won.
         if (this.bonusRounds <= 0) {
            this.bonusTimer2 = 0;
         }

         this.animTick = 0;
         this.effectTimer = 0;
         this.bonusState = 8;
         // The gauge rises by score minus groupSumC percent of it, then is clamped to maxTime.
         // Example: score 40 and groupSumC 25 add 40 - 10 = 30.
         this.timeLeft += score - score * groupSumC / 100;
         if (this.timeLeft >= this.maxTime) {
            this.timeLeft = this.maxTime;
         }

         bonusCount = 0;
         bonusPhase = 2;
         shakeKind = 3;
         shakeElapsed = 0;
      }

      ++this.round;
      this.cursorOnLast = false;
      this.blinkTimer = 0;
      ++this.bonusAttemptCount;
   }

   /**
    * Places count sprites 7 pixels apart around drawX, 100 pixels above baselineY. Sprites in
    * the first half get a negative random speed and the rest a positive one. Example: count 4 puts
    * them at drawX-14, -7, 0 and +7, with indices 0 and 1 moving negatively.
    */
   private void spawnActors(int count) {
      for(int i = 0; i < count; ++i) {
         int speed = cMidlet.randomRange(1, 6);
         if (i < count / 2) {
            this.sprites[i].start(drawX - 7 * count / 2 + i * 7, baselineY - 100, -speed);
         } else {
            this.sprites[i].start(drawX - 7 * count / 2 + i * 7, baselineY - 100, speed);
         }

         this.sprites[i].frameIndex = cMidlet.randomRange(0, 4);
         this.sprites[i].baseFrame = cMidlet.randomRange(0, 3);
      }

      // The sound plays once per burst, after every sprite has started.
      cMidlet.playSound(0, false);
   }

   /**
    * Same split as spawnActors, but the sprites are packed 2 pixels apart starting at baseX - 20
    * on rowY, and they use higher baseFrame values.
    */
   private void spawnActorsAt(int count, int baseX, int rowY) {
      for(int i = 0; i < count; ++i) {
         int speed = cMidlet.randomRange(1, 6);
         if (i < count / 2) {
            this.sprites[i].start(baseX - 20 + i * 2, rowY, -speed);
         } else {
            this.sprites[i].start(baseX - 20 + i * 2, rowY, speed);
         }

         this.sprites[i].frameIndex = cMidlet.randomRange(1, 4);
         this.sprites[i].baseFrame = cMidlet.randomRange(3, 6);
      }

      cMidlet.playSound(0, false);
   }

   /**
    * The gauge drops by groupSumD percent of score; for example, score 40 and groupSumD 50 take
    * off 20. flashIcon is also added to roundScore.
    */
   private void applyPenalty() {
      this.timeLeft -= score * groupSumD / 100;
      roundScore += flashIcon;
      ++ballCount;
      // Challenge 2 is met once the bonusCount streak reaches targetScore, and only while goals
      // are enabled.
      if (bonusEnabled && challengeMode == 2 && !goalReached && targetScore <= bonusCount) {
         goalReached = true;
      }

      // bonusPending and the zeroed flashTimer start the bonus flash display.
      bonusPhase = 1;
      flashTimer = 0;
      bonusPending = true;
      if (roundScore >= 999999) {
         roundScore = 999999;
      }

   }

   public final void onKeyPressed(int key) {
      // action is the mapped game action, while some checks below use the raw key instead. In
      // MIDP, raw codes 48 to 57 are the keys '0' to '9', 42 is '*' and 35 is '#'.
      int action = cMidlet.mapKeyCode(key);
      int nextState;
      if (drawExtras) {
         switch(menuState) {
         case -1:
            if (action == 6) {
               // The pause menu has rows 0 to 4 and wraps at both ends.
               menuRow = menuRow == 4 ? 0 : menuRow + 1;
               return;
            }

            if (action == 1) {
               menuRow = menuRow == 0 ? 4 : menuRow - 1;
               return;
            }

            // Only action 20 (fire) or raw key 21 (left soft) activates a row. The '*' key resumes the game directly.
            if (action != 20 && key != 21) {
               if (key == Canvas.KEY_STAR) {
                  this.resumeGame();
               }

               return;
            }

            switch(menuRow) {
            case 0:
               this.resumeGame();
               return;
            case 1:
               this.startPhase();
               return;
            case 2:
               resetPhase();
               return;
            case 3:
            // Rows 3 and 4 lead to the same end phase.
            case 4:
               setEndPhase();
            default:
               return;
            }
         case 0:
            this.resumeGame();
            return;
         case 1:
            if (action == 1) {
               // Page 0 cycles option columns 0 to 3; page 1 cycles languages 0 to 5.
               if (optionPage == 0) {
                  optionCol = optionCol == 0 ? 3 : optionCol - 1;
               } else {
                  cMidlet.language = cMidlet.language == 0 ? 5 : cMidlet.language - 1;
               }

               return;
            }

            if (action == 6) {
               if (optionPage == 0) {
                  optionCol = optionCol == 3 ? 0 : optionCol + 1;
               } else {
                  cMidlet.language = cMidlet.language == 5 ? 0 : cMidlet.language + 1;
               }

               return;
            }

            if (action != 20 && key != 21) {
               // Back is only handled on page 0. It returns to the pause menu and drops any popup.
               if (key != -8 && action != 22 || optionPage != 0 || optionPage != 0) {
                  return;
               }

               menuState = -1;
               if (super.flagImages != null) {
                  super.flagImages = null;
                  return;
               }

               return;
            } else {
               if (optionPage == 0) {
                  // Column 0 toggles sound and stops any playing sound when sound is turned off.
                  // Sound 8 is then requested either way.
                  if (optionCol == 0) {
                     cMidlet.soundEnabled = !cMidlet.soundEnabled;
                     if (!cMidlet.soundEnabled) {
                        cMidlet.stopSound();
                     }

                     cMidlet.playSound(8, false);
                     return;
                  }

                  if (optionCol == 1) {
                     // Column 1 counts difficulty down, wrapping from 0 to 4.
                     GameScreen2.difficulty = GameScreen2.difficulty == 0 ? 4 : GameScreen2.difficulty - 1;
                     return;
                  }

                  if (optionCol == 2) {
                     GameScreen2.musicOn = !GameScreen2.musicOn;
                     return;
                  }

                  if (optionCol == 3) {
                     optionPage = 1;
                     return;
                  }

                  return;
               }

               // Confirming on the language page reloads text for the selected language and
               // returns to page 0 with the cursor on the language column.
               optionPage = 0;
               optionCol = 3;
               int chosen = cMidlet.language;
               loadTextLanguage(chosen);
               return;
            }
         case 6:
            if (action != 20 && action != 21) {
               if (action != 22 && key != -8) {
                  return;
               }

               // A back key breaks out of the switch so that menuState is reset to -1 below.
               nextState = -1;
               break;
            }

            cMidlet.switchScreen(GameScreen2.midlet.gameScreen, -1);
            return;
         case 2:
            if (action == 5) {
               // Rows 0 to 7 wrap in both directions.
               optionRow = optionRow == 7 ? 0 : optionRow + 1;
               return;
            }

            if (action == 2) {
               optionRow = optionRow == 0 ? 7 : optionRow - 1;
               return;
            }

            if (key != -8 && action != 22) {
               return;
            }

            nextState = -1;
            break;
         case 7:
            if (action != 20 && action != 21) {
               if (action != 22 && key != -8) {
                  return;
               }

               nextState = -1;
               break;
            }

            midlet.exitApp();
            return;
         default:
            return;
         }

         menuState = nextState;
      } else {
         // Key -6 pauses the game unless a menu is open, the game is abandoned, or the screen is
         // 5, 9 or 15, which handle that key themselves.
         if (!isDemo && !abandoned) {
            if (key == 21) {
               switch(GameScreen2.currentState) {
               case 5:
               case 9:
               case 15:
                  break;
               default:
                  this.pauseGame();
               }
            }
         }

         switch(GameScreen2.currentState) {
         case 5:
            // At the exit prompt, -7 selects choice 1 and -6 or -5 select choice 0. Either one
            // stops the fade-out.
            if (this.bonusState == 13 && this.stageState == 1) {
               int choice;
               switch(key) {
               case 22:
                  fadeOut = false;
                  choice = 1;
                  break;
               case 21:
               case 20:
                  fadeOut = false;
                  choice = 0;
                  break;
               default:
                  return;
               }

               exitChoice = choice;
               return;
            }
            break;
         case 6:
            switch(this.bonusState) {
            case 6:
               // In phase 2 the first key press shows the highlight; later presses do nothing.
               if (this.subMode == 2 && !this.highlightVisible) {
                  this.highlightVisible = true;
                  return;
               }

               return;
            case 7:
               this.cheerTimer = 0;
               this.bonusTicks = 0;
               // In modes other than 4, 6 and 8, '#' or key -8 deletes the last entry. If
               // entryCount is already 0, it goes to -1 and is set back to 0, so slot 0 is
               // cleared.
               if (this.gameMode != 4 && this.gameMode != 8 && this.gameMode != 6) {
                  switch(key) {
                  case -8:
                  case Canvas.KEY_POUND:
                     if (this.entryCount-- <= 0) {
                        this.entryCount = 0;
                     }

                     this.answers[this.entryCount] = -1;
                     BoardPanel target;
                     boolean hasEntries;
                     if (this.entryCount == 0) {
                        hasEntries = false;
                        target = this;
                     } else {
                        hasEntries = true;
                        target = this;
                     }

                     target.cursorOnLast = hasEntries;
                     this.blinkTimer = 0;
                  default:
                  }
               }

               if (this.gameMode == 4) {
                  // Mode 4 accepts '1' to '9' and stores the digit at the current inputPos without
                  // advancing it.
                  if (Canvas.KEY_NUM1 <= key && key <= Canvas.KEY_NUM9) {
                     int digit = key - Canvas.KEY_NUM0;
                     if (this.order.length > this.inputPos) {
                        this.activeSlot = digit;
                        this.answerBuffer[this.inputPos] = this.activeSlot;
                        this.lastInputPos = this.inputPos;
                     }
                  }
               } else if (this.gameMode == 6) {
                  // Mode 6 uses a 64-cell grid, 8 cells wide: actions 5 and 2 move one cell and
                  // 6 and 1 move a whole row. For example, 6 from cell 10 gives 18. Only the
                  // candidate position is computed here; cursor itself is not changed.
                  int pos = this.cursor;
                  int blocked = 0;
                  switch(action) {
                  case 5:
                     pos = pos + 1;
                     break;
                  case 2:
                     --pos;
                     break;
                  case 6:
                     pos += 8;
                     break;
                  case 1:
                     pos -= 8;
                  }

                  // Input is blocked outside cells 0 to 63, when failFlag is 1, or when
                  // answerBuffer is full.
                  if (pos < 64 && pos >= 0 && this.failFlag != 1) {
                     if (this.inputPos > this.answerBuffer.length - 1) {
                        blocked = 1;
                     } else {
                        if (this.cellTypes[pos] != -1) {
                           if (this.cellTypes[pos] == 12) {
                              blocked = 1;
                           }

                           // A typed cell is blocked unless it has type 13 and genCodes[pathStep
                           // + 2] is also 13. Type 12 is blocked either way, and type -1 is always
                           // open.
                           if (this.cellTypes[pos] != 13 || this.cellTypes[pos] == 13 && this.genCodes[this.pathStep + 2] != 13) {
                              blocked = 1;
                           }
                        }

                     }
                  } else {
                     blocked = 1;
                  }

                  if (blocked != 1) {
                     this.lastInputPos = this.inputPos;
                     this.answerBuffer[this.inputPos] = key;
                  }
               } else if (this.subMode == 3 && this.digits.length > this.entryCount && Canvas.KEY_NUM0 <= key && key <= Canvas.KEY_NUM9) {
                  this.activeSlot = key - Canvas.KEY_NUM0;
                  this.answers[this.entryCount] = this.activeSlot;
                  ++this.entryCount;
                  this.blinkTimer = 0;
                  this.displayMode = 0;
                  this.digitEntered = true;
                  this.blinkTimer = 0;
                  cMidlet.playSound(29, true);
               }

               markFullRepaint();
               break;
            case 17:
               int mapped;
               // Confirming here clears abandoned and sets GameScreen2.level to 0; -7 instead
               // switches the screen.
               if ((mapped = cMidlet.mapKeyCode(key)) == 20 || mapped == 21) {
                  this.highlightVisible = true;
                  abandoned = false;
                  GameScreen2.level = 0;
               } else if (mapped == 22) {
                  cMidlet.switchScreen(midlet.gameScreen, 0);
               }
            }
            break;
         case 9:
            switch(key) {
            case 21:
            case 20:
               // Confirm clears the round progress fields before moving to the mode-select screen.
               this.timeLeft = 0;
               this.choosing = false;
               this.round = 1;
               this.answers = null;
               this.entryCount = 0;
               this.animTick = 0;
               this.lastCell = 0;
               this.bonusTimer2 = 0;
               this.bonusRounds = 0;
               changeState(10);
               break;
            default:
               return;
            }

            return;
         case 10:
            // Keys '1' to '8' choose gameMode 1 to 8, and the state is then rebuilt for that mode.
            if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM8) {
               this.gameMode = key - Canvas.KEY_NUM0;
               this.resetState();
               return;
            }

            return;
         case 15:
            switch(key) {
            case 21:
            case 20:
            case Canvas.KEY_NUM5:
               // Confirm or '5' clears the same fields, moves to screen 5 with mode 1 and finishes
               // the round. The end images are then released before System.gc is called.
               this.timeLeft = 0;
               this.choosing = false;
               this.round = 1;
               this.answers = null;
               this.entryCount = 0;
               this.animTick = 0;
               this.lastCell = 0;
               this.bonusTimer2 = 0;
               this.bonusRounds = 0;
               changeState(5);
               this.stageState = 1;
               finishRound();
               this.gameOverImages = null;
               System.gc();
               break;
            default:
               return;
            }
         }
      }

   }

	/*
	 * Runs one tick of a family of timed counting and arithmetic puzzles as a state machine on the
	 * inherited currentState. State 5 builds the next puzzle for the current gameMode: it stores the
	 * expected answer as decimal digits in digits, gives answers one empty slot per digit, and then
	 * moves to state 6. State 6 dispatches on bonusState. 6 plays the intro, 7 runs the timed answer
	 * phase, and 8 plays a post-round sequence that returns to state 5, with 14 and 17 as short
	 * bridges. State 15 animates the time-out dialog, and every tick ends by advancing playing sprites
	 * and redrawing.
	 */
	
	/**
	 * Fields such as currentState, level, drawX, drawY, cursorX, cursorY, menuX,
	 * buttonMapA and frameCount are not declared here and reach onUpdate() through GameScreen2. Each
	 * animation that needs its own interval has a separate Stopwatch field.
	 */
    /**
     * Each call advances every running animation by at most one step, and only when its clock
     * reports expiry. Animation speed therefore depends on both the clock intervals and how often
     * onUpdate() is called.
     */
    public final void onUpdate() {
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
        if (drawExtras) {
            markFullRepaint();
            return;
        }

        // currentState 5 builds a puzzle and 6 plays it. 9 and 10 only redraw, and 15 shows the
        // time-out dialog.
        switch (currentState) {
            case 5: {
                // Clearing the entry state and dropping answers before System.gc() lets the
                // previous puzzle's arrays be reclaimed before new ones are allocated.
                this.entryCount = 0;
                this.activeSlot = -1;
                this.answers = null;
                System.gc();
                this.blinkTimer = 0;
                this.cursorOnLast = false;

                // Stage-end animation. With fadeOut, bobIndex stops at 7 with sounds at 4 and
                // 6. Otherwise it runs to the last bobOffsets entry, with a sound four entries
                // before the end. At the last entry, choice 0 releases assets and any other choice
                // switches to midlet.gameScreen. Each puzzle branch below then returns early because
                // stageState is 1 or 2.
                if (this.bonusState == 13 && (this.stageState == 1 || this.stageState == 2)) {
                    if (fadeOut) {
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
                            if (exitChoice == 0) {
                                releaseAssets();
                            } else {
                                cMidlet.switchScreen(midlet.gameScreen, 0);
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
                    markFullRepaint();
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
                    if (complexity > 3 && GameScreen2.level != 1) {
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
                    this.digitTable[0] = splitDigits5(t2);
                    this.digitTable[1] = splitDigits5(t3);
                    switch (op) {
                        case 1:
                            this.cellCount = 1;
                            this.digitTable[2] = splitDigits5(t2 + t3);
                            break;
                        case 2:
                            this.cellCount = 2;
                            this.digitTable[2] = splitDigits5(t2 - t3);
                            break;
                        case 3:
                            this.cellCount = 14;
                            this.digitTable[2] = splitDigits5(t2 * t3);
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
                    this.digits = splitDigits(value, length);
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
                    // Above level 3, unless difficulty is 1, a roll may lower the tier by 1, 2 or
                    // 3. Starting above 3 keeps the result at 1 or more, so the switch below
                    // always matches.
                    if (this.level > 3 && GameScreen2.level != 1) {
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
                        this.digits = splitDigits(value, 2);
                        this.answers = null;
                        this.answers = new int[2];
                    } else {
                        this.digits = splitDigits(value, 1);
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
                    if (this.boardSize > 3 && GameScreen2.level != 1) {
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
                        // dotSteps steps. Any other direction leaves the dot on its spot from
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
                        this.digits = splitDigits(value, 4);
                        this.answers = null;
                        this.answers = new int[4];
                    } else if (value >= 100) {
                        this.digits = splitDigits(value, 3);
                        this.answers = null;
                        this.answers = new int[3];
                    } else if (value >= 10) {
                        this.digits = splitDigits(value, 2);
                        this.answers = null;
                        this.answers = new int[2];
                    } else {
                        this.digits = splitDigits(value, 1);
                        this.answers = null;
                        this.answers = new int[1];
                    }
                } else if (gameMode == 4) {
                    if (stageState == 1 || stageState == 2) {
                        this.bonusState = 13;
                        return;
                    }
                    this.delay = 100;
                    int cellLimit = 0;
                    // The first round starts with revealState 0, and later rounds start at 1.
                    this.revealState = (this.round != 1) ? 1 : 0;
                    this.gridFlags = new byte[9][5];
                    int diff = (this.boardSize > 10) ? this.boardSize - 5 : (this.boardSize + 1) / 2;
                    // A roll may lower diff by 2 or 1, or leave it unchanged. boardSize above 3
                    // gives a diff of at least 2, so the result never drops below case 0.
                    if (this.boardSize > 3 && GameScreen2.level != 1) {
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
                    this.cellData[0][0] = this.leftClockX;
                    this.cellData[0][1] = this.leftClockY - 23;
                    this.cellData[0][2] = 0;
                    this.cellData[0][3] = 1;
                    this.cellData[2][0] = this.leftClockX;
                    this.cellData[2][1] = this.leftClockY - 17;
                    this.cellData[2][2] = 0;
                    this.cellData[2][3] = 1;
                    this.cellData[1][0] = this.rightClockX;
                    this.cellData[1][1] = this.rightClockY - 23;
                    this.cellData[1][2] = 0;
                    this.cellData[1][3] = 1;
                    this.cellData[3][0] = this.rightClockX;
                    this.cellData[3][1] = this.rightClockY - 17;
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
                    if (this.boardSize > 3 && GameScreen2.level != 1) {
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
                    if (this.boardSize > 3 && GameScreen2.level != 1) {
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
                    this.spawnClock = 0;
                    this.fallerRow = this.fallerRow2 = this.fallerRow3 = 0;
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
                    this.scriptPos = this.scriptPos2 = this.scriptPos3 = 0;
                    // splitDigits(5, 1) fills digits until state 6 replaces it with the lanes'
                    // total once they empty.
                    this.digits = splitDigits(5, 1);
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
                    // The board is 8 squares of 18 pixels, 144 in all, centred on drawX and
                    // drawY. cursor 10 is row 1, column 2, so the cursor sits at rootX + 43,
                    // rootY + 17.
                    int rootX = drawX - 72;
                    int rootY = drawY - 72;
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
                // Every mode starts its intro with shrinkStep 0 and a fresh stopwatchA mark.
                this.shrinkStep = 0;
                this.stopwatchA.markTime();
                changeState(6);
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
                            if (GameScreen2.level == 2) {
                                computeTarget();
                            } else {
                                if (luck < 51) {
                                    computeTarget();
                                } else
                                    this.highlightVisible = true;
                            }
                        } else if (this.subMode == 2) {
                            // The cycle waits 11 ticks, then advances one highlight every 800 ms
                            // on stopwatchG. Step 4 shortens the state 7 interval and plays a different
                            // sound. Step 5 ends the hint, sets subMode 3 and revealState 1, and
                            // mode 4 plays its reveal sound.
                            if (this.highlightVisible) {
                                this.waitTimer++;
                                if (this.waitTimer > 10) {
                                    this.waitTimer = 0;
                                    this.timeUp = true;
                                }
                                if (this.timeUp) {
                                    if (this.stopwatchG.isExpired(800)) {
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
                                if (this.stopwatchA.isExpired(80)) {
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
                                // delay and under six steps moves one dotSteps step toward
                                // its spot. Sounds play at 5 and 12, and at 15 the answer phase
                                // starts while the dots keep settling.
                                if (this.stopwatchE.isExpired(30)) {
                                    if (this.moveCount < 20) {
                                        for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                            if (this.dotPositions[idx][6] <= this.moveCount && this.dotPositions[idx][4] < 6) {
                                                switch (this.dotPositions[idx][3]) {
                                                    case 1:
                                                        this.dotPositions[idx][0] = this.dotPositions[idx][0] - dotSteps[this.dotPositions[idx][4]];
                                                        break;
                                                    case 2:
                                                        this.dotPositions[idx][0] = this.dotPositions[idx][0] + dotSteps[this.dotPositions[idx][4]];
                                                        break;
                                                    case 3:
                                                        this.dotPositions[idx][1] = this.dotPositions[idx][1] + dotSteps[this.dotPositions[idx][4]];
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
                                // The reveal lasts four stopwatchA expirations. difficulty 1 uses 200 +
                                // 10 * boardSize ms each, so 250 ms on board 5, and other
                                // difficulties use twice that.
                                if (GameScreen2.level == 1) {
                                    if (this.stopwatchA.isExpired(200 + this.boardSize * 10)) {
                                        this.timerA++;
                                        if (this.timerA > 3) {
                                            this.revealState = 2;
                                            this.timerA = 0;
                                            cMidlet.playSound(12, false);
                                        }
                                    }
                                } else {
                                    if (this.stopwatchA.isExpired(400 + this.boardSize * 20)) {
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
                                // stopwatchA expires.
                                this.scoreB[0] = this.baseCode;
                                this.cellData[0][3] = 0;
                                this.cellData[2][3] = 0;
                                this.scoreB[0] = this.baseCode;
                                this.cellData[1][3] = 0;
                                this.cellData[3][3] = 0;
                                if (this.stopwatchA.isExpired(0)) {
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
                                            this.digits = splitDigits(diff, 4);
                                            this.answers = null;
                                            this.answers = new int[4];
                                        } else if (diff >= 100) {
                                            this.digits = splitDigits(diff, 3);
                                            this.answers = null;
                                            this.answers = new int[3];
                                        } else if (diff >= 10) {
                                            this.digits = splitDigits(diff, 2);
                                            this.answers = null;
                                            this.answers = new int[2];
                                        } else {
                                            this.digits = splitDigits(diff, 1);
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
                                if (this.stopwatchG.isExpired(0)) {
                                    this.spawnClock++;
                                }
                                this.delay = 10;
                                // Mode 0 runs its lane step every 10 ms. animTick cycles 0, 1, 2
                                // for drawing.
                                if (this.stopwatchA.isExpired(this.delay) && gameMode == 0) {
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
                                    // On every fifth spawnClock tick, each open lane reads its next
                                    // script byte, wrapping at 20. A 0 places the lane's next
                                    // faller and advances its cursor, which also wraps.
                                    if (!this.lane1Cleared && this.spawnClock % 5 == 0) {
                                        if (this.scriptPos > this.script.length - 1)
                                            this.scriptPos = 0;
                                        if (this.script[this.scriptPos++] == 0) {
                                            if (this.lane1Count < this.fallersA.length && this.fallersA.length > this.fallerRow) {
                                                layoutLeft(this.fallersA[this.fallerRow]);
                                                this.fallerRow++;
                                            }
                                            if (this.fallerRow > this.fallersA.length - 1)
                                                this.fallerRow = 0;
                                        }
                                    }
                                    if (this.colIndex != 0 && !this.lane2Cleared && this.spawnClock % 5 == 0) {
                                        if (this.scriptPos2 > this.script.length - 1)
                                            this.scriptPos2 = 0;
                                        if (this.script[this.scriptPos2++] == 0) {
                                            if (!this.lane2Cleared && this.lane2Count < this.fallersC.length && this.fallersC.length > this.fallerRow2) {
                                                layoutRight(this.fallersC[this.fallerRow2]);
                                                this.fallerRow2++;
                                            }
                                            if (this.fallerRow2 > this.fallersC.length - 1)
                                                this.fallerRow2 = 0;
                                        }
                                    }
                                    if (this.centerMode != 0 && !this.lane3Cleared && this.spawnClock % 5 == 0) {
                                        if (this.scriptPos3 > this.script.length - 1)
                                            this.scriptPos3 = 0;
                                        if (this.script[this.scriptPos3++] == 0) {
                                            if (!this.lane3Cleared && this.centerCount < this.fallersB.length && this.fallersB.length > this.fallerRow3) {
                                                layoutCenter(this.fallersB[this.fallerRow3++]);
                                            }
                                            if (this.fallerRow3 > this.fallersB.length - 1)
                                                this.fallerRow3 = 0;
                                        }
                                    }
                                    // Inward left-lane items move right by their speed until they
                                    // pass drawX - 40. Their value is then added to maxSlots,
                                    // and they stop. Outward items move left and subtract their
                                    // value once they are 20 pixels past the left edge.
                                    for (int idx = 0; idx < this.fallersA.length; idx++) {
                                        if (this.fallersA[idx][0] != 0) {
                                            if (this.fallersA[idx][4] == 0) {
                                                if (this.fallersA[idx][1] >= drawX - 40) {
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
                                                if (this.fallersA[idx][1] <= cursorX - 20) {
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
                                    // drawX + 40, and outward items leave 20 pixels past the
                                    // right edge.
                                    if (this.colIndex != 0) {
                                        for (int idx = 0; idx < this.fallersC.length; idx++) {
                                            if (this.fallersC[idx][0] != 0) {
                                                if (this.fallersC[idx][4] == 0) {
                                                    if (this.fallersC[idx][1] <= drawX + 40) {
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
                                                    if (this.fallersC[idx][1] >= cursorX + menuX + 20) {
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
                                    // once y reaches drawY - 15.
                                    if (this.centerMode != 0) {
                                        for (int idx = 0; idx < this.fallersB.length; idx++) {
                                            if (this.fallersB[idx][0] != 0) {
                                                if (this.fallersB[idx][4] == 0) {
                                                    if (this.fallersB[idx][2] >= drawY - 15) {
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
                                                    if (this.fallersB[idx][2] <= cursorY + 20) {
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
                                            this.digits = splitDigits(total, 3);
                                            this.answers = null;
                                            this.answers = new int[3];
                                        } else if (total >= 10) {
                                            this.digits = splitDigits(total, 2);
                                            this.answers = null;
                                            this.answers = new int[2];
                                        } else {
                                            this.digits = splitDigits(total, 1);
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
                                // Mode 6 reveal. Phase 0 counts cellBase across levelCells and
                                // starts a looping sound from the third step. Phase 1 clears every
                                // square whose genCodes entry is not start or goal. Phase 3 starts
                                // the answer phase with a 30 ms step.
                                if (this.stopwatchA.isExpired(this.delay)) {
                                    if (this.cellPhase == 0) {
                                        this.cellBase++;
                                        if (this.cellBase > 2)
                                            cMidlet.playSound(8, true);
                                        if (this.cellBase > this.levelCells.length - 2) {
                                            this.cellPhase = 1;
                                            this.cellBase = 0;
                                        }
                                    } else if (this.cellPhase == 1) {
                                        if (this.genCodes[this.cellBase] != 12 && this.genCodes[this.cellBase] != 13) {
                                            this.levelCells[this.cellBase] = 0;
                                        }
                                        if (this.cellBase++ > this.levelCells.length - 2) {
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
                            if (this.highlightVisible && this.stopwatchG.isExpired(this.roundTimeout)) {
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
                            // scaleValue reports 70 or more, roundOver is set, with a sound when
                            // buttonMapA[23] ends in 2. spinFrame cycles 0 to 2.
                            if (this.stopwatchA.isExpired(500 - bonusBase)) {
                                this.timeLeft++;
                                int percentage = cMidlet.scaleValue(this.timeLeft, this.maxTime, 100);
                                if (!roundOver && percentage >= 70) {
                                    if (buttonMapA[23] % 10 == 2) {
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
                                this.gameOverImages = new Image[13];
                                loadGameOverImages();
                                changeState(15);
                                this.dialogType = 0;
                                this.paintFrameIdx = 0;
                                this.facingLeft = true;
                                this.introPos = 0;
                                this.timeLeft += 5;
                                if (this.timeLeft >= this.maxTime) {
                                    this.timeLeft = this.maxTime;
                                }
                            }
                            // A partial entry left idle for 16 expirations of stopwatchF's 100 ms
                            // interval is scored as wrong.
                            if (this.cursorOnLast) {
                                if (this.stopwatchF.isExpired(100)) {
                                    this.blinkTimer++;
                                }
                                if (this.blinkTimer > 15) {
                                    this.blinkTimer = 0;
                                    onRoundEnd(1);
                                    this.cursorOnLast = false;
                                }
                            }
                            if (this.stopwatchB.isExpired(this.introWindow)) {
                                this.cheerTimer++;
                            }
                            if (this.stopwatchG.isExpired(this.bonusWindow)) {
                                this.bonusTicks++;
                            }
                            // After a digit is entered, displayMode advances every 50 ms. Mode 4
                            // finishes after 4 steps, and the other modes evaluate after 6.
                            if (this.digitEntered && this.stopwatchC.isExpired(50)) {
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
                                int n = (GameScreen2.level == 1) ? 15 : 20;
                                if (this.stopwatchE.isExpired(30)) {
                                    if (this.moveCount > n + this.boardSize) {
                                        for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                            switch (this.dotPositions[idx][3]) {
                                                case 1:
                                                    this.dotPositions[idx][0] = this.dotPositions[idx][0] + dotSteps[this.dotPositions[idx][4]];
                                                    break;
                                                case 2:
                                                    this.dotPositions[idx][0] = this.dotPositions[idx][0] - dotSteps[this.dotPositions[idx][4]];
                                                    break;
                                                case 3:
                                                    this.dotPositions[idx][1] = this.dotPositions[idx][1] - dotSteps[this.dotPositions[idx][4]];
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
                            if (this.stopwatchD.isExpired(10)) {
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
                                                // using its row (cell - 1) / 3 and column
                                                // (cell - 1) % 3 at 48-pixel spacing plus its
                                                // wobble. The cell's value goes
                                                // into digits and answers so it is shown. The cell
                                                // is marked and the display timer starts. A wrong
                                                // pick ends the round as wrong and restarts the
                                                // order.
                                                if (this.order[this.orderIndex][0] == cell) {
                                                    int col = (cell - 1) % 3;
                                                    int row = (cell - 1) / 3;
                                                    spawnActorsAt(6, drawX - 57 + col * 48 + this.gridFlags[cell - 1][3], drawY - 67 + row * 40);
                                                    this.orderIndex++;
                                                    this.choosing = true;
                                                    this.digits = null;
                                                    this.answers = null;
                                                    this.gridFlags[this.activeSlot - 1][2] = 1;
                                                    if (this.gridFlags[cell - 1][1] >= 10) {
                                                        this.digits = splitDigits(this.gridFlags[cell - 1][1], 2);
                                                        this.answers = new int[2];
                                                        this.answers[0] = this.digits[0];
                                                        this.answers[1] = this.digits[1];
                                                    } else {
                                                        this.digits = splitDigits(this.gridFlags[cell - 1][1], 1);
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
                                // Consumes one queued move when no slide is running. The arrow
                                // codes and keypad 2, 4, 6 and 8 share cases,
                                // and each pair sets direction, the cursor step, and the
                                // base piece kind.
                                if (gameMode == 6) {
                                    if (!this.flipToggle && this.lastInputPos == this.inputPos && this.answerBuffer[this.inputPos] != -100) {
                                        cMidlet.playSound(12, false);
                                        this.inputPos++;
                                        switch (this.answerBuffer[this.inputPos - 1]) {
                                            case 5:
                                            case Canvas.KEY_NUM6:
                                                this.direction = 2;
                                                this.cursor++;
                                                this.flipToggle = true;
                                                this.nextKind = 3;
                                                this.pathStep++;
                                                break;
                                            case 2:
                                            case Canvas.KEY_NUM4:
                                                this.direction = 1;
                                                this.cursor--;
                                                this.flipToggle = true;
                                                this.nextKind = 0;
                                                this.pathStep++;
                                                break;
                                            case 6:
                                            case Canvas.KEY_NUM8:
                                                this.direction = 3;
                                                this.cursor += 8;
                                                this.flipToggle = true;
                                                this.nextKind = 6;
                                                this.pathStep++;
                                                break;
                                            case 1:
                                            case Canvas.KEY_NUM2:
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
                                        // checks it against the expected genCodes entry at
                                        // pathStep, which must equal kind + 2. A mismatch marks
                                        // the square -2 and flags failure. Entering the goal
                                        // starts the hold before scoring.
                                        if (this.cellTypes[this.cursor] != 12 && this.cellTypes[this.cursor] != 13 && this.cellTypes[this.cursor] == -1) {
                                            this.cellTypes[this.cursor] = this.nextKind;
                                            if (this.genCodes[this.pathStep] != this.cellTypes[this.cursor] + 2) {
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
                                        // at 5, the value genCodes was checked against.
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
                                                    this.bonusRounds++;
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
                                                if (this.bonusRounds <= 0)
                                                    this.bonusTimer2 = 0;
                                                this.effectTimer = 0;
                                                this.bonusState = 8;
                                                this.timeLeft += (score - score * groupSumC / 100) / 2;
                                                if (this.timeLeft >= this.maxTime)
                                                    this.timeLeft = this.maxTime;
                                                bonusCount = 0;
                                                bonusPhase = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Shared per-tick effects. The shake phase ends once shakeElapsed passes
                        // 10; the sprites advance with every state's, after the switch.
                        if (active) {
                            advanceFrame();
                        }
                        updateBonus();
                        if (shakeKind != 0) {
                            shakeElapsed++;
                            if (shakeElapsed > 10)
                                shakeKind = 0;
                        }
                        markFullRepaint();
                        break;
                    // Post-round sequence. lastCell counts its ticks, and at 30 the next puzzle is
                    // built. Mode 5 dots keep retracing meanwhile, every 10 ms.
                    case 8: {
                        if (gameMode == 5 && this.stopwatchE.isExpired(10)) {
                            if (this.moveCount > 20 + this.boardSize) {
                                for (int idx = 0; idx < this.dotPositions.length; idx++) {
                                    switch (this.dotPositions[idx][3]) {
                                        case 1:
                                            this.dotPositions[idx][0] = this.dotPositions[idx][0] + dotSteps[this.dotPositions[idx][4]];
                                            break;
                                        case 2:
                                            this.dotPositions[idx][0] = this.dotPositions[idx][0] - dotSteps[this.dotPositions[idx][4]];
                                            break;
                                        case 3:
                                            this.dotPositions[idx][1] = this.dotPositions[idx][1] - dotSteps[this.dotPositions[idx][4]];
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
                                        this.sprites[22].start(drawX, baselineY, 0);
                                        this.sprites[22].frameIndex = -1;
                                        this.sprites[25].start(drawX, baselineY, 0);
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
                                        applyPenalty();
                                        spawnActors(20);
                                    }
                                    if (this.bonusVisible && this.choosing) {
                                        this.sprites[26].start(cursorX + menuX - 30, baselineY, 0);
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
                                    this.parity = GameScreen2.frameCount % 2;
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
                                this.bonusAmount = this.bonusAttemptCount % 2 + 1;
                            }
                            this.lastCell = 0;
                            changeState(5);
                        }
                        advanceFrame();
                        updateBonus();
                        if (shakeKind != 0) {
                            shakeElapsed++;
                            if (shakeElapsed > 10)
                                shakeKind = 0;
                        }
                        break;
                    }
                    // Bridges mode 0 into the answer phase on the first 30 ms stopwatchG expiry.
                    case 14:
                        if (this.stopwatchG.isExpired(30)) {
                            this.endTimer++;
                            if (this.endTimer > 0) {
                                this.endTimer = 0;
                                this.bonusState = 7;
                                this.ruleSet.markTime();
                            }
                            markFullRepaint();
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
                markFullRepaint();
                break;
            }
            case 9:
                markFullRepaint();
                break;

            case 10:
                markFullRepaint();
                break;

            // Time-out dialog. dialogType steps every 200 ms, with sounds at 3 and 5. Past 5,
            // introPos moves up to 32 and back down to 15 repeatedly, with facingLeft marking the
            // direction.
            case 15:
                if (this.stopwatchA.isExpired(200)) {
                    this.dialogType++;
                    if (this.dialogType == 3)
                        cMidlet.playSound(14, false);
                    else if (this.dialogType == 5)
                        cMidlet.playSound(11, false);
                }
                if (this.dialogType > 5) {
                    this.paintFrameIdx++;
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
                markFullRepaint();
                break;
        }
        // Runs in every state: advances each playing sprite by one frame, then redraws.
        for (int idx = 0; idx < 27; idx++) {
            if (this.sprites[idx].playing) {
                this.sprites[idx].update();
            }
        }
        markFullRepaint();
    }

	/**
	 * Builds a randomly generated path board and advances a staged bonus value for the game screen.
	 * generatePath walks a random route over an 8-wide grid whose outer ring is pre-marked as
	 * occupied. It stores start and end markers, one direction code per step and the two end cells in
	 * genCodes. decodeBoard retries generatePath and turns genCodes into a square board of codes, plus
	 * the visited cells in walk order in levelCells and levelPath. The static occupied grid is shared
	 * between generatePath and hasFreeNeighbor, and buildPermutation separately yields a randomized
	 * visiting order of a 5x5 grid.
	 */
    /**
     * The count cycles through 0 to 3 and draws one random number when it is 0
     */
    private static void advanceFrame()
    {
        if (frameStep == 0)
        {
            cMidlet.randomRange(0, 3);
            frameStep++;
        }
        else if (++frameStep > 3)
        {
            frameStep = 0;
        }
    }

    private void updateBonus()
    {
        // The bonus value grows, decays and resets to zero by phase
        if (active)
        {
            switch (bonusPhase)
            {
                case 1:   // Growth phase: add bonusStep until the counter reaches its limit
                    // Each call adds one step, so after bonusStepLimit calls the value has grown
                    // by bonusStep*bonusStepLimit, e.g. 5 calls of step 4 add 20.
                    if (bonusCounter < bonusStepLimit)
                    {
                        bonusValue += bonusStep;
                        bonusCounter++;
                        break;
                    }
                    else
                    {
                        if (bonusCount > 1)
                        {
                            // The test uses bonusCount-1, so with a level parameter of 3 it fires
                            // for counts 4, 7, 10 and so on.
                            if ((bonusCount - 1) % GameScreen2.frameDelays[(19 + itemIndex2)*2] == 0)
                            {
                                bonusPhase = 3;
                                bannerActive = true;
                                // When the last digit of buttonMapA[18] is 2, a random amount is
                                // added to the current value; otherwise the value resets to
                                // bonusBasePts.
                                bannerIcon = GameScreen2.buttonMapA[18] % 10 == 2 ? bannerIcon + cMidlet.randomRange(5, 10) : bonusBasePts;
                                roundScore += bannerIcon;
                                // Places slot 24 at 30 px left of the view's right edge and 100 px
                                // above its bottom.
                                sprites[24].start(GameScreen2.cursorX + GameScreen2.menuX - 30, GameScreen2.cursorY + GameScreen2.menuY - 100, 0);
                                sprites[24].frameIndex = -1;
                                break;
                            }
                        }
                        // If the check does not fire, the bonus goes idle and the step counter
                        // restarts.
                        bonusPhase = 0;
                        bonusCounter = 0;
                    }
                break;
                case 2:  // Decay phase: subtract bonusStep
                    bonusValue -= bonusStep;
                    // Crossing zero hands over to phase 3, which on the next call forces the value
                    // to exactly 0 instead of leaving a negative remainder.
                    if (bonusValue <= 0)
                    {
                        bonusPhase = 3;
                        break;
                    }
                    break;
                case 3:  // Clearing phase
                    bonusValue = 0;
                    bonusPhase = 0;
                    bonusCounter = 0;
                break;
            }
        }
    }


    /**
     * Generates a path and writes cell values into a limit x limit board by the path codes
     * The start gets 12, the end 13, other path cells take the values read in turn from genCodes
     */
    private byte[][] decodeBoard(int limit)
    {
        int len = 0;
        // Tries to generate a path, up to 100 attempts
        for (int attempt = 0; attempt < 100; attempt++)
        {
            int result = generatePath();
            if (result != -1)
            {
                len = result;
                break;
            }
        }
        levelCells = null;
        levelCells = new byte[len];
        levelPath = null;
        levelPath = new byte[len];

        int size = limit;
        byte[][] board = new byte[size][size];
        byte[] base = new byte[size * size];
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++)
                board[i][j] = 0;

        for (int i = 0; i < base.length; i++)
            base[i] = 0;

        // generatePath returns its array length minus 2, so genCodes[len] is the start cell,
        // genCodes[len+1] the end cell and genCodes[len-1] the 13 marker.
        byte tile = genCodes[len];
        int idx = 0;
        // Direction codes sit at genCodes[1..len-2] and each of those steps advances write along
        // with i, so write equals i and each cell receives the code of the move that entered it.
        int write = 1;
        int cursor = tile;
        base[tile] = 12;
        levelCells[0] = genCodes[len];
        idx++;
        // The last step also stores the end cell at index len-2, so the last two entries of
        // levelCells name the same cell.
        levelCells[len - 1] = genCodes[len + 1];

        for (int i = 1; i < len; i++)
        {
            // Codes 2, 5, 8 and 11 move -1, +1, +8 and -8 on the 8-wide numbering: left, right,
            // down, up.
            switch (genCodes[i])
            {
                case 2:
                    tile--;
                    cursor--;
                    levelCells[idx] = tile;
                    base[cursor] = genCodes[write];
                    write++;
                    idx++;
                continue;
                case 5:
                    tile++;
                    cursor++;
                break;
                case 8:
                    tile += 8;
                    cursor += 8;
                break;
                case 11:
                    tile -= 8;
                    cursor -= 8;
                break;
                // Reached only at i = len-1; the end cell, which already holds its entering code,
                // is overwritten with 13.
                case 13:
                    if (genCodes[len - 2] == 2)
                        cursor--;
                    else if (genCodes[len - 2] == 5)
                        cursor++;
                    else if (genCodes[len - 2] == 8)
                        cursor += 8;
                    else
                    {
                        if (genCodes[len - 2] == 11)
                            cursor -= 8;
                    }
                    base[genCodes[genCodes.length - 1]] = 13;
                continue;
                default:
                continue;
            }
            // Example: start 27 with codes 5 then 8 writes 5 at base[28] and 8 at base[36], and
            // appends 28 and 36 to levelCells.
            levelCells[idx++] = tile;
            base[cursor] = genCodes[write++];
        }

        int i = 0;
        // board[r][c] takes base[r*size+c]; cell numbers advance by 8 per row, so board rows
        // follow the path rows when size is 8.
        for (int r = 0; r < size; r++)
        {
            for (int c = 0; c < size; c++)
            {
                board[r][c] = base[i];
                i++;
            }
        }
        for (int s = 0; s < levelCells.length; s++)
            levelPath[s] = levelCells[s];
        return board;
    }

    /**
     * Randomly generates a path in the 8x8 grid that avoids occupied cells and writes it to genCodes
     * Returns the path array length minus 2 on success, or -1 when four tries at one step all fail
     */
    private int generatePath()
    {
        int dir = 0;
        int n = this.boardSize;
        // For boards above 3 the length basis shrinks at random: draws above 9 subtract 3, above 7
        // subtract 2, above 4 subtract 1, smaller draws keep it.
        if (this.boardSize > 3)
        {
            dir = cMidlet.randomRange(1, 11);
            if (dir > 9)
                n -= 3;
            else if (dir > 7)
                n -= 2;
            else if (dir > 4)
                n -= 1;
        }

        int lim = 0;
        // Example: n = 5 gives an array of 13, so steps fill indices 1..9 and the method returns
        // 11; n = 10 gives an array of 20.
        if (n < 9)
            lim = n + 4 + 4;
        else
            lim = n * 2 - 4 + 4;
        byte[] path = new byte[lim];
        occupied = new byte[64];

        dir = cMidlet.randomRange(0, 4);
        // dir 0..3 maps to 27, 28, 35 and 36, the four central cells; e.g. dir 3 gives 27+8+1 =
        // 36.
        byte cur = (byte)(27 + (dir / 2) * 8 + (dir % 2));

        // Marking the outer ring keeps every accepted cell inside 9..54, so the ±1 and ±8 lookups
        // here and in hasFreeNeighbor stay inside the array.
        for (int i = 0; i < occupied.length; i++)
            if (i < 8 || i > 56 || (i + 1) % 8 == 0 || i % 8 == 0)
                occupied[i] = 1;    // border cells count as occupied
            else
                occupied[i] = 0;

        occupied[cur] = 1;

        path[0] = 12;
        path[path.length - 3] = 13;
        path[path.length - 2] = cur;

        // Index order is left, down, right, up; d is the move kind switched on below and encoded
        // as 2+d*3.
        byte[] dirTable = new byte[4];
        dirTable[1] = 2;
        dirTable[2] = 1;
        dirTable[3] = 3;

        for (int i = 1; i < path.length - 3; i++)
        {
            byte prev = cur;
            int found = 0;
            byte offset = 0;
            int tries = 0;

            for (int j = 0; j < 4; j++)
            {
                if (found == 0)
                {
                    // The first direction is drawn once per step; later tries rotate through the
                    // table from it so all four directions get a turn.
                    offset = (byte)cMidlet.randomRange(0, 4);
                    found = 1;
                }

                byte d = dirTable[offset % 4];
                switch (d)
                {
                    case 1:
                        cur++;
                    break;
                    case 0:
                        cur--;
                    break;
                    case 3:
                        cur -= 8;
                    break;
                    case 2:
                        cur += 8;
                    break;
                }

                if (occupied[cur] == 0)
                {
                    // An empty cell with no free neighbour would leave the next step nowhere to
                    // go, so it is rejected too.
                    if (hasFreeNeighbor(cur))
                    {
                        // d 0..3 becomes 2, 5, 8 or 11, the codes decodeBoard switches on.
                        path[i] = (byte)(2 + d * 3);
                        prev = cur;
                        occupied[prev] = 1;
                        break;
                    }
                    cur = prev;
                }
                else
                    cur = prev;

                tries++;
                // The fourth failure means every direction from this cell was rejected, so the
                // whole path is discarded.
                if (tries > 3)
                    return -1;   // retry limit exceeded, the path is invalid
                offset++;
            }
        }

        // The final cur is the end cell, read by decodeBoard as genCodes[len+1].
        path[path.length - 1] = cur;
        lim = path.length;
        genCodes = null;
        genCodes = new byte[lim];
        for (int k = 0; k < path.length; k++)
            genCodes[k] = path[k];
        return lim - 2;
    }

    /**
     * Checks the four orthogonal neighbours in the shared grid; pos must be an interior cell so
     * that pos-8 and pos+8 stay in range.
     */
    private static boolean hasFreeNeighbor(byte pos)
    {
        if (occupied[pos - 8] == 0)
            return true;
        if (occupied[pos + 8] == 0)
            return true;
        if (occupied[pos - 1] == 0)
            return true;
        if (occupied[pos + 1] == 0)
            return true;
        return false;
    }

	/*
	 * Fills this screen's image arrays from named image packs and draws a number along the bottom of
	 * the screen. Each loader calls loadImagePack, which returns the loop bound, then reads frames by
	 * index through the inherited loader and closes the pack. The loaders only write into the
	 * arrays, so each array must be allocated beforehand with enough slots.
	 */
    private void drawComboBanner(Graphics graphics, int value, int align, boolean withBackground) {
        // The strip is 13 pixels tall from screenHeight - 13 and reaches 2 pixels past the bar on
        // each side. The one-pixel line sits at screenHeight - 11, the row the number is drawn on.
        if(withBackground) {
            GfxUtil.fillRect(graphics, GameScreen2.cursorX - 2, cMidlet.screenHeight - 13, GameScreen2.menuX + 4, 13, 0);
            GfxUtil.fillRect(graphics, GameScreen2.cursorX - 2, cMidlet.screenHeight - 11, GameScreen2.menuX + 4, 1, 8482483);
        }

        TextRenderer.selectFont(0);
        // Align 0 centres the number on drawX, 1 anchors it at x = 1 and 2 anchors it at the
        // right edge. Any other value sets the font but draws nothing.
        switch(align) {
            case 0:
                super.textDrawer.loadPageBytes(value, 25, 2, 1, GameScreen2.textData);
                TextRenderer.drawPage(graphics, GameScreen2.drawX, cMidlet.screenHeight - 11, 1, 0);
                break;
            case 1:
                super.textDrawer.loadPageBytes(value, 25, 2, 1, GameScreen2.textData);
                TextRenderer.drawPage(graphics, 1, cMidlet.screenHeight - 11, 1, 1);
                break;
            case 2:
                super.textDrawer.loadPageBytes(value, 25, 2, 1, GameScreen2.textData);
                TextRenderer.drawPage(graphics, cMidlet.screenWidth, cMidlet.screenHeight - 11, 1, 2);
        }

    }

    /**
     * Mode 0: builds a refill of lane 1 (left, fallersA), 2 (right, fallersC) or 4 (centre,
     * fallersB), marks the lane filled and counts the refill against its limit. Kind 1 sends three
     * rows of 1 to 3 items inward; kind 2 sends four faster rows that alternate inward and
     * outward, and an outward row takes no more items than the inward row before it, so the
     * count inside never drops below 0. Rows wait ([0] 0) until the lane's layout call starts
     * them, from row 0.
     */
    private void resetSlots(int lane, int kind) {
        int[][] rows = new int[kind == 1 ? 3 : 4][6];
        for (int i = 0; i < rows.length; i++) {
            rows[i][3] = kind == 1 ? 2 : 3;
            rows[i][4] = kind == 1 ? 0 : i % 2;
            rows[i][5] = cMidlet.randomRange(1, rows[i][4] == 0 ? 4 : rows[i - 1][5] + 1);
        }
        if (lane == 1) {
            this.fallersA = rows;
            this.fallerRow = 0;
            this.lane1Filled = true;
            this.counterA++;
        } else if (lane == 2) {
            this.fallersC = rows;
            this.fallerRow2 = 0;
            this.lane2Filled = true;
            this.counterB++;
        } else {
            this.fallersB = rows;
            this.fallerRow3 = 0;
            this.lane3Filled = true;
            this.counterC++;
        }
    }

    /**
     * Starts a left-lane row: inward rows enter 20 px outside the left edge of the area, outward
     * rows leave from 40 px left of the centre.
     */
    private void layoutLeft(int[] row) {
        row[0] = 1;
        row[1] = row[4] == 0 ? cursorX - 20 : drawX - 40;
        row[2] = drawY;
        this.lane1Count++;
    }

    /**
     * Starts a right-lane row, mirroring layoutLeft.
     */
    private void layoutRight(int[] row) {
        row[0] = 1;
        row[1] = row[4] == 0 ? cursorX + menuX + 20 : drawX + 40;
        row[2] = drawY;
        this.lane2Count++;
    }

    /**
     * Starts a centre-lane row on the diagonal between the top of the area (cursorY + 20) and 15
     * px above the centre: inward rows at the top end, outward rows at the centre end.
     */
    private void layoutCenter(int[] row) {
        row[0] = 1;
        row[1] = row[4] == 0 ? drawX + (drawY - 15) - (cursorY + 20) : drawX;
        row[2] = row[4] == 0 ? cursorY + 20 : drawY - 15;
        this.centerCount++;
    }

    /**
     * Mode 3: moves clock 0 (hourA, lane0Offset) or 1 (hourB, lane1Offset) on by five minutes.
     * The offset reaches 60 with the hour already advanced, and the next call turns it into 0. The long
     * hand (cellData[lane], radius 23) turns 30 degrees a step and the short hand
     * (cellData[lane + 2], radius 17) 2.5 degrees, both from 12 o'clock around the clock's
     * centre.
     */
    private void animateLane(int lane) {
        int minutes;
        if (lane == 0) {
            this.lane0Offset = (this.lane0Offset == 60 ? 0 : this.lane0Offset) + 5;
            if (this.lane0Offset == 60)
                this.hourA++;
            minutes = this.hourA * 60 + this.lane0Offset % 60;
        } else {
            this.lane1Offset = (this.lane1Offset == 60 ? 0 : this.lane1Offset) + 5;
            if (this.lane1Offset == 60)
                this.hourB++;
            minutes = this.hourB * 60 + this.lane1Offset % 60;
        }
        int centreX = lane == 0 ? this.leftClockX : this.rightClockX;
        int centreY = lane == 0 ? this.leftClockY : this.rightClockY;
        double longAngle = Math.PI * minutes / 30;
        double shortAngle = Math.PI * minutes / 360;
        this.cellData[lane][0] = centreX + (int) Math.floor(23 * Math.sin(longAngle) + 0.5);
        this.cellData[lane][1] = centreY - (int) Math.floor(23 * Math.cos(longAngle) + 0.5);
        this.cellData[lane + 2][0] = centreX + (int) Math.floor(17 * Math.sin(shortAngle) + 0.5);
        this.cellData[lane + 2][1] = centreY - (int) Math.floor(17 * Math.cos(shortAngle) + 0.5);
    }
}
