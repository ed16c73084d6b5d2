package com.elrorio.inet.operation;

public class NoOpVisitor implements Visitor {
    
    
    public void visit(Reply operation) {}
    
    
    public void visit(Message operation) {}
    
    
    public void visit(Upload operation) {}
    
    
    public void visit(Download operation) {}
    
    
    public void visit(Transfer operation) {}
    
    
    public void visit(EnumerationOperation operation) {}
    
    
    public void visit(Header operation) {}
    
    
    public void visit(SwappedHeader operation) {}
    
    
    public void visit(Triple operation) {}
    
    
    public void visit(Credentials2 operation) {}
    
    
    public void visit(Command operation) {}
}
