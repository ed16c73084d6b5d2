package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg$Assembler implements ManagerMsgAssembler {

  public int getMessageType() {
    return 34;
  }

  public Class getMessageClass() {
    return SetDomainParametersMsg.class;
  }

  public void store(ManagerMsg message, OutputStream out) throws IOException {
    SetDomainParametersMsg m = (SetDomainParametersMsg) message;

    ByteArrayCodec.writeString(m.getDomainName(), domainKey, out);
    ByteArrayCodec.writeString(m.getNewDescription(), domainKey, out);
  }

  public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
    String domainName = ByteArrayCodec.readString(in, domainKey);

    String newDescription = ByteArrayCodec.readString(in, domainKey);

    return new SetDomainParametersMsg(context, id, domainName, newDescription);
  }

  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("\u0003}\u0007\u0012I".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x49);
    }
    return out;
  }
  
  private static final String domainKey = unmask(toMaskedChars(""));
  
}
