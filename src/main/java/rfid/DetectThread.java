/*
 * Runs card detection off the main thread: it raises the music stream to full volume, waits 100
 * ms, sets busy, runs detectCard and stores whether it returned 0. Message 0 is posted even after
 * an exception, so StatusHandler still clears busy.
 */
package rfid;

final class DetectThread extends Thread
{
  final PlugStateListener listener;

  DetectThread(PlugStateListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    try
    {
      int j = this.listener.service.audioManager.getStreamMaxVolume(3);
      this.listener.service.audioManager.setStreamVolume(3, j, 0);
      sleep(100L);
      this.listener.service.busy = true;
      int k = this.listener.service.detectCard();
      this.listener.service.recognized = (k == 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.listener.service.recognized = false;
    }
    this.listener.service.statusHandler.sendEmptyMessage(0);
  }
}
