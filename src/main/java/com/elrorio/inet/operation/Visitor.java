package com.elrorio.inet.operation;

public interface Visitor {
    
    void visit(Reply operation);
    
    void visit(Message operation);
    
    void visit(Upload operation);
    
    void visit(Download operation);
    
    void visit(Transfer operation);
    
    void visit(EnumerationOperation operation);
    
    void visit(Header operation);
    
    void visit(SwappedHeader operation);
    
    void visit(Triple operation);
    
    void visit(Credentials2 operation);
    
    void visit(Command operation);
}
