package com.elrorio.inet.client2;

import java.util.EventObject;

public class CommandSentEvent extends EventObject
{
    private String command;

    public CommandSentEvent(Object source, String command)
    {
        super(source);
        this.command = command;
    }
}
