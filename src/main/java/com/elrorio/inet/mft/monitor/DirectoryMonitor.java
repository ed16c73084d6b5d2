/*
 * Holds one monitor's configuration: the watched path, the rescan period, which kinds of change to
 * report, recursion, an optional quota, the latency period and the owner. The full constructor
 * sends every value through its setter, so the same checks apply in both places: name and pathname
 * must be non-null and timeout must be positive. toString builds its text from a static table of
 * labels that is decoded once, when the class loads.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class DirectoryMonitor {
    private String name;
    private String pathname;
    /**
     * Delay between rescans in milliseconds. DirectoryMonitorTask passes it both as the initial
     * delay and as the fixed delay.
     */
    private long timeout;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    /**
     * May be null. DirectorySnapshot then substitutes an UnlimitedQuota, which never reports
     * exceeded.
     */
    private DirectoryQuota quota;
    /**
     * Minimum age in milliseconds a non-directory entry must reach before it enters a snapshot
     * listing. Null is treated as zero by AgeFileFilter.
     */
    private Long latencyPeriod;
    private String owner;
    /**
     * Built once at class load by decodeString. Index 10 is the message for the timeout assertion;
     * indices 0 to 9 are the labels that toString places before each field.
     */
    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    /**
     * Each argument goes through its setter, so a null name or pathname, or a timeout of zero or
     * less, is rejected here exactly as it would be when set later.
     */
    public DirectoryMonitor(String name, String pathname, long timeout,
                            boolean monitorAdding, boolean monitorChanging,
                            boolean monitorDeleting, boolean monitorRecursively, DirectoryQuota quota,
                            Long latencyPeriod, String owner) {
        this.setName(name);
        this.setPathname(pathname);
        this.setTimeout(timeout);
        this.setMonitorAdding(monitorAdding);
        this.setMonitorChanging(monitorChanging);
        this.setMonitorDeleting(monitorDeleting);
        this.setMonitorRecursively(monitorRecursively);
        this.setQuota(quota);
        this.setLatencyPeriod(latencyPeriod);
        this.setOwner(owner);
    }

    /**
     * Leaves name and pathname null and timeout at 0 without running the setter checks. A task
     * started before these are set would pass a null pathname to new File, which throws, and a
     * zero delay to scheduleWithFixedDelay, which rejects it.
     */
    public DirectoryMonitor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Zero or negative values are refused because the value becomes the fixed delay handed to
        // scheduleWithFixedDelay.
        Assert.greater(timeout, 0L, messages[10]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    public void setQuota(DirectoryQuota quota) {
        this.quota = quota;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    public Long getLatencyPeriod() {
        return latencyPeriod;
    }

    public void setLatencyPeriod(Long latencyPeriod) {
        this.latencyPeriod = latencyPeriod;
    }

    @Override
    public String toString() {
        final boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        final StringBuilder _sb = new StringBuilder();
        _sb.append(messages[1]).append(name).append('\'');
        _sb.append(messages[5]).append(pathname).append('\'');
        _sb.append(messages[0]).append(timeout);
        _sb.append(messages[4]).append(monitorAdding);
        _sb.append(messages[6]).append(monitorChanging);
        _sb.append(messages[2]).append(monitorDeleting);
        _sb.append(messages[3]).append(monitorRecursively);
        // Appends the quota's own toString output, or the text null when no quota is set.
        _sb.append(messages[7]).append(quota);
        _sb.append(messages[8]).append(latencyPeriod);
        _sb.append(messages[9]).append(owner).append('\'');
        _sb.append('}');
        final String s = _sb.toString();
        if (flag) AbstractEvent.dispatchDepth++;
        return s;
    }

    /**
     * Returns the string's characters unchanged, except that a string of exactly one character has
     * that character XOR-ed with 63.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5, then interns the result
     * so that equal texts share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 17;
                case 1 -> 112;
                case 2 -> 49;
                case 3 -> 110;
                default -> 63;
            };
        }
        return new String(chars).intern();
    }
}
