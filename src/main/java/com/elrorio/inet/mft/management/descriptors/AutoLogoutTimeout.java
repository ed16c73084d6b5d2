/*
 * A mutable holder for two long values, value and cancelTimeout. The setters accept any long,
 * including zero or negative, without checks. The no-argument constructor leaves both at 0.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AutoLogoutTimeout {
    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        this.setValue(value);
        this.setCancelTimeout(cancelTimeout);
    }

    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return this.cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }
}
