package com.elrorio.util.serialization.codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Bean codec stub: writing does nothing and reading yields null.
 */
public class ReflectionBeanCodec extends BeanCodec {

	public ReflectionBeanCodec(Class beanClass, String name, Map attributes) {
		super(beanClass, name, attributes);
	}

	public ReflectionBeanCodec write(Object data, OutputStream outputStream) throws IOException {
		return this;
	}

	/**
	 * @see DataCodec#read(InputStream) 
	 */
	public Object read(InputStream inputStream) throws IOException {
		return null;
	}
}
