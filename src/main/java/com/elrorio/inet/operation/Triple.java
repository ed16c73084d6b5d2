package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Triple extends Operation {
    private String first;
    private String second;
    private String third;
    
    
    public Triple(FileTransferClient target, String first, String second, String third) {
        super(target);
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
    public String getFirst() {
        return this.first;
    }
    
    public String getSecond() {
        return this.second;
    }
    
    public String getThird() {
        return this.third;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
