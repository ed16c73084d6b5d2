package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ObjectExpression$Creator implements ExpressionCreator {

    private final ClassResolver classResolver;

    public ObjectExpression$Creator(ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
    }

    public ObjectExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new ObjectExpression(data.get("id"), data.get("idref"), data.get("class"), data.get("method"),
                data.get("property"), data.get("field"), data.get("index"), classResolver);
    }
}
