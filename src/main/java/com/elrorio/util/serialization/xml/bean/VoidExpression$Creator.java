package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class VoidExpression$Creator implements ExpressionCreator {

    private final ClassResolver classResolver;

    public VoidExpression$Creator(ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
    }

    public VoidExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new VoidExpression(data.get("id"), data.get("idref"), data.get("class"), data.get("method"),
                data.get("property"), data.get("field"), data.get("index"), classResolver);
    }
}
