package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the challenges of lost-password resets ({@link ChallengeRepository}) in the server's data file:
 * loads them when the server starts (dropping expired ones) and stores them when the server stops.
 */
public class ResetLostPasswordService implements ApplicationStoppedEvent.Handler {

    private final ChallengeRepository challenges;
    private final Logger logger = Logger.getLogger(ResetLostPasswordService.class.getName());

    public ResetLostPasswordService(EventContext context, DataFile challengesFile) throws IOException {
        Assert.notNull(context);
        this.challenges = new ChallengeRepository(challengesFile);
        context.bind(ApplicationStoppedEvent.class, this);
    }

    public void handle(ApplicationStoppedEvent event) {
        try {
            challenges.store();
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
}
