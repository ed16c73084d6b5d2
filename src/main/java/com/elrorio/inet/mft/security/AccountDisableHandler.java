/*
 * Service bound to a domain's event context that answers each RangeRequest it receives by writing
 * a fixed, non-negative account id into the request's to-size. The constructor checks the id,
 * logs, and then attaches the handler, so requests arrive only after construction finishes.
 * unbindEvents undoes the attachment in the reverse order of bindEvents. Log and assertion text
 * comes from a static table that xorChars and xorToString build when the class is initialised.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ExchangeRequestHandler;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class AccountDisableHandler
        extends BaseService
        implements ExchangeRequestHandler {

    private final long accountId;

    public AccountDisableHandler(Domain domain, long accountId) {
        super(domain);
        // Assert rejects a negative id before anything is stored or bound; zero is accepted.
        Assert.greaterOrEqual(accountId, 0L, encodedStrings[3]);
        this.accountId = accountId;
        logConstruction();
        // Binding comes last, so processRequest can only run after accountId is set and
        // construction has been logged.
        this.bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void processRequest(RangeRequest rangeRequest, EventContext eventContext) throws Request.RequestException {
        // Overwrites whatever to-size the request carried; the eventContext argument is not used.
        rangeRequest.setToSize(this.accountId);
    }

    public long getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return encodedStrings[1] + this.accountId + encodedStrings[0] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Superclass bindings come first and RangeRequest is attached after them; unbindEvents
        // detaches first and calls the superclass last.
        this.eventContext.attach(this, RangeRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.eventContext.detach(this, RangeRequest.class);
        super.unbindEvents();
    }

    private void logConstruction() {
        // Each level is tested before logging, so the CONFIG entry builds the full toString,
        // including the superclass text, only when that level is enabled.
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, encodedStrings[2]);
        }

        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }

    }

    /**
     * Built once at class initialisation, with each entry passed through xorChars and then
     * xorToString. Call sites index slots directly, so reordering entries changes which text each
     * one gets.
     */
    private static final String[] encodedStrings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed here, using the same key that xorToString applies
        // at positions 4, 9 and so on. Longer inputs pass through unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 12);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        // Rewrites the passed array in place. The key cycles on index modulo 5; for example, index
        // 7 gives 7 % 5 = 2 and key 10.
        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 12;
            }

            result[index] = (char) (current ^ key);
        }

        // intern returns the pooled instance for equal text.
        return (new String(result)).intern();
    }
}
