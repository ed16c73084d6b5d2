package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An SSH identification: protocol version, software version and optional comments,
 * written as <code>SSH-major.minor-software comments</code>.
 */
public class VersionedName {

    private static final String PREFIX = "SSH-";

    private final int major;
    private final int minor;
    private final String software;
    private final String comment;

    public VersionedName(int major, int minor, String software, String comment) {
        Assert.notNull(software);
        this.major = major;
        this.minor = minor;
        this.software = software;
        this.comment = comment;
    }

    /**
     * Parses an identification line, with or without its leading <code>SSH-</code>.
     *
     * @param text the identification line
     */
    public VersionedName(String text) {
        Assert.notNull(text);
        String line = text.trim();
        if (line.startsWith(PREFIX)) {
            line = line.substring(PREFIX.length());
        }
        int dash = line.indexOf('-');
        Assert.isTrue(dash > 0, text);
        String protocol = line.substring(0, dash);
        int dot = protocol.indexOf('.');
        Assert.isTrue(dot > 0, text);
        major = Integer.parseInt(protocol.substring(0, dot));
        minor = Integer.parseInt(protocol.substring(dot + 1));
        String rest = line.substring(dash + 1);
        int space = rest.indexOf(' ');
        software = space < 0 ? rest : rest.substring(0, space);
        comment = space < 0 ? null : rest.substring(space + 1);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * Returns the identification line without its line end.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(PREFIX);
        buffer.append(major).append('.').append(minor).append('-').append(software);
        if (comment != null && comment.length() > 0) {
            buffer.append(' ').append(comment);
        }
        return buffer.toString();
    }
}
