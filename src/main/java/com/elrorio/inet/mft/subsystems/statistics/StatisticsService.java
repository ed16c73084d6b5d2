/*
 * Keeps running usage counts for one domain by handling domain lifecycle, session, login and
 * file-transfer events, and passing each to one shared Statistics object. The constructor creates
 * that object and then binds this service to the domain for every event type; unbindEvents removes
 * the same set. A statistics query arrives as a FileUploadEventSink and is answered with a new
 * Statistics built from the current one. A DomainStartedEvent swaps in a fresh object, and a
 * DomainStoppedEvent stops the existing one. Both bind methods also update a static counter kept
 * on StatisticsServiceFactory.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.StatisticsRequestHandler;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;

public final class StatisticsService extends BaseService implements StatisticsRequestHandler, ServiceEventListener, ClientEventListener,
    UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent$Handler,
    FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {
    /**
     * Handlers read this field on each call, so once a DomainStartedEvent replaces it, later
     * events count into the new object.
     */
    private Statistics statistics;
    /**
     * Built once at class load by toChars and then decode; entry 0 prefixes the constructor's log
     * line and entry 1 is the toString result.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static StatisticsService create(Domain domain) {
        return new StatisticsService(domain);
    }

    public StatisticsService(Domain domain) {
        super(domain);
        // The counters exist before bindEvents runs, so an event delivered right after binding
        // finds a non-null object.
        statistics = new Statistics();
        statistics.setStartDate(null);
        logger.log(Level.INFO, strings[0] + this.domain);
        bindEvents();

    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void handle(FileUploadEventSink event) {
        // The sink gets its own Statistics object rather than the field, so a later restart that
        // replaces the field does not change what the caller holds.
        event.setStatistics(new Statistics(statistics));
    }

    public void handle(DomainStartedEvent e) {
        // A restart drops all earlier counts by swapping in a new object instead of resetting the
        // old one.
        statistics = new Statistics();
    }

    public void handle(DomainStoppedEvent e) {
        // Stopping keeps the same object and its counts, so a query made after the stop still
        // reports them.
        statistics.stop();
    }

    public void handle(UserConnectEvent e) {
        statistics.sessionStarted();
    }

    public void handle(UserDisconnectEvent e) {
        statistics.sessionClosed();
    }

    public void handle(UserLoginEvent e) {
        // Failed login attempts are not counted, while logouts below are counted with no success
        // check.
        if (e.isSuccess()) {
            statistics.userLogin(e.getUsername());
        }
    }

    public void handle(UserLogoutEvent e) {
        statistics.userLogout(e.getUsername());
    }

    public void handle(FileUploadEvent e) {
        if (e.isSuccess()) {
            // Only successful uploads add their byte count.
            statistics.fileUploaded(e.getBytes());
        }
    }

    public void handle(FileDownloadEvent e) {
        if (e.isSuccess()) {
            statistics.fileDownloaded(e.getBytes());
        }
    }

    public void handle(FileDeleteEvent e) {
        if (e.isSuccess()) {
            statistics.fileDeleted();
        }
    }

    public void handle(EmailFileRetrievedEvent e) {
        if (e.isSuccess()) {
            // Email retrievals count as downloads and add their bytes to the same total that
            // FileDownloadEvent feeds.
            statistics.fileDownloaded(e.getBytes());
        }
    }

    @Override
    public String toString() {
        return strings[1];
    }

    @Override
    protected synchronized void bindEvents() {
        // The factory counter is read before binding and written back only if
        // AbstractEvent.counter is nonzero; for example, bindCount 2 with a nonzero counter
        // becomes 3, while a zero counter leaves it at 2.
        int count = StatisticsServiceFactory.bindCount;
        // The base class binds its own events first; this service's bindings follow.
        super.bindEvents();
        // This binding is how the factory's GetStatisticsMsg handler reaches the service: it
        // dispatches a sink on the domain and reads back what handle(FileUploadEventSink) set.
        domain.bind(FileUploadEventSink.class, this);

        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);

        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);

        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);

        domain.bind(FileUploadEvent.class, this);
        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileDeleteEvent.class, this);

        domain.bind(EmailFileRetrievedEvent.class, this);

        // shared counter bookkeeping
        if (AbstractEvent.counter != 0) {
            count++;
            StatisticsServiceFactory.bindCount = count;
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        // The count is taken on entry, so the check below uses bindCount as it was before
        // unbinding.
        int count = StatisticsServiceFactory.bindCount;
        domain.unbind(FileUploadEventSink.class, this);

        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);

        domain.unbind(UserConnectEvent.class, this);
        domain.unbind(UserDisconnectEvent.class, this);

        domain.unbind(UserLoginEvent.class, this);
        domain.unbind(UserLogoutEvent.class, this);

        domain.unbind(FileUploadEvent.class, this);
        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileDeleteEvent.class, this);

        domain.unbind(EmailFileRetrievedEvent.class, this);

        // This method undoes the bindings in the reverse order of bindEvents: its own event types
        // go first and the base class's last.
        super.unbindEvents();

        // shared counter bookkeeping
        if (count != 0) {
            // AbstractEvent.counter is incremented only when bindCount was nonzero on entry; with
            // bindCount 0 it stays unchanged.
            AbstractEvent.counter++;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string has its character XORed with a fixed value first; strings of
        // any other length pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
