/*
 * Records 16 kHz mono 16-bit microphone audio into a WAV file at the given path. startRecording
 * opens the recorder and starts a writer thread. That thread reserves 44 bytes, then appends each
 * 1024-sample block as little-endian bytes while isRecording holds. stopRecording clears the flag,
 * stops the recorder and joins the thread, which then seeks to the start and overwrites the
 * reserved bytes with a header that GetWaveHeader builds from the final file size. isRecording is
 * volatile because the caller's thread writes it and the writer thread reads it.
 */
package com.torrorel.spoofsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_SAMPLERATE = 16000;
    private FileOutputStream gFileStream;
    private MediaCodec mc;
    private AudioRecord recorder = null;
    private Thread recordingThread = null;
    private volatile boolean isRecording = false;
    /**
     * Block size in samples. At 2 bytes per sample each block is 2048 bytes, which is also the
     * size of the recorder's buffer.
     */
    int BufferElements2Rec = 1024;
    int BytesPerElement = 2;
    // WAV file
    private String path;
    public AudioRecorder(String path) {
        this.path = path;
        AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    // conversion from short to byte
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];

        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;

        }
        return bytes;

    }

    private void writeAudioDataToFile() {
        // Write the output audio in byte
        short sData[] = new short[BufferElements2Rec];

        String filePath = path;
        gFileStream = null;
        try {
            // If the file cannot be opened, the writer thread returns at once while the recorder
            // keeps running until stopRecording.
            gFileStream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        boolean l_reserveHdr = true;

        while (isRecording) {
            // Waits for up to 1024 samples, and each pass then writes one full 2048-byte block.
            recorder.read(sData, 0, BufferElements2Rec);
            System.out.println("Short wirting to file" + sData.toString());
            try {
                // reserve room for the wave header, which is filled in once recording stops
                if (l_reserveHdr) {
                    l_reserveHdr = false;
                    gFileStream.write(new byte[44], 0, 44);

                }
                // writes the data to file from buffer stores the voice buffer
                byte bData[] = short2byte(sData);
                gFileStream.write(bData, 0, BufferElements2Rec * BytesPerElement);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            // Runs only after the loop ends, so the file size that GetWaveHeader reads covers all
            // audio. The header replaces the 44 zero bytes at offset 0.
            gFileStream.getChannel().position(0);
            gFileStream.write(GetWaveHeader());
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            gFileStream.close();
            gFileStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /******************* Build the 44-byte wave header *******************/
    public byte[] GetWaveHeader() {
        byte dataChunkId[]={ 'd', 'a', 't', 'a' };
        byte riffChunkId[]= { 'R', 'I', 'F', 'F' };
        byte formatChunkId[]= { 'f', 'm', 't', ' ' };
        int SizeOfData=0;
        int formatChunkSize=16;
        short AudioFormat=1;
        short NumOfChannel=1;
        int AudioSampleRate=0x00003E80;int ByteRate=0x00007D00;
        short BlockAlign=2;
        short BitsPerSample=16;
        long size = 0;
        long RiffSize = 0;
        try {
            size = gFileStream.getChannel().size();
            RiffSize=size-44+36;
            SizeOfData =(int)(gFileStream.getChannel().size()-44);

        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] ret = new byte[44];
        ret[0] = riffChunkId[0];                                      /* RIFF */
        ret[1] = riffChunkId[1];
        ret[2] = riffChunkId[2];
        ret[3] = riffChunkId[3];

        ret[4]  = (byte) (RiffSize & 0xff);  /* size of bytes */
        ret[5]  = (byte) ((RiffSize >> 8) & 0xff);
        ret[6]  = (byte) ((RiffSize >> 16) & 0xff);
        ret[7]  = (byte) ((RiffSize >> 24) & 0xff);

        ret[8] = 'W';                                  /* WAVE */
        ret[9] = 'A';
        ret[10] = 'V';
        ret[11] = 'E';

        ret[12] = formatChunkId[0];                                   /* fmt_ */
        ret[13] = formatChunkId[1];
        ret[14] = formatChunkId[2];
        ret[15] = formatChunkId[3];

        // The format chunk length 16, PCM format 1 and one channel each fit in the low byte, so
        // the upper bytes are zero.
        ret[16] = (byte) formatChunkSize;;
        ret[17] = 0;
        ret[18] = 0;
        ret[19] = 0;

        ret[20] = (byte) AudioFormat;
        ret[21] = 0;

        ret[22] = (byte) NumOfChannel;
        ret[23] = 0;

        ret[24]  = (byte) (AudioSampleRate & 0xff);  /* sample rate */
        ret[25]  = (byte) ((AudioSampleRate >> 8) & 0xff);
        ret[26]  = (byte) ((AudioSampleRate >> 16) & 0xff);
        ret[27]  = (byte) ((AudioSampleRate >> 24) & 0xff);

        ret[28]  = (byte) (ByteRate & 0xff);  /* byte rate */
        ret[29]  = (byte) ((ByteRate >> 8) & 0xff);
        ret[30]  = (byte) ((ByteRate >> 16) & 0xff);
        ret[31]  = (byte) ((ByteRate >> 24) & 0xff);

        // Block align is one channel times 2 bytes, and 16 bits per sample matches
        // ENCODING_PCM_16BIT.
        ret[32]  = (byte) BlockAlign; /* block align */
        ret[33] = 0;

        ret[34] = (byte) BitsPerSample; /* bits per sample */
        ret[35] = 0;

        ret[36] = dataChunkId[0];                                      /* data */
        ret[37] = dataChunkId[1];
        ret[38] = dataChunkId[2];
        ret[39] = dataChunkId[3];

        ret[40]  = (byte) (SizeOfData & 0xff);  /* size of bytes */
        ret[41]  = (byte) ((SizeOfData >> 8) & 0xff);
        ret[42]  = (byte) ((SizeOfData >> 16) & 0xff);
        ret[43]  = (byte) ((SizeOfData >> 24) & 0xff);

        return ret;
    }

    /******************* Start Recording  **********************/
    public void startRecording() {
        // The buffer is 2048 bytes, one block. isRecording is set before the thread starts, so the
        // writer loop does not exit on its first check.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, BufferElements2Rec
                * BytesPerElement);
        recorder.startRecording();
        isRecording = true;
        Runnable writeAudioDataTask = new Runnable() {
            @Override
            public void run() {
                writeAudioDataToFile();
            }
        };
        recordingThread = new Thread(writeAudioDataTask, "AudioRecorder Thread");
        recordingThread.start();
    }

    /******************* Stop Recording **********************/
    public void stopRecording() {
        // Clears the flag and waits for the writer thread to finish its current block, write the
        // header and close the file.
        if (null != recorder) {
            isRecording = false;

            // release waits until after the join, so the writer thread never reads from a released
            // recorder.
            recorder.stop();
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.release();

            recorder = null;
            recordingThread = null;
        }
    }
}
