/*
 * Tests the resource selected in a sorted table. It maps the selected view row to its model row,
 * looks up the descriptor in the ResourceList, asks for credentials when an FTP or SFTP descriptor
 * is set to use them, and then runs a DescriptorWindow for it. Success is reported with a
 * notification, and any Throwable from the run is fired as an ErrorEvent through the context.
 * Cancelling a credentials prompt ends the action without a test.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ResourceTestAction extends ContextAction
{
    
    private final JTable table;

    private final ResourceList resources;
    

    /**
     * Indexes 3 and 2 serve as the action's name and description. Indexes 0 and 1 are the title
     * and text of the success notification.
     */
    private static final String[] captions = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };
    
    
    public ResourceTestAction(EventContext context, JTable table, ResourceList resources)
    {
        super(context, captions[3],  captions[2]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resources);
        this.resources = resources;
        
    }

    
    public void actionPerformed(ActionEvent event)
    {
        int selectedRow = table.getSelectedRow();
        
        // With no selection, getSelectedRow() returns -1 and nothing happens.
        if (selectedRow == -1) {
            return;
        }
        
        // The view row must go through TableSorter.modelIndex because sorting reorders rows; e.g.
        // view row 0 may be model row 4. This cast sits outside the try, so a table model that is
        // not a TableSorter throws ClassCastException to the caller.
        ResourceDescriptor descriptor = resources.getResource(((TableSorter)table.getModel()).modelIndex(selectedRow));
        
        if (descriptor instanceof FtpResourceDescriptor) {
            
            FtpResourceDescriptor ftpResource = (FtpResourceDescriptor)descriptor;
            
            if (ftpResource.getUsingCredentials())
            {
                // The entered username and password are written into the descriptor object itself
                // before the test runs.
                if (!promptFtpCredentials(ftpResource))
                    return;
            }
        }
        else if (descriptor instanceof SftpResourceDescriptor) {
            
            SftpResourceDescriptor sftpResource = (SftpResourceDescriptor)descriptor;
            
            if (sftpResource.getUsingCredentials())
            {
                if (!promptSftpCredentials(sftpResource))
                    return;
            }
            
        }
        
        try
        {
            
                DescriptorWindow window = new DescriptorWindow(context, descriptor);
                window.run();
            
                Notification notification = new Notification(context, captions[0],  captions[1], 1);
                notification.show();
                
        } 
        catch (Throwable tr) 
        {
            ErrorEvent event2 = new ErrorEvent(context, tr, true);
            
            event2.fire();
        }

    }


    private boolean promptFtpCredentials(FtpResourceDescriptor resource) 
    {
        CredentialsDialog dialog = new CredentialsDialog(context);
        
        // showCredentialsDialog returns true on cancel, so a cancelled prompt leaves the
        // descriptor untouched and returns false.
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        resource.setUsername(dialog.getUsername());
        resource.setPassword(dialog.getPassword());
        return true;
    }

    private boolean promptSftpCredentials(SftpResourceDescriptor resource) 
    {
        CredentialsDialog dialog = new CredentialsDialog(context);
        
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        resource.setUsername(dialog.getUsername());
        resource.setPassword(dialog.getPassword());
        return true;
    }


    /**
     * Disposes the dialog once setVisible returns and reports whether it was cancelled. Callers
     * then read the username and password from the disposed dialog.
     */
    private boolean showCredentialsDialog(CredentialsDialog dialog)
    {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();        
    }
    
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 0x11 matches decode's key where i % 5 == 4.
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
    
}
