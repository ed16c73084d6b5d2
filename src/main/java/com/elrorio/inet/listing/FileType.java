/*
 * Maps Unix-style file mode bits and single-character listing symbols to one of eight shared
 * FileType constants. Each constant pairs a type code in the high four mode bits with its listing
 * character and a text description. ofMode and ofSymbol test the constants in the same fixed order
 * and fall back to UNKNOWN. Because only these instances are ever returned, callers can compare
 * results by identity.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public class FileType {

    public static final FileType PIPE = new FileType(0x1000, 'p', xorToString(xorToChars("")));
    public static final FileType CHAR_DEVICE = new FileType(0x2000, 'c', xorToString(xorToChars("")));
    public static final FileType DIRECTORY = new FileType(0x4000, 'd', xorToString(xorToChars("")));
    public static final FileType BLOCK_DEVICE = new FileType(0x6000, 'b', xorToString(xorToChars("")));
    public static final FileType REGULAR = new FileType(0x8000, '-', xorToString(xorToChars("")));
    public static final FileType SYMLINK = new FileType(0xA000, 'l', xorToString(xorToChars("")));
    public static final FileType SOCKET = new FileType(0xC000, 's', xorToString(xorToChars("")));
    public static final FileType UNKNOWN = new FileType(0, ' ', xorToString(xorToChars("")));
    /**
     * Holds the same 0xf000 value that ofMode applies as a literal.
     */
    protected static final int TYPE_MASK = 0xf000;
    private final int mode;
    private final char symbol;
    private final String description;
    private static final String emptyMessage = xorToString(xorToChars(""));

    public static FileType ofMode(int i) {
        // Keeps only the four type bits. Mode 0x41ED gives 0x4000 and returns DIRECTORY, while
        // 0x01ED gives 0 and reaches UNKNOWN through the final else, since UNKNOWN itself is never
        // compared.
        int typeBits = i & 0xf000;

        if (typeBits == PIPE.getMode()) {
            return PIPE;
        } else if (typeBits == CHAR_DEVICE.getMode()) {
            return CHAR_DEVICE;
        } else if (typeBits == DIRECTORY.getMode()) {
            return DIRECTORY;
        } else if (typeBits == BLOCK_DEVICE.getMode()) {
            return BLOCK_DEVICE;
        } else if (typeBits == REGULAR.getMode()) {
            return REGULAR;
        } else if (typeBits == SYMLINK.getMode()) {
            return SYMLINK;
        } else if (typeBits == SOCKET.getMode()) {
            return SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    public static FileType ofSymbol(String s) {
        Assert.notNull(s);
        // Rejects an empty string before charAt(0) is reached, which would otherwise throw
        // StringIndexOutOfBoundsException.
        Assert.greater((long) s.length(), 0L, emptyMessage);

        // Only the first character counts, so a permission string such as "drwxr-xr-x" yields
        // DIRECTORY; a space or any unlisted character gives UNKNOWN.
        char c = s.charAt(0);

        if (c == PIPE.getSymbol()) {
            return PIPE;
        } else if (c == CHAR_DEVICE.getSymbol()) {
            return CHAR_DEVICE;
        } else if (c == DIRECTORY.getSymbol()) {
            return DIRECTORY;
        } else if (c == BLOCK_DEVICE.getSymbol()) {
            return BLOCK_DEVICE;
        } else if (c == REGULAR.getSymbol()) {
            return REGULAR;
        } else if (c == SYMLINK.getSymbol()) {
            return SYMLINK;
        } else if (c == SOCKET.getSymbol()) {
            return SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Protected so subclasses can add types, but ofMode and ofSymbol only ever return the eight
     * constants declared here.
     */
    protected FileType(int i, char c, String s) {
        Assert.notNull(s);
        mode = i;
        symbol = c;
        description = s;
    }

    public int getMode() {
        return mode;
    }

    public char getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return description;
    }

    // First step of decoding an obfuscated string
    private static char[] xorToChars(String s) {
        char chars[] = s.toCharArray();
        // A one-character input gets this extra XOR with 0x19 before xorToString applies its
        // positional key to the same character.
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Second step of decoding an obfuscated string: XOR with a repeating 5-value key
    private static String xorToString(char chars[]) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            // Picks the key by position modulo 5, so index 7 uses 7 % 5 = 2 and key 45; the array
            // is changed in place for input of any length.
            switch (index % 5) {
            case 0:
                key = 45;
                break;

            case 1:
                key = 5;
                break;

            case 2:
                key = 45;
                break;

            case 3:
                key = 8;
                break;

            default:
                key = 25;
                break;
            }
            chars[index] = (char) (c ^ key);
        }

        // Interning returns the JVM's canonical instance, so equal results share one String
        // object.
        return (new String(chars)).intern();
    }
}
