package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the server for a lost-password reset of a domain's login, or redeems the challenge that the reset
 * mailed, with the new password, in a session of the domain. {@link ResetLostPasswordService} answers it.
 */
public class ResetPasswordRequest extends AbstractEvent {

    public static int bumpFlag;

    private final Domain domain;
    private final String login;
    private final ConnectionContext session;
    private final String challengeId;
    private final String password;
    private Exception error;

    public ResetPasswordRequest(EventContext context, Domain domain, String login) {
        this(context, domain, login, null, null, null);
    }

    public ResetPasswordRequest(EventContext context, Domain domain, ConnectionContext session, String challengeId, String password) {
        this(context, domain, null, session, challengeId, password);
    }

    private ResetPasswordRequest(EventContext context, Domain domain, String login, ConnectionContext session,
                                 String challengeId, String password) {
        super(context);
        this.domain = domain;
        this.login = login;
        this.session = session;
        this.challengeId = challengeId;
        this.password = password;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getLogin() {
        return login;
    }

    public ConnectionContext getSession() {
        return session;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void setError(Exception error) {
        this.error = error;
        setHandled();
    }

    /**
     * @throws Exception the refusal, or the failure of the mail or of the password change
     */
    public ResetPasswordRequest fire() throws Exception {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(ResetPasswordRequest request);
    }
}
