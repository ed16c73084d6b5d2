/*
 * Contract for turning a class name into a Class, failing with ClassResolver$ResolvingException.
 */
package com.elrorio.util.serialization.xml.bean;

public interface ClassResolver {

    public Class resolve(String clazz) throws ClassResolver$ResolvingException;
}
