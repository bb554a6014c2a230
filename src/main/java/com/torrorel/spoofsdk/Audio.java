/*
 * Runs a background thread that plays microphone audio back through the music stream as it is
 * captured, at 8000 Hz mono 16-bit PCM. The private constructor starts the thread at once. close
 * sets the flag that ends the loop, after which the finally block stops and releases both devices.
 */
package com.torrorel.spoofsdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

public class Audio extends Thread {
    private boolean stopped = false;

    private Audio() {
        this.start();
    }

    private void close() {
        stopped = true;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // 256 reusable blocks of 160 samples, each 20 ms at 8000 Hz, are taken in turn by the
        // index modulo 256.
        short[][] buffers = new short[256][160];
        int i = 0;
        AudioRecord recorder = null;
        AudioTrack player = null;
        try {
            int N = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
            // Both devices get ten times the minimum buffer size, for example 6400 bytes when the
            // minimum is 640.
            N=N*10;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                N);
            player = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                N,
                AudioTrack.MODE_STREAM);

            recorder.startRecording();
            player.play();

            // Loop the microphone input straight back to the speaker until closed
            while (!stopped) {
                short[] buffer = buffers[i++ % buffers.length];
                recorder.read(buffer,0,buffer.length);
                player.write(buffer, 0, buffer.length);
            }
        } catch (Throwable x) {
            Log.w("Audio","Error reading voice audio",x);
        }
        finally {
            // Each device is stopped only if it initialized, because stop on an uninitialized
            // instance throws; release runs either way.
            if (recorder != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                    recorder.stop();
                recorder.release();
            }
            if (player != null) {
                if (player.getState() == AudioTrack.STATE_INITIALIZED)
                    player.stop();
                player.release();
            }
        }
    }
}
