/*
 * Camera fragment built on CameraController1 that shares its state through the static PublicVals
 * holder. onCreateView inflates the layout, registers this fragment in PublicVals and hands the
 * view and activity to CameraFragmentUtils.InitValues. A record button click registers the
 * fragment again and delegates to CameraFragmentUtils.InitForStartRecording. fnMainStartRecording
 * stores the start time and sets the recording flag, and fnStopRecording only stops the preview.
 */
package com.torrorel.detect_liveface.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.detect_liveface.CameraFragmentUtils;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.R;

public class FragmentController1 extends CameraController1 {
    private View grootView;

    private void startRecording() {
        CameraFragmentUtils.InitForStartRecording();
    }

    public void BTNStartRecordeClick() {
        // Registers again on every click, so PublicVals points at the fragment that took the click
        // even if another instance registered after this view was made.
        PublicVals.setCameraFragment(this);
        startRecording();
    }

    public void fnMainStartRecording() {
        // The start time is wall-clock milliseconds, so elapsed time is a later currentTimeMillis
        // reading minus this value.
        PublicVals.setStartRecordeTime(System.currentTimeMillis());
        PublicVals.setMainIsRecording(true);
    }

    public void fnStopRecording() {
        stopPreview();
    }

    @Override
    public int getTextureResource() {
        // The id of the view the camera draws into is looked up through PublicVals, which is given
        // both the generated id and its name.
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
