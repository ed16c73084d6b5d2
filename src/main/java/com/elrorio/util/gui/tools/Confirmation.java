/*
 * Builds a yes/no or OK/cancel dialog through JOptionPane and reports whether the user confirmed
 * it. The title and message text are looked up as StringResource values from an EventContext by
 * key. The message shows the resolved text first, then any components added with addInput, in the
 * order they were added, so inputs must be added before a show call. Every show variant ends in
 * show(Object), which returns true only when the dialog's return code equals the code chosen at
 * construction. The parameter field is a default substitution value used by show(), and it can be
 * replaced between calls.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class Confirmation {
    public static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
    public static final int WARNING = JOptionPane.WARNING_MESSAGE;
    public static final int ERROR = JOptionPane.ERROR_MESSAGE;
    public static final int YES_NO = JOptionPane.YES_NO_OPTION;
    public static final int OK_CANCEL = JOptionPane.OK_CANCEL_OPTION;

    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    /**
     * Components appended below the message text. The list only grows and is never cleared, so a
     * reused Confirmation keeps showing every input added so far.
     */
    private final List inputs;
    private final int type;
    private final int options;
    /**
     * The JOptionPane return code that counts as a confirmation, fixed by the options value.
     */
    private final int confirmed;
    private Object parameter;

    public Confirmation(EventContext context, String titleKey, String messageKey, Object parameter, int type, int options) {
        inputs = new ArrayList();
        this.context = context;
        Assert.notNull(titleKey);
        this.titleKey = titleKey;
        Assert.notNull(messageKey);
        this.messageKey = messageKey;
        this.type = type;
        this.options = options;
        // With YES_NO the dialog must return YES_OPTION. Any other options value, including
        // OK_CANCEL, expects OK_OPTION.
        confirmed = options == YES_NO ? JOptionPane.YES_OPTION : JOptionPane.OK_OPTION;
        this.parameter = parameter;
    }

    public Confirmation(EventContext context, String titleKey, String messageKey, int type, int options) {
        this(context, titleKey, messageKey, null, type, options);
    }

    public Confirmation(EventContext context, String titleKey, String messageKey, int options) {
        this(context, titleKey, messageKey, QUESTION, options);
    }

    public Confirmation(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, QUESTION, YES_NO);
    }

    public void addInput(JComponent input) {
        inputs.add(input);
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public boolean show(Object[] parameters) {
        // The cast makes the whole array one substitution parameter, so this call goes to
        // show(Object) instead of calling this overload again.
        return show((Object) parameters);
    }

    public boolean show(Object parameter) {
        // The parent is null, so the dialog is not tied to any window. Closing the dialog returns
        // JOptionPane.CLOSED_OPTION, which matches neither expected code and is therefore treated
        // as declined.
        int result = JOptionPane.showConfirmDialog(null, getMessage(parameter), getTitle(), options, type);
        return confirmed == result;
    }

    public boolean show() {
        return show(parameter);
    }

    private String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    private Object getMessage(Object parameter) {
        List message = new ArrayList();
        message.add(new StringResource(context, messageKey, parameter).toString());
        message.addAll(inputs);
        // Because the message is an Object array, JOptionPane lays out each element in turn: the
        // text first, then each input component.
        return message.toArray(new Object[message.size()]);
    }
}
