package scanview;

import ir.lanbelio.creditreader.R;

/** The scanner screen's layout. */
public class LayoutIds {
    public static final int camera_scanner = R.layout.camera_scanner;
}
