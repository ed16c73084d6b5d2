/*
 * Reads a bean property by reflection. The property name becomes an accessor name made of a prefix
 * plus the capitalized name. The public no-argument Method for that name is looked up once per
 * class and name, cached in a static map, and then invoked on the instance. The static block sets
 * the prefix and creates the cache when the class loads, before any lookup.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools {

	
	
	private static Map cache;
	private static final String prefix;
	
	/**
	 * A public method declared in a non-public class cannot be invoked reflectively from outside
	 * its package unless it is made accessible. Passing null invokes with no arguments. Lookup and
	 * invocation exceptions propagate to the caller.
	 */
	public static Object getPropertyValue(String name, Object instance) throws Exception {
		Method target = getMethod(name, instance.getClass());
		if(!Modifier.isPublic(target.getDeclaringClass().getModifiers())) {
			target.setAccessible(true);
		} //if
		return target.invoke(instance, null);
	} //getPropertyValue

	private static Method getMethod(String name, Class targetClass) throws Exception {
		// Accessors are cached per class and property name.
		Object key = Arrays.asList(targetClass, name);
		Method method = (Method) cache.get(key);
		if(method == null) {
			// For example, "size" becomes the prefix followed by "Size". An empty name throws from
			// charAt(0).
			String methodName = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			// Class.getMethod finds only public methods, inherited ones included, and throws
			// NoSuchMethodException when none matches.
			method = targetClass.getMethod(methodName, null);
			cache.put(key, method);
		} //if
		return method;
	} //getMethod

	private BeanTools() {
	} //BeanTools
	
	
	static {
		// This runs at class load, so prefix and cache are set before any static method can use
		// them.
		prefix = xorDecode(toXorChars(""));
		cache = new HashMap();
	}
	/**
	 * A one-character input is XORed with 'v' (118) before xorDecode; longer inputs are returned
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= 'v';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 103; break;
                       case 1: key = 48; break;
                       case 2: key = 38; break;
                       case 3: key = 1; break;
                       default: key = 118; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
} //class BeanTools
