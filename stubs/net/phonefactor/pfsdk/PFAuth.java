// Stand-in for the PhoneFactor SDK, a phone sign-in service that can't be reached here: every call is refused.
package net.phonefactor.pfsdk;

public class PFAuth {

    private String licenseDirectory;
    private String password;
    private boolean allowInternationalCalls;

    public void initialize(String licenseDirectory, String password) {
        this.licenseDirectory = licenseDirectory;
        this.password = password;
    }

    public void setAllowInternationalCalls(boolean allow) {
        this.allowInternationalCalls = allow;
    }

    public PFAuthResult authenticate(String user, String countryCode, String number, String extension, String pin) {
        return new PFAuthResult(false, 0, "phone sign-in service not available", "phone sign-in service not available");
    }
}
