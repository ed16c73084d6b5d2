/*
 * Immutable manager message that carries an EmailServiceConfiguration and a Properties object,
 * both checked non-null on construction. createOutgoing gets the message id by firing a
 * GetIdRequest on the context. The public constructor takes the id directly, for messages rebuilt
 * by the assembler. accept passes the message to a SetEmailServiceConfigurationMsg$Handler. Unlike
 * some sibling messages, getName uses labels[0] and getParametersString uses labels[1].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class SetEmailServiceConfigurationMsg extends ManagerMsg {
  private final EmailServiceConfiguration configuration;
  private final Properties properties;

  public static SetEmailServiceConfigurationMsg createOutgoing(ConnectionContext context,
                                                       EmailServiceConfiguration config,
                                                       Properties props) {
    // The GetIdRequest is fired before the constructor runs, so the id is obtained even if a null
    // argument later fails the checks.
    return new SetEmailServiceConfigurationMsg(context,
            new GetIdRequest(context).fire().getId(), config, props);
  }

  public SetEmailServiceConfigurationMsg(ConnectionContext context, long id,
                                 EmailServiceConfiguration configuration, Properties properties) {
    super(context, id);
    // The checks run in field order, so a null configuration is reported before the properties are
    // examined.
    Assert.notNull(configuration);
    this.configuration = configuration;

    Assert.notNull(properties);
    this.properties = properties;
  }

  public EmailServiceConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns the stored Properties reference itself, so changes made by a caller show up in this
   * message.
   */
  public Properties getProperties() {
    return properties;
  }
  
  // XOR-decodes the characters with a rotating five-character key
  private static String unmask(char[] data) {
    for(int i = 0, n=data.length; n > i; i++) {
      data[i] = (char) (data[i] ^ (char) ("h\u0019j%>".toCharArray()[i % 5]));
    }
    return new String(data).intern();
  }
  
  @Override
  public String getName() { return labels[0]; }
  
  @Override
  public String getParametersString() { return labels[1] + id; }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetEmailServiceConfigurationMsg$Handler) eventHandler).handle(this);
  }

  private static final String[] labels = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
  };
  
  /**
   * Only single-character input changes, by XOR with 0x3E; other lengths pass through unchanged.
   */
  private static char[] toMaskedChars(String in) {
    char[] out = in.toCharArray();
    if(out.length == 1) {
      out[0] = (char) (out[0] ^ 0x3E);
    }
    return out;
  }
  
}
