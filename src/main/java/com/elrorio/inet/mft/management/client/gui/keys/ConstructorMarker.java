/*
 * Empty type that DuplicateKeyException accepts as an extra constructor argument.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

class ConstructorMarker {
}
