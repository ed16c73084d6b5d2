/*
 * Immutable message that carries a domain name, a service descriptor array and a configuration
 * array, and the constructor requires all three to be non-null. createOutgoing takes the id from a
 * GetIdRequest fired on the context, while the assembler supplies the id of a restored message.
 * accept dispatches the message to a SetTransportServicesMsg$Handler. getName uses the second
 * decoded string and getParametersString uses the first.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTransportServicesMsg extends ManagerMsg {
  
  private final String domainName;
  private final ServiceDescriptor[] descriptors;
  private final Configuration[] configurations;


  public static SetTransportServicesMsg createOutgoing(ConnectionContext serviceContext, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
    // Fires the request on the same context only to obtain the id, then lets the constructor check
    // all three arguments.
    return new SetTransportServicesMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, descriptors, configurations);
  }

  public SetTransportServicesMsg(ConnectionContext serviceContext, long id, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
    super(serviceContext, id);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
    Assert.notNull(configurations);
    this.configurations = configurations;
  }

  public String getDomainName() {
    return domainName;
  }

  public ServiceDescriptor[] getDescriptors() {
    // Returns the stored array itself rather than a copy, so changes a caller makes show up in the
    // message.
    return descriptors;
  }

  public Configuration[] getConfigurations() {
    // Also returns the stored array directly, like getDescriptors.
    return configurations;
  }


  @Override
  public String getName() {
    return encodedStrings[1];
  }

  /**
   * Appends the id inherited from ManagerMsg to the first decoded string.
   */
  @Override
  public String getParametersString() {
    return encodedStrings[0] + id;
  }

  /**
   * Throws ClassCastException if the handler is not a SetTransportServicesMsg$Handler.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SetTransportServicesMsg$Handler) handler).handle(this);
  }

  private static final String[] encodedStrings =
          {xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 55;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    for(int i = 0, len = encodedStr.length; i < len; i++){
      // The key cycles every five characters. For example, index 6 gives 6 % 5 = 1 and so uses key
      // 2.
      encodedStr[i] ^= (i % 5) == 0
              ? 93
              : (i % 5) == 1
              ? 2
              : (i % 5) == 2
              ? 83
              : (i % 5) == 3
              ? 11
              : 55;
    }

    return new String(encodedStr).intern();
  }

}
