/*
 * Request that carries one string parameter, which must pass Assert.isValidString at construction.
 * Its name and parameter caption are fixed labels. Handlers receive it through
 * CommandVisitor.visitStringParameterCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameterCommand extends BaseRequest {

    private final String parameter;
    private static final String[] labels = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    public StringParameterCommand(ServiceContext context, String parameter) {
        super(context);
        Assert.isValidString(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        final StringBuffer buffer = new StringBuffer();
        // Gives the caption immediately followed by the raw parameter, with no separator added
        // here.
        buffer.append(labels[0]).append(parameter);
        return buffer.toString();
    }

    /**
     * A handler that does not implement CommandVisitor triggers ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((CommandVisitor) eventHandler).visitStringParameterCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 39;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 7, 67, 97, 58, 39.
            buffer[i] ^= (i % 5) == 0 ? 7 : (i % 5) == 1 ? 67 : (i % 5) == 2 ? 97 : (i % 5) == 3 ? 58 : 39;
        }
        return new String(buffer).intern();
    }

}
