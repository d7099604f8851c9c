package com.talnolix.audio;

/**
 * Worker thread body started by start2; it returns once runRecordLoop sees exit false.
 */
final class DecodeTask implements Runnable {

    @Override
    public final void run() {
        RecordController.runRecordLoop();
    }
}
