/*
 * Handler that turns detection and unplug messages into adapter callbacks. Message 0 comes from
 * DetectThread and message 2 from PlugOutThread.
 */
package rfid;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class StatusHandler extends Handler
{
  WeakReference serviceRef;

  StatusHandler(IvrJackService service)
  {
    this.serviceRef = new WeakReference(service);
  }

  @Override
  public final void handleMessage(Message msg)
  {
    IvrJackService service = (IvrJackService)this.serviceRef.get();
    switch (msg.what)
    {
    default:
      break;
    case 0:
      service.busy = false;
      // A plug-out during detection leaves cancelled set, so nothing is reported here.
      // PlugOutThread waits for busy to clear, so message 2 arrives after this one and clears the
      // flag.
      if ((service.cancelled == true))
        return;
      if(service.recognized == true) {
        if (service.adapter != null) {
          service.adapter.onStatusChange(IvrJackStatus.ijsRecognized);
          // tagId is passed as a decimal string.
          String id = String.valueOf(service.tagId);
          service.adapter.onConnect(id);
        }
        return;
      }
      if (service.adapter != null) {
        service.adapter.onStatusChange(IvrJackStatus.ijsUnRecognized);
        return;
      }
      break;
    case 2:
      if (service.adapter != null)
      {
        service.adapter.onStatusChange(IvrJackStatus.ijsPlugout);
        service.adapter.onDisconnect();
      }
      service.cancelled = false;
      break;
    }
  }
}
