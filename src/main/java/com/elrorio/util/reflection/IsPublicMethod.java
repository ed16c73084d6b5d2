package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class IsPublicMethod extends UnaryPredicate<Method> {

    @Override
    public boolean evaluate(Method method) {
        return Modifier.isPublic(method.getModifiers());
    }

}
