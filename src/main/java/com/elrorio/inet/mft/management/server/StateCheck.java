/*
 * Package-private contract for objects that report whether they are enabled.
 */
package com.elrorio.inet.mft.management.server;

interface StateCheck {

    boolean isEnabled();

}
