/*
 * Mutable settings holder for the searching service: an indexing period plus four flags choosing
 * whether file, account and group indexes are refreshed on upload, rename or update. The full
 * constructor routes every value through its public setter. The no-argument constructor leaves the
 * period null and all flags false for later setter calls. toString prints the fields in
 * declaration order using five static labels built at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchingServiceConfiguration {

    /**
     * Boxed Long, so it can be null, and toString then prints the text null for it.
     */
    private Long indexingPeriod;
    private boolean updateFileIndexUponUpload;
    private boolean updateFileIndexUponRename;
    private boolean updateAccountIndexUponUpdating;
    private boolean updateGroupIndexUponUpdating;


    /**
     * Values pass through the setters, so an overriding setter in a subclass also sees the
     * constructor arguments.
     */
    public SearchingServiceConfiguration(Long indexingPeriod, boolean updateFileIndexUponUpload, boolean updateFileIndexUponRename, boolean updateAccountIndexUponUpdating, boolean updateGroupIndexUponUpdating) {
        setIndexingPeriod(indexingPeriod);
        setUpdateFileIndexUponUpload(updateFileIndexUponUpload);
        setUpdateFileIndexUponRename(updateFileIndexUponRename);
        setUpdateAccountIndexUponUpdating(updateAccountIndexUponUpdating);
        setUpdateGroupIndexUponUpdating(updateGroupIndexUponUpdating);
    }

    public SearchingServiceConfiguration() {
    }

    public Long getIndexingPeriod() {
        return indexingPeriod;
    }

    public void setIndexingPeriod(Long indexingPeriod) {
        this.indexingPeriod = indexingPeriod;
    }

    public boolean isUpdateFileIndexUponUpload() {
        return updateFileIndexUponUpload;
    }

    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
        this.updateFileIndexUponUpload = updateFileIndexUponUpload;
    }

    public boolean isUpdateFileIndexUponRename() {
        return updateFileIndexUponRename;
    }

    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
        this.updateFileIndexUponRename = updateFileIndexUponRename;
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return updateAccountIndexUponUpdating;
    }

    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
        this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating;
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return updateGroupIndexUponUpdating;
    }

    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
        this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating;
    }

    /**
     * @return key data representation
     */
    @Override
    public String toString() {
        // Labels are taken in the order 2, 1, 3, 4, 0, not in array order, so changing the labels
        // array means re-matching each index to its field.
        return labels[2] +
                indexingPeriod +
                labels[1] +
                updateFileIndexUponUpload +
                labels[3] +
                updateFileIndexUponRename +
                labels[4] +
                updateAccountIndexUponUpdating +
                labels[0] +
                updateGroupIndexUponUpdating + '}';
    }

    // XOR decoding of the embedded strings
    private static final String[] labels = new String[] {decodeString(toXorCharArray("")), decodeString(toXorCharArray("")), decodeString(toXorCharArray("")), decodeString(toXorCharArray("")), decodeString(toXorCharArray("")),};

    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with 0x4 here; decodeString then applies 0x0C at
        // index 0, a net XOR of 0x08.
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4);
        }

        return chars;
    }


    private static String decodeString(final char[] chars) {
        final int len = (chars.length);
        for(int i=0;i<len;i++) {
            char c = chars[i];
            // The key depends on index modulo 5. The masked constants evaluate to 0x7b & 0x5b =
            // 0x5B for position 2 and 0x74 & 0x4 = 0x04 for position 4, so index 9 gets 0x04.
            switch(i % 5) {
                case 0: {
                    chars[i] = (char)(c ^ 0x0C);
                    break;
                }
                case 1: {
                    chars[i] = (char)(c ^ 0x43);
                    break;
                }
                case 2: {
                    chars[i] = (char)(c ^ (0x7b & 0x5b));
                    break;
                }
                case 3: {
                    chars[i] = (char)(c ^ 0x45);
                    break;
                }
                default: {
                    chars[i] = (char)(c ^ (0x74 & 0x4));
                    break;
                }
            }
            ;
        }
        return new String(chars).intern();
    }
}
