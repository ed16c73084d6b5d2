/*
 * Converts an AccessRulesMsg to and from a stream under message type 91. store writes the
 * message's IPAccessRule array as a single XmlObjectAssembler record, and restore reads that one
 * record back and wraps it with the context and id the caller supplies.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 91;
   }

   public Class getMessageClass() {
      return AccessRulesMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      IPAccessRule[] rules = ((AccessRulesMsg)msg).getRules();
      XmlObjectAssembler.store(rules, out);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
      // The restored object must be an IPAccessRule array, or the cast throws ClassCastException.
      IPAccessRule[] rules = (IPAccessRule[])((IPAccessRule[])XmlObjectAssembler.restore(in));
      return new AccessRulesMsg(context, id, rules);
   }
}
