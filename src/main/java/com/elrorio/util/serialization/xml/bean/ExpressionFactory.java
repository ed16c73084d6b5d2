package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * Creates the expression of an element from its tag and attributes.
 */
public interface ExpressionFactory {

    Expression create(String tag, Map<String, String> args) throws ExpressionFactory$CreationException;

}
