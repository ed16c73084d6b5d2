package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * One line of an FTP server reply: its three-digit code, whether more lines of the reply follow
 * ("123-" first lines and the uncoded lines within a multi-line reply) and its text.
 */
public class Reply
{
  private final String line;
  private final int code;
  private final boolean continued;

  private Reply(String line)
  {
    this.line = line;
    int value = -1;
    if (line.length() >= 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
        && Character.isDigit(line.charAt(2)))
      value = Integer.parseInt(line.substring(0, 3));
    code = value;
    continued = value < 0 || (line.length() > 3 && line.charAt(3) == '-');
  }

  /** Reads the next reply line. */
  public static Reply read(BufferedReader reader) throws IOException
  {
    String line = reader.readLine();
    if (line == null)
      throw new IOException("connection closed");
    return new Reply(line);
  }

  /** The reply code, -1 for a line without one. */
  public int getCode()
  {
    return code;
  }

  /** The text after the code. */
  public String getText()
  {
    return code < 0 ? line : line.substring(Math.min(4, line.length()));
  }

  public boolean isContinued()
  {
    return continued;
  }

  /** A transient (4xx) or permanent (5xx) failure. */
  public boolean isNegative()
  {
    return code >= 400;
  }

  @Override
  public String toString()
  {
    return line;
  }
}
