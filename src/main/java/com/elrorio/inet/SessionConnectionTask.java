/*
 * Turns each new connection into a running session. onConnection wraps the connection in a
 * ConnectionContext2, dispatches a ConnectionEvent2 so handlers see the context first, and only
 * then queues a SessionTask on the executor. cancel also stops the executor, so it runs no further
 * session tasks.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

public class SessionConnectionTask extends ConnectionTask {
    private final EventContext eventContext;
    private final TaskExecutor taskExecutor;

    public SessionConnectionTask(Connector connector, EventContext eventContext, TaskExecutor taskExecutor) {
        super(connector);

        // Both dependencies are checked at construction, so later calls never meet a null context
        // or executor.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void cancel() {
        super.cancel();
        taskExecutor.stop();
    }

    @Override
    protected void onConnection(Connection connection) {
        ConnectionContext2 context = new ConnectionContext2(eventContext, connection, true);
        new ConnectionEvent2(eventContext, context).dispatchHandlers();

        taskExecutor.addTask(new SessionTask(context));
    }
}
