/*
 * Maps a handler to its name; the phone panel uses it to build the name keys of its handler map.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.util.functor.UnaryFunction;

class SubviewName extends UnaryFunction<ServiceHandler, String> {
    @Override
    public String evaluate(ServiceHandler serviceHandler) {
        return serviceHandler.getName();
    }
}
