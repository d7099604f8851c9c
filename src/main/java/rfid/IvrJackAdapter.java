/*
 * Callbacks through which IvrJackService reports plug state, detection results and disconnects.
 */
package rfid;

public abstract interface IvrJackAdapter
{
public abstract void onConnect(String tagUID);
public abstract void onDisconnect();
public abstract void onStatusChange(IvrJackStatus ivrJackStatus);
}
