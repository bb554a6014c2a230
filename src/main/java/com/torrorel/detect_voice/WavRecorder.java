/*
 * Records mono 16 kHz 16-bit PCM from the microphone into memory and returns it wrapped as a WAV
 * byte stream. Callers construct it, call startRecording, then call stopRecording. Start opens an
 * AudioRecord and a reader thread that appends each read to gRawStream while the volatile
 * isRecording flag is true. Stop clears the flag, stops and joins the thread, releases the
 * recorder and builds the WAV from the raw bytes. gRawStream is created once and never cleared, so
 * a second take on the same instance is appended after the first.
 */
package com.torrorel.detect_voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class WavRecorder {

    /**
     * Bits per sample; feeds both the byte rate and the bits-per-sample field of the WAV header.
     */
    private static final int RECORDER_BPP = 16;
    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord recorder = null;
    private int bufferSize = 0;
    private Thread recordingThread = null;
    /**
     * Written by the caller's thread and read by the reader thread's loop, hence volatile.
     */
    private volatile boolean isRecording = false;

    /**
     * Raw PCM collected by the reader thread; gWAVStream is rebuilt from it on every
     * stopRecording.
     */
    ByteArrayOutputStream gRawStream = null;
    ByteArrayOutputStream gWAVStream = null;
    short[] audioData;
    int[] bufferData;
    int bytesRecorded;

    public WavRecorder() {
        // getMinBufferSize returns a size in bytes for this rate, channel mask and encoding; the
        // scaled value sizes both the AudioRecord and each read.
        bufferSize = AudioRecord.getMinBufferSize(
                RECORDER_SAMPLERATE,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING
        );

        // Increase buffer size,  so recording wont over-run
        bufferSize *= 3;

        audioData = new short[bufferSize];
    }


    // ---------------  Build WAV stream from raw PCM data  ------------------------//
    private void WriteWaveFileHeader(
            long totalAudioLen, long totalDataLen,
            long longSampleRate, int channels, long byteRate
    ) {
        // Builds the 44-byte little-endian RIFF/WAVE header. Example: 3 s of audio is 3 × 32000 =
        // 96000 bytes (0x17700), so the data size bytes are 00 77 01 00 and the RIFF size is 96000
        // + 36 = 96036.
        byte[] header = new byte[44];
        int offset = 0;

        // RIFF/WAVE header
        header[offset++] = 'R';
        header[offset++] = 'I';
        header[offset++] = 'F';
        header[offset++] = 'F';
        // The RIFF chunk size excludes the 8 bytes of the RIFF tag and this field, which is why
        // the caller passes totalAudioLen + 36.
        header[offset++] = (byte) (totalDataLen & 0xff);
        header[offset++] = (byte) ((totalDataLen >> 8) & 0xff);
        header[offset++] = (byte) ((totalDataLen >> 16) & 0xff);
        header[offset++] = (byte) ((totalDataLen >> 24) & 0xff);
        header[offset++] = 'W';
        header[offset++] = 'A';
        header[offset++] = 'V';
        header[offset++] = 'E';
        header[offset++] = 'f';
        header[offset++] = 'm';
        header[offset++] = 't';
        header[offset++] = ' ';
        header[offset++] = 16; // fmt chunk size
        header[offset++] = 0;
        header[offset++] = 0;
        header[offset++] = 0;
        header[offset++] = 1; // PCM data
        header[offset++] = 0;
        header[offset++] = (byte) channels;
        header[offset++] = 0;
        // 16000 is 0x3E80, written as 80 3E 00 00.
        header[offset++] = (byte) (longSampleRate & 0xff);
        header[offset++] = (byte) ((longSampleRate >> 8) & 0xff);
        header[offset++] = (byte) ((longSampleRate >> 16) & 0xff);
        header[offset++] = (byte) ((longSampleRate >> 24) & 0xff);
        header[offset++] = (byte) (byteRate & 0xff);
        header[offset++] = (byte) ((byteRate >> 8) & 0xff);
        header[offset++] = (byte) ((byteRate >> 16) & 0xff);
        header[offset++] = (byte) ((byteRate >> 24) & 0xff);
        // 1 channel × 16 bits / 8 = 2 bytes per sample frame.
        header[offset++] = (byte) (1 * 16 / 8); // block align
        header[offset++] = 0;
        header[offset++] = (byte) RECORDER_BPP; // bits per sample
        header[offset++] = 0;
        header[offset++] = 'd';
        header[offset++] = 'a';
        header[offset++] = 't';
        header[offset++] = 'a';
        header[offset++] = (byte) (totalAudioLen & 0xff);
        header[offset++] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[offset++] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[offset++] = (byte) ((totalAudioLen >> 24) & 0xff);

        // A fresh stream on each call, holding the header followed by a full copy of the raw
        // bytes, so repeated calls do not stack headers.
        gWAVStream = null;
        gWAVStream = new ByteArrayOutputStream();

        gWAVStream.write(header, 0, 44);

        gWAVStream.write(gRawStream.toByteArray(), 0, gRawStream.size());
    }

    private ByteArrayOutputStream getWaveStream() {
        try {
            // With no raw stream the sizes describe zero audio bytes: data size 0 and RIFF size
            // 36.
            long totalAudioLen = gRawStream != null ? gRawStream.size() : 0;
            long totalDataLen = totalAudioLen + 36;
            long longSampleRate = RECORDER_SAMPLERATE;
            int channels = 1;
            // 16 × 16000 × 1 / 8 = 32000 bytes per second.
            long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;

            WriteWaveFileHeader(totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
        } catch (Exception ErrMsg) {
            ErrMsg.printStackTrace();
        }

        // If header building throws, the exception is printed and whatever gWAVStream already held
        // is returned.
        return gWAVStream;

    }
    //  ---------------------------------------------------------

    private void writeAudioDataToStream() {
        // Reads are bufferSize bytes, three times the platform minimum, and only the bytes each read
        // returns are kept; the loop runs until stopRecording clears isRecording.
        byte data[] = new byte[bufferSize];
        int read = 0;
        // Created on the reader thread during the first take and kept for the life of the
        // instance.
        if (gRawStream == null) {
            gRawStream = new ByteArrayOutputStream();
        }

        if (gRawStream != null) {
            while (isRecording) {
                // Asks for up to bufferSize bytes; the return is the count read, or zero or a
                // negative error code, which the check below discards.
                read = recorder.read(data, 0, bufferSize);
                if (read > 0) {
                    try {
                        gRawStream.write(Arrays.copyOf(data, read));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public void startRecording() {
        recorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING,
                bufferSize
        );

        // On failure no thread starts and recorder stays null,
        // so stopRecording skips teardown.
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
            recorder.startRecording();
        else {
            recorder.release();
            recorder = null;
            return;
        }

        // Set before the thread starts; otherwise the loop in writeAudioDataToStream could see
        // false and exit with nothing captured.
        isRecording = true;

        // Reading runs off the caller's thread so the blocking reads do not hold it; the thread
        // ends once the flag is cleared.
        recordingThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        writeAudioDataToStream();
                    }
                },
                "AudioRecorder Thread"
        );

        recordingThread.start();

    }

    public ByteArrayOutputStream stopRecording() {
        // stops the recording activity
        if (recorder != null) {
            // Clearing the flag first lets the reader thread leave its loop; stop ends its last
            // read, and the thread is joined before the recorder is released.
            isRecording = false;

            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                recorder.stop();

            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            recorder.release();

            // Nulling these means a repeated stopRecording skips teardown and only rebuilds the
            // WAV from the same raw bytes.
            recorder = null;
            recordingThread = null;

        }

        return getWaveStream();
    }

}
