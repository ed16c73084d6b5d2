/*
 * Event listener contract with a single callback, onResult, which receives a CodeEvent.
 */
package com.elrorio;

import java.util.EventListener;

public interface ResultListener extends EventListener {
    public void onResult(CodeEvent result);
}
