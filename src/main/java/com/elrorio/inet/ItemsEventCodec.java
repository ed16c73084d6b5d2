package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Codec for ItemsEvent messages.
 */
public class ItemsEventCodec implements MessageCodec4 {
    public int getId(){ return 104; }
    public Class[] getMessageClasses(){ return new Class[]{ItemsEvent.class}; }

    public void write(AbstractTimeoutRequest evt, OutputStream out) throws IOException {
        ItemsEvent rec = (ItemsEvent)evt;
        LongCodec.write(rec.getRequestId(), out);
        EncodedFileEntry[] items = rec.getItems();
        LongCodec.write((long) items.length, out);
        for(int i=0;i<items.length;i++)
            SessionStateIo.write(items[i],out);
    }

    public AbstractTimeoutRequest read(ServiceContext inetSession, InputStream in) throws IOException {
        long seq = LongCodec.read(in);
        long numFiles = LongCodec.read(in);
        if(numFiles < 0 || numFiles > Integer.MAX_VALUE)
            throw new IOException("Invalid item count: " + numFiles);
        List<EncodedFileEntry> items = new ArrayList<EncodedFileEntry>();
        for(long i=0;i<numFiles;i++)
            items.add(SessionStateIo.read(in));
        return new ItemsEvent(inetSession, seq, items.toArray(new EncodedFileEntry[items.size()]));
    }
}
