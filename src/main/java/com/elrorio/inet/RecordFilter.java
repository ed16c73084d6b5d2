package com.elrorio.inet;

/**
 * A transport message that a {@link PacketVisitor} can handle.
 */
public interface RecordFilter {

    boolean accept(PacketVisitor visitor);
}
