/*
 * Declares what a presenter uses to drive an expression test screen, plus the Listener through
 * which the screen reports submit and cancel, passing itself so one listener can serve several
 * views.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.reflection.ObjectProperty;

import java.util.Collection;
import java.util.Map;

public interface ExpressionTestView {

    void show(Listener listener);

    void hide();

    void setExpression(String expression);

    void setProperties(Collection<ObjectProperty> properties);

    Map<String, Object> getValues();

    void showTestTrue();

    void showTestFalse();

    public interface Listener {

        void onSubmit(ExpressionTestView view);

        void onCancel(ExpressionTestView view);
    }
}
