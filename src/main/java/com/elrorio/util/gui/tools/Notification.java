/*
 * Shows a modal message dialog through JOptionPane. Its title and text come from StringResource
 * lookups in an EventContext by key, and the message type defaults to ERROR. Every show variant
 * ends in show(Object), and show() uses the stored parameter, which can be replaced between calls.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JOptionPane;

public class Notification {
    public static final int ERROR = JOptionPane.ERROR_MESSAGE;
    public static final int INFO = JOptionPane.INFORMATION_MESSAGE;
    public static final int WARNING = JOptionPane.WARNING_MESSAGE;
    public static final int PLAIN = JOptionPane.PLAIN_MESSAGE;
    
    public static int defaultType;

    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int type;
    private Object parameter;

    public Notification(EventContext context, String titleKey, String messageKey, Object parameter, int type) {
        this.context = context;
        Assert.notNull(titleKey);
        this.titleKey = titleKey;
        Assert.notNull(messageKey);
        this.messageKey = messageKey;
        this.type = type;
        this.parameter = parameter;
    }

    public Notification(EventContext context, String titleKey, String messageKey, int type) {
        this(context, titleKey, messageKey, null, type);
    }

    public Notification(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, ERROR);
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public void show(Object[] parameters) {
        // The cast makes the whole array one substitution parameter instead of calling this
        // overload again.
        show((Object) parameters);
    }

    public void show(Object parameter) {
        // The call blocks until the user dismisses the dialog; the null parent means no owning
        // window.
        JOptionPane.showMessageDialog(null, getMessage(parameter), getTitle(), type);
    }

    public void show() {
        show(parameter);
    }

    private String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    private String getMessage(Object parameter) {
        // The parameter, which may be null, is passed to StringResource for substitution into the
        // message text.
        return new StringResource(context, messageKey, parameter).toString();
    }
}
