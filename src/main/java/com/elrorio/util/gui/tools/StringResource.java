package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * A localized text: the code is resolved through the {@link GetStringRequest} handlers of the context
 * and formatted with the given parameters.
 */
public class StringResource {
    private final EventContext context;
    private final String code;
    private final Object parameter;

    public StringResource(EventContext context, String code) {
        this(context, code, null);
    }

    public StringResource(EventContext context, String code, Object parameter) {
        this.context = context;
        this.code = code;
        this.parameter = parameter;
    }

    public String toString(Object parameter) {
        String text = getText();
        if (parameter == null) {
            return text;
        }
        Object[] arguments = parameter instanceof Object[] ? (Object[]) parameter : new Object[]{parameter};
        return MessageFormat.format(text, arguments);
    }

    @Override
    public String toString() {
        return toString(parameter);
    }

    private String getText() {
        if (context == null) {
            return code;
        }
        String value = new GetStringRequest(context, code).fire().getValue();
        return value != null ? value : code;
    }
}
