/*
 * Callback contract delivering a speech-recognition transcript string to its listener.
 */
package com.torrorel.detect_voice;

public interface Events_ASR_Result {

    public void onASR( String pASR_Str);
}
