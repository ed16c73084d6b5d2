/*
 * A predicate over reflected methods that accepts only methods whose declared return type is
 * exactly the given class.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodReturnEquals extends UnaryPredicate<Method> {

	private final Class returnType;
	private static final String decodedLiteral = xorDecode(toXorChars(""));

	public MethodReturnEquals(Class returnType) {
		this.returnType = returnType;
	}

	@Override
	public boolean evaluate(Method method) {
		// Class equality is identity, so a method returning int does not match Integer.class and a
		// subtype does not match its supertype. A null returnType never matches, because
		// getReturnType reports void as void.class.
		return method.getReturnType().equals(returnType);
	}

	public String toString() {
		return decodedLiteral + returnType + "}";
	}
	private static char[] toXorChars(String text) {
		final char[] cs = text.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 108 & 0xFF;
		return cs;
	}
	private static String xorDecode(final char[] c) {
		for (int i = 0; i < c.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 108;
					break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}

}
