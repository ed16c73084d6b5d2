/*
 * Creates a new CharacterExpression for each element and ignores the attribute map entirely.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class CharacterExpression$Creator implements ExpressionCreator {
    public CharacterExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new CharacterExpression();
    }
}
