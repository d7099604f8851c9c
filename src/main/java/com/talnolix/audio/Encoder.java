package com.talnolix.audio;

import java.io.ByteArrayOutputStream;

/**
 * Turns command bytes into FSK audio, framed as SoundDecoder expects them: two mark (1) bits, then
 * per byte a 0 start bit, 8 data bits least significant first and two 1 stop bits.
 */
final class Encoder {
    private final AudioConfig config;
    private double phase;

    Encoder(AudioConfig config) {
        this.config = config;
    }

    AudioPacket encode(byte[] data, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        phase = 0;
        writeBit(out, true);
        writeBit(out, true);
        for (int i = off; i < off + len; i++) {
            writeBit(out, false);
            for (int k = 0; k < 8; k++) {
                writeBit(out, ((data[i] >> k) & 1) == 1);
            }
            writeBit(out, true);
            writeBit(out, true);
        }
        AudioPacket packet = new AudioPacket();
        packet.data = out.toByteArray();
        return packet;
    }

    private void writeBit(ByteArrayOutputStream out, boolean one) {
        int samples = config.sampleRate / config.baudRate;
        double step = 2 * Math.PI * (one ? config.markFrequency : config.spaceFrequency) / config.sampleRate;
        for (int i = 0; i < samples; i++) {
            short value = (short) (Math.sin(phase) * Short.MAX_VALUE * 0.9);
            phase += step;
            for (int b = 0; b < config.bytesPerSample; b++) {
                out.write(value >> (8 * b));
            }
        }
    }
}
