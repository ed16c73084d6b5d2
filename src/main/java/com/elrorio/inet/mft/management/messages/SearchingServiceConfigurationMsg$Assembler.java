/*
 * Converts SearchingServiceConfigurationMsg to and from a byte stream. store writes only the
 * configuration object through XmlObjectAssembler. restore reads that object back and rebuilds the
 * message with the connection context and id the caller passes in. The id is not part of the
 * payload handled here, so store and restore must stay mirror images of each other.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SearchingServiceConfigurationMsg$Assembler
    implements ManagerMsgAssembler {

  /**
   * Fixed type code, reported together with getMessageClass for this message kind.
   */
  public int getMessageType() {
    return 301;
  }

  public Class getMessageClass() {
    return SearchingServiceConfigurationMsg.class;
  }

  /**
   * Throws ClassCastException if given any other ManagerMsg subtype.
   */
  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    SearchingServiceConfigurationMsg msg = (SearchingServiceConfigurationMsg) managerMsg;
    XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
  }

  public ManagerMsg restore(ConnectionContext connectionContext, long id, InputStream inputStream) throws IOException {
    // The cast throws ClassCastException if the stream holds an object of another type.
    SearchingServiceConfiguration configuration = (SearchingServiceConfiguration) XmlObjectAssembler.restore(inputStream);
    return new SearchingServiceConfigurationMsg(connectionContext, id, configuration);
  }
}
