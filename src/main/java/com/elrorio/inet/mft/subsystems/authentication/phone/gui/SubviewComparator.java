/*
 * Orders handlers by name with String.compareTo, which is case-sensitive, so B sorts before a; a
 * handler with a null name throws.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceHandler;

import java.util.Comparator;

class SubviewComparator implements Comparator<ServiceHandler> {
    public int compare(ServiceHandler first, ServiceHandler second) {
        return first.getName().compareTo(second.getName());
    }
}
