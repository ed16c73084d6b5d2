/*
 * Request event whose name is a label given by the caller and which has no parameters; handlers
 * receive it as CloseEventHandler.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedEvent2 extends BaseRequest {

    private final String label;

    public NamedEvent2(ServiceContext context, String label) {
        super(context);

        // A null label is rejected, so getName never returns null.
        Assert.notNull(label);

        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String getParametersString() {
        // Empty, because the label is the only data and it already serves as the name.
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CloseEventHandler) handler).onEvent(this);
    }
}
