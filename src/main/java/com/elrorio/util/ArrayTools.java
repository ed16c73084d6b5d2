package com.elrorio.util;

/**
 * Array copying and searching.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /**
     * Fills the target with the first bytes of the source.
     *
     * @return the target
     */
    public static byte[] copy(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, target.length);
        return target;
    }

    /**
     * Copies bytes from the source at <code>sourceOffset</code> to the target at <code>targetOffset</code>.
     *
     * @return the target
     */
    public static byte[] copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }

    /**
     * Fills the target with the first items of the source.
     *
     * @return the target
     * @throws ArrayStoreException if an item does not fit the target's type
     */
    public static <T> T[] copy(Object[] source, T[] target) {
        return copy(source, 0, target);
    }

    /**
     * Fills the target with the items of the source from the offset on.
     *
     * @return the target
     * @throws ArrayStoreException if an item does not fit the target's type
     */
    public static <T> T[] copy(Object[] source, int offset, T[] target) {
        System.arraycopy(source, offset, target, 0, target.length);
        return target;
    }

    /**
     * @return the index of the first occurrence of the value, or -1
     */
    public static int index(byte[] bytes, byte value) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == value) {
                return i;
            }
        }
        return -1;
    }

}
