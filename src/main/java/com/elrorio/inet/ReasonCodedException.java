/*
 * Carries a channel open failure as an exception, keeping its additional info as the message and
 * its reason code.
 */
package com.elrorio.inet;

public class ReasonCodedException extends ChannelException {
    private final long reasonCode;

    public ReasonCodedException(ChannelOpenFailure message) {
        super(message.getAdditionalInfo());
        this.reasonCode = message.getReasonCode();
    }

    public long getReasonCode() {
        return reasonCode;
    }
}
