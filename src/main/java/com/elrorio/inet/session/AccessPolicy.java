package com.elrorio.inet.session;

/**
 * Decides which terminal modes a {@link ModeEncoder} may put into a pty request.
 */
public interface AccessPolicy {

  boolean permits(ModeOption option);
}
