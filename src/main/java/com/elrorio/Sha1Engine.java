/*
 * Keeps the five 32-bit SHA-1 chaining words and updates them one 512-bit block at a time.
 * Sha1InputBuffer fills the first 16 words of an 80-int schedule and calls processBlock, which
 * expands the remaining words and runs the rounds. getH0 to getH4 read the state afterwards, and
 * reset restores the standard initial values so the engine can start another message.
 */
package com.elrorio;

 final class Sha1Engine implements Sha1Engine2 {

	/**
	 * Round function for steps 0 to 19: takes the bits of y where x is set and the bits of z
	 * elsewhere, written as ((y ^ z) & x) ^ z so no NOT is needed.
	 */
	private static int choose(int x, int y, int z) {
		return (y ^ z) & x ^ z;
	}

	private static int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Round function for steps 40 to 59: a result bit is set when at least two of x, y and z have
	 * it set.
	 */
	private static int majority(int x, int y, int z) {
		return x & y | x & z | y & z;
	}

	/**
	 * The same XOR as parity, used for steps 60 to 79.
	 */
	private static int parityFinal(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int hash0;
	private int hash1;
	private int hash2;
	private int hash3;
	private int hash4;

	public Sha1Engine() {
		this.reset();
	}

	public void reset() {
		hash0 = 0x67452301;
		hash1 = 0xefcdab89;
		hash2 = 0x98badcfe;
		hash3 = 0x10325476;
		hash4 = 0xc3d2e1f0;
	}

	// SHA-1 compression: expands the message schedule in place and runs the rounds
	public void processBlock(int[] w) {
        int counter = Md5Digest.counter;
        int t;
        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;
        int i = 0;
        while (i < w.length) {
            if (i >= 16) {
                // Schedule expansion for words 16 and up: the XOR of the words 3, 8, 14 and 16
                // places back, rotated left by one bit. The array must therefore hold 80 ints,
                // with words 0 to 15 filled before the call.
                t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
                w[i] = BitUtil.rotateLeft(t, 1);
            }
            // The step function and constant are chosen by the range of i, and the labelled block
            // is left once the matching range has set t.
            round : {
                if (i < 20) {
                    t = BitUtil.rotateLeft(a, 5) + Sha1Engine.choose(b, c, d) + e + w[i] + 0x5a827999;
                    if (counter == 0) break round;
                }
                if (i < 40) {
                    t = BitUtil.rotateLeft(a, 5) + Sha1Engine.parity(b, c, d) + e + w[i] + 0x6ed9eba1;
                    if (counter == 0) break round;
                }
                if (i < 60) {
                    // Subtracting 0x70e44324 equals adding 0x8f1bbcdc in wrapping 32-bit
                    // arithmetic, and subtracting 0x359d3e2a equals adding 0xca62c1d6.
                    t = BitUtil.rotateLeft(a, 5) + Sha1Engine.majority(b, c, d) + e + w[i] - 0x70e44324;
                    if (counter != 0) {
                        t = BitUtil.rotateLeft(a, 5) + Sha1Engine.parityFinal(b, c, d) + e + w[i] - 0x359d3e2a;
                    }
                } else {
                    t = BitUtil.rotateLeft(a, 5) + Sha1Engine.parityFinal(b, c, d) + e + w[i] - 0x359d3e2a;
                }
            }
            // Shifts the working variables down one place, rotating b left by 30 bits into c.
            e = d;
            d = c;
            c = BitUtil.rotateLeft(b, 30);
            b = a;
            a = t;
            ++i;
            if (counter != 0) break;
        }
        // Feed-forward: adds the block result into the chaining words, with int overflow wrapping
        // as modulo-2^32 addition.
        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
    }

	public int getH0() {
		return hash0;
	}

	public int getH1() {
		return hash1;
	}

	public int getH2() {
		return hash2;
	}

	public int getH3() {
		return hash3;
	}

	public int getH4() {
		return hash4;
	}

}
