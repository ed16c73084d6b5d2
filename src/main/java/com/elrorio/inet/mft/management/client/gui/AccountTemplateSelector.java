package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotContainOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotMatchOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;

import java.util.Collection;

import javax.swing.BoxLayout;

/**
 * Edits one condition of a trigger: an event property, a comparison that fits the property's type and the value
 * to compare with.
 */
final class AccountTemplateSelector extends ContextPanel {

    private final VariablePropertyPanel propertyPanel;
    private final FunctionComboPanel functionPanel;
    private final ValueEditorPanel valuePanel;
    private Class currentType;

    public AccountTemplateSelector(EventContext context) {
        super(context);
        valuePanel = new ValueEditorPanel();
        functionPanel = new FunctionComboPanel(this);
        propertyPanel = new VariablePropertyPanel(this);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(propertyPanel);
        add(functionPanel);
        add(valuePanel);
    }

    public void setProperties(Class eventType, Collection candidates) {
        propertyPanel.setProperties((ObjectProperty[]) candidates.toArray(new ObjectProperty[candidates.size()]));
    }

    /**
     * Shows the condition of a leaf node; an AND/OR node has no condition of its own.
     */
    public void showNode(ExpressionNode node) {
        if (node.getLeft() != null || !(node.getExpression() instanceof BinaryExpression)) {
            return;
        }
        BinaryExpression expression = (BinaryExpression) node.getExpression();
        if (!(expression.getLeftExpression() instanceof VariableExpression)
                || !(expression.getRightExpression() instanceof ConstantExpression)) {
            return;
        }
        propertyPanel.selectVariable((VariableExpression) expression.getLeftExpression());
        if (propertyPanel.getSelectedProperty() != null) {
            functionPanel.setFunction(expression.getOperator());
            valuePanel.setValue(((ConstantExpression) expression.getRightExpression()).getValue());
        }
    }

    /**
     * The condition as edited: property, comparison, value; always true while no property is chosen.
     */
    public UnaryFunction<ExpressionContext, Object> getExpression() {
        ObjectProperty property = propertyPanel.getSelectedProperty();
        if (property == null) {
            return new ConstantExpression(Boolean.TRUE);
        }
        return new BinaryExpression(new VariableExpression(property.getName()), functionPanel.getFunction(),
                new ConstantExpression(valuePanel.getValue()));
    }

    private void applyPropertyType() {
        ObjectProperty property = propertyPanel.getSelectedProperty();
        Class type = property == null ? null : property.getPropertyType();
        if (type == currentType) {
            return;
        }
        currentType = type;
        if (type == null) {
            functionPanel.setVisible(false);
            valuePanel.setVisible(false);
        } else {
            functionPanel.setType(type);
            valuePanel.setValueType(type);
        }
        revalidate();
        repaint();
    }

    private ObjectProperty getProperty(String name) {
        ObjectProperty[] properties = propertyPanel.getProperties();
        if (properties != null) {
            for (ObjectProperty property : properties) {
                if (property.getName().equals(name)) {
                    return property;
                }
            }
        }
        return null;
    }

    static BinaryFunction[] getBooleanFunctions() {
        return new BinaryFunction[] {new BooleanEqualsOperator(), new BooleanNotEqualOperator()};
    }

    static BinaryFunction[] getNumericFunctions() {
        return new BinaryFunction[] {new NumberEqualsOperator(), new NumberNotEqualOperator(),
                new NumberGreaterOperator(), new NumberLessOperator()};
    }

    static BinaryFunction[] getStringFunctions() {
        return new BinaryFunction[] {new StringEqualsOperator(), new StringContainsOperator(),
                new NumberNotContainOperator(), new NumberMatchesOperator(), new NumberNotMatchOperator()};
    }

    static void updateState(AccountTemplateSelector selector) {
        selector.applyPropertyType();
    }

    static void refresh(AccountTemplateSelector selector) {
        selector.applyPropertyType();
    }

    static ObjectProperty findProperty(AccountTemplateSelector selector, String name) {
        return selector.getProperty(name);
    }
}
