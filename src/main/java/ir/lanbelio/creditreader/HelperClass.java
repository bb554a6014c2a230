/*
 * Holds one process-wide CardScanner. InitHelper creates and starts it once, and
 * getLanbelioCreditScanner creates it on demand, then binds it to the given activity and camera
 * and turns processing off before every hand-out.
 */
package ir.lanbelio.creditreader;

import android.app.Activity;
import android.hardware.Camera;

import cardscan.CardScanner;

/*** Helper class for CardScanner*/
public class HelperClass
{
    private static CardScanner gLanbelioCreditScanner = null;
    /**
     * Set to 1 after the first start and never reset, so later InitHelper calls skip.
     */
    private static int gInited = 0;
    
    /*** initialize Helper class using current activity*/
    public static void InitHelper( Activity pMainContext )
    {
        if ( gInited == 0 ) {
            gLanbelioCreditScanner = new CardScanner();
            gLanbelioCreditScanner.start( pMainContext , false );
            gInited = 1;
        }
    }
    
    public static CardScanner getLanbelioCreditScanner( Activity pMainContext , Camera pCamera )
    {
        if ( gLanbelioCreditScanner == null ) {
            InitHelper( pMainContext );
        }
        gLanbelioCreditScanner.init( pMainContext , pCamera );
        gLanbelioCreditScanner.setProcessing( false );
        
        return gLanbelioCreditScanner;
    }
}
