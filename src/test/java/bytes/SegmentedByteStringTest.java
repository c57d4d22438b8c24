/*
 * Checks that a snapshot taken from a Buffer written in two parts reads and compares like a
 * ByteString built on one array. Reads and range comparisons are tried on both sides of offsets
 * 8192 and 16384, and reading past the end or taking more bytes than the buffer holds must throw.
 */
package bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class SegmentedByteStringTest {
    /** 20000 bytes written in two parts, so they span three segments. */
    private static byte[] bytes() {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            // Mixing i / 256 into i * 7 makes neighbouring bytes differ; for example i = 300 gives
            // 2100 + 1 = 2101, stored as 53.
            bytes[i] = (byte) (i * 7 + i / 256);
        }
        return bytes;
    }

    private static ByteString snapshot(byte[] bytes, int byteCount) {
        Buffer buffer = new Buffer();
        // The split at 8190 decides where the written bytes fall, and the snapshot is taken from
        // the buffer as written.
        buffer.write(Arrays.copyOfRange(bytes, 0, 8190));
        buffer.write(Arrays.copyOfRange(bytes, 8190, bytes.length));
        return buffer.snapshot(byteCount);
    }

    @Test
    public void aSnapshotReadsLikeAFlatByteStringOfTheSameBytes() {
        byte[] bytes = bytes();
        ByteString snapshot = snapshot(bytes, bytes.length);
        ByteString flat = new ByteString(bytes);

        assertEquals(20000, snapshot.size());
        assertArrayEquals(bytes, snapshot.toByteArray());
        assertEquals(flat.hex(), snapshot.hex());
        assertEquals(flat.base64(), snapshot.base64());
        assertEquals(flat.hashCode(), snapshot.hashCode());
        assertEquals(flat.toString(), snapshot.toString());
        assertTrue(snapshot.equals(flat));
        assertTrue(flat.equals(snapshot));
        // The range 8000 to 17000 crosses both of the offsets tested below.
        assertEquals(new ByteString(Arrays.copyOfRange(bytes, 8000, 17000)), snapshot.substring(8000, 17000));
    }

    @Test
    public void readsAndComparesAcrossSegmentBorders() {
        byte[] bytes = bytes();
        ByteString snapshot = snapshot(bytes, 16390);
        assertEquals(16390, snapshot.size());
        // Reads on each side of 8192 and 16384 and at the last byte, 16389.
        for (int pos : new int[]{0, 8191, 8192, 16383, 16384, 16389}) {
            assertEquals(bytes[pos], snapshot.getByte(pos));
        }
        assertTrue(snapshot.rangeEquals(8000, bytes, 8000, 8390));
        byte[] changed = bytes.clone();
        // Byte 16385 lies inside the range from 8000 of length 8390, which ends at 16389, so the
        // comparison must now fail.
        changed[16385]++;
        assertFalse(snapshot.rangeEquals(8000, changed, 8000, 8390));
        // 16000 + 391 runs one byte past the 16390 held, so this is false even though the bytes
        // agree.
        assertFalse(snapshot.rangeEquals(16000, bytes, 16000, 391));
        // One byte shorter is enough to make them unequal.
        assertFalse(snapshot.equals(new ByteString(Arrays.copyOf(bytes, 16389))));

        try {
            snapshot.getByte(16390);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            // Asking for 20001 bytes from a buffer holding 20000 throws.
            snapshot(bytes, 20001);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
