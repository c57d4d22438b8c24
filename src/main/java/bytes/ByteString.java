/*
 * Wraps a byte array and compares, hashes and encodes it by content. substring and toByteArray
 * copy the bytes, while the constructor keeps the caller's array as it is.
 */
package bytes;

import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable string of bytes.
 */
public class ByteString {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  final byte[] data;
  /** Cached hashCode; 0 means not yet computed. */
  transient int hash;

  public ByteString(byte[] data) {
    this.data = data;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Out-of-range offsets give false instead of throwing. Comparing offset with length minus
    // byteCount keeps the sum from overflowing.
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String hex() {
    char[] result = new char[data.length * 2];
    int c = 0;
    for (byte b : data) {
      // The mask undoes sign extension: byte -1 shifts to -1 and is masked to 15, so it prints as
      // "ff".
      result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
      result[c++] = HEX_DIGITS[b & 0xf];
    }
    return new String(result);
  }

  public ByteString substring(int beginIndex, int endIndex) {
    // An endIndex below beginIndex gives a negative count, which throws.
    Util.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ByteString)) return false;
    ByteString that = (ByteString) o;
    return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hash;
    // An array whose hash is 0 is hashed again on each call.
    return result != 0 ? result : (hash = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return "[size=" + data.length + " hex=" + hex() + "]";
  }
}
