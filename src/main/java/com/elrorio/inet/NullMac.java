/*
 * MAC that does nothing. The engine ignores its key and input and returns a zero-length result,
 * and as a subsystem handler it reports a key length of zero and returns a NullSink for any key.
 */
package com.elrorio.inet;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public class NullMac extends MacSpi implements SubsystemHandler {
    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec algorithmParameterSpec) {

    }

    @Override
    protected void engineUpdate(byte b) {

    }

    @Override
    protected void engineUpdate(byte[] bytes, int offset, int length) {

    }

    @Override
    protected byte[] engineDoFinal() {
        return new byte[0];
    }

    @Override
    protected void engineReset() {

    }

    @Override
    protected int engineGetMacLength() {
        return 0;
    }

    public int getKeyLength() {
        return 0;
    }

    public ByteSink create(byte[] key) {
        return new NullSink();
    }
}
