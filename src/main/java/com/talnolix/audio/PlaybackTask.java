/*
 * Runnable that runs AudioPlayer.runPlayback on the thread that start creates.
 */
package com.talnolix.audio;

final class PlaybackTask implements Runnable
{
  PlaybackTask() {
  }

  @Override
  public final void run() {
    AudioPlayer.runPlayback();
  }
}
