/*
 * Turns filled-in template text into a typed value for CreatorsValueFactory.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public interface CreatorsValueFactory$Creator {

    Object create(String value);
}
