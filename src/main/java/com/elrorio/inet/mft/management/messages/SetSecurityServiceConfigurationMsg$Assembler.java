/*
 * Converts a SetSecurityServiceConfigurationMsg to and from a stream. The body holds only the
 * configuration object, written and read through XmlObjectAssembler. The id is not written by
 * store. restore receives the id as a parameter and combines it with the context and the restored
 * configuration into a new message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 155;
  }

  public Class getMessageClass() {
    return SetSecurityServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetSecurityServiceConfigurationMsg m = (SetSecurityServiceConfigurationMsg) msg;
    XmlObjectAssembler.store(m.getConfiguration(), out);
  }

  public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream in) throws IOException {
    // Throws ClassCastException if the stored object is not a SecurityServiceConfiguration.
    SecurityServiceConfiguration configuration = (SecurityServiceConfiguration)XmlObjectAssembler.restore(in);
    return new SetSecurityServiceConfigurationMsg(serviceContext, id, configuration);
  }

}
