package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Command extends Operation {
    private String text;
    
    
    public Command(FileTransferClient target, String text) {
        super(target);
        this.text = text;
    }
    
    public String getText() {
        return this.text;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
