/*
 * Immutable message that carries one security-service configuration, which the constructor
 * requires to be non-null. createOutgoing takes the id from a GetIdRequest fired on the context,
 * while the assembler supplies the id of a restored message. accept dispatches the message to a
 * SetSecurityServiceConfigurationMsg$Handler. The name and parameter text come from two strings
 * decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg {
  
  private final SecurityServiceConfiguration configuration;


  public static SetSecurityServiceConfigurationMsg createOutgoing(ConnectionContext serviceContext, SecurityServiceConfiguration configuration) {
    // Fires the request on the same context only to get the id, then lets the constructor check
    // the configuration.
    return new SetSecurityServiceConfigurationMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), configuration);
  }

  public SetSecurityServiceConfigurationMsg(ConnectionContext serviceContext, long id, SecurityServiceConfiguration configuration) {
    super(serviceContext, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SecurityServiceConfiguration getConfiguration() {
    return configuration;
  }


  @Override
  public String getName() {
    return encodedStrings[0];
  }

  /**
   * Appends the id inherited from ManagerMsg to the second decoded string, while getName returns
   * the first.
   */
  @Override
  public String getParametersString() {
    return encodedStrings[1] + id;
  }

  /**
   * Throws ClassCastException if the handler is not a SetSecurityServiceConfigurationMsg$Handler.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SetSecurityServiceConfigurationMsg$Handler) handler).handle(this);
  }

  private static final String[] encodedStrings =
          {xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 14;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    for(int i = 0, len = encodedStr.length; i < len; i++){
      // The key cycles every five positions. For example, index 9 gives 9 % 5 = 4 and so uses key
      // 14.
      encodedStr[i] ^= (i % 5) == 0
              ? 107
              : (i % 5) == 1
              ? 10
              : (i % 5) == 2
              ? 120
              : (i % 5) == 3
              ? 122
              : 14;
    }

    return new String(encodedStr).intern();
  }

}
