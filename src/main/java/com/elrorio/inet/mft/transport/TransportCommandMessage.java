/*
 * Wraps a VersionedName as a request whose name is the command's string form. It has no
 * parameters, and accept dispatches nothing to handlers. The constructor checks that the command
 * is non-null before storing it.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.VersionedName;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

final class TransportCommandMessage extends BaseRequest {

    private final VersionedName command;

    public TransportCommandMessage(ServiceContext etl, VersionedName command) {
        super(etl);
        Assert.notNull(command);
        this.command = command;
    }

    @Override
    public String getName() {
        return command.toString();
    }

    @Override
    public String getParametersString() {
        // Always empty, so consumers such as CommandReceivedEvent.getParameters report no
        // parameters for this request.
        return "";
    }

    /**
     * This is a no-op, so any handler passed in receives no callback from this request.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
    }

}
