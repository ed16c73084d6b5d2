/*
 * Request that carries a non-null Account to AccountRequestHandler instances. accept hands the
 * request and context to the handler and returns its boolean answer. onNotHandled throws
 * RequestNotHandledException when no handler accepts it.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class AccountRequest implements Request<AccountRequestHandler> {

    private final Account account;

    public AccountRequest( Account account ){
        Assert.notNull( account );
        this.account = account;
    }

    public boolean accept( AccountRequestHandler handler, EventContext context ) throws RequestException {
        return handler.handle( this, context );
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Account getAccount() {
        return account;
    }

}
