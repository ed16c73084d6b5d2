/*
 * A predicate over reflected methods that accepts a method when its parameter types line up with a
 * fixed list of types. The comparison goes through ReflectionTools.match, and the explicit flag
 * chooses between requiring identical types and allowing assignable ones.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class MethodParametersEqual extends UnaryPredicate<Method> {

	private final boolean explicit;
	private final Class[] parameterTypes;
	private static final String[] decodedLiterals = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
			} ;

	public MethodParametersEqual(boolean explicit, Class... parameterTypes) {
		this.explicit = explicit;
		// The array is kept by reference, so an array the caller passes directly is shared with
		// this predicate.
		this.parameterTypes = parameterTypes;
	}

	public MethodParametersEqual(boolean explicit, Collection<Class> collection) {
		this(explicit, collection.toArray(new Class[collection.size()]));
	}

	@Override
	public boolean evaluate(Method method) {
		// Lengths must be equal. Primitive method parameters are boxed first, so a method taking
		// int matches Integer.class. When explicit is false, a null entry matches any parameter
		// type.
		return ReflectionTools.match(method.getParameterTypes(), parameterTypes, explicit);
	}

	public String toString() {
		return decodedLiterals[1]  + explicit + decodedLiterals[0] + Arrays.asList(parameterTypes) + "}";
	}
	private static char[] toXorChars(String text) {
		final char[] cs = text.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 24 & 0xFF;
		return cs;
	}
	private static String xorDecode(final char[] c) {
		for (int i = 0; i < c.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 24;
					break;
			}
			// Each character is XORed with one of five keys picked by its index modulo 5, and the
			// result is interned.
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}
}
