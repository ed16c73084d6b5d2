/*
 * Enforces an upload byte quota held in the base class's quota field. Each FileUploadEvent adds
 * its bytes, and once the total reaches the limit it fires a FileUploadQuotaExceededEvent naming
 * the account's login. Each DirectoryRequest is refused with a RequestException while the quota
 * stays exceeded. A FileUploadEventSink receives the limit and the current total. All three
 * handlers are synchronized on this.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.DirectoryRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class UploadQuotaHandler
        extends AbstractTransferQuotaRule
        implements DirectoryRequestHandler, FileUploadEvent.Handler {

    public UploadQuotaHandler(Domain domain, long quotaValue, long resetPeriod, long totalBytes, long nextReset) {
        // The base class stores the quota settings. Logging and event registration follow, so
        // events can arrive as soon as construction ends.
        super(domain, quotaValue, resetPeriod, totalBytes, nextReset);
        logConfiguration();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, DirectoryRequest.class);
        eventContext.bind(FileUploadEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        eventContext.detach(this, DirectoryRequest.class);
        eventContext.unbind(FileUploadEvent.class, this);
        super.unbindEvents();
    }

    public synchronized void handle(FileUploadEventSink event) {
        event.setQuota(getQuotaValue(), getTransferredBytes());
    }

    /**
     * Throwing is how the request is rejected. Nothing here resets the counter, so refusals go on
     * until the quota itself resets.
     */
    public synchronized void handle(DirectoryRequest event, EventContext context) throws Request.RequestException {
        if (quota.isExceeded()) {
            throw new Request.RequestException(event, STRINGS[2]);
        }
    }

    /**
     * Fires on every upload after the limit is reached, not only on the one that crosses it. With
     * a limit of 100 and uploads of 60, 50 and 10, it fires after the second and the third.
     */
    public synchronized void handle(FileUploadEvent event) {
        quota.onBytesTransferred(event.getBytes());
        if (quota.isExceeded()) {
            FileUploadQuotaExceededEvent e = new FileUploadQuotaExceededEvent(this.eventContext, quota.getValue(), STRINGS[0], event.getAccount().getLogin());
            e.fire();
        }
    }

    /**
     * The INFO line is written only when INFO is enabled. toString is built only when CONFIG is
     * loggable.
     */
    private void logConfiguration() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[1]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }


    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    /**
     * Returns the characters as given unless the input is exactly one character, which is XORed
     * with 96 first.
     */
    private static char[] toXorChars(String keyString) {
        char[] r = keyString.toCharArray();
        if (r.length == 1) {
            r[0] ^= 96;
        }
        return r;
    }

    // Reverses the XOR encoding of the embedded strings.
    private static String decodeString(char[] keyChars) {
        // Overwrites the array passed in and interns the resulting string.
        char[] chars = keyChars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int maskedValue = chars[i] ^ (switch (i % 5) {
                case 0 -> 98;
                case 1 -> 50;
                case 2 -> 64;
                case 3 -> 113;
                default -> 96;
            });
            chars[i] = (char) (maskedValue);
        }
        return new String(chars).intern();
    }
}
