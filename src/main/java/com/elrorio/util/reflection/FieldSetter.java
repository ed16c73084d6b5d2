package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

/**
 * Function that sets specified value to the field of the class or instance. Field object is resolved
 * based on passed predicate.
 * <p/>
 * Object can either represent a {@link Class} object, in that case static field is set or
 * a {@link Object} instance in which case field object's instance value is set.
 */
public class FieldSetter extends UnaryFunction<Object, Object> {

    private final UnaryPredicate<? super Field> predicate;
    private final Object value;

    private static final String[] strings = new String[] {
            decrypt(prepareKey("")),
            decrypt(prepareKey(""))
    };

    /**
     * Sets specified value to the field defined by parameter predicate of the instance of the
     * passed object. Field object is retrieved based on passed object value.
     * <p/>
     * Object can either represent a {@link Class} object, in that case static field is set or
     * a {@link Object} instance in which case field object's instance value is set.
     *
     * @param target class or instance with field object
     * @param predicate predicate on {@link Field} objects
     * @param value value to assign to field
     * @return object with changed field value
     * @throws ReflectionException if any reflection exception occurs
     */
    public static Object set(Object target, UnaryPredicate<? super Field> predicate, Object value) throws ReflectionException {
        try {
            Field field = FieldFinder.find(target instanceof Class ? (Class) target : target.getClass(), predicate);
            field.setAccessible(true);
            field.set(target, value);
            return target;
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Sets specified value to the named field of the instance of the
     * passed object. Field object is retrieved based on passed object value.
     * <p/>
     * Object can either represent a {@link Class} object, in that case static field is set or
     * a {@link Object} instance in which case field object's instance value is set.
     *
     * @param target class or instance with field object
     * @param name field name
     * @param value value to assign to field
     * @return object with changed field value
     * @throws ReflectionException if any reflection exception occurs
     */
    public static Object set(Object target, String name, Object value) throws ReflectionException {
        return set(target, new FieldNameEquals(name), value);
    }

    /**
     * Constructs function.
     *
     * @param predicate predicate on {@link Field} object
     * @param value value to assign to field
     */
    public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.value = value;
    }

    /**
     * Sets specified field value to the specified object.
     *
     * @param target class or instance with field object
     * @return object with changed field value
     */
    @Override
    public Object evaluate(Object target) {
        try {
            return set(target, predicate, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return strings[1] + predicate + strings[0] + value + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] = (char) (enc[i] ^ 124);
                    break;

                case 1:
                    enc[i] = (char) (enc[i] ^ 19);
                    break;

                case 2:
                    enc[i] = (char) (enc[i] ^ 51);
                    break;

                case 3:
                    enc[i] = (char) (enc[i] ^ 125);
                    break;

                default:
                    enc[i] = (char) (enc[i] ^ 125);
                    break;
            }
        }

        return new String(enc).intern();
    }

}
