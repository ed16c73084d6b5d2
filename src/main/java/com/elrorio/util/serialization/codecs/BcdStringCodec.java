/*
 * Declares an empty public class with no fields, methods or codec behaviour.
 */
package com.elrorio.util.serialization.codecs;

public class BcdStringCodec {
}
