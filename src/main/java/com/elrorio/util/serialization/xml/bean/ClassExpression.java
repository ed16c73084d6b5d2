/*
 * Expression whose value is the Class named by the element's text, looked up through the
 * ClassResolver given at construction. toString places two labels, built at class load by the XOR
 * helpers, around the resolver and appends the ShortenedExpression text.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

public class ClassExpression extends ShortenedExpression {

    private final ClassResolver classResolver;

    /**
     * Filled by running each literal through prepareKey and then decodeString, keeping the order
     * of data.
     */
    private static final String[] labels;
    static {
        String[] data = {
                "", ""
        };

        String[] temp = new String[data.length];

        for(int i = 0, data_length = data.length; i < data_length; i++) {
            String item = data[i];

            temp[i] = decodeString(prepareKey(item));
        }

        labels = temp;
    }

    public ClassExpression(ClassResolver classResolver) {
        Assert.notNull(classResolver);

        this.classResolver = classResolver;
    }

    @Override
    public String toString() {
        return labels[1] + classResolver + labels[0] + super.toString();
    }

    @Override
    protected Object evaluate() throws Exception {
        // A resolver failure leaves this method as ClassResolver$ResolvingException, which the
        // declared Exception covers.
        return classResolver.resolve(data.toString());
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only a one-character key is altered, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0x6;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Character i is XORed with the constant picked by i mod 5, so characters 0 and 5
            // share a constant.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x63;
                    break;
                case 1:
                    base = (char) 0x21;
                    break;
                case 2:
                    base = (char) 0x3;
                    break;
                case 3:
                    base = (char) 0x2E;
                    break;
                default:
                    base = (char) 0x6;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
