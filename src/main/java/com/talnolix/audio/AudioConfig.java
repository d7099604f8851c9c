package com.talnolix.audio;

/**
 * FSK settings of the command channel: tone of a 0 bit and of a 1 bit (Hz), sample rate (Hz),
 * bytes per sample (16-bit PCM) and bit rate (baud). 1800/3600 Hz at 600 baud gives 3 and 6
 * cycles per bit, the pulse counts SoundDecoder reads.
 */
final class AudioConfig {
    final int spaceFrequency;
    final int markFrequency;
    final int sampleRate;
    final int bytesPerSample;
    final int baudRate;

    AudioConfig(int spaceFrequency, int markFrequency, int sampleRate, int bytesPerSample, int baudRate) {
        this.spaceFrequency = spaceFrequency;
        this.markFrequency = markFrequency;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.baudRate = baudRate;
    }
}
