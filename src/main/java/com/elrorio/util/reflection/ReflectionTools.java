package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A utility class for find methods and classes.
 */
public final class ReflectionTools {
	private static final String[] decodedNames = {
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars(""))
		};
	/**
	 * Returns the interfaces implemented by this class or by any of its superclasses.
	 *
	 * @param c the class to investigate
	 * @return list of class objects
	 */

	public static Class[] getClassInterfaces(Class c) {
		if (Object.class.equals(c)) return new Class[0];
		final List list = CollectionTools.newLinkedList();
		list.addAll(Arrays.asList(c.getInterfaces()));
		list.addAll(Arrays.asList(getClassInterfaces(c.getSuperclass())));
		return (Class[])list.toArray(new Class[list.size()]);
	}

	/**
	 * Returns a list of initialized objects from a jar file.
	 *
	 * @param jar the jar file to search for objects in
	 * @param objFilter the filter to search objects with
	 * @return List of 'Objects' from 'ClassFilter' of classes in 'jar'
	 */

	public static List loadObjects(File jar, ClassFilter objFilter) {
		final boolean breakFlag = PropertyDescriptor.loopBreakFlag;
		final Class[] classes = JarClassLoader.loadClasses(jar, objFilter);
		final List objects = new ArrayList();
		for (Class cls : classes)
		{
			try {
				Object obj = cls.newInstance();
				objects.add(obj);
			} catch (Exception e) {
				Logger.getLogger(decodedNames[0]).log(Level.WARNING, decodedNames[1], e);
			}
			if (breakFlag) {
				break;
			}
		}
		return objects;
	}
	
	public static Class primitiveTypeFor(Class clazz) {
		if (clazz == Boolean.class) {
			return Boolean.TYPE;
		} else if (clazz == Byte.class) {
			return Byte.TYPE;
		} else if (clazz == Character.class) {
			return Character.TYPE;
		} else if (clazz == Short.class) {
			return Short.TYPE;
		} else if (clazz == Integer.class) {
			return Integer.TYPE;
		} else if (clazz == Long.class) {
			return Long.TYPE;
		} else if (clazz == Float.class) {
			return Float.TYPE;
		} else if (clazz == Double.class) {
			return Double.TYPE;
		} else if (clazz == Void.class) {
			return Void.TYPE;
		}
		return null;
	}
	
	public static boolean isPrimitive(Class clazz) {
		return primitiveTypeFor(clazz) != null;
	}
	
	public static boolean isPrimitive(final String typeName) {
		String name = typeName.intern();
		return
			name == (decodedNames[5]) || 
			name == (decodedNames[10]) || 
			name == (decodedNames[4]) ||
			name == (decodedNames[6]) || 
			name == (decodedNames[8]) ||
			name == (decodedNames[9]) || 
			name == (decodedNames[7]) || 
			name == (decodedNames[3]) || 
			name == (decodedNames[2]);		
	}

	/**
	 * Returns the wrapper class for a primitive type, or the given type otherwise.
	 */
	public static Class typeToClass(Class clazz) {
		if (clazz.isPrimitive()) {
			return ReflectionTools.typeNameToClass(clazz.getName());
		}
			return clazz;
	}
	/**
	 * Returns the primitive class wrapper for the given type name. Void
	 * can also be taken as a "primitive" type name. This method does not handle arrays.
	 *
	 * @param typeName the name of the primitive type
	 * @return the class that corresponds to the specified type.
	 */
	public static Class typeNameToClass(String typeName) {
		String name = typeName.intern();
		 if (name == decodedNames[5]) {
		 	return Boolean.class;
		 }
  if (name == decodedNames[10]) {
		 	return Byte.class;
		 }
  if (name == decodedNames[4]) {
		 	return Character.class;
		 }
  if (name == decodedNames[6]) {
		 	return Short.class;
		 }
  if (name == decodedNames[8]) {
		 	return Integer.class;
		 }
  if (name == decodedNames[9]) {
		 	return Long.class;
		 }
  if (name == decodedNames[7]) {
		 	return Float.class;
		 }
  if (name == decodedNames[3]) {
		 	return Double.class;
		 }
  if (name == decodedNames[2]) {
		 	return Void.class;
		 }
		return null;
	}

	/**
	 * Returns the primitive class for the given type name. Void
	 * can also be taken as a "primitive" type name. This method does not handle arrays.
	 *
	 * @param typeName the name of the primitive type
	 * @return the class that corresponds to the specified type.
	 */
	public static Class typeNameToPrimitiveClass(String typeName) {
		String name = typeName.intern();
		 if (name == decodedNames[5]) {
		 	return Boolean.TYPE;
		 }
  if (name == decodedNames[10]) {
		 	return Byte.TYPE;
		 }
  if (name == decodedNames[4]) {
		 	return Character.TYPE;
		 }
  if (name == decodedNames[6]) {
		 	return Short.TYPE;
		 }
  if (name == decodedNames[8]) {
		 	return Integer.TYPE;
		 }
  if (name == decodedNames[9]) {
		 	return Long.TYPE;
		 }
  if (name == decodedNames[7]) {
		 	return Float.TYPE;
		 }
  if (name == decodedNames[3]) {
		 	return Double.TYPE;
		 }
  if (name == decodedNames[2]) {
		 	return Void.TYPE;
		 }
		return null;
	}
	
	/**
	 * Returns true if and only if all of the parameter types match those in the specified class array.
	 * @param parameterTypes class array
	 * @param paramterTypesMatch class array
	 * @return true if grrays are found to match, false otherwise       
	 */
	public static boolean match(Class[] parameterTypes, Class[] paramterTypesMatch, boolean matchExactly) {
		final boolean breakFlag = PropertyDescriptor.loopBreakFlag;
		if (parameterTypes.length != paramterTypesMatch.length) {
			return false;
		}
		for (int i = 0; (i < parameterTypes.length); 
		i++) {
				Class source = parameterTypes[i].isPrimitive() ? typeToClass(parameterTypes[i]) : parameterTypes[i];
				Class target = paramterTypesMatch[i];
				if (matchExactly && source != target) {
					return false;
				} else if(target != null && !source.isAssignableFrom(target))
				{
					return false;
				}
				if (breakFlag) {
					break;
				}
		}
		return true;
	}
	
	public static boolean isArray(Object object) {
		return (object instanceof Class) ? ((Class)object).isArray() : object.getClass().isArray();
	}

	private ReflectionTools() {
		// hide constructor
	}
	private static char[] toXorChars(String text) {
		final char[] cs = text.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 78 & 0xFF;
		return cs;
	}
	private static String xorDecode(final char[] c) {
		for (int i = 0; i < c.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 78;
					break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}
}
