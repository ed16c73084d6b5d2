/*
 * Reads one named main-manifest attribute from a jar file as a chainable unary function. A missing
 * attribute becomes an empty string. Any failure is either rethrown unchecked or logged and turned
 * into an empty string, depending on the flag given at construction.
 */
package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetManifestAttribute extends UnaryFunction<File, String> {
    private final String attribute;

    private final boolean rethrowError;

    public GetManifestAttribute(String attribute, boolean rethrowError) {
        this.attribute = attribute;
        this.rethrowError = rethrowError;
    }

    @Override
    public String evaluate(File file) {
        try {
            String value = JarTools.getManifestAttribute(file, attribute);
            // Mapping null to an empty string lets later stages call string methods on the result
            // without a null check.
            return value != null ? value : "";
        } catch (Exception e) {
            return processError(e);
        }
    }

    private String processError(Exception e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        }
        // Logs the exception at WARNING level with the cause attached instead of propagating it,
        // then falls through to the empty result.
        Logger.getLogger(strings[0]).log(Level.WARNING, strings[1], e);
        return "";
    }
    private static final String[] strings = new String[] {decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x35);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x6d : (k % 5 == 1 ? 0x32 : (k % 5 == 2 ? 0x56 : (k % 5 == 3 ? 0x33 : 0x35)))));
        return new String(arr).intern();
    }
}
