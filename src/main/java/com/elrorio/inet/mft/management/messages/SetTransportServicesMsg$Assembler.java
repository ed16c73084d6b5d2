/*
 * Converts a SetTransportServicesMsg to and from a stream in three parts: the domain name through
 * ByteArrayCodec, then the descriptor array, then the configuration array through
 * XmlObjectAssembler. restore reads the parts in that exact order and passes them with the context
 * and id to the constructor. A text constant built once at class load by two XOR helpers is given
 * to both the string write and the string read.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 134;
  }

  public Class getMessageClass() {
    return SetTransportServicesMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetTransportServicesMsg m = (SetTransportServicesMsg) msg;
    ByteArrayCodec.writeString(m.getDomainName(), encodedText, out);
    // The descriptors must precede the configurations because restore casts the first object to
    // ServiceDescriptor[] and the second to Configuration[].
    XmlObjectAssembler.store(m.getDescriptors(), out);
    XmlObjectAssembler.store(m.getConfigurations(), out);
  }

  public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream in) throws IOException {
    String domainName = ByteArrayCodec.readString(in, encodedText);
    ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(in);
    // Either cast throws ClassCastException if the stream holds objects in a different order or of
    // a different type.
    Configuration[] configurations = (Configuration[])XmlObjectAssembler.restore(in);
    return new SetTransportServicesMsg(serviceContext, id, domainName, descriptors, configurations);
  }

  private static final String encodedText =
    xorDecode(toXorChars(""));

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR with 74, so its character is XORed with 74
    // and then with 79 at index 0.
    if(chars.length == 1){
      chars[0] ^= 74;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 79
              : (i % 5) == 1
              ? 36
              : (i % 5) == 2
              ? 11
              : (i % 5) == 3
              ? 31
              : 74;
    }

    return new String(encodedStr).intern();
  }

}
