package com.elrorio.inet.util;

/**
 * The CodecFactory class creates Codec implementations by name.
 * <P>
 * 
 */
public class CodecFactory
{

    /**
     * These private statics hold the translation strings for the different
     * codec encoding types. Used by <code>getCodec</code>.
     */
    private static final String[] strings = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };

    /**
     * Given a valid translation string <code>name</code> this method will
     * return a new instance of the corresponding Codec implementation. If
     * <code>name</code> was not recognized then null is returned
     * <p>
     * <b>Note:</b> the case of <code>name</code> is irrelevant
     * <p>
     * 
     * @param name the name of the codec to use
     * 
     * @return a new instance of the specified Codec implemenation.
     */
    public static Codec getCodec(String name)
    {
        Codec ret = null;
        if (name == null)
            return ret;

        name = name.toLowerCase();

        if (name.equals(strings[2]))
        {
            ret = new Base64();
        }
        else if (name.equals(strings[0]))
        {
            ret = new QuotedPrintable();
        }
        else if (name.equals(strings[1]))
        {
            ret = new Uuencode();
        }
        else if (name.equals(""))
        {
            ret = new Base64();
        }
        else if (name.equals(""))
        {
            ret = new QuotedPrintable();
        }

        return ret;
    }

    private CodecFactory()
    {
    }

    /**
     * Prepares an encoded string literal for {@link #decrypt(char[])}.
     */
    private static char[] toXorChars(String s) {
        char[] retval = s.toCharArray();
        if (retval.length == 1)
            retval[0] ^= 0x7c;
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
                result[i] ^= '?';
                break;
            case 1:
                result[i] ^= '\017';
                break;
            case 2:
                result[i] ^= 'Z';
                break;
            case 3:
                result[i] ^= '9';
                break;
            default:
                result[i] ^= '|';
                break;
            }
        }
        return new String(result).intern();
    }
}
