/*
 * Serializes DefaultConfigurationsMsg under message type 22 as a single XmlObjectAssembler record
 * holding the Configuration array. restore reads that record and wraps it with the supplied
 * context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 22;
   }

   public Class getMessageClass() {
      return DefaultConfigurationsMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      Configuration[] configurations = ((DefaultConfigurationsMsg)msg).getConfigurations();
      XmlObjectAssembler.store(configurations, out);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
      // The restored value must be a Configuration array; any other type throws ClassCastException
      // here.
      Configuration[] configurations = (Configuration[])((Configuration[])XmlObjectAssembler.restore(in));
      return new DefaultConfigurationsMsg(context, id, configurations);
   }
}
