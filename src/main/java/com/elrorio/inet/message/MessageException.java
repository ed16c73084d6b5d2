/*
 * Exception that pairs two BaseResponse objects, one labelled request and one response, and
 * requires both to be non-null. Callers choose either a fixed prefix as the message or their own
 * text; the two constructors otherwise behave the same.
 */
package com.elrorio.inet.message;

import com.elrorio.util.Assert;

public class MessageException extends InetException {
 private final BaseResponse request;
 private final BaseResponse response;
 private static final String prefix = decode(toChars(""));
 
 public MessageException(BaseResponse request,BaseResponse response) {
  super(prefix);
  // The null checks run after super, so a null argument throws from inside the constructor and the
  // caller never receives the exception object.
  Assert.notNull(request);
  Assert.notNull(response);
  this.request = request;
  this.response = response;
 }
 
 public MessageException(String message,BaseResponse request,BaseResponse response) {
  super(message);
  Assert.notNull(request);
  Assert.notNull(response);
  this.request = request;
  this.response = response;
 }
 
 public BaseResponse getRequest() {
  return request;
 }
 
 public BaseResponse getResponse() {
  return response;
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x76;
  return chars;
 }

 /**
  * XORs each char in place with a key chosen by its index modulo five and interns the result,
  * computed once during class initialization.
  */
 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 34; break;
    case 1: key = 94; break;
    case 2: key = 126; break;
    case 3: key = 62; break;
    default: key = 118; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
