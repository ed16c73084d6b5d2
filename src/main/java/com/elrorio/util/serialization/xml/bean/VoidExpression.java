package com.elrorio.util.serialization.xml.bean;

/**
 * An element that runs a statement (a method call or a property set) and hands no value to the enclosing
 * element.
 */
public class VoidExpression extends ObjectExpression {

    public VoidExpression(String id, String idref, String className, String method, String property, String field,
                          String index, ClassResolver classResolver) {
        super(id, idref, className, method, property, field, index, classResolver);
    }

    @Override
    public Object evaluate(Context context) throws Expression$EvaluationException {
        return value(context);
    }
}
