/*
 * Presents one path on a remote file system as a virtual file, doing every server operation
 * through a transfer resource borrowed from a shared pool. Each public operation allocates a
 * resource by descriptor, calls the transfer view, and in a finally block returns the resource to
 * the pool. When an operation fails, some methods close the resource, and it is still released
 * afterwards. Listing and the directory check temporarily switch the resource's directory with
 * changeOwner and switch it back. The streams are the exception: the stream object takes over the
 * resource and releases it on close.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferException;
import com.elrorio.RemoteFile2;
import com.elrorio.RemoteFileSystem;
import com.elrorio.inet.vfs.AbstractVirtualFile;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;
import com.elrorio.util.FileInfo.NullFilter;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;
import com.elrorio.util.resources.ResourcePool$AllocationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

final public class RemoteFile extends AbstractVirtualFile<RemoteFile$Visitor> {
    
    /**
     * Tells the pool which kind of resource to allocate; rename compares this with the
     * destination's descriptor, and operations between different descriptors are refused.
     */
    private final ResourceDescriptor resourceDescriptor;
    private final ResourcePool pool;
    /**
     * Path on the remote side. The empty string stands for the root, which exists, is a directory
     * and is listed without changing directory.
     */
    private final String realPath;
    /**
     * Cache for isDirectory: null until the first check, and updated by delete and
     * createDirectory.
     */
    private Boolean directory;

    /**
     * Each of the last three arguments is checked by Assert.notNull before it is stored.
     */
    public RemoteFile(VirtualRemoteFileDescriptor descriptor,
        ResourceDescriptor resourceDescriptor,
        ResourcePool pool, String realPath)
    {
        super(descriptor);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
        Assert.notNull(pool);
        this.pool = pool;
        Assert.notNull(realPath);
        this.realPath = realPath;
    }
    
    public Object accept(RemoteFile$Visitor visitor)
        throws Visitable$VisitorException
    {
        return visitor.handle(this);
    }
            
    /**
     * If resolving gives back the current virtual path, this same object is returned and nothing
     * is allocated.
     */
    public VfsFile createSuccessor(String successorPath) {
        String resolved = VirtualPathUtils.resolve(path, successorPath);
        if (path.equals(resolved))
            return this;

        VirtualRemoteFileDescriptor descriptor
            = new VirtualRemoteFileDescriptor();
        descriptor.setPath(resolved);
        // Unlike createUniqueFile, which wraps the permissions in a new AccessPermissions, this
        // passes them as they are.
        descriptor.setAccessPermissions(accessPermissions);
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);
        descriptor.setIndexable(indexable);

        // Assumes the resolved path begins with the current virtual path: for path /a resolved to
        // /a/b the suffix is /b, so a real path of /srv becomes /srv/b.
        String suffix = resolved.substring(path.length());
        String realSuccessorPath = realPath
            + (suffix.startsWith("")? "" : "")
                + suffix;
        return new RemoteFile(descriptor,
            resourceDescriptor, pool, realSuccessorPath);
    }   
    
    /**
     * A path counts as existing if its modified date can be read, or else if it can be listed as a
     * directory. Every other throwable, including a failed allocation, ends in false.
     */
    public boolean exists() {
        if (realPath.equals(""))
            return true;

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().getModifiedDate(realPath).getTime();
            return true;
        }
        catch (FileTransferException e) {
            try {
                // Reuses the resource that just failed the date query; list switches into realPath
                // and back.
                list(resource);
                return true;
            }
            catch (Exception ignored) {}
        }
        catch (Throwable t) {}
        finally {
            releaseResource(resource);
        }

        return false;
    }

    /**
     * If changeOwner accepts realPath the path is taken to be a directory, and if it throws
     * FileTransferException it is not. Either answer is cached in the field.
     */
    public boolean isDirectory() {
        if (realPath.equals(""))
            return true;

        if (directory != null)
            return directory;

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            String currentDir = resource.asTransfer().getCurrentDirectory();
            try {
                resource.asTransfer().changeOwner(realPath);
                directory = true;
                return true;
            }
            catch (FileTransferException e) {
                directory = false;
            }
            finally {
                // Restores the directory saved from getCurrentDirectory, so the pooled resource is
                // left where it was. If this throws after a successful check, the return of true
                // is discarded, the outer catch runs, and false is cached.
                resource.asTransfer().changeOwner(currentDir);
            }
        }
        catch (Exception e) {
            // The resource is closed here and then still released in the finally block below.
            closeResource(resource);
        }
        finally {
            releaseResource(resource);
        }

        directory = false;
        return false;
    }
    
    /**
     * Any failure, including a failed allocation, yields 0, so a result of 0 does not tell an
     * empty file from an error.
     */
    public long getLength() {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getFileSizeBytes(realPath);
        }
        catch (Exception e) {
            return 0;
        }
        finally {
            releaseResource(resource);
        }
   }
    
    /**
     * The root, and any path whose date cannot be read, report the current time.
     */
    public long getModificationTime() {
        if (realPath.equals(""))
            return System.currentTimeMillis();

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getModifiedDate(realPath).getTime();
        }
        catch (Exception e) {
            return System.currentTimeMillis();
        }
        finally {
            releaseResource(resource);
        }
    }                   
    
    public void setModificationTime(long modificationTime) throws IOException {           
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().setModifiedDate(realPath,
                new Date(modificationTime));
        }
        catch (Exception e) {
            // Every failure, allocation included, reaches the caller as an IOException built by
            // IOTools.ioException.
            throw IOTools.ioException(e);
        }
        finally {
            releaseResource(resource);
        }
    }
    
    /**
     * Switches into realPath, calls readStream with an empty input and the hint, and takes the
     * returned name as the new file's name. The new file's real path is realPath joined directly
     * to that name, and its virtual path is that name resolved against this path.
     */
    public VfsFile createUniqueFile(String hint) throws IOException {
       FileTransferResource resource = null;
       try {
           ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
           resource = allocateResource();
           String currentDir = resource.asTransfer().getCurrentDirectory();
           resource.asTransfer().changeOwner(realPath);
           String uniquePath = resource.asTransfer().readStream(in, hint);
           // Reached only when readStream succeeds. On failure the directory switch is not undone;
           // the catch block closes the resource before it is released.
           resource.asTransfer().changeOwner(currentDir);
           
           VirtualRemoteFileDescriptor descriptor
               = new VirtualRemoteFileDescriptor();
           descriptor.setPath(VirtualPathUtils.resolve(path, uniquePath));
           descriptor.setAccessPermissions(
               new AccessPermissions(accessPermissions));
           descriptor.setSecured(secured);
           descriptor.setDenied(denied);
           descriptor.setIndexable(indexable);
       
           return new RemoteFile(descriptor, resourceDescriptor,
               pool, realPath + "" + uniquePath);
       }
       catch (Exception e) {
           closeResource(resource);
           throw IOTools.ioException(e);
       }
       finally {
           releaseResource(resource);
       }
    }
    
    /**
     * Deletion rights are checked against the kind of entry: a directory needs directory deletion
     * allowed and a file needs file deletion allowed. Otherwise SecurityException is thrown before
     * any resource is allocated. The isDirectory call may itself query the server.
     */
    public void delete(boolean recursive) throws IOException {
        FileTransferResource resource = null;
        boolean directory = isDirectory();
        if ((directory && !accessPermissions.isDirectoryDeletionAllowed())
               || (!directory && !accessPermissions.isFileDeletionAllowed()))
        {
            throw new SecurityException();
        }
            try {
                resource = allocateResource();
                // Only the directory branch passes the recursive flag on.
                if (directory) {
                    resource.asTransfer().changeDirectoryOrCreate(realPath,
                        recursive);
                }
                else {
                    resource.asTransfer().makeDirectory(realPath);
                }

                // The local variable directory hides the field, so this.directory is needed to
                // reset the cache after the call.
                this.directory = false;
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
            finally {
                releaseResource(resource);
            }
    }
    
    public void createDirectory() throws IOException {
        // The permission is checked before any resource is allocated.
        if (!accessPermissions.isDirectoryMakingAllowed())
            throw new SecurityException();

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().removeDirectory(realPath);
            // Reached only if the transfer call did not throw, so the cache is set only after
            // success.
            directory = true;
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            releaseResource(resource);
        }
    }
    
    /**
     * Rejects a destination that is not a RemoteFile, or one from another resource descriptor,
     * with an IOException. Identical real paths return without touching the server. Otherwise one
     * resource performs renameFile from this real path to the destination's.
     */
    public void rename(VfsFile vfsFile) throws IOException {
        if (!(vfsFile instanceof RemoteFile))
            throw new IOException(strings[2]);

        RemoteFile dest = (RemoteFile)vfsFile;
        if (!dest.getResourceDescriptor().equals(resourceDescriptor)) {
            throw new IOException(strings[1]);
        }
        
        if (realPath.equals(dest.realPath))
            return;

        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().renameFile(realPath, dest.realPath);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            releaseResource(resource);
        }
    }
    
    public FileInfo[] list() throws IOException {
        return list(new NullFilter());
    }
        
    /**
     * Refuses paths that isDirectory rejects. Entries come from one listing and are turned into
     * FileInfo objects in enumeration order. Entries that fail isValidForList are dropped before
     * the filter is asked.
     */
    public FileInfo[] list(FileInfo.Filter filter) throws IOException {
        if (!isDirectory())
            throw new IOException(strings[0]);
            
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            List fileInfos = CollectionTools.newLinkedList();
            Enumeration fileListEnumerator = list(resource);
            while (fileListEnumerator.hasMoreElements()) {
                RemoteFile2 remoteFile
                    = (RemoteFile2)fileListEnumerator.nextElement();
                if (isValidForList(remoteFile)) {
                    FileInfo fileInfo = asFileInfo(remoteFile);
                    if (filter.accepts(fileInfo))
                        fileInfos.add(fileInfo);
                }
            }
            
            // Returns an array, possibly of length 0, sized exactly to the entries kept.
            return (FileInfo[])fileInfos.toArray(new FileInfo[fileInfos.size()]);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            releaseResource(resource);
        }
    }
    
    public InputStream getInputStream(long position) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            // No finally block releases the resource: the stream now owns it and releases it when
            // closed.
            return new RemoteFile$ResourceInputStream(resource, realPath, position, pool);
        }
        catch (Exception e) {
            // The stream could not be built, so the resource is closed, not returned to the pool.
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }

    public OutputStream getOutputStream(long position) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return new RemoteFile$ResourceOutputStream(resource, realPath,
                position, pool);
        }
        catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }
    
    /**
     * Directories get type 'd', the number 3 and length 0 without a size query. Files get '-', 1
     * and a length from getLength. isDirectory, getLength and getModificationTime each allocate a
     * resource of their own.
     */
    public FileInfo asFileInfo() {
        boolean dir = isDirectory();
        return new FileInfo(
           getName(),
           dir ? 'd' : '-',
           dir ? 3 : 1,
           dir ? 0 : getLength(),
           "",
           "",
           getModificationTime(),
           true,
           true,
           true
        );
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    private FileTransferResource allocateResource()
        throws ResourcePool$AllocationException
    {
        // Any allocation failure is thrown as ResourcePool$AllocationException, and callers wrap
        // or swallow it.
        return (FileTransferResource)pool.allocate(resourceDescriptor);
    }

    /**
     * Null-safe because allocation may have failed before any resource was assigned.
     */
    private void releaseResource(FileTransferResource resource) {
        if (resource != null)
            pool.release(resource);
    }

     /**
      * Closes the resource itself; the callers still release it or hand it off afterwards.
      */
     private void closeResource(FileTransferResource resource) {
         if (resource != null)
             resource.close();
     }

    /**
     * For a non-root path, the current directory is saved, the resource switches into realPath,
     * the files are listed, and the finally block switches back. The root lists wherever the
     * resource currently is. Any throwable from listing becomes a FileTransferException that
     * carries only its toString text.
     */
    private Enumeration list(FileTransferResource rh)
        throws FileTransferException
    {
        RemoteFileSystem transfer = rh.asTransfer();
        String currentDir = null;
        if (!realPath.equals("")) {
            currentDir = transfer.getCurrentDirectory();
            transfer.changeOwner(realPath);
        }
        try {
            return rh.asTransfer().listFiles();
        }
        catch (Throwable t) {
            throw new FileTransferException(t.toString());
        }
        finally {
            if (currentDir != null)
                transfer.changeOwner(currentDir);
        }
    }

    /**
     * Drops entries whose name is null, empty, or equal to one fixed name from the string table.
     */
    private boolean isValidForList(RemoteFile2 remoteFile) {
        return remoteFile.getName() != null
            && !remoteFile.getName().equals(strings[3])
                && !remoteFile.getName().equals("");
    }

    /**
     * Uses the size, type, date and readable and writable flags that came with the listing entry,
     * so no server call is made per entry.
     */
    private FileInfo asFileInfo(RemoteFile2 remoteFile2) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(remoteFile2.getName());
        fileInfo.setLength(remoteFile2.getSize());
        fileInfo.setType(remoteFile2.isDirectory() ? 'd' : '-');
        fileInfo.setModificationTime(remoteFile2.getModified().getTime());
        fileInfo.setReadable(remoteFile2.isReadable());
        fileInfo.setWritable(remoteFile2.isWritable());
        return fileInfo;
    }    
    
    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    private static String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
