/*
 * Turns a Class into a new instance through ObjectCreator and casts it unchecked to T. Any
 * Exception from creation is logged as a warning with the message given at construction and yields
 * null, so callers must handle null results. Errors are not caught.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectCreator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectCreatorFunction<T extends Object> extends UnaryFunction<Class, T>
{

    public ObjectCreatorFunction(String pErrorMessage)
    {
        message = pErrorMessage;
    }

    @Override
    public T evaluate(Class pType)
    {
        try
        {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the result, not here.
            return (T)ObjectCreator.create(pType);
        }
        catch (Exception ex)
        {
            // The logger name is decoded once at class load, and every failure is logged under
            // that same logger.
            Logger.getLogger(loggerName).log(Level.WARNING, message, ex);
        }
        return null;
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x5d;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        // The key cycles with i % 5 over the characters, and the result is interned.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 8;
                break;
            case 1:
                key = 123;
                break;
            case 2:
                key = 49;
                break;
            case 3:
                key = 61;
                break;
            default:
                key = 93;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private final String message;
    private static final String loggerName;

    static 
    {
        loggerName = decodeString(decodeChars(""));
    }
}
