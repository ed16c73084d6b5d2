/*
 * Immutable message that carries a domain name and one service descriptor. createOutgoing obtains
 * the id from a GetIdRequest fired on the context, while the assembler passes in the id of a
 * restored message. accept dispatches the message to a SetSyslogServiceMsg$Handler. Unlike the
 * sibling messages here, getName uses the second decoded string and getParametersString uses the
 * first.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSyslogServiceMsg extends ManagerMsg {
  
  private final String domainName;
  private final ServiceDescriptor descriptor;


  public static SetSyslogServiceMsg createOutgoing(ConnectionContext serviceContext, String domainName, ServiceDescriptor descriptor) {
    // The request is fired on the same context only to produce the id.
    return new SetSyslogServiceMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, descriptor);
  }

  public SetSyslogServiceMsg(ConnectionContext serviceContext, long id, String domainName, ServiceDescriptor descriptor) {
    super(serviceContext, id);
    Assert.notNull(domainName);
    this.domainName = domainName;
    // Unlike domainName, descriptor is stored without a null check, so getDescriptor may return
    // null.
    this.descriptor = descriptor;
  }

  public String getDomainName() {
    return domainName;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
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
   * Throws ClassCastException if the handler is not a SetSyslogServiceMsg$Handler.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SetSyslogServiceMsg$Handler) handler).handle(this);
  }

  private static final String[] encodedStrings =
          {xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String s){
    // Only a one-character input gets this XOR with 76 before xorDecode applies key 1 at index 0.
    char[] chars = s.toCharArray();
    if(chars.length == 1){
      chars[0] ^= 76;
    }
    return chars;
  }

  private static String xorDecode(char[] encodedStr){
    for(int i = 0, len = encodedStr.length; i < len; i++){
      encodedStr[i] ^= (i % 5) == 0
              ? 1
              : (i % 5) == 1
              ? 83
              : (i % 5) == 2
              ? 28
              : (i % 5) == 3
              ? 32
              : 76;
    }

    return new String(encodedStr).intern();
  }

}
