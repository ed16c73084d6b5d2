/*
 * Edits the group selected in a sorted table. It maps the view row to a model index, removes that
 * group from a copy of the group list and shows it in a VirtualFilesGroupPanel. The panel sits in
 * a 500x400 dialog and is given descriptor names fetched through ResourceEvent2. On confirmation
 * it runs ImportGroupTask with the edited group, then reinserts the group at the same index and
 * replaces the holder's groups. Cancelling or a failed task leaves the holder untouched, because
 * only the copy was changed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction 
{
    private static final String nameKey = decode(toChars(""));
    private static final String descriptionKey = decode(toChars(""));
    private static final String dialogTitleKey = decode(toChars(""));
    private final JTable groupTable;
    private final GroupTableModel groupsHolder;
    private final String domainName;

    public EditGroupAction(EventContext eventContext, String domainName, JTable groupTable, GroupTableModel groupsHolder)
    {
        super(eventContext, nameKey, descriptionKey);
        Assert.notNull(groupTable);
        this.groupTable = groupTable;
        Assert.notNull(groupsHolder);
        this.groupsHolder = groupsHolder;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent arg)
    {
        int row = groupTable.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected.
        if (row == -1)
        {
            return;
        }
        // The table model must be a TableSorter; when the table is sorted, view row 0 may map to
        // model index 3.
        int idx = ((TableSorter)groupTable.getModel()).modelIndex(row);
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow remove and add.
        // The wrap also keeps the holder's array unchanged.
        List groups = new ArrayList(Arrays.asList(groupsHolder.getGroups()));
        // The group is removed so the same index can take the edited group at reinsertion.
        Group group = (Group)groups.remove(idx);
        String[] fileDescriptorNames = new ResourceEvent2(context, domainName).dispatch().getDescriptorNames();
        VirtualFilesGroupPanel groupPanel = new VirtualFilesGroupPanel(context, group, fileDescriptorNames);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), groupPanel, context);
        // Turning off packing keeps the fixed size set on the next line.
        dialog.setPacked(false);
        dialog.setSize(new Dimension(500, 400));
        // showDialog returns true on cancel.
        if (showDialog(dialog))
        {
            return;
        }
        Group editedGroup = groupPanel.getGroup();
        try
        {
            ImportGroupTask task = new ImportGroupTask(context, domainName, editedGroup);
            task.execute();
            // Reinsertion happens only after execute returns; on a throwable the holder keeps its
            // old groups.
            groups.add(idx, editedGroup);
            groupsHolder.setGroups((Group[])groups.toArray(new Group[groups.size()]));
        }
        catch (final Throwable throwable)
        {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean showDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        // The result is the canceled flag, read after dispose.
        return dialog.isCanceled();
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only a one-character input is XORed here.
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask depends on the position modulo 5, and the array is rewritten in place.
            switch (i % 5)
            {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
