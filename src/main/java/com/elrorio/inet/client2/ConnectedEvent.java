package com.elrorio.inet.client2;

import java.util.EventObject;

public class ConnectedEvent extends EventObject
{
    private String host;

    public ConnectedEvent(Object source, String host)
    {
        super(source);
        this.host = host;
    }
}
