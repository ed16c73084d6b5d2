/*
 * Holds a named packet: the name as encoded bytes, a body, the owning connection and a sequence
 * number that can be changed. toFrame packs the name and body as two length-prefixed arrays into a
 * Packet and copies the sequence number across.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class Packet2 {

  private final ConnectionContext connection;
  private long sequenceNumber;
  private final byte[] nameBytes;
  private final byte[] body;

  private static final String[] strings = new String[]{
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars(""))
  };

  /**
   * None of the three arguments may be null. The arrays are kept as given.
   */
  public Packet2(ConnectionContext connection, byte[] nameBytes, byte[] body) {
    Assert.notNull(connection);
    this.connection = connection;
    Assert.notNull(nameBytes);
    this.nameBytes = nameBytes;
    Assert.notNull(body);
    this.body = body;
  }

  /**
   * Encodes the name with the charset name held in strings[0]. getName decodes with the same name,
   * so the two match.
   */
  public Packet2(ConnectionContext connection, String name, byte[] body) {
    this(connection, StringTools.encode(name, strings[0]), body);
  }

  public ConnectionContext getConnection() {
    return connection;
  }

  public long getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(long sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public byte[] getNameBytes() {
    return nameBytes;
  }

  public String getName() {
    return StringTools.decode(nameBytes, strings[0]);
  }

  public byte[] getBody() {
    return body;
  }

  /**
   * Writes the name first and the body second, each length-prefixed. The sequence number at the
   * time of the call is copied into the Packet. Any failure is rethrown unchecked.
   */
  public Packet toFrame() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ByteArrayCodec.writeBytes(nameBytes, out);
      ByteArrayCodec.writeBytes(body, out);
      Packet response = new Packet(connection, out.toByteArray());
      response.setSequenceNumber(sequenceNumber);
      return response;

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Shows the sequence number, the decoded name and the body formatted by HexFormat.
   */
  @Override
  public String toString() {
    return strings[2] + sequenceNumber + strings[3] + getName() + strings[1] + HexFormat.formatData(body);
  }

    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6f;
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; i++) {
            cs[i] ^= switch (i % 5) {
                case 0 -> 'X';
                case 1 -> '*';
                case 2 -> '-';
                case 3 -> '|';
                default -> 'o';
            };
        }
        return new String(cs).intern();
    }
}
