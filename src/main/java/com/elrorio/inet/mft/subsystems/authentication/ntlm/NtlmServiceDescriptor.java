/*
 * Holds the settings for an NTLM authentication service: host, Windows domain and an optional
 * account template name. The three-argument constructor routes through the setters, so host and
 * domain get the same Assert checks at construction as on later edits. The no-argument constructor
 * leaves every field null until the setters are called. toString joins the values with labels from
 * a static table filled by the two decode methods.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {
  private String host;
  private String windowsDomain;
  private String accountTemplate;
  public static int revision;
  
  public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
    setHost(host);
    setWindowsDomain(windowsDomain);
    setAccountTemplate(accountTemplate);
  }
  
  public NtlmServiceDescriptor() {}
  
  public String getHost() {
    return host;
  }
  
  /**
   * Rejects host values that fail Assert.isValidString before storing them.
   */
  public void setHost(String host) {
    Assert.isValidString(host);
    
    this.host = host;
  }
  
  public String getWindowsDomain() {
    return windowsDomain;
  }
  
  public void setWindowsDomain(String windowsDomain) {
    Assert.isValidString(windowsDomain);
    
    this.windowsDomain = windowsDomain;
  }
  
  public String getAccountTemplate() {
    return accountTemplate;
  }
  
  /**
   * No check is made here. Null is the value meaning no template, and NtlmService then does not
   * auto-create accounts.
   */
  public void setAccountTemplate(String accountTemplate) {
    this.accountTemplate = accountTemplate;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The labels are taken in table order 2, 1, 0. Each value is wrapped in single quotes.
    builder.append(indecies[2]).append(host).append('\'').append(indecies[1]).append(windowsDomain).append('\'').append(indecies[0]).append(accountTemplate).append('\'').append("");
    return builder.toString();
  }
  
  private static final String indecies[];
  static {
      indecies = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
  }
  
  // first stage of the string table decoding
  private static char[] decodeChars(String chars) {
      // A one-character input is XORed with '/'. Longer inputs pass through unchanged.
      char v[] = chars.toCharArray();
       if(v.length == 1) {
           v[0] = (char)(v[0] ^ '/');
       }
       return v;
      }
  
  // second stage: XOR with a five-character key
  private static String decodeString(char v[]) {
      // Works in place, cycling through five key values by i % 5. For example, index 8 uses slot 3
      // (67).
      int i = 0;
      for(int length = v.length; i < length; i++) {
          switch(i % 5) {
          case 0: // '\0'
              v[i] = (char)(v[i] ^ 65);
              break;

          case 1: // '\001'
              v[i] = (char)(v[i] ^ 12);
              break;

          case 2: // '\002'
              v[i] = (char)(v[i] ^ 105);
              break;

          case 3: // '\003'
              v[i] = (char)(v[i] ^ 67);
              break;

          case 4: // '\004'
              v[i] = (char)(v[i] ^ 47);
              break;
          }
      }

      return (new String(v)).intern();
  }
}
