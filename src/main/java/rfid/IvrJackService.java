/*
 * Drives a reader on the headset jack by exchanging framed messages as audio. Commands go out
 * through AudioPlayer.enqueue, and replies come through DataHandler into rxBuffer and rxLength,
 * which each request clears and then polls in 10 ms steps. open must run first; it starts the
 * player, builds the handlers and registers the plug receiver. A plug-out sets cancelled, which
 * ends each wait loop early. Return codes: 0 success, 1 no valid reply, 2 exception, -1 error
 * frame, -2 bad size, 3 incomplete reply.
 */
package rfid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.talnolix.HeadsetPlugReceiver;
import com.talnolix.audio.AudioPlayer;
import com.talnolix.audio.RecordController;

public class IvrJackService
{
  AudioManager audioManager;
  DataHandler dataHandler;
  boolean recognized;
  /**
   * Bytes received since the last clear, and also the next write index into rxBuffer.
   */
  int rxLength;
  /**
   * A reply frame holds 1, a payload length, a code, the payload, and then a checksum.
   */
  byte[] rxBuffer;
  boolean cancelled;
  private HeadsetPlugReceiver plugReceiver;
  private Context context;
  IvrJackAdapter adapter;
  /**
   * DetectThread sets this before detectCard and StatusHandler clears it on message 0;
   * PlugOutThread waits for it to clear.
   */
  boolean busy;
  int tagId;
  StatusHandler statusHandler;
  public String uid;

  public IvrJackService()
  {
    this.uid = "";
    this.rxLength = 0;
    this.rxBuffer = new byte[256];
    this.cancelled = false;
    this.context = null;
    this.adapter = null;
    this.busy = false;
    this.tagId = 0;
    this.statusHandler = null;
  }

  private void registerPlugReceiver()
  {
    this.plugReceiver = new HeadsetPlugReceiver();
    this.plugReceiver.setListener(new PlugStateListener(this, (byte)0));
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.HEADSET_PLUG");
    this.context.registerReceiver(this.plugReceiver, filter);
  }

  /**
   * Sums bytes 1 through length+2 as a wrapping byte and compares the total to the next byte: for
   * 1,4,1,a,b,c,d,s the sum of indices 1 to 6 must equal s.
   */
  private static boolean checkChecksum(byte[] packet)
  {
    int i = 0;
    byte sum = 0;
    while (i < packet[1] + 2)
    {
      sum = (byte)(sum + packet[(i + 1)]);
      i++;
    }
    if (sum == packet[(packet[1] + 3)])
      return true;
    return false;
  }

  private void pauseMusic()
  {
    Intent intent = new Intent();
    intent.setAction("com.android.music.musicservicecommand.pause");
    intent.putExtra("command", "pause");
    this.context.sendBroadcast(intent);
  }

  private void attachReader()
  {
    RecordController.start(this.dataHandler);
  }

  private static void detachReader()
  {
    RecordController.stop();
  }

  /**
   * Sends the detect command up to three times and waits up to 1 s for each reply; a valid 8-byte
   * frame stores bytes 3 to 6 as a big-endian tagId and returns 0.
   */
  final int detectCard()
  {
    this.cancelled = false;
    try
    {
      // A command is a code, a payload length, their sum, and then the payload; this one is code 1
      // with no payload.
      byte[] command = { 1, 0, 1 };
      int i = 0;
      while (i < 3)
      {
        if (this.cancelled)
          break;
        RecordController.pauseRecording();
        AudioPlayer.enqueue(command);
        RecordController.resumeRecording();
        this.rxLength = 0;
        // Waits while fewer than 8 bytes have arrived; once 3 bytes are in, a first byte other
        // than 1 ends the wait early.
        for (int j = 0; (j < 100) && (this.rxLength <= 7) && ((this.rxLength <= 2) || (this.rxBuffer[0] == 1)) && (!this.cancelled); j++)
          Thread.sleep(10L);
        if ((this.rxLength > 7) && (this.rxBuffer[0] == 1) && (this.rxBuffer[1] == 4) && (this.rxBuffer[2] == 1) && (checkChecksum(this.rxBuffer) == true))
        {
          // The masks undo sign extension, so bytes 1,2,3,4 give 16909060.
          this.tagId = ((this.rxBuffer[3] << 24 & 0xFF000000) + (this.rxBuffer[4] << 16 & 0xFF0000) + (this.rxBuffer[5] << 8 & 0xFF00) + (this.rxBuffer[6] & 0xFF));
          return 0;
        }
        i++;
      }
      return 1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 2;
  }

  /**
   * Sends code 15 and discards everything received, so the next reply starts at index 0.
   */
  private void sendReset()
  {
    byte[] command = new byte[3];
    command[0] = 15;
    command[1] = 0;
    command[2] = 15;
    RecordController.pauseRecording();
    AudioPlayer.enqueue(command);
    this.rxLength = 0;
    RecordController.resumeRecording();
  }

  public void close()
  {
    AudioPlayer.stop();
    if ((this.plugReceiver != null) && (this.context != null))
      this.context.unregisterReceiver(this.plugReceiver);
  }

  /**
   * Sends nothing of its own: it waits for a code-3 frame with an 8-byte payload, like the one
   * readTag leaves at index 0, and writes that payload into uid as 16 hex digits.
   */
  public int getTagUID()
  {
    this.uid = "";
    try
    {
      // Up to 1100 steps of 10 ms; once a byte arrives, i jumps to 900, leaving 200 steps (2 s)
      // for the frame to finish.
      for (int i = 0; (i < 1100) && (this.rxLength <= 11); i++)
      {
        if ((this.rxLength > 0) && (i < 900))
          i = 900;
        if (((this.rxLength > 0) && (this.rxBuffer[0] != 1)) || ((this.rxLength > 1) && ((this.rxBuffer[1] > this.rxLength - 4) || (this.rxBuffer[1] != 8))))
        {
          sendReset();
          i = 900;
        }
        if (cancelled == true)
          break;
        Thread.sleep(10L);
      }
      if ((this.rxLength > 11) && (this.rxBuffer[0] == 1) && (this.rxBuffer[1] == 8) && (this.rxBuffer[2] == 3) && (checkChecksum(this.rxBuffer) == true))
      {
        for (int j = 0; j < 8; j++)
          this.uid += String.format("%02X", new Object[]{Byte.valueOf(this.rxBuffer[(j + 3)])});
        return 0;
      }
      return 1;
    }
    catch (Exception e)
    {
    }
    return 2;
  }

  public void open(Context context, IvrJackAdapter adapter)
  {
    this.context = context;
    this.adapter = adapter;

    // Pauses the music app through its service-command broadcast.
    Intent intent = new Intent();
    intent.setAction("com.android.music.musicservicecommand.pause");
    intent.putExtra("command", "pause");
    this.context.sendBroadcast(intent);

    AudioPlayer.start();

    this.dataHandler = new DataHandler(this, this);
    this.statusHandler = new StatusHandler(this);
    this.audioManager = ((AudioManager)this.context.getSystemService("audio"));

    // Registered last, because a plug event at once uses dataHandler, statusHandler and
    // audioManager.
    this.plugReceiver = new HeadsetPlugReceiver();
    this.plugReceiver.setListener(new PlugStateListener(this, (byte)0));
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.HEADSET_PLUG");
    this.context.registerReceiver(this.plugReceiver, filter);
  }

  /**
   * Sends the read command up to three times. An ack 1,0,3 returns 0 with the ack removed; a 1,8,3
   * frame returns 0 as is; an error frame 1,2,2 clears the buffer and returns -1.
   */
  public int readTag()
  {
    this.cancelled = false;
    try
    {

      byte[] command = { 3, 2, 5, 10, 10 };
      int i = 0;
      while (i < 3)
      {
        if (cancelled == true)
          break;
        RecordController.pauseRecording();
        AudioPlayer.enqueue(command);
        RecordController.resumeRecording();
        this.rxLength = 0;
        // The ternary inverts the test: waiting ends once more than 3 bytes are in and either byte
        // 1 is not 2 or more than 5 bytes are in.
        for (int j = 0; (j < 100) && (((this.rxLength > 3) && ((this.rxBuffer[1] != 2) || (this.rxLength > 5))) ? 0 : 1) != 0; j++)
          if (cancelled == true)
            break;
          else
            Thread.sleep(10L);
        if (this.rxLength > 3)
          if ((this.rxBuffer[0] == 1) && (this.rxBuffer[1] == 0) && (this.rxBuffer[2] == 3))
          {
            if (this.rxLength > 4)
            {
              // Moves the bytes after the 4-byte ack to the front: rxLength 10 leaves 6.
              for (int k = 4; k < this.rxLength; k++)
                this.rxBuffer[(k - 4)] = this.rxBuffer[k];
              this.rxLength -= 4;
              return 0;
            }
            this.rxLength = 0;
            return 0;
          }
          else
          {
            if ((this.rxBuffer[0] == 1) && (this.rxBuffer[1] == 8) && (this.rxBuffer[2] == 3))
              return 0;
            if ((this.rxLength > 5) && (this.rxBuffer[0] == 1) && (this.rxBuffer[1] == 2) && (this.rxBuffer[2] == 2))
            {
              this.rxLength = 0;
              return -1;
            }
          }
        i++;
      }
      return 1;
    }
    catch (Exception e)
    {
    }
    return 2;
  }

  /**
   * Reads size blocks of 4 bytes at address into data, which must hold size*4 bytes; the command
   * is sent once, and after its ack a second wait collects the data.
   */
  public int tagReadData(byte address, byte size, byte[] data)
  {
    try
    {
      if ((size == 0) || (size > 5))
        return -2;

      // Payload is address, size and their sum: address 4 with size 2 gives 7,3,10,4,2,6.
      byte[] command = { 7, 3, 10, address, size, (byte) (address + size) };

      int status = 1;

      int i = 0;
      int dataOffset = 0;

      while (i <= 0) {
        if (cancelled == true) {
          status = 1;
          break;
        }

        RecordController.pauseRecording();
        AudioPlayer.enqueue(command);
        RecordController.resumeRecording();
        rxLength = 0;
        for (int j = 0; j < 100; j++) {
          if ((this.rxLength > 3) || cancelled == true) {
            break;
          }
          Thread.sleep(10L);
        }

        if (rxLength > 3 && rxBuffer[0] == 1 && rxBuffer[1] == 0 && rxBuffer[2] == 7 && checkChecksum(rxBuffer) == true) {
          status = 0;
          if (rxLength > 4) {
            for (int k = 4; k < rxLength; k++)
              rxBuffer[(k - 4)] = rxBuffer[k];
            rxLength -= 4;
          } else {
            rxLength = 0;
          }
          break;
        }
        if (rxLength > 5 && rxBuffer[0] == 1 && rxBuffer[1] == 2 && rxBuffer[2] == 2) {
          status = -1;
          rxLength = dataOffset = 0;
          break;
        }
        i++;
      }

      if (status != 0 || cancelled == true) {
        return status;
      }

      // Tag_Read_Data
      for (int j = 0; j < 200; j++) {
        // Waits up to 2 s, ending once a status frame (length 2) or more than size*4+3 bytes have
        // arrived.
        if (rxLength > 5 && (rxBuffer[(dataOffset + 1)] == 2 || rxLength > size * 4 + 3)) {
          break;
        }

        if (rxLength > 0 && (rxBuffer[(dataOffset)] != 1) ||
            rxLength > 1 && (rxBuffer[(dataOffset + 1)] > rxLength - 4 ||
            rxBuffer[(dataOffset + 1)] != 0 && rxBuffer[(dataOffset + 1)] < 4)) {
          sendReset();
          j = dataOffset = 0;
        }

        if (cancelled == true) {
          break;
        }

        Thread.sleep(10L);
      }

      int result = 1;

      if (rxLength > 5 && rxBuffer[dataOffset] == 1 && (rxBuffer[(dataOffset + 1)] == 2 || rxBuffer[(dataOffset + 1)] >= 4) && rxBuffer[(dataOffset + 2)] == 7) {
        if (rxBuffer[(dataOffset + 1)] >= 4) {
          // Needs the header, size*4 data bytes and the checksum: size 2 needs 12 bytes, otherwise
          // the method returns 3.
          if (rxLength >= size * 4 + 4) {
            // copy data into data[]
            for (int j = 0; j < size * 4; j++)
              data[j] = rxBuffer[(dataOffset + 3 + j)];
            return 0;
          }
          return 3;
        }
        // A status frame returns bytes 3 and 4 as a big-endian code: 1,2 gives 258.
        result = (rxBuffer[(dataOffset + 3)] << 8 & 0xFF00) + (rxBuffer[(dataOffset + 4)] & 0xFF);
      }
      return result;

    } catch (Exception e) {}
    return 2;
  }

  /**
   * Writes size*4 bytes at address, sends the command once, then waits up to 2 s after the ack for
   * a 1,2,9 status frame and returns its big-endian code from bytes 3 and 4, or 3 if none arrives.
   */
  public int tagWriteData(byte address, byte size, byte[] data)
  {
    try {

      // sanity checks
      if ((size == 0) || (size > 5))
        return -2;

      int data_size = size * 4;
      byte[] command = new byte[data_size + 5];

      command[0] = 9;
      command[1] = (byte)(data_size + 2);
      // For size 1 the length byte is 6, the header sum is 15 and the frame has 9 bytes.
      command[2] = (byte)(command[0] + command[1]);
      command[3] = address;

      int j;
      for (j = 0; j < data_size; j++) {
        command[(j + 4)] = data[j];
        // address now serves as the payload checksum: it starts at the address and adds each data
        // byte, wrapping as a byte.
        address = (byte)(address + data[j]);
      }
      command[(data_size + 4)] = address;

      int status = 1;
      int i = 0;

      while (i <= 0) {
        if (cancelled == true) {
            status = 1;
            break;
        }

        RecordController.pauseRecording();
        AudioPlayer.enqueue(command);
        RecordController.resumeRecording();
        rxLength = 0;

        for (j = 0; j < 100; j++) {
          if ((rxLength > 3) || (cancelled == true)) {
            break;
          }
          Thread.sleep(10L);
        }

        if ((rxLength > 3) && (rxBuffer[0] == 1) && (rxBuffer[1] == 0) && (rxBuffer[2] == 9)
          && checkChecksum(rxBuffer)) {
          status = 0;
          for (int k = 4; k < rxLength; k++)
            rxBuffer[(k - 4)] = rxBuffer[k];
          rxLength -= 4;
          break;
        }
        if ((rxLength > 5) && (rxBuffer[0] == 1) && (rxBuffer[1] == 2) && (rxBuffer[2] == 2)) {
          status = -1;
          rxLength = 0;
          break;
        }
        i++;
      }

      if (status != 0 || cancelled == true) {
        return status;
      }

      for (j = 0; j < 200; j++) {
        if (rxLength > 5 || cancelled == true) {
          break;
        }

        Thread.sleep(10L);
      }

      if (rxLength > 5 && rxBuffer[0] == 1 && rxBuffer[1] == 2 && rxBuffer[2] == 9)
        return (rxBuffer[3] << 8 & 0xFF00) + (rxBuffer[4] & 0xFF);
      return 3;

    } catch (Exception e) {
    }
    return 2;
  }
}
