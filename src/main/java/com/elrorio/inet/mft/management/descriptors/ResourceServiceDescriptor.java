package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService$Exporter;
import com.elrorio.inet.mft.resources.ResourceService$Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor, ResourceService$Importer, ResourceService$Exporter {

    private ResourceDescriptor[] descriptors;

    private static final String text;


    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
        setDescriptors(descriptors);
    }

    public ResourceServiceDescriptor() {
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor prefs) {
        this(prefs.getDescriptors().clone());
    }

    public ResourceDescriptor[] getDescriptors() {
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);

        this.descriptors = descriptors;
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        text = xorDecode(toXorChars(""));
    }

private static char[] toXorChars(String key) {
    char[] xorChars = key.toCharArray();
    if (xorChars.length == 1) {
        xorChars[0] ^= '\u000e';
    }

    return xorChars;
}

private static String xorDecode(char[] xorChars) {
    char[] result = xorChars;

    for(int i = 0; i < result.length; ++i) {
        char[] target = result;
        int index = i;
        char current = result[i];
        short mask;
        switch(i % 5) {
            case 0:
                mask = 80;
                break;
            case 1:
                mask = 104;
                break;
            case 2:
                mask = 91;
                break;
            case 3:
                mask = 71;
                break;
            default:
                mask = '\u000e';
        }
        target[index] = (char)(current ^ mask);
    }

    return (new String(result)).intern();
}

}
