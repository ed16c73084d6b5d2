/*
 * Maps a ResourceDescriptor to its name for code that expects a UnaryFunction; the event passed to
 * the constructor is stored but not used by evaluate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourceDescriptor;

class NameTransform extends UnaryFunction<ResourceDescriptor, String> {

    final ResourceEvent2 event;

    NameTransform(ResourceEvent2 event) {
        this.event = event;
    }

    @Override
    public String evaluate(ResourceDescriptor target) {

        return target.getName();
    }
}
