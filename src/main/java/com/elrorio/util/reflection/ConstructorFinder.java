package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;

/**
 * Utility function finding constructor for specified class and predicate.
 */
public class ConstructorFinder extends UnaryFunction<Class, Constructor> {

    private final UnaryPredicate<? super Constructor> predicate;

    private static final String text = decrypt(prepareKey(""));

    /**
     * Finds constructor for specified class and predicate.
     *
     * @param type a {@link Class}
     * @param predicate a predicate on {@link Constructor} objects
     *
     * @return constructor for specified class which is matching predicate condition
     */
    public static Constructor find(Class type, UnaryPredicate<? super Constructor> predicate) {
        if (type == null) return null;
        return Algorithms.find(type.getDeclaredConstructors(), predicate);
    }

    /**
     * Constructor with specified predicate.
     *
     * @param predicate predicate on {@link Constructor} objects
     */
    public ConstructorFinder(UnaryPredicate<? super Constructor> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Finds constructor for specified class and predicate.
     *
     * @param type a {@link Class}
     *
     * @return constructor for specified class matching pre-defined predicate
     */
    @Override
    public Constructor evaluate(Class type) {
        return find(type, predicate);
    }

    @Override
    public String toString() {
        return text + predicate + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 38);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 35);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 52);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 52);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 31);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
