package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a group of a domain on the server.
 */
public final class GroupEditorPanel extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreGroupMsg$Assembler()
    };

    private final String domainName;
    private final Group group;

    public GroupEditorPanel(EventContext eventContext, String domainName, Group group) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(group);
        this.domainName = domainName;
        this.group = group;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StoreGroupMsg.createOutgoing(socket, domainName, group));
    }
}
