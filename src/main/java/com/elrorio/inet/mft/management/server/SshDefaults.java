package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AltLongValueEvent;
import com.elrorio.inet.DataCommand;
import com.elrorio.inet.DualDataPacket;
import com.elrorio.inet.EncryptedConfig;
import com.elrorio.inet.KeyParametersEvent;
import com.elrorio.inet.ParameterEvent;
import com.elrorio.inet.ProtocolCommand;

/**
 * The SSH transport messages that the server's session sends straight through while a key exchange is in
 * progress (key exchange init and reply, new keys, disconnect, ignore, unimplemented, debug); every other
 * message waits until the new keys are in force.
 */
final class SshDefaults {

    private SshDefaults() {
    }

    static Class[] create() {
        return new Class[] {
            EncryptedConfig.class,
            KeyParametersEvent.class,
            ProtocolCommand.class,
            ParameterEvent.class,
            DataCommand.class,
            AltLongValueEvent.class,
            DualDataPacket.class
        };
    }
}
