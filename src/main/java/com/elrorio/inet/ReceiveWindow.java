package com.elrorio.inet;

import com.elrorio.util.Assert;

public class ReceiveWindow {

    private static final int MAX_WINDOW_SIZE = 129472;
    private static final int WINDOW_THRESHOLD = 32368;

    private final ServiceContext channel;
    private final long channelNumber;
    private int remainingWindow;

    public ReceiveWindow(ServiceContext channel, long channelNumber, long initialWindowSize) {
        Assert.notNull(channel);

        this.channel = channel;
        this.channelNumber = channelNumber;

        Assert.greaterOrEqual(initialWindowSize, 0L, errorMessage);
        this.remainingWindow = (int) initialWindowSize;
    }

    public synchronized int getRemainingWindow() {
        return remainingWindow;
    }

    public synchronized void consume(int bytesCount) {
        Assert.greaterOrEqual(bytesCount, 0L, errorMessage);

        remainingWindow -= bytesCount;
        adjustWindowIfLow();
    }

    // Once the window drops to the threshold, request enough bytes to refill it to the maximum.
    private void adjustWindowIfLow() {
        if (remainingWindow > WINDOW_THRESHOLD) {
            return;
        }
        int adjustedBytes = MAX_WINDOW_SIZE - remainingWindow;
        LongRangeEvent event = new LongRangeEvent(channel, channelNumber, adjustedBytes);
        event.send();

        remainingWindow = MAX_WINDOW_SIZE;
    }
    
    private final static String errorMessage = decodeXor(
			toXorChars(""));
    
    private static char[] toXorChars(String value) {
		char key = (char) 0x10;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x10;			
			switch(i % 5) {
				case 0:	key = 0x17; break;
				case 1:	key = 0x19; break;
				case 2:	key = 0x44; break;
				case 3:	key = 0x5d; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
