package com.elrorio.inet;

/**
 * A block cipher symmetric key operation.
 */
public interface BlockTransform {

	/**
	 * Returns the block size, in bytes.
	 * 
	 * @return the size.
	 */
	int getBlockSize();

	/**
	 * Transforms the input data, starting at <code>iOff</code> for <code>len</code> bytes, and
	 * stores it in <code>out</code> at <code>outOffset</code>.
	 * 
	 * @param in the input data.
	 * @param iOff the input offset.
	 * @param len the length.
	 * @param out the output buffer.
	 * @param outOff the output offset.
	 */
	void transform(byte[] in, int iOff, int len, byte[] out, int outOff);

}
