package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Predicate that field name matches specified pattern.
 */
public class FieldNameEquals extends UnaryPredicate<Field> {

    private final Pattern regex;

    private static final String text = decrypt(prepareKey(""));

    /**
     * Constructs matcher for specified regular expression.
     *
     * @param regex regular expression to match field name against
     */
    public FieldNameEquals(String regex) {
        this.regex = Pattern.compile(regex);
    }

    /**
     * @return <code>true</code> if name of passed field matches regular expression,
     * <code>false</code> otherwise
     */
    @Override
    public boolean evaluate(Field field) {
        return regex.matcher(field.getName()).matches();
    }

    @Override
    public String toString() {
        return text + regex + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 66);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 4);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 100);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 124);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 94);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
