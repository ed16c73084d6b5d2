/*
 * Serializes DBDriversMsg under message type 19 as one XmlObjectAssembler record holding the
 * driver name array, and rebuilds the message from that record using the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 19;
   }

   public Class getMessageClass() {
      return DBDriversMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      String[] drivers = ((DBDriversMsg)msg).getDrivers();
      XmlObjectAssembler.store(drivers, out);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
      // The record must decode to a String array, or the cast throws ClassCastException.
      String[] drivers = (String[])((String[])XmlObjectAssembler.restore(in));
      return new DBDriversMsg(context, id, drivers);
   }
}
