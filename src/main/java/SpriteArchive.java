/*
 * Loads a packed resource into memory and extracts its entries as images. loadArchive must run
 * first: it reads the whole resource, then parses a little-endian header of an entry count
 * followed by a size and offset pair per entry. loadImage copies one entry's bytes and decodes
 * them, returning null on any failure. release drops all three buffers.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteArchive {

    public byte[] data; // raw archive bytes
    public int[] sizes; // element sizes
    public int[] offsets; // element offsets in data

    private byte[] readResource(String name) {
        byte[] output = null;
        int outputLen = 0;
        int readLen = 0;
        try {
            InputStream input = this.getClass().getResourceAsStream(name);
            byte[] temp = new byte[4096];
            // Each chunk grows output to the running total, copying the old bytes and then
            // appending the chunk at readLen-outputLen. An empty resource returns null.
            while ((outputLen = input.read(temp)) > 0) {
                readLen += outputLen;
                if (output != null) {
                    byte[] old = new byte[output.length];
                    System.arraycopy(output, 0, old, 0, output.length);
                    output = new byte[readLen];
                    System.arraycopy(old, 0, output, 0, old.length);
                    System.arraycopy(temp, 0, output, readLen - outputLen, outputLen);
                } else {
                    output = new byte[outputLen];
                    System.arraycopy(temp, 0, output, 0, output.length);
                }
            }
            input.close();
            System.gc();
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    public final Image loadImage(int index) {
        Image output = null;
        try {
            // A bad index or an archive not yet loaded throws here, and the outer catch yields
            // null.
            byte[] temp = entryBytes(index);
            try {
                output = Image.createImage(temp, 0, temp.length);
                return output;
            } catch (Exception e) { // failed to parse
            }
        } catch (Exception e) {
        }
        return output;
    }

    private byte[] entryBytes(int index) {
        byte[] output = new byte[sizes[index]];
        System.arraycopy(data, offsets[index], output, 0, sizes[index]);
        return output;
    }

    public final int loadArchive(String name) {
        data = readResource(name);
        // Header layout: count at byte 0, then entry i has its size at 4+8i and its offset at
        // 8+8i, so entry 1 reads bytes 12 and 16.
        int count = readInt(data, 0);
        sizes = new int[count];
        offsets = new int[count];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = readInt(data, 4 + 8 * i);
            offsets[i] = readInt(data, 8 + 8 * i);
        }
        return count;
    }

    public final void release() {
        data = null;
        sizes = null;
        offsets = null;
    }

    // Little-endian 32-bit integer
    private static int readInt(byte[] data, int off) {
        // Bytes at off..off+3 are assembled lowest first, so 01 00 00 00 reads as 1.
        return (data[off + 3] & 0xff) << 24
                | (data[off + 2] & 0xff) << 16
                | (data[off + 1] & 0xff) << 8
                | (data[off] & 0xff);
    }

}
