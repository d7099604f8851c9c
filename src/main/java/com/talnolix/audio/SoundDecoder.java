/*
 * Captures microphone audio and decodes a pulse-length-coded bit stream from it, posting the
 * decoded bytes to a Handler. startRecording opens a 44100 Hz mono 16-bit AudioRecord. recordLoop
 * then reads 640-sample chunks, buffers them as bytes once the average loudness rises, and runs
 * demodulate on the capture when loudness falls back. demodulate amplifies the samples, calibrates
 * short and long pulse widths, and turns each pulse into a set or clear bit by its length.
 * sendDecoded finds runs of 12 set bits and groups symbols into bytes and length-prefixed frames
 * in a 256-byte packet sent as message what 0.
 */
package com.talnolix.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

/**
 * recordLoop runs on a worker thread while setRecording and stopRecording are called from another;
 * recording is the only volatile field.
 */
public final class SoundDecoder {
    private int sampleRate = 44100;
    private AudioRecord recorder;
    /**
     * Gates reading in recordLoop; startRecording and stopRecording both leave it false.
     */
    private volatile boolean recording = false;

    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSize;

    private int threshold = 500;
    private double volumeRatio = 0.5;
    private final int markLength = 6;
    private final int spaceLength = 3;
    private final int gapLength = 3;

    private Handler handler;

    /**
     * Runs setSampleRate with the default 44100 so bufferSize is ready before startRecording;
     * recording is still false here, so the guard cannot throw.
     */
    public SoundDecoder(Handler handler) {
        this.handler = handler;
        setSampleRate(sampleRate);
    }

    /**
     * Builds a packet from the bit stream and posts it to the handler with arg1 set to the number
     * of filled bytes. Returns that count, or 0 with no message sent when no starting mark is
     * found. In the packet, packet[0] holds the first mark status, and each frame starts with a
     * length byte, followed by data bytes and then the status of the next mark.
     */
    private int sendDecoded(BitSet bitSet) {
        Message message = Message.obtain();
        byte[] packet = new byte[256];
        message.what = 0;
        message.obj = packet;
        // Looks for the first run of 12 set bits within 48 bits of index 0; its status byte goes
        // into packet[0].
        int bePacket = decodeFrame(bitSet, 0, packet, 0);
        if (bePacket != -1) {
            // j is the next free packet index and frame is the index of the current frame's length
            // byte. k is the position in the byte being built (-1 while waiting for a start), and
            // m accumulates the byte. n and ones are running counts of clear and set bits, each
            // reset only when its own symbol is taken.
            int j = 1;
            int frame = 1;
            int i = bePacket;
            int k = -1;
            int m = 0;
            int n = 0;
            int ones = 0;
            for (; i < bitSet.length(); i++) {
                if (bitSet.get(i)) {
                    ones+=1;
                } else {
                    n+=1;
                }
                // Three clear bits while idle act as a start symbol, and a fresh byte begins at
                // position 0.
                if (k== -1 && n == 3) {
                    k = 0;
                    n = 0;
                    m = 0;
                } else if (k >= 0){
                    // Six set bits form a 1 symbol. Positions 0 to 7 are data bits, least
                    // significant first. Positions 8 and 9 can only be filled by 1 symbols,
                    // because the 0-symbol branch ignores k of 8 or more. Example: symbols
                    // 1,0,1,0,0,0,0,0 then 1,1 give m = 1 + 4 = 5.
                    if (ones == 6) {
                        if (k < 8) {
                            // For k = 7 the byte cast makes b equal to -128, but casting the sum
                            // back to byte keeps the intended eight bits.
                            byte b =(byte)(0x01<<k);
                            m = (byte)(b+m);
                        }
                        k+=1;
                        if (k == 10) {
                            // Stops filling at 256 bytes; the message is still sent with the bytes
                            // gathered so far.
                            if (j >= packet.length)
                                break;
                            packet[j] = (byte)m;
                            j+=1;
                            // j > frame + 1 means packet[frame] is already set. packet[frame] is
                            // read as a length: a frame ends after 3 + packet[frame] bytes starting
                            // at index frame. For example, packet[1] = 4 ends the first frame when
                            // j reaches 8.
                            if (j>frame+1&&j==(frame+3+packet[frame])){
                                // The frame is complete, so the next 12-bit mark is searched from
                                // the current bit. Its status is written at packet[j]; j then
                                // steps past it, and that index becomes the new frame's length
                                // byte. If no mark is found, decoding ends with j left at the
                                // status position.
                                i = decodeFrame(bitSet, i, packet, j);
                                if (i == -1)
                                    break;
                                // The loop's i++ brings i back to the clear bit that decodeFrame
                                // returned.
                                i-=1;
                                j+=1;
                                frame = j;
                                k = -1;
                                ones = 0;
                            }else{
                                k = -1;
                                ones = 0;
                            }
                        }else {
                            ones = 0;
                        }
                    } else if (n == 3) {
                        // A 0 symbol only advances the position, since 0 shifted is still 0. At k
                        // of 8 or 9, nothing happens and n keeps growing.
                        if (k < 8) {
                            byte b =(byte)(0x00<<k);
                            m = (byte)(b+m);
                            k+=1;
                            n = 0;
                        }
                    }
                }
            }
            // The receiver must use arg1 to know how many leading bytes of the fixed 256-byte
            // array are valid.
            message.arg1 = j;
            handler.sendMessage(message);
            return j;
        }
        return 0;
    }

    /**
     * Looks for 12 consecutive set bits from markIndex and returns -1 if none appear by
     * markIndex+48. Otherwise it returns the index of the first clear bit after the run and writes
     * a status at packet[packIndex]: 1 when the bit after the twelfth is clear, -2 when it is set.
     * Example: bits 0 to 11 set and bit 12 clear give status 1 and return 12.
     */
    private static int decodeFrame(BitSet bitSet, int markIndex, byte[] packet, int packIndex) {
        int markEnd = -1;
        for (int i = markIndex, nMark = 0; i < bitSet.length(); i++) {
            if (bitSet.get(i))
                nMark+=1;
            else
                nMark = 0;

            // The test runs after nMark is updated, so a run that completes exactly at
            // markIndex+48 is still accepted.
            if  ((nMark == 12) || (i >= markIndex+48)) {
                if (nMark == 12)
                    markEnd = i;
                break;
            }
        }
        if (markEnd != -1) {
            markEnd++;
            // BitSet.length() is one past the highest set bit, so a markEnd at or beyond it means
            // the following bit reads as clear.
            if ((markEnd < bitSet.length()) && bitSet.get(markEnd)) {
                // Each further set bit rewrites the status as -2. If set bits run to the end, the
                // loop finishes and markEnd, itself a set bit, is returned.
                for (int scan = markEnd; scan < bitSet.length(); scan++) {
                    if (!bitSet.get(scan)) {
                        return scan;
                    }
                    packet[packIndex] = (byte)-2;
                }
            } else {
                packet[packIndex] = (byte)1;
            }
        }
        return markEnd;
    }

    /**
     * Applies the same steps as demodulate to big-endian PCM bytes, changing data in place. More
     * than 60 bits are passed to sendDecoded and its byte count is returned; otherwise it returns
     * 0.
     */
    private int decodePcm(byte[] data) {
        int max = 0, avg = 0;
        BitSet bits = new BitSet();
        for (int index = data.length - 1; index > 1; index -= 2) {
            short raw = (short) ((data[index - 1] << 8) | (data[index] & 0xFF));
            if (raw > 0) {
                max = (max < raw) ? raw : max;
            } else {
                avg = (avg < Math.abs(raw)) ? Math.abs(raw) : avg;
            }
        }

        float volumeRatio1 = (float) (avg < (max * 0.6) ? 0.2 : 0.15);
        int start = 0;
        boolean impulse = false;
        int max2 = (int) (max * 0.2);

        for (int index = 0; index < (data.length - 2); index += 2) {
            if (data[index] <= 0) continue;

            short value = (short) ((data[index] << 8) | (data[index + 1] & 0xFF));
            if (!impulse && (value > max2)) {
                impulse = true;
                start = index;
            }
            if (impulse) {
                int amplify = value * 10;
                value = (short) (amplify > Short.MAX_VALUE ? Short.MAX_VALUE : amplify);
                data[index] = (byte) ((value & 0xFF00) >> 8);
                data[index + 1] = (byte) (value & 0xFF);
            }
        }

        short peak = (short) (volumeRatio1 * 32767);

        boolean hMarked = false, peakHit = false;
        int hCount = 0, hEnd;

        // hEnd stays on the last scanned index unless a later zero crossing is found
        for (hEnd = data.length - 1; hEnd > 0; hEnd -= 2) {
            short value = (short) ((data[hEnd - 1] << 8) | (data[hEnd] & 0xFF));
            if (value >= peak) {
                if (!hMarked) {
                    hMarked = true;
                }
                if (!peakHit && (value > 16383)) {
                    peakHit = true;
                }
                hCount += 1;
            } else if (value <= 0) {
                if (hMarked) {
                    if (peakHit && (hCount >= 3) && (hCount < 15)) {
                        for (int index2 = hEnd + 3; index2 < (data.length - 1); index2 += 2) {
                            value = (short) ((data[index2] << 8) | (data[index2 + 1] & 0xFF));
                            if (value <= 0) {
                                hEnd = index2 + 1;
                                break;
                            }
                        }
                        break;
                    }
                    hMarked = false;
                    peakHit = false;
                    hCount = 0;
                }
            }
        }

        int markCount = 0, markValue = 256;
        boolean marked = false;
        int markMx = 0;
        int len = 0;

        for (int index = hEnd; (markCount < 12) && (index > 0); index -= 2) {
            int value = (short) ((data[index - 1] << 8) | (data[index] & 0xFF));
            if (value > peak) {
                if (!marked) {
                    marked = true;
                }
                len += 1;
            } else if (value <= 0) {
                if (marked) {
                    if (len >= 3) {
                        if (len < markValue)
                            markValue = len;

                        markMx = (len > markMx) ? len : markMx;
                        markCount++;

                    }
                    marked = false;
                    len = 0;
                }
            }
        }
        if (markMx == 6) {
            if ((markMx - markValue) == 1) {
                markMx = (int) (markMx + (markMx * 0.4));
            } else {
                markMx = (int) (markMx + (markMx * 0.5));
            }
        } else if (markMx == 7) {
            markMx = (int) (markMx + (markMx * 0.3));
        } else if (markMx == 8) {
            markMx = (int) (markMx + (markMx * 0.2));
        } else if (markMx == 4) {
            markMx = (int) (markMx + (markMx * 0.75));
        } else if (markMx < 6) {
            markMx = (int) (markMx + (markMx * 0.7));
        }

        if (markValue >= 6) {
            markValue = (int) (markValue - (markValue * 0.25));
        }

        boolean dataFind = false;
        int fLen = 0;
        int bitIdx = 0;

        for (int index = start; index < (data.length - 2); index += 2) {
            short pcm = (short) ((data[index] << 8) | (data[index + 1] & 0xFF));
            if (pcm >= peak) {
                if (!dataFind) {
                    dataFind = true;
                }
                fLen += 1;
            } else if (pcm <= 0) {
                if (dataFind) {
                    if ((fLen >= markValue) && (fLen <= markMx)) {
                        bits.set(bitIdx, true);
                        bitIdx+=1;
                    } else if (fLen > markMx) {
                        bits.set(bitIdx, false);
                        bitIdx+=1;
                    }

                    dataFind = false;
                    fLen = 0;
                }
            }
        }
        return (bits.length() > 60) ? sendDecoded(bits) : 0;
    }

    /**
     * Turns a big-endian 16-bit PCM capture into bits by pulse length and amplifies data in place;
     * sth is not read. The steps are: measure levels, amplify from the first strong sample, find a
     * strong short pulse nearest the end, calibrate widths from pulses before it, and then
     * classify every pulse from the start.
     */
    private static BitSet demodulate(byte[] data, boolean sth) {
        int max = 0, avg = 0;
        BitSet bits = new BitSet();
        // Stops at i = 3, so the sample in bytes 0 and 1 is never examined. max ends as the
        // largest positive sample and avg as the largest magnitude among non-positive samples.
        for (int i = data.length - 1; i > 1; i -= 2) {
            short s = (short) ((data[i - 1] << 8) | (data[i] & 0xFF));
            if (s > 0) {
                max = (max < s) ? s : max;
            } else {
                avg = (avg < Math.abs(s)) ? Math.abs(s) : avg;
            }
        }

        // Example: max 10000 and avg 5000 give 0.2, because 5000 < 6000; avg 7000 would give 0.15.
        float peakRatio = (float) (avg < (max * 0.6) ? 0.2 : 0.15);
        int dataStart = 0;
        boolean impulse = false;
        int trigger = (int) (max * 0.2);

        // Only samples whose high byte is positive (values of 256 and up) are considered. From the
        // first one above 20% of max, each such sample is multiplied by 10 and clamped, so 2000
        // becomes 20000 and 4000 becomes 32767. Negative samples and the last sample are left
        // unchanged.
        for (int offset = 0; offset < (data.length - 2); offset += 2) {
            if (data[offset] <= 0) continue;

            short s = (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
            if (!impulse && (s > trigger)) {
                impulse = true;
                dataStart = offset;
            }
            if (impulse) {
                int v = s * 10;
                s = (short) (v > Short.MAX_VALUE ? Short.MAX_VALUE : v);
                data[offset] = (byte) ((s & 0xFF00) >> 8);
                data[offset + 1] = (byte) (s & 0xFF);
            }
        }

        // The float product is truncated, so 0.2 gives 6553 and 0.15 gives 4915.
        short peak = (short) (peakRatio * Short.MAX_VALUE);

        boolean hMarked = false;
        int hCount = 0;
        boolean peakHit = false;
        int hEnd;

        // hEnd stays on the last scanned offset unless a later zero crossing is found
        for (hEnd = data.length - 1; hEnd > 0; hEnd -= 2) {
            // Scanning backward, non-positive samples bound a pulse. hCount counts samples at or
            // above peak, and samples between 0 and peak neither count nor end the pulse.
            short s = (short) ((data[hEnd - 1] << 8) | (data[hEnd] & 0xFF));
            if (s >= peak) {
                if (!hMarked) {
                    hMarked = true;
                }
                if (!peakHit && (s > 16383)) {
                    peakHit = true;
                }
                hCount+=1;
            } else if (s <= 0) {
                if (hMarked) {
                    // A header pulse must exceed 16383 somewhere and have 3 to 14 strong samples;
                    // weaker or longer pulses reset the counters and the scan continues.
                    if (peakHit && (hCount >= 3) && (hCount < 15)) {
                        // Starts two samples past the crossing and stops at the next non-positive
                        // sample, which is the trailing edge of the header pulse.
                        for (int offset2 = hEnd + 3; offset2 < (data.length - 1); offset2 += 2) {
                            s = (short) ((data[offset2] << 8) | (data[offset2 + 1] & 0xFF));
                            if (s <= 0) {
                                hEnd = offset2 + 1;
                                break;
                            }
                        }
                        break;
                    }
                    hMarked = false;
                    hCount = 0;
                    peakHit = false;
                }
            }
        }

        int markCount = 0, markWidth = 256;
        boolean marked = false;
        int markShift = 0, len = 0;

        // Walks backward from hEnd over up to 12 pulses with at least 3 samples above peak;
        // markWidth ends as the shortest and markShift as the longest. If no header was found,
        // hEnd is not positive, so nothing is measured and the values stay 256 and 0.
        for (int offset = hEnd; (markCount < 12) && (offset > 0); offset -= 2) {
            int v = (short) ((data[offset - 1] << 8) | (data[offset] & 0xFF));
            if (v > peak) {
                if (!marked) {
                    marked = true;
                }
                len+=1;
            } else if (v <= 0) {
                if (marked) {
                    if (len >= 3) {
                        if (len < markWidth)
                            markWidth = len;

                        markShift = (len > markShift) ? len : markShift;
                        markCount+=1;
                    }

                    marked = false;
                    len = 0;
                }
            }
        }

        // Widens the long limit. 6 becomes 8 when the shortest is 5, and 9 otherwise; 7 and 8
        // become 9, and 4 becomes 7. 5 becomes 8, 3 becomes 5, and values above 8 stay as they
        // are. The == 4 test comes before < 6, so 4 is not scaled by 0.7.
        if (markShift == 6) {
            if ((markShift - markWidth) == 1) {
                markShift = (int) (markShift + (markShift * 0.4));
            } else {
                markShift = (int) (markShift + (markShift * 0.5));
            }
        } else if (markShift == 7) {
            markShift = (int) (markShift + (markShift * 0.3));
        } else if (markShift == 8) {
            markShift = (int) (markShift + (markShift * 0.2));
        } else if (markShift == 4) {
            markShift = (int) (markShift + (markShift * 0.75));
        } else if (markShift < 6) {
            markShift = (int) (markShift + (markShift * 0.7));
        }

        // Lowers the short limit by a quarter from 6 up: 6 becomes 4 and 8 becomes 6, while 256
        // from an empty calibration becomes 192.
        if (markWidth >= 6) {
            markWidth = (int) (markWidth - (markWidth * 0.25));
        }

        boolean dataFind = false;
        int fLen = 0;
        int bitIdx = 0;

        // Each pulse from dataStart is classified by its count of samples at or above peak. A
        // count within [markWidth, markShift] gives a set bit, a longer one gives a clear bit, and
        // a shorter one gives no bit. With limits 4 and 9, lengths 5, 12 and 2 yield 1, 0 and
        // nothing. With limits 192 and 0, every bit is clear, so length() stays 0.
        for (int offset = dataStart; offset < (data.length - 2); offset += 2) {
            short s = (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
            if (s >= peak) {
                if (!dataFind) {
                    dataFind = true;
                }
                fLen+=1;
            } else if (s <= 0) {
                if (dataFind) {
                    if ((fLen >= markWidth) && (fLen <= markShift)) {
                        bits.set(bitIdx, true);
                        bitIdx+=1;
                    } else if (fLen > markShift) {
                        bits.set(bitIdx, false);
                        bitIdx+=1;
                    }

                    dataFind = false;
                    fLen = 0;
                }
            }
        }
        return bits;
    }

    private void setVolumeRatio(double value) {
        volumeRatio = value;
    }

    /**
     * Throws while recording is true, so the buffer size cannot change under an active capture.
     */
    private void setSampleRate(int sampleRate) {
        if (recording)
            throw new IllegalStateException("Cannot set frequency while recording");
        this.sampleRate = sampleRate;
        bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);
        // Minimum sizes above 640 bytes are kept and smaller ones are multiplied by 8, so 512
        // becomes 4096.
        bufferSize = (bufferSize > (8 * 80)) ? bufferSize : (bufferSize * 8);
    }

    /**
     * Instance version of demodulate's steps, with no flag parameter; the thresholds and worked
     * numbers there apply here unchanged.
     */
    private BitSet demodulateBits(byte[] data) {
        int max = 0, avg = 0;
        BitSet bits = new BitSet();
        for (int i = data.length - 1; i > 1; i -= 2) {
            short s = (short) ((data[i - 1] << 8) | (data[i] & 0xFF));
            if (s > 0) {
                max = (max < s) ? s : max;
            } else {
                avg = (avg < Math.abs(s)) ? Math.abs(s) :avg;
            }
        }

        float peakRatio = (float) (avg < (max * 0.6) ? 0.2 : 0.15);
        int dataStart = 0;
        boolean impulse = false;
        int trigger = (int) (max * 0.2);

        for (int offset = 0; offset < (data.length - 2); offset += 2) {
            if (data[offset] <= 0) continue;

            short s = (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
            if (!impulse && (s > trigger)) {
                impulse = true;
                dataStart = offset;
            }
            if (impulse) {
                int v = s * 10;
                s = (short) (v > Short.MAX_VALUE ? Short.MAX_VALUE : v);
                data[offset] = (byte) ((s & 0xFF00) >> 8);
                data[offset + 1] = (byte) (s & 0xFF);
            }
        }

        short peak = (short) (peakRatio * Short.MAX_VALUE);

        boolean hMarked = false;
        int hCount = 0;
        boolean peakHit = false;
        int hEnd;

        // hEnd stays on the last scanned offset unless a later zero crossing is found
        for (hEnd = data.length - 1; hEnd > 0; hEnd -= 2) {
            short s = (short) ((data[hEnd - 1] << 8) | (data[hEnd] & 0xFF));
            if (s >= peak) {
                if (!hMarked) {
                    hMarked = true;
                }
                if (!peakHit && (s > 16383)) {
                    peakHit = true;
                }
                hCount++;
            } else if (s <= 0) {
                if (hMarked) {
                    if (peakHit && (hCount >= 3) && (hCount < 15)) {
                        for (int offset2 = hEnd + 3; offset2 < (data.length - 1); offset2 += 2) {
                            s = (short) ((data[offset2] << 8) | (data[offset2 + 1] & 0xFF));
                            if (s <= 0) {
                                hEnd = offset2 + 1;
                                break;
                            }
                        }
                        break;
                    }
                    hMarked = false;
                    hCount = 0;
                    peakHit = false;
                }
            }
        }

        int markCount = 0, markWidth = 256;
        boolean marked = false;
        int markShift = 0, len = 0;

        for (int offset = hEnd; (markCount < 12) && (offset > 0); offset -= 2) {
            int v = (short) ((data[offset - 1] << 8) | (data[offset] & 0xFF));
            if (v > peak) {
                if (!marked) {
                    marked = true;
                }
                len++;
            } else if (v <= 0) {
                if (marked) {
                    if (len >= 3) {
                        if (len < markWidth)
                            markWidth = len;

                        markShift = (len > markShift) ? len : markShift;
                        markCount++;
                    }

                    marked = false;
                    len = 0;
                }
            }
        }

        if (markShift == 6) {
            if ((markShift - markWidth) == 1) {
                markShift = (int) (markShift + (markShift * 0.4));
            } else {
                markShift = (int) (markShift + (markShift * 0.5));
            }
        } else if (markShift == 7) {
            markShift = (int) (markShift + (markShift * 0.3));
        } else if (markShift == 8) {
            markShift = (int) (markShift + (markShift * 0.2));
        } else if (markShift == 4) {
            markShift = (int) (markShift + (markShift * 0.75));
        } else if (markShift < 6) {
            markShift = (int) (markShift + (markShift * 0.7));
        }

        if (markWidth >= 6) {
            markWidth = (int) (markWidth - (markWidth * 0.25));
        }

        boolean dataFind = false;
        int fLen = 0;
        int bitIdx = 0;

        for (int offset = dataStart; offset < (data.length - 2); offset += 2) {
            short s = (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
            if (s >= peak) {
                if (!dataFind) {
                    dataFind = true;
                }
                fLen++;
            } else if (s <= 0) {
                if (dataFind) {
                    if ((fLen >= markWidth) && (fLen <= markShift)) {
                        bits.set(bitIdx, true);
                        bitIdx++;
                    } else if (fLen > markShift) {
                        bits.set(bitIdx, false);
                        bitIdx++;
                    }

                    dataFind = false;
                    fLen = 0;
                }
            }
        }
        return bits;
    }

    private void setThreshold(int value) {
        threshold = value;
    }

    private int getSampleRate() {
        return sampleRate;
    }

    private int getThreshold() { return threshold; }

    private double getVolumeRatio() {
        return volumeRatio;
    }

    /**
     * Clearing this ends recordLoop's read loop without decoding; RecordController uses it to
     * pause and resume.
     */
    public final void setRecording(boolean value) {
        recording = value;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Opens a new microphone AudioRecord with the computed buffer size and starts it, but leaves
     * recording false, so recordLoop reads nothing until setRecording(true).
     */
    public final void startRecording() {
        recorder = new AudioRecord(AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
        recorder.startRecording();
        recording = false;
    }

    /**
     * Clears the flag first so recordLoop stops reading. release() runs even if stop() throws. If
     * stop() or release() throws, the exception is printed and recorder stays set.
     */
    public final void stopRecording() {
        recording = false;
        if (recorder != null) {
            try {
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures one burst and decodes it. Returns true once a decode has been attempted, even if
     * the close failed, and false if recording is cleared first. Each call starts with empty
     * streams, so nothing carries over between calls.
     */
    public final boolean recordLoop() {
        final int bSize = 80 * 8;
        boolean decoded = false;
        boolean hasData = false;
        short[] buffer = new short[bSize];
        // Four-slot ring of per-read mean amplitudes; the slots start at 0, so the first reads are
        // averaged with zeros.
        float[] vBuffer = new float[4];
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
        BufferedOutputStream outputStream = new BufferedOutputStream(dataBuffer);
        // DataOutputStream.writeShort writes the high byte first, which matches the big-endian
        // parsing in demodulate.
        DataOutputStream audioStream = new DataOutputStream(outputStream);

        int vIndex = 0;

        while (recording) {
            // With a zero or negative result, the loops below do nothing, vMax stays 0, and no
            // samples are written.
            int nBuffer = recorder.read(buffer, 0, buffer.length);
            // Checked again because the flag may have been cleared by another thread while read
            // was waiting.
            if (recording) {
                float vMax = 0;
                for (int index = 0; (index < nBuffer) && recording; index+=1) {
                    // Mean absolute amplitude of this read; 640 samples of magnitude 500 give 500.
                    vMax += (float) (Math.abs(buffer[index])) / nBuffer;
                }
                vBuffer[vIndex % 4] = vMax;
                float v = 0;
                for (float vBuffer1 : vBuffer) {
                    v += vBuffer1;
                }
                v = v / 4;

                // v is never negative, so the range test amounts to v > 350. Quiet reads before
                // the signal are dropped. A loud average sets hasData and its read is kept, later
                // loud reads are appended, and the first quiet average after that ends the
                // capture. Example: slots 0, 0, 0, 1400 average 350 and start nothing, while 1404
                // would.
                if (!(v >= 0.0 && v <= 350.0) || hasData) {
                    if (v > 350 && !hasData)
                        hasData = true;

                    if ((!(v >= 0.0 && v <= 350.0)) || !hasData) {
                        for (int index = 0; (index < nBuffer) && recording; index+=1) {
                            try {
                                audioStream.writeShort(buffer[index]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        vIndex += 1;
                    } else {
                        try {
                            // Closing flushes the BufferedOutputStream into dataBuffer, so
                            // toByteArray sees every written sample.
                            audioStream.close();
                            byte[] data = dataBuffer.toByteArray();
                            BitSet bits = demodulate(data, true);
                            // Bursts whose last set bit lies at index 59 or below are dropped
                            // without a message.
                            if (bits.length() > 60) {
                                sendDecoded(bits);
                            }
                            // Set even when nothing was sent, so the result does not show whether
                            // a packet was posted.
                            decoded = true;
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            decoded = true;
                            break;
                        }
                    }
                } else {
                    vIndex += 1;
                }
            }
        }
        return decoded;
    }
}
