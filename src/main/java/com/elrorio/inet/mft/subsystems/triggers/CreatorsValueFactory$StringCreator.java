/*
 * Returns the text unchanged, so it is already a String value.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$StringCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return value;
    }
}
