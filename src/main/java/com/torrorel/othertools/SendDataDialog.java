/*
 * Shows a four-step progress dialog while captured data is being processed and sent. Each step row
 * has a spinner, a check image and a label filled from SDKStrings. Callers run Show, then
 * ShowStep1 to ShowStep4 in order, then Close. Each step call hides the previous spinner, shows
 * its check image and starts the next spinner. All view changes are posted to the main looper, so
 * any thread may call these methods. When PublicVals.getReactMode() returns true, every method
 * except the constructor returns at once and the dialog stays unused.
 */
package com.torrorel.othertools;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorel.sdk.R;

public class SendDataDialog extends Dialog
{
    private ProgressBar prgStep1;
    private ProgressBar prgStep2;
    private ProgressBar prgStep3;
    private ProgressBar prgStep4;
    private ImageView imgStep1;
    private ImageView imgStep2;
    private ImageView imgStep3;
    private ImageView imgStep4;
    private TextView txtStep1;
    private TextView txtStep2;
    private TextView txtStep3;
    private TextView txtStep4;
    /**
     * Fixed at construction from the react-mode flag, and checked first by every method.
     */
    private boolean IsActive=true;
    /**
     * Set by Show before the posted show() runs, so that Close can still see the dialog as open
     * while isShowing() is false.
     */
    private boolean IsShow = false;
    public SendDataDialog(Activity activity)
    {
        super(activity);
        IsActive = !(PublicVals.getReactMode());
    }

    public void Close()
    {
        if (!IsActive) return;
        // Checking both flags covers a Show call whose posted show() has not yet run; the dismiss
        // below is queued after it.
        if (IsShow || this.isShowing()) {
            IsShow=false;
            // Handler runs posts in order, so this cancel and dismiss run after any show or step
            // update posted earlier.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    SendDataDialog.this.cancel();
                    SendDataDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Hides every spinner and check image, but leaves the labels untouched. The view fields must
     * already be set by onCreate.
     */
    public void RestSend()
    {
        if (!IsActive) return;
        this.prgStep1.setVisibility(ProgressBar.INVISIBLE);
        this.prgStep2.setVisibility(ProgressBar.INVISIBLE);
        this.prgStep3.setVisibility(ProgressBar.INVISIBLE);
        this.prgStep4.setVisibility(ProgressBar.INVISIBLE);
        this.imgStep1.setVisibility(ImageView.INVISIBLE);
        this.imgStep2.setVisibility(ImageView.INVISIBLE);
        this.imgStep3.setVisibility(ImageView.INVISIBLE);
        this.imgStep4.setVisibility(ImageView.INVISIBLE);
    }

    /**
     * Calling show() on the main thread runs onCreate the first time, so the view fields exist
     * before RestSend clears the icons left by an earlier run.
     */
    public void Show() {
        if (!IsActive) return;
        IsShow = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SendDataDialog.this.show();
                SendDataDialog.this.RestSend();
            }
        });
    }

    public void ShowStep1_Recording() {
        if (!IsActive) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SendDataDialog.this.prgStep1.setVisibility(ProgressBar.VISIBLE);
            }
        });
    }

    /**
     * Marks step 1 as done (spinner off, check on) and starts the step 2 spinner. Steps 3 and 4
     * repeat this pattern, each moving the state forward by one row.
     */
    public void ShowStep2_EncodeData() {
        if (!IsActive) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SendDataDialog.this.prgStep1.setVisibility(ProgressBar.INVISIBLE);
                SendDataDialog.this.imgStep1.setVisibility(ImageView.VISIBLE);
                SendDataDialog.this.prgStep2.setVisibility(ProgressBar.VISIBLE);
            }
        });
    }

    public void ShowStep3_SendingData() {
        if (!IsActive) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SendDataDialog.this.prgStep2.setVisibility(ProgressBar.INVISIBLE);
                SendDataDialog.this.imgStep2.setVisibility(ImageView.VISIBLE);
                SendDataDialog.this.prgStep3.setVisibility(ProgressBar.VISIBLE);
            }
        });
    }

    /**
     * Leaves the step 4 spinner running; only Close ends the dialog after this call.
     */
    public void ShowStep4_GetResult() {
        if (!IsActive) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SendDataDialog.this.prgStep3.setVisibility(ProgressBar.INVISIBLE);
                SendDataDialog.this.imgStep3.setVisibility(ImageView.VISIBLE);
                SendDataDialog.this.prgStep4.setVisibility(ProgressBar.VISIBLE);
            }
        });
    }

    protected  void onCreate(Bundle savedInstanceState)
    {
        if (!IsActive) return;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids go through PublicVals.getResourceIdByName, with the R constant and
        // its name passed together.
        setContentView(PublicVals.getResourceIdByName(R.layout.sendingprogressbar,"layout","sendingprogressbar"));
        this.prgStep1 = ((ProgressBar) findViewById(PublicVals.getResourceIdByName(R.id.btnSep1,"id","btnSep1")));
        this.prgStep2 = ((ProgressBar) findViewById(PublicVals.getResourceIdByName(R.id.btnSep2,"id","btnSep2")));
        this.prgStep3 = ((ProgressBar) findViewById(PublicVals.getResourceIdByName(R.id.btnSep3,"id","btnSep3")));
        this.prgStep4 = ((ProgressBar) findViewById(PublicVals.getResourceIdByName(R.id.btnSep4,"id","btnSep4")));
        this.imgStep1 = ((ImageView) findViewById(PublicVals.getResourceIdByName(R.id.imgSep1,"id","imgSep1")));
        this.imgStep2 = ((ImageView) findViewById(PublicVals.getResourceIdByName(R.id.imgSep2,"id","imgSep2")));
        this.imgStep3 = ((ImageView) findViewById(PublicVals.getResourceIdByName(R.id.imgSep3,"id","imgSep3")));
        this.imgStep4 = ((ImageView) findViewById(PublicVals.getResourceIdByName(R.id.imgSep4,"id","imgSep4")));
        this.txtStep1 =((TextView) findViewById(PublicVals.getResourceIdByName(R.id.txtSep1,"id","txtSep1")));
        this.txtStep1.setText(SDKStrings.getSendingDialog_check());
        this.txtStep2 = (( TextView) findViewById(PublicVals.getResourceIdByName(R.id.txtSep2,"id","txtSep2")));
        this.txtStep2.setText(SDKStrings.getSendingDialog_encrypt());
        this.txtStep3 = (( TextView) findViewById(PublicVals.getResourceIdByName(R.id.txtSep3,"id","txtSep3")));
        this.txtStep3.setText(SDKStrings.getSendingDialog_send());
        this.txtStep4 = (( TextView) findViewById(PublicVals.getResourceIdByName(R.id.txtSep4,"id","txtSep4")));
        this.txtStep4.setText(SDKStrings.getSendingDialog_wait());
        // Starts with all step icons hidden, so the first ShowStep call shows only the row 1
        // spinner.
        RestSend();
    }
}
