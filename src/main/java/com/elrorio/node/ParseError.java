/*
 * Carries a parse failure as an unchecked Error with an integer position. The seven-argument
 * constructor builds its text through formatMessage, which runs the current character and the
 * message through escape, then delegates to the two-argument constructor. Every message fragment
 * comes from a static table filled once at class load, each entry passed through toXorChars and
 * then decodeString.
 */
package com.elrorio.node;

public class ParseError extends Error {
  static final int KIND_NONE = 0;

  static final int KIND_WARNING = 1;
 
  static final int KIND_ERROR = 2;
  
  static final int KIND_FATAL = 3;
  
  /**
   * Offset given to the positional constructors; it stays 0 after the no-argument constructor.
   */
  int position;
  
	private static final String[] encryptedStrings =
	{
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};
	
  /**
   * Copies the string one character at a time. NUL is dropped, and the listed control, quote and
   * backslash characters become fixed table entries. Any other character below 0x20 or above 0x7e
   * becomes entry 3 plus the last four characters of entry 7 followed by its hexadecimal code; for
   * example 0xe9 contributes the digits e9 to that tail.
   */
  protected static final String escape(String string) {
    StringBuffer result = new StringBuffer();
    
    for (int i = 0; i < string.length(); i++){
	    switch (string.charAt(i)){
	    case '\0':
		    break;
	    case '\b':
	   		result.append(encryptedStrings[5]);
		    break;
	    case '\f':
	   		result.append(encryptedStrings[1]);
		    break;
	    case '\n':
	   		result.append(encryptedStrings[4]);
		    break;
	    case '\r':
	   		result.append(encryptedStrings[6]);
		    break;
	    case '\t':
	   		result.append(encryptedStrings[8]);
		    break;
	    case '\"':
	   		result.append(encryptedStrings[9]);
		    break;
	    case '\'':
	   		result.append(encryptedStrings[0]);
		    break;
	    case '\\':
	   		result.append(encryptedStrings[2]);
		    break;
	    default:
		    char ch;
		    if (((ch = string.charAt(i)) < 0x20) || (ch > 0x7e)) {
		    	String s = encryptedStrings[7] + Integer.toString(ch, 16);
		    	result.append(encryptedStrings[3] + s.substring(s.length() - 4, s.length()));
		    } else {
		    	result.append(ch);
		    }
		    break;
	    }
		}
    
    return result.toString();
  }
  
  /**
   * Writes the line and the column between fragments. It then adds either the end-of-input
   * fragment, or the escaped current character with its numeric code (a newline gives 10). The
   * escaped message comes last.
   */
  protected static String formatMessage(	boolean eofError, int kind, int line, 
  																				int column, String message, char curChar)
  {
  	
    StringBuffer sb = new StringBuffer();
    
    sb.append(encryptedStrings[13]).append(line).append(encryptedStrings[11]).append(column).append(encryptedStrings[12]);
    
    if (eofError){
  		sb.append(encryptedStrings[10]);
    } else {
  		sb.append("").append(escape(String.valueOf(curChar))).append("")
  			.append(encryptedStrings[14]).append((int) curChar).append(encryptedStrings[16]);
    }

  	sb.append(encryptedStrings[15]).append(escape(message)).append("");
    
    return sb.toString();
  }
  
  @Override
  public String getMessage() {
    return super.getMessage();
  }
  
  public ParseError() {
  }
  
  public ParseError(String message, int p) {
    super(message);
    this.position = p;
  }
  
  public ParseError( boolean eofError, int kind, int line,
                    int column, String message, char curChar, int p) {
    this( formatMessage(eofError, kind, line, column, message, curChar), p);
  }

  // Decoding of the obfuscated string table.

  private static char[] toXorChars(String s) {
      char[] cs = s.toCharArray();
      int length = cs.length;
      int mask = 'I';
      if (length == 1)
          cs[0] ^= mask;
      return cs;
  }

  /**
   * XORs each character in place with a mask chosen by its index modulo 5, so index 7 uses '@' and
   * index 4 keeps the default 'I', then returns the interned result.
   */
  private static String decodeString(char[] cs) {
      int i = 0;
      int length = cs.length;
      while (i < length) {
          int mask = 'I';
          switch (i % 5) {
              case 0:
                  mask = 'Z';
                  break;
              case 1:
                  mask = 'P';
                  break;
              case 2:
                  mask = '@';
                  break;
              case 3:
                  mask = '6';
                  break;
          }
          cs[i] ^= mask;
          i++;
      }
      return new String(cs).intern();
  }	
}
