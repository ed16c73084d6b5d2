/*
 * Resolves class names for the XML bean expressions. A name first goes through a substitution map.
 * A primitive type name then becomes its primitive class through ReflectionTools, and any other
 * name is loaded with Class.forName. Every failure, including an unknown class, comes out as
 * ClassResolver$ResolvingException. The map is kept by reference, so changes through
 * addSubstitution or by the map's owner apply to later lookups.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.ReflectionTools;

import java.util.HashMap;
import java.util.Map;

public class CommonClassResolver implements ClassResolver {

    /**
     * Maps a name found in the XML to the class name to load in its place.
     */
    private final Map<String, String> substitution;

    private static final String prefix;
    static {
        prefix = decodeString(prepareKey(""));
    }

    public CommonClassResolver(Map<String, String> substitution) {
        Assert.notNull(substitution);

        this.substitution = substitution;
    }

    public CommonClassResolver() {
        this(new HashMap<String, String>());
    }

    public Class resolve(String clazz) throws ClassResolver$ResolvingException {
        try {
            String className = getClassName(clazz);

            // Substitution comes before the primitive check, so a substitute may itself be a
            // primitive type name; Class.forName loads through the defining loader of this class.
            return ReflectionTools.isPrimitive(className) ? ReflectionTools.typeNameToPrimitiveClass(className) : Class.forName(className);
        } catch (Exception e) {
            throw new ClassResolver$ResolvingException(e);
        }
    }

    /**
     * Example with the default HashMap: after addSubstitution("a", "java.lang.String"),
     * resolve("a") returns String.class, and a later call with "a" replaces that target.
     */
    public CommonClassResolver addSubstitution(String className, String result) {
        substitution.put(className, result);

        return this;
    }

    @Override
    public String toString() {
        // Shows the prefix, then the map, then a closing brace.
        return prefix + substitution + '}';
    }

    private String getClassName(String suspect) {
        String substitute = substitution.get(suspect);
        // A name with no entry is used as given, and a key mapped to null behaves the same way.
        if(substitute != null) {
            return substitute;
        }

        return suspect;
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only one-character keys are altered, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0xA;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Character i is XORed with the constant chosen by i mod 5.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x11;
                    break;
                case 1:
                    base = (char) 0x6A;
                    break;
                case 2:
                    base = (char) 0x3A;
                    break;
                case 3:
                    base = (char) 0x74;
                    break;
                default:
                    base = (char) 0xA;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
