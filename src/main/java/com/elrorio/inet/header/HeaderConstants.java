/*
 * Shared line-break string and single-byte forms of CR, LF, tab, space, colon, semicolon, equals
 * and question mark, inherited by the header classes that compare raw bytes.
 */
package com.elrorio.inet.header;

//@formatter:off
public interface HeaderConstants {

    String CRLF = "\r\n";

    byte CR = (byte) '\r';

    byte LF = (byte) '\n';

    byte TAB = (byte) '\t';

    byte SPACE = (byte) ' ';

    byte COLON = (byte) ':';

    byte SEMICOLON = (byte) ';';

    byte EQUALS = (byte) '=';

    byte QUESTION_MARK = (byte) '?';
}
//@formatter:on
