/*
 * Lets the user pick a group in a dialog built from the service's resource descriptors, imports it
 * into the named service, and then appends it to the group table. actionPerformed copies the
 * table's groups and fetches descriptors through ResourceEvent2. It then reopens the same dialog
 * until the user cancels or an import succeeds. Import failures are reported as ErrorEvents and
 * the dialog shows again. Labels come from a static array filled at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction extends ContextAction
{

    public AddGroupAction(EventContext context, String serviceName, GroupTableModel groupModel)
    {
        super(context, labels[4], labels[3]);
        Assert.notNull(groupModel);
        this.groupModel = groupModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent evt)
    {

        // Working copy of the groups. It is used for duplicate checks and, after a successful
        // import, to build the array handed back to the model.
        List groups = new ArrayList(Arrays.asList(groupModel.getGroups()));
        ResourceDescriptor rds[] = (new ResourceEvent2(context, serviceName)).dispatch().getDescriptors();
        FileSourcePanel fileSourcePanel = new FileSourcePanel(context, rds);
        StandardDialog dialog = new StandardDialog(null, (new StringResource(context, labels[2])).toString(), fileSourcePanel, context);
        // The loop exits only on cancel or after a successful import. Each other pass reuses the
        // same panel and dialog, so the user's previous choice is still there.
        do
        {
            if(showDialog(dialog))
                break;
            Group group = fileSourcePanel.getGroup();
            // contains relies on Group.equals. When the group is already listed the user is
            // notified. With JSEnterpriseConfigPanel.enabled off the dialog reopens; with it on,
            // the import still runs.
            if(groups.contains(group))
            {
                notifyGroupAdded(group);
                if(!JSEnterpriseConfigPanel.enabled)
                    continue;
            }
            try
            {
                (new ImportGroupTask(context, serviceName, group)).execute();
                // The model is updated only after execute returns without throwing, so a failed
                // import leaves the table unchanged.
                groups.add(group);
                groupModel.setGroups((Group[])groups.toArray(new Group[groups.size()]));
                break;
            }
            catch(Throwable ex)
            {
                (new ErrorEvent(context, ex, true)).fire();
            }
        } while(true);
    }

    /**
     * Shows the dialog, disposes it and returns true when it was cancelled. The caller shows the
     * same instance again on the next loop pass.
     */
    private boolean showDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyGroupAdded(Group group)
    {
        (new Notification(context, labels[0], labels[1])).show(group.getName());
    }

    /**
     * Only one-character strings are altered, by XOR with a fixed value. Longer ones pass through
     * unchanged to decodeString.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0xe;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        // The key repeats every five characters, so index 5 uses the same key as index 0. The
        // result is interned.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 72;
                break;
            case 1:
                key = 46;
                break;
            case 2:
                key = 34;
                break;
            case 3:
                key = 45;
                break;
            default:
                key = 14;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private final GroupTableModel groupModel;
    private final String serviceName;
    /**
     * Indices 4 and 3 are the action's name and description, 2 is the dialog title, and 0 and 1
     * are the two texts of the duplicate notification.
     */
    private static final String labels[];

    static 
    {
        labels = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
