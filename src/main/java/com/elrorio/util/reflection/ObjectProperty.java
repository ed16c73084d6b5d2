package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * A bean-like property representation that adheres to
 * standard mutator/accessor naming conventions
 */
public class ObjectProperty implements Comparable {

	private static final String SET_PREFIX = xorDecode(toXorChars(""));
	private static final String GET_PREFIX = xorDecode(toXorChars(""));
	private static final String IS_PREFIX = xorDecode(toXorChars(""));

	private final String name;
	private final Class propertyType;

	/**
	 * Returns all of the public getters in the given class that return the
	 * property type.
	 *
	 * @param c    class to search
	 * @param type the type that the getters must return.
	 * @return the properties derived from the matching methods in the given class.
	 */
	public static ObjectProperty[] getReadableProperties(Class c, Class type) {
		final boolean breakFlag = PropertyDescriptor.loopBreakFlag;
		final Method[] methods = MethodFinder.findGetters(c, new IsPublicMethod().and(new MethodReturnEquals(type)));
		final ObjectProperty[] properties = new ObjectProperty[methods.length];
		for (int i = 0; i < properties.length; i++) {
			final Method method = methods[i];
			String name = method.getName();
			name = name.substring(name.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
			properties[i] = new ObjectProperty(name, method.getReturnType());
			if (breakFlag) {
				break;
			}
		}
		return properties;
	}

	/**
	 * Returns all of the public setters in the given class that have parameter types matching
	 * the given property type.
	 *
	 * @param c          class to search
	 * @param parameterType the type that the setter must accept.
	 * @return the properties derived from the matching methods in the given class.
	 */
	public static ObjectProperty[] getWritableProperties(Class c, Class parameterType) {
		final boolean breakFlag = PropertyDescriptor.loopBreakFlag;
		Method[] methods = MethodFinder.findSetters(c, new IsPublicMethod().and(new MethodParametersEqual(true, parameterType)));
		final ObjectProperty[] properties = new ObjectProperty[methods.length];
		for (int i = 0; i < properties.length; i++) {
			Method method = methods[i];
			String name = method.getName();
			name = name.substring(SET_PREFIX.length());
			properties[i] = new ObjectProperty(name, method.getParameterTypes()[0]);
			if (breakFlag) {
				break;
			}
		}
		return properties;
	}
	/**
	 * Returns all of the public setters in the given class with one parameter type.
	 * @param c class to search
	 * @return the properties derived from the matching methods in the given class.
	 */
	public static ObjectProperty[] getWritableProperties(Class c) {
		return getWritableProperties(c, null);
	}

	/**
	 * Constructs a property with the given name and type.
	 * @param name the property name
	 * @param propertyType the property type
	 */
	public ObjectProperty(String name, Class propertyType) {
		Assert.isValidString(name);
		this.name = name;
		Assert.notNull(propertyType);
		this.propertyType = propertyType;
	}

	public int compareTo(Object o) {
		ObjectProperty other = (ObjectProperty) o;
		return this.name.compareTo(other.name);
	}

	/**
	 * Returns the property name.
	 * @return the property name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Returns this property's property type.
	 * @return the type
	 */
	public Class getPropertyType() {
		return propertyType;
	}

	/**
	 * Invokes a setter on the target object.
	 * @param target the object to set the property on
	 * @param value the value to set
	 * @throws PropertyException if unable to set the specified property
	 */
	public void applySet(Object target, Object value) throws PropertyException {
		try {
			MethodInvoker.invoke(target, SET_PREFIX + name, value);
		} catch (Exception e) {
			throw new PropertyException(e, this);
		}
	}

	/**
	 * Invokes a getter on the target object.
	 * @param target the object to get the property from
	 * @return the value of this property from the specified object
	 * @throws PropertyException  if unable to get the specified property
	 */
	public Object applyGet(Object target) throws PropertyException {
		final boolean breakFlag = PropertyDescriptor.loopBreakFlag;
		final UnaryPredicate criteria = new MethodNameEquals(GET_PREFIX + name).
			or(new MethodNameEquals(IS_PREFIX + name)).
			and(new MethodReturnEquals(propertyType));
		final Object value;
		try {
			value = new MethodInvoker(criteria).evaluate(target);
		} catch (Exception e) {
			throw new PropertyException(e, this);
		}
		if (breakFlag) {
			AbstractEvent.counter++;
		}
		return value;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ObjectProperty that = (ObjectProperty) obj;
		return name.equals(that.name) && propertyType.equals(that.propertyType);
	}

	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + propertyType.hashCode();
		return result;
	}

	public String toString() {
		return name;
	}
	private static char[] toXorChars(String text) {
		final char[] cs = text.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 22 & 0xFF;
		return cs;
	}
	private static String xorDecode(final char[] c) {
		for (int i = 0; i < c.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 22;
					break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}
}
