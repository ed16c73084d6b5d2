package com.elrorio;

import java.io.File;

/**
 * Tells that a file was copied.
 */
public class CopyEvent {

	private final File source;
	private final File target;

	public CopyEvent(File source, File target) {
		this.source = source;
		this.target = target;
	}

	public File getSource() {
		return source;
	}

	public File getTarget() {
		return target;
	}

}
