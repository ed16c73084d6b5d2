package com.elrorio.inet.mft.management.server;

/**
 * Holder of the static flag that FailoverServiceManager reads (off unless a caller sets it).
 */
public final class DebugFlags {

    public static boolean enabled;

    private DebugFlags() {
    }
}
