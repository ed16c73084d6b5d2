/*
 * Checked exception with no message, thrown by assertNotRepeated.
 */
package com.elrorio.inet.mft.management.descriptors;

public final class PasswordServiceDescriptor$PasswordRepeatedException extends Exception {

}
