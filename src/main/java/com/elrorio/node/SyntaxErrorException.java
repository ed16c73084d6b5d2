/*
 * Reports a syntax failure either as a plain message or, when built from a layout node and an
 * expected-token table, as detailed text that getMessage builds on each call. That text names each
 * expected token sequence, echoes preceding token text found through the left links of state, and
 * appends the position details of state.left. Fixed wording comes from a static table decoded at
 * class load.
 */
package com.elrorio.node;

public class SyntaxErrorException extends Exception {
  /**
   * Chooses the detailed format in getMessage; only the three-argument constructor sets it true.
   */
  protected boolean hasDetails;
  public LayoutNode state;
  /**
   * Each row is one acceptable sequence of indices into tokenNames; rows must be non-empty,
   * because getMessage reads the last element of each.
   */
  public int[][] expectedTokens;
  public String[] tokenNames;
  /**
   * Read from the system property named by table entry 0, falling back to a newline when that
   * property is absent.
   */
  protected String lineSeparator = System.getProperty(encryptedStrings[0], "\n");
  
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
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};
	
  public SyntaxErrorException(LayoutNode state, int[][] expectedTokens, String[] tokenNames) {
    super("");
    this.hasDetails = true;
    
    this.state = state;
    this.expectedTokens = expectedTokens;
    this.tokenNames = tokenNames;
  }
  
  public SyntaxErrorException() {
    this.hasDetails = false;
  }
  
  public SyntaxErrorException(String message) {
    super(message);
    this.hasDetails = false;
  }
  
  @Override
  public String getMessage() {
    if (!this.hasDetails)
      return super.getMessage();
    
    String expected = "";
    int maxSize = 0;
    int i;
    // For example, rows {3,5} and {7} give maxSize 2 and two lines, each ending with entry 12
    // because neither last index is 0; a row ending in index 0 leaves that fragment out.
    for (i = 0; i < this.expectedTokens.length; i++) {
      if (maxSize < this.expectedTokens[i].length)
        maxSize = this.expectedTokens[i].length;
      int j = 0;
      while (j < this.expectedTokens[i].length) {
        expected += this.tokenNames[this.expectedTokens[i][j]] + " ";
    		j++;
      }
      if (this.expectedTokens[i][this.expectedTokens[i].length - 1] != 0)
        expected += encryptedStrings[12];
      expected += this.lineSeparator + encryptedStrings[15];
    }
    
    String contextLine = encryptedStrings[14];
    LayoutNode temp = this.state.left;
    i = 0;
    // Walks back from state.left one node per step, for at most maxSize tokens. A node with start
    // 0 contributes tokenNames[0] and ends the walk, so the chain must reach such a node or hold
    // maxSize nodes.
    while(i < maxSize) {
      if (i != 0)
        contextLine += " ";
      if (temp.start == 0) {
        contextLine += this.tokenNames[0];
        break;
      }
      contextLine += escape(temp.text);
      temp = temp.left;
    	i++;
    }
    contextLine += encryptedStrings[13] + this.state.left.end + encryptedStrings[17] + this.state.left.width;
    
    String message = contextLine + "" + this.lineSeparator;
    // A single expected sequence takes entry 16 as its heading, several take entry 11.
    if(this.expectedTokens.length == 1)
      message += encryptedStrings[16] + this.lineSeparator + encryptedStrings[15];
    else
      message += encryptedStrings[11] + this.lineSeparator + encryptedStrings[15];
    message += expected;
    
    return message;
  }
  
  /**
   * Same per-character rules as ParseError.escape, but with this class's table entries: entry 2
   * and entry 10 build the hexadecimal tail.
   */
  protected String escape(String string) {
    StringBuffer result = new StringBuffer();
    
    for (int i = 0; i < string.length(); i++){
	    switch (string.charAt(i)){
	    case '\0':
		    break;
	    case '\b':
	   		result.append(encryptedStrings[1]);
		    break;
	    case '\f':
	   		result.append(encryptedStrings[7]);
		    break;
	    case '\n':
	   		result.append(encryptedStrings[9]);
		    break;
	    case '\r':
	   		result.append(encryptedStrings[8]);
		    break;
	    case '\t':
	   		result.append(encryptedStrings[6]);
		    break;
	    case '\"':
	   		result.append(encryptedStrings[4]);
		    break;
	    case '\'':
	   		result.append(encryptedStrings[5]);
		    break;
	    case '\\':
	   		result.append(encryptedStrings[3]);
		    break;
	    default:
		    char ch;
		    if (((ch = string.charAt(i)) < 0x20) || (ch > 0x7e)) {
		    	String s = encryptedStrings[10] + Integer.toString(ch, 16);
		    	result.append(encryptedStrings[2] + s.substring(s.length() - 4, s.length()));
		    } else {
		    	result.append(ch);
		    }
		    break;
	    }
		}
    
    return result.toString();
  }

  // Decoding of the obfuscated string table.

  private static char[] toXorChars(String s) {
      char[] cs = s.toCharArray();
      int length = cs.length;
      int mask = '"';
      if (length == 1)
          cs[0] ^= mask;
      return cs;
  }

  /**
   * The masks by index modulo 5 are 0x7F, 'i', '3' and '~', with '"' for index 4, applied in place
   * before interning.
   */
  private static String decodeString(char[] cs) {
      int i = 0;
      int length = cs.length;
      while (i < length) {
          int mask = '"';
          switch (i % 5) {
              case 0:
                  mask = '\u007F';
                  break;
              case 1:
                  mask = 'i';
                  break;
              case 2:
                  mask = '3';
                  break;
              case 3:
                  mask = '~';
                  break;
          }
          cs[i] ^= mask;
          i++;
      }
      return new String(cs).intern();
  }	
}
