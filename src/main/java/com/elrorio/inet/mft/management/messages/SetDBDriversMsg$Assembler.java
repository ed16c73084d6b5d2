/*
 * Serialises SetDBDriversMsg. store writes the drivers array as one object through
 * XmlObjectAssembler. restore reads it back as a String array and builds the message with the
 * caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg$Assembler
    implements ManagerMsgAssembler {

  public int getMessageType() {
    // Fixed type code, paired with getMessageClass.
    return 20;
  }

  public Class getMessageClass() {
    return SetDBDriversMsg.class;
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    SetDBDriversMsg msg = (SetDBDriversMsg) managerMsg;
    // The array is written whole, so an empty array is written and restored as empty.
    XmlObjectAssembler.store(msg.getDrivers(), outputStream);
  }

  public ManagerMsg restore(ConnectionContext connectionContext, long id, InputStream inputStream) throws IOException {
    // The cast throws ClassCastException if the stream holds a non-String[] object.
    String[] drivers = (String[]) XmlObjectAssembler.restore(inputStream);
    return new SetDBDriversMsg(connectionContext, id, drivers);
  }
}
