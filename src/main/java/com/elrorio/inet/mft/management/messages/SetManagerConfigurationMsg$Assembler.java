/*
 * Converts a SetManagerConfigurationMsg to and from bytes under message type 9. The message's only
 * field, a ManagerConfiguration, is written and read as a single XmlObjectAssembler object with no
 * other framing.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        // 6 + 3 = 9.
        return 6 + 3;
    }

    public Class getMessageClass()
    {
        return SetManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetManagerConfigurationMsg setManagerConfigurationMsg = (SetManagerConfigurationMsg)message;
        XmlObjectAssembler.store(setManagerConfigurationMsg.getConfiguration(), stream);
    }

    public ManagerMsg restore(ConnectionContext server, long messageId, InputStream stream) throws IOException
    {
        // If the stream holds an object of another type, the cast throws ClassCastException.
        ManagerConfiguration configuration = (ManagerConfiguration)XmlObjectAssembler.restore(stream);
        return new SetManagerConfigurationMsg(server, messageId, configuration);
    }
}
