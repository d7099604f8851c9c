package com.talnolix.audio;

/**
 * Worker thread body started by RecordController.start; it returns once runRecordLoop sees exit false.
 */
final class DecodeTask implements Runnable {

    @Override
    public final void run() {
        RecordController.runRecordLoop();
    }
}
