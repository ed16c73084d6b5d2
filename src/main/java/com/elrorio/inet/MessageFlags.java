package com.elrorio.inet;

/**
 * Static switch read by the SFTP client messages.
 */
public class MessageFlags {
    public static boolean shortCircuit = false;
}
