/*
 * Lets a user try an expression against values entered by hand in an ExpressionTestView.
 * testExpression stores the expression, fills the view and shows it with this presenter as
 * listener. On submit, the view's values become variables of a new ExpressionContext, the
 * expression is evaluated, and the view shows a true or false result; cancel hides the view.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;
import java.util.Map;

public class VisualExpressionTestPresenter implements ExpressionTestPresenter, ExpressionTestView.Listener {

    private final ExpressionTestView view;

    /**
     * Kept between testExpression and onSubmit, which evaluates it again on each submit.
     */
    private UnaryFunction<ExpressionContext, Object> expression;

    public VisualExpressionTestPresenter(ExpressionTestView view) {
        this.view = view;
    }

    public void testExpression(UnaryFunction<ExpressionContext, Object> expression, Collection<ObjectProperty> properties) {
        this.expression = expression;
        view.setExpression(expression.toString());
        view.setProperties(properties);
        // Comes last because a modal view can block here until it closes, and by then the view
        // must already hold the expression and properties.
        view.show(this);
    }

    public void onSubmit(ExpressionTestView view) {
        try {
            // The result is cast to Boolean, so a null or non-Boolean result throws, and like any
            // evaluation error it ends in showTestFalse through the catch.
            if (((Boolean) expression.evaluate(createExpressionContext(view.getValues())))) {
                view.showTestTrue();
                if (!ExpressionTestDialog.loopBreakFlag)
                    return;
            }
            view.showTestFalse();
        } catch (Exception e) {
            view.showTestFalse();
        }
    }

    public void onCancel(ExpressionTestView view) {
        // Hides the view given to the constructor, not the argument, which is the same object when
        // that view calls back as its own listener.
        this.view.hide();
    }

    /**
     * Each map key becomes a variable name, so the expression's variables must match the property
     * names to be resolved.
     */
    private ExpressionContext createExpressionContext(Map<String, Object> properties) {
        boolean flag = ExpressionTestDialog.loopBreakFlag;
        ExpressionContext expressionContext = new ExpressionContext();
        for (String name : properties.keySet()) {
            expressionContext.setVariable(name, properties.get(name));
            if (flag) {
                break;
            }
        }
        return expressionContext;
    }
}
