package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

/**
 * Answers the login page's lost-password reset ({@link ResetPasswordMsg}) through the server's
 * {@link ResetLostPasswordService}: asks for a reset of the login, or redeems the challenge with the new password.
 */
public class ResetPasswordHandler extends AccountMessageHandler implements ResetPasswordMsg.Handler {

    public void handle(ConnectionEvent2 event) {
        event.getConnection().bind(ResetPasswordMsg.class, this);
    }

    public void handle(ResetPasswordMsg msg) {
        EventContext server = msg.getDomain().getEnclosedContext();
        try {
            if (StringTools.isValidString(msg.getChallenge())) {
                new ResetPasswordRequest(server, msg.getDomain(), (ConnectionContext) msg.getConnectionContext(), msg.getChallenge(), msg.getPassword()).fire();
            } else {
                new ResetPasswordRequest(server, msg.getDomain(), msg.getLogin()).fire();
            }
            msg.getResult().setSuccessKey(ResetPasswordMsg.NAME);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            msg.getResult().setErrorKey(ResetPasswordMsg.NAME);
        }
        msg.setHandled();
    }
}
