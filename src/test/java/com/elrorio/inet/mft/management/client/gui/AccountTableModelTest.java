package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Editing an account in the domain's account list: the edited account takes its row, and its transfer quota keeps
 * the bytes already counted against the account it replaces, even when the login changes.
 */
public class AccountTableModelTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void replacedAccountKeepsTheCountedBytesUnderItsNewLogin() {
        Account old = new Account("Anna", "anna", new char[0], new VirtualFileDescriptor[0], null);
        old.setUploadsQuota(new Quota(1000, DAY));
        AccountTransferQuota counted = new AccountTransferQuota(old);
        counted.setUploadsQuota(new TransferQuota(1000, DAY, 300, System.currentTimeMillis() + DAY));
        Map quotas = new HashMap();
        quotas.put("anna", counted);
        AccountTableModel model = new AccountTableModel(new CommonEventContext());
        model.setAccounts(new Account[] {old});
        model.setQuotas(quotas);

        Account edited = new Account("Anna", "anna.b", new char[0], new VirtualFileDescriptor[0], null);
        edited.setUploadsQuota(new Quota(2000, DAY));
        model.replaceAccount(0, edited);

        assertEquals("anna.b", model.getAccount(0).getLogin());
        TransferQuota uploads = model.getQuota(0).getUploadsQuota();
        assertEquals(2000, uploads.getValue());
        assertEquals(300, uploads.getTransferredBytes());
    }
}
