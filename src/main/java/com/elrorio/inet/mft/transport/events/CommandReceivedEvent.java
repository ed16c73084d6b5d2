/*
 * Event fired when a connection receives a command. It carries the account and the request behind
 * it. The user getters fall back to "" when the account is null, while the command and parameters
 * come from the request's getName and getParametersString, so the message must be non-null.
 * Dispatch casts the registered handler to the nested Handler interface, so a handler of another
 * type fails with ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class CommandReceivedEvent extends AbstractTransportEvent {

    private final Account account;
    private final BaseRequest message;

    public CommandReceivedEvent(EventContext context, Connection connection, Account account, BaseRequest message) {
        super(context, connection);
        this.account = account;
        this.message = message;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getCommand() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    /**
     * Double dispatch: the cast picks the CommandReceivedEvent overload on the handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    /**
     * Handlers for this event implement this interface to be reached by accept.
     */
    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }

}
