/*
 * Listener contract with a single callback that carries a boolean state value.
 */
package com.talnolix;

import java.util.EventListener;

public interface RecordStateListener extends EventListener {
    void onStateChanged(boolean state);
}
