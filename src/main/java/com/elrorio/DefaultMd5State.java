package com.elrorio;

/**
 * The MD5 compression function (RFC 1321).
 */
public class DefaultMd5State implements Md5State {

    private static final int[] SHIFTS = {
        7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
        5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
        4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
        6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    private static final int[] CONSTANTS = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            CONSTANTS[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private int a;
    private int b;
    private int c;
    private int d;

    public DefaultMd5State() {
        reset();
    }

    public void reset() {
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
    }

    public void processBlock(int[] block) {
        int aa = a;
        int bb = b;
        int cc = c;
        int dd = d;
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            if (i < 16) {
                f = (bb & cc) | (~bb & dd);
                g = i;
            } else if (i < 32) {
                f = (dd & bb) | (~dd & cc);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = bb ^ cc ^ dd;
                g = (3 * i + 5) & 15;
            } else {
                f = cc ^ (bb | ~dd);
                g = (7 * i) & 15;
            }
            int temp = dd;
            dd = cc;
            cc = bb;
            bb = bb + Integer.rotateLeft(aa + f + CONSTANTS[i] + block[g], SHIFTS[i]);
            aa = temp;
        }
        a += aa;
        b += bb;
        c += cc;
        d += dd;
    }

    public int getWord0() {
        return a;
    }

    public int getWord1() {
        return b;
    }

    public int getWord2() {
        return c;
    }

    public int getWord3() {
        return d;
    }

}
