/**
 * Builds a randomly generated path board and advances a staged bonus value for the game screen.
 * generatePath walks a random route over an 8-wide grid whose outer ring is pre-marked as
 * occupied. It stores start and end markers, one direction code per step and the two end cells in
 * genCodes. decodeBoard retries generatePath and turns genCodes into a square board of codes, plus
 * the visited cells in walk order in pathCodes and pathCopy. The static occupied grid is shared
 * between generatePath and hasFreeNeighbor, and buildPermutation separately yields a randomized
 * visiting order of a 5x5 grid.
 */
public final class BoardPanel extends GameBase
{
    public static int score;
    private static int roundScore;
    public static final int[] _boardLeftOffset;
    public static final int[] _boardTopOffset;
    public static final int[] CELL_PX;
    public static final int[] _boardParams;
    private static int bonusCount;
    private int boardSize;
    /**
     * Animation slots; updateBonus starts slot 24, so the array must hold at least 25 entries
     * before the bonus check fires.
     */
    public Animation[] m_random = null;
    private static boolean isMosterShow;
    /**
     * Cells of the last decoded path in walk order, start first; rebuilt by every decodeBoard
     * call.
     */
    private byte[] pathCodes = null;
    /**
     * Output of the last successful generatePath: marker 12, one direction code per step, marker
     * 13, then the start cell and the end cell.
     */
    private byte[] genCodes = null;
    private byte[] pathCopy = null;
    private static boolean bonusActive;
    private static int toolFastIdx;
    private static int bonusValue;
    private static int bonusIconIdx;
    private static int bonusBasePts;
    private static int bonusStep;
    private static int bonusStepLimit;
    /**
     * 0 idle, 1 growing, 2 decaying, 3 clearing; read and advanced by updateBonus.
     */
    private static int bonusPhase;
    private static int bonusCounter;
    private static int toolStateIdx;
    /**
     * 8x8 grid numbered row*8+col, 1 for border or visited cells; created fresh by each
     * generatePath call and read by hasFreeNeighbor.
     */
    private static byte[] occupied;

    /**
     * 计数在 0~3 间循环，计数为 0 时取一次随机数
     */
    private static void advanceFrame()
    {
        if (toolStateIdx == 0)
        {
            cMidlet.randomInt(0, 3);
            toolStateIdx++;
        }
        else if (++toolStateIdx > 3)
        {
            toolStateIdx = 0;
        }
    }

    private void updateBonus()
    {
        // 奖励值按阶段递增、递减和归零
        if (bonusActive)
        {
            switch (bonusPhase)
            {
                case 1:   // 增长阶段：加bonusStep直到计数达到上限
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
                            if ((bonusCount - 1) % GameBase.levelParams[(19 + toolFastIdx)*2] == 0)
                            {
                                bonusPhase = 3;
                                isMosterShow = true;
                                // When the last digit of settings[18] is 2, a random amount is
                                // added to the current value; otherwise the value resets to
                                // bonusBasePts.
                                bonusIconIdx = GameBase.settings[18] % 10 == 2 ? bonusIconIdx + cMidlet.randomInt(5, 10) : bonusBasePts;
                                roundScore += bonusIconIdx;
                                // Places slot 24 at 30 px left of the view's right edge and 100 px
                                // above its bottom.
                                m_random[24].start(GameBase.viewX + GameBase.viewWidth - 30, GameBase.viewY + GameBase.viewHeight - 100, 0);
                                m_random[24].state = -1;
                                break;
                            }
                        }
                        // If the check does not fire, the bonus goes idle and the step counter
                        // restarts.
                        bonusPhase = 0;
                        bonusCounter = 0;
                    }
                break;
                case 2:  // 衰减阶段：减bonusStep
                    bonusValue -= bonusStep;
                    // Crossing zero hands over to phase 3, which on the next call forces the value
                    // to exactly 0 instead of leaving a negative remainder.
                    if (bonusValue <= 0)
                    {
                        bonusPhase = 3;
                        break;
                    }
                    break;
                case 3:  // 关闭阶段
                    bonusValue = 0;
                    bonusPhase = 0;
                    bonusCounter = 0;
                break;
            }
        }
    }

    /**
     * 按关卡范围随机选取一组 0~24 的排列，并用对应的位置子集交给 cMidlet.shuffleSlots 处理：
     * 1~4 用 4 项子集，5~9 用 9 项，10~16 用 16 项，>16 不处理；其余关卡返回全 0
     */
    private static byte[] buildPermutation(int level)
    {
        byte[] palette = new byte[25];
        byte[][] groupSets = new byte[6][];
        // Six visiting orders of a 5x5 grid numbered row*5+col: row by row, column by column, two
        // that alternately peel a row and a column, and two that walk the anti-diagonals from
        // either side.
        groupSets[0] = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
        groupSets[1] = new byte[] { 0, 5, 10, 15, 20, 1, 6, 11, 16, 21, 2, 7, 12, 17, 22, 3, 8, 13, 18, 23, 4, 9, 14, 19, 24 };
        groupSets[2] = new byte[] { 0, 1, 2, 3, 4, 5, 10, 15, 20, 6, 7, 8, 9, 11, 16, 21, 12, 13, 14, 17, 22, 18, 19, 23, 24 };
        groupSets[3] = new byte[] { 0, 5, 10, 15, 20, 1, 2, 3, 4, 6, 11, 16, 21, 7, 8, 9, 12, 17, 22, 13, 14, 18, 23, 19, 24 };
        groupSets[4] = new byte[] { 0, 1, 5, 2, 6, 10, 3, 7, 11, 15, 4, 8, 12, 16, 20, 9, 13, 17, 21, 14, 18, 22, 19, 23, 24 };
        groupSets[5] = new byte[] { 0, 5, 1, 10, 6, 2, 15, 11, 7, 3, 20, 16, 12, 8, 4, 21, 17, 13, 9, 22, 18, 14, 23, 19, 24 };

        // The pools list the cells of the top-left 2x2, 3x3 and 4x4 corners of that grid, each in
        // a fixed order.
        byte[][] basePools = new byte[2][];
        basePools[0] = new byte[] { 0, 1, 5, 6 };
        basePools[1] = new byte[] { 0, 5, 1, 6 };

        byte[][] midPools = new byte[6][];
        midPools[0] = new byte[] { 0, 1, 2, 5, 6, 7, 10, 11, 12 };
        midPools[1] = new byte[] { 0, 5, 10, 1, 6, 11, 2, 7, 12 };
        midPools[2] = new byte[] { 0, 5, 10, 1, 2, 6, 11, 7, 12 };
        midPools[3] = new byte[] { 0, 1, 2, 5, 10, 6, 7, 11, 12 };
        midPools[4] = new byte[] { 0, 5, 1, 10, 6, 2, 11, 7, 12 };
        midPools[5] = new byte[] { 0, 1, 5, 2, 6, 10, 7, 11, 12 };

        byte[][] fullPools = new byte[6][];
        fullPools[0] = new byte[] { 0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13, 15, 16, 17, 18 };
        fullPools[1] = new byte[] { 0, 5, 10, 15, 1, 6, 11, 16, 2, 7, 12, 17, 3, 8, 13, 18 };
        fullPools[2] = new byte[] { 0, 5, 10, 15, 1, 2, 3, 6, 11, 16, 7, 8, 12, 17, 13, 18 };
        fullPools[3] = new byte[] { 0, 1, 2, 3, 5, 10, 15, 6, 7, 8, 11, 16, 12, 13, 17, 18 };
        fullPools[4] = new byte[] { 0, 1, 5, 2, 6, 10, 3, 7, 11, 15, 8, 12, 16, 13, 17, 18 };
        fullPools[5] = new byte[] { 0, 5, 1, 10, 6, 2, 15, 11, 7, 3, 16, 12, 8, 17, 13, 18 };

        int poolSize = 0;
        int poolIdx = 0;
        // Only the corner size grows with the level; poolIdx selects both the grid order and the
        // pool, so the 2x2 case draws from just two indices.
        if (level > 0 && 4 >= level)
        {
            poolIdx = cMidlet.randomInt(0, 2);
            cMidlet.shuffleSlots(groupSets[poolIdx], 0, basePools[poolIdx], 0, basePools[poolIdx].length);
            // Copies the chosen order out, leaving the local tables untouched for the caller.
            for (int i = 0; i < groupSets[poolIdx].length; i++)
                palette[i] = groupSets[poolIdx][i];
        }
        else if (level > 4 && 9 >= level)
        {
            poolIdx = cMidlet.randomInt(0, 6);
            cMidlet.shuffleSlots(groupSets[poolIdx], 0, midPools[poolIdx], 0, midPools[poolIdx].length);
            for (int i = 0; i < groupSets[poolIdx].length; i++)
                palette[i] = groupSets[poolIdx][i];
        }
        else if (level > 9 && 16 >= level)
        {
            poolIdx = cMidlet.randomInt(0, 6);
            cMidlet.shuffleSlots(groupSets[poolIdx], 0, fullPools[poolIdx], 0, fullPools[poolIdx].length);
            for (int i = 0; i < groupSets[poolIdx].length; i++)
                palette[i] = groupSets[poolIdx][i];
        }
        else if (level > 16)
        {
            // Past level 16 an unmodified grid order is returned.
            poolIdx = cMidlet.randomInt(0, 6);
            for (int i = 0; i < groupSets[poolIdx].length; i++)
                palette[i] = groupSets[poolIdx][i];
        }

        // For level 0 or below no branch runs and all 25 entries stay 0.
        return palette;
    }

    /**
     * 生成一条路径，并按路径编码把格子值写入 limit×limit 的棋盘
     * 起点写 12，终点写 13，其余路径格写 genCodes 中依次取出的值
     */
    private byte[][] decodeBoard(int limit)
    {
        int len = 0;
        // 尝试生成一条路径，最多试100次
        for (int attempt = 0; attempt < 100; attempt++)
        {
            int result = generatePath();
            if (result != -1)
            {
                len = result;
                break;
            }
        }
        pathCodes = null;
        pathCodes = new byte[len];
        pathCopy = null;
        pathCopy = new byte[len];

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
        pathCodes[0] = genCodes[len];
        idx++;
        // The last step also stores the end cell at index len-2, so the last two entries of
        // pathCodes name the same cell.
        pathCodes[len - 1] = genCodes[len + 1];

        for (int i = 1; i < len; i++)
        {
            // Codes 2, 5, 8 and 11 move -1, +1, +8 and -8 on the 8-wide numbering: left, right,
            // down, up.
            switch (genCodes[i])
            {
                case 2:
                    tile--;
                    cursor--;
                    pathCodes[idx] = tile;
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
            // appends 28 and 36 to pathCodes.
            pathCodes[idx++] = tile;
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
        for (int s = 0; s < pathCodes.length; s++)
            pathCopy[s] = pathCodes[s];
        return board;
    }

    /**
     * 在 8×8 网格内随机生成一条不经过已占格子的路径，结果写入 genCodes
     * 成功返回路径长度减 2，某一步四次尝试都失败则返回 -1
     */
    private int generatePath()
    {
        int dir = 0;
        Object pathObj = null;
        int n = this.boardSize;
        // For boards above 3 the length basis shrinks at random: draws above 9 subtract 3, above 7
        // subtract 2, above 4 subtract 1, smaller draws keep it.
        if (this.boardSize > 3)
        {
            dir = cMidlet.randomInt(1, 11);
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

        dir = cMidlet.randomInt(0, 4);
        // dir 0..3 maps to 27, 28, 35 and 36, the four central cells; e.g. dir 3 gives 27+8+1 =
        // 36.
        byte cur = (byte)(27 + (dir / 2) * 8 + (dir % 2));

        // Marking the outer ring keeps every accepted cell inside 9..54, so the ±1 and ±8 lookups
        // here and in hasFreeNeighbor stay inside the array.
        for (int i = 0; i < occupied.length; i++)
            if (i < 8 || i > 56 || (i + 1) % 8 == 0 || i % 8 == 0)
                occupied[i] = 1;    // 边界格子视为占据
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
                    offset = (byte)cMidlet.randomInt(0, 4);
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
                    return -1;   // 超过重试上限，路径无效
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
}
