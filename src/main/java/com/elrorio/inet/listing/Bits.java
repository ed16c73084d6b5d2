package com.elrorio.inet.listing;

/**
 * The flag bits of an access control entry of SFTP file attributes (0x01 to 0x40).
 *
 * @see Entry
 */
public class Bits {

    private boolean flagBit1;
    private boolean flagBit2;
    private boolean flagBit4;
    private boolean flagBit8;
    private boolean flagBit16;
    private boolean flagBit32;
    private boolean flagBit64;

    public boolean isFlagBit1() {
        return flagBit1;
    }

    public void setFlagBit1(boolean flagBit1) {
        this.flagBit1 = flagBit1;
    }

    public boolean isFlagBit2() {
        return flagBit2;
    }

    public void setFlagBit2(boolean flagBit2) {
        this.flagBit2 = flagBit2;
    }

    public boolean isFlagBit4() {
        return flagBit4;
    }

    public void setFlagBit4(boolean flagBit4) {
        this.flagBit4 = flagBit4;
    }

    public boolean isFlagBit8() {
        return flagBit8;
    }

    public void setFlagBit8(boolean flagBit8) {
        this.flagBit8 = flagBit8;
    }

    public boolean isFlagBit16() {
        return flagBit16;
    }

    public void setFlagBit16(boolean flagBit16) {
        this.flagBit16 = flagBit16;
    }

    public boolean isFlagBit32() {
        return flagBit32;
    }

    public void setFlagBit32(boolean flagBit32) {
        this.flagBit32 = flagBit32;
    }

    public boolean isFlagBit64() {
        return flagBit64;
    }

    public void setFlagBit64(boolean flagBit64) {
        this.flagBit64 = flagBit64;
    }
}
