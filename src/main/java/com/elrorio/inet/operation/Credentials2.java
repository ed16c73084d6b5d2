package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Credentials2 extends Operation {
    private String first;
    private String second;
    
    
    public Credentials2(FileTransferClient target, String first, String second) {
        super(target);
        this.first = first;
        this.second = second;
    }
    
    public String getFirst() {
        return this.first;
    }
    
    public String getSecond() {
        return this.second;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
