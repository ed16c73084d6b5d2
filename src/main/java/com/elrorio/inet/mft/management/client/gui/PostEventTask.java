/*
 * Starts a background run each time onValueChanged supplies a listener and two names, which are
 * stored in fields that run and the completion callbacks read later. run opens a client
 * connection, registers the shared assembler on its service context, obtains an id and runs a
 * RunTriggerExchange with both names. Completion and cancellation both report onTaskDone to the
 * stored listener; errors report onTaskError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Assembler;
import com.elrorio.inet.mft.subsystems.management.protocol.exchanges.RunTriggerExchange;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

/**
 * Runs a domain's trigger now: sends the domain and trigger names to the server over the management session.
 */
public class PostEventTask extends BackgroundTask implements ValueChangeListener {

    /**
     * Shared by all instances; run registers it on every session it opens.
     */
    private static final ManagerMsgAssembler ASSEMBLER = new RunTriggerMessage$Assembler();

    private final EventContext context;
    private Displayable listener;
    private String firstArg;
    private String secondArg;

    public PostEventTask(BackgroundTaskView view, EventContext context) {
        super(view);
        Assert.notNull(context);
        this.context = context;
    }

    public void onValueChanged(Displayable listener, String firstArg, String secondArg) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(firstArg);
        this.firstArg = firstArg;

        Assert.notNull(secondArg);
        this.secondArg = secondArg;

        start();
    }

    @Override
    protected void run() throws Exception {
        ServiceContext session = new ClientConnector(context).connect().getServiceContext();
        // Registered under both its numeric message type and its message class, so a lookup by
        // either key resolves to it.
        session.setAttribute(new Integer(ASSEMBLER.getMessageType()), ASSEMBLER);
        session.setAttribute(ASSEMBLER.getMessageClass(), ASSEMBLER);
        // The id request and the exchange run while holding the session's monitor, so they form
        // one step for any other code that locks the same session.
        synchronized (session) {
            new RunTriggerExchange(session, new GetIdRequest(session).fire().getId(), firstArg, secondArg).run(new MessageChannel());
        }
    }

    @Override
    protected void taskCompleted() {
        listener.onTaskDone(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onTaskDone(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onTaskError(this, e);
    }

}
