/*
 * An event that carries a name, a size and an integer kind. The constructor sets them once and the
 * getters read them back. KIND_PLAIN and KIND_FILE are the named kind values.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class FileEvent extends EventObject {
    
    
    private String name;
    private long size;
    
    private int kind = KIND_PLAIN;
    
    public static final int KIND_PLAIN = 0;
    public static final int KIND_FILE = 1;
    

public FileEvent(Object source, String name, long size, int kind) {
    
    super(source);
    
    this.name = name;
    this.size = size;
    this.kind = kind;
}


public String getName() {
    return name;
}


public long getSize() {
    return size;
}


public int getKind() {
    return kind;
}
}
