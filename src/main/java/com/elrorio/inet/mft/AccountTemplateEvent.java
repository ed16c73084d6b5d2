/*
 * Looks up an account template by name and then builds accounts from it. dispatch runs the
 * handlers, each cast as ModuleEventHandler, and one of them is expected to call setTemplate.
 * createAccount then delegates login, password and filter straight to that template.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.functor.UnaryFunction;

public class AccountTemplateEvent extends AbstractEvent {


    private final String name;

    /**
     * Stays null until setTemplate is called. Calling createAccount before a successful dispatch
     * dereferences null and throws NullPointerException.
     */
    private AccountTemplate template;


    public AccountTemplateEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public AccountTemplate getTemplate() {
        return template;
    }


    public void setTemplate(AccountTemplate template) {
        Assert.notNull(template);
        this.template = template;
        setHandled();
    }


    public Account createAccount(String login, String password, UnaryFunction<String, String> filter) {
        return template.createAccount(login, password, filter);
    }


    /**
     * Throws when no handler supplied a template.
     */
    public AccountTemplateEvent dispatch() throws MftAbortException {
        iterateHandlers();
        // Tests the template itself rather than calling assertHandled, so failure surfaces as
        // MftAbortException rather than HandleException.
        if (template == null)
             throw new MftAbortException();
        return this;
    }


    /**
     * The cast is unchecked, so handlers registered for this event must implement
     * ModuleEventHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ModuleEventHandler) handler).handle(this);
    }
}
