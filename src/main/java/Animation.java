/*
 * Plays short sprite effects chosen by kind: kind 0 moves along a jump or fall arc, kind 7 slides
 * vertically, and kinds 1 to 6 step through a frame sequence. start places and arms an effect,
 * update advances it one tick per call and clears playing when it ends, and draw paints the
 * current frame only while playing. The motion tables and frame sequences are static and shared by
 * every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    public Image[] frames;
    /**
     * Step index into the kind 0 or kind 7 delta table, or into frameSequences[kind] for the other
     * kinds.
     */
    public int frameIndex;
    public int kind;
    public int baseFrame;
    public int x;
    public int y;
    public boolean playing;
    /**
     * Horizontal pixels per tick for kind 0; for kind 6 it is instead a fixed x offset applied in
     * draw.
     */
    public int speed;
    public int yOffset;
    public int jitter;
    private static int[] jumpDeltas;
    private static int[] fallDeltas;
    private static int[] slideDeltas;
    public static final byte[][] frameSequences;
    
    public Animation(Image[] frames, int kind) {
        try {
            this.frames = frames;
            this.kind = kind;
        } catch (Exception ex) {
        }
    }

    public final void start(int x, int y, int speed) {
        this.x = x;
        this.y = y;
        this.playing = true;
        this.speed = speed;
        this.yOffset = 0;
        // Random extra downward step from cMidlet.randomRange(0, 8), added on a kind 0 launch from
        // y <= 0 and on every tick once y is positive.
        this.jitter = cMidlet.randomRange(0, 8);
    }

    public final void update() {
        if (playing) {
            if (kind == 0) {
                // 100 is the end marker in the last slot of jumpDeltas. It is checked even when
                // fallDeltas drives the motion, and both tables have 20 entries, so fast arcs end
                // on the same tick.
                if (jumpDeltas[frameIndex] == 100) {
                    playing = false;
                    frameIndex = 0;
                    return;
                }
                x += speed;
                int deltaY = 0;
                // Speeds from -2 to 2 follow the higher jump arc, and faster ones use the
                // shallower fall arc. Example: speed 1 at y = 0 on frame 0 gives deltaY = -50 +
                // jitter.
                if (speed > -3 && speed < 3) {
                    deltaY = (y <= 0) ? (jumpDeltas[frameIndex] + jitter):jumpDeltas[frameIndex];
                } else {
                    deltaY = fallDeltas[frameIndex];
                }
                
                y += deltaY;
                
                if (y > 0) {
                    y += jitter;
                }
                frameIndex++; 
            } else if (kind == 7) {
                // Ends once all 15 slideDeltas have been applied.
                if (frameIndex > slideDeltas.length - 1) {
                    this.playing = false;
                    this.frameIndex = 0;
                    return;
                }
                y += slideDeltas[frameIndex];
                frameIndex++;
            } else {
                // The last frame is held rather than wrapped, and playing goes false when update
                // is called on it.
                if (frameIndex < frameSequences[kind].length - 1) {
                    frameIndex++;
                } else {
                    this.playing = false;
                }
                // From the fifth step on, the sprite drifts up 1 px per tick for kinds 2 to 4 and
                // 3 px for kinds 1 and 5.
                if (kind == 2 || kind == 4 || kind == 3) {
                    if (frameIndex > 3) {
                        yOffset -= 1;
                    }
                } else if ((kind == 5) || (kind == 1)) {
                    if (frameIndex > 3) {
                        yOffset -= 3;
                    }
                }
            }
        }
    }

    public final void draw(Graphics g) {
        if (playing) {
            if (kind == 0) {
                // Kind 0 always draws frames[baseFrame], so the arc shows only through position.
                GfxUtil.drawImage(g, x, y, frames[baseFrame]);
            } else if (kind == 1 || kind == 2 || kind == 4 || kind == 3 || kind == 5) {
                GfxUtil.drawImage(g, x, y + yOffset, frames[frameSequences[kind][frameIndex]]);
            } else if (kind == 7) {
                // Cycles the first three images, so frames needs at least three entries for kind
                // 7.
                GfxUtil.drawImage(g, x, y, frames[frameIndex % 3]);
            } else {
                GfxUtil.drawImage(g, x + speed, y, frames[frameSequences[kind][frameIndex]]);
            }
        }
    }
    
    static {

        jumpDeltas = new int[]{
           -50,-30,-20,-10,-6,-3,-1,0,0,1,3,6,10,15,30,30,30,30,30,100
        };

        fallDeltas = new int[]{
          -30,-30,-15,-10,-5,0,2,5,10,20,30,40,40,40,40,40,40,40,40,100
        };

        slideDeltas = new int[]{
          -40,-20,-15,-10,-5,-2,0,2,5,10,15,30,30,30,30
        };
        
        // Rows are indexed by kind and hold indices into frames; draw reads them for kinds 1 to 6.
        frameSequences = new byte[][] {
            new byte[]{0},
            new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            new byte[]{0, 0, 1, 1, 2, 2, 3, 3},
            new byte[]{0, 1, 2},
        };

    }
}
