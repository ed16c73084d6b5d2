package com.elrorio;

import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateNameComparatorTest {

    private static RemoteFile2 file(String name, Date modified) {
        RemoteFile2 file = new RemoteFile2();
        file.setName(name);
        file.setModified(modified);
        return file;
    }

    @Test
    public void entryWithoutDateSortsFirst() {
        RemoteFile2 dated = file("a", new Date(1000L));
        RemoteFile2 undated = file("b", null);
        List files = Arrays.asList(dated, undated);
        files.sort(new DateComparator());
        assertSame(undated, files.get(0));
    }

    @Test
    public void entryWithoutNameSortsFirst() {
        RemoteFile2 named = file("a", null);
        RemoteFile2 unnamed = file(null, null);
        List files = Arrays.asList(named, unnamed);
        files.sort(new NameComparator());
        assertSame(unnamed, files.get(0));
    }
}
