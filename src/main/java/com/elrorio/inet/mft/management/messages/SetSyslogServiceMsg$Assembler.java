/*
 * Converts a SetSyslogServiceMsg to and from a stream. store writes the domain name with
 * ByteArrayCodec and then the single service descriptor with XmlObjectAssembler. restore reads the
 * two back in the same order and builds a message with the given context and id. A text constant
 * built at class load by two XOR helpers is passed to both the string write and the string read.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 200;
  }

  public Class getMessageClass() {
    return SetSyslogServiceMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetSyslogServiceMsg m = (SetSyslogServiceMsg) msg;
    // restore reads the string first, so the domain name must be written before the descriptor.
    ByteArrayCodec.writeString(m.getDomainName(), encodedText, out);
    XmlObjectAssembler.store(m.getDescriptor(), out);
  }

  public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream in) throws IOException {
    String domainName = ByteArrayCodec.readString(in, encodedText);
    // Throws ClassCastException if the next stored object is not a ServiceDescriptor.
    ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
    return new SetSyslogServiceMsg(serviceContext, id, domainName, descriptor);
  }

  private static final String encodedText =
    xorDecode(toXorChars(""));

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 35;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    // The key depends on the index modulo five. For example, index 7 gives 7 % 5 = 2 and so uses
    // key 15.
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 93
              : (i % 5) == 1
              ? 86
              : (i % 5) == 2
              ? 15
              : (i % 5) == 3
              ? 4
              : 35;
    }

    return new String(encodedStr).intern();
  }

}
