/*
 * Converts a SetRestrictionServicesMsg to and from a stream. store writes the domain name with
 * ByteArrayCodec and then the descriptor array with XmlObjectAssembler. restore reads them back in
 * the same order and passes them to the message constructor together with the context and id it
 * was given. A static text constant is built once at class load by two XOR helpers, and both the
 * string write and the string read receive it.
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

public class SetRestrictionServicesMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 136;
  }

  public Class getMessageClass() {
    return SetRestrictionServicesMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetRestrictionServicesMsg m = (SetRestrictionServicesMsg) msg;
    // restore reads the string before the descriptors, so these two writes must stay in this
    // order.
    ByteArrayCodec.writeString(m.getDomainName(), encodedText, out);
    XmlObjectAssembler.store(m.getDescriptors(), out);
  }

  public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream in) throws IOException {
    String domainName = ByteArrayCodec.readString(in, encodedText);
    // The cast throws ClassCastException if the next stored object is not a ServiceDescriptor
    // array.
    ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(in);
    return new SetRestrictionServicesMsg(serviceContext, id, domainName, descriptors);
  }

  private static final String encodedText =
    xorDecode(toXorChars(""));

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR. Its single character then ends up XORed with
    // 40 and then 25 in xorDecode.
    if(chars.length == 1){
      chars[0] ^= 40;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 25
              : (i % 5) == 1
              ? 82
              : (i % 5) == 2
              ? 55
              : (i % 5) == 3
              ? 104
              : 40;
    }

    return new String(encodedStr).intern();
  }

}
