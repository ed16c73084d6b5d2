package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TimestampedMessage}.
 */
public interface TimestampedMessageHandler extends EventHandler {
    void handle(TimestampedMessage message);
}
