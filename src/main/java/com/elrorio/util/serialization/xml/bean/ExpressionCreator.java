package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * Creates the expression of an element from its attributes.
 */
public interface ExpressionCreator {

    Expression create(Map<String, String> data) throws ExpressionCreator$CreationException;

}
