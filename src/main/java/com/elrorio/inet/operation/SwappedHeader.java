package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class SwappedHeader extends Operation {
    private String left;
    private String right;
    
    
    public SwappedHeader(FileTransferClient target, String right, String left) {
        super(target);
        this.left = left;
        this.right = right;
    }
    
    public String getRight() {
        return this.right;
    }
    
    public String getLeft() {
        return this.left;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
