package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The algorithms of one kind that a session handler knows by name, and the names it offers in their order:
 * a registered algorithm is offered (after those before it) until names are set.
 */
public class HandlerRegistry {

    private final Map handlers = new HashMap();
    private String[] names = new String[0];

    public void register(String name, Object handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        handlers.put(name, handler);
        List list = new ArrayList(Arrays.asList(names));
        if (!list.contains(name)) {
            list.add(name);
            names = (String[]) list.toArray(new String[list.size()]);
        }
    }

    public void remove(String name) {
        handlers.remove(name);
        List list = new ArrayList(Arrays.asList(names));
        if (list.remove(name)) {
            names = (String[]) list.toArray(new String[list.size()]);
        }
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
