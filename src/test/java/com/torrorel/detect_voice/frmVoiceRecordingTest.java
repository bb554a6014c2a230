/*
 * Tests the voice screens and the two WAV recorders under Robolectric. A Mic object replaces the
 * microphone and plays PCM clips spoken by espeak-ng and converted by sox. The screens are reached
 * through CameraHost's Voice_Record and Speaker_Verify workflows. A test taps Record, waits until
 * the Mic has run dry, taps Record again to stop, and then applies, plays or rejects the take. The
 * checks read PublicVals, the SDK's stored voice and the listener results. A second HTTPS server
 * on port 443 runs around each test, and the Mic source is cleared after each one.
 */
package com.torrorel.detect_voice;

import static com.torrorel.othertools.CameraHost.idle;
import static com.torrorel.othertools.CameraHost.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.media.AudioRecord;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.R;
import com.torrorel.spoofsdk.AudioRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServiceStandIn;

/** Voice_Record and Speaker_Verify, from the host's Start, with a WAV as the microphone. */
@RunWith(RobolectricTestRunner.class)
public class frmVoiceRecordingTest {

    /**
     * The microphone of Robolectric's AudioRecord: hears a 16 kHz PCM clip once, then nothing: a
     * read waits until the recorder is stopped and then fails, or, with a tail, hands that over a
     * little later, as a device does with its last buffer.
     */
    static final class Mic implements ShadowAudioRecord.AudioRecordSourceProvider, ShadowAudioRecord.AudioRecordSource {
        /**
         * Released the first time a read finds the clip used up, which tells the test the whole
         * clip has been read.
         */
        final CountDownLatch heard = new CountDownLatch(1);
        private byte[] pcm;
        byte[] tail;
        /**
         * The read position in pcm; swapping in the tail resets it to 0.
         */
        private int pos;
        private AudioRecord record;

        Mic(byte[] pcm) {
            this.pcm = pcm;
            // Registers this Mic as the global source, so any AudioRecord created afterwards reads
            // from it; stop() clears it.
            ShadowAudioRecord.setSourceProvider(this);
        }

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
            // Kept so lastAfterStop can poll whether recording has stopped.
            record = audioRecord;
            return this;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            if (pos >= pcm.length) {
                heard.countDown();
                // Once the clip is used up, the read blocks until stop; it then either fails or
                // continues with the tail copied in below.
                if (!lastAfterStop()) return AudioRecord.ERROR_INVALID_OPERATION;
            }
            int n = Math.min(size, pcm.length - pos);
            System.arraycopy(pcm, pos, buffer, offset, n);
            // A short final chunk is padded with zeros, and size is always returned, so a 4-byte
            // tail read into a 2048-byte buffer yields 4 bytes of data and 2044 zeros.
            Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
            pos += n;
            return size;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            // Short reads never get clip data; they only block until stop, then hand over an
            // untouched buffer if a tail is set.
            heard.countDown();
            return lastAfterStop() ? size : AudioRecord.ERROR_INVALID_OPERATION;
        }

        private boolean lastAfterStop() {
            // Polls every 5 ms while the recorder is still recording; an interrupt ends the wait
            // early.
            while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try { Thread.sleep(5); } catch (InterruptedException e) { break; }
            }
            if (tail == null) return false;
            // The tail arrives 300 ms after stop, so a recorder that has stopped reading by then
            // loses it.
            try { Thread.sleep(300); } catch (InterruptedException e) { }
            pcm = tail;
            pos = 0;
            // Clearing the tail means the next empty read fails, so exactly one buffer comes after
            // stop.
            tail = null;
            return true;
        }
    }

    private static final String[] DIGITS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
    // espeak-ng -v fr says "zero" as "zéro" (the command line stays ASCII)
    private static final String[] DIGITS_FR = {"zero", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf"};
    /**
     * The English voice string holds options too; it is passed unquoted, so the shell splits it
     * into separate arguments.
     */
    private static final String ENGLISH = "en-us+f1 -s 230 -a 60", FRENCH = "fr";

    static byte[] speak(String... words) throws Exception {
        return speakIn(ENGLISH, words);
    }

    /** The words spoken with espeak-ng (one voice and its options, word by word) as 16 kHz mono 16-bit PCM through sox. */
    static byte[] speakIn(String voice, String... words) throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (String word : words) {
            // The word and voice go in as $0 and $1, not spliced into the script, so the shell
            // never interprets the text of a word; sox emits raw 16 kHz mono signed 16-bit
            // little-endian samples.
            Process p = new ProcessBuilder("sh", "-c", "espeak-ng -v $1 --stdout \"$0\""
                    + " | sox -t wav - -t raw -r 16000 -c 1 -b 16 -e signed -L -", word, voice).start();
            // The output is read fully before waitFor, so a full pipe cannot block the process;
            // the exit status checked is the pipeline's, which is sox's.
            pcm.write(p.getInputStream().readAllBytes());
            assertEquals("espeak-ng | sox", 0, p.waitFor());
        }
        return pcm.toByteArray();
    }

    /** The digits a screen shows ("3 0 7 1 5"), spoken in English or French. */
    static byte[] speakDigits(String shown, String voice) throws Exception {
        String[] digits = shown.split(" ");
        String[] words = new String[digits.length];
        // For example, "3 0 7" in English becomes three, zero, seven.
        for (int i = 0; i < digits.length; i++) words[i] = (voice.equals(FRENCH) ? DIGITS_FR : DIGITS)[Integer.parseInt(digits[i])];
        return speakIn(voice, words);
    }

    private ServiceStandIn fixedHosts;

    @Before
    public void startFixedHosts() throws Exception {
        // asren/asrfr.voiceservice.example and api.faceservice.example: https on 443 (surefire's hosts file)
        fixedHosts = ServiceStandIn.start(0, 443);
    }

    @After
    public void stop() {
        fixedHosts.stop();
        ShadowAudioRecord.clearSource();
    }

    /** Record (the mic hears the clip), then stop: the take is stored. */
    private static void record(frmVoiceRecording screen, byte[] clip) throws Exception {
        Mic mic = new Mic(clip);
        // The first click starts recording and the second, after the Mic runs dry, stops it and
        // stores the take.
        screen.findViewById(R.id.btnRecord).performClick();
        assertTrue("the microphone was read", mic.heard.await(20, TimeUnit.SECONDS));
        screen.findViewById(R.id.btnRecord).performClick();
    }

    private static String text(frmVoiceRecording screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceRecordRecordsPlaysRejectsAndApplies() throws Exception {
        CameraHost host = new CameraHost();
        host.sdk.setActiveVoiceCheckWithASR(false);
        host.start(Workflow.Voice_Record);
        frmVoiceRecording screen = host.nextScreen(frmVoiceRecording.class).get();
        assertEquals("Record your voice", text(screen, R.id.txtHeader));
        String shown = text(screen, R.id.textshow);
        // The shown digits are always 0..8, so a clip of nines can never match them.
        assertTrue(shown, shown.matches("[0-8]( [0-8]){4}"));

        byte[] clip = speakDigits(shown, ENGLISH);
        record(screen, clip);
        byte[] take = PublicVals.getVoiceData();
        assertEquals("RIFF", new String(take, 0, 4, "US-ASCII"));
        // The clip follows the 44-byte WAV header unchanged.
        assertArrayEquals(clip, Arrays.copyOfRange(take, 44, 44 + clip.length));

        // The listener is called on the player's thread, hence a concurrent list.
        List<byte[]> played = new CopyOnWriteArrayList<>(); // written from the player's thread
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        screen.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> !played.isEmpty());
        // The first chunk played starts at byte 0 of the take, header included.
        assertArrayEquals(Arrays.copyOf(take, played.get(0).length), played.get(0));
        // A second tap while playing must not crash.
        screen.findViewById(R.id.btnPlay).performClick();

        screen.findViewById(R.id.btnRejectVoice).performClick();
        screen.findViewById(R.id.btnApplayVoice).performClick();
        assertNull(PublicVals.getVoiceData());
        // Reject cleared the take, so Apply has nothing to send and the screen stays open.
        assertFalse("nothing to apply after Reject", screen.isFinishing());

        record(screen, clip);
        take = PublicVals.getVoiceData();
        screen.findViewById(R.id.btnApplayVoice).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The SDK receives the very array that PublicVals held.
        assertSame(take, host.sdk.getImage_Speaker_Voice());
    }

    @Test
    public void asrInFrenchKeepsTheScreenOpenUntilTheSpokenDigitsMatch() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.Voice_Record); // ASR is on by default
        frmVoiceRecording screen = host.nextScreen(frmVoiceRecording.class).get();
        // ASR and French are the defaults, so no setup call is needed here.
        assertTrue("French is the default", ((RadioButton) screen.findViewById(R.id.radioFrench)).isChecked());
        asrKeepsTheScreenOpenUntilTheSpokenDigitsMatch(host, screen, FRENCH, speakIn(FRENCH, "neuf", "neuf", "neuf"));
    }

    @Test
    public void asrInEnglishKeepsTheScreenOpenUntilTheSpokenDigitsMatch() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.Voice_Record);
        frmVoiceRecording screen = host.nextScreen(frmVoiceRecording.class).get();
        screen.findViewById(R.id.radioEnglish).performClick();
        screen.findViewById(R.id.radioFrench).performClick();
        // Clicking the already-chosen radio button keeps French selected.
        assertTrue("French stays chosen", ((RadioButton) screen.findViewById(R.id.radioFrench)).isChecked());
        screen.findViewById(R.id.radioEnglish).performClick();
        asrKeepsTheScreenOpenUntilTheSpokenDigitsMatch(host, screen, ENGLISH, speak("nine", "nine", "nine"));
    }

    private static void asrKeepsTheScreenOpenUntilTheSpokenDigitsMatch(CameraHost host, frmVoiceRecording screen,
            String voice, byte[] nines) throws Exception {
        String shown = text(screen, R.id.textshow);

        // Three digits, none of them shown: the answer comes back and does not match
        record(screen, nines);
        screen.findViewById(R.id.btnApplayVoice).performClick();
        // Apply shows a sending dialog; its closing marks the answer's arrival.
        Dialog sending = ShadowDialog.getLatestDialog();
        waitFor(() -> !sending.isShowing());
        assertFalse(sending.isShowing());
        idle();
        // A mismatch keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        record(screen, speakDigits(shown, voice));
        byte[] take = PublicVals.getVoiceData();
        screen.findViewById(R.id.btnApplayVoice).performClick();
        waitFor(screen::isFinishing);
        // On failure, the message shows the global message the screen left.
        assertTrue(PublicVals.getGlobalMessage(), screen.isFinishing());
        assertSame(take, host.sdk.getImage_Speaker_Voice());
    }

    @Test
    public void speakerVerifyRecordsTwoTakesAndReportsTheVerdict() throws Exception {
        CameraHost host = new CameraHost();
        host.sdk.setActiveVoiceCheckWithASR(false);
        host.start(Workflow.Speaker_Verify);
        // the same speaker says the same words twice; the server wants at least 3 s: the words, then the quiet room
        byte[] clip = Arrays.copyOf(speak("one", "two", "three", "four", "five"), 16000 * 2 * 7 / 2);
        for (String header : new String[] {"Speaker verification: step 1", "Speaker verification: step 2"}) {
            frmVoiceRecording screen = host.nextScreen(frmVoiceRecording.class).get();
            assertEquals(header, text(screen, R.id.txtHeader));
            record(screen, clip);
            screen.findViewById(R.id.btnApplayVoice).performClick();
            // Each step's screen closes on Apply; the loop then opens the next screen the SDK
            // started.
            assertTrue(screen.isFinishing());
        }
        waitFor(() -> !host.results.isEmpty());
        assertEquals(PublicVals.getGlobalMessage(),
                List.of(enmResult.Speakerfication_TWO_VOICES_BELONG_TO_THE_SAME_PERSON), host.results);
    }

    @Test
    public void wavRecorderWrapsTheMicrophoneIn16kMonoWav() throws Exception {
        // A recorder that was never started still returns a 44-byte header.
        assertEquals("a recorder never started gives the bare header", 44, new WavRecorder().stopRecording().size());

        byte[] clip = speak("one");
        WavRecorder recorder = new WavRecorder();
        Mic mic = new Mic(clip);
        recorder.startRecording();
        assertTrue(mic.heard.await(20, TimeUnit.SECONDS));
        byte[] wav = recorder.stopRecording().toByteArray();

        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20)); // PCM
        assertEquals(1, h.getShort(22)); // mono
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28)); // bytes per second
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes, and the data size counts
        // everything after the 44-byte header.
        assertEquals(wav.length - 8, h.getInt(4));
        assertEquals(wav.length - 44, h.getInt(40));
        // the samples follow in whole reads of the recorder's buffer, the last one filled with silence
        assertArrayEquals(clip, Arrays.copyOfRange(wav, 44, 44 + clip.length));
        assertTrue(wav.length >= 44 + clip.length);
        // The trailing bytes are the zeros the Mic pads its last read with.
        for (int i = 44 + clip.length; i < wav.length; i++) assertEquals(0, wav[i]);
    }

    @Test
    public void recordingAndPlayingThreadsFinishTheirWorkAndNeverDie() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the recording and playing threads reach this handler instead of being
        // lost; the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // the read that stop ends still hands over the last buffer
            byte[] last = {1, 2, 3, 4};
            WavRecorder wavRecorder = new WavRecorder();
            Mic mic = new Mic(new byte[0]);
            // An empty clip means the first read waits for stop and then gets only these 4 bytes,
            // 300 ms later.
            mic.tail = last;
            wavRecorder.startRecording();
            assertTrue(mic.heard.await(20, TimeUnit.SECONDS));
            assertArrayEquals(last, Arrays.copyOfRange(wavRecorder.stopRecording().toByteArray(), 44, 48));

            // the file is whole, header included, when stopRecording returns
            File dir = Files.createTempDirectory("voice").toFile(), file = new File(dir, "take.wav");
            AudioRecorder recorder = new AudioRecorder(file.getPath());
            mic = new Mic(new byte[0]);
            mic.tail = last;
            recorder.startRecording();
            assertTrue(mic.heard.await(20, TimeUnit.SECONDS));
            recorder.stopRecording();
            byte[] saved = Files.readAllBytes(file.toPath());
            // The 4-byte tail padded to one full read gives exactly 2048 data bytes after the
            // 44-byte header.
            assertEquals(44 + 2048, saved.length);
            assertEquals("RIFF", new String(saved, 0, 4, "US-ASCII"));
            assertEquals(2048, ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN).getInt(40));

            // a folder that is not there: no file
            File missing = new File(dir, "missing/take.wav");
            // A Mic with no tail, so every read after stop fails.
            new Mic(new byte[0]);
            recorder = new AudioRecorder(missing.getPath());
            recorder.startRecording();
            recorder.stopRecording();
            // A missing folder yields no file and no thread crash.
            assertFalse(missing.exists());

            // Play (twice) before any take: nothing to play
            CameraHost host = new CameraHost().start(Workflow.Voice_Record);
            frmVoiceRecording screen = host.nextScreen(frmVoiceRecording.class).get();
            screen.findViewById(R.id.btnPlay).performClick();
            // Two taps of Play with no take must not crash any thread.
            screen.findViewById(R.id.btnPlay).performClick();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertEquals(List.of(), crashes);
    }
}
