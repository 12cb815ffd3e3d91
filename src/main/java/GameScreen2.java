/*
 * A base screen that runs a fixed-period game loop and holds the game's shared static state, image
 * tables and drawing helpers. run() repeats onUpdate, then, when a repaint is pending, flushDirty,
 * and waits until paint() reports the frame drawn before sleeping to the next frame time.
 * Subclasses supply behaviour by overriding onUpdate, onPaint, onKeyPressed and onStateChanged;
 * key input reaches them only while paused is false. Settings, rankings, score and button maps
 * live in static fields and are saved to and restored from one 140-byte record in the "IQdata"
 * record store. Image packs are read through the single loader instance into arrays that callers
 * must allocate first, and drawNumber, splitDigits5 and splitDigits turn integers into per-digit
 * glyph indices.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * run() is the loop body, so the screen only animates while some thread is executing it; pause()
 * ends that loop and a later restart needs run() started on a thread again.
 */
public class GameScreen2 extends FullCn implements Runnable {
    
    /**
     * Every load method opens a pack, reads from it and calls release() through this one instance,
     * finishing one pack before the next is opened; loadFaceImage is the only method that leaves a
     * pack open.
     */
    public SpriteArchive loader;
    public TextRenderer textDrawer;
    /**
     * showLoadingScreen repaints midlet.currentScreen, so this static must be set before any
     * loading screen is shown.
     */
    public static IQ midlet;
    
    public static int cursorX         = 0;
    public static int cursorY         = 0;
    public static  int drawX          = 0;    // x of screen-anchored drawing
    public static int drawY          = 0;
    public static int menuX        = 0;
    public static int menuY       = 0;
    
    /**
     * Read by run() as its loop condition; pause() clears it and resume() sets it again.
     */
    public boolean running = true; // flag to stop main
    public boolean initialized = false;
    /**
     * Starts true and is cleared only when run() begins, so KEYPRESSED ignores input until the
     * loop is running.
     */
    public boolean paused = true; // flag to pause main
    /**
     * Cleared by flushDirty and showLoadingScreen before a repaint and set by paint() once a
     * normal frame is drawn; run() spins on it so updates never outpace drawing.
     */
    private boolean painted = true; // flag that indicates complete painting
    /**
     * Written by changeState only after onStateChanged returns, so the override still sees the old
     * state here.
     */
    public static int currentState = 0;
    /**
     * Counts loop iterations since the last changeState or resume; run() adds one per frame.
     */
    public static int frameCount = 0;

    // dirty rectangle bounds
    private static int dirtyLeft;
    /**
     * With dirtyLeft these bounds are inclusive screen coordinates: flushDirty repaints a width of
     * right minus left plus one, so the full-screen rectangle becomes screenWidth + 1 wide.
     */
    private static int dirtyTop;
    private static int dirtyRight;
    private static int dirtyBottom;
    /**
     * Set by markFullRepaint and consumed by run(), which calls flushDirty only when it is true.
     */
    private boolean refreshPending = false;

// GLOBAL IMAGE ARRAYS
    public static Image[] globalImages = null;
    /**
     * The single loading-screen picture drawn by paint() while showingLoadScreen is true;
     * hideLoadingScreen drops it and showLoadingScreen reloads it from the "load" pack when it is
     * null.
     */
    public Image loadImage = null;

    public static boolean musicOn;
    public static boolean hardMode = false;

    public static int score;
    public static int timer;
    public static int level;
    public static int bonus;
    public static int lives;
    public static int highScore;
    /**
     * Two tables of seven ranking scores, stored big-endian at record offsets 3 and 0x1f by
     * saveData.
     */
    public static int rankScores[][] = { new int[7], new int[7] };
    /**
     * Two rows of seven bytes saved at offsets 0x4c and 0x53; rankInitials below takes seven bytes
     * at 0x40.
     */
    public static byte rankNames[][] = { new byte[7], new byte[7] };
    public static byte[] rankInitials = new byte[7];
    /**
     * Each map holds 24 bytes, copied verbatim to record offsets 0x5a and 0x72.
     */
    public static byte[] buttonMapA = new byte[12 * 2];
    public static byte[] buttonMapB = new byte[12 * 2];

    /**
     * Filled by the static blocks below; the three final tables keep their array references fixed,
     * though their contents stay writable.
     */
    public static int[] frameDelays;
    public static final int bgColors[];
    public static final int digitOffsetX[];
    public static final int digitOffsetY[];
    public static boolean showingLoadScreen = false;
    public static int mode = 0;

    public static int difficulty = 0;
    public static long lastFrameTime = 0;
    public Image logoImages[] = null;
    public Image flagImages[] = null;
    public Image titleImages[] = null;
    public static byte[] textData = null;
    public Image wayTileImages[] = null;
    public Image waySuccessImages[] = null;
    public Image wayManImages[] = null;
    public Image wayFailImages[] = null;
    public Image time1Images[];
    public Image timebarImages[] = null;
    public Image unusedImages[] = null;
    public Image comboNoImages[] = null;
    public Image panelImages[] = null;
    public Image gameBkImages[];
    public Image tileImages[] = null;
    public Image timeBarImages[];
    public Image startImages[] = null;
    public Image answerImages[] = null;
    public Image answer2Images[] = null;
    public Image answer3Images[] = null;
    public Image combo2Images[] = null;
    public Image resultWinImages[];
    public Image quizImages[] = null;
    public Image yesNoImages[] = null;
    public Image hexaImages[] = null;
    public Image moneyImages[] = null;
    public Image gameOverImages[] = null;
    public Image arrowImages[] = null;
    public Image oasisImages[] = null;
    public Image manImages[] = null;
    public Image instantImages[] = null;
    public Image clockImages[] = null;
    public Image faceImage = null;
    public Image faceImages[] = null;

    public Animation spriteSlot1 = null;
    public Animation spriteSlot2 = null;
    public Animation spriteSlot3 = null;
    public Animation spriteSlot4 = null;
    public Animation spriteSlot5 = null;
    public Animation spriteSlot6 = null;
    public Animation spriteSlot7 = null;
    public Animation spriteSlot8 = null;

    // frameDelays (48 entries)
    static {
        // Indices 2, 9, 10, 20, 22, 34, 36, 37, 46 and 47 are never assigned and keep the default
        // 0.
        int[] delays = new int[48];  // Initializes all to 0

        delays[0] = 30;
        delays[1] = 30;
        delays[3] = 30;
        delays[4] = 20;
        delays[5] = 20;
        delays[6] = 10;
        delays[7] = 15;
        delays[8] = 20;
        delays[11] = 10;
        delays[12] = 30;
        delays[13] = 15;
        delays[14] = 20;
        delays[15] = 10;
        delays[16] = 5;
        delays[17] = 10;
        delays[18] = 10;
        delays[19] = 5;
        delays[21] = 10;
        delays[23] = 5;
        delays[24] = 50;
        delays[25] = 30;
        delays[26] = 30;
        delays[27] = 20;
        delays[28] = 20;
        delays[29] = 20;
        delays[30] = 20;
        delays[31] = 10;
        delays[32] = 10;
        delays[33] = 20;
        delays[35] = 20;
        delays[38] = 7;
        delays[39] = 20;
        delays[40] = 10;
        delays[41] = 30;
        delays[42] = 3;
        delays[43] = 5;
        delays[44] = 5;
        delays[45] = 10;

        frameDelays = delays;
    }

    // bgColors (20 elements)
    static {
        // All 20 entries are assigned, and the values fall steadily from the first to the last.
        int[] table = new int[20];

        table[0] = 895948;
        table[1] = 829387;
        table[2] = 828362;
        table[3] = 761800;
        table[4] = 695239;
        table[5] = 694214;
        table[6] = 627653;
        table[7] = 561092;
        table[8] = 560066;
        table[9] = 493505;
        table[10] = 492480;
        table[11] = 425919;
        table[12] = 359358;
        table[13] = 358332;
        table[14] = 291771;
        table[15] = 225210;
        table[16] = 224185;
        table[17] = 157624;
        table[18] = 91062;
        table[19] = 23476;

        bgColors = table;
    }

    // digitOffsetX (27 entries)
    static {
        // Index 20 is the only entry never assigned, so it stays 0; drawNumber reads only indices
        // 0 to 7, which are all 6 here.
        int[] offsets = new int[27];  // Initializes all to 0

        offsets[0]  = 6;
        offsets[1]  = 6;
        offsets[2]  = 6;
        offsets[3]  = 6;
        offsets[4]  = 6;
        offsets[5]  = 6;
        offsets[6]  = 6;
        offsets[7]  = 6;
        offsets[8]  = 6;
        offsets[9]  = 6;
        offsets[10] = 6;
        offsets[11] = 6;
        offsets[12] = 8;
        offsets[13] = 13;
        offsets[14] = 3;
        offsets[15] = 3;
        offsets[16] = 5;
        offsets[17] = 5;
        offsets[18] = 2;
        offsets[19] = 5;
        offsets[21] = 19;
        offsets[22] = 14;
        offsets[23] = 2;
        offsets[24] = 2;
        offsets[25] = 4;
        offsets[26] = 16;

        digitOffsetX = offsets;
    }

    // digitOffsetY (27 entries)
    static {
        // Every entry is assigned; the last one is negative, so subtracting it from a y coordinate
        // moves a glyph down rather than up.
        int[] offsetsY = new int[27];  // Initializes all to 0

        offsetsY[0]  = 8;
        offsetsY[1]  = 8;
        offsetsY[2]  = 8;
        offsetsY[3]  = 8;
        offsetsY[4]  = 8;
        offsetsY[5]  = 8;
        offsetsY[6]  = 8;
        offsetsY[7]  = 8;
        offsetsY[8]  = 8;
        offsetsY[9]  = 8;
        offsetsY[10] = 8;
        offsetsY[11] = 8;
        offsetsY[12] = 8;
        offsetsY[13] = 10;
        offsetsY[14] = 3;
        offsetsY[15] = 5;
        offsetsY[16] = 3;
        offsetsY[17] = 5;
        offsetsY[18] = 8;
        offsetsY[19] = 3;
        offsetsY[20] = 3;
        offsetsY[21] = 25;
        offsetsY[22] = 16;
        offsetsY[23] = 27;
        offsetsY[24] = 27;
        offsetsY[25] = 8;
        offsetsY[26] = -9;

        digitOffsetY = offsetsY;
    }


    /**
     * Both helpers are created here, so every load and text method can rely on loader and
     * textDrawer being non-null.
     */
    public GameScreen2() {
        loader = new SpriteArchive();
        textDrawer = new TextRenderer();
    }
    
     public void onLeave() {
    } 
    
    public void onStageChange(int mode) {
              
    }

    // allocates the global image table and fills it from the "global" pack
    public final void initGlobalImages() {
        // The global pack must hold at most 28 images, since loadGlobalImages writes one slot per
        // image the pack reports.
        globalImages = new Image[28];
        loadGlobalImages();
    }

    public final synchronized void markFullRepaint() {
        // Covers the whole screen from (0,0) to (screenWidth, screenHeight); refreshPending makes
        // the next loop pass call flushDirty.
        dirtyRight = cMidlet.screenWidth;
        dirtyBottom = cMidlet.screenHeight;
        dirtyLeft = dirtyTop = 0;
        refreshPending = true;
    }

    public final synchronized void flushDirty() {
        refreshPending = false;
        painted = false;
        // Requests a repaint of the inclusive rectangle; painted is cleared first so run() waits
        // for paint() to confirm it.
        repaint(dirtyLeft, dirtyTop, dirtyRight - dirtyLeft + 1, dirtyBottom - dirtyTop + 1);
        // The reset leaves left at screenWidth, top at screenHeight and right and bottom at 0, an
        // inverted empty rectangle, so the next repaint depends on bounds written after this
        // point.
        dirtyRight = dirtyLeft = dirtyBottom = dirtyTop = 0;
        dirtyLeft = cMidlet.screenWidth;
        dirtyTop = cMidlet.screenHeight;
    }

    // called by the system when the screen is drawn
    public final void paint(Graphics g) {
        // While the loading picture is up, paint() neither calls onPaint nor sets painted, so any
        // waiter in run() keeps waiting until the loading screen is hidden.
        if (showingLoadScreen) {
            GfxUtil.drawImage(g, drawX, drawY, loadImage);
        } else {
            paintFrame(g);
            painted = true;
        }
    }

    private void paintFrame(Graphics g) {
        // With initialized off, the screen is only cleared to white and onPaint is never called.
        if (!initialized) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, cMidlet.screenWidth, cMidlet.screenHeight);
        } else {
            onPaint(g);
        }
    }

    public void onPaint(Graphics g) {
        // override
    }

    //--------------------------------
    // @return void
    // @param type int
    //--------------------------------
    public final void showLoadingScreen(int ID, int type) {

        // The flags are set before the picture is loaded so that any paint arriving meanwhile
        // takes the loading branch; loadImage is read from the "load" pack only when it is not
        // already held.
        showingLoadScreen = true;
        painted = false;
        
        if (loadImage == null)
            loadLoadImage();
        mode = type;
        // Mode 11 turns the loading screen straight back off, so the following repaints draw the
        // normal frame instead of the picture.
        if (mode == 11) {
            painted = false;
            showingLoadScreen = false;
        }

        try {
            // The loop body sets painted itself, so the wait amounts to one 50 ms sleep followed
            // by one repaint request.
            while (!painted) {
            Thread.sleep(50);
            midlet.currentScreen.repaint();
            painted = true;
            }
        } catch (Exception e) {
        }

        // A final repaint request after the wait, also issued when the sleep is interrupted and
        // the exception is swallowed.
        midlet.currentScreen.repaint();
    }

    //--------------------------------
    // @return void
    //--------------------------------
    public final void hideLoadingScreen() {
        // Setting painted true releases any wait in run() that a loading screen had been holding.
        showingLoadScreen = false;
        painted = true;
        loadImage = null;
        // request a garbage collection pass
        System.gc();
    }

    //--------------------------------
    // @return void
    //--------------------------------
    public final void run() {
        // Clearing paused here is what lets KEYPRESSED forward keys; lastFrameTime is seeded so
        // the first frame waits a full period.
        paused = false;
        lastFrameTime = System.currentTimeMillis();
        while (running) {
            onUpdate();
            if (refreshPending) {
                    refreshPending = false;
                    flushDirty();
                    // Busy-waits until paint() sets painted, so the next update never runs ahead
                    // of the frame on screen. A switch away (pause) ends the wait too, since
                    // paint() does not set painted while a loading screen is up.
                    while (!painted && running) {
                        Thread.yield();
                    }
                }
            long now = System.currentTimeMillis();
            // The frame period is 40 ms plus 15 ms per difficulty step: with difficulty 2 it is 70
            // ms, so a frame that began at t=1000 and finished at t=1030 sleeps 40 ms.
            long sleepTime = ((40 + difficulty*15) + lastFrameTime) - now;
            try {
                if (sleepTime > 0) {
                    // lastFrameTime advances to the scheduled time rather than the wake-up time,
                    // so small sleep overruns do not add up from frame to frame.
                    lastFrameTime = now + sleepTime;
                    Thread.sleep(sleepTime);
                } else {
                    // A late frame restarts the schedule from now and only yields, so the loop
                    // does not try to catch up on missed frames.
                    lastFrameTime = now;
                    Thread.yield();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            frameCount++;
        }
    }

    //--------------------------------
    // @return void
    //--------------------------------
    public void onUpdate() {
        // override
    }
    
    //--------------------------------
    // @return void
    // @param keyCode int
    //--------------------------------
    public final void KEYPRESSED(int keyValue) {
        // Keys are dropped while paused, which is true before run() starts and after pause().
        if (paused) {
            return;
        }

        onKeyPressed(keyValue);
    }

    //--------------------------------
    // @return void
    // @param keyCode int
    //--------------------------------
    public final void KEYRELEASED(int keyValue) {
        // Released keys are checked against paused but never forwarded to a handler.
        if (paused) {
            return;
        }
    }

    //--------------------------------
    // @return void
    // @param keyCode int
    //--------------------------------
    public void onKeyPressed(int keyCode) {
        // override
    }

    //--------------------------------
    // @return void
    //--------------------------------
    public final void resume() {
        // Only the flags change here; paused stays true and no thread is started, so updates and
        // key handling return only once run() executes again.
        running = true;
        frameCount = 0;
    }

    //--------------------------------
    // @return void
    //--------------------------------
    public final void pause() {
        // Clearing running makes run() leave its loop after the current frame and also ends its
        // wait for painted.
        paused = true;
        running = false;
    }

    //--------------------------------
    // @return void
    // @param newState int
    //--------------------------------
    public final void changeState(int newState) {
        // The override runs before currentState changes, so it can compare newState with the state
        // being left.
        this.onStateChanged(newState);
        frameCount = 0;
        currentState = newState;
    }

    //--------------------------------
    // @return void
    // @param newState int
    //--------------------------------
    public void onStateChanged(int newState) {
        // override
    }
    
    public static void resetMidlet() {
        // The busy flag is saved and written back so that whatever stopSound does to it is undone.
        boolean wasBusy = cMidlet.busy;
        cMidlet.stopSound();
        cMidlet.busy = wasBusy;
    }

    public static void setLevel(int l) {
        level = l;
    }

    public static void saveData() {
        RecordStore rs = null;
        try {
            byte[] rb = null;
            // Passing true creates the store when it is missing, so saving works on the first run.
            rs = RecordStore.openRecordStore("IQdata", true);
            int recordCount = rs.getNumRecords();
            // Record IDs in a new store start at 1, so adding a zeroed record here makes the
            // setRecord(1, ...) at the end valid; the same array is then filled and written over
            // it.
            if (recordCount == 0) {
                rb = new byte[0x8c];
                rs.addRecord(rb, 0, rb.length);
            }
            if (rb == null) {
                rb = new byte[0x8c];
            }

            // Record layout: 0 sound, 1 language, 2 difficulty, 3 to 30 and 31 to 58 the two score
            // tables, 59 to 62 score, 63 music, 64 to 70 initials, 71 to 74 high score, 75 lives,
            // 76 to 89 names, 90 to 113 and 114 to 137 button maps, 138 hard mode; byte 139 is not
            // written.
            rb[0] = (byte) (cMidlet.soundEnabled ? 1 : 0);
            rb[1] = (byte) cMidlet.language;
            rb[2] = (byte) difficulty;

            for (int i = 0; i < 7; i++) {

                // Each score is stored big-endian in four bytes: 400 (0x190) becomes 0, 0, 1 and
                // 0x90.
                rb[3 + i * 4] = (byte) ((rankScores[0][i] >> 24) & 0xff);
                rb[4 + i * 4] = (byte) ((rankScores[0][i] >> 16) & 0xff);
                rb[5 + i * 4] = (byte) ((rankScores[0][i] >> 8) & 0xff);
                rb[6 + i * 4] = (byte) (rankScores[0][i] & 0xff);

            }

            for (int i = 0; i < 7; i++) {

                rb[0x1f + i * 4] = (byte) ((rankScores[1][i] >> 24) & 0xff);
                rb[0x20 + i * 4] = (byte) ((rankScores[1][i] >> 16) & 0xff);
                rb[0x21 + i * 4] = (byte) ((rankScores[1][i] >> 8) & 0xff);
                rb[0x22 + i * 4] = (byte) (rankScores[1][i] & 0xff);

            }
            rb[0x3b] = (byte) ((score >> 24) & 0xff);
            rb[0x3c] = (byte) ((score >> 16) & 0xff);
            rb[0x3d] = (byte) ((score >> 8) & 0xff);
            rb[0x3e] = (byte) (score & 0xff);
            rb[0x3f] = (byte) (musicOn ? 1 : 0);

            for (int i = 0; i < 7; i++) {
                rb[0x40 + i] = rankInitials[i];
            }

            rb[0x47] = (byte) ((highScore >> 24) & 0xff);
            rb[0x48] = (byte) ((highScore >> 16) & 0xff);
            rb[0x49] = (byte) ((highScore >> 8) & 0xff);
            rb[0x4a] = (byte) (highScore & 0xff);

            // Lives take a single byte, so they survive a save and load only within -128 to 127.
            rb[0x4b] = (byte) (lives);

            for (int i = 0; i < 7; i++) {
                rb[0x4c + i] = rankNames[0][i];
                rb[0x53 + i] = rankNames[1][i];
            }

            for (int i = 0; i < 24; i++) {
                rb[0x5a + i] = buttonMapA[i];
            }

            for (int i = 0; i < 24; i++) {
                rb[0x72 + i] = buttonMapB[i];
            }

            rb[0x8a] = (byte) (hardMode ? 1 : 0);

            // The whole 140-byte record is written at once; any exception is printed and the store
            // is still closed in finally.
            rs.setRecord(1, rb, 0, rb.length);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            closeStore(rs);
        }
    }

    // Closes a store this class opened, also after a failed read or write.
    private static void closeStore(RecordStore rs) {
        try {
            // Exceptions from closing are swallowed so that a close failure never hides the result
            // of the read or write.
            if (rs != null)
                rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void loadData() {
        
        // These two defaults apply even when the store exists but holds no record and the method
        // returns early.
        score = 400;
        lives = 8;
        
        RecordStore rs = null;
        try {
            // With create set to false a missing store throws, which sends control to the catch
            // block and its defaults.
            rs = RecordStore.openRecordStore("IQdata", false);
            // Returning here skips the catch, so difficulty, music and hard mode keep whatever
            // values they already had.
            if( rs == null || rs.getNumRecords() < 1 ) return;
            
            byte[] rb = rs.getRecord(1);
            
            cMidlet.soundEnabled = (rb[0] == 1);
            cMidlet.language = rb[1];
            difficulty = rb[2];
            
            for (int i = 0; i < 7; i++) {
                // Masking each byte with 0xff stops sign extension: the stored 0x90 reads as -112,
                // masks to 144, and 256 + 144 gives back 400.
                rankScores[0][i] = ((rb[3 + i * 4] & 0xff) << 24)
                                 | ((rb[4 + i * 4] & 0xff) << 16)
                                 | ((rb[5 + i * 4] & 0xff) << 8)
                                 |  (rb[6 + i * 4] & 0xff);
            }
            
            for (int i = 0; i < 7; i++) {
              rankScores[1][i] = ((rb[0x1f + i * 4] & 0xff) << 24)
                               | ((rb[0x20 + i * 4] & 0xff) << 16)
                               | ((rb[0x21 + i * 4] & 0xff) << 8)
                               |  (rb[0x22 + i * 4] & 0xff);
            }

            score = ((rb[0x3b] & 0xff) << 24)
                  | ((rb[0x3c] & 0xff) << 16)
                  | ((rb[0x3d] & 0xff) << 8)
                  |  (rb[0x3e] & 0xff);

            musicOn = (rb[0x3f] == 1);

            for (int i = 0; i < 7; i++) {
                rankInitials[i] = rb[0x40 + i];
            }

            highScore = ((rb[0x47] & 0xff) << 24)
                      | ((rb[0x48] & 0xff) << 16)
                      | ((rb[0x49] & 0xff) << 8)
                      |  (rb[0x4a] & 0xff);

            // The byte is widened with its sign, so a stored value of 200 reads back as -56.
            lives = rb[0x4b];

            for (int i = 0; i < 7; i++) {
                rankNames[0][i] = rb[0x4c + i];
                rankNames[1][i] = rb[0x53 + i];
            }

            for (int i = 0; i < 24; i++) {
                buttonMapA[i] = rb[0x5a + i];
            }

            for (int i = 0; i < 24; i++) {
                buttonMapB[i] = rb[0x72 + i];
            }

            hardMode = (rb[0x8a] == 1);

        } catch (Exception e) {
            // Reached on a missing store, a short record or any read error; fields already copied
            // before the failure keep their loaded values.
            difficulty = 2;
            score = 400;
            lives = 8;
            musicOn = true;
            hardMode = false;
        } finally {
            closeStore(rs);
        }
    }

    /**
     * value must be non-negative and digits between 1 and 8, because each digit indexes the glyph
     * array and slots exist only up to eight; with images null the digit glyphs come from
     * globalImages slots 0 to 9.
     */
    public static void drawNumber(Graphics g, Image[] images, int posX, int posY, int value, int digits, boolean alignRight) {
        boolean nonZeroSeen = false;
        int[] slotDigits = new int[8];
        int xOffset = posX;
        // Digit k from the right goes into slot 7 - k, so the number is right-justified in eight
        // slots: 305 with digits 4 fills slots 4 to 7 with 0, 3, 0, 5.
        for (int i = 0; i < digits; i++) {
            switch(i) {
                case 0: slotDigits[7] = value % 10; break;   // least significant digit
                case 1: slotDigits[6] = (value / 10) % 10; break;
                case 2: slotDigits[5] = (value / 100) % 10; break;
                case 3: slotDigits[4] = (value / 1000) % 10; break;
                case 4: slotDigits[3] = (value / 10000) % 10; break;
                case 5: slotDigits[2] = (value / 100000) % 10; break;
                case 6: slotDigits[1] = (value / 1000000) % 10; break;
                case 7: slotDigits[0] = (value / 10000000) % 10; break;
            }
        }
        // Slots below this index were not requested and are neither drawn nor given width.
        int offset = 8 - digits;
        // glyphs matches the array the draw calls use, so widths measured for spacing belong to
        // the images actually drawn.
        Image[] glyphs = images == null ? globalImages : images;
        // Right-aligned, the walk starts left of posX by the width of every slot but the last, so
        // the least significant digit lands at posX.
        if (alignRight) for (int i = offset; i < 7; i++) xOffset -= glyphs[slotDigits[i]].getWidth() + 1;
        for (int i = 0; i < 8; i++) {
            if (offset > i) {
                // digit slot not requested
            } else {
                // Leading zeros are skipped but their width is still added, so 305 with four
                // digits leaves one blank slot before the 3, and a value of 0 draws nothing at
                // all.
                if (slotDigits[i] == 0) {
                    if (nonZeroSeen) {
                        if (images == null) {
                            // Offsets are indexed by slot, not by digit; slots 0 to 7 all use 6
                            // and 8, so every glyph is drawn 6 px left of and 8 px above its
                            // walking position.
                            GfxUtil.drawImage(g, (xOffset - digitOffsetX[i]), (posY - digitOffsetY[i]), globalImages[slotDigits[i]]);
                        } else {
                            GfxUtil.drawImage(g, (xOffset - digitOffsetX[i]), (posY - digitOffsetY[i]), images[slotDigits[i]]);
                        }
                    }
                } else {
                    if (images == null) {
                        GfxUtil.drawImage(g, (xOffset - digitOffsetX[i]), (posY - digitOffsetY[i]), globalImages[slotDigits[i]]);
                    } else {
                        GfxUtil.drawImage(g, (xOffset - digitOffsetX[i]), (posY - digitOffsetY[i]), images[slotDigits[i]]);
                    }
                    nonZeroSeen = true;
                }
                // The step is the drawn glyph's width plus a 1 px gap.
                xOffset += glyphs[slotDigits[i]].getWidth() + 1;
            }
        }
    }

  /**
   * Opens "/data/<name>.mgd" and returns the number of images it holds. Callers read with loadImage
   * and then call release().
   */
  public int loadImagePack(String name) {
        // The count returned by the archive bounds every loop below, so each target array must
        // already exist and be at least that long; only globalImages is allocated in this class.
        int count = 0;
        count = loader.loadArchive("/data/" + name + ".mgd");
        return count;
    }

    public final void loadLogoImages() {
        int count = 0;
        count = loadImagePack("logo");
        for (int i = 0; i < count; i++) {
            logoImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadFlagImages() {
        int count = 0;
        count = loadImagePack("flag");
        for (int i = 0; i < count; i++) {
            flagImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadTitleImages() {
        int count = 0;
        count = loadImagePack("title");
        for (int i = 0; i < count; i++) {
            titleImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadGlobalImages() {
        int count = 0;
        count = loadImagePack("global");
        for (int i = 0; i < count; i++) {
            // This is the only pack whose destination array is created here, by initGlobalImages,
            // which must run first.
            globalImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadLoadImage() {
        int count = 0;
        count = loadImagePack("load");
        // Only the first image of the "load" pack is read, whatever count the archive reports.
        loadImage = loader.loadImage(0);
        loader.release();
    }

    public final void drawTextAligned(Graphics g, int textId, int alignment) {
        // Alignment 0 draws from drawX, 1 from x = 1 and 2 from the right edge, all 14 px above
        // the bottom, with the alignment passed on to drawPage; any other value draws nothing.
        // textData must already be loaded by loadTextLanguage.
        TextRenderer.selectFont(0);
        switch (alignment) {
            case 0:
                textDrawer.loadPageBytes(textId, 25, 14, 1, textData);
                TextRenderer.drawPage(g, drawX, cMidlet.screenHeight - 14, 1, 0);
                break;
            case 1:
                textDrawer.loadPageBytes(textId, 25, 14, 1, textData);
                TextRenderer.drawPage(g, 1, cMidlet.screenHeight - 14, 1, 1);
                break;
            case 2:
                textDrawer.loadPageBytes(textId, 25, 14, 1, textData);
                TextRenderer.drawPage(g, cMidlet.screenWidth, cMidlet.screenHeight - 14, 1, 2);
                break;
        }
    }

    /**
     * The file name embeds the code in decimal, so language 3 reads "/text/LAN_3.efm".
     */
    public static void loadTextLanguage(int languageCode) {
        textData = TextRenderer.readResource("/text/LAN_" + languageCode + ".efm");
    }

    /**
     * Returns the lowest five decimal digits, most significant first: 1234 gives 0, 1, 2, 3, 4,
     * and higher digits of larger values are dropped.
     */
    public static int[] splitDigits5(int n) {
        int[] results = new int[5];

        for (int i = 0; i < 5; i++)
        {
            switch (i)
            {
                case 0:
                    results[0] = (n / 10000) % 10;
                    break;

                case 1:
                    results[1] = (n / 1000) % 10;
                    break;

                case 2:
                    results[2] = (n / 100) % 10;
                    break;

                case 3:
                    results[3] = (n / 10) % 10;
                    break;

                case 4:
                    results[4] = n % 10;
                    break;
            }
        }
        return results;
    }
  /**
   * Digits are first stored least significant first for positions 0 to 4, then mirrored so the
   * result reads most significant first: 123 with three digits goes from 3, 2, 1 to 1, 2, 3.
   */
  public static int[] splitDigits(int n, int numDigits) {
        int[] results = new int[numDigits];

        for (int i = 0; i < numDigits; i++) {
            switch (i) {
                case 0:
                    results[0] = n % 10;
                    break;
                case 1:
                    results[1] = (n / 10) % 10;
                    break;
                case 2:
                    results[2] = (n / 100) % 10;
                    break;
                case 3:
                    results[3] = (n / 1000) % 10;
                    break;
                case 4:
                    results[4] = (n / 10000) % 10;
                    break;
            }
        }

        // The swap count is half the length rounded down, which mirrors the array exactly; the
        // middle digit of an odd length stays in place.
        int swapCount = 0;
        switch (numDigits) {
            case 1:
                swapCount = 0;
                break;

            case 2:
            case 3:
                swapCount = 1;
                break;

            case 4:
            case 5:
                swapCount = 2;
                break;

            case 6:
                swapCount = 3;
                break;
        }
        for (int i = 0; i < swapCount; i++) {
            int temp = results[i];
            results[i] = results[numDigits - 1 - i];
            results[numDigits - 1 - i] = temp;
        }
        return results;
    }

    /**
     * The three answer packs are opened, read and released one after another, so all three arrays
     * must be allocated before the call.
     */
    public final void loadAnswerImages() {
        int count = 0;
        count = loadImagePack("answer_num");
        for (int i = 0; i < count; i++) {
            answerImages[i] = loader.loadImage(i);
        }
        loader.release();

        count = loadImagePack("answer_num_2");
        for (int i = 0; i < count; i++) {
            answer2Images[i] = loader.loadImage(i);
        }
        loader.release();

        count = loadImagePack("answer_num_3");
        for (int i = 0; i < count; i++) {
            answer3Images[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadYesNoImages() {
        int count = 0;
        count = loadImagePack("YesNo_result");
        for (int i = 0; i < count; i++) {
            yesNoImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadGameOverImages() {
        int count = 0;
        count = loadImagePack("game_over");
        for (int i = 0; i < count; i++) {
            gameOverImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadTimebarImages() {
        int count = 0;
        count = loadImagePack("timebar");
        for (int i = 0; i < count; i++) {
            timebarImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadOasisImages() {
        int count = 0;
        count = loadImagePack("oasis");
        for (int i = 0; i < count; i++) {
            oasisImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadManImages() {
        int count = 0;
        count = loadImagePack("man");
        for (int i = 0; i < count; i++) {
            manImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadQuizImages() {
        int count = 0;
        count = loadImagePack("quiz_num");
        for (int i = 0; i < count; i++) {
            quizImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadMoneyImages() {
        int count = 0;
        count = loadImagePack("money");
        for (int i = 0; i < count; i++) {
            moneyImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadHexaImages() {
        int count = 0;
        count = loadImagePack("hexa");
        for (int i = 0; i < count; i++) {
            hexaImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadInstantImages() {
        int count = 0;
        count = loadImagePack("instant");
        for (int i = 0; i < count; i++) {
            instantImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadArrowImages() {
        int count = 0;
        count = loadImagePack("arrw");
        for (int i = 0; i < count; i++) {
            arrowImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadWayTileImages() {
        int count = 0;
        count = loadImagePack("way_tile");
        for (int i = 0; i < count; i++) {
            wayTileImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadWaySuccessImages() {
        int count = 0;
        count = loadImagePack("way_success");
        for (int i = 0; i < count; i++) {
            waySuccessImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadWayManImages() {
        int count = 0;
        count = loadImagePack("way_man");
        for (int i = 0; i < count; i++) {
            wayManImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadWayFailImages() {
        int count = 0;
        count = loadImagePack("way_fail_1");
        for (int i = 0; i < count; i++) {
            wayFailImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadClockImages() {
        int count = 0;
        count = loadImagePack("clock");
        for (int i = 0; i < count; i++) {
            clockImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadTimeBarImages() {
        int count = 0;
        count = loadImagePack("time_bar");
        for (int i = 0; i < count; i++) {
            timeBarImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadTime1Images() {
        int count = 0;
        count = loadImagePack("time_1");
        for (int i = 0; i < count; i++) {
            time1Images[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadPanelImages() {
        int count = 0;
        count = loadImagePack("panel");
        for (int i = 0; i < count; i++) {
            panelImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadGameBkImages() {
        int count = 0;
        count = loadImagePack("game_bk");
        for (int i = 0; i < count; i++) {
            gameBkImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadTileImages() {
        int count = 0;
        count = loadImagePack("tile");
        for (int i = 0; i < count; i++) {
            tileImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadStartImages() {
        int count = 0;
        count = loadImagePack("start_img");
        for (int i = 0; i < count; i++) {
            startImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    // the face pack is left open for further reads
    public final Image loadFaceImage(int faceIndex) {
        loadImagePack("face");
        Image image = loader.loadImage(faceIndex);
        return image;
    }

    public final void loadFaceImages() {
        loadImagePack("face");

        // Exactly six images are read whatever the pack reports, so faceImages must hold six
        // entries and the pack at least six images.
        for (int i = 0; i < 6; i++) {
            faceImages[i] = loader.loadImage(i);
        }

        loader.release();
    }

    public void loadResultWinImages() {
        int count = 0;
        count = loadImagePack("result_win");
        for (int i = 0; i < count; i++) {
            resultWinImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadComboNoImages() {
        loadImagePack("comboNo");
        // Reads exactly 11 images: the ten popup digits and the sign drawn before them.
        for (int i = 0; i < 11; i++) {
            comboNoImages[i] = loader.loadImage(i);
        }
        loader.release();
    }

    public final void loadCombo2Images() {
        loadImagePack("combo2");
        for (int i = 0; i < 4; i++) {
            // Images 6 to 9 of the pack go to slots 0 to 3, so the pack must hold at least ten
            // images.
            combo2Images[i] = loader.loadImage(6 + i);
        }
        loader.release();
    }

    //--------------------------------
    // @return byte[]
    // @param level int
    //--------------------------------
    public static byte[] buildPermutation(int level) {

        // 25 bytes, one per cell of a 5x5 grid numbered row by row as row * 5 + column; levels
        // below 1 get this array back unchanged, all zeros.
        byte[] result = new byte[0x19];
        // Each row is an order of all 25 cells: row 0 goes row by row, row 1 column by column, and
        // rows 4 and 5 walk the anti-diagonals in opposite directions.
        byte[][] orders5x5 = new byte[][]{
            // index 0
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24},
            // index 1
            {0, 5, 10, 15, 20,
                1, 6, 11, 16, 21,
                2, 7, 12, 17, 22,
                3, 8, 13, 18, 23,
                4, 9, 14, 19, 24},
            // index 2
            {0, 1, 2, 3, 4,
                5, 10, 15, 20, 6,
                7, 8, 9, 11, 16,
                21, 12, 13, 14, 17,
                22, 18, 19, 23, 24},
            // index 3
            {0, 5, 10, 15, 20,
                1, 2, 3, 4, 6,
                11, 16, 21, 7, 8,
                9, 12, 17, 22, 13,
                14, 18, 23, 19, 24},
            // index 4
            {0, 1, 5, 2, 6,
                10, 3, 7, 11, 15,
                4, 8, 12, 16, 20,
                9, 13, 17, 21, 14,
                18, 22, 19, 23, 24},
            // index 5
            {0, 5, 1, 10, 6,
                2, 15, 11, 7, 3,
                20, 16, 12, 8, 4,
                21, 17, 13, 9, 22,
                18, 14, 23, 19, 24}
        };

        // Both orders2x2 rows cover only cells 0, 1, 5 and 6, which is the top-left 2x2 block.
        byte[][] orders2x2 = new byte[][]{
            {0, 1, 5, 6},
            {0, 5, 1, 6}
        };

        // All orders3x3 rows use the top-left 3x3 block, and all orders4x4 rows use the top-left 4x4
        // block.
        byte[][] orders3x3 = new byte[][]{
            {0, 1, 2, 5, 6, 7, 10, 11, 12},
            {0, 5, 10, 1, 6, 11, 2, 7, 12},
            {0, 5, 10, 1, 2, 6, 11, 7, 12},
            {0, 1, 2, 5, 10, 6, 7, 11, 12},
            {0, 5, 1, 10, 6, 2, 11, 7, 12},
            {0, 1, 5, 2, 6, 10, 7, 11, 12}
        };

        byte[][] orders4x4 = new byte[][]{
            {0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13, 15, 16, 17, 18},
            {0, 5, 10, 15, 1, 6, 11, 16, 2, 7, 12, 17, 3, 8, 13, 18},
            {0, 5, 10, 15, 1, 2, 3, 6, 11, 16, 7, 8, 12, 17, 13, 18},
            {0, 1, 2, 3, 5, 10, 15, 6, 7, 8, 11, 16, 12, 13, 17, 18},
            {0, 1, 5, 2, 6, 10, 3, 7, 11, 15, 8, 12, 16, 13, 17, 18},
            {0, 5, 1, 10, 6, 2, 15, 11, 7, 3, 16, 12, 8, 17, 13, 18}
        };

        // Levels 1 to 4 use the 2x2 table, 5 to 9 the 3x3 table, 10 to 16 the 4x4 table, and 17
        // upward only choose a row; level 12, for example, takes the 4x4 branch.
        int row = 0;
        // The row is chosen at random, and that orders5x5 row is then passed to copyBytes
        // with the smaller group's row and its length.
        if (level > 0 && 4 >= level) {
            // The chosen row indexes both orders5x5 and orders2x2, and orders2x2 has only two
            // rows, so the row must stay at 0 or 1 here.
            row = cMidlet.randomRange(0, 2);
            cMidlet.copyBytes(orders5x5[row], 0, orders2x2[row], 0, orders2x2[row].length);
        } else if (level > 4 && 9 >= level) {
            row = cMidlet.randomRange(0, 6);
            cMidlet.copyBytes(orders5x5[row], 0, orders3x3[row], 0, orders3x3[row].length);
        } else if (level > 9 && 0x10 >= level) {
            row = cMidlet.randomRange(0, 6);
            cMidlet.copyBytes(orders5x5[row], 0, orders4x4[row], 0, orders4x4[row].length);
        } else if (level > 0x10) {
            // No smaller table takes part at these levels; only the random row is picked before
            // the copy below.
            row = cMidlet.randomRange(0, 6);
        } else {
            // no permutation for levels below 1
            return result;
        }

        // The result always takes all 25 entries of the chosen orders5x5 row, whatever the level.
        for (int k = 0; k < orders5x5[row].length; k++) {
            result[k] = orders5x5[row][k];
        }

        return result;

    }
    
} // end GameScreen2
