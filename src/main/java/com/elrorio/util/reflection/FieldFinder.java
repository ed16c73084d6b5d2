package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

/**
 * Utility function finding {@link Field} object for specified class and predicate.
 * </p>
 * If no field specified for the type is matching predicate, then parent classes
 * are traversed until field is found, if all classes are traversed, then <code>null</code>
 * will be returned.
 */
public class FieldFinder extends UnaryFunction<Class, Field> {

    private final UnaryPredicate<? super Field> predicate;

    private static final String text = decrypt(prepareKey(""));

    /**
     * Finds field for specified class and predicate.
     *
     * @param type a {@link Class}
     * @param predicate a predicate on {@link Field} objects
     *
     * @return field for specified class matching predicate
     */
    public static Field find(Class type, UnaryPredicate<? super Field> predicate) {
        if (type == null) return null;
        Field field = Algorithms.find(type.getDeclaredFields(), predicate);
        return (field != null) ? field : find(type.getSuperclass(), predicate);
    }

    /**
     * Constructor with specified predicate.
     *
     * @param predicate predicate on {@link Field} objects
     */
    public FieldFinder(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Finds field for specified class and predicate.
     *
     * @param type a {@link Class}
     *
     * @return field for specified class matching specified predicate
     */
    @Override
    public Field evaluate(Class type) {
        return find(type, predicate);
    }

    @Override
    public String toString() {
        return text + predicate + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 20);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 99);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 101);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 62);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 34);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
