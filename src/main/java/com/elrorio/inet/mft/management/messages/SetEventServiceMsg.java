/*
 * Immutable manager message that carries a domain name and a ServiceDescriptor, both checked
 * non-null on construction. createOutgoing fires a GetIdRequest on the context to get a fresh id.
 * The public constructor takes an id directly, as the assembler does when restoring. accept hands
 * the message to a SetEventServiceMsg$Handler, and the two label strings are decoded once when the
 * class initialises.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetEventServiceMsg extends ManagerMsg {
  private final String domainName;
  private final ServiceDescriptor descriptor;

  public static SetEventServiceMsg createOutgoing(ConnectionContext context, String domainName,
                                              ServiceDescriptor descriptor) {
    // The id is fetched synchronously through GetIdRequest before the message exists.
    return new SetEventServiceMsg(context, new GetIdRequest(context).fire().getId(), domainName, descriptor);
  }

  public SetEventServiceMsg(ConnectionContext context, long id, String domainName,
                        ServiceDescriptor descriptor) {
    super(context, id);
    // Nulls are rejected before assignment, so both getters always return non-null values.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getDomainName() {
    return domainName;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }
  
  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("<]V`{".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  @Override
  public String getName() { return labels[0]; }
  
  @Override
  public String getParametersString() { return labels[1] + id; }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetEventServiceMsg$Handler) eventHandler).handle(this);
  }
  
  private static final String[] labels = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
  };
  
  /**
   * Only one-character input is altered, by XOR with 0x7B; other lengths pass through.
   */
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x7B);
    }
    return out;
  }
  
}
