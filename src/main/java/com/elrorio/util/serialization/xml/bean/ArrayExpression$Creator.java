/*
 * Builds an ArrayExpression from one element's attribute map and passes along the ClassResolver
 * fixed at construction. Three attribute names, built into keys at class load, select the id, the
 * element class name and the length text.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ArrayExpression$Creator implements ExpressionCreator {

    private final ClassResolver classResolver;

    /**
     * Filled by running each literal through prepareKey and then decodeString, keeping the order
     * of data.
     */
    private static final String[] keys;
    static {
        String[] data = {
                "", "", ""
        };

        String[] temp = new String[data.length];

        for(int i = 0, data_length = data.length; i < data_length; i++) {
            String item = data[i];

            temp[i] = decodeString(prepareKey(item));
        }

        keys = temp;
    }


    public ArrayExpression$Creator(ClassResolver classResolver) {
        Assert.notNull(classResolver);

        this.classResolver = classResolver;
    }

    public ArrayExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        // keys[1] gives the id, keys[0] the class name and keys[2] the length; an absent attribute
        // is passed on as null, and a null map throws NullPointerException here.
        return new ArrayExpression(data.get(keys[1]), data.get(keys[0]), data.get(keys[2]), classResolver);
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only a one-character key changes, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0x6D;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Position i picks its XOR constant by i mod 5, so the pattern repeats every five
            // characters.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x35;
                    break;
                case 1:
                    base = (char) 0x20;
                    break;
                case 2:
                    base = (char) 0x56;
                    break;
                case 3:
                    base = (char) 0x66;
                    break;
                default:
                    base = (char) 0x6D;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
