/*
 * Exception for a reply text. The text is kept in the getter field and also placed between two
 * fixed pieces to form the message.
 */
package com.elrorio.inet.message;

public class ReplyException extends InetException {
 private String text;
 private static final String[] parts = { decode(toChars("")), decode(toChars("")) };
 
 public ReplyException(String text) {
  // For the text "abc" the message is parts[0] + "abc" + parts[1]; a null text is appended as
  // null.
  super(parts[0] + text + parts[1]);
  this.text = text;
 }
 
 public String getText() {
  return text;
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x37;
  return chars;
 }

 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 49; break;
    case 1: key = 98; break;
    case 2: key = 30; break;
    case 3: key = 5; break;
    default: key = 55; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
