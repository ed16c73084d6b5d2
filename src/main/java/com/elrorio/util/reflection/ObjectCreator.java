/*
 * Creates instances through a declared constructor chosen by argument types. It can be called
 * statically, or used as a function that keeps one set of argument types and values and applies
 * them to each class passed to evaluate.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.lang.reflect.Constructor;

public class ObjectCreator<T> extends UnaryFunction<Class, T> {

	public static <T> T create(Class c, Class[] argTypes, Object... args) throws ReflectionException {
		try {
			Constructor constructor = c.getDeclaredConstructor(argTypes);
			// Allows private and package-level constructors to be used as well.
			constructor.setAccessible(true);
			return (T) constructor.newInstance(args);
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}

	public static <T> T create(Class c) throws ReflectionException {
		// The empty type array selects the no-argument constructor, and the empty varargs supplies
		// no values.
		return create(c, new Class[0]);
	}

	public static <T> T create(String s) throws ReflectionException {
		try {
			return create(Class.forName(s));
		} catch (ClassNotFoundException e) {
			throw new ReflectionException(e);
		}
	}

	private final Class[] argTypes;
	private final Object[] args;

	public ObjectCreator(Class[] argTypes, Object[] args) {
		this.argTypes = argTypes;
		this.args = args;
	}

	public ObjectCreator() {
		this(new Class[0], new Object[0]);
	}

	@Override
	public T evaluate(Class c) {
		try {
			return create(c, argTypes, args);
		} catch (Exception e) {
			// evaluate cannot declare checked exceptions, so the failure is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}

}
