/*
 * Sets up, scores and draws one round of a multi-mode board game on top of GameBase's shared
 * state. loadAssets loads the image sets for the current gameMode, builds 27 Animation objects
 * from two sprite archives, derives the enabled stages and reward sums from unlockFlags, then
 * calls setPhase(5). releaseAssets marks every clip, drops HUD images and calls resetState, which
 * picks the timer and board sizes for the mode, clears per-round flags and ends by calling
 * setPhase(4). computeTarget picks the challenge before play, and finishRound settles rank, coins
 * and best scores. drawHud and drawFrame render the time bar and framed boxes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardPanel extends GameBase {

	/**
	 * Reset by resetState to 10, or 12 in mode 6; being static, it is shared by every instance.
	 */
	public static int score;

	private int stageState = 0;
	private int subMode = 0;
	public Image[] hudImages = null;

	private int bestScore = 0;

	private int tick = 0;

	public Image[] markerImages;

	/**
	 * Cleared by resetState and compared with bestScore and targetScore in finishRound.
	 */
	private static int roundScore;

	private static int bonusType;

	private static int bonusBase;

	private static int bobIndex;
	private static int hitStreak;

	public static final int[] baseY;

	public static final int[] hitDelays;

	public static final int[] frameOffsets;

	public static final int[] cellOffsetY;
	public static final int[] cellOffsetX2;
	public static final int[] cellOffsetY2;

	public static final int[] colorTable2;

	public static final int[] costTable;

	public static final int[] markerOffsetX;
	public static final int[] markerOffsetY;
	public static final int[] colTable;
	public static final int[] frameTable;

	public static final int[] bgOffsetX;
	public static final int[] bgOffsetY;

	public static final int[] hitTable;

	public static final int[] anchorX;
	public static final int[] anchorY;

	private static int bonusCount;
	private static int flashTimer;
	private static int ballCount;
	private static boolean roundOver;
	private static boolean bonusPending;

	public Image[] groupImages = null;

	public Image[] comboNoImages = null;
	/**
	 * Starts at 5 on difficulty 1 and 1 otherwise; boardSize - 1 indexes hudImages, is stored into
	 * levels and is the value challenge mode 3 tests.
	 */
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

	private byte[] cellFlags = null;

	private byte[] cellState = null;

	private byte[] cellAttrs = null;

	private byte cellPhase = 0;

	private int cellCount = 1;

	private boolean highlightVisible = false;

	private int shakeState = 0;
	private int halfWidth = 0;
	private int markerIndex = 0;
	private int lastCell = 0;
	private int bonusTicks = 0;

	/**
	 * Selects both the image sets loadAssets loads and the timer and cell setup in resetState; a
	 * value with no case in a switch leaves that switch's fields unchanged.
	 */
	private int gameMode = 1;

	private int bonusState = 1;

	private int round = 1;

	public Image[] frontImages = null;

	public Image[] backImages;

	public Image[] backgroundTiles = null;

	public Image[] rightImages;

	public Image[] highlightImages = null;

	public Clip clipA = null;
	public Clip clipB = null;
	public Clip clipC = null;
	public Clip clipD = null;
	public Clip clipE = null;
	public Clip clipF = null;
	public Clip clipG = null;

	private int barWidth = 120;
	private int maxTime = 0;

	/**
	 * 200 while the bar percent is at most 70 and 30 above that; at 30 drawHud jitters the marker
	 * vertically.
	 */
	private int bonusWindow = 0;

	public Image[] answerImages = null;
	public Image[] answerImages2 = null;
	public Image[] answerImages3 = null;
	public Image[] digitImages = null;
	public Image[] badgeImages;

	public Image[] numberImages = null;

	public Image[] cardImages = null;

	public Image[] crowdImages = null;

	private int[][] dotPositions = null;

	public Image[] instantImages = null;

	private byte[][] gridFlags = null;

	public Image[] badgeImages2 = null;
	private int leftX;
	private int leftY;
	private int originX2;
	private int originY2;

	public Image[] arrowImages = null;

	public Image[] frameImages = null;

	public Image[] digitImages2 = null;

	private int laneKindA = 0;
	private int colIndex = 0;
	private int centerMode = 0;

	private boolean bonusVisible;
	private int bonusAmount;

	public Image[] barImages = null;

	/**
	 * Holds 19 entries, with 1 for each stage whose unlock flag's last decimal digit is 2.
	 */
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

	private static int groupSumD;

	private static int bonusRate;

	private static int bonusSum;

	private static int[] itemValues;

	private static int bonusStep;

	private static int itemLimit;

	public static int challengeMode;

	public static int targetScore;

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

	public static int offsetX;

	public static int offsetY;

	private static boolean forceFinish;

	private static boolean abandoned;

	private static boolean fadeOut;
	private static boolean flashMode;

	public Image[] badgeImages3 = null;

	private static int hintX;

	private static int hintY;

	private static int barY;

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
				frameImages = new Image[2];
				loadOasisImages();
				digitImages2 = new Image[6];
				loadManImages();
				break;
			case 1:
				cardImages = new Image[5];
				loadHexaImages();
				break;
			case 2:
				numberImages = new Image[16];
				loadQuizNumImages();
				break;
			case 3:
				badgeImages2 = new Image[6];
				loadClockImages();
				break;
			case 4:
				instantImages = new Image[11];
				loadInstantImages();
				arrowImages = new Image[3];
				loadArrowImages();
				break;
			case 5:
				crowdImages = new Image[6];
				loadMoneyImages();
				break;
			case 6:
				bodyImages = new Image[14];
				loadWayTileImages();
				armImages = new Image[12];
				loadWaySuccessImages();
				legImages = new Image[16];
				loadWayManImages();
				footImages = new Image[12];
				loadWayFailImages();
				break;
		}

		// The first archive holds 15 images; each one must be read with loadImage before release
		// frees the archive.
		Image[] images = new Image[15];
		loadSprites("combo1");
		for (int i = 0; i < 15; i++)
			images[i] = archive.loadImage(i);

		archive.release();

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
				loadSprites("combo2");
				for (int j = 0; j < 13; j++)
					images[j] = archive.loadImage(j);

				archive.release();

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
		getFaceImage(rank == 20 ? 9 : rank >= 17 ? 8 : rank >= 14 ? 7 : 6);
		barImages = new Image[6];
		loadFaceImages();

		int[] unlockedStages = new int[5];
		int unlockedCount = 0;
		this.stageEnabled = new int[19];
		for (int i = 0; i < 19; i++) {
			this.stageEnabled[i] = 0;
		}

		// A flag value such as 12 or 32 counts as unlocked, because only its last decimal digit is
		// tested.
		for (int i = 0; i < 12; i++) {
			if (unlockFlags[i] % 10 == 2) {
				unlockedStages[unlockedCount++] = i;
				this.stageEnabled[i] = 1;
			} else {
				this.stageEnabled[i] = 0;
			}
		}

		boolean hasLockedOrActive = false;
		for (int i = 0; i < 6; i++) {
			if (unlockFlags[i + 12] % 10 == 2) {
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

		if (unlockFlags[18] % 10 == 2) {
			bonusUnlocked = true;
		}

		// Each stage i owns the pair rewards[2i] and rewards[2i + 1]; stages 0 to 5, 6 to 11 and
		// 12 to 17 are summed into separate totals.
		bonusSum = 0;
		bonusRate = 0;
		for (int i = 0; i < 6; i++) {
			if (unlockFlags[i] % 10 == 2) {
				bonusSum += rewards[i * 2];
				bonusRate += rewards[(i * 2) + 1];
			}
		}

		flashIcon = 0;
		bonusPoints = 0;
		for (int i = 6; i < 12; i++) {
			if (unlockFlags[i] % 10 == 2) {
				flashIcon += rewards[i * 2];
				bonusPoints += rewards[(i * 2) + 1];
			}
		}

		groupSumC = 0;
		groupSumD = 0;
		for (int i = 12; i < 18; i++) {
			if (unlockFlags[i] % 10 == 2) {
				groupSumC += rewards[i * 2];
				groupSumD += rewards[(i * 2) + 1];
			}
		}

		// Difficulty 1 starts at 200 and loses bonusRate percent with integer division, so a
		// bonusRate of 25 gives 200 - 50 = 150.
		bonusBase = difficulty == 1 ? 200 : 0;
		bonusBase -= bonusBase * bonusRate / 100;

		setPhase(5);
	}

	/**
	 * Calls markTime on all seven clips, so each clip must already exist, then frees the HUD and
	 * result images before resetState allocates hudImages again.
	 */
	private void releaseAssets() {
		clipA.markTime();
		clipB.markTime();
		clipC.markTime();
		clipD.markTime();
		clipE.markTime();
		clipF.markTime();
		clipG.markTime();
		hudImages = null;

		badgeImages = null;

		if (badgeImages3 != null)
			badgeImages3 = null;

		System.gc();
		resetState();
	}

	private void resetState() {
		// Difficulty 2 reads its best score from row 0 and always starts at boardSize 1.
		if (difficulty == 2) {
			bestScore = scores[0][slot];
			boardSize = 1;
		} else {
			bestScore = scores[difficulty][slot];
			boardSize = difficulty == 1 ? 5 : 1;
		}

		hudImages = new Image[14];
		loadTimebarImages();

		score = 10;
		switch (gameMode) {
			case 0:
				// Every mode gets 40 time units on difficulty 1 and 60 otherwise, except mode 6,
				// which always gets 80.
				maxTime = difficulty == 1 ? 40 : 60;
				cellCount = 12;
				laneKindA = 0;
				colIndex = 0;
				centerMode = 0;
				break;
			case 1:
				maxTime = difficulty == 1 ? 40 : 60;
				cellCount = 7;
				break;
			case 2:
				maxTime = difficulty == 1 ? 40 : 60;
				break;
			case 3:
				// Two anchors sit 35 pixels left and right of the centre and 16 pixels above it.
				leftX = centerX - 35;
				leftY = centerY - 16;
				originX2 = centerX + 35;
				originY2 = centerY - 16;
				maxTime = difficulty == 1 ? 40 : 60;
				cellCount = 10;
				break;
			case 4:
				maxTime = difficulty == 1 ? 40 : 60;
				cellCount = 9;
				gridFlags = new byte[9][5];
				break;
			case 5:
				maxTime = difficulty == 1 ? 40 : 60;
				dotPositions = new int[1][3];
				cellCount = 8;
				break;
			case 6:
				maxTime = 80;
				score = 12;
				cellPhase = 0;
				cellState = new byte[1];
				cellAttrs = new byte[1];
				cellFlags = new byte[64];
				break;
			case 8:
				maxTime = difficulty == 1 ? 40 : 60;
				cellCount = 11;
				break;
		}

		bonusState = -1;
		setPhase(4);

		stageState = 0;
		roundScore = 0;
		// The bar starts a quarter full, so maxTime 60 gives 15 and maxTime 80 gives 20.
		halfWidth = maxTime / 4;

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
		bonusFlag = false;

		subMode = 1;
		bobIndex = 0;
		hitStreak = 0;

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
			if (unlockFlags[i] % 10 == 2) {
				active = true;
				itemIndex2 = i - 19;
				bannerIcon = rewards[(i * 2) + 1];
				bonusStep = 1;
				itemLimit = itemValues[itemIndex2];
				baseBonus = bannerIcon;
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
		if (difficulty == 2) {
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
						targetScore = levels[0][slot] < 4 ? 4 : levels[0][slot] - 1;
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
		itemIndex = 0;
	}

	/**
	 * Gives the menu a fresh six-slot panelImages array before resetMenu runs.
	 */
	private void startPhase() {
		offsetX = 0;
		offsetY = 0;
		panelImages = null;
		panelImages = new Image[6];
		resetMenu();
		menuState = 1;
	}

	/**
	 * Sound stops before the pause menu is shown and restarts in resumeGame after progress is
	 * saved.
	 */
	private void pauseGame() {
		drawExtras = true;
		menuChoice = 0;
		menuState = -1;
		stopSound();
		showMenu();
	}

	private void resumeGame() {
		drawExtras = false;
		saveProgress();
		playSound(10, true);
	}

	/**
	 * Marks the slot's state as 2 and saves at once.
	 */
	private void abandonRound() {
		bonusState = 17;
		abandoned = true;
		bobIndex = 0;
		slotStates[slot] = 2;
		saveProgress();
	}

	private static void setEndPhase() {
		menuState = menuChoice == 3 ? 6 : 7;
	}

	private void finishRound() {
		int levelWeight = 0;
		int avgScore = 0;
		flashMode = false;
		active = false;

		// A new best score raises the average over all seven slots
		if (roundScore > bestScore) {
			for (int i = 0; i < 7; i++)
				levelWeight += scores[0][i];

			// The slot's improvement is added to the seven-slot total before averaging; a total of
			// 2100 with a round of 900 over a best of 600 gives (2100 + 300) / 7 = 342.
			avgScore = ((levelWeight + (roundScore - bestScore)) / 7);
		}

		if (avgScore > bestTotal) {
			bestTotal = avgScore;
			int oldRank = rank;
			// Rank is 8 plus one per 300 of bestTotal, capped at 20; 342 gives 9 and 3600 or more
			// gives 20.
			rank = (8 + (bestTotal / 300) > 20) ? 20 : (8 + (bestTotal / 300));

			// flashMode turns on only when the new rank reaches the next threshold (14, 17 or 20)
			// above the old rank, so a move from 13 to 15 sets it and a move from 14 to 16 does
			// not.
			if (oldRank < 14)
				flashMode = rank >= 14;
			else if (oldRank < 17)
				flashMode = rank >= 17;
			else if (oldRank < 20)
				flashMode = rank >= 20;
		}

		if (flashMode) {
			getFaceImage(rank == 20 ? 9 : rank >= 17 ? 8 : rank >= 14 ? 7 : 6);
			badgeImages3 = new Image[4];
			loadCombo2Images();
		}

		badgeImages = new Image[5];
		loadResultWinImages();

		// bonusB is always paid; bonusA is paid only when the challenge is met, which needs
		// bonusFlag in mode 2, boardSize - 1 of at least the target in mode 3, and roundScore of
		// at least the target otherwise.
		coins += bonusB;

		if (bonusEnabled) {
			if (challengeMode == 2 ? bonusFlag : challengeMode == 3 ? boardSize - 1 >= targetScore : roundScore >= targetScore) {
				bonusEarned = true;
				coins += bonusA;
			}
		}

		// A tie also overwrites the stored best and level; difficulty 2 writes to row 0.
		if (roundScore >= bestScore) {
			bestScore = roundScore;

			if (difficulty == 1) {
				scores[1][slot] = roundScore;
				levels[1][slot] = (byte) (boardSize - 1);
			} else {
				scores[0][slot] = roundScore;
				levels[0][slot] = (byte) (boardSize - 1);
			}
		}

		saveProgress();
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
		highlightImages = new Image[5];
		loadStartImages();

		rightImages = new Image[3];
		loadTimeBarImages();

		markerImages = new Image[3];
		loadTime1Images();

		frontImages = new Image[4];
		loadPanelImages();

		backImages = new Image[3];
		loadGameBkImages();

		backgroundTiles = new Image[2];
		loadTileImages();

		answerImages2 = new Image[10];

		answerImages = new Image[20];
		answerImages3 = new Image[20];
		loadAnswerImages();
		digitImages = new Image[6];
		loadYesNoImages();
	}

	private void drawHud(Graphics g, int y)
	{
		// Both values scale halfWidth against maxTime with cMidlet.scaleRatio, once to the bar
		// width in pixels and once to a 0 to 100 percent.
		int barFill = cMidlet.scaleRatio(halfWidth, maxTime, barWidth);
		int percent = cMidlet.scaleRatio(halfWidth, maxTime, 100);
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
			GfxUtil.drawImageClipped(g, rightImages[1], GameBase.baseX + 4, y - 30 - 10 + GameBase.frameCounter % 2 + modeOffset, barY, rightImages[1].getHeight(), 0, 0);

			GfxUtil.drawImageClipped(g, rightImages[0], GameBase.baseX + 1, y - 30 - 10 + GameBase.frameCounter % 2 + modeOffset, barWidth - barFill, rightImages[0].getHeight(), 0, 0);
		}
		else
		{
			GfxUtil.drawImageClipped(g, rightImages[1], GameBase.baseX + 1, y - 30 - 10 + modeOffset, barY, rightImages[1].getHeight(), 0, 0);

			GfxUtil.drawImageClipped(g, rightImages[0], GameBase.baseX + 1, y - 30 - 10 + modeOffset, barWidth - barFill, rightImages[0].getHeight(), 0, 0);
		}

		if ((percent >= 0) && (percent <= 70)) {
			bonusWindow = 200;
		} else if ((70 <= percent) && (percent <= 100)) {
			bonusWindow = 30;
		}
		if (((percent >= 0) && (percent <= 30)) || ((31 <= percent) && (percent <= 70)) || ((71 <= percent) && (percent <= 100)))
		{
			GfxUtil.drawImage(g, 0, 120, hudImages[(boardSize - 1)]);
		}

		// The marker moves 2 pixels sideways on alternate bonusTicks.
		if (bonusTicks % 2 == 0) {
			markerX = GameBase.baseX + 3 + 12;
			markerY = y + 0;
		} else {
			markerX = GameBase.baseX + 3 + 10;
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
		if (GameBase.unlockFlags[23] % 10 == 2)
			GfxUtil.drawImage(g, markerX - 10, markerY - 30 - 20 - 13 - 12, markerImages[markerIndex]);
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

		GfxUtil.drawImage(g, x - width / 2 - iconOffsetX[14], y - iconOffsetY[14], iconImages[14]);

		GfxUtil.drawImage(g, x - width / 2 - iconOffsetX[15], y + height - iconOffsetY[15], iconImages[15]);

		GfxUtil.drawImage(g, x + width / 2 - iconOffsetX[16], y - iconOffsetY[16], iconImages[16]);

		GfxUtil.drawImage(g, x + width / 2 - iconOffsetX[17], y + height - iconOffsetY[17], iconImages[17]);
	}
}
