/*
 * Marker type for message handlers; it declares no methods.
 */
package com.elrorio.inet.mft.management.common;

public interface ManagerMsg$MessageHandler {
}
