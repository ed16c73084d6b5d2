package com.elrorio.inet;

public final class NullHandler implements ProtocolMarker {
}
