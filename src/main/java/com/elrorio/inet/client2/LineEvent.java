package com.elrorio.inet.client2;

import java.util.EventObject;

public class LineEvent extends EventObject
{
    private String line;

    public LineEvent(Object source, String line)
    {
        super(source);
        this.line = line;
    }
}
