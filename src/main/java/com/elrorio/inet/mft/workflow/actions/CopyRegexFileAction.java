/*
 * Copies a set of source files into one destination with FileCopier.copyFiles and lists their
 * paths in the result message. The class adds only the description and performAction, which
 * receives the sources and the destination as arguments from its AbstractRegexFileAction
 * superclass.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;

import java.io.File;

public class CopyRegexFileAction extends AbstractRegexFileAction {

	private static final String DESCRIPTION;

	// XOR mask applied to the encoded string constants, cycled by position
	private static final int[] MASK = { 93, 111, 2, 116, 116 };

	private static final String[] strings;

	static {
		String[] values = new String[3];

		DESCRIPTION = unscramble(scramble(""));
		values[0] = unscramble(scramble(""));
		values[1] = unscramble(scramble(""));
		values[2] = unscramble(scramble(""));
		strings = values;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	protected void performAction(File[] sources, File destination) throws Exception {
		FileCopier copier = new FileCopier();
		copier.copyFiles(sources, destination);
		// The message is strings[0], then the result of getFilePathes for all sources given
		// strings[1], then strings[2].
		resultMessage = strings[0] + getFilePathes(sources, strings[1]) + strings[2];
	}

	/**
	 * The mask value is XORed without a char cast, but the compound assignment narrows the result
	 * to char, so this behaves like the other actions.
	 */
	private static String unscramble(final char[] source) {
		for (int counter = 0, max = source.length; max > counter; ++counter) {
			source[counter] ^= MASK[counter % MASK.length];
		}
		return (new String(source)).intern();
	}

	private static char[] scramble(String sourceString) {
		final char[] source = sourceString.toCharArray();
		if (source.length == 1) {
			source[0] ^= 116;
		}
		return source;
	}
}
