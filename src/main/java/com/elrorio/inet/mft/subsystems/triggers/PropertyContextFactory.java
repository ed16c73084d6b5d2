/*
 * Fills an expression context with an object's readable properties, taking the configured value
 * types in constructor order. For each type, ObjectProperty finds the matching properties on the
 * object's runtime class and reads their values reflectively. Each property's name and value
 * become a variable. Any exception while reading is wrapped in a CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyContextFactory implements ExpressionContextFactory {

    private final Class[] valueTypes;

    private static final String prefix;
    static {
        prefix = xorString(xorChars(""));
    }

    public PropertyContextFactory(Class... valueTypes) {
        // The varargs array is stored as passed. A null array fails inside create's try and comes
        // back as CreationException.
        this.valueTypes = valueTypes;
    }

    public ExpressionContext create(Object object) throws ExpressionContextFactory$CreationException {
        ExpressionContext context = new ExpressionContext();
        try {
            for (Class each : valueTypes) {
                addVariables(each, object, context);
                if (CreatorsValueFactory.stop != 0) break;
            }
        } catch (Exception e) {
            throw new ExpressionContextFactory$CreationException(e);
        }
        return context;
    }

    private void addVariables(Class valueType, Object object, ExpressionContext context) throws Exception {
        for (ObjectProperty each : ObjectProperty.getReadableProperties(object.getClass(), valueType)) {
            Object value = each.applyGet(object);
            context.setVariable(each.getName(), value);
            if (CreatorsValueFactory.stop != 0) break;
        }
    }

    @Override
    public String toString() {
        // Arrays.asList gives a readable form of the configured types.
        return prefix + Arrays.asList(valueTypes) + '}';
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 35; break;
                case 2: key = 7; break;
                case 3: key = 77; break;
                default: key = 43; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 43);
        }
        return chars;
    }
}
