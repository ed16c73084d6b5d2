/*
 * Deletes the service in a table's selected row after the user confirms it. actionPerformed reads
 * the selection and fetches that row's ServiceDescriptor from the table's ServiceTableModel.
 * confirmMessage then picks a confirmation text by descriptor type, and the row is removed through
 * the model only when the Confirmation dialog returns true. With no selection, nothing happens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteServiceAction2 extends ContextAction {

    private static final String name;
static {
  name= decodeString(decodeChars(""));
}
    private static final String extraMessage= decodeString(decodeChars(""));
    private static final String description;
static {
  description= decodeString(decodeChars(""));
}
    private static final String title;
static {  title= decodeString(decodeChars(""));}
    private static final String hostMessage;
static {
  hostMessage= decodeString(decodeChars(""));
}
    private static final String defaultMessage;
static {  defaultMessage= decodeString(decodeChars(""));}
    private static final String httpMessage;
static {
  httpMessage= decodeString(decodeChars(""));
}
    private static final String webDavMessage= decodeString(decodeChars(""));
    private static final String unusedMessage;
static {
  unusedMessage= decodeString(decodeChars(""));
}

    /**
     * Table whose selected row is deleted; its model must be a ServiceTableModel, because
     * actionPerformed casts it without checking.
     */
    private JTable table;


    public DeleteServiceAction2(EventContext context, JTable table) {
        super(context, name, description);

        // Rejects a null table at construction so actionPerformed can use the field without
        // checks.
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        // JTable reports -1 when no row is selected, so the action returns rather than asking
        // about a missing service.
        if (selectedRow == -1) {
            return;
        }

        ServiceTableModel serviceTableModel = (ServiceTableModel)table.getModel();

        // The selected view row is used directly as the model row, both to look up the descriptor
        // and to remove it.
        if (confirmDelete(serviceTableModel.getDescriptor(selectedRow))) {
            serviceTableModel.removeService(selectedRow);
        }
    }

    private boolean confirmDelete(ServiceDescriptor service) {
        // Shows a dialog titled by the title resource and returns its answer; the service is
        // deleted only when this is true.
        return new Confirmation(context, title, confirmMessage(service)).show();
    }

    private String confirmMessage(ServiceDescriptor service) {
        // FTP and SFTP services share hostMessage, which gets one argument built from host and
        // port. HTTP and WebDAV get fixed texts, and any other type, including a null descriptor
        // (instanceof is false for null), falls through to defaultMessage.
        if (service instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpServiceDescriptor = (FtpServiceDescriptor)service;
            String hostAndPort = ftpServiceDescriptor.getHost() + "" + ftpServiceDescriptor.getPort();
            Object[] args = {hostAndPort};
            
            return new StringResource(context, hostMessage, args).toString(); 
        } else if (service instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)service;
            String hostAndPort = sftpServiceDescriptor.getHost() + "" + sftpServiceDescriptor.getPort();
            Object[] args = {hostAndPort};
            return new StringResource(context, hostMessage, args).toString();
        } else if (service instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        } else if (service instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }

        return new StringResource(context, defaultMessage).toString();
    }
// Decodes an obfuscated string constant.
private static char[] decodeChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^84);}return c;}
/**
 * Changes the array in place, XORing each character with a key chosen by its index modulo five,
 * then interns the string so equal constants share one instance.
 */
private static String decodeString(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^4);break;case 1:c1[i]=(char)(c1[i]^51);break;case 2:c1[i]=(char)(c1[i]^97);break;case 3:c1[i]=(char)(c1[i]^56);break;default:c1[i]=(char)(c1[i]^84);}}return new String(c1).intern();}

}
