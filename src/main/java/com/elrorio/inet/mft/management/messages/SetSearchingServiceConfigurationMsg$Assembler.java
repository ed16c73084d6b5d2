/*
 * Converts a SetSearchingServiceConfigurationMsg to and from a stream. The body holds only the
 * configuration object, which XmlObjectAssembler writes and reads. The id is not part of what
 * store writes. restore receives the id as an argument and builds a new message from it, the
 * context and the restored configuration.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSearchingServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 303;
  }

  public Class getMessageClass() {
    return SetSearchingServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetSearchingServiceConfigurationMsg m = (SetSearchingServiceConfigurationMsg) msg;
    XmlObjectAssembler.store(m.getConfiguration(), out);
  }

  public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream in) throws IOException {
    // Throws ClassCastException if the stored object is not a SearchingServiceConfiguration.
    SearchingServiceConfiguration configuration = (SearchingServiceConfiguration)XmlObjectAssembler.restore(in);
    return new SetSearchingServiceConfigurationMsg(serviceContext, id, configuration);
  }

}
