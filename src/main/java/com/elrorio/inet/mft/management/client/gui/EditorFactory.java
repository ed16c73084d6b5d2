/*
 * Declares an empty package-private class with no members.
 */
package com.elrorio.inet.mft.management.client.gui;

class EditorFactory {

}
