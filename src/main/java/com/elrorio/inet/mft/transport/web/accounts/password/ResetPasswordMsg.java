package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * A lost-password reset from the login page, in a session that is not signed in: the login asks for a reset,
 * the mailed challenge with the new password redeems it.
 */
public class ResetPasswordMsg extends AccountMsg {

    public static final String NAME = "RESET_PASSWORD";
    private static final String PARAM_CHALLENGE = "challenge";

    public ResetPasswordMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(connectionContext, requestContext, responseContext);
    }

    public String getChallenge() {
        return requestContext.getParameter(PARAM_CHALLENGE);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(ResetPasswordMsg msg);

    }
}
