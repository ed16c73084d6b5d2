package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The MLSD command (RFC 3659) with the path of the directory to list (empty for the current one).
 */
public final class FactsListRequest extends StringParameterRequest {

    public FactsListRequest(ServiceContext context, String path) {
        super(context, path);
    }

    public String getPath() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FactsListRequestHandler) handler).handle8(this);
    }
}
