package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;

public final class Download extends SizedOperation {
    
    public Download(FileTransferClient target, String name, String label, long offset, long length) {
        super(target, name, label, offset, length);
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
