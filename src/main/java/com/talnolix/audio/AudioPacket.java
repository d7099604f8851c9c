package com.talnolix.audio;

/**
 * One encoded command: 16-bit little-endian mono PCM ready for AudioTrack.
 */
final class AudioPacket {
    byte[] data;
}
