package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestView;
import com.elrorio.inet.mft.subsystems.triggers.gui.VisualExpressionTestPresenter;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The trigger wizard's condition step: the condition is split into its AND/OR tree, a leaf is edited, and the
 * edited condition is tried on entered event values.
 */
public class ConditionTreeTest {

    /** The test dialog as a user fills it in: enters the values and presses test. */
    private static final class EnteredValues implements ExpressionTestView {
        final Map<String, Object> values = new HashMap<String, Object>();
        Boolean shown;

        public void show(Listener listener) { listener.onSubmit(this); }
        public void hide() { }
        public void setExpression(String expression) { }
        public void setProperties(Collection<ObjectProperty> properties) { }
        public Map<String, Object> getValues() { return values; }
        public void showTestTrue() { shown = Boolean.TRUE; }
        public void showTestFalse() { shown = Boolean.FALSE; }
    }

    private static UnaryFunction<ExpressionContext, Object> sizeOver(long limit) {
        return new BinaryExpression(new VariableExpression("size"), new NumberGreaterOperator(), new ConstantExpression(limit));
    }

    private static Boolean test(UnaryFunction<ExpressionContext, Object> condition, Object size, String name) {
        EnteredValues view = new EnteredValues();
        view.values.put("size", size);
        view.values.put("name", name);
        new VisualExpressionTestPresenter(view).testExpression(condition, null);
        return view.shown;
    }

    @Test
    public void editedLeafChangesTheWholeCondition() {
        ExpressionNode root = new ExpressionNode(new BinaryExpression(sizeOver(100),
                new BooleanAndOperator(), new BinaryExpression(new VariableExpression("name"), new StringEqualsOperator(), new ConstantExpression("a.txt"))));
        assertEquals(Boolean.FALSE, test(root.toExpression(), 50L, "a.txt"));

        root.getLeft().setExpression(sizeOver(10));

        assertNull(root.getLeft().getLeft());
        assertEquals(Boolean.TRUE, test(root.toExpression(), 50L, "a.txt"));
        assertEquals(Boolean.FALSE, test(root.toExpression(), 50L, "b.txt"));
    }

    @Test
    public void valueOfTheWrongTypeTestsFalse() {
        assertEquals(Boolean.FALSE, test(sizeOver(10), "fifty", "a.txt"));
    }
}
