/*
 * Holds the board screen's state and tears down and rebuilds its assets per game mode. Most
 * per-game data lives in instance fields. Score, bonus, menu and layout values are static, so
 * every instance shares them and unloadAssets leaves them untouched. cloneRoutine opens a load,
 * picks the mode, creates and marks the timers, then allocates images, resets state and loads
 * assets before closing the load. unloadAssets goes the other way: it drops the current mode's
 * arrays by gameMode, then the shared ones. Stopwatch gives interval timing against the frame
 * clock.
 */
import javax.microedition.lcdui.Image;

public final class BoardPanel extends GameBase {
	/**
	 * Static and public, so it can be read without an instance, holds one value across instances,
	 * and is not cleared by unloadAssets.
	 */
	public static int score;
	/**
	 * Starts at 0 while selectedCell starts at 1, so the two begin unequal.
	 */
	private int pendingCell = 0;
	private int selectedCell = 1;
	private int cursor = 0;
	public Image[] hudImages = null;
	private int bestScore = 0;
	private int tick = 0;
	public Image[] markerImages;
	private static int particleType;
	private static int scoreGain;
	private static int bonusType;
	private static int bonusBase;
	private static int comboGroupIndex;
	private static int comboGroupCount;
	/**
	 * The outer three entries mirror each other from both ends (-300, -160, -140), and the middle
	 * entries run through small negative and positive steps.
	 */
	public static final int[] bobOffsets = new int[]{-300, -160, -140, 0, -5, -7, -7, 0, 5, 7, 7, -140, -160, -300};
	public static final int[] baseX = new int[]{-200, -30, 10, -5, -7, 0, 0};
	public static final int[] bonusTable = new int[]{-10, -90, -90, -90, 5, -5, -6, -3, 0, 0};
	/**
	 * Halves at each step from 128 down to 2, then stays at 1 for the last three entries.
	 */
	public static final int[] columnSpacing = new int[]{128, 64, 32, 16, 8, 4, 2, 1, 1, 1};
	public static final int[] baseY = new int[]{48, 48, 0, 47, 0, 47};
	public static final int[] digitOffsetY = new int[]{47, 95, 47, 94, 73, 94};
	public static final int[] offsetX2 = new int[]{12, 9, 9, 13, 9, 12, 12, 15, 9, 9, 14, 13, 12, 13};
	public static final int[] offsetY2 = new int[]{12, 13, 15, 14, 15, 15, 15, 14, 8, 14, 15, 15, 14, 15};
	public static final int[] hitDelays = new int[]{0, 32, -8};
	public static final int[] frameOffsets = new int[]{0, 32, -5};
	public static final int[] bannerOffsetX = new int[]{26, 0, 10};
	public static final int[] bannerOffsetY = new int[]{27, 0, 15};
	public static final int[] cellOffsetX = new int[]{-8, 15, 0, 0, -21, 0, 4, 6, 0, 4, 6, 0, 0, 0};
	public static final int[] cellOffsetY = new int[]{4, 5, 0, 5, 5, 0, 0, -20, 0, -8, 15, 0, 0, 0};
	public static final int[] cellOffsetX2 = new int[]{6, 5, 4, 6, 15, 14, 4, 9, 8, 4, 9, 8};
	public static final int[] cellOffsetY2 = new int[]{8, 20, 16, 8, 20, 16, 8, 20, 19, 8, 20, 17};
	public static final int[] colorTable2 = new int[]{5, 5, 6, 5, 7, 7, 7, 7, 5, 5, 5, 5, 6, 6, 5, 6};
	/**
	 * Alternates 14 and 13 across all sixteen entries.
	 */
	public static final int[] costTable = new int[]{14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13};
	public static final int[] markerOffsetX = new int[]{2, -2, -4, -9, 5, 1, 5, 2, 5, 5, 5, 5};
	public static final int[] markerOffsetY = new int[]{6, 2, 6, 2, 2, -3, 1, 4, 6, 6, 6, 6};
	/**
	 * Every entry is 8 except the last, which is 7. It has eleven entries, the same length as
	 * frameTable.
	 */
	public static final int[] colTable = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7};
	/**
	 * -1 for the first nine entries and 0 for the last two.
	 */
	public static final int[] frameTable = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0};
	public static final int[] bgOffsetX = new int[]{25, 25};
	public static final int[] bgOffsetY = new int[]{16, 16};
	public static final int[] hitTable = new int[]{0, 0, 0, 5, 5, 5};
	public static final int[] colorTable = new int[]{12, 13, 12, 12, 13, 12};
	public static final int[] barOffsetX = new int[]{62, 62, 62, 85};
	public static final int[] barOffsetY = new int[]{55, 0, 0, 30};
	public static final int[] badgeOffsetX = new int[]{30, 14, 6, 7, 2, 7};
	public static final int[] badgeOffsetY = new int[]{30, 15, 15, 8, 2, 8};
	public static final int[] anchorX = new int[]{25, 50, -34, 49, -35, 56, -37, 53, -38, 20, 10, 10, 10};
	public static final int[] anchorY = new int[]{25, 45, 48, -30, -33, 49, 50, -31, -33, 36, 26, 36, 26};
	private static int bonusCount;
	private static int patternAngle;
	private static int baselineY;
	private static int ballCount;
	private static boolean roundOver;
	private static boolean bonusPending;
	public Image[] groupImages = null;
	public Image[] comboNoImages = null;
	private int boardSize;
	public Animation[] sprites = null;
	private static int bannerTimer;
	private static int bonusTimer;
	private static boolean bannerActive;
	private static boolean bonusActive;
	public Image[] bodyImages = null;
	public Image[] armImages = null;
	public Image[] legImages = null;
	public Image[] footImages = null;
	/**
	 * The per-cell byte arrays stay null until filled during loading. Code that indexes them
	 * before then would throw.
	 */
	private byte[] cellKinds = null;
	private byte[] cellFlags = null;
	private byte[] cellState = null;
	private byte[] cellAttrs = null;
	private byte cellMode = 0;
	private byte[] rowKinds = null;
	private byte[] rowFlags = null;
	private int rowIndex = 0;
	private int rowStep = 2;
	private boolean rowLocked = false;
	private int cellCount = 0;
	private int cellIndex = 0;
	private byte cellColor = 0;
	private int[] cellValues = null;
	private int animFrame = 0;
	private int blinkProgress = 0;
	private boolean blinking = false;
	private int blinkTimer = 0;
	private int blinkCount = 0;
	private int flashTimer = 0;
	private int flashCount = 0;
	private int answerLength = 0;
	private int answerIndex = 0;
	private int[] answerBuffer = null;
	private int inputPos;
	private int lastInputPos;
	private int inputStep = 1;
	private boolean inputDone = false;
	private int bonusTimer2 = 1000;
	private int comboTimer = 0;
	private boolean comboShown = false;
	private int bonusSpeed = 0;
	private int bonusStartX = 0;
	private int bonusStartY = 0;
	private int bonusOffsetX = 0;
	private int bonusOffsetY = 0;
	private int bonusRight = 0;
	private int bonusBottom = 0;
	private boolean bonusFlipped = false;
	private int roundIndex = 0;
	private int roundCount = 0;
	private int levelIndex = 0;
	private int gameMode = 1;
	private int level = 1;
	private int stage = 1;
	private int pauseTicks = 0;
	private int timeLimit = 200;
	public Image[] frontImages = null;
	public Image[] backImages;
	public Image[] backgroundTiles = null;
	public Image[] rightImages;
	public Image[] highlightImages = null;
	/**
	 * The seven clips are created and marked together in cloneRoutine and set to null in
	 * unloadAssets, so they exist only between those two calls.
	 */
	public Stopwatch clipA = null;
	public Stopwatch clipB = null;
	public Stopwatch clipC = null;
	public Stopwatch clipD = null;
	public Stopwatch clipE = null;
	public Stopwatch clipF = null;
	public Stopwatch clipG = null;
	/**
	 * Created alongside the clips but never marked in cloneRoutine. Its lastTime keeps the long
	 * default of 0, so its first isExpired check passes as soon as frameTime exceeds the interval.
	 */
	public Stopwatch ruleSet = null;
	private int introTicks = 120;
	private int stageTimer = 0;
	private int clearCount = 0;
	private int lastRound = 0;
	public Image[] answerImages = null;
	public Image[] answerImages2 = null;
	public Image[] answerImages3 = null;
	private int entryCount = 0;
	/**
	 * Starts at -1, which is outside any array index, unlike the other counters that start at 0.
	 */
	private int activeSlot = -1;
	private int[] digits = null;
	private int bonusRounds = 0;
	private boolean choosing = false;
	public Image[] digitImages = null;
	private int displayMode = 0;
	private boolean digitEntered = false;
	public Image[] badgeImages;
	public Image[] numberImages = null;
	private int[][] digitTable = null;
	private int[] answers = null;
	public Image[] cardImages = null;
	private byte[][] cardLayout = null;
	private int[] barWidths = null;
	/**
	 * A descending step table from 5 to 1. It is an instance field and not final, so each instance
	 * holds its own copy.
	 */
	private byte[] rowSteps = {5, 4, 3, 2, 1};
	private int columnIndex = 0;
	private int columnCount = 0;
	private int holdCounter = 0;
	public Image[] crowdImages = null;
	private int[][] dotPositions = null;
	private int moveCount = 0;
	public Image[] instantImages = null;
	private byte[][] gridFlags = null;
	private int[][] order = null;
	private int orderIndex = 0;
	private int dtState = 0;
	private int timerA = 0;
	private int handSize = 0;
	private int gridSpacing = 30;
	public Image[] badgeImages2 = null;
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
	public Image[] arrowImages = null;
	public Image[] frameImages = null;
	public Image[] digitImages2 = null;
	private int maxSlots = 0;
	private int[][] fallersA = null;
	private int[][] fallersB = null;
	private int[][] fallersC = null;
	private int frameCount = 0;
	private int soundIndex = 0;
	private int soundCursor = 0;
	private int soundIndex2 = 0;
	private int soundCursor2 = 0;
	private int soundIndex3 = 0;
	private int soundCursor3 = 0;
	private boolean bonusReady = false;
	private boolean lane1Active = false;
	private boolean lane3Active = false;
	private boolean lane2Active = false;
	private int lane1Count = 0;
	private int lane2Count = 0;
	private int centerCount = 0;
	private byte[] script = null;
	private int scriptPos = 0;
	private int scriptLength = 0;
	private int scriptDelay = 0;
	private int scriptTimer = 0;
	private int limitA;
	private int limitB;
	private int limitC;
	private boolean flagA2 = false;
	private boolean flagB2 = false;
	private boolean flagC = false;
	private int laneKindA = 0;
	private int colIndex = 0;
	private int centerMode = 0;
	private int endTimer = 0;
	private boolean frameToggle = true;
	public Image[] endImages = null;
	private int dialogType = 0;
	private int frameIndex = 0;
	private boolean facingLeft;
	private int introPos = 0;
	private static int idleCounter;
	private boolean bonusVisible;
	private int bonusAmount;
	private int attemptCount;
	public Image[] barImages = null;
	public int[] stageEnabled = null;
	private static boolean bonusUnlocked;
	private static boolean active;
	private static int itemIndex2;
	private static int bonusValue;
	private static int bannerIcon;
	private static int baseBonus;
	private static int flashIcon;
	private static int bonusPoints;
	private static int groupSumC;
	private static int roundBonus;
	private static int currentBonus;
	private static int groupSum;
	/**
	 * Static but not final, so all instances share these four values and any change to them
	 * persists across loads.
	 */
	private static int[] itemValues = new int[]{6, 5, 10, 7};
	private static int bonusStep;
	private static int itemLimit;
	private static int bonusState2;
	private static int stepCount;
	private static int bonusIndex;
	private static int phase3;
	public static int bonusStage;
	public static int bonusLevel;
	public static int bonusA;
	public static int bonusB;
	public static boolean isDemo;
	public static boolean bonusEarned;
	public static boolean bonusEnabled;
	public static boolean bonusFlag;
	public static boolean bonusAwarded;
	public static boolean bonusAwarded2;
	public static int luck;
	public static boolean drawExtras;
	public static int menuChoice;
	public static int menuState;
	public static int itemIndex;
	/**
	 * Public static offsets starting at 0, shared by every instance.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;
	private static boolean forceFinish;
	private static boolean abandoned;
	private static boolean fadeOut;
	private static boolean flashMode;
	public Image[] badgeImages3 = null;
	private static int hintX;
	private static int hintY;
	/**
	 * barY, boxWidth and boxHeight have static start values and are shared. unloadAssets does not
	 * reset them.
	 */
	private static int barY = 120;
	private static int boxWidth = 124;
	private static int boxHeight = 120;
	private static int frameIndex2;
	public static int choice = 0;
	public static int choice2 = 0;
	public static int choiceA = 1;
	public static int choiceB = 3;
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
	 * the mode being left. cloneRoutine overwrites gameMode, and if it ran first, the switch would
	 * clear the new mode's slots and leave the old mode's arrays referenced.
	 */
	public final void unloadAssets() {
		// Modes 0 to 6 each drop their own arrays. Any other value falls to default and only the
		// shared assets below are released.
		switch (gameMode) {
		case 0:
			frameImages = null;
			digitImages2 = null;
			fallersA = null;
			fallersB = null;
			fallersC = null;
			break;
		case 1:
			cardImages = null;
			break;
		case 2:
			numberImages = null;
			break;
		case 3:
			badgeImages2 = null;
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
			crowdImages = null;
			break;
		case 6:
			bodyImages = null;
			armImages = null;
			legImages = null;
			footImages = null;
			break;
		default:
			break;
		}

		// Shared assets are dropped whatever the mode, after the mode-specific ones.
		hudImages = null;
		sprites = null;
		comboNoImages = null;
		if (frontImages != null) {
			frontImages = null;
		}
		backImages = null;
		backgroundTiles = null;
		rightImages = null;
		markerImages = null;
		highlightImages = null;
		clipA = null;
		clipB = null;
		clipC = null;
		clipD = null;
		clipE = null;
		clipF = null;
		clipG = null;
		ruleSet = null;
		answerImages = null;
		answerImages2 = null;
		answerImages3 = null;
		digitImages = null;
		if (badgeImages != null) {
			badgeImages = null;
		}
		barImages = null;
		stageEnabled = null;
		// Runs after every reference above is cleared, so the collection hint can reclaim the
		// dropped arrays at once.
		System.gc();
		// Cleared last, so the extras flag is off once the assets it would draw are gone.
		drawExtras = false;
	}

	/**
	 * Load order is fixed. Progress starts at 0, the timers are built, then allocateImages,
	 * resetState and loadAssets run in turn. Progress jumps to 11 and endLoading is called only
	 * after all three return.
	 */
	public final void cloneRoutine(int requestedMode) {
		((GameBase)this).setLoadState(1, 0);
		// The mode is set before the assets are allocated and loaded, so the calls that follow see
		// the new mode.
		gameMode = pendingMode;
		clipA = new Stopwatch();
		clipB = new Stopwatch();
		clipC = new Stopwatch();
		clipD = new Stopwatch();
		clipE = new Stopwatch();
		clipF = new Stopwatch();
		clipG = new Stopwatch();
		ruleSet = new Stopwatch();
		// Marking with the wall clock right after creation makes each clip's first interval count
		// from load time rather than from 0.
		clipA.markTime();
		clipB.markTime();
		clipC.markTime();
		clipD.markTime();
		clipE.markTime();
		clipF.markTime();
		clipG.markTime();
		// Images are allocated and state is reset before loadAssets runs, so loading works on
		// freshly allocated arrays and cleared counters.
		allocateImages();
		resetState();
		loadAssets();
		((GameBase)this).setLoadState(1, 11);
		((GameBase)this).endLoading();
	}

	/**
	 * An interval timer that keeps a single timestamp. It is marked from the wall clock and
	 * checked against GameBase.frameTime.
	 */
	private static final class Stopwatch {
		/**
		 * Public, so other code can read it or reset it directly as well as through markTime.
		 */
		public long lastTime;

		public final void markTime() {
			// Uses System.currentTimeMillis directly, while isExpired compares against
			// GameBase.frameTime, so the first check after a mark measures from wall time.
			lastTime = System.currentTimeMillis();
		}

		// True once more than the given milliseconds have passed since the last mark; restarts the mark then.
		public final boolean isExpired(int interval) {
			// The test is strict. With lastTime 1000 and interval 250, a frameTime of 1250 gives
			// 250 and returns false, while 1300 gives 300 and returns true.
			if (GameBase.frameTime - lastTime > (long)interval) {
				// Restarts from the current frameTime, not from lastTime plus interval, so any
				// overshoot is dropped. After a pass at 1300, the next check at 1500 gives 200 and
				// returns false.
				lastTime = GameBase.frameTime;
				return true;
			} else {
				return false;
			}
		}
	}
}
