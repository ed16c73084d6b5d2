/*
 * Request that pairs an Account with a password and routes them to
 * AuthenticationRequestHandler.checkLogin. accept returns checkLogin's boolean result unchanged.
 * The constructor checks only the password for null, so the account may be null.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class AuthenticationRequest implements Request<AuthenticationRequestHandler> {

    private final Account account;
    private final String password;

    public AuthenticationRequest(Account result, String password) {
        this.account = result;
        Assert.notNull(password);
        this.password = password;
    }

    public boolean accept(AuthenticationRequestHandler handler, EventContext context) throws RequestException {
        return handler.checkLogin(this, context);
    }

    /**
     * Empty body, so an authentication request that no handler accepts raises nothing, whereas
     * BareRequest throws here.
     */
    public void onNotHandled() throws RequestException {

    }

    public Account getAccount() {
        return account;
    }

    /**
     * Each call builds a new char array from the stored String, so a caller can clear the array
     * without affecting later calls.
     */
    public char[] getPassword() {
        return password.toCharArray();
    }
}
