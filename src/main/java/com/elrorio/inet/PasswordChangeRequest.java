package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's handler to change an account's password. A user changing the own password
 * gives the old one and needs the right to change it; an administrator gives only the new one.
 */
public class PasswordChangeRequest extends AbstractHandledEvent {

    private final String login;
    private final String oldPassword;
    private final String newPassword;
    private AbstractProtocolException error;

    public PasswordChangeRequest(ConnectionContext context, String login, String oldPassword, String newPassword) {
        super(context);
        Assert.notNull(login);
        this.login = login;
        this.oldPassword = oldPassword;
        Assert.notNull(newPassword);
        this.newPassword = newPassword;
    }

    public PasswordChangeRequest(ConnectionContext context, String login, String newPassword) {
        this(context, login, null, newPassword);
    }

    public String getLogin() {
        return login;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public boolean isOldPasswordRequired() {
        return oldPassword != null;
    }

    public boolean isPermissionCheckRequired() {
        return oldPassword != null;
    }

    public void setError(AbstractProtocolException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * @throws AbstractProtocolException the refusal set by the handler
     * @throws HandleException           if no handler took the request
     */
    public PasswordChangeRequest execute() throws AbstractProtocolException {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PasswordChangeRequestListener) handler).changePassword(this);
    }
}
