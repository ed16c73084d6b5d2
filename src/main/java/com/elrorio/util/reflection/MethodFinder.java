package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

/**
 * Function finding method in specified class using specified predicate for matching methods.
 */
public class MethodFinder extends UnaryFunction<Class, Method> {

    private final UnaryPredicate<? super Method> predicate;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey("")),
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Finds method in specified class using specified predicate for matching methods.
     *
     * @param type class to look defined methods in
     * @param predicate predicate used to filter out defined methods
     *
     * @return found method
     */
    public static Method find(Class type, UnaryPredicate<? super Method> predicate) {
        if (type == null) return null;
        Method method = Algorithms.find(type.getDeclaredMethods(), predicate);
        return (method != null) ? method : find(type.getSuperclass(), predicate);
    }

    /**
     * Retrieves array of setter methods defined in specified class using specified predicate
     * to filter methods.
     *
     * @param type class to look defined methods in
     * @param predicate predicate used to filter out defined methods
     *
     * @return array of defined methods matched by parameter predicate
     */
    public static Method[] findSetters(Class type, UnaryPredicate<Method> predicate) {
        Collection<Method> methods = Algorithms.copyIf(getMethods(type), new MethodNameEquals(strings[3]).and(predicate));
        return methods.toArray(new Method[methods.size()]);
    }

    /**
     * Retrieves array of getter methods defined in specified class using specified predicate
     * to filter methods.
     *
     * @param type class to look defined methods in
     * @param predicate predicate used to filter out defined methods
     *
     * @return array of defined methods matched by parameter predicate
     */
    public static Method[] findGetters(Class type, UnaryPredicate<Method> predicate) {
        Collection<Method> methods = Algorithms.copyIf(getMethods(type),
                new MethodNameEquals(strings[0]).
                        or(new MethodNameEquals(strings[1])).
                        and(predicate));

        return methods.toArray(new Method[methods.size()]);
    }

    private static Collection<Method> getMethods(Class type) {
        Set methods = CollectionTools.set(type.getMethods());
        methods.addAll(CollectionTools.set(type.getDeclaredMethods()));
        return methods;
    }

    /**
     * Constructor with specified predicate for method matching.
     *
     * @param predicate predicate used to filter out defined methods
     */
    public MethodFinder(UnaryPredicate<? super Method> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * @param type class to look defined methods in
     *
     * @return method matching pre-defined predicate
     */
    @Override
    public Method evaluate(Class type) {
        return find(type, predicate);
    }

    @Override
    public String toString() {
        return strings[2] + predicate + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 37;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 39);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 22);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 22);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 99);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 37);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
