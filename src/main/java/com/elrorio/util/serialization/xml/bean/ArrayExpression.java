/*
 * Expression that builds a Java array whose element class is resolved by name and fills it in
 * order with the parameters added through withParameter. The length comes from the length text
 * when StringTools accepts it and otherwise from the parameter count. evaluate builds the array,
 * passes it to the previous expression in the context as a parameter, and stores it under id when
 * id is valid. It then caches the array, so later calls return the same instance. Text passed to
 * withData is ignored.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayExpression implements Expression {

    private final String id;
    private final String targetClass;
    private final String length;
    private final ClassResolver classResolver;
    private final List<Object> parameters;
    /**
     * Set by the first successful evaluate and returned unchanged afterwards.
     */
    private Object result;
    /**
     * Becomes true only after the array has been passed on and stored, so a failure before that
     * leaves it false and the next call builds the array again.
     */
    private boolean evaluated;

    private static final String[] labels;
    static {
        String[] data = {
                "", "", "", "", "", "", ""
        };

        String[] temp = new String[data.length];

        for(int i = 0, data_length = data.length; i < data_length; i++) {
            String item = data[i];

            // Each literal goes through prepareKey and then decodeString, so labels keeps the
            // order of data.
            temp[i] = decodeString(prepareKey(item));
        }

        labels = temp;
    }


    public ArrayExpression(String id, String targetClass, String length, ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.length = length;

        Assert.notNull(classResolver);

        this.classResolver = classResolver;
        this.parameters = CollectionTools.newLinkedList();
    }

    /**
     * Returns this for chaining; the order of calls is the order of the array elements.
     */
    public ArrayExpression withParameter(Object parameter) {
        parameters.add(parameter);

        return this;
    }

    public ArrayExpression withData(String data) {
        // Returns this without using data.
        return this;
    }

    public Object evaluate(Context context) throws Expression$EvaluationException {
        if (evaluated) {
            return result;
        }

        try {
            // Any exception from class resolution, sizing or filling is wrapped in
            // Expression$EvaluationException.
            result = evaluate(getTargetClass());
            // The enclosing expression receives the array as its next parameter, before the id is
            // stored and before evaluated is set.
            context.peekPrevios(this).withParameter(result);
            storeReference(result, context);
            evaluated = true;

            return result;
        } catch (Exception e) {
            throw new Expression$EvaluationException(e);
        }
    }

    @Override
    public String toString() {
        // The labels supply the text between the fields.
        return labels[4] + id + '\'' +
                labels[0] + targetClass + '\'' + labels[1] + length + '\'' +
                labels[6] + classResolver + labels[5] + parameters + labels[3] + result + labels[2] + evaluated + '}';
    }

    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Example: length "3" with parameters a and b gives three slots, with a and b in slots 0 and 1
     * and slot 2 at the element type's default. Length "1" with the same parameters makes
     * Array.set throw on index 1. When ShortenedExpression.flag is true, only the first parameter
     * is stored.
     */
    private Object evaluate(Class targetClass) throws Exception {
        boolean flag = ShortenedExpression.flag;
        Object array = Array.newInstance(targetClass, getLength());

        for (int i = 0, size = parameters.size(); i < size; i++) {
            Object parameter = parameters.get(i);

            // For a primitive element class, Array.set unwraps the boxed value and throws
            // IllegalArgumentException when it can't convert it.
            Array.set(array, i, parameter);

            if (flag) {
                break;
            }
        }

        return array;
    }

    private int getLength() {
        if (StringTools.isValidString(length)) {
            // new Integer parses decimal text and throws NumberFormatException on anything else; a
            // negative value makes Array.newInstance throw NegativeArraySizeException.
            return new Integer(length);
        }

        return parameters.size();
    }

    private void storeReference(Object result, Context context) {
        // Without a valid id the array is not registered in the context.
        if(StringTools.isValidString(id)) {
            context.put(id, result);
        }
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only one-character keys are altered, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0xC;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Character i is XORed with the constant chosen by i mod 5.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x47;
                    break;
                case 1:
                    base = (char) 0x35;
                    break;
                case 2:
                    base = (char) 0x3;
                    break;
                case 3:
                    base = (char) 0x50;
                    break;
                default:
                    base = (char) 0xC;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
