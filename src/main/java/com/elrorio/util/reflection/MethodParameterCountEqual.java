package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Method predicate matching methods with particular number of arguments.
 */
public class MethodParameterCountEqual extends UnaryPredicate<Method> {

    private final int count;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Constructs predicate with specified number of arguments.
     *
     * @param count number of arguments to match, must not be negative
     */
    public MethodParameterCountEqual(int count) {
        Assert.greaterOrEqual(count, 0L, strings[1]);
        this.count = count;
    }

    /**
     * @return <code>true</code> if number of arguments of passed method is equal to the one predicate
     * is constructed with, <code>false</code> otherwise.
     */
    @Override
    public boolean evaluate(Method method) {
        return method.getParameterTypes().length == count;
    }

    @Override
    public String toString() {
        return strings[0] + count + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 99;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 64);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 32);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 88);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 76);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 99);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
