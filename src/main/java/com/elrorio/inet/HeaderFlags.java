package com.elrorio.inet;

/**
 * The permission flags of a listed entry as {@link HeaderCodec} formats them: one letter each
 * (a, c, d, e, f, l, m, p, r, w).
 *
 * @see HeaderFields
 */
public final class HeaderFlags {
    private boolean flagA;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagF;
    private boolean flagL;
    private boolean flagM;
    private boolean flagP;
    private boolean flagR;
    private boolean flagW;

    public boolean isFlagA() {
        return flagA;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public boolean isFlagD() {
        return flagD;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public boolean isFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }

    public boolean isFlagF() {
        return flagF;
    }

    public void setFlagF(boolean flagF) {
        this.flagF = flagF;
    }

    public boolean isFlagL() {
        return flagL;
    }

    public void setFlagL(boolean flagL) {
        this.flagL = flagL;
    }

    public boolean isFlagM() {
        return flagM;
    }

    public void setFlagM(boolean flagM) {
        this.flagM = flagM;
    }

    public boolean isFlagP() {
        return flagP;
    }

    public void setFlagP(boolean flagP) {
        this.flagP = flagP;
    }

    public boolean isFlagR() {
        return flagR;
    }

    public void setFlagR(boolean flagR) {
        this.flagR = flagR;
    }

    public boolean isFlagW() {
        return flagW;
    }

    public void setFlagW(boolean flagW) {
        this.flagW = flagW;
    }
}
