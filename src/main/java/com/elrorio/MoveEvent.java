package com.elrorio;

import java.io.File;

/**
 * Tells that a file was moved.
 */
public class MoveEvent {

	private final File source;
	private final File target;

	public MoveEvent(File source, File target) {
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
