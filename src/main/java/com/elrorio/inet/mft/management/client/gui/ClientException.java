/*
 * Abstract checked exception type declaring no members beyond those of Exception.
 */
package com.elrorio.inet.mft.management.client.gui;

public abstract class ClientException extends Exception {
}
