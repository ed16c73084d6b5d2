package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Content of ExpressionDialog: one row (PropertyRow) per readable boolean, integral or text property of an event
 * class, where the user enters sample values; testExpression() evaluates the trigger condition on them.
 */
final class ExpressionPanel extends JPanel {

    private static final Class[] propertyTypes = new Class[] {
        Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, String.class
    };

    private final EventContext context;
    private final UnaryFunction<ExpressionContext, Object> expression;
    private final List rows;

    public ExpressionPanel(EventContext context, Class eventClass, UnaryFunction<ExpressionContext, Object> expression) {
        super(new BorderLayout());
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(eventClass);
        Assert.notNull(expression);
        this.expression = expression;
        rows = new ArrayList();
        GridBagPanel rowsPanel = new GridBagPanel();
        for (int i = 0; i < propertyTypes.length; i++) {
            ObjectProperty[] properties = ObjectProperty.getReadableProperties(eventClass, propertyTypes[i]);
            for (int j = 0; j < properties.length; j++) {
                PropertyRow row = new PropertyRow(this, properties[j]);
                row.addTo(rowsPanel);
                rows.add(row);
            }
        }
        add(new JScrollPane(rowsPanel), BorderLayout.CENTER);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Evaluates the condition with the entered values; false when it does not hold or cannot be evaluated.
     */
    public boolean testExpression() {
        ExpressionContext expressionContext = new ExpressionContext();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            PropertyRow row = (PropertyRow)i.next();
            expressionContext.setVariable(row.getLabelText(), row.getValue());
        }
        try {
            return Boolean.TRUE.equals(expression.evaluate(expressionContext));
        } catch (Exception e) {
            return false;
        }
    }
}
