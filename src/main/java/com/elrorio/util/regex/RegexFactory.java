package com.elrorio.util.regex;

/**
 * Compiles regular expressions.
 */
public interface RegexFactory {

    /**
     * @param expression the regular expression
     * @return the compiled expression
     * @throws CreationException if the expression is malformed
     */
    Regex create(String expression) throws CreationException;

}
