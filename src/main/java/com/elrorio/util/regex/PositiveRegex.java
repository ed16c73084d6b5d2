package com.elrorio.util.regex;

/**
 * Matches every string.
 */
public class PositiveRegex implements Regex {

    public boolean matches(String s) {
        return true;
    }

}
