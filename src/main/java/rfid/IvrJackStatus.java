/*
 * States passed to IvrJackAdapter.onStatusChange across plug, detection and unplug.
 */
package rfid;

public enum IvrJackStatus
{
  ijsDetecting, 
  ijsRecognized, 
  ijsUnRecognized, 
  ijsPlugout;

  private IvrJackStatus()
  {
  }
}
