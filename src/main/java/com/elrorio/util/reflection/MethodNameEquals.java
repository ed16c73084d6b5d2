/*
 * Predicate accepting a Method whose whole name matches a regular expression compiled once;
 * MethodFinder and MethodInvoker combine it with and/or to pick methods, and toString puts a
 * prefix built at class load by prepareKey then decrypt before the pattern.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Predicate that method name matches specified pattern.
 */
public class MethodNameEquals extends UnaryPredicate<Method> {

    private final Pattern regex;

    private static final String text = decrypt(prepareKey(""));

    /**
     * Constructs matcher for specified regular expression.
     *
     * @param regex regular expression to match method name against
     */
    public MethodNameEquals(String regex) {
        // An invalid pattern throws here, at construction, not during evaluate.
        this.regex = Pattern.compile(regex);
    }

    /**
     * @return <code>true</code> if name of passed method matches regular expression,
     * <code>false</code> otherwise
     */
    @Override
    public boolean evaluate(Method method) {
        // matches() needs the entire name to fit, so "get.*" accepts "getName" while "get" alone
        // rejects it.
        return regex.matcher(method.getName()).matches();
    }

    @Override
    public String toString() {
        return text + regex + '\'' + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            // Only a one-character key is changed, by XOR with 117, before decrypt runs.
            chars[0] ^= 117;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            // Each character is XORed with one of five constants picked by index mod 5; index 7
            // gives 7 % 5 = 2, so 60.
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 88);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 90);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 60);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 120);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 117);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
