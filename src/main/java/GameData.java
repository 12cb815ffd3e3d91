/**
 * Holds the program's constant lookup tables as static final arrays on an interface, so they are
 * read through the type without any instance. Most tables come in pairs that share an index: X
 * with Y, or width with height. The longer tables hold value sequences, a 6-by-10 level grid and a
 * 100-entry byte pattern. The final modifier fixes only each array reference, so any code can
 * still overwrite elements.
 */
public interface GameData {
	public static final int[] stepCounts = { 6, 3, 3, 3, 3, 3, 4, 3 };
	/**
	 * panelX and panelY each hold six entries, read as coordinate pairs at the same index.
	 */
	public static final int[] panelX = { 48, 48, 0, 47, 0, 47 };
	public static final int[] panelY = { 47, 95, 47, 94, 73, 94 };
	/**
	 * Parallel to spriteHeights, spriteOffsetX and spriteOffsetY, all with 14 entries, so one
	 * index selects a sprite's size and offset together.
	 */
	public static final int[] spriteWidths = { 12, 9, 9, 13, 9, 12, 12, 15, 9, 9, 14, 13, 12, 13 };
	public static final int[] spriteHeights = { 12, 13, 15, 14, 15, 15, 15, 14, 8, 14, 15, 15, 14, 15 };
	public static final int[] markerOffsetX = { 0, 32, -8 };
	public static final int[] markerOffsetY = { 0, 32, -5 };
	public static final int[] labelOffsetX = { 26, 0, 10 };
	public static final int[] labelOffsetY = { 27, 0, 15 };
	public static final int[] spriteOffsetX = { -8, 15, 0, 0, -21, 0, 4, 6, 0, 4, 6, 0, 0, 0 };
	public static final int[] spriteOffsetY = { 4, 5, 0, 5, 5, 0, 0, -20, 0, -8, 15, 0, 0, 0 };
	/**
	 * figureWidths, figureHeights, figureOffsetX and figureOffsetY all have 12 entries and share
	 * an index.
	 */
	public static final int[] figureWidths = { 9, 8, 7, 9, 18, 17, 7, 12, 11, 7, 12, 11 };
	public static final int[] figureHeights = { 11, 23, 19, 11, 23, 19, 11, 23, 22, 11, 23, 20 };
	/**
	 * tileWidths and tileHeights have 16 entries each; the heights alternate 14 and 13.
	 */
	public static final int[] tileWidths = { 5, 5, 6, 5, 7, 7, 7, 7, 5, 5, 5, 5, 6, 6, 5, 6 };
	public static final int[] tileHeights = { 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13 };
	public static final int[] figureOffsetX = { 2, -2, -4, -9, 5, 1, 5, 2, 5, 5, 5, 5 };
	public static final int[] figureOffsetY = { 6, 2, 6, 2, 2, -3, 1, 4, 6, 6, 6, 6 };
	public static final int[] pieceSizes = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 7 };
	public static final int[] pieceOffsets = { -3, -3, -3, -3, -3, -3, -3, -3, -3, 2, 0 };
	public static final int[] buttonWidths = { 35, 35 };
	public static final int[] buttonHeights = { 19, 19 };
	public static final int[] rowOffsets = { 0, 0, 0, 10, 10, 10 };
	public static final int[] rowHeights = { 12, 13, 12, 12, 13, 12 };
	public static final int[] barWidths = { 85, 85, 85, 85 };
	public static final int[] barPositions = { 87, 0, 54, 30 };
	public static final int[] frameWidths = { 38, 14, 6, 8, 2, 8 };
	public static final int[] frameHeights = { 38, 15, 15, 8, 2, 8 };
	public static final int[] effectOffsetX = { 5, 4, 7, 7, 7, 15, 24, 24, 24, 24 };
	public static final int[] effectOffsetY = { -11, -7, -8, -10, -10, 6, 21, 21, 23, 28 };
	public static final int[] pointsX = { 42, 50, -34, 49, -35, 56, -37, 53, -38, 20, 10, 10, 10 };
	public static final int[] pointsY = { 42, 45, 48, -30, -33, 49, 50, -31, -33, 36, 26, 36, 26 };
	/**
	 * The 14 entries mirror at both ends: the first three, -300, -160, -140, repeat in reverse as
	 * the last three.
	 */
	public static final int[] offsetCurve = { -300, -160, -140, 0, -5, -7, -7, 0, 5, 7, 7, -140, -160, -300 };
	public static final int[] riseCurve = { -200, -30, 10, -5, -7, 0, 0 };
	public static final int[] fallCurve = { -10, -90, -90, -90, 5, -5, -6, -3, 0, 0 };
	/**
	 * The first eight entries are single-bit masks, from the most significant bit of a byte down
	 * to the least.
	 */
	public static final int[] bitMasks = { 128, 64, 32, 16, 8, 4, 2, 1, 1, 1 };
	/**
	 * Six rows of ten values, read as levelTable[row][column].
	 */
	public static final int[][] levelTable = { { 50, 60, 27, 87, 51, 76, 44, 35, 86, 59 },
			{ 86, 89, 40, 83, 79, 38, 51, 85, 71, 79 }, { 89, 86, 72, 51, 52, 89, 33, 34, 46, 81 },
			{ 30, 88, 82, 32, 35, 40, 89, 24, 76, 65 }, { 56, 87, 47, 89, 23, 66, 85, 36, 37, 26 },
			{ 40, 48, 82, 76, 58, 38, 56, 48, 43, 22 } };
	/**
	 * One hundred bytes written as ten rows of ten, each 0 or -1; as a byte, -1 has all eight bits
	 * set.
	 */
	public static final byte[] gridPattern = { 0, 0, -1, 0, -1, 0, 0, -1, -1, 0,
			-1, 0, -1, 0, -1, 0, -1, 0, 0, -1,
			-1, 0, -1, 0, -1, 0, -1, 0, 0, -1,
			0, -1, 0, 0, -1, 0, -1, 0, -1, 0,
			-1, 0, 0, -1, 0, 0, -1, -1, 0, -1,
			-1, 0, 0, -1, 0, 0, -1, 0, -1, 0,
			0, -1, -1, 0, -1, 0, 0, -1, 0, 0,
			0, -1, -1, 0, -1, 0, 0, -1, 0, -1,
			0, -1, 0, -1, -1, 0, -1, 0, 0, -1,
			-1, -1, 0, -1, 0, 0, -1, 0, -1, 0 };
}
