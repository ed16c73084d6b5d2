package com.elrorio.node;

/**
 * Failure of a script: a syntax error found by the parser, or a statement
 * that could not be carried out.
 */
public class ParseException2 extends Exception
{

    public ParseException2(String message)
    {
        super(message);
    }

    public ParseException2(String message, Throwable cause)
    {
        super(message, cause);
    }
}
