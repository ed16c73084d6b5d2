/*
 * Makes sure a directory exists at the configured path, creating any missing parent directories.
 * execute counts an existing directory as success. It throws IOException when creation fails or
 * when a regular file occupies the path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {

	private static final String DESCRIPTION;
	private static final PropertyDescriptor[] DESCRIPTORS;

	private String directory;

	// XOR mask applied to the encoded string constants, cycled by position
	private static final int[] MASK = { 45, 120, 76, 115, 91 };

	/**
	 * strings[0] prefixes both failure messages, while strings[2] and strings[1] surround the path
	 * in the success message.
	 */
	private static final String[] strings;

	static {
		String[] values = new String[3];
		DESCRIPTION = unscramble(scramble(""));
		values[0] = unscramble(scramble(""));
		values[1] = unscramble(scramble(""));
		values[2] = unscramble(scramble(""));

		strings = values;

		DESCRIPTORS = new PropertyDescriptor[] {
				new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
				LOG_ACTION_DESCRIPTOR
		};
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}


	public String getDirectory() {
		return directory;
	}


	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		this.directory = directory;
	}


	@Override
	protected void execute() throws Exception {
		File file = new File(directory);
		if(!file.exists()){
			// mkdirs also creates missing parents, so a path a/b/c succeeds when only a exists. It
			// returns false when the directory could not be created.
			if(!file.mkdirs()){
				throw new IOException(strings[0] + file.getAbsolutePath());
			}
		}else if(file.isFile()){
			// A regular file at the path cannot serve as the directory, so it is reported with the
			// same prefix as a failed creation.
			throw new IOException(strings[0] + file.getAbsolutePath());
		}
		// This line is reached both when the directory was just created and when it already
		// existed as a directory.
		resultMessage = new StringBuilder().append(strings[2])
				.append(file.getAbsolutePath()).append(strings[1])
				.toString();
	}


	private static String unscramble(final char[] source) {
		for (int counter = 0, max = source.length; max > counter; ++counter) {
			source[counter] ^= (char) MASK[counter % MASK.length];
		}
		return (new String(source)).intern();
	}


	private static char[] scramble(String sourceString) {
		final char[] source = sourceString.toCharArray();
		if (source.length == 1) {
			source[0] ^= 91;
		}
		return source;
	}
}
