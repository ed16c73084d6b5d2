package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Header extends Operation {
    private String key;
    private String value;
    
    
    public Header(FileTransferClient target, String key, String value) {
        super(target);
        this.key = key;
        this.value = value;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public String getValue() {
        return this.value;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
