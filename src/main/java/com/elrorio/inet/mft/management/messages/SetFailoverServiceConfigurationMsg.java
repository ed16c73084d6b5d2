/*
 * Immutable manager message that carries a single FailoverServiceConfiguration, checked non-null
 * on construction. createOutgoing gets a fresh id by firing a GetIdRequest on the context. The
 * public constructor accepts an id directly, as the assembler uses when restoring. accept
 * dispatches to a SetFailoverServiceConfigurationMsg$Handler, and getName and getParametersString
 * read two strings that are decoded once into labels.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {
  private final FailoverServiceConfiguration configuration;

  public static SetFailoverServiceConfigurationMsg createOutgoing(ConnectionContext context,
                                                          FailoverServiceConfiguration config) {
    // The id request completes before construction, so each outgoing message gets its id from the
    // context first.
    return new SetFailoverServiceConfigurationMsg(context,
            new GetIdRequest(context).fire().getId(), config);
  }

  public SetFailoverServiceConfigurationMsg(ConnectionContext context, long id,
                                    FailoverServiceConfiguration configuration) {
    super(context, id);
    // A null configuration fails here, so getConfiguration never returns null.
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public FailoverServiceConfiguration getConfiguration() {
    return configuration;
  }
  
  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("d~If[".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  @Override
  public String getName() { return labels[0]; }
  
  @Override
  public String getParametersString() { return labels[1] + id; }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetFailoverServiceConfigurationMsg$Handler) eventHandler).handle(this);
  }
  
  private static final String[] labels = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
  };
  
  /**
   * Only a one-character input changes, by XOR with 0x5B; other lengths come back unchanged.
   */
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x5B);
    }
    return out;
  }

}
