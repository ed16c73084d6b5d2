package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Function returning {@link Class} object named by the specified String.
 * If {@link Class} for specified name is not available and errors are not re-thrown, function
 * logs a warning and returns <code>null</code>.
 * </p>
 * {@link #ClassForName(boolean)} constructor defines whether underlying error is re-thrown
 * wrapped into {@link RuntimeException}.
 */
public class ClassForName extends UnaryFunction<String, Class> {

    private final boolean rethrowError;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Constructor defining error processing.
     *
     * @param rethrowError if <code>true</code> error would be re-thrown wrapped into
     *                     {@link RuntimeException}
     */
    public ClassForName(boolean rethrowError) {
        this.rethrowError = rethrowError;
    }

    /**
     * Retrieves {@link Class} object with specified name.
     *
     * @param name name of the class
     * @return {@link Class} object for specified name or <code>null</code> if class with such name
     * is not found and errors are not re-thrown
     */
    @Override
    public Class evaluate(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return processError(e);
        }
    }

    private Class processError(ClassNotFoundException e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        } else {
            Logger.getLogger(strings[1]).log(Level.WARNING, strings[0], e);
        }

        return null;
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 85);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 97);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 41);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 75);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 55);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
