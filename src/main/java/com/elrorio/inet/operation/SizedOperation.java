package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class SizedOperation extends Operation {
    private String name;
    private String label;
    private long offset;
    private long length;
    
    
    protected SizedOperation(FileTransferClient target, String name, String label, long offset, long length) {
        super(target);
        Assert.notNull(name);
        this.name = name;
        this.label = label;
        this.offset = offset;
        this.length = length;
        if(AbstractEvent.dispatchDepth != 0) {
            Operation.counter++;
        }
        
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public long getOffset() {
        return this.offset;
    }
    
    public long getLength() {
        return this.length;
    }
}
