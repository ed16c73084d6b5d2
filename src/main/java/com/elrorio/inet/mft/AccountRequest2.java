/*
 * Carries an account, a list of email file descriptors, a folder and an optional pattern and limit
 * to AccountRequestHandler2 implementations. accept hands the request to one handler and returns
 * whether that handler dealt with it; the handler may leave a text result through setMessage.
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.util.Collections;
import java.util.List;

public class AccountRequest2 implements Request<AccountRequestHandler2> {


    private final Account account;

    private final List<EmailFileDescriptor> files;

    private final String folder;

    private final String pattern;

    private final Integer limit;

    /**
     * This is the only mutable field. It stays null until a handler sets it, and setMessage
     * refuses any value that Assert.isValidString rejects.
     */
    private String message;


    public AccountRequest2(Account account, List<EmailFileDescriptor> files, String folder) {
        // pattern and limit are left null, so handlers must treat null as "not given".
        this(account, files, folder, null, null);
    }


    public AccountRequest2(Account account, List<EmailFileDescriptor> files, String folder, String pattern,
            Integer limit) {
        Assert.notNull(account);
        this.account = account;
        // Collections.unmodifiableList returns a read-only view, not a copy, so later changes to
        // the caller's list still show through getFiles. A null list throws NullPointerException
        // here.
        this.files = Collections.unmodifiableList(files);
        // Unlike account, folder is not checked and may be null.
        this.folder = folder;
        this.pattern = pattern;
        this.limit = limit;
    }


    public boolean accept(AccountRequestHandler2 handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }


    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }


    public Account getAccount() {
        return account;
    }


    public List<EmailFileDescriptor> getFiles() {
        return files;
    }


    public String getFolder() {
        return folder;
    }


    public String getPattern() {
        return pattern;
    }



    public Integer getLimit() {
        return limit;
    }


    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        Assert.isValidString(message);
        this.message = message;
    }
}
