package com.elrorio.inet;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class AlgorithmRegistryTest {

    @Test
    public void unregisteredSelectedNameIsNoLongerListed() {
        AlgorithmRegistry registry = new AlgorithmRegistry();
        registry.registerKex("zlib-test", DeflateTransform.class);
        registry.setKexName("zlib-test");
        registry.unregisterKex("zlib-test");

        assertFalse(Arrays.asList(registry.listKexNames().getTokens()).contains("zlib-test"));
    }
}
