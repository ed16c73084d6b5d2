package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/**
 * The server settings dialog with no login profile: its profile page hands the table no profile (null), which
 * shows no rows.
 */
public class ProfileTableModelTest {

    @Test
    public void noProfileShowsNoRows() {
        ProfileTableModel model = new ProfileTableModel(new CommonEventContext());
        model.setProperties(null);
        assertEquals(0, model.getRowCount());
    }
}
