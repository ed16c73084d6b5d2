/*
 * Callback set with one method for each record kind of a transfer: name/value pairs, entries, text
 * values, timestamps and counts.
 */
package com.elrorio;

import java.util.EventListener;

 public interface TransferListener extends EventListener {
        void onPair(NameValuePair entry);

        void transfer(FileEntry2 entry);

        void onValue(TextValue value);

        void onTimestamp(NamedTimestamp ts);

        void onCount(NumberValue value);
}
