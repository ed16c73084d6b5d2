/*
 * Base for update handlers that install message codecs on a ServiceContext and read per-connection
 * objects back from it. Subclasses pass a codec array to registerAll. Each codec is then stored as
 * a context attribute under its numeric id and under every message class it reports, so a lookup
 * by either key reaches the same codec. The virtual-file root and the account are read from
 * context attributes whose keys come from the static strings table.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;

public abstract class AbstractAccountHandler implements UpdateHandler {
    /**
     * Attribute keys decoded once at class load: index 0 is the key for the file root and index 1
     * the key for the account.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    protected void registerAll(ServiceContext context, MessageCodec4[] codecs) {
        for (int j = 0; j < codecs.length; j++) {
            register(context, codecs[j]);
        }
    }

    // Registers the codec under its id and under each message class it handles.
    protected void register(ServiceContext context, MessageCodec4 codec) {
        // The id is boxed to an Integer so it can serve as an attribute key alongside the Class
        // keys stored below.
        context.setAttribute(new Integer(codec.getId()), codec);

        Class[] marshallers = codec.getMessageClasses();
        for (int j = 0; j < marshallers.length; j++) {
            context.setAttribute(marshallers[j], codec);
        }
    }

    protected com.elrorio.inet.vfs.UserRoot getVfsRoot(ServiceContext context) {
        return (com.elrorio.inet.vfs.UserRoot) context.getAttribute(strings[0]);
    }

    protected Account getAccount(ServiceContext context) {
        return (Account) context.getAttribute(strings[1]);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        // Only a one-char input gets its char XORed here; longer input passes through unchanged to
        // decodeString.
        if (value.length == 1) {
            value[0] ^= 74;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String decodeString(char[] value) {
        int length = value.length;

        for (int j = 0; j < length; j++) {
            int key = switch (j % 5) {
                case 0 -> 94;
                case 1 -> 59;
                case 2 -> 8;
                case 3 -> 125;
                default -> 74;
            };

            // Each char is XORed in place with the key picked by its index mod 5; for example,
            // index 7 uses the key for 7 % 5 = 2.
            value[j] = (char) (value[j] ^ key);
            length = value.length;
        }

        // Interning makes equal decoded strings share one instance.
        return new String(value).intern();
    }
}
