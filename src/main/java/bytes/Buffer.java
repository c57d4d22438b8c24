package bytes;

/**
 * Bytes held in a chain of segments of a fixed capacity; snapshot shares them without copying.
 */
public final class Buffer {
  Segment head;
  long size;

  /** Appends the bytes, filling the last segment and adding new ones as needed. */
  public Buffer write(byte[] source) {
    // Walks to the last segment; only it can have room left.
    Segment tail = head;
    while (tail != null && tail.next != null) tail = tail.next;
    for (int offset = 0; offset < source.length; ) {
      // A segment is added when the buffer is empty or the tail is full: 10000 bytes into an empty
      // buffer fill one with 8192 and a second with 1808. An empty source adds none.
      if (tail == null || tail.limit == Segment.SIZE) {
        Segment segment = new Segment();
        if (tail == null) head = segment; else tail.next = segment;
        tail = segment;
      }
      int toCopy = Math.min(source.length - offset, Segment.SIZE - tail.limit);
      System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
      tail.limit += toCopy;
      offset += toCopy;
      size += toCopy;
    }
    return this;
  }

  /** The first byteCount bytes, over this buffer's own segments. */
  public ByteString snapshot(int byteCount) {
    return new SegmentedByteString(this, byteCount);
  }
}
