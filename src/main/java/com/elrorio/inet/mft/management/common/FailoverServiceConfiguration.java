/*
 * Settings for the failover service: a manager configuration, an optional substitution string, and
 * enabled and force-start flags. Only the manager configuration is checked for null. equals
 * compares the enabled flag, the substitution and the manager configuration's binding, but ignores
 * forceStart. toString lists all four fields.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {
    private ManagerConfiguration managerConfiguration;
    private String substitution;
    private boolean enabled;
    private boolean forceStart;

    /**
     * Only managerConfiguration is null-checked; substitution may be null.
     */
    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration, String substitution,
                                        boolean enabled, boolean forceStart) {
        setManagerConfiguration(managerConfiguration);
        setSubstitution(substitution);
        setEnabled(enabled);
        setForceStart(forceStart);
    }

    /**
     * Leaves managerConfiguration null, so equals on such an object throws when it reaches the
     * binding check.
     */
    public FailoverServiceConfiguration() {
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    /**
     * Two objects that differ only in forceStart compare equal. For the manager configuration,
     * only isSameBinding is consulted, not its own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        if (enabled != that.enabled) return false;
        // Two null substitutions count as equal, while a null and a non-null one do not.
        if (substitution != null ? !substitution.equals(that.substitution) : that.substitution != null) return false;
        return managerConfiguration.isSameBinding(that.managerConfiguration);

    }

    /**
     * Writes each label followed by its value; the substitution is followed by a quote character
     * and the whole text ends with a closing brace.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(labels[1]).append(managerConfiguration).append(
                labels[3]).append(substitution).append('\'').append(
                labels[0]).append(enabled).append(
                labels[2]).append(forceStart).append('}');
        return sb.toString();
    }

    /**
     * Filled once at class load; toString uses index 1 first, then 3, 0 and 2.
     */
    private static final String[] labels;
    static {
        String[] strings = new String[4];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        labels = strings;
    }
    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 49);
        }
        return data;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, and returns the
     * interned result.
     */
    private static String fromXorChars(char[] data){
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c = data[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = 81;
                    break;
                case 1 :
                    key = 126;
                    break;
                case 2 :
                    key = 124;
                    break;
                case 3 :
                    key = 66;
                    break;
                default:
                    key = 49;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }
}
