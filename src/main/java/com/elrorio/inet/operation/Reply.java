package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Reply extends Operation {
    private final String token;
    
    
    public Reply(FileTransferClient target, String token) {
        super(target);
        this.token = token;
    }
    
    public String getToken() {
        return this.token;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
