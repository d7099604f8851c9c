/*
 * Plays short command packets as audio on a background thread. start builds the encoder, launches
 * PlaybackTask and spins until runPlayback sets running. enqueue encodes bytes into the shared
 * queue and interrupts that thread; the interrupt breaks its sleep, and it then writes each queued
 * packet to the AudioTrack. stop clears running and joins the thread, which releases the track as
 * it exits. start must run before enqueue, because enqueue uses encoder and playerThread.
 */
package com.talnolix.audio;

import android.media.AudioTrack;

import java.util.LinkedList;

public final class AudioPlayer {
  static int bufferSize;
  static int chunkLength;
  private static Thread playerThread;
  static AudioTrack track;
  /**
   * Packet being written right now; only the playback thread sets or clears it.
   */
  static byte[] pending;
  private static AudioConfig config;
  private static Encoder encoder;
  private static AudioPacket packet;
  /**
   * Encoded packets waiting to play; every access in this file is synchronized on the list itself.
   */
  public static LinkedList queue;
  /**
   * The playback thread sets this at startup; start polls it and stop clears it to end the loop.
   */
  public static volatile boolean running;
  public static float gain;

  // initialization
  static {
    playerThread = null;
    track = null;
    pending = null;
    config = null;
    encoder = null;
    packet = null;
    queue = new LinkedList();
    running = false;
    gain = 2.0F;
  }

  public static void start() {
    config = new AudioConfig(1800, 3600, 44100, 2, 600);
    encoder = new Encoder(config);
    playerThread = new Thread(new PlaybackTask());
    playerThread.start();

    // waits until player has started up completely
    while (!running) {
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public static void enqueue(byte[] data) {
    synchronized (queue) {
      // Clearing first means only the newest command plays if the thread has not drained the queue
      // yet.
      queue.clear();
      packet = encoder.encode(data, 0, data.length);
      queue.add(packet.data);
    }
    // If the thread is not sleeping at this moment, the interrupt flag stays set and its next
    // sleep throws at once, so the packet is still played.
    playerThread.interrupt();
  }

  public static void stop() {
    running = false;

    if (playerThread != null && playerThread.isAlive()) {
      try {
        playerThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

  }

  private static boolean hasRemaining() {
    try {
      boolean remaining = track.getPlaybackHeadPosition() < pending.length;
      return remaining;
    } catch (Exception e) {
      return false;
    }
  }

  static void runPlayback() {
    running = true;
    // Sixteen times the platform minimum buffer for this rate and format.
    bufferSize = AudioTrack.getMinBufferSize(44100, 4, 2) * 16;
    track = new AudioTrack(3, 44100, 4, 2, bufferSize, 1);
    track.setStereoVolume(1.0F, 1.0F);
    // lowest priority for the playback thread
    Thread.currentThread().setPriority(1);

    // main loop: an interrupt signals that queued packets are ready to play
    while (running) {
      try {
        Thread.sleep(10L);
      } catch (InterruptedException e) {
        // Drains the queue until poll returns null, then goes back to the sleep loop.
        while (true) {
          synchronized (queue) {
            pending = (byte[]) ((byte[]) queue.poll());
          }
          if (pending == null) {
            break;
          }
          chunkLength = pending.length;

          track.play();
          track.write(pending, 0, chunkLength);

          track.stop();
          pending = null;
        }
      }
    }
    track.release();
  }
}
