/*
 * Static controller that runs one SoundDecoder on a background thread. start builds a decoder
 * around the given Handler, starts a DecodeTask thread, and blocks, polling every 50 ms, until
 * runRecordLoop sets exit to true, then waits 300 ms more. The worker calls recordLoop only while
 * the decoder's recording flag is set, and pauseRecording and resumeRecording flip that flag. stop
 * clears exit, clears recording, joins the thread and then releases the recorder.
 */
package com.talnolix.audio;

import android.os.Handler;

public final class RecordController {
    /**
     * Shared by all static methods; each start call creates a new decoder and thread.
     */
    private static Thread decodeTask = null;
    /**
     * Set true by the worker and false by stop, so it is volatile to be seen across threads.
     */
    static volatile boolean exit = false;
    static SoundDecoder audioRecorder = null;


    public static void pauseRecording(){
        if (audioRecorder != null)
            audioRecorder.setRecording(false);
    }

    public static void resumeRecording(){
        if (audioRecorder != null) {
            audioRecorder.setRecording(true);
        }
    }

    public static void start(Handler handler) {
        audioRecorder = new SoundDecoder(handler);

        decodeTask = new Thread(new DecodeTask());
        decodeTask.start();

        while (!exit) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    static void runRecordLoop() {
        exit = true;

        // startRecording leaves the recording flag false, so this loop idles in 50 ms sleeps until
        // resumeRecording is called.
        audioRecorder.startRecording();
        while (exit) {
            if (!audioRecorder.isRecording()){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            audioRecorder.recordLoop();
        }
    }

    public static void stop() {
        try {
            exit = false;
            if (audioRecorder != null) {
                // Clearing recording first lets a running recordLoop leave its read loop, so the
                // join below can finish before the AudioRecord is released.
                audioRecorder.setRecording(false);
            }
            if (decodeTask != null) {
                if (decodeTask.isAlive())
                {
                    decodeTask.join();
                }
            }
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
