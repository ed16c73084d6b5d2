/*
 * Boolean.valueOf gives true only for case-insensitive "true", otherwise false.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$BooleanCreator implements CreatorsValueFactory$Creator {
    public Object create(String value) {
        return Boolean.valueOf(value);
    }
}
