/*
 * Enforces a download quota: each FileDownloadEvent adds its byte count to the shared quota, and
 * while the quota reports exceeded a FileDownloadQuotaExceededEvent is fired and FileRequests are
 * refused with a RequestException. Upload sinks are given the limit and the bytes counted so far.
 * The constructor logs its startup and configuration, then binds all handlers, so the rule is live
 * as soon as it is built. Handlers are synchronized on the instance so the count and the exceeded
 * check are read together.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.FileRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class DownloadQuotaRule extends AbstractTransferQuotaRule implements
                                                                 FileRequestHandler,
                                                                 FileDownloadEvent.Handler {

    /**
     * Index 0 goes into the exceeded event, 1 into the request refusal, 2 into the startup log
     * line.
     */
    private static final String[] messages = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    public DownloadQuotaRule(Domain domain, long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain, value, resetPeriod, transferredBytes, nextResetTime);
        // Logging runs before binding, so toString shows the quota as configured before any event
        // can change it.
        logStartup();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Passes the limit and the bytes counted so far to the sink through setDownloadQuota.
     */
    public synchronized void handle(FileUploadEventSink sink){
        sink.setDownloadQuota(getQuotaValue(), getTransferredBytes());
    }

    /**
     * Refuses the file request only while the quota is exceeded; otherwise returns without effect.
     */
    public synchronized void handle(FileRequest request, EventContext context) throws Request.RequestException {
        if (quota.isExceeded()) {
            throw new Request.RequestException(request, messages[1]);
        }
    }

    /**
     * Bytes are counted before the check, so the download that crosses the limit fires the event,
     * and so does every later download while exceeded; e.g. limit 100 with 90 counted, a 20-byte
     * download makes 110 and, if that counts as exceeded, fires.
     */
    public synchronized void handle(FileDownloadEvent event) {
        quota.onBytesTransferred(event.getBytes());
        if (quota.isExceeded()) {
            new FileDownloadQuotaExceededEvent(domain, quota.getValue(),
                    messages[0], event.getAccount().getLogin()).fire();
        }
    }

    @Override
    protected void bindEvents() {
        // attach registers the request veto for FileRequest, while bind subscribes to download
        // events; unbindEvents undoes both before the parent's.
        super.bindEvents();
        domain.attach(this, FileRequest.class);
        domain.bind(FileDownloadEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.detach(this, FileRequest.class);
        domain.unbind(FileDownloadEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Each level is checked first, so toString is only built when CONFIG output would be kept.
     */
    private void logStartup() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[2]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, this.toString());
        }
    }

    /**
     * Same one-character step as in AbstractTransferQuotaRule, with this class's own key.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
          chars[0]^=0x6f;
        }

        return chars;
    }

    /**
     * Private per class, so this class's messages are built with its own five keys.
     */
    private static String xorString(char a[]) {
        int ll = a.length;
        for(int i = 0; i< ll; i++){
          switch(i%5){
            case 0:
            a[i]^=0x6c;
            break;
            case 1:
            a[i]^=0x36;
            break;
            case 2:
            a[i]^=0x7d;
            break;
            case 3:
            a[i]^=0x41;
            break;
            default:
            a[i]^=0x6f;
          }
        }

        return new String(a).intern();
    }
}
