package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The FTP command codecs write the messages of their own message class.
 */
public class EmptyCodec2Test {

    @Test
    public void codecsWriteTheMessagesOfTheirClass() throws Exception {
        MessageCodec[] codecs = {new EmptyCodec2(), new NoParamsCommandCodec(), new ConnectedEventCodec(),
                new EmptyCommandFormat(), new NamedMessageCodec2(), new ClosedEventFormat(), new SimpleCommandCodec(),
                new ConnectEventCodecFactory()};
        BaseRequest[] messages = {new DisconnectEvent(null), new NoParamsCommand(null), new ConnectedEvent(null),
                new EmptyCommand(null), new StatusEvent2(null), new ClosedEvent(null), new SimpleCommand(null),
                new ConnectEvent(null)};
        for (int i = 0; i < codecs.length; i++) {
            codecs[i].write(messages[i], new ByteArrayOutputStream());
        }
    }
}
