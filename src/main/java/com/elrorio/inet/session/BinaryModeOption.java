package com.elrorio.inet.session;

/**
 * The output newline mapping of the remote terminal (ONLCR): off in binary mode, so the
 * bytes arrive as sent.
 */
public class BinaryModeOption implements ModeOption {
  private static final int ONLCR = 71;

  private final boolean binary;

  public BinaryModeOption(boolean binary) {
    this.binary = binary;
  }

  public int getOpcode() {
    return ONLCR;
  }

  public long getValue() {
    return binary ? 0L : 1L;
  }
}
