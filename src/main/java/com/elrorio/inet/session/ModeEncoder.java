package com.elrorio.inet.session;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;

/**
 * Encodes terminal modes for an SSH pty request: opcode byte and uint32 value for each
 * mode that every policy permits, ended by TTY_OP_END (0).
 */
public class ModeEncoder {
  private static final int TTY_OP_END = 0;

  private final AccessPolicy[] policies;

  public ModeEncoder(AccessPolicy[] policies) {
    Assert.notNull(policies);
    this.policies = (AccessPolicy[]) policies.clone();
  }

  public byte[] encode(ModeOption[] options) {
    Assert.notNull(options);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < options.length; i++) {
      if (permitted(options[i])) {
        long value = options[i].getValue();
        out.write(options[i].getOpcode());
        out.write((int) (value >>> 24) & 0xff);
        out.write((int) (value >>> 16) & 0xff);
        out.write((int) (value >>> 8) & 0xff);
        out.write((int) value & 0xff);
      }
    }
    out.write(TTY_OP_END);
    return out.toByteArray();
  }

  private boolean permitted(ModeOption option) {
    for (int i = 0; i < policies.length; i++) {
      if (!policies[i].permits(option)) {
        return false;
      }
    }
    return true;
  }
}
