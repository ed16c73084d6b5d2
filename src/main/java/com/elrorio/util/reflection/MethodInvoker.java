package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Function invoking method on the object. The method is matched using specified predicate,
 * return type is specified as generic parameter of the function. The target object can
 * either represent a {@link Class} object, in that case static method is invoked or
 * a {@link Object} instance in which case instance method is invoked with passed arguments.
 *
 * @param <T> invoked method return type
 */
public class MethodInvoker<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Method> predicate;
    private final Object[] args;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey("")),
            decrypt(prepareKey("")),
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Invokes method on specified target object matching parameter predicate. The target object
     * can either represent a {@link Class} object, in that case static method is invoked or
     * a {@link Object} instance in which case instance method is invoked.
     *
     * @param target invocation target
     * @param predicate predicate used to filter out defined methods
     * @param args invocation arguments
     * @param <T> return type of the invoked method
     *
     * @return method execution result
     * @throws ReflectionException if any reflection error occurs
     */
    public static <T> T invoke(Object target, UnaryPredicate<? super Method> predicate, Object... args)
            throws ReflectionException {

        try {
            Method method = MethodFinder.find(target instanceof Class ? (Class) target : target.getClass(), predicate);
            method.setAccessible(true);
            return (T) method.invoke(target, args);
        } catch(Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Invokes method on specified target object. The target object
     * can either represent a {@link Class} object, in that case static method is invoked or
     * a {@link Object} instance in which case instance method is invoked.
     *
     * @param target invocation target
     * @param name name of the method to invoke
     * @param argTypes argument classes of the method
     * @param args invocation arguments
     * @param <T> return type of the invoked method
     * @return method execution result
     * @throws ReflectionException
     */
    public static <T> T invoke(Object target, String name, Class[] argTypes, Object... args)
            throws ReflectionException {

        return invoke(target, new MethodNameEquals(name).and(new MethodParametersEqual(true, argTypes)), args);
    }

    /**
     * Invokes method on specified target object.
     *
     * @param target invocation target
     * @param name name of the method to invoke
     * @param args invocation arguments
     * @param <T> return type of the invoked method
     * @return method execution result
     * @throws ReflectionException
     */
    public static <T> T invoke(Object target, String name, Object... args) throws ReflectionException {
        List argTypes = Algorithms.copy(TransformIterator.iterator(args, new ObjectClass()));
        return invoke(target, new MethodNameEquals(name).
                and(new MethodParametersEqual(false, argTypes)), args);
    }

    public static void setProperty(Object target, String name, Object value) throws ReflectionException {
        invoke(target, strings[0] + name, value);
    }

    public static <T> T getProperty(Object target, String name, Object value) throws ReflectionException {
        boolean altFlag = PropertyDescriptor.loopBreakFlag;
        T ret = invoke(target, new MethodNameEquals(strings[4] + name).or(new MethodNameEquals(strings[3] + name)),
                value);

        if (AbstractEvent.dispatchDepth != 0) {
            PropertyDescriptor.loopBreakFlag = !altFlag;
        }

        return ret;
    }

    /**
     * Constructs function for particular predicate on {@link Method} objects and invocation parameter values.
     *
     * @param predicate predicate used to filter out defined methods
     * @param args invocation arguments
     */
    public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.args = args;
    }

    @Override
    public T evaluate(Object target) {
        try {
            return MethodInvoker.<T>invoke(target, predicate, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return strings[1] + predicate + strings[2] + Arrays.asList(args) + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 7);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 10);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 16);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 127);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 5);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
