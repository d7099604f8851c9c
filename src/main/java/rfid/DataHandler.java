/*
 * Handler that appends received byte chunks, arg1 bytes long, to the service's rxBuffer, wrapping
 * at 256.
 */
package rfid;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DataHandler extends Handler
{
  final IvrJackService service;
  WeakReference serviceRef;

  DataHandler(IvrJackService outer, IvrJackService target)
  {
    this.service = outer;
    this.serviceRef = new WeakReference(target);
  }

  @Override
  public final void handleMessage(Message msg)
  {
    IvrJackService target = (IvrJackService)this.serviceRef.get();
    switch (msg.what)
    {
    default:
      return;
    case 0:
    }
    byte[] chunk = (byte[])msg.obj;
    // rxLength is the next write position: at 254, four bytes land at 254, 255, 0 and 1, and
    // rxLength becomes 2.
    int i = target.rxLength;
    // append to the 256-byte ring buffer
    for (int j = 0; j < msg.arg1; j++)
    {
      target.rxBuffer[i] = chunk[j];
      i++;
      if (i <= 255)
        continue;
      i = 0;
    }
    target.rxLength = i;
  }
}
