package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

/**
 * Represents an evaluator that returns the class of an Object,
 * or null for a null object.
 */
public class ObjectClass extends UnaryFunction<Object, Class> {

	public Class evaluate(Object object) {
		return object != null ? object.getClass() : null;
	}

}
