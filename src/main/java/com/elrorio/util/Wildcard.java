package com.elrorio.util;

import java.io.Serializable;

/**
 * Provides matching of strings using filename-based wildcards.
 *
 * <p>Special wildcard symbols are:<br>
 * - asterisk '<b>*</b>' matches zero or more characters<br>
 * - question mark '<b>?</b>' matches exactly one character.
 * </p>
 *
 * <p>All other symbols are considered to be literal symbols.</p>
 */
public final class Wildcard implements Serializable {
    /**
     * Asterisk '<b>*</b>' wildcard symbol.
     */
    public static final char ASTERISK_CHAR = '*';

    /**
     * Asterisk '<b>*</b>' wildcard symbol string.
     */
    public static final String ASTERISK = "*";

    /**
     * Question mark '<b>?</b>' wildcard symbol.
     */
    public static final char QUESTION_CHAR = '?';

    /**
     * Question mark '<b>?</b>' wildcard symbol string.
     */
    public static final String QUESTION = "?";

    private String wildcard;

    /**
     * Returns <code>true</code> if specified string contains at least one wildcard symbol.
     *
     * @param s string to verify
     * @return <code>true</code> if specified string contains at least one wildcard symbol,
     *         <code>false</code> otherwise.
     */
    public static boolean isWildcard(String s) {
        return s.indexOf(ASTERISK) > -1 || s.indexOf(QUESTION) > -1;
    }

    /**
     * Creates a new <code>Wildcard</code> instance using specified string.
     *
     * @param wildcard wildcard string
     */
    public Wildcard(String wildcard) {
        Assert.isValidString(wildcard);
        this.wildcard = wildcard;
    }

    /**
     * Returns wildcard string.
     *
     * @return wildcard string.
     */
    public String getWildcard() {
        return wildcard;
    }

    /**
     * Returns <code>true</code> if specified string matches wildcard string,
     * <code>false</code> otherwise.
     *
     * @param src string to match wildcard string against
     * @return <code>true</code> if specified string matches wildcard string,
     *         <code>false</code> otherwise.
     */
    public boolean matches(String src) {
        Assert.notNull(src);
        return matches(src, 0, wildcard, 0);
    }

    private boolean matches(String src, int srcPos, String tmpl, int tmplPos) {
        if (tmplPos >= tmpl.length()) {
            return srcPos >= src.length();
        }
        if (srcPos >= src.length()) {
            // the rest of the template must consist of asterisks only
            return tmpl.charAt(tmplPos) == ASTERISK_CHAR && matches(src, srcPos, tmpl, tmplPos + 1);
        }
        switch (tmpl.charAt(tmplPos)) {
            case ASTERISK_CHAR:
                tmplPos++;
                if (tmplPos >= tmpl.length()) {
                    return true;
                } else {
                    char c = tmpl.charAt(tmplPos);
                    int pos = src.indexOf(c, srcPos);
                    while (pos != -1) {
                        if (matches(src, pos, tmpl, tmplPos)) {
                            return true;
                        }
                        pos = src.indexOf(c, pos + 1);
                    }
                    return false;
                }
            case QUESTION_CHAR:
                srcPos++;
                tmplPos++;
                return matches(src, srcPos, tmpl, tmplPos);
            default:
                if (tmpl.charAt(tmplPos) == src.charAt(srcPos)) {
                    srcPos++;
                    tmplPos++;
                    if (matches(src, srcPos, tmpl, tmplPos)) {
                        return true;
                    }
                }
                return false;
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Wildcard wildcard1 = (Wildcard) o;

        return wildcard.equals(wildcard1.wildcard);
    }

    public int hashCode() {
        return wildcard.hashCode();
    }

    public String toString() {
        return wildcard;
    }
}
