/*
 * Callback that receives the final liveness outcome together with its face-detection result.
 */
package com.torrorel.detect_liveface;

import com.torrorel.othertools.PublicVals;

public interface Liveness_EventListener {
     void onGetResult(PublicVals.enmliveness_Result resultType, PublicVals.enmFaceResult faceResult);
}
