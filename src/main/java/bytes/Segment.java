package bytes;

/**
 * A piece of a buffer: bytes pos to limit of data are readable. Segments are linked from the
 * buffer's head through next. shared marks data that a snapshot reads too.
 */
final class Segment {
  /**
   * Readable bytes run from pos to limit; Buffer.write never lets limit pass SIZE.
   */
  static final int SIZE = 8192;

  final byte[] data = new byte[SIZE];
  int pos;
  int limit;
  Segment next;
  boolean shared;
}
