/*
 * Checks web requests that add or edit user accounts and records problems as error keys on the
 * ResponseResult. validate dispatches on the message type. Edits get only the expiration-date and
 * quota checks. Additions first stop at the first failure among four checks: the login is a valid
 * string, the license connection-count request is not refused, the login is unused in the domain,
 * and the owner is under the administration's owned-user limit. Password, root-path, expiration
 * and quota checks then run in turn, each able to set an error key. Domain accounts are fetched
 * fresh, through an AccountsEvent dispatch, by each check that needs them.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.RetryCountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.management.server.ConnectionCountRequest;
import com.elrorio.inet.mft.management.server.LicenseTypeResolver;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator
implements Validator {
    /**
     * Administering account whose DomainAdministration supplies the owned-user limit, the
     * restricted directory and the resource-mapping permission.
     */
    private Account owner;
    /**
     * Used both to parse expiration dates and, through its pattern, in the error shown when
     * parsing fails.
     */
    private SimpleDateFormat format;
    private static final String[] messages = new String[]{UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars("")), UserValidator.decode(UserValidator.toMaskedChars(""))};

    public UserValidator(Account owner, SimpleDateFormat format) {
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(format);
        this.format = format;
    }

    @Override
    public void validate(WebMsg msg, ResponseResult result) {
        // EditUserMsg is passed to methods taking AddUserMsg, so it is a subtype; testing it first
        // keeps edits from being handled as additions.
        if (msg instanceof EditUserMsg) {
            this.validate((EditUserMsg)msg, result);
            return;
        }
        if (msg instanceof AddUserMsg) {
            this.validate((AddUserMsg)msg, result);
            return;
        }
        // Any other message type is a caller error, not a validation failure, so it throws instead
        // of setting an error key.
        throw new IllegalArgumentException(messages[7] + msg);
    }

    private void validate(AddUserMsg msg, ResponseResult result) {
        String login = msg.getLogin();
        if (!StringTools.isValidString(login)) {
            result.setErrorKey(messages[3]);
            return;
        }
        // The license-limit error carries the product name from getLicenseType so the message can
        // name it.
        if (this.isUserCountExceed(msg)) {
            result.setErrorKey(messages[1], this.getLicenseType(msg));
            return;
        }
        if (this.isExistsLogin(login, msg)) {
            result.setErrorKey(messages[0], login);
            return;
        }
        DomainAdministration administration = this.owner.getAdministration();
        // The limit is boxed and may be null, meaning no limit; it is unboxed only after that
        // check.
        if (administration != null && administration.getMaxOwnedCount() != null) {
            int maxOwnedCount = administration.getMaxOwnedCount();
            // With a limit of 5 and five owned accounts, 5 >= 5 rejects the sixth, so the owner
            // can hold at most the limit.
            if (this.getOwnedUsersCount(msg) >= maxOwnedCount) {
                result.setErrorKey(messages[2], String.valueOf(maxOwnedCount));
                return;
            }
        }
        // These four run one after another without early return; if more than one fails, what the
        // later setErrorKey call does depends on ResponseResult.
        this.validatePassword(msg, result);
        this.validateRootPath(msg, result);
        this.validateExpirationDate(msg, result);
        this.validateQuotas(msg, result);
    }

    private void validate(EditUserMsg msg, ResponseResult result) {
        this.validateExpirationDate(msg, result);
        this.validateQuotas(msg, result);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult result) {
        new PasswordValidator().validate(msg, result);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        String rootPath = msg.getRootPath();
        // Without an administration there is no restricted directory and resource mapping is
        // disallowed.
        String restrictedDir = this.owner.getAdministration() != null ? this.owner.getAdministration().getRestrictDir() : null;
        boolean allowProxy = this.owner.getAdministration() != null && this.owner.getAdministration().isAllowResourceMapping();
        new VirtualPathValidator(msg.getLogin(), restrictedDir, allowProxy).validateRealPath(rootPath, msg, result);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        if (msg.isExpiresOnDate()) {
            try {
                // The parsed date is discarded; the call only detects a ParseException.
                msg.getExpirationDate(this.format);
            }
            catch (ParseException e) {
                result.setErrorKey(messages[6], this.format.toPattern());
            }
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        // && binds tighter than ||, so a quota counts only when enabled: downloads enabled with
        // max 0 bytes fails, disabled with max 0 passes.
        if (msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0L || msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0L || msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0L) {
            result.setErrorKey(messages[5]);
            return;
        }
        // Reached only when all enabled size limits are positive; reset periods follow the same
        // enabled-and-not-positive rule.
        if (msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0L || msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0L || msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0L) {
            result.setErrorKey(messages[4]);
        }
    }

    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] accounts;
        for (Account account : accounts = this.getDomainAccounts(msg)) {
            // Comparison is exact and case-sensitive.
            if (!account.getLogin().equals(login)) continue;
            return true;
        }
        return false;
    }

    private int getOwnedUsersCount(AddUserMsg msg) {
        int countOwnedUsers = 0;
        Account[] accounts;
        for (Account account : accounts = this.getDomainAccounts(msg)) {
            // Only accounts the owner reports as owned are counted, not every account in the
            // domain.
            if (!this.owner.isOwnerOf(account)) continue;
            ++countOwnedUsers;
        }
        return countOwnedUsers;
    }

    private Account[] getDomainAccounts(AddUserMsg msg) {
        return new AccountsEvent(msg.getDomain()).dispatch().getAccounts();
    }

    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            // A PermissionException from either request is read as the user limit being reached;
            // other exceptions propagate.
            int retryCount = new RetryCountEvent(msg.getDomain()).dispatch().getRetryCount();
            new ConnectionCountRequest(msg.getDomain().getEnclosedContext(), retryCount).request();
            return false;
        }
        catch (PermissionException ex) {
            return true;
        }
    }

    private String getLicenseType(AddUserMsg msg) {
        return new LicenseTypeResolver(msg.getDomain().getEnclosedContext()).request().getLicense().getProductName();
    }

    // Message keys are stored masked; these helpers restore them.
    private static char[] toMaskedChars(String rawMsgK) {
        // Only a one-character input has its character XORed with a constant; longer and empty
        // inputs pass through unchanged.
        char[] chars = rawMsgK.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 125);
        }
        return chars;
    }

    private static String decode(char[] maskedX) {
        for (int k = 0; k < maskedX.length; ++k) {
            // Each character is XORed with a key chosen by its position modulo 5, and the result
            // is interned.
            maskedX[k] = (char)(maskedX[k] ^ translationKey(k));
        }
        return new String(maskedX).intern();
    }

    private static int translationKey(int k) {
        switch (k % 5) {
            case 0: {
                return 124;
            }
            case 1: {
                return 51;
            }
            case 2: {
                return 47;
            }
            case 3: {
                return 82;
            }
        }
        return 125;
    }
}
