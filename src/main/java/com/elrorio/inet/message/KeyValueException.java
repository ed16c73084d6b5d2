/*
 * Exception that reports a key and a value. Its message joins two fixed text pieces around them as
 * parts[0] + key + parts[1] + value, and both raw values stay available through getters.
 */
package com.elrorio.inet.message;

public class KeyValueException extends InetException {
 private String key;
 private String value;
 /**
  * Both pieces are built once, when the class loads; a null key or value is still concatenated, as
  * the text null.
  */
 private static final String[] parts = { decode(toChars("")), decode(toChars("")) };
 
 public KeyValueException(String key,String value) {
  super(parts[0] + key + parts[1] + value);
  this.key = key;
  this.value = value;
 }
 
 public String getKey() {
  return key;
 }
 
 public String getValue() {
  return value;
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x75;
  return chars;
 }

 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 27; break;
    case 1: key = 116; break;
    case 2: key = 25; break;
    case 3: key = 13; break;
    default: key = 117; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
