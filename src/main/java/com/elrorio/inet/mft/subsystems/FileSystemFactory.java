package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Builds the virtual file system of a user from the files of the account and its group.
 */
public interface FileSystemFactory {

    UserRoot create(Account account, String password, Group group, UnaryFunction<String, String> filter) throws CreationException;

    UserRoot create(VirtualFileDescriptor[] ownFiles, VirtualFileDescriptor[] groupFiles, String login, String password, UnaryFunction<String, String> filter) throws CreationException;

    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
