package com.elrorio.inet;

public final class NoOpHandler implements ProtocolMarker {
}
