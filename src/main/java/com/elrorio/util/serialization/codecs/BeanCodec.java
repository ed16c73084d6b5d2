/*
 * Holds what every bean codec shares, a bean class, a name and its own copy of an attribute map,
 * and leaves read and write to subclasses; getAttributes returns a fresh copy, so callers can't
 * alter the stored map.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Base codec for beans of a given class.
 */
public abstract class BeanCodec implements DataCodec {
	protected final String name;
	protected final Class beanClass;
	protected final Map attributes;

	public BeanCodec(Class beanClass, String name, Map attributes) {
		boolean sharedFlag = Int32Codec.sharedFlag;
		Assert.notNull(name);
		this.beanClass = beanClass;
		Assert.notNull(beanClass);
		this.name = name;
		// Copying keeps later changes to the caller's map out of this codec; a null map makes the
		// HashMap constructor throw NullPointerException.
		this.attributes = new HashMap(attributes);
		if (sharedFlag) {
			AbstractEvent.counter++;
		}
	}

	public String getName() {
		return name;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public Map getAttributes() {
		return new HashMap(attributes);
	}
}
