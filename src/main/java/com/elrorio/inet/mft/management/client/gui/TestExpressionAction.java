/*
 * An action that opens an expression test dialog for the expression currently held by its
 * RefreshTarget, tested against a collection of object properties. The properties come separately
 * through setProperties and can be replaced at any time. Until they are set, or after they are set
 * to null, triggering the action does nothing. The expression is fetched on every trigger, so the
 * source's latest expression is the one tested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.VisualExpressionTestPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;

final class TestExpressionAction extends ContextAction {

    private final static String title;
    private final static String description;

    static {
        title = decode(decode(""));
        description =
            decode(decode(""));
    }

    /**
     * Asserted non-null in the constructor and asked for its expression on each trigger.
     */
    private RefreshTarget source;
    private Collection<ObjectProperty> properties;

    public TestExpressionAction(EventContext context, RefreshTarget source) {
        super(context, title, description);
        Assert.notNull(source);
        this.source = source;
    }

    /**
     * No copy is taken, so later changes to the passed collection show up in the next test.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent e) {
        // Only the properties are checked; the expression from the source is passed on whatever it
        // is.
        if (properties == null) {
            return;
        }
        UnaryFunction expression = source.getExpression();
        new VisualExpressionTestPresenter(new ExpressionTestDialog()).testExpression(expression, properties);
    }

    // Decodes an obfuscated string constant.
    private static char[] decode(String s) {
        // Only a one-character input is changed here, before the positional pass.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'B');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XOR key is picked by index mod 5; the result is interned.
            chars[i] =
                (char)(chars[i] ^ (i % 5 == 0 ? 'M' : (i % 5 == 1 ? 'T' : (i % 5 == 2 ? '8' :
                                                                           (i % 5 == 3 ? 'x' : 'B')))));
        }
        return new String(chars).intern();
    }

}
