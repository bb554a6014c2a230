/*
 * Copies view ids from another package's generated R class into constants here, so this package's
 * scanner code can reference them directly.
 */
package scanview;

import ir.lanbelio.creditreader.R;

/** The views of the scanner screen's layout. */
public class ViewIds {
    public static final int fucosview = R.id.fucosview;
    public static final int wholeview = R.id.wholeview;
    public static final int upperview = R.id.upperview;
    public static final int lowerView = R.id.lowerView;
    public static final int cameraPreview = R.id.cameraPreview;
}
