/*
 * Turns path strings returned by a search into VfsFile objects of one user root. Any exception
 * raised during resolution is logged as a warning with the path and yields null. One bad path
 * therefore does not abort the search, and SearchMessageHandler filters those nulls out
 * afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageHandler$PathResolver extends UnaryFunction<String, VfsFile> {

    private final UserRoot fileSystem;
    private final Logger logger;

    /**
     * Index 0 is a format pattern that receives the failing path; index 1 is the logger name.
     */
    private static final String[] encodedStrings = {
            xorString(xorChars("")),
            xorString(xorChars(""))
    };

    public SearchMessageHandler$PathResolver(UserRoot fileSystem) {
        // Fails at construction on a null root instead of on the first evaluate call.
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        logger = Logger.getLogger(encodedStrings[1]);
    }

    @Override
    public VfsFile evaluate(String s) {
        try {
            // Exceptions from getFile are absorbed here rather than passed to the iterating
            // caller.
            return fileSystem.getFile(s);
        } catch (Exception e) {
            // String.format puts the unresolvable path into the pattern; the exception is attached
            // for the stack trace.
            logger.log(Level.WARNING, String.format(encodedStrings[0], s), e);
            return null;
        }
    }
    /**
     * Returns the string's characters; only a one-character input is first XORed with a fixed
     * constant.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x59;
        }
        return c;
    }

    /**
     * XORs each character with one of five keys selected by index modulo 5, then interns the
     * result.
     */
    private static String xorString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 89;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

}
