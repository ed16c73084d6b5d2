package com.elrorio.inet.mft.transport.web.servlet.controller;

/**
 * An image of a domain's web pages (a logo or an icon) as the controller sends it.
 */
public class DomainImage {

    private final String name;
    private final byte[] data;
    private final long lastModified = System.currentTimeMillis();

    public DomainImage(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return lastModified;
    }
}
