/*
 * Presents the bytes held in a chain of buffer segments as a ByteString by keeping references to
 * each segment's backing array rather than copying them. The constructor walks the segments twice:
 * once to count how many cover byteCount, then to record each array and fill the directories
 * index. Lookups binary-search that index to find which segment holds a position. Operations that
 * need contiguous bytes (substring, hex, base64, toString) build a flat copy first.
 */
package bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  /**
   * Each array belongs to a segment and can hold bytes outside this string, so reads go through
   * directories.
   */
  final transient byte[][] segments;
  /**
   * The first half holds each segment's cumulative end offset, capped at byteCount; the second
   * half holds each segment's starting pos. For segments of 3 and 5 bytes starting at pos 10 and
   * 0, this is {3, 8, 10, 0}.
   */
  final transient int[] directories;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // The loop stops once offset reaches byteCount, so the last segment taken may be only partly
    // used.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build directories.
    segments = new byte[segmentCount][];
    directories = new int[segmentCount * 2];
    offset = 0;
    int segmentIndex = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentIndex] = s.data;
      offset += s.limit - s.pos;
      // Despite sharing more bytes, only report having up to byteCount.
      directories[segmentIndex] = offset > byteCount ? byteCount : offset;
      directories[segments.length + segmentIndex] = s.pos;
      s.shared = true;
      segmentIndex++;
    }
  }

  private int segmentIndex(int pos) {
    // Searching for pos + 1 among the end offsets finds the segment containing pos. With ends {3,
    // 8}, pos 2 searches 3 and finds index 0. Pos 3 searches 4, which is not found, so the
    // insertion point 1 is returned.
    int i = Arrays.binarySearch(directories, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteString toByteStringCopy() {
    return new ByteString(toByteArray());
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directories[segments.length - 1], pos, 1);
    int segmentIndex = segmentIndex(pos);
    // Segment 0 starts at offset 0; any other segment starts at the previous segment's end.
    int segmentOffset = (segmentIndex == 0) ? 0 : directories[segmentIndex - 1];
    int segmentPos = directories[segments.length + segmentIndex];
    return segments[segmentIndex][pos - segmentOffset + segmentPos];
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      return that.size() == size()
          && rangeEqualsByteString(0, that, 0, size());
    }
    return false;
  }

  @Override public String base64() {
    // Each call builds a full flat copy, which costs time proportional to size().
    return toByteStringCopy().base64();
  }

  @Override public boolean rangeEquals(
      int offset, byte[] other, int otherOffset, int byteCount) {
    // Out-of-range arguments return false instead of throwing.
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int segmentIndex = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = (segmentIndex == 0) ? 0 : directories[segmentIndex - 1];
      // Bytes left in this segment from offset, so one comparison never crosses into the next
      // segment.
      int segmentLimit = directories[segmentIndex] - offset;
      int len = Math.min(byteCount, segmentLimit);
      int segmentPos = offset - segmentOffset + directories[segments.length + segmentIndex];
      if (!Util.arrayRangeEquals(
          segments[segmentIndex], segmentPos, other, otherOffset, len)) {
        return false;
      }
      offset += len;
      otherOffset += len;
      byteCount -= len;
      segmentIndex++;
    }

    return true;
  }

  @Override public int hashCode() {
    int result = hash;
    // A cached value of 0 is treated as not yet computed, so content that hashes to 0 is
    // recomputed on every call.
    if (result != 0) return result;

    result = 1;
    int offset = 0;
    for (int i = 0, s = segments.length; i < s; i++) {
      byte[] segment = segments[i];
      int segmentPos = directories[segments.length + i];
      int segmentOffset = directories[i];
      // The segment's byte count (its end offset minus the previous end) added to its start
      // position gives the exclusive end within its array.
      int segmentLimit = segmentPos + (segmentOffset - offset);
      for (int j = segmentPos; j < segmentLimit; j++) {
        result = 31 * result + segment[j];
      }
      offset = segmentOffset;
    }

    hash = result;
    return result;
  }

  @Override public int size() {
    return directories[segments.length - 1];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteStringCopy().substring(beginIndex, endIndex);
  }

  @Override public String hex() {
    return toByteStringCopy().hex();
  }

  public boolean rangeEqualsByteString(
      int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) {
      return false;
    }

    int segmentIndex = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = (segmentIndex == 0) ? 0 : directories[segmentIndex - 1];
      int segmentLimit = directories[segmentIndex] - offset;
      int len = Math.min(byteCount, segmentLimit);
      int segmentPos = offset - segmentOffset + directories[segments.length + segmentIndex];
      // The roles are swapped so the other string compares its own bytes against this segment's
      // array slice.
      if (!other.rangeEquals(otherOffset, segments[segmentIndex], segmentPos, len)) {
        return false;
      }
      offset += len;
      otherOffset += len;
      byteCount -= len;
      segmentIndex++;
    }

    return true;
  }

  public byte[] toByteArray() {
    byte[] result = new byte[directories[segments.length - 1]];
    int offset = 0;
    for (int i = 0, s = segments.length; i < s; i++) {
      int segmentPos = directories[segments.length + i];
      int segmentOffset = directories[i];
      System.arraycopy(segments[i], segmentPos, result, offset, segmentOffset - offset);
      offset = segmentOffset;
    }
    return result;
  }

  @Override public String toString() {
    return toByteStringCopy().toString();
  }
}
