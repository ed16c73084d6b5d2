package com.elrorio.inet.listing;

/**
 * Creation mode of an SFTP file open: the create/truncate/exclusive bits of the open flags word.
 * As the access mask of an access control entry ({@link Entry}) it holds one option per right
 * (rights that share a bit for files and directories have an option each).
 */
public class Flags {

    private final int value;

    private boolean optA1;
    private boolean optB1;
    private boolean optC2;
    private boolean optD2;
    private boolean optE4;
    private boolean optF4;
    private boolean optG8;
    private boolean optH16;
    private boolean optI32;
    private boolean optJ64;
    private boolean optK128;
    private boolean optL256;
    private boolean optM65536;
    private boolean optN131072;
    private boolean optO262144;
    private boolean optP524288;
    private boolean optQ1048576;

    public Flags(int value) {
        this.value = value;
    }

    public Flags() {
        this(0);
    }

    public int getValue() {
        return value;
    }

    public boolean isOptA1() {
        return optA1;
    }

    public void setOptA1(boolean optA1) {
        this.optA1 = optA1;
    }

    public boolean isOptB1() {
        return optB1;
    }

    public void setOptB1(boolean optB1) {
        this.optB1 = optB1;
    }

    public boolean isOptC2() {
        return optC2;
    }

    public void setOptC2(boolean optC2) {
        this.optC2 = optC2;
    }

    public boolean isOptD2() {
        return optD2;
    }

    public void setOptD2(boolean optD2) {
        this.optD2 = optD2;
    }

    public boolean isOptE4() {
        return optE4;
    }

    public void setOptE4(boolean optE4) {
        this.optE4 = optE4;
    }

    public boolean isOptF4() {
        return optF4;
    }

    public void setOptF4(boolean optF4) {
        this.optF4 = optF4;
    }

    public boolean isOptG8() {
        return optG8;
    }

    public void setOptG8(boolean optG8) {
        this.optG8 = optG8;
    }

    public boolean isOptH16() {
        return optH16;
    }

    public void setOptH16(boolean optH16) {
        this.optH16 = optH16;
    }

    public boolean isOptI32() {
        return optI32;
    }

    public void setOptI32(boolean optI32) {
        this.optI32 = optI32;
    }

    public boolean isOptJ64() {
        return optJ64;
    }

    public void setOptJ64(boolean optJ64) {
        this.optJ64 = optJ64;
    }

    public boolean isOptK128() {
        return optK128;
    }

    public void setOptK128(boolean optK128) {
        this.optK128 = optK128;
    }

    public boolean isOptL256() {
        return optL256;
    }

    public void setOptL256(boolean optL256) {
        this.optL256 = optL256;
    }

    public boolean isOptM65536() {
        return optM65536;
    }

    public void setOptM65536(boolean optM65536) {
        this.optM65536 = optM65536;
    }

    public boolean isOptN131072() {
        return optN131072;
    }

    public void setOptN131072(boolean optN131072) {
        this.optN131072 = optN131072;
    }

    public boolean isOptO262144() {
        return optO262144;
    }

    public void setOptO262144(boolean optO262144) {
        this.optO262144 = optO262144;
    }

    public boolean isOptP524288() {
        return optP524288;
    }

    public void setOptP524288(boolean optP524288) {
        this.optP524288 = optP524288;
    }

    public boolean isOptQ1048576() {
        return optQ1048576;
    }

    public void setOptQ1048576(boolean optQ1048576) {
        this.optQ1048576 = optQ1048576;
    }
}
