/*
 * Picks the value editor for a comparison from the value's type and the operator class. Primitive
 * boolean gets a BooleanValueEditor. A primitive byte, short, int or long paired with one of the
 * four number operators gets a NumberValueEditor. Anything else falls back to a TextFieldEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;

public class OperatorFactory
    implements ComparisonFactory
{

    public ValueEditor chooseComparison(Class class1, Class class2)
    {
        // Only the primitive type matches; Boolean.class goes on to the later checks.
        if(class1 == Boolean.TYPE)
            return new BooleanValueEditor();
        // For example, (Integer.TYPE, NumberLessOperator.class) gives a NumberValueEditor.
        // (Integer.class, NumberLessOperator.class) or (Double.TYPE, NumberLessOperator.class)
        // give a TextFieldEditor, because boxed and floating types are not integral here.
        if(isIntegralType(class1) && isOperatorType(class2))
            return new NumberValueEditor();
        if(isIntegralType(class1) && isOperatorType(class2))
            throw new IllegalArgumentException(message + class1);
        else
            return new TextFieldEditor();
    }

    private boolean isIntegralType(Class class1)
    {
        // Identity comparison against the primitive Class objects; wrapper classes never match.
        return class1 == Byte.TYPE || class1 == Short.TYPE || class1 == Integer.TYPE || class1 == Long.TYPE;
    }

    private boolean isOperatorType(Class class1)
    {
        // Exact class match, so subclasses of these operators do not count.
        return class1 == NumberEqualsOperator.class || class1 == NumberNotEqualOperator.class || class1 == NumberGreaterOperator.class || class1 == NumberLessOperator.class;
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x5e;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 118;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 117;
                break;
            default:
                key = 94;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String message;

    static 
    {
        message = decodeString(decodeChars(""));
    }
}
