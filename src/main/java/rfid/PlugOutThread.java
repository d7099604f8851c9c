/*
 * After an unplug, polls every 100 ms until busy clears, then posts message 2 so that
 * StatusHandler reports the plug-out.
 */
package rfid;

final class PlugOutThread extends Thread
{
  final PlugStateListener listener;

  PlugOutThread(PlugStateListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    while (this.listener.service.busy == true)
      try
      {
        sleep(100L);
      }
      catch (InterruptedException e)
      {
      }
    this.listener.service.statusHandler.sendEmptyMessage(2);
  }
}
