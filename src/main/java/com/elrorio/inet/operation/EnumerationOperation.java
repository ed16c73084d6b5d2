package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;

import java.util.Enumeration;

public class EnumerationOperation extends Operation {
    private final Enumeration enumeration;
    
    
    public EnumerationOperation(FileTransferClient target, Enumeration enumeration) {
        super(target);
        Assert.notNull(enumeration);
        this.enumeration = enumeration;
    }
    
    public Enumeration getEnumeration() {
        return this.enumeration;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
