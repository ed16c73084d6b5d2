package com.elrorio.inet.util;

/**
 * The Base64 class holds an implementation of a codec used to convert byte
 * array streams into printable character streams.
 */
public class Base64 implements Codec {
    public char[] encode(byte[] data) {
        char[] out = new char[((data.length + 2) / 3) * 6];
        int lineCount = 0;
        int index = 0;
        for (int i = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & data[i + 2]);
                quad = true;
            }
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
            lineCount += 4;
            if (lineCount == lineLength) {
                out[index + 4] = 13;
                out[index + 5] = 10;
                index += 2;
                lineCount = 0;
            }
        }
        char[] encoded = new char[index];
        System.arraycopy(out, 0, encoded, 0, index);
        return encoded;
    }

    public byte[] decode(char[] data) {
        int tempLen = data.length;
        for (int ix = 0; ix < data.length; ix++) {
            if ((data[ix] > 255) || (codes[data[ix]] < 0))
                --tempLen; // ignore non-valid chars and padding
        }
        // calculate required length:
        // -- 3 bytes for every 4 valid base64 chars
        // -- plus 2 bytes if there are 3 extra base64 chars,
        // or plus 1 byte if there are 2 extra.
        int len = (tempLen / 4) * 3;
        if ((tempLen % 4) == 3)
            len += 2;
        if ((tempLen % 4) == 2)
            len += 1;
        byte[] out = new byte[len];
        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits
        int index = 0;
        // we now go through the entire array (NOT using the 'tempLen' value)
        for (int ix = 0; ix < data.length; ix++) {
            int value = (data[ix] > 255) ? -1 : codes[data[ix]];
            if (value >= 0) // skip over non-code
            {
                accum <<= 6; // bits shift up by 6 each time thru
                shift += 6; // loop, with new bits being put in
                accum |= value; // at the bottom.
                if (shift >= 8) // whenever there are 8 or more shifted in,
                {
                    shift -= 8; // write them out (from the top, leaving any
                    out[index++] = (byte) // excess at the bottom for next
                            ((accum >> shift) & 0xff); // iteration).
                }
            }
            // we will also have skipped processing a padding null byte ('=')
            // here;
            // these are used ONLY for padding to an even length and do not
            // legally
            // occur as encoded data. for this reason we can ignore the fact
            // that no index++ operation occurs in that special case: the out[]
            // array is initialized to all-zero bytes to start with and that
            // works to our advantage in this combination.
        }
        // if there is STILL something wrong we just have to throw up now!
        if (index != out.length) {
            throw new Error(strings[1] + index + strings[0] + out.length + "");
        }
        return out;
    }

    /**
     * Used by {@link #encode(byte[])} to place a line break every
     * lineLength characters.
     */
    int lineLength = 72;

    /**
     * Sets the length before a line break in the encoded stream
     */
    public void setLineLength(int len) {
        lineLength = len;
    }

    /**
     * Returns the length before a line break in the encoded stream
     */
    public int getLineLength() {
        return lineLength;
    }

    /**
     * Maps a 6 bit integer to a single character in base64 encoding.
     * 
     */
    private static char[] alphabet = decrypt(toXorChars("")).toCharArray();
    /**
     * Used by the decode method to decode an encoded byte array.
     */
    private static byte[] codes = new byte[256];
    static {
        for (int i = 0; i < 256; i++)
            codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++)
            codes[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++)
            codes[i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++)
            codes[i] = (byte) (52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")) };

    /**
     * Prepares an encoded string literal for {@link #decrypt(char[])}.
     */
    private static char[] toXorChars(String s) {
        char[] retval = s.toCharArray();
        if (retval.length == 1)
            retval[0] ^= 0x26;
        return retval;
    }

    /**
     * Decodes an encoded string literal with a repeating five-value XOR key.
     */
    private static String decrypt(char[] chars) {
        char[] source = chars;
        char[] result = source;
        int length = source.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
            case 0:
                result[i] ^= 'b';
                break;
            case 1:
                result[i] ^= '.';
                break;
            case 2:
                result[i] ^= '\t';
                break;
            case 3:
                result[i] ^= 'N';
                break;
            default:
                result[i] ^= '&';
                break;
            }
        }
        return new String(result).intern();
    }

}
