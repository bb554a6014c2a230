package ir.lanbelio.creditreader;

import android.app.Activity;
import android.hardware.Camera;

import com.lanbelio.rohamcreditscanner.cLanbelioCreditScanner;

/*** Helper class for cLanbelioCreditScanner*/
public class HelperClass
{
    private static cLanbelioCreditScanner gLanbelioCreditScanner = null;
    /**
     * 0 until InitHelper first runs, then 1, so only one scanner is ever built.
     */
    private static int gInited = 0;
    
    /*** initialize Helper class using current activity*/
    public static void InitHelper( Activity pMainContext )
    {
        if ( gInited == 0 ) {
            gLanbelioCreditScanner = new cLanbelioCreditScanner();
            gLanbelioCreditScanner.INIT( pMainContext , false );
            gInited = 1;
        }
    }
    
    public static cLanbelioCreditScanner getLanbelioCreditScanner( Activity pMainContext , Camera pCamera )
    {
        // Initializes on demand when initOCR was never called.
        if ( gLanbelioCreditScanner == null ) {
            InitHelper( pMainContext );
        }
        gLanbelioCreditScanner.ChangeActivity( pMainContext , pCamera );
        // The busy flag is cleared on every attach, whatever state the previous scan left it in.
        gLanbelioCreditScanner.gIsBusyProcess = false;
        
        return gLanbelioCreditScanner;
    }
}
