package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds the XML body of a WebDAV response in memory and sends it to a writer.
 */
public class XMLWriter {

    /** An opening tag. */
    public static final int OPENING = 0;
    /** A closing tag. */
    public static final int CLOSING = 1;
    /** An empty element. */
    public static final int NO_CONTENT = 2;

    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    /**
     * Writes a tag of the given type ({@link #OPENING}, {@link #CLOSING} or {@link #NO_CONTENT}); the name is
     * prefixed with the namespace where one is given.
     */
    public void writeElement(String namespace, String name, int type) {
        String qualifiedName = namespace != null ? namespace + ":" + name : name;
        switch (type) {
            case OPENING:
                buffer.append('<').append(qualifiedName).append('>');
                break;
            case CLOSING:
                buffer.append("</").append(qualifiedName).append(">\n");
                break;
            case NO_CONTENT:
            default:
                buffer.append('<').append(qualifiedName).append("/>");
                break;
        }
    }

    /**
     * Writes an element holding the value as text.
     */
    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        writeText(value);
        writeElement(namespace, name, CLOSING);
    }

    public void writeText(String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                default: buffer.append(c);
            }
        }
    }

    /**
     * Writes the data as a CDATA section.
     */
    public void writeData(String data) {
        buffer.append("<![CDATA[").append(data != null ? data.replace("]]>", "]]]]><![CDATA[>") : "").append("]]>");
    }

    /**
     * Sends what was written to the writer.
     */
    public void sendData() throws IOException {
        if (writer != null) {
            writer.write(buffer.toString());
            writer.flush();
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
