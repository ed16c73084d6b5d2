/*
 * Parses decimal text to Byte; bad or out-of-range text throws NumberFormatException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$ByteCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return new Byte(value);
    }
}
