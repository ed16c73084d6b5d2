/*
 * Parses decimal text to Long; bad or out-of-range text throws NumberFormatException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$LongCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return new Long(value);
    }
}
