package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The MLSD command (RFC 3659) with the path of the directory to list (empty for the current one).
 */
public final class FactsListRequest extends BaseRequest {

    private final String path;

    public FactsListRequest(ServiceContext context, String path) {
        super(context);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(path);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FactsListRequestHandler) handler).handle8(this);
    }
}
