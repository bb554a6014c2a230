/*
 * Callback contract reporting a finished voice take's bytes and its outcome state.
 */
package com.torrorel.detect_voice;

import com.torrorel.othertools.PublicVals;

public interface Events_RecordingVoice {

    public void onEndRecordingVoice(byte[] RecordData, PublicVals.enmVoiceRecord RecordState);

}
