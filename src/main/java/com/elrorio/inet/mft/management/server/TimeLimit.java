/*
 * Holds two values and picks one by whether an expiry date has passed: defaultValue before expiry,
 * expiredValue after. A null expiry date never expires.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Date;

public class TimeLimit {

    private final long defaultValue;
    private final long expiredValue;
    public static int counter = 0;

    public TimeLimit(long defaultValue, long expiredValue) {
        this.defaultValue = defaultValue;
        this.expiredValue = expiredValue;
    }

    public long valueFor(Date expires, long curr) {
        return isExpired(expires, curr) ? expiredValue : defaultValue;
    }

    public boolean isExpiredBefore(long val, Date expires, long curr) {
        // Compares the chosen value with val: with TimeLimit(25, 0) unexpired, val 30 gives true
        // and val 20 gives false.
        return isExpired(expires, curr) ? expiredValue < val : defaultValue < val;
    }

    private boolean isExpired(Date expires, long curr) {
        if (expires == null)
        {
        return false;
        }

        long expireTime = expires.getTime();
        long now = System.currentTimeMillis();
        // Also counts as expired when the system clock reads earlier than curr, for example now
        // 1000 and curr 2000.
        return expireTime < now || now < curr;
    }

}
