/*
 * Escapes text for LDAP distinguished names and search filters by replacing special characters
 * with entries from a static replacement table, and closes JNDI contexts and enumerations while
 * discarding any error. The static initializer builds that table once by passing each entry
 * through decodeChars and then decodeString, so both escape methods depend on it. Each escape call
 * builds a fresh StringBuffer and keeps no state between calls.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LDAPTools {

	/**
	 * Copies the name one character at a time and swaps backslash, comma, plus, double quote,
	 * less-than, greater-than and semicolon for their table entries. A leading and a trailing
	 * space get extra backslashes. For example, " a " becomes "\ a\ ". An empty input returns an
	 * empty string.
	 */
	public static String escapeDN(String dn) {
		StringBuffer buf = new StringBuffer();
		// The leading check runs before the loop, so the backslash lands in front of the first
		// character.
		boolean needESC = (dn.length() > 0 && (dn.charAt(0) == ' ' || dn.charAt(0) == '#'));
		if (needESC)
			buf.append('\\');
		for (int i = 0; i < dn.length(); i++) {

			char c = dn.charAt(i);
			switch (c) {
				case '\\' :
					buf.append(encodedStrings[9]);
					break;
				case ',' :
					buf.append(encodedStrings[11]);
					break;
				case '+' :
					buf.append(encodedStrings[5]);
					break;
				case '"' :
					buf.append(encodedStrings[7]);
					break;
				case '<' :
					buf.append(encodedStrings[8]);
					break;
				case '>' :
					buf.append(encodedStrings[10]);
					break;
				case ';' :
					buf.append(encodedStrings[6]);
					break;
				default :
					buf.append(c);
			}
		}
		// A trailing space was copied through unchanged and is the buffer's last character.
		// Inserting at length-1 puts the backslash directly before it. A one-character " " is
		// already handled by the leading check.
		if (dn.length() > 1 && dn.charAt(dn.length()-1) == ' ')
		{
		    buf.insert(buf.length()-1, '\\');
		}
		return buf.toString();
	}
	
	/**
	 * Swaps NUL, backslash and both parentheses and asterisk for table entries and copies every
	 * other character unchanged. Unlike escapeDN, it does no leading or trailing handling.
	 */
	public static String escapeFilter(String f)
	{
	    StringBuffer buf = new StringBuffer();
	    
	    for (int i = 0; i < f.length(); i++) {

			char c = f.charAt(i);
			switch (c) {
			case 0:
			    buf.append(encodedStrings[4]);
			    break;
				case '\\' :
				    buf.append(encodedStrings[0]);
					break;
				case '(' :
				    buf.append(encodedStrings[3]);
				    break;
				case ')' :
				    buf.append(encodedStrings[1]);
				    break;
				case '*' :
				    buf.append(encodedStrings[2]);
				    break;
				default :
					buf.append(c);
			}
		}
	    
		return buf.toString();
	}
	
	/**
	 * A null context is a no-op. Any Throwable from close, including Errors, is caught and
	 * dropped, so this never throws.
	 */
	public static void close(Context toc)
	{
		if (toc == null) return;
		try
		{
			toc.close();
		}
		catch(Throwable t)
		{
		}
	}

	/**
	 * Same null and error handling as the Context overload, for enumerations.
	 */
	public static void close(NamingEnumeration ne)
	{
		if (ne == null) return;
		try
		{
			ne.close();
		}
		catch(Throwable t)
		{
		}
	}
	
	public static boolean stopAfterFirst = false;
	
	/**
	 * The private constructor stops instances from being created. Only the static members are
	 * used.
	 */
	private LDAPTools() {
	}
	static {
		encodedStrings = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
	}

	// first stage of the string table decoding
	private static char[] decodeChars(String chars) {
		// A one-character input is XORed with 'b'. Longer inputs come back as an unchanged copy.
		char v[] = chars.toCharArray();
		if (v.length == 1) {
			v[0] = (char) (v[0] ^ 'b');
		}
		return v;
	}

	// second stage: XOR with a five-character key
	private static String decodeString(char v[]) {
		// The array is changed in place. The key index is i % 5, so index 7 uses key slot 2 ('(')
		// and index 10 uses slot 0 again.
		int i = 0;
		for (int length = v.length; i < length; i++) {
			switch (i % 5) {
			case 0: // '\0'
				v[i] = (char) (v[i] ^ 'L');
				break;

			case 1: // '\001'
				v[i] = (char) (v[i] ^ '\003');
				break;

			case 2: // '\002'
				v[i] = (char) (v[i] ^ '(');
				break;

			case 3: // '\003'
				v[i] = (char) (v[i] ^ 'Z');
				break;

			case 4: // '\004'
				v[i] = (char) (v[i] ^ 'b');
				break;
			}
		}

		return (new String(v)).intern();
	}

	private static final String encodedStrings[];
}
