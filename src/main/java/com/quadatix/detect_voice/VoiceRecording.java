/*
 * Records up to seven seconds of microphone audio on a screen and passes the captured bytes on as
 * a result. Clicking the record button creates an AudioRecorder whose capture loop runs on its own
 * thread, and starts a countdown that fills the circular progress bar. A second click or the end
 * of the countdown calls stopRecording, which stores the recorder's byte stream in PublicVals and
 * reports success or error. Back, close and destroy stop capture without keeping the audio, and
 * back and close then report an ignored result. Every result goes through deliverResult to this
 * activity as listener, which stores it in PublicVals before PublicVals.finishAndNext leaves the
 * screen.
 */
package com.quadatix.detect_voice;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatix.othertools.PublicVals;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.ByteArrayOutputStream;

public class VoiceRecording extends Activity implements VoiceResultListener {
    CircularProgressBar progressBar;
    /**
     * Percentage shown on the bar; each countdown tick adds 14, so about seven ticks bring it near
     * 98.
     */
    int progress = 0;

    private AudioRecorder recorder = null;
    private CountDownTimer timer = null;

    private TextView statusText;
    private ImageButton recordButton = null;
    private ImageView logoView;

    private VoiceResultListener resultListener = null;

    /**
     * Set by a start click and cleared by stopRecording; it decides whether a click starts or
     * stops, and whether leaving the screen must stop capture first.
     */
    private boolean recording = false;;
    /**
     * Built during field setup on the main thread, so posted runnables run on the UI thread.
     */
    Handler uiHandler = new Handler();

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer= null;
            System.gc();
        }
    }

    /**
     * With destroy set, capture is stopped and the button reset but the bytes are dropped and
     * nothing is reported, since the caller reports or is being destroyed.
     */
    final void stopRecording(boolean destroy) {
        recording = false;
        progressBar.setVisibility(View.INVISIBLE);
        cancelTimer();

        if(Build.VERSION.SDK_INT>=21)
            recordButton.setBackground( VoiceRecording.this.getResources().getDrawable(PublicVals.getResourceId("drawable", "speech_record"), VoiceRecording.this.getTheme()));

        // Nulling recorder afterwards means each recording builds a fresh AudioRecorder.
        ByteArrayOutputStream byteStream = recorder.stop();
        recorder = null;
        if (destroy)
            return;

        // Stored before the check below, so a null stream from the recorder leads to RecError.
        PublicVals.setImageStream(byteStream);

        if (resultListener != null) {
            if (PublicVals.getImageStream() != null)
                deliverResult(PublicVals.getImageStream().toByteArray(), PublicVals.enmVoiceRecord.RecSuccess);
            else
                deliverResult(null, PublicVals.enmVoiceRecord.RecError);
        }
    }

    /**
     * Because resultListener is this activity, the callback lands in onRecordResult, which saves
     * the data in PublicVals before the screen is finished.
     */
    private void deliverResult(byte[] voiceData, PublicVals.enmVoiceRecord voiceRecord) {
        if (resultListener != null)
            resultListener.onRecordResult(voiceData, voiceRecord);
        PublicVals.enmFormName formName = PublicVals.enmFormName.frmVoice;
        PublicVals.finishAndNext(this);
    }

    @Override
    public final void onRecordResult(byte[] voiceData, PublicVals.enmVoiceRecord voiceRecord) {
        PublicVals.setVoiceData(voiceData, voiceRecord);
    }

    @Override
    public void onBackPressed() {
        if (recording)
            stopRecording(true);
        deliverResult(null, PublicVals.enmVoiceRecord.RecIgnore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PublicVals.getResourceId("layout", "activity_voice_recoring"));
        recordButton = this.findViewById(PublicVals.getResourceId("id", "btnRecord"));
        statusText = this.findViewById(PublicVals.getResourceId("id", "textshow"));
        statusText.setText(PublicVals.nextAlternateMessage());
        progressBar = this.findViewById(PublicVals.getResourceId("id", "progressBar"));
        logoView = this.findViewById(PublicVals.getResourceId("id", "imgLogo"));
        logoView.setBackground(PublicVals.getLogoDrawable(this));

        resultListener = this;
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes is discarded, which releases the
        // microphone, the capture thread and the timer.
        if (recording)
            stopRecording(true);
        super.onDestroy();
    }

    public void onclick_Recorde(View view) {
        if (!recording) {
            recording = true;
            // Clears any earlier stream so that audio from a previous recording can't be reported.
            PublicVals.setImageStream((ByteArrayOutputStream) null);

            if(Build.VERSION.SDK_INT>=21)
                recordButton.setBackground(VoiceRecording.this.getResources().getDrawable(PublicVals.getResourceId("drawable", "speech_stop"),VoiceRecording.this.getTheme()));
            recorder = new AudioRecorder();
            // The final local copy lets the capture thread keep its recorder after stopRecording
            // nulls the field.
            final AudioRecorder activeRecorder = recorder;
            // 16 kHz mono PCM 16-bit capture from the microphone
            activeRecorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, activeRecorder.bufferSize);
            if (activeRecorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                activeRecorder.audioRecord.startRecording();
            activeRecorder.isRecording = true;
            activeRecorder.recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    activeRecorder.writeAudioData();
                }
            }, "AudioRecorder Thread");
            activeRecorder.recordingThread.start();

            progressBar.setVisibility(View.VISIBLE);
            progress = 0;
            // cancelTimer nulls the timer on every stop, so a new countdown is normally built
            // here.
            if (timer == null) {
                timer = new CountDownTimer(7000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        progress += 14;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }

                    // Reaching seven seconds ends the recording as if the user clicked stop, and
                    // the audio is reported.
                    public void onFinish() {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setProgress(0);
                        stopRecording(false);
                    }
                }.start();
            } else
                timer.start();
        } else
            stopRecording(false);
    }

    public void onclick_VoiceFrameClose(View view) {
        if (recording)
            stopRecording(true);
        deliverResult(null, PublicVals.enmVoiceRecord.RecIgnore);
    }

    public void onclick_Voicewebsite(View view) {
        PublicVals.openWebsite(this);
    }
}
