/*
 * Tracks upload, download and combined transfer quotas for one login. Each of the three
 * TransferQuota fields is optional, and null means that kind of limit does not apply. The
 * constructors build the quotas from an Account's limits, either new or joined with an earlier
 * AccountTransferQuota. Each upload or download updates its own quota and the shared transfers
 * quota, and fires an exceeded event whenever a quota is over after the update. The
 * isUploadQuotaExceeded and isDownloadQuotaExceeded checks return true if either the specific
 * quota or the combined one is exceeded.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {
    private String login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;

    /**
     * Passed as the third argument to every exceeded event this class fires.
     */
    private static final String quotaEventName = fromXorChars(toXorChars(""));

    /**
     * Leaves login and all quotas null, so the exceeded checks return false and the data methods
     * count nothing until setters are called.
     */
    public AccountTransferQuota(){}

    /**
     * Only limits the account actually sets produce a quota. For example, an account with only a
     * downloads limit gets a downloadsQuota and no other quotas.
     */
    public AccountTransferQuota(Account account){
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null)
            this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
        if (account.getDownloadsQuota() != null)
            this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        if (account.getTransfersQuota() != null)
           this.transfersQuota = new TransferQuota(account.getTransfersQuota());
    }

    /**
     * For each limit the account sets, the earlier quota of that kind is joined with it if one
     * exists, otherwise a new quota is made. A limit the account does not set leaves the field
     * null even when the earlier object had one. The quota argument must be non-null whenever the
     * account sets any limit.
     */
    public AccountTransferQuota(AccountTransferQuota quota, Account account){
        this.login = account.getLogin();

        if (account.getUploadsQuota() != null)
            this.uploadsQuota = (quota.getUploadsQuota() != null) ?
                    new TransferQuota(quota.getUploadsQuota(), account.getUploadsQuota()) :
                    new TransferQuota(account.getUploadsQuota());

        if (account.getDownloadsQuota() != null)
            this.downloadsQuota = (quota.getDownloadsQuota() != null) ?
                    new TransferQuota(quota.getDownloadsQuota(), account.getDownloadsQuota()) :
                    new TransferQuota(account.getDownloadsQuota());

        if (account.getTransfersQuota() != null)
            this.transfersQuota = (quota.getTransfersQuota() != null) ?
                    new TransferQuota(quota.getTransfersQuota(), account.getTransfersQuota()) :
                    new TransferQuota(account.getTransfersQuota());
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        // Unlike the constructors, this rejects a null login.
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * For example, with uploadsQuota null and an exceeded transfersQuota, this returns true,
     * because the combined limit also blocks uploads.
     */
    public boolean isUploadQuotaExceeded(){
        if (uploadsQuota != null && uploadsQuota.isExceeded()){
            return true;
        }

        if (transfersQuota != null && transfersQuota.isExceeded()){
            return true;
        }
        return false;
    }

    public boolean isDownloadQuotaExceeded(){
        if (downloadsQuota != null && downloadsQuota.isExceeded()){
            return true;
        }

        if (transfersQuota != null && transfersQuota.isExceeded()){
            return true;
        }
        return false;
    }

    /**
     * Each quota is locked on its own object, so concurrent updates to the same quota run one at a
     * time. The two locks are taken one after the other and never nested. onTimer runs before the
     * bytes are counted. The event fires on every call while the quota is over, not only when it
     * is first crossed. An upload of n bytes counts n against both the uploads quota and the
     * transfers quota.
     */
    public void dataUploaded(long value, Domain domain) {
        if (uploadsQuota != null){
            synchronized (uploadsQuota){
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(value);
                if (uploadsQuota.isExceeded()){
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), quotaEventName, login).fire();
                }
            }
        }
        if (transfersQuota != null){
            synchronized (transfersQuota){
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(value);
                if (transfersQuota.isExceeded()){
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), quotaEventName, login).fire();
                }
            }
        }
    }

    /**
     * Mirrors dataUploaded, using downloadsQuota and the download event, and counts the same bytes
     * against the shared transfers quota.
     */
    public void dataDownloaded(long value, Domain domain) {
        if (downloadsQuota != null){
            synchronized (downloadsQuota){
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(value);
                if (downloadsQuota.isExceeded()){
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), quotaEventName, login).fire();
                }
            }
        }
        if (transfersQuota != null){
            synchronized (transfersQuota){
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(value);
                if (transfersQuota.isExceeded()){
                                        new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), quotaEventName, login).fire();
                }
            }
        }
    }
    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 55);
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
                    key = 80;
                    break;
                case 1 :
                    key = 94;
                    break;
                case 2 :
                    key = 11;
                    break;
                case 3 :
                    key = 25;
                    break;
                default:
                    key = 55;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }
}
