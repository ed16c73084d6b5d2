package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

/**
 * Lets the user try a trigger condition on values entered for the event's properties.
 */
public interface ExpressionTestPresenter {

    void testExpression(UnaryFunction<ExpressionContext, Object> expression, Collection<ObjectProperty> properties);
}
