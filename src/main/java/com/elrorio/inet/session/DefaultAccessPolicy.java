package com.elrorio.inet.session;

/**
 * Permits the terminal modes defined by the SSH protocol (opcodes 1 to 159).
 */
public class DefaultAccessPolicy implements AccessPolicy {
  private static final int FIRST_OPCODE = 1;
  private static final int LAST_OPCODE = 159;

  public boolean permits(ModeOption option) {
    return option.getOpcode() >= FIRST_OPCODE && option.getOpcode() <= LAST_OPCODE;
  }
}
