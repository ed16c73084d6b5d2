/*
 * Serialises a SetFailoverServiceConfigurationMsg under type 28 as a single XmlObjectAssembler
 * record holding its FailoverServiceConfiguration. restore reads that one record back and wraps it
 * in a new message with the given context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 28;
  }

  public Class getMessageClass() {
    return SetFailoverServiceConfigurationMsg.class;
  }


  public void store(ManagerMsg message, OutputStream out) throws IOException {
    SetFailoverServiceConfigurationMsg m = (SetFailoverServiceConfigurationMsg) message;

    // The configuration is the only payload, so the stream holds exactly one record for this
    // message type.
    XmlObjectAssembler.store(m.getConfiguration(), out);
  }

  public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws
          IOException {
    // A record of any other type makes this cast throw ClassCastException.
    FailoverServiceConfiguration cfg = (FailoverServiceConfiguration)
            XmlObjectAssembler.restore(in);

    return new SetFailoverServiceConfigurationMsg(context, id, cfg);
  }

}
