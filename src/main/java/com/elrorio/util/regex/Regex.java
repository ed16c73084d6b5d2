package com.elrorio.util.regex;

/**
 * A compiled regular expression.
 */
public interface Regex {

    /**
     * @return whether the whole string matches the expression
     */
    boolean matches(String s);

}
