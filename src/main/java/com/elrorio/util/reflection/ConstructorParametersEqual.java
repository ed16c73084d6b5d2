package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

/**
 * Predicate that constructor parameter types match specified parameter types.
 * </p>
 * The <code>explicit</code> property determines whether parameter types have to match explicitly.
 */
public class ConstructorParametersEqual extends UnaryPredicate<Constructor> {

    private final boolean explicit;
    private final Class[] parameterTypes;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Constructs predicate using specified flag whether parameters should be matched explicitly
     * and parameter types.
     *
     * @param explicit determines if parameters should match explicitly
     * @param parameterTypes list of parameter types to match against
     */
    public ConstructorParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        this.parameterTypes = parameterTypes;
    }

    /**
     * Constructs predicate using specified flag whether parameters should be matched explicitly
     * and parameter types.
     *
     * @param explicit determines if parameters should match explicitly
     * @param parameterTypes collection of parameter types to match against
     */
    public ConstructorParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
    }

    /**
     * @param constructor constructor to match
     * @return <code>true</code> if parameter types of specified constructor match with one
     * assigned to the function
     */
    @Override
    public boolean evaluate(Constructor constructor) {
        return ReflectionTools.match(constructor.getParameterTypes(), parameterTypes, explicit);
    }

    @Override
    public String toString() {
        return strings[1] + explicit + strings[0] + Arrays.asList(parameterTypes) + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 114);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 90);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 13);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 89);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 19);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
