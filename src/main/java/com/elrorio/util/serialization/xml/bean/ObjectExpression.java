package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * An element that makes a value: a stored value (idref), a static field, the result of a constructor or a
 * static method of a class, or a method, property or index of the enclosing element's value. Its child
 * elements give the arguments.
 */
public class ObjectExpression implements Expression {

    private final String id;
    private final String idref;
    private final String className;
    private final String method;
    private final String property;
    private final String field;
    private final String index;
    private final ClassResolver classResolver;
    private final List<Object> parameters = new ArrayList<Object>();
    private Object result;
    private boolean evaluated;

    public ObjectExpression(String id, String idref, String className, String method, String property, String field,
                            String index, ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.id = id;
        this.idref = idref;
        this.className = className;
        this.method = method;
        this.property = property;
        this.field = field;
        this.index = index;
        this.classResolver = classResolver;
    }

    public Expression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public Expression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws Expression$EvaluationException {
        boolean handOver = !evaluated;
        Object value = value(context);
        if (handOver) {
            context.peekPrevios(this).withParameter(value);
        }
        return value;
    }

    /**
     * Makes the value once, from the arguments collected so far.
     */
    Object value(Context context) throws Expression$EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            if (idref != null) {
                result = context.get(idref);
            } else if (className != null) {
                result = apply(classResolver.resolve(className), true);
            } else {
                Expression enclosing = context.peekPrevios(this);
                if (!(enclosing instanceof ObjectExpression)) {
                    throw new Expression$EvaluationException(String.valueOf(enclosing));
                }
                result = apply(((ObjectExpression) enclosing).value(context), false);
            }
        } catch (Expression$EvaluationException e) {
            throw e;
        } catch (Exception e) {
            throw new Expression$EvaluationException(e);
        }
        if (id != null) {
            context.put(id, result);
        }
        evaluated = true;
        return result;
    }

    private Object apply(Object target, boolean isClass) throws Exception {
        Object[] args = parameters.toArray();
        Class type = isClass ? (Class) target : target.getClass();
        Object receiver = isClass ? null : target;
        if (field != null) {
            return type.getField(field).get(receiver);
        }
        if (index != null) {
            int i = Integer.parseInt(index);
            if (type.isArray()) {
                if (args.length == 0) {
                    return Array.get(target, i);
                }
                Array.set(target, i, args[0]);
                return null;
            }
            return args.length == 0 ? invoke(type, receiver, "get", new Object[]{i})
                    : invoke(type, receiver, "set", new Object[]{i, args[0]});
        }
        if (property != null) {
            String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
            if (args.length > 0) {
                return invoke(type, receiver, "set" + name, args);
            }
            Method getter = find(type, receiver, "get" + name, args);
            return getter != null ? getter.invoke(receiver, args) : invoke(type, receiver, "is" + name, args);
        }
        if (method != null) {
            return invoke(type, receiver, method, args);
        }
        if (isClass) {
            for (Constructor constructor : type.getConstructors()) {
                if (matches(constructor.getParameterTypes(), args)) {
                    return constructor.newInstance(args);
                }
            }
            throw new NoSuchMethodException(type.getName());
        }
        return target;
    }

    private static Object invoke(Class type, Object receiver, String name, Object[] args) throws Exception {
        Method method = find(type, receiver, name, args);
        if (method == null) {
            throw new NoSuchMethodException(type.getName() + '.' + name);
        }
        return method.invoke(receiver, args);
    }

    private static Method find(Class type, Object receiver, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && (receiver != null || Modifier.isStatic(method.getModifiers()))
                    && matches(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean matches(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class type = types[i].isPrimitive() ? wrapper(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrapper(Class primitive) {
        return Array.get(Array.newInstance(primitive, 1), 0).getClass();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id='" + id + "', idref='" + idref + "', class='" + className
                + "', method='" + method + "', property='" + property + "', field='" + field + "', index='" + index
                + "', parameters=" + parameters + ", evaluated=" + evaluated + '}';
    }
}
