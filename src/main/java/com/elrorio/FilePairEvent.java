/*
 * Event pairing a source file with the file produced from it. LineEndingConverter fires it with
 * its output file, which for an in-place run is the temporary file.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

public class FilePairEvent extends EventObject {
	public FilePairEvent(Object source, File src, File tgt) {
		super(source);
		this.sourceFile = src;
		this.targetFile = tgt;
	}

        private File sourceFile;
        private File targetFile;

        public File getSourceFile() {
		return sourceFile;
	}

        public File getTargetFile() {
		return targetFile;
	}
}
