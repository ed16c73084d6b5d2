package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

/**
 * Function that retrieves field value from specified object. Retrieved value is assigned to
 * return type.
 * Object can either represent a {@link Class} object, in that case static field is retrieved or
 * a {@link Object} instance in which case field object's instance value is retrieved.
 *
 * @param <T> return type to assign field value to
 */
public class FieldGetter<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Field> predicate;

    private static final String text = decrypt(prepareKey(""));

    /**
     * Retrieves value of field matched by specified predicate. Field object is retrieved based
     * on passed object value.
     * Object can either represent a {@link Class} object, in that case static field is retrieved or
     * a {@link Object} instance in which case field object's instance value is retrieved.
     *
     * @param target class or instance bearing field
     * @param predicate predicate on {@link Field} objects
     * @param <T> return value type
     *
     * @return retrieved field value
     * @throws ReflectionException
     */
    public static <T> T get(Object target, UnaryPredicate<? super Field> predicate) throws ReflectionException {
        try {
            Field field = FieldFinder.find(target instanceof Class ? (Class) target : target.getClass(), predicate);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Retrieves value of the named field. Field object is retrieved based on passed object value.
     * Object can either represent a {@link Class} object, in that case static field is retrieved or
     * a {@link Object} instance in which case field object's instance value is retrieved.
     *
     * @param target class or instance bearing field
     * @param name field name
     * @param <T> return value type
     *
     * @return retrieved field value
     * @throws ReflectionException
     */
    public static <T> T get(Object target, String name) throws ReflectionException {
        return get(target, new FieldNameEquals(name));
    }

    /**
     * Constructs function with passed field predicate.
     *
     * @param predicate predicate on {@link Field} objects
     */
    public FieldGetter(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Retrieves value of field matching predicate of the class or instance.
     *
     * @param target class or instance bearing field
     *
     * @return retrieved field value
     */
    @Override
    public T evaluate(Object target) {
        try {
            return get(target, predicate);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return text + predicate + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 42;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 100);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 5);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 40);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 105);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 42);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
