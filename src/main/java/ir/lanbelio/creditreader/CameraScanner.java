package ir.lanbelio.creditreader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cardscan.CardScanListener;
import cardscan.CardScanner;

import scanview.CameraPreview;

/**
 * Screen that shows the camera preview, passes each frame to the scanner and returns the
 * recognized card number and date as its result.
 */
public class CameraScanner extends Activity implements CardScanListener
{
    private Camera mCamera;
    private CameraPreview mPreview;

    private LinearLayout focusView;
    private LinearLayout upperView;

    private CardScanner gLanbelioCreditScanner;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.camera_scanner );
        initControls();
    }

    private void initControls()
    {
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        //Initialize view
        focusView = (LinearLayout) findViewById( R.id.fucosview );
        upperView = (LinearLayout) findViewById( R.id.upperview );

        // Create an instance of Camera
        mCamera = getCameraInstance();

        // If the permission is missing or the camera cannot open, no scanner or preview is set up
        // and no result comes from this screen.
        if ( mCamera != null ) {
            // The scanner is fetched before the callback is registered, because previewCb reads
            // gLanbelioCreditScanner on every frame.
            gLanbelioCreditScanner = HelperClass.getLanbelioCreditScanner( this , mCamera );

            mPreview = new CameraPreview( this , mCamera , previewCb );
            FrameLayout preview = (FrameLayout) findViewById( R.id.cameraPreview );

            preview.addView( mPreview );

            // The callback is set before startPreview so the first frames also reach the scanner.
            mCamera.setPreviewCallback( previewCb );
            mCamera.startPreview();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // The camera is released first; super then handles the key, which by default finishes the
        // activity.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            //On Back pressed Release camera
            this.releaseCamera();
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onDestroy()
    {
        // A screen destroyed without the back key or a result frees the camera here.
        this.releaseCamera();
        super.onDestroy();
    }

    /*** A safe way to get an instance of the Camera object.*/
    public Camera getCameraInstance()
    {
        // Camera.open is only tried once the CAMERA permission is granted; otherwise this returns
        // null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            Camera c = null;
            try {
                c = Camera.open(); // attempt to get a Camera instance
            }
            catch ( Exception e ) {
            }
            return c; // returns null if camera is unavailable
        }
        return null;
    }

    /*** Passes each preview frame to the scanner, with the heights of the upper and focus views*/
    PreviewCallback previewCb = new PreviewCallback()
    {
        public void onPreviewFrame( byte[] data , Camera camera )
        {
            // Heights are read on every frame, so they are 0 until the layout has been
            // measured.
            gLanbelioCreditScanner.onPreviewFrame( data , camera , upperView.getHeight() , focusView.getHeight() , false );
        }
    };

    private void releaseCamera()
    {
        if ( mCamera != null ) {
            // The callback is cleared before release so no frame is delivered to a released
            // camera.
            mCamera.setPreviewCallback( null );
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    public void onclick_website( View v )
    {
        Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://scanner-vendor.example/" ) );
        startActivity( browserIntent );
    }

    @Override
    public void onCardResult( String pCardNumber ,String pDate )
    {
        // The camera is freed before finishing, so it is available once the caller gets the
        // result.
        releaseCamera();

        Intent returnIntent = new Intent();
        returnIntent.putExtra( "pCardNumber" , pCardNumber );
        returnIntent.putExtra( "pDate" , pDate );
        // The extra keys must match the ones CardOcrModule reads; any code other than 0 is taken
        // as a scan there.
        setResult( 2 , returnIntent);
        finish();

    }
}
