package com.elrorio.inet.client2;

import java.util.EventObject;

public class DisconnectedEvent extends EventObject
{
    private String host;

    public DisconnectedEvent(Object source, String host)
    {
        super(source);
        this.host = host;
    }
}
