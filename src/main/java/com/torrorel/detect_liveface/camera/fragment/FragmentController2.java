/*
 * Camera fragment built on CameraController2 that shares its state through the static PublicVals
 * holder. onCreateView inflates the layout, registers this fragment and passes the view and
 * activity to CameraFragmentUtils.InitValues. The record button toggles: if isRecording reports an
 * active recording, the click stops the video, otherwise it starts one. fnMainStartRecording
 * separately writes the start time and the recording flag into PublicVals.
 */
package com.torrorel.detect_liveface.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.detect_liveface.CameraFragmentUtils;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.R;

public class FragmentController2 extends CameraController2  {
    private View grootView;

    public void BTNStartRecordeClick() {
        PublicVals.setCameraFragment(this);
        // The branch follows the controller's own isRecording state, not the flag set in
        // PublicVals by fnMainStartRecording.
        if (isRecording()) {
            stopRecordingVideo();
        } else {
            startRecordingVideo();
        }
    }


    public void fnMainStartRecording() {
        // The time is stored in milliseconds since the epoch, taken when this method runs rather
        // than when the button was clicked.
        PublicVals.setStartRecordeTime(System.currentTimeMillis());
        PublicVals.setMainIsRecording(true);
    }

    @Override
    public int getTextureResource() {
        return PublicVals.getResourceIdByName(R.id.cameraView, "id", "cameraView");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRationaleMessage("Hey man, we need to use your camera please!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Passing false for attachToRoot leaves the fragment framework to add the returned view to
        // the container.
        grootView = inflater.inflate(PublicVals.getResourceIdByName(R.layout.fragment_main, "layout", "fragment_main"), container, false);
        PublicVals.setCameraFragment(this);
        CameraFragmentUtils.InitValues(grootView, getActivity());
        return grootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
