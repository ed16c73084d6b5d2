/*
 * Exception that carries a status string, which is also appended to a fixed prefix to form the
 * message; a status "451" reads as prefix + "451".
 */
package com.elrorio.inet.message;

public class StatusException extends InetException {
 private String status;
 private static final String prefix = decode(toChars(""));
 
 public StatusException(String status) {
  super(prefix + status);
  this.status = status;
 }
 
 public String getStatus() {
  return status;
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x51;
  return chars;
 }

 /**
  * Interns the result of XORing each char with a key chosen by its position modulo five; it runs
  * once, during class initialization.
  */
 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 23; break;
    case 1: key = 96; break;
    case 2: key = 11; break;
    case 3: key = 30; break;
    default: key = 81; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
