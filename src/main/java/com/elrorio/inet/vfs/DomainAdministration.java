package com.elrorio.inet.vfs;

/**
 * Configurable properties for the Domain Administration account.
 */
public class DomainAdministration {

    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private String restrictDir;
    private boolean shareQuotas;
    private boolean allowSetPhoneAuth;

    private static final String[] messages = {
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars(""))
    };

    /**
     * Constructs a DomainAdministration.
     */
    public DomainAdministration() {
    }

    /**
     * Constructs a DomainAdministration with properties of the specified DomainAdministration.
     *
     * @param domainAdministration domain administration.
     */
    public DomainAdministration(DomainAdministration domainAdministration) {
        maxOwnedCount      = domainAdministration.maxOwnedCount;
        manageNonOwned     = domainAdministration.manageNonOwned;
        allowGroupAssignment  = domainAdministration.allowGroupAssignment;
        allowResourceMapping = domainAdministration.allowResourceMapping;
        restrictDir        = domainAdministration.restrictDir;
        shareQuotas        = domainAdministration.shareQuotas;
        allowSetPhoneAuth  = domainAdministration.allowSetPhoneAuth;
    }

    /**
     * Returns the maximum number of accounts, groups, or resources that the Domain Administrator may manage.
     *
     * @return maximum number of accounts, groups, or resources; may be null.
     */
    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    /**
     * Set the maximum number of accounts, groups, or resources that the Domain Administrator is
     * allowed to manage.
     *
     * @param maxOwnedCount the maximum number of accounts managed.
     */
    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    /**
     * Returns true if the Domain Administrator is granted the ability to manage non-owned accounts,
     * groups, or resources.
     *
     * @return true if the Domain Administrator is granted the ability to manage non-owned accounts,
     *         groups, or resources else false.
     */
    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    /**
     * Sets whether the Domain Administrator should be able to manage non-owned accounts, groups,
     * or resources.
     *
     * @param manageNonOwned true to allow managing non-owned accounts, groups, or resources;
     *                       false to restrict it.
     */
    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    /**
     * Returns true if the Domain Administrator is allowed to assign Accounts to groups.
     *
     * @return true if the Domain Administrator is allowed to assign Accounts to groups else false.
     */
    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    /**
     * Set whether the Domain Administrator is allowed to assign Accounts to groups.
     *
     * @param allowGroupAssignment true to allow assigning accounts to groups; false to deny it.
     */
    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    /**
     * Returns true if the Domain Administrator is allowed to map resources to Accounts.
     *
     * @return true if the Domain Administrator is allowed to map resources to Accounts else false.
     */
    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    /**
     * Set whether the Domain Administrator is allowed to map resources to Accounts.
     *
     * @param allowResourceMapping true to allow mapping resources to Accounts; false to deny.
     */
    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    /**
     * Returns the restrict dir.
     *
     * @return the restrict dir else null.
     */
    public String getRestrictDir() {
        return restrictDir;
    }

    /**
     * Sets the restrict dir.
     *
     * @param restrictDir the restrict dir to set.
     */
    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }

    /**
     * Returns true if the domain administrator is allowed to share quotas with its users.
     *
     * @return true if the domain administrator is allowed to share quotas with its users else false.
     */
    public boolean isShareQuotas() {
        return shareQuotas;
    }

    /**
     * Sets whether the domain administrator is allowed to share quotas with its users.
     *
     * @param shareQuotas true if the domain administrator is allowed to share quotas
     *  otherwise false.
     */
    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }

    /**
     * Returns true if the Domain Administrator is allowed to set phone authentication.
     *
     * @return true if the Domain Administrator is allowed to set phone authentication else false.
     */
    public boolean isAllowSetPhoneAuth() {
        return allowSetPhoneAuth;
    }


    /**
     * Sets whether the Domain Administrator is allowed to set phone authentication.
     *
     * @param allowSetPhoneAuth true to allow setting phone authentication; otherwise false
     */
    public void setAllowSetPhoneAuth(boolean allowSetPhoneAuth) {
        this.allowSetPhoneAuth = allowSetPhoneAuth;
    }

    /**
     * Returns a {@link String} representation of this {@link DomainAdministration}.
     */
    @Override
    public String toString() { return messages[0]+maxOwnedCount+messages[4]+manageNonOwned+messages[3]+allowGroupAssignment+messages[2]+allowResourceMapping+messages[1]+restrictDir+'\''+messages[5]+shareQuotas+messages[6]+allowSetPhoneAuth+'}';}


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x5d);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 31); break;
                case 1: decChars[index] = (char) (ch ^ 71); break;
                case 2: decChars[index] = (char) (ch ^ 63); break;
                case 3: decChars[index] = (char) (ch ^ 78); break;
                default: decChars[index] = (char) (ch ^ 93);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }



}
