/*
 * Models one domain's configuration: a name, a description, a map of extended options, and two
 * lists of ServiceDescriptor and Configuration objects. Identity rests on the name alone: equals,
 * hashCode and compareTo all look only at names, so two descriptors with the same name but
 * different contents are equal and compare as 0. The no-argument constructor leaves every field
 * null; the getters then return empty values and the add methods create lists on first use, so
 * either constructor can be followed by any getter or adder. String constants and toString labels
 * come from a five-key XOR routine run at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a domain configuration.
 */

public class DomainDescriptor implements Comparable {
    /**
     * Creates new <code>DomainDescriptor</code>.
     */
    public DomainDescriptor(String aName, String aDescription) {
        // Only this constructor creates the option map and both lists up front, then runs setName
        // and setDescription with their null assertions.
        options = new HashMap();
        serviceDescriptors = CollectionTools.newLinkedList();
        configurations = CollectionTools.newLinkedList();
        setName(aName);
        setDescription(aDescription);
    }

    /**
     * Creates new <code>DomainDescriptor</code>.
     */
    public DomainDescriptor() {
    }

    // Returns the name of the domain.
    public String getName() {
        // Returns an empty string instead of null when no name was set, which is the state after
        // the no-argument constructor.
        return name != null ? name : "";
    }

    // Sets the name of the domain.
    public void setName(String aName) {
        Assert.notNull(aName);
        name = aName;
    }

    // Returns the description of the domain.
    public String getDescription() {
        return description != null ? description : "";
    }

    // Sets the description of the domain.
    public void setDescription(String aDescription) {
        Assert.notNull(aDescription);
        description = aDescription;
    }

    // Returns the extended options of the domain.
    public Map getOptions() {
        // Returns the stored map itself, so changes by the caller alter this domain's options;
        // when no map is set, the new empty map returned is not kept, so entries put into it are
        // lost.
        return options != null ? options : new HashMap();
    }

    // Sets the extended options of the domain.
    public void setOptions(Map aOptions) {
        Assert.notNull(aOptions);
        options = CollectionTools.copy(aOptions);
    }

    // Returns service descriptors associated with the domain.
    public ServiceDescriptor[] getServiceDescriptors() {
        // toArray with an array of exactly the right size fills that new array, so changing the
        // result does not change the stored list.
        return serviceDescriptors != null ? ((ServiceDescriptor[]) serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]))
                : new ServiceDescriptor[0];
    }

    // Returns all service descriptors of specified classes.
    public ServiceDescriptor[] findServiceDescriptors(Class[] aFilter) {
        if (serviceDescriptors == null) {
            return new ServiceDescriptor[0];
        }

        List result = CollectionTools.newLinkedList();
        // Each filter class adds its own matches in turn, so results are grouped by filter in the
        // order given, an empty filter array yields an empty result, and a descriptor matched by
        // two filter classes appears twice.
        for (Class filter : aFilter) {
            result.addAll(Algorithms.copyIf(serviceDescriptors, new Instance(filter)));
        }

        return (ServiceDescriptor[]) result.toArray(new ServiceDescriptor[result.size()]);
    }

    // Returns the first service descriptor of the specified class.
    public ServiceDescriptor findServiceDescriptor(Class aFilter) {
        return (ServiceDescriptor) Algorithms.find(serviceDescriptors, new Instance(aFilter));
    }

    // Adds the specified service descriptor.
    public void addServiceDescriptor(ServiceDescriptor d) {
        Assert.notNull(d);

        // Creates the list on first add when the no-argument constructor left it null; the same
        // pattern applies to configurations below.
        if (serviceDescriptors == null) {
            serviceDescriptors = CollectionTools.newLinkedList();
        }

        serviceDescriptors.add(d);
    }

    // Removes the specified service descriptor.
    public void removeServiceDescriptor(ServiceDescriptor d) {
        if (serviceDescriptors != null) {
            serviceDescriptors.remove(d);
        }
    }

    // Sets all service descriptors for the domain.
    public void setServiceDescriptors(ServiceDescriptor[] aServiceDescriptors) {
        serviceDescriptors = CollectionTools.list(aServiceDescriptors);
    }

    // Returns the configurations associated with the domain.
    public Configuration[] getConfigurations() {
        return configurations != null ? (Configuration[]) configurations.toArray(new Configuration[configurations.size()])
                : new Configuration[0];
    }

    // Adds a new configuration to the domain.
    public void addConfiguration(Configuration cfg) {
        Assert.notNull(cfg);

        if (configurations == null) {
            configurations = CollectionTools.newLinkedList();
        }

        configurations.add(cfg);
    }

    // Removes a configuration from the domain.
    public void removeConfiguration(Configuration cfg) {
        if (configurations != null) {
            configurations.remove(cfg);
        }
    }

    // Sets all configurations for the domain.
    public void setConfigurations(Configuration[] aConfigurations) {
        Assert.notNull(aConfigurations);
        configurations = CollectionTools.list(aConfigurations);
    }

    // Returns the first configuration of given type.
    public Configuration findConfiguration(Class aFilter) {
        return (Configuration) Algorithms.find(configurations, new Instance(aFilter));
    }

    /**
     * Orders domains by name with String.compareTo, in line with equals and hashCode; obj must be
     * a DomainDescriptor, or the cast throws ClassCastException.
     */
    public int compareTo(Object obj) {
        DomainDescriptor lSide = (DomainDescriptor) obj;
        return name.compareTo(lSide.name);
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain DomainDescriptor,
     * even with the same name.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || getClass() != obj.getClass()) {
            return false;
        }

        DomainDescriptor that = (DomainDescriptor) obj;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Public string constants built once at class load through decodeString, like the toString
     * labels.
     */
    public static final String TRANSPORT_OPTIONS = decodeString(toXorChars(""));

    public static final String LOG_OPTIONS = decodeString(toXorChars(""));

    @Override
    public String toString() {
        // Each field is preceded by a label from strings, taken in the order 4, 3, 1, 2, 0; name
        // and description are followed by a quote character, and a null collection prints as the
        // text null, because string concatenation converts null that way.
        return strings[4] + name + '\'' +
                strings[3] + description + '\'' +
                strings[1] + options +
                strings[2] + serviceDescriptors +
                strings[0] + configurations +
                '}';
    }

    private String name;

    private String description;

    private Map options;

    private Collection<ServiceDescriptor> serviceDescriptors;

    private Collection<Configuration> configurations;

    private static char[] toXorChars(String plain) {
        char[] xor = plain.toCharArray();
        // A single-character input gets an extra XOR with the same value as the fifth key in
        // decodeString before the key cycle runs.
        if (xor.length == 1) {
            xor[0] ^= 0x64;
        }

        return xor;
    }

    private static String decodeString(char[] xor) {
        int xorLen = xor.length;
        for (int i = 0; i < xorLen; i++) {
            // The key cycles through five values by index modulo 5; for example, index 7 gives 7 %
            // 5 = 2 and uses the third value. intern returns the JVM's shared instance for equal
            // string contents.
            int pos = i % 5;
            int key =
                (0 == pos) ? 0x39 :
                (1 == pos) ? 0x49 :
                (2 == pos) ? 0x28 :
                (3 == pos) ? 0x3 : 0x64;
            xor[i] ^= key;
        }

        return new String(xor).intern();
    }

    private static final String[] strings = {
        /*0*/ decodeString(toXorChars("")),
        /*1*/ decodeString(toXorChars("")),
        /*2*/ decodeString(toXorChars("")),
        /*3*/ decodeString(toXorChars("")),
        /*4*/ decodeString(toXorChars("")),
    };
}
