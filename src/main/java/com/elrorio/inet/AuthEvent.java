/*
 * Represents an authentication command that carries a username and an optional password as byte
 * arrays. The String constructor converts each value with StringTools.encode and strings[2], then
 * delegates to the byte constructor, which always passes ENCODED_DEFAULT_NAME to the superclass.
 * The getters convert the bytes back with the same strings[2], so what goes in and what comes out
 * use one conversion.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AuthEvent extends AbstractArgsCommand {
    public static final String defaultName;
    public static final byte[] ENCODED_DEFAULT_NAME;
    private final byte[] username;
    private final byte[] password;
    private static final String[] strings;

    public AuthEvent(ServiceContext context, byte[] type, byte[] charset, byte[] username, byte[] password) {
        // The command name is fixed here, so callers choose only the type, charset, username and
        // password.
        super(context, type, charset, ENCODED_DEFAULT_NAME);

        // Only the username is required; a null password means no password was given.
        Assert.notNull(username);
        this.username = username;
        this.password = password;
    }

    public AuthEvent(ServiceContext context, String type, String charset, String user, String pwd) {
        // A null pwd stays null instead of being encoded, so getPassword and getParametersString
        // can still tell that no password was given.
        this(context, StringTools.encode(type, strings[2]), StringTools.encode(charset, strings[2]),
             StringTools.encode(user, strings[2]), pwd != null ? StringTools.encode(pwd, strings[2]) : null);
    }

    public byte[] getUsernameBytes() {
        return username;
    }

    public String getUsername() {
        return StringTools.decode(username, strings[2]);
    }

    public byte[] getPasswordBytes() {
        return password;
    }

    public String getPassword() {
        return password != null ? StringTools.decode(password, strings[2]) : null;
    }

    @Override
    public String getParametersString() {
        // strings[1] is appended only when a password is present, and the password bytes never
        // appear in this text.
        return super.getParametersString() + strings[0] + (password != null ? strings[1] : "");
    }

    /**
     * Only a one-character input has its character XORed with 38 first; empty and longer arrays
     * pass through unchanged.
     */
    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^38);
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys picked by its index mod 5, so index 5 reuses
     * the key of index 0; interning makes equal results share one instance.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 116; break; 
                case 1 : c ^= 77; break; 
                case 2 : c ^= 118; break; 
                case 3 : c ^= 122; break; 
                default : c ^= 38;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        // strings must be filled before ENCODED_DEFAULT_NAME is computed, because that conversion
        // reads strings[2].
        defaultName = decodeString(stringToChars(""));
        String[] arr = new String[3];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        arr[2] = decodeString(stringToChars(""));
        strings = arr;
        ENCODED_DEFAULT_NAME = StringTools.encode(defaultName, strings[2]);
    }
}
