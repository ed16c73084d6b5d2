/*
 * Parses decimal text to Short; bad or out-of-range text throws NumberFormatException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$ShortCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return new Short(value);
    }
}
