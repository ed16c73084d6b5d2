/*
 * Serializes AccountsMsg under message type 41 as two consecutive XmlObjectAssembler records:
 * first the account array, then the quota map. restore reads them back in that same order and
 * builds the message from them.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AccountsMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 41;
   }

   public Class getMessageClass() {
      return AccountsMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      AccountsMsg accountsMsg = (AccountsMsg)msg;
      XmlObjectAssembler.store(accountsMsg.getAccounts(), out);
      XmlObjectAssembler.store(accountsMsg.getQuotas(), out);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
      Account[] accounts = (Account[])((Account[])XmlObjectAssembler.restore(in));
      // This must be the second read, matching the order store uses; reading the map first would
      // hand the account record to the wrong cast.
      Map quotas = (Map)XmlObjectAssembler.restore(in);
      return new AccountsMsg(context, id, accounts, quotas);
   }
}
