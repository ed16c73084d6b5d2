/*
 * Serialises a SetEmailServiceConfigurationMsg under type 25 as two consecutive XmlObjectAssembler
 * records, first the EmailServiceConfiguration and then the Properties. restore reads them back in
 * the same order and casts each result to its expected type.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 25;
  }

  public Class getMessageClass() {
    return SetEmailServiceConfigurationMsg.class;
  }


  public void store(ManagerMsg message, OutputStream out) throws IOException {
    SetEmailServiceConfigurationMsg m = (SetEmailServiceConfigurationMsg) message;

    XmlObjectAssembler.store(m.getConfiguration(), out);
    // The properties record must follow the configuration record, because restore expects them in
    // that order.
    XmlObjectAssembler.store(m.getProperties(), out);
  }

  public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
    // If the first record holds a different type, this cast throws ClassCastException before the
    // properties are read.
    EmailServiceConfiguration cfg = (EmailServiceConfiguration)
            XmlObjectAssembler.restore(in);

    Properties props = (Properties) XmlObjectAssembler.restore(in);

    return new SetEmailServiceConfigurationMsg(context, id, cfg, props);
  }
}
