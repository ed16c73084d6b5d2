/*
 * Counts attempts against a Limit sized by maxAttempts and pairs the count with an expiry time
 * fixed at construction. Every method locks the instance, so increments and checks from several
 * threads do not interleave.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Limit;

public final class AttemptTracker {

    private final Limit attemptLimit;

    private long expiresAt;

    public AttemptTracker(int maxAttempts, long windowMillis) {
        this.attemptLimit = new Limit(maxAttempts);
        this.expiresAt = System.currentTimeMillis() + windowMillis;
    }

    public synchronized void recordAttempt() {
        this.attemptLimit.increment();
    }

    public synchronized boolean isLimitExceeded() {
        return this.attemptLimit.isExceeded();
    }

    public synchronized boolean isExpired() {
        // Strict comparison: a tracker whose expiry equals the current time is not yet expired.
        return this.expiresAt < System.currentTimeMillis();
    }
}
