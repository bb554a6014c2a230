/*
 * Starts the MRZ camera screen from a host activity, which mrzReader_INIT must store before
 * mrzReader_Start is called.
 */
package com.torrorel.detect_mrz;

import android.app.Activity;
import android.content.Intent;

public class wrapper_mrzReader {

    private Activity gActivity = null;

    public wrapper_mrzReader() {

    }

    public void mrzReader_INIT(Activity Activity) {
        gActivity = Activity;
    }

    public void mrzReader_Start() {
        Intent frmMRZReaderCaller = new Intent(gActivity, frmCameraScannermrz.class);
        gActivity.startActivity(frmMRZReaderCaller);

    }
}
