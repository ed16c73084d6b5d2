/*
 * Keeps a running byte count guarded by the object's monitor. The constructor seeds it from a
 * non-negative long. add and subtract adjust it under the lock, and add also calls notifyAll so
 * threads waiting on this counter can re-check it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class ByteCounter {
  private int count;

  public ByteCounter(long initialCount) {
    Assert.greaterOrEqual(initialCount, 0L, assertMessage);

    this.count = (int) initialCount;
  }

  public synchronized int getCount() {
    return count;
  }

  /**
   * Add value to the byte count
   */
  public synchronized void add(int value) {
    // The assertion rejects negative amounts, so add can only raise the count.
    Assert.greaterOrEqual(value, 0L, assertMessage);
    count += value;
    // Wakes every thread blocked in wait() on this counter; it has to run inside a synchronized
    // method because notifyAll needs the monitor.
    notifyAll();
  }

  /**
   * Subtract value from the byte count
   */
  public synchronized void subtract(int value) {
    Assert.greaterOrEqual(value, 0L, assertMessage);
    count -= value;
  }
  private static final String assertMessage = decodeString(toXorChars(""));

  /**
   * Flips the lone character of a one-character input with the mask; any other length comes back
   * unchanged as a char array.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) 'D';
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= mask;
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key, cycling by index modulo 5, and returns the
   * interned result.
   */
  private static String  decodeString  (char[] name) {
    int[] key = new int[]{123, 109, 50, 9, 68};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
