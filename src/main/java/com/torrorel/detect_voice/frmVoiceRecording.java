/*
 * Activity where the user reads aloud a random number sentence, records it for up to seven
 * seconds, can play it back, and applies it in French or English. Each take uses a fresh
 * WavRecorder and a CountDownTimer that stops it at the limit. The finished WAV bytes are kept in
 * PublicVals as the current take, which playback, apply and reject all use. Apply either reports
 * the take at once or, when the static ASR flag is set, sends it for recognition and reports only
 * when the transcript matches the shown numbers closely enough. Reporting goes through
 * fnCallOnEndEvent, which notifies the listener and hands the form to PublicVals.CloseForm.
 */
package com.torrorel.detect_voice;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorel.othertools.DrawableTools;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SendDataToWebService;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;

import java.io.ByteArrayOutputStream;

public class frmVoiceRecording
        extends Activity implements Events_RecordingVoice {

    /**
     * Caps a take: the timer runs 7 × 1000 ms with one tick per second, then ends the recording.
     */
    private static final int cMaxVoiceTime = 7;  // seconds
    /**
     * Used both to build the shown sentence and to handle the recognised text, so both sides of
     * the comparison share one separator.
     */
    private static final String cNumberSeparator = " ";

    /**
     * Static fields set by the setters below before launch; the header is read in onCreate and the
     * ASR flag when apply is tapped.
     */
    private static String gHeaderString = "";
    private static boolean gCheckASR = false;
    /**
     * Passed to PublicVals.CloseForm when the form ends; onCreate sets it to Voice_Record,
     * replacing any value given to setVerifiMode.
     */
    private static IdentityVerificationSDK_EventListener.Workflow gWizardForms;

    /**
     * These flags decide what the toggle buttons do and what back, destroy and close must stop
     * first.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;

    private WavRecorder gwavRecorder = null;

    private ImageButton gbtnRecord = null;
    private ImageButton gbtnPlay = null;

    private Events_RecordingVoice gEvents_RecordingVoice = null;

    private ProgressBar gProgressBar;
    /**
     * Counts down from 10 by one per timer tick to drive the progress bar.
     */
    private int progressStatus = 0;
    private Handler handler = new Handler();

    private CountDownTimer gCountDownTimer = null;
    private TextView gtextshow;
    private RelativeLayout pnlReview;

    private Button btnApplayVoice;
    private Button btnRejectVoice;

    private RadioButton radioFrench;

    private RadioButton radioEnglish;

    /**
     * True selects French both for the language sent to recognition and for the number-word
     * conversion of its result.
     */
    private boolean voiceLangIsFrench = true;
    private TextView txtHeader;
    private ImageView imgLogo;

    // ----------------  play voice   ----------------------------------------
    private AudioTrack WavePlayer = null;
    /**
     * Worker that builds and starts WavePlayer; StopPlay joins it before touching the player.
     */
    private Thread playThread = null;

    // ----------------  random text generator ----------------------------------------
    private String gRandomText = "";

    // ------------------------------------------------------------------------
    private void StartPlay() {
        // Nothing to play until a take has been stored.
        if (PublicVals.getVoiceDataStream() == null) {
            return;
        }

        // isPlaying stays true after the sound ends by itself; the next tap on play runs StopPlay,
        // which restores the play icon.
        isPlaying = true;
        gbtnPlay.setBackground(
                getResources().getDrawable(
                        PublicVals.getResourceIdByName(R.drawable.btn_stop, "drawable", "btn_stop"),
                        getTheme()
                )
        );


        // The previous player is stopped and released before a new one is built, so only one
        // AudioTrack holds the take at a time.
        if (WavePlayer != null) {
            if (WavePlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                WavePlayer.stop();
            }

            WavePlayer.release();
        }

        playThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        ByteArrayOutputStream outputStream = PublicVals.getVoiceDataStream();

                        // Static mode with a buffer exactly the size of the stored take, so the
                        // whole take is written once and then played.
                        WavePlayer =
                                new AudioTrack(
                                        AudioManager.STREAM_MUSIC,
                                        16000,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        outputStream.size(),
                                        AudioTrack.MODE_STATIC
                                );

                        WavePlayer.write(outputStream.toByteArray(), 0, outputStream.size());
                        WavePlayer.play();

                    }
                }
        );


        playThread.start();


    }

    private void StartRecording() {
        isRecording = true;

        // Drops the previous take so apply does nothing until this one ends and is kept.
        PublicVals.setVoiceData(null);

        // Play stays hidden while recording; StopRecording shows it again.
        gbtnPlay.setVisibility(View.INVISIBLE);

        gbtnRecord.setBackground(
                getResources().getDrawable(
                        PublicVals.getResourceIdByName(R.drawable.btn_stop, "drawable", "btn_stop"),
                        getTheme()
                )
        );

        // A new recorder per take, so its raw buffer starts empty and takes never run together.
        gwavRecorder = new WavRecorder(); // stream to byte buffer

        gwavRecorder.startRecording();

        StartTimer();

    }

    private void StartTimer() {
        gProgressBar.setVisibility(View.VISIBLE);
        // Start value for the countdown; each tick removes one.
        progressStatus = 10;


        // StopTimer nulls the timer, so after any stopped take a new one is built; the else branch
        // only restarts a timer that was never stopped.
        if (gCountDownTimer == null) {
            gCountDownTimer = new CountDownTimer(cMaxVoiceTime * 1000, 1000) {

                @Override
                public void onFinish() {
                    gProgressBar.setVisibility(View.INVISIBLE);
                    // Time is up: the bar is reset for the next take and the take is kept, since
                    // IsCancel is false.
                    gProgressBar.setProgress(10);
                    StopRecording(false);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // With a 7000 ms span and a 1000 ms interval only about seven ticks occur, so
                    // the count from 10 normally stays above zero and onFinish ends the take.
                    if (progressStatus > 0) {
                        progressStatus = progressStatus - 1;

                        // Posted through the handler created with the activity, so the bar is
                        // updated on that thread.
                        handler.post(new Runnable() {
                            public void run() {
                                gProgressBar.setProgress(progressStatus);
                            }
                        });
                    } else {
                        StopTimer();
                    }

                }

            }.start();
        } else {
            gCountDownTimer.start();
        }
    }

    private void StopPlay() {
        isPlaying = false;

        gbtnPlay.setBackground(
                getResources().getDrawable(
                        PublicVals.getResourceIdByName(R.drawable.btn_play, "drawable", "btn_play"),
                        getTheme()
                )
        );

        // The worker thread builds the player; waiting for it stops this take's player, not an
        // earlier one.
        try {
            playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (WavePlayer != null) {
            WavePlayer.stop();
            WavePlayer.release();
        }
    }

    private void StopRecording(boolean IsCancel) {
        isRecording = false;

        gProgressBar.setVisibility(View.INVISIBLE);

        gbtnPlay.setVisibility(View.VISIBLE);
        // Cancelling here keeps a pending timer from firing onFinish and calling StopRecording
        // again after gwavRecorder has been set to null below.
        StopTimer();

        gbtnRecord.setBackground(
                getResources().getDrawable(
                        PublicVals.getResourceIdByName(R.drawable.btn_record, "drawable", "btn_record"),
                        getTheme()
                )
        );

        // Blocks until the reader thread has finished and the microphone is released, then returns
        // the WAV bytes.
        ByteArrayOutputStream wavStream =  gwavRecorder.stopRecording();

        gwavRecorder = null;

        // A cancel still frees the microphone but discards the take, leaving the stored take null
        // as set in StartRecording.
        if (IsCancel) {
            return;
        }

            // The whole WAV stream becomes the current take for play and apply.
            PublicVals.setVoiceData(wavStream.toByteArray());

    }

    private void StopTimer() {
        if (gCountDownTimer != null) {
            gProgressBar.setVisibility(View.INVISIBLE);

            gCountDownTimer.cancel();

            gCountDownTimer = null;

            System.gc();

        }
    }

    private void fnCallOnEndEvent( byte[] RecordData, PublicVals.enmVoiceRecord RecordState) {

        // The listener is this form unless INIT replaced it after onCreate, so onEndRecordingVoice
        // stores or clears the take before CloseForm runs.
        if (gEvents_RecordingVoice != null) {
            gEvents_RecordingVoice.onEndRecordingVoice(RecordData, RecordState);
        }

        PublicVals.CloseForm( frmVoiceRecording.this, gWizardForms);
    }

    // ------  Events  -----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops any take or playback and marks the run as cancelled before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublicVals.setCancelByUser(true);

            if (isRecording) {
                StopRecording(true);
            }

            if (isPlaying) {
                StopPlay();
            }
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onBackPressed() {
        // Not calling super keeps the form open and only cancels the current take or playback; the
        // back button handler and apply reach fnCallOnEndEvent instead.
        PublicVals.setCancelByUser(true);

        if (isRecording) {
            StopRecording( true);
        }

        if (isPlaying) {
            StopPlay();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        setContentView( PublicVals.getResourceIdByName(R.layout.activity_voice_recoring, "layout", "activity_voice_recoring"));

        // --------------------

        PublicVals.setVoiceData(null);

        // ----------- Controls ------------------------------

        gbtnRecord = (ImageButton) findViewById( PublicVals.getResourceIdByName(R.id.btnRecord, "id", "btnRecord"));
        gbtnPlay = (ImageButton) findViewById( PublicVals.getResourceIdByName(R.id.btnPlay, "id", "btnPlay"));

        txtHeader = (TextView) findViewById( PublicVals.getResourceIdByName(R.id.txtHeader, "id", "txtHeader"));
        txtHeader.setText( gHeaderString);

        isPlaying = false;

        gWizardForms = IdentityVerificationSDK_EventListener.Workflow.Voice_Record;

        btnApplayVoice = (Button)  findViewById(  PublicVals.getResourceIdByName( R.id.btnApplayVoice, "id", "btnApplayVoice") );
        btnApplayVoice.setBackground( DrawableTools.getGradientDrawable( Color.rgb(250, 165, 45),
                Color.rgb(0xff, 0x7c, 0x07),
                15,
                false, 0, 0));

        btnRejectVoice = (Button)  findViewById(  PublicVals.getResourceIdByName( R.id.btnRejectVoice, "id", "btnRejectVoice") );
        btnRejectVoice.setBackground( DrawableTools.getGradientDrawable( Color.rgb(250, 165, 45),
                Color.rgb(0xff, 0x7c, 0x07),
                15,
                false, 0, 0));

        radioFrench = (RadioButton)  findViewById(  PublicVals.getResourceIdByName( R.id.radioFrench, "id", "radioFrench") );
        // Radio and flag both start on French; the click handlers keep them in step.
        radioFrench.setChecked(true);
        voiceLangIsFrench = true;

        radioEnglish = (RadioButton)  findViewById(  PublicVals.getResourceIdByName( R.id.radioEnglish, "id", "radioEnglish") );


        pnlReview = (RelativeLayout) findViewById( PublicVals.getResourceIdByName(R.id.pnlReview, "id", "pnlReview"));

        gtextshow = (TextView) findViewById( PublicVals.getResourceIdByName(R.id.textshow, "id", "textshow"));

        // Kept in gRandomText so the recognised text is compared against exactly what was shown.
        gRandomText = PublicVals.getRandomNumberSentence( 5,1, cNumberSeparator);
        gtextshow.setText( gRandomText);

        gProgressBar =  (ProgressBar) findViewById( PublicVals.getResourceIdByName(R.id.progressBar, "id", "progressBar"));

        // set logo
        imgLogo = (ImageView) findViewById(PublicVals.getResourceIdByName(R.id.imgLogo, "id", "imgLogo"));
        imgLogo.setBackground(PublicVals.getLogo(this));


        // Default listener; fnCallOnEndEvent then routes the result to onEndRecordingVoice on this
        // form.
        gEvents_RecordingVoice = this;
    }

    @Override
    protected void onDestroy() {
        // A take still recording or playing when the form goes is ended here, which releases the
        // microphone, the timer and the player.
        if (isRecording) {
            StopRecording(true);
        }

        if (isPlaying) {
            StopPlay();
        }

        super.onDestroy();
    }

    @Override
    public void onEndRecordingVoice( byte[] RecordData, PublicVals.enmVoiceRecord RecordState) {

        // Only RecSuccess keeps the data; any other state, such as RecIgnore from the back button,
        // clears the take.
        if ( RecordState == PublicVals.enmVoiceRecord.RecSuccess) {
            PublicVals.setVoiceData(RecordData);

        }
        else {
            PublicVals.setVoiceData(null);
        }

    }


    // --------------------------------------------------------------
    public void onclick_frmVoiceBack( View view) {

        // Stops any take or playback first, then reports RecIgnore with no data.
        if (isRecording) {
            StopRecording( true);
        }

        if (isPlaying) {
            StopPlay();
        }

        fnCallOnEndEvent(null ,PublicVals.enmVoiceRecord.RecIgnore);

    }

    public void onclick_radioFrench( View view) {
        // Unchecks the other button by hand so that one language stays selected.
        radioEnglish.setChecked(false);
        voiceLangIsFrench = true;

    }

    public void onclick_radioEnglish( View view) {
        radioFrench.setChecked(false);
        voiceLangIsFrench = false;
    }



    /**
     * One button toggles: a tap while recording stops the take and keeps it.
     */
    public void onclick_Recorde( View view) {

        if (!isRecording) {
            StartRecording();
        } else {
            StopRecording( false);
        }

    }

    public void onclick_Play( View view) {
        if (isPlaying == false) {
            StartPlay();
        } else {
            StopPlay();
        }
    }

    public void onclick_btnRejectVoice( View view) {
        // Discards the take; the user must record again before apply does anything.
        PublicVals.setVoiceData(null);
        gbtnRecord.setVisibility(View.VISIBLE);

    }

    public void onclick_btnApplayVoice( View view) {

        // Nothing to apply until a take has been stored.
        if (PublicVals.getVoiceData() == null) {
            return;
        }

        byte[] RecordData = PublicVals.getVoiceData();
        PublicVals.enmVoiceRecord RecordState = PublicVals.enmVoiceRecord.RecSuccess;

        SendDataToWebService snd = new SendDataToWebService( frmVoiceRecording.this, null);

        String lang = "en";
        if (voiceLangIsFrench)
            lang = "fr"; else lang = "en";

        // With ASR the form stays open; the result arrives later in gEvents_ASR_Result, which
        // alone can then report success.
        if (gCheckASR) {
            snd.ASR_HTTP_SendData( this, PublicVals.getVoiceDataStream(), lang, gEvents_ASR_Result);
        }

        else {
            fnCallOnEndEvent( RecordData, RecordState);
        }


    }

    // ---------------------  ASR  ----------------------------
    private Events_ASR_Result gEvents_ASR_Result = new Events_ASR_Result() {
        @Override
        public void onASR(String pASR_Str) {

            // Converts spoken number words in the chosen language so the transcript can be
            // compared with gRandomText.
            if (voiceLangIsFrench)
                pASR_Str = PublicVals.StringNumberToNumberFR( pASR_Str, cNumberSeparator);
            else
                pASR_Str = PublicVals.StringNumberToNumberEN( pASR_Str, cNumberSeparator);


            int matchScore = PublicVals.CompareArrString( gRandomText, cNumberSeparator, pASR_Str, cNumberSeparator);

            // A score of 60 or more reports the stored take as RecSuccess; below that nothing
            // happens and the user can record again.
            if (matchScore >= 60) {
                fnCallOnEndEvent(PublicVals.getVoiceData(), PublicVals.enmVoiceRecord.RecSuccess);
            }

            return;
        }
    };

    public void onclick_Voicewebsite( View view) {
        PublicVals.onclick_website( frmVoiceRecording.this);

    }

    public static void setVerifiMode( IdentityVerificationSDK_EventListener.Workflow wizardForms) {
        gWizardForms = wizardForms;
    }

    /**
     * Replaces the listener that fnCallOnEndEvent notifies; onCreate sets it back to this form, so
     * a call must come after onCreate to take effect.
     */
    public void INIT( Events_RecordingVoice pData) {
        gEvents_RecordingVoice = pData;
    }

    public static void setHeaderString( String headerString) {
        gHeaderString = headerString;
    }

    /**
     * Read only when apply is tapped, so a change made before that point still takes effect.
     */
    public static void setCheckASR( boolean checkASR) {
        gCheckASR = checkASR;
    }
}
