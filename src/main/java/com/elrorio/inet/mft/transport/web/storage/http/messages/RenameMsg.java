package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {

    private static final String NAME = "RENAME";
    private static final String SOURCE_PARAM = "source";
    private static final String DESTINATION_PARAM = "destination";

    public RenameMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return getSource() + " " + getDestination();
    }

    public String getSource() {
        return requestContext.getParameter(SOURCE_PARAM);
    }

    public String getDestination() {
        return requestContext.getParameter(DESTINATION_PARAM);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(RenameMsg msg);

    }
}
