package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * The algorithms of one kind that a session handler knows by name, and the names it offers in their order.
 */
public class HandlerRegistry {

    private final Map handlers = new HashMap();
    private String[] names = new String[0];

    public void register(String name, Object handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        handlers.put(name, handler);
    }

    public void remove(String name) {
        handlers.remove(name);
    }

    public Object get(String name) {
        return handlers.get(name);
    }

    public String[] getNames() {
        return (String[]) names.clone();
    }

    public void setNames(String[] names) {
        Assert.notNull(names);
        this.names = (String[]) names.clone();
    }
}
