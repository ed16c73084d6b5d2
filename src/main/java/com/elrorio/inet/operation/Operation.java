package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;

public abstract class Operation {
    private final FileTransferClient target;
    public static int counter = 0;
    
    protected Operation(FileTransferClient target) {
        Assert.notNull(target);
        this.target = target;
    }
    
    public FileTransferClient getTarget() {
        return this.target;
    }
    
    public abstract void accept(Visitor visitor);
}
