/*
 * Parses decimal text to Integer; bad or out-of-range text throws NumberFormatException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$IntegerCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return new Integer(value);
    }
}
