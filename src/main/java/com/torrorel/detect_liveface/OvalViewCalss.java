/*
 * Draws a translucent overlay above the camera preview for a liveness check. The overlay is a
 * background colour with an oval hole, an optional logo, and a hint box at the top that plays a
 * sound clip when its text changes. getOvalLarge and getOvalSmall choose a width factor and, above
 * engine mode 3, a random offset. getOval then draws the oval and publishes its rectangle to
 * PublicVals, both in view coordinates and in camera image coordinates. The first onDraw starts a
 * 500 ms timer that invalidates the view; every later onDraw redraws the hint box.
 */
package com.torrorel.detect_liveface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.sdkInterface;
import com.torrorel.sdk.IdentityVerificationSDK_Interface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class OvalViewCalss extends SurfaceView {


    /**
     * Every draw path locks its canvas from this holder, never from the canvas that onDraw is
     * given.
     */
    private final SurfaceHolder mHolder = getHolder();

    /**
     * Static and null until a logo has been drawn once; onTouchEvent tests taps against it.
     */
    private static Rect gLogoRect;

    private static OvalViewCalss gOvalViewCalss;
    /**
     * Static, so all instances share one timer thread; each instance schedules its own task on it.
     */
    private static Timer gHintTimer = new Timer();  // periodically redraws the hint
    /**
     * False until the first onDraw has scheduled the hint task; from then on onDraw draws the hint
     * instead.
     */
    private boolean HintTimerScheduled = false;
    private TimerTask mHintTask = null;
    /**
     * Last hint box drawn; it starts empty, so the first draw clears nothing.
     */
    private Rect gOldRect = null;
    /**
     * Starts as "", so the first non-empty hint plays its sound.
     */
    private String gOldHintText = null;
    /**
     * Offset of the first oval after getOvalSmall resets it; later offsets are sought away from
     * it.
     */
    private Point gFirstPoint = null;
    private Paint mBackgroundPaint, mBackgroundPaintOld;
    private TextPaint mTextPaint;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Width factor used in engine mode 4 for both the large and the small oval.
     */
    float cMoveOvalSize_Mode4 = 0.49F;

    /**
     * The translucent format and top z-order put the overlay above the preview.
     * setWillNotDraw(false) is needed because a SurfaceView otherwise skips onDraw, which drives
     * the hint redraws.
     */
    public OvalViewCalss(Activity activity) {
        super(activity.getBaseContext());
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setWillNotDraw(false);
        gOldRect = new Rect(0,0,0,0);
        gOldHintText = "";
        gOvalViewCalss = this;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(IdentityVerificationSDK_Interface.getHintBoxColor());
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaintOld = new Paint();
        mBackgroundPaintOld.setColor(IdentityVerificationSDK_Interface.getLivenessBackgroungColor());
        mBackgroundPaintOld.setStyle(Paint.Style.FILL);
        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(IdentityVerificationSDK_Interface.getHintBoxTextColor());
        mTextPaint.setTextSize(50);
        HintTimerScheduled = false;
    }


    /**
     * Writes the clip to a temporary file and hands its descriptor to the player. On IOException
     * the trace is printed and nothing plays.
     */
    private void PlayHint(byte[] byte_hint) {
        if (byte_hint == null) return;
        try {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            File file=File.createTempFile("hintsound", "mp3", null);
            file.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byte_hint);
            fos.close();
            // The player is reset even when it is not playing, since setDataSource needs an idle
            // player, for example after a clip has finished.
            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            // The player keeps its own copy of the descriptor, so the stream and file can go now.
            fis.close();
            file.delete();
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * The box spans 90% of the view width and starts 10 px from the top; its height follows the
     * wrapped text. Example: width 1080 gives margin 54 and 972 px for the text.
     */
    private void drawRectangleAndText() {
        String str_Hint = PublicVals.getOvaleHint();
        if (str_Hint == null) return;
        // Plays only when the hint has changed since the last redraw; a new hint stops the old clip.
        if (PublicVals.getIsActiveSound() == true && !str_Hint.equals(gOldHintText))  PlayHint(PublicVals.getOvaleHintSound());
        gOldHintText = str_Hint;
        int cMargin = 10;
        int screenWidth = getWidth();
        int margin = (int) ((screenWidth - screenWidth*0.9)/2);
        // Wraps the hint centred in the box width with 1.3 line spacing; the box bottom is the
        // layout height plus 10.
        StaticLayout mTextLayout = new StaticLayout(str_Hint.subSequence(0, str_Hint.length()),
                mTextPaint, screenWidth-2*margin, Layout.Alignment.ALIGN_CENTER, 1.3f, 0.0f, false);
        int hintBottom = mTextLayout.getHeight()+cMargin;
        Rect rect = new Rect(margin, cMargin, screenWidth - margin, hintBottom);
        // clear the previous hint box when its height changed
        if (gOldRect.height() > 0 && gOldRect.height() != rect.height()) {
            // The canvas is clipped to the locked rectangle, so drawing from the origin fills just
            // that area.
            Canvas canvasP = mHolder.lockCanvas(gOldRect);
            canvasP.drawRect(0, 0, gOldRect.right, gOldRect.bottom, mBackgroundPaintOld);

            mHolder.unlockCanvasAndPost(canvasP);
        }
        gOldRect.set(rect);
        Canvas canvas = mHolder.lockCanvas(rect);
        canvas.drawRect(0,0,rect.right,rect.bottom,mBackgroundPaint);
        // Moves the origin to the box's top-left corner, where the layout draws its text.
        canvas.translate(margin, cMargin);
        mTextLayout.draw(canvas);

        mHolder.unlockCanvasAndPost(canvas);
    }



    /**
     * In modes up to 3 the oval stays centred. Otherwise the first call returns a random offset
     * and records it. Later calls try up to 100 offsets for one farther than the mean of the two
     * bounds from the first; failing that, they return an unchecked one. Example: a 1080×1920
     * surface gives bounds 216 and 274 and a distance above 245.
     */
    private Point getOvalPoint(int w_div5, int h_div7){
        if (PublicVals.getEngineMODE() <= 3) return new Point(0,0);

        Point p0 =  new Point(getRandLT(w_div5),getRandLT(h_div7));
        if (gFirstPoint == null) { gFirstPoint = p0; return p0; }
        double max_dist = (w_div5+h_div7)/2.0f;
        Point p;
        int i=0;
        // try to find a point far enough from the first one
        while (i<100){
            i++;
            p = new Point(getRandLT(w_div5),getRandLT(h_div7));
            if (Math.sqrt( Math.pow((p.x - gFirstPoint.x),2) + Math.pow((p.y - gFirstPoint.y),2)) > max_dist) return p;
        }
        return new Point(getRandLT(w_div5),getRandLT(h_div7));
    }


    /**
     * toExclude must exceed fromInclude, since Random.nextInt throws for a bound of zero or less.
     */
    public static int getRand(int fromInclude, int toExclude){
        Random r = new Random();
        int dist = toExclude - fromInclude; // test: from=1, to=3 => dist=2
        return fromInclude + r.nextInt(dist); // nextInt(2) => 0..1 => 0..1 + 1 = 1..2
    }

    /**
     * Returns a magnitude of 0 to val-1 with a random sign, so val must be at least 1.
     */
    private int getRandLT(int val){
        int v = getRand(0,val);
        if (getRand(0,2) == 0) v = v * (-1);
        return v;
    }



    /**
     * Returns false with nothing drawn if the surface is invalid or cannot be locked. The oval
     * width is widthFactor times the camera rect width, capped at that width, and its height is
     * width times heightFactor, capped at the rect height. The oval is centred in the surface,
     * shifted by the move, then clamped inside the camera rect. Example: a rect and surface of
     * 1080×1920 with factor 0.54 give 583×932 and startX 248+moveX, kept within 0..497.
     */
    public boolean getOval(float widthFactor, float heightFactor, int cMoveX, int cMoveY){

        if (!mHolder.getSurface().isValid()) {
            return false;
        }

        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return false;
        }

        // Clears the whole surface so nothing from the previous oval or logo remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int c_width = PublicVals.getOvalSurface().getWidth();
        int c_height = PublicVals.getOvalSurface().getHeight();

        Rect rect_act = PublicVals.getCameraViewRect();
        int cMaxOvalWidth = rect_act.width();
        int ovalMinWidth = Math.min((int) (cMaxOvalWidth * widthFactor), cMaxOvalWidth);

        int ovalMinHeight = Math.min((int) (ovalMinWidth * heightFactor), rect_act.height());


        int startX = Math.min(Math.max((c_width - ovalMinWidth) / 2 + cMoveX, rect_act.left), rect_act.right - ovalMinWidth);
        int endX = startX + ovalMinWidth;

        int startY = Math.min(Math.max((c_height - ovalMinHeight) / 2 + cMoveY, rect_act.top), rect_act.bottom - ovalMinHeight);
        int endY = startY + ovalMinHeight;


        Rect rect = new Rect();
        rect.left = startX;
        rect.top = startY;
        rect.right = endX;
        rect.bottom = endY;
        PublicVals.setRectCenterBox(rect);

        // scale factors from view coordinates to camera image coordinates
        float cFaktor_x = PublicVals.getCameraSize().getWidth() * 1.0f / rect_act.height();
        float cFaktor_y = PublicVals.getCameraSize().getHeight() * 1.0f / rect_act.width();
        Rect retCenterBoxTarget1 = new Rect((int) ((startX - rect_act.left) * cFaktor_y), (int) ((startY - rect_act.top) * cFaktor_x),  (int) ((endX - rect_act.left) * cFaktor_y), (int) ((endY - rect_act.top) * cFaktor_x));
        PublicVals.setOvalRectOnImage(retCenterBoxTarget1);


        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);// FILL
        paint.setColor(Color.RED);
        RectF rectF = new RectF();
        rectF.set(startX, startY, endX, endY);
        // The red fill only marks the hole. Drawing with SRC_OUT paints the background only where
        // the destination is empty, so the oval turns transparent.
        canvas.drawOval(rectF, paint);

        canvas.drawColor(IdentityVerificationSDK_Interface.getLivenessBackgroungColor(), PorterDuff.Mode.SRC_OUT);

        paint.setStyle(Paint.Style.STROKE);
        int cStrokeSize = IdentityVerificationSDK_Interface.getOvalStrokeSize();
        paint.setStrokeWidth(cStrokeSize);
        paint.setPathEffect(IdentityVerificationSDK_Interface.getOvalStrokePathEffect());
        paint.setColor(IdentityVerificationSDK_Interface.getOvalColor());

        // Enlarging the rectangle by the stroke size keeps the border outside the hole.
        rectF.set(startX-cStrokeSize, startY-cStrokeSize, endX+cStrokeSize, endY+cStrokeSize);
        canvas.drawOval(rectF, paint);

        // The logo is 300×150, centred horizontally with its top 200 px above the surface bottom.
        // Example: width 1080 puts it at x 390..690. Its rectangle is kept for taps.
        if (PublicVals.getShowLogos()) {
            Bitmap bitmapLogo = PublicVals.getBitmapLogo(getContext());
            Paint cPaint = new Paint();
            cPaint.setAntiAlias(true);                           // 设置画笔为抗锯齿
            cPaint.setFilterBitmap(true);                        // 设置位图过滤
            cPaint.setDither(true);                              // 设置画笔抖动
            int logoHeight = 150;
            int logoWidth = 300;
            c_width = c_width - logoWidth;
            c_height = c_height - 200;
            canvas.drawBitmap(bitmapLogo,
                    new Rect(0, 0, bitmapLogo.getWidth() - 1, bitmapLogo.getHeight() - 1),
                    (gLogoRect = new Rect(c_width / 2, c_height, c_width / 2 + logoWidth, c_height + logoHeight)),
                    null);
        }


        mHolder.unlockCanvasAndPost(canvas);

        return true;

    }




    /**
     * Hides the recording layout and leaves gFirstPoint as it is, so in mode 4 and above the large
     * oval is pushed away from the small one's position.
     */
    public boolean getOvalLarge(){
        PublicVals.getLivenessRecordeLayout().setVisibility(View.INVISIBLE);
        Point cPoint = getOvalPoint(PublicVals.getOvalSurface().getWidth()/5,
                PublicVals.getOvalSurface().getHeight()/7);
        float cFaktor = 0.85f;
        if (PublicVals.getEngineMODE() == 4) cFaktor = cMoveOvalSize_Mode4;
        return getOval(cFaktor, 1.6f, cPoint.x, cPoint.y);
    }





    /**
     * Resets gFirstPoint so the offset chosen here becomes the reference, then shows the recording
     * layout and sets the record button background.
     */
    public boolean getOvalSmall(){
        gFirstPoint = null;
        PublicVals.getLivenessRecordeLayout().setVisibility(View.VISIBLE);
        PublicVals.getBtnReadyRecorde().setBackground(sdkInterface.getButtonRecordeBackground());

        Point cPoint = getOvalPoint(PublicVals.getOvalSurface().getWidth()/5,
                PublicVals.getOvalSurface().getHeight()/7);
        float cFaktor = 0.54f;
        if (PublicVals.getEngineMODE() == 4) cFaktor = cMoveOvalSize_Mode4;
        return getOval(cFaktor, 1.6f, cPoint.x, cPoint.y);
    }




    /**
     * The first call only schedules the task, 500 ms delay and period; the hint is first drawn on
     * the next invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!HintTimerScheduled) {
            gHintTimer.schedule(mHintTask = new HintTask(), 500, 500);
            HintTimerScheduled = true;
        }
        else {
            drawRectangleAndText();
        }
    }


    /**
     * Cancelling stops further invalidates; the shared timer thread itself stays alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is gone with its screen: its hint task and media player go with it.
        if (mHintTask != null) mHintTask.cancel();
        mediaPlayer.release();
    }


    /**
     * Each event pauses the calling thread for 20 ms. Only a down touch inside the logo rectangle
     * acts. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float xx = event.getX();
                float yy = event.getY();
                if (gLogoRect != null && gLogoRect.contains((int)xx,(int)yy)) {
                    PublicVals.onclick_website(PublicVals.getCamface());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;

        }
        return true;
    }


    /**
     * run executes on the timer thread, so it posts invalidate to the main looper, where view
     * calls belong.
     */
    class HintTask extends TimerTask {   // for hint message

        @Override
        public void run() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OvalViewCalss.this.invalidate();
                }
            });
        }
    }


}
