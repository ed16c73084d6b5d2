/*
 * Serialises SecurityServiceConfigurationMsg for the wire. store writes the configuration object
 * alone through XmlObjectAssembler. restore reads it back and constructs the message with the
 * caller's connection context and id. Because the id is supplied from outside the payload, the two
 * methods must read and write exactly the same content.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg$Assembler
    implements ManagerMsgAssembler {

  public int getMessageType() {
    // Fixed type code, returned together with getMessageClass for this message kind.
    return 154;
  }

  public Class getMessageClass() {
    return SecurityServiceConfigurationMsg.class;
  }

  /**
   * Any ManagerMsg that is not a SecurityServiceConfigurationMsg fails here with
   * ClassCastException.
   */
  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg) managerMsg;
    XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
  }

  public ManagerMsg restore(ConnectionContext connectionContext, long id, InputStream inputStream) throws IOException {
    // If the restored object is not a SecurityServiceConfiguration, the cast throws
    // ClassCastException.
    SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(inputStream);
    return new SecurityServiceConfigurationMsg(connectionContext, id, configuration);
  }
}
