/*
 * Marker interface with no members that bounds Visitable's visitor type.
 */
package com.elrorio.util;

public interface Visitable$VisitorBase {
}
