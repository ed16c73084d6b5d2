package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * A field whose value is one of the given variants.
 */
public class ChoiceField implements FieldType {

	private String[] variants;
	private boolean optional;

	public ChoiceField(String[] variants) {
		Assert.notNull(variants);
		this.variants = variants;
	}

	/**
	 * Creates a choice without variants, to be filled in where it is edited.
	 *
	 * @param optional whether the value may be left unset
	 */
	public ChoiceField(boolean optional) {
		this(new String[0]);
		this.optional = optional;
	}

	/**
	 * Creates a choice of the whole numbers from <code>from</code> to <code>to</code>, both included.
	 */
	public static ChoiceField createRangeChoice(int from, int to) {
		Assert.greaterOrEqual(to, from, null);
		String[] variants = new String[to - from + 1];
		for (int i = 0; i < variants.length; i++) {
			variants[i] = String.valueOf(from + i);
		}
		return new ChoiceField(variants);
	}

	public void setVariants(String[] variants) {
		Assert.notNull(variants);
		this.variants = variants;
	}

	public String[] getVariants() {
		return variants;
	}

	public boolean isOptional() {
		return optional;
	}

}
