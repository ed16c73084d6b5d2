/*
 * Base for quota rules that wrap one TransferQuota built from the constructor's limit, reset
 * period, byte count and next reset time, and expose its fields through getters. It subscribes to
 * CurrentTimeEvent so each timer tick reaches quota.onTimer, and to FileUploadEventSink so
 * subclasses can report the quota to upload sinks. bindEvents binds after the BaseService bindings
 * and unbindEvents removes before them, so teardown mirrors setup in reverse. DownloadQuotaRule
 * and TransferQuotaRule call bindEvents from their own constructors.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.common.QuotaRuleListener;
import com.elrorio.inet.mft.common.ServiceLifecycle;

public abstract class AbstractTransferQuotaRule extends BaseService implements QuotaRuleListener, ServiceLifecycle {

    /**
     * Shared with subclasses, which read and update it inside their synchronized handlers.
     */
    protected final TransferQuota quota;

    /**
     * Text fragments used by toString, built once at class load by the two helpers below.
     */
    private static final String[] messages = {
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    public AbstractTransferQuotaRule(Domain domain, long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain);
        this.quota = new TransferQuota(value, resetPeriod, transferredBytes, nextResetTime);
    }

    public long getQuotaValue() {
        return quota.getValue();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    /**
     * Runs on each CurrentTimeEvent the domain delivers once bindEvents has run; what a tick
     * changes is left to the quota's onTimer.
     */
    public void handle(CurrentTimeEvent event) {
        quota.onTimer();
    }

    @Override
    public String toString() {
        // Joins fragment 1, the quota's own text, fragment 0, then the BaseService text.
        return messages[1] +
            quota +
            messages[0] +
            super.toString();
    }

    @Override
    protected void bindEvents() {
        // Parent bindings come first; unbindEvents removes them last, keeping teardown the reverse
        // of setup.
        super.bindEvents();
        domain.bind(FileUploadEventSink.class, this);
        domain.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.unbind(FileUploadEventSink.class, this);
        domain.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Only a one-character input is changed here, by XOR with a fixed key; any other length passes
     * through as is.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
          chars[0]^=0x59;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys picked by its index modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String xorString(char a[]) {
        int ll = a.length;
        for(int i = 0; i< ll; i++){
          switch(i%5){
            case 0:
            a[i]^=0x34;
            break;
            case 1:
            a[i]^=0x29;
            break;
            case 2:
            a[i]^=0x53;
            break;
            case 3:
            a[i]^=0x68;
            break;
            default:
            a[i]^=0x59;
          }
        }

        return new String(a).intern();
    }
}
