/*
 * Immutable manager message that carries a domain name and a new description string, both checked
 * non-null on construction. createOutgoing gets its id by firing a GetIdRequest on the context.
 * The public constructor accepts an id directly, as used when a message is rebuilt from a stream.
 * accept hands the message to a SetDomainParametersMsg$Handler, and the two label strings are
 * decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDomainParametersMsg extends ManagerMsg {
  private final String domainName;
  private final String newDescription;

  public static SetDomainParametersMsg createOutgoing(ConnectionContext context, String domainName,
                                              String newDescription) {
    // The id comes from a GetIdRequest fired synchronously before the message is built.
    return new SetDomainParametersMsg(context, new GetIdRequest(context).fire().getId(), domainName, newDescription);
  }

  public SetDomainParametersMsg(ConnectionContext context, long id, String domainName,
                        String newDescription) {
    super(context, id);
    // A null domainName or newDescription fails here, so the getters never return null.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(newDescription);
    this.newDescription = newDescription;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getNewDescription() {
    return newDescription;
  }
  
  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("\u001E\u0019wa\u0010".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  @Override
  public String getName() { return labels[1]; }
  
  @Override
  public String getParametersString() { return labels[0] + id; }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetDomainParametersMsg$Handler) eventHandler).handle(this);
  }
  
  private static final String[] labels = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
  };
  
  /**
   * Only a one-character input is altered, by XOR with 0x10; other lengths are returned as plain
   * characters.
   */
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x10);
    }
    return out;
  }
  
}
