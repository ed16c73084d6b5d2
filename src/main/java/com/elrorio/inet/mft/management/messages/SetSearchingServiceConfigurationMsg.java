/*
 * Immutable message that carries one searching-service configuration, which the constructor
 * requires to be non-null. createOutgoing takes the id from a GetIdRequest fired on the context,
 * while the assembler supplies the id of a restored message. accept dispatches the message to a
 * SetSearchingServiceConfigurationMsg$Handler. getName and getParametersString read two strings
 * that are decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSearchingServiceConfigurationMsg extends ManagerMsg {

  private final SearchingServiceConfiguration configuration;


  public static SetSearchingServiceConfigurationMsg createOutgoing(ConnectionContext serviceContext, SearchingServiceConfiguration configuration) {
    // The request is fired on the same context only to obtain the id; the configuration is then
    // checked by the constructor.
    return new SetSearchingServiceConfigurationMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), configuration);
  }

  public SetSearchingServiceConfigurationMsg(ConnectionContext serviceContext, long id, SearchingServiceConfiguration configuration) {
    super(serviceContext, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SearchingServiceConfiguration getConfiguration() {
    return configuration;
  }


  @Override
  public String getName() {
    return encodedStrings[0];
  }

  /**
   * Appends the id inherited from ManagerMsg to the second decoded string. getName returns the
   * first.
   */
  @Override
  public String getParametersString() {
    return encodedStrings[1] + id;
  }

  /**
   * Throws ClassCastException if the handler is not a SetSearchingServiceConfigurationMsg$Handler.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SetSearchingServiceConfigurationMsg$Handler) handler).handle(this);
  }

  private static final String[] encodedStrings =
          {xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 96;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    // The key repeats every five characters. For example, index 8 gives 8 % 5 = 3 and so uses key
    // 35.
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 56
              : (i % 5) == 1
              ? 88
              : (i % 5) == 2
              ? 126
              : (i % 5) == 3
              ? 35
              : 96;
    }

    return new String(encodedStr).intern();
  }

}
