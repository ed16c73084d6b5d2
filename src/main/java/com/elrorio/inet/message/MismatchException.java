/*
 * Exception that records an expected and an actual int. The two-argument constructor builds its
 * message as parts[1] + expected + parts[0] + actual, using the pieces in reverse index order; the
 * three-argument form takes the caller's text instead.
 */
package com.elrorio.inet.message;

public class MismatchException extends InetException {
 private final int expected;
 private final int actual;
 private static final String[] parts = { decode(toChars("")), decode(toChars("")) };
 
 public MismatchException(int expected,int actual) {
  // Because the expression starts with a String, each int is appended as text: expected 3 and
  // actual 5 give parts[1] + "3" + parts[0] + "5", never the sum 8.
  super((parts[1] + expected + parts[0]) + actual);
  this.expected = expected;
  this.actual = actual;
 }
 
 public MismatchException(String message,int expected,int actual) {
  super(message);
  this.expected = expected;
  this.actual = actual;
 }
 
 public int getExpected() {
  return expected;
 }
 
 public int getActual() {
  return actual;
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x25;
  return chars;
 }

 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 23; break;
    case 1: key = 126; break;
    case 2: key = 5; break;
    case 3: key = 55; break;
    default: key = 37; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
