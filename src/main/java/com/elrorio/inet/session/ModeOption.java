package com.elrorio.inet.session;

/**
 * One terminal mode of an SSH pty request: its opcode and value.
 */
public interface ModeOption {

  int getOpcode();

  long getValue();
}
