package com.elrorio.inet.mft.management.descriptors;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.TaggedProperties;

import org.junit.Test;

public class HttpConfigurationTest {

    // The server's default configuration (no languages set) takes the default texts without failing.
    @Test
    public void defaultConfigurationTakesTheDefaultTexts() {
        HttpConfiguration configuration = new HttpConfiguration();
        TaggedProperties defaults = new TaggedProperties();
        defaults.put("title", "Files");
        configuration.correctLanguages(defaults);
        assertEquals(0, configuration.getLanguages().length);
    }
}
