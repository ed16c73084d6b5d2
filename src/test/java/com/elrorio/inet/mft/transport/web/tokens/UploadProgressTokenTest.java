package com.elrorio.inet.mft.transport.web.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UploadProgressTokenTest {

    @Test
    public void uploadThenCopyProgress() {
        UploadProgressToken token = new UploadProgressToken(1000L);
        assertTrue(token.isPending());
        assertFalse(token.isIndeterminate());

        token.setBytesUploaded(250L);
        assertTrue(token.isUploading());
        assertEquals(250L, token.getBytesRead());
        assertEquals(1000L, token.getBytesTotal());
        assertEquals(25, token.getProgressPercent());

        token.setFile("/docs/report.txt", 400L);
        token.setBytesCopied(300L);
        assertTrue(token.isCopying());
        assertEquals(300L, token.getBytesRead());
        assertEquals(400L, token.getBytesTotal());
        assertEquals(75, token.getProgressPercent());

        token.setComplete();
        assertTrue(token.isComplete());
    }

    @Test
    public void unknownLengthHasNoPercentWhileUploading() {
        UploadProgressToken token = new UploadProgressToken(-1L);
        assertTrue(token.isIndeterminate());
        token.setBytesUploaded(10L);
        assertEquals(-1, token.getProgressPercent());
        assertEquals(-1L, token.getRemainingTime());
        token.setCanceled();
        assertTrue(token.isCancelled());
    }
}
