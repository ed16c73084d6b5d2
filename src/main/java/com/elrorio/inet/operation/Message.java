package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Message extends Operation {
    private final String text;
    
    
    public Message(FileTransferClient target, String text) {
        super(target);
        this.text = text;
    }
    
    public String getMessage() {
        return this.text;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
