/*
 * Reacts to headset plug changes. Plugging in starts recording into dataHandler, reports
 * ijsDetecting and starts DetectThread. Unplugging sets cancelled so pending waits stop, stops
 * recording and starts PlugOutThread.
 */
package rfid;

import com.talnolix.RecordStateListener;
import com.talnolix.audio.RecordController;

final class PlugStateListener
  implements RecordStateListener
{
  final IvrJackService service;

  private PlugStateListener(IvrJackService service)
  {
    this.service = service;
  }

  /**
   * The byte argument is ignored.
   */
  PlugStateListener(IvrJackService service, byte unused)
  {
    this(service);
  }

  @Override
  public final void onStateChanged(boolean plugged)
  {
    if (plugged)
    {
      RecordController.start(this.service.dataHandler);
      if (this.service.adapter != null)
        this.service.adapter.onStatusChange(IvrJackStatus.ijsDetecting);
      new DetectThread(this).start();
    }
    else
    {
      this.service.cancelled = true;
      RecordController.stop();
      new PlugOutThread(this).start();
    }
  }
}
