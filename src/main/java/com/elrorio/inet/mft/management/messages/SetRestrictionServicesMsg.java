/*
 * Immutable message that carries a domain name and a service descriptor array, and the constructor
 * requires both to be non-null. createOutgoing takes its id from a GetIdRequest fired on the
 * context, while the assembler passes in the id of a restored message. accept dispatches the
 * message to a SetRestrictionServicesMsg$Handler. The name and the parameter text come from two
 * strings that the XOR helpers build at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetRestrictionServicesMsg extends ManagerMsg {
  
  private final String domainName;
  private final ServiceDescriptor[] descriptors;


  public static SetRestrictionServicesMsg createOutgoing(ConnectionContext serviceContext, String domainName, ServiceDescriptor[] descriptors) {
    // Fires the request on the same context only to obtain the id, then lets the constructor check
    // the other arguments.
    return new SetRestrictionServicesMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, descriptors);
  }

  public SetRestrictionServicesMsg(ConnectionContext serviceContext, long id, String domainName, ServiceDescriptor[] descriptors) {
    super(serviceContext, id);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }

  public String getDomainName() {
    return domainName;
  }

  public ServiceDescriptor[] getDescriptors() {
    // Returns the stored array itself rather than a copy, so changes a caller makes show up in
    // this message.
    return descriptors;
  }


  @Override
  public String getName() {
    return encodedStrings[0];
  }

  /**
   * The parameter text is the second decoded string followed by the id inherited from ManagerMsg.
   */
  @Override
  public String getParametersString() {
    return encodedStrings[1] + id;
  }

  /**
   * Throws ClassCastException if the handler is not a SetRestrictionServicesMsg$Handler.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SetRestrictionServicesMsg$Handler) handler).handle(this);
  }

  private static final String[] encodedStrings =
          {xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String s){
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 78;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    // Each character is XORed with a key chosen by its index modulo five. For example, index 6
    // gives 6 % 5 = 1 and so uses key 63.
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 10
              : (i % 5) == 1
              ? 63
              : (i % 5) == 2
              ? 4
              : (i % 5) == 3
              ? 101
              : 78;
    }

    return new String(encodedStr).intern();
  }

}
