package com.elrorio.inet;

/**
 * Marker interface.
 */
public interface ProtocolMarker {
}
