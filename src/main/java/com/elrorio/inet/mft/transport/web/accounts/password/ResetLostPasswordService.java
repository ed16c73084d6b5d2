package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resets lost passwords: a reset asked for a domain's login makes a {@link Challenge} that expires and mails its id to
 * the account through the server's e-mail settings; the unused, unexpired challenge redeemed with a new password
 * changes the password (the session's password change) and is used up. The challenges ({@link ChallengeRepository})
 * are kept in the server's data file: loaded when the server starts (dropping expired ones), stored on each change
 * and when the server stops.
 */
public class ResetLostPasswordService implements ApplicationStoppedEvent.Handler, ResetPasswordRequest.Handler {

    private static final long CHALLENGE_LIFETIME = 24L * 60 * 60 * 1000;

    private final ChallengeRepository challenges;
    private final Logger logger = Logger.getLogger(ResetLostPasswordService.class.getName());

    public ResetLostPasswordService(EventContext context, DataFile challengesFile) throws IOException {
        Assert.notNull(context);
        this.challenges = new ChallengeRepository(challengesFile);
        context.bind(ApplicationStoppedEvent.class, this);
        context.bind(ResetPasswordRequest.class, this);
    }

    public void handle(ApplicationStoppedEvent event) {
        try {
            challenges.store();
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public synchronized void handle(ResetPasswordRequest request) {
        try {
            if (request.getChallengeId() == null) {
                challenges.put(mailChallenge(request.getDomain(), request.getLogin()));
            } else {
                redeem(request);
            }
            challenges.store();
            request.setHandled();
        } catch (Throwable e) {
            request.setError(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    private Challenge mailChallenge(Domain domain, String login) throws Throwable {
        Account account = domain.post(new AccountLookupRequest(login)).getAccount();
        Challenge challenge = new Challenge(UUID.randomUUID().toString());
        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(new Date(System.currentTimeMillis() + CHALLENGE_LIFETIME));
        new ServiceEvent(domain, "", account.getEmailAddress(), "", challenge.getId()).dispatch();
        return challenge;
    }

    private void redeem(ResetPasswordRequest request) throws Exception {
        Challenge challenge = challenges.get(request.getChallengeId());
        if (challenge == null || challenge.isUsed() || !challenge.getDomain().equals(request.getDomain().getName())) {
            throw new PermissionException(request.getChallengeId());
        }
        new PasswordChangeRequest(request.getSession(), challenge.getLogin(), request.getPassword()).execute();
        challenge.setUsed(true);
    }
}
