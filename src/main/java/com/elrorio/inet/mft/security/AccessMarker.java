package com.elrorio.inet.mft.security;

/**
 * Marks the package constructor of {@link AccountReenableTask} that {@link LoginLockoutManager} uses.
 */
final class AccessMarker {

    private AccessMarker() {
    }
}
