package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

public interface Option2 {

    Account createAccount(EventContext context, String login, String label, StringFilter filter) throws Exception;
}
