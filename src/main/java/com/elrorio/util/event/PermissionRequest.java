package com.elrorio.util.event;

import com.elrorio.util.Assert;

/**
 * Support class for requests that ask the handlers whether an operation is permitted.
 * A handler that refuses it sets a {@link PermissionException}.
 */
public abstract class PermissionRequest extends AbstractRequest {

    private PermissionException denial;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    /**
     * Refuses the operation and marks the request as handled.
     *
     * @param denial the reason of the refusal
     */
    public void setDenied(PermissionException denial) {
        Assert.notNull(denial);
        this.denial = denial;
        setHandled();
    }

    /**
     * @throws PermissionException if a handler refused the operation
     */
    protected void assertNotDenied() throws PermissionException {
        if (denial != null) {
            throw denial;
        }
    }

}
