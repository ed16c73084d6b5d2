/*
 * Converts a SetDatastoreServiceMsg to and from a byte stream under message type 132. store writes
 * the domain name as a string coded with domainKey, then the service descriptor as an
 * XmlObjectAssembler record. restore reads the same two fields in the same order and builds the
 * message with the context and id it was given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 132;
  }

  public Class getMessageClass() {
    return SetDatastoreServiceMsg.class;
  }

  /**
   * The cast is unchecked, so any other ManagerMsg subtype throws ClassCastException; the field
   * order here must stay in step with restore.
   */
  public void store(ManagerMsg message, OutputStream out) throws IOException {
    SetDatastoreServiceMsg m = (SetDatastoreServiceMsg) message;

    ByteArrayCodec.writeString(m.getDomainName(), domainKey, out);
    
    XmlObjectAssembler.store(m.getDescriptor(), out);
  }

  public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
    // The reads mirror store, name first and descriptor second; reordering either side would
    // misread the stream.
    String domainName = ByteArrayCodec.readString(in, domainKey);

    ServiceDescriptor descriptor = (ServiceDescriptor)
            XmlObjectAssembler.restore(in);

    return new SetDatastoreServiceMsg(context, id, domainName, descriptor);
  }

  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    // Rewrites the caller's array in place, and the interned result lets equal decoded values
    // share one instance.
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("V2\u0017]u".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  /**
   * Only a one-character input is altered, by XOR with 0x75; inputs of any other length come back
   * as their plain characters.
   */
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x75);
    }
    return out;
  }
  
  /**
   * Computed once at class initialisation and passed to both writeString and readString, so both
   * directions code the name the same way.
   */
  private static final String domainKey = unmask(toMaskedChars(""));
  
}
