/*
 * Shows a verification image passed in the launching Intent, scaled to fit the screen. The user
 * either types a code or taps spots on the image, and the answer is handed to the H12306 object
 * through reflection. Once the panel has been laid out, getIntentInformation scales the bitmap and
 * clears earlier taps, and a handler message then puts the scaled bitmap in the ImageView and
 * attaches the touch listener; onNewIntent repeats that path for a fresh image. Taps are kept in
 * points in unscaled bitmap pixels and drawn back as marker images. setPasscodeOk records whether
 * an answer was posted, and onDestroy reports a cancel when none was.
 */
package solvinix.com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.sm.view.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.H12306;

public class ActivityPasscode2 extends BaseActivity implements View.OnClickListener {

    ImageView imgVerfiyCode;
    EditText edVerfiyCode;
    View pnlImage;
    String mURL;
    Bitmap oBitmap;
    Bitmap mBitmap;
    Bitmap bitmapMark;//标记图片

    /**
     * Width of pnlImage, measured in the first global layout pass and 0 before it; it is used only
     * when auto scaling is off.
     */
    int containsWidth;
    /**
     * Factor from original bitmap pixels to displayed pixels. Tap coordinates are divided by it
     * and marker positions multiplied by it, so it must match the factor used to build mBitmap.
     */
    float defaultScale = 2f;
    /**
     * Subtracted from each tap's y when the answer string is built, so the submitted y is measured
     * from this many unscaled pixels below the top of the image.
     */
    int defaultBlankHeight = 30;
    boolean fromPassword3;
    /**
     * True once an answer has been posted; reset to false each time a new image is shown, and read
     * in onDestroy.
     */
    boolean setPasscodeOk;

    String[] mStations;

    /**
     * Tap positions in original bitmap pixels; null after setPoints(null) and recreated empty by
     * getPoints.
     */
    ArrayList<Point> points;

    final int MSG_GET_VERFIYCODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiy_code2);

        imgVerfiyCode = (ImageView) findViewById(R.id.iv_verfiy_code);
        edVerfiyCode = (EditText) findViewById(R.id.ed_verfiy_code);
        pnlImage = findViewById(R.id.pnl_image);

        // getWidth returns 0 until layout has run, so the width is read and the first image is
        // loaded inside this listener.
        ViewTreeObserver vto = pnlImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                containsWidth = pnlImage.getWidth();
                // The listener removes itself so later layout passes do not reload the image and
                // wipe the user's taps.
                pnlImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                getIntentInformation(getIntent());
                handler.sendEmptyMessage(MSG_GET_VERFIYCODE);

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        getIntentInformation(intent);
        handler.sendEmptyMessage(MSG_GET_VERFIYCODE);

    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting the plain scaled bitmap also replaces any marked drawable left by earlier
            // taps, and clearing the flag means closing now counts as a cancel.
            if (msg.what == MSG_GET_VERFIYCODE) {
                imgVerfiyCode.setImageBitmap(getBitmap());
                imgVerfiyCode.setOnTouchListener(mOnTouchListener);
                setPasscodeOk = false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The flag is set before finish in onClick, so a posted answer is not followed by a
        // cancel.
        if (!setPasscodeOk)
            postCancel(getApp().getH12306());

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                // Typed text takes priority over taps; the emptiness check trims, but the
                // untrimmed text is what gets posted.
                if (edVerfiyCode.getText().toString().trim().length() > 0) {
                    String verfiyCode = edVerfiyCode.getText().toString();

                    postPasscode(verfiyCode, getApp().getH12306());
                    setPasscodeOk = true;

                    finish();
                } else {
                    if (getPoints().size() > 0) {
                        StringBuilder sb = new StringBuilder();

                        Point pt = null;
                        // Example with defaultBlankHeight 30: taps at (40,80) and (120,95) build
                        // "40,50,120,65,".
                        for (int i = 0; i < getPoints().size(); i++) {
                            pt = getPoints().get(i);
                            sb.append(pt.x + "," + (pt.y - defaultBlankHeight) + ",");//验证码四个图片所占据的高度
                        }

                        // This removes the trailing comma; the size check above guarantees the
                        // builder is not empty.
                        String verfiyCode = sb.deleteCharAt(sb.length() - 1).toString();
                        postPasscode(verfiyCode, getApp().getH12306());
                        setPasscodeOk = true;

                        finish();
                    } else {
                        // With neither text nor taps the image shakes and nothing is posted.
                        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);
                        imgVerfiyCode.startAnimation(shakeAnim);
                    }
                }

                break;
            case R.id.tv_refresh:
                // Password3 mode requests mURL unchanged, while normal mode appends a random
                // number so each request URL differs.
                if (isFromPassword3()) {
                    requestImageByPassword3Mode();
                } else {
                    requestImage();
                }
                break;
        }
    }

    /**
     * Example: a 600-pixel panel and a 300-pixel image give 2.0; before layout containsWidth is 0
     * and so is the scale.
     */
    public float calculateScale(float containsWidth, float imageWidth) {
        return containsWidth / imageWidth;
    }


    /*多线程 请求验证码图片*/
    public void requestImage() {
        // The request runs on a new thread to keep network work off the main thread.
        new Thread() {
            public void run() {
                String randCodeUrl = mURL + "&" + Math.random();
                getApp().getH12306().execute(randCodeUrl, getApp().getH12306().getActionType());
            }

            ;
        }.start();
    }

    public void requestImageByPassword3Mode() {
        new Thread() {
            public void run() {
                String reLoginURL = mURL;
                getApp().getH12306().execute(reLoginURL);
            }

            ;
        }.start();
    }

    /**
     * The fromPassword3 flag is only ever set to true here, so an Intent without the extra does
     * not clear it.
     */
    public void getIntentInformation(Intent data) {
        mURL = data.getStringExtra("url");
        oBitmap = data.getParcelableExtra("bitmap");
        if (data.hasExtra("fromPassword3")) {
            setFromPassword3(true);
        }
        // Auto scale raises the factor from 1 in steps of 0.01 until the scaled width reaches the
        // screen width minus 40. Example: a 293-pixel image on a 720-pixel screen needs 680/293 ≈
        // 2.3208, so the loop stops near 2.33. An image already that wide keeps 1.
        if (getLocalSettings().isAutoScaleRCode()) {
            float aWidth = oBitmap.getWidth();
            float screenWidth = getApp().getScreenInfo().getWidth();
            float tmpScale = 1f;
            while (aWidth * tmpScale < screenWidth - 40) {
                tmpScale += 0.01f;
            }
            defaultScale = tmpScale;
        } else {
            defaultScale = calculateScale(containsWidth, oBitmap.getWidth());
        }
        setBitmap(scaleBitmap(oBitmap, defaultScale));
        // Old taps refer to the previous image, so they are dropped.
        setPoints(null);
    }

    /**
     * Both axes must lie within tolerance, a square test; with tolerance 10, (100,50) and (108,41)
     * match.
     */
    private boolean isSamePoint(Point pt1, Point pt2, int tolerance) {
        if (Math.abs(pt1.x - pt2.x) <= tolerance
                && Math.abs(pt1.y - pt2.y) <= tolerance)
            return true;

        return false;
    }

    /**
     * Maps the pointer at the action index from view coordinates to drawable coordinates by
     * inverting the image matrix and adding the view's scroll offset.
     */
    private float[] getPointerCoords(ImageView view, MotionEvent e) {
        final int index = e.getActionIndex();
        final float[] coords = new float[]{e.getX(index), e.getY(index)};
        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    /*调用H12306.setPasscode(String randCode)方法*/
    public void postPasscode(String passcode, Object h12306) {
        // setAccessible lets a non-public setPasscode be called. Any exception is caught and
        // ignored, so onClick still marks the answer as posted and finishes.
        try {

            Class<?> clz = Class.forName(H12306.class.getName());
            Method method = clz.getDeclaredMethod("setPasscode", String.class);
            method.setAccessible(true);
            method.invoke(h12306, passcode);

        } catch (Exception e) {

        }
    }

    public void postCancel(Object h12306) {
        try {

            // Same reflective lookup as postPasscode, calling the no-argument onPasscodeCancel; a
            // failure is logged at verbose level.
            Class<?> clz = Class.forName(H12306.class.getName());
            Method method = clz.getDeclaredMethod("onPasscodeCancel");
            method.setAccessible(true);
            method.invoke(h12306);

        } catch (Exception e) {
            Log.v("fuck", e.toString());
        }
    }

    /**
     * The same factor applies to both axes, and filtering is on; a 293x190 bitmap at 2.0 becomes
     * 586x380.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        float scaleWidth = 1.0f * scale;
        float scaleHeight = 1.0f * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public boolean isFromPassword3() {
        return fromPassword3;
    }

    public void setFromPassword3(boolean fromPassword3) {
        this.fromPassword3 = fromPassword3;
    }

    public ArrayList<Point> getPoints() {
        if(points==null){
            points = new ArrayList<>();
        }
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }

    /**
     * The marker is decoded once on first use and cached.
     */
    public Bitmap getBitmapMark() {
        if (bitmapMark == null) {
            bitmapMark = BitmapFactory.decodeResource(getResources(), R.drawable.train2);
        }
        return bitmapMark;
    }

    public void setBitmapMark(Bitmap bitmapMark) {
        this.bitmapMark = bitmapMark;
    }

    /**
     * Converts a touch into an unscaled bitmap point, toggles that point in the list, then redraws
     * every mark on a copy of the scaled bitmap.
     */
    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ImageView view = (ImageView) v;
            Drawable drawable = view.getDrawable();
            Rect imageBounds = drawable.getBounds();

            //original height and width of the bitmap
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int intrinsicWidth = drawable.getIntrinsicWidth();

            //height and widht of the visible (scaled) image
            int scaledHeight = imageBounds.height();
            int scaledWidth = imageBounds.width();

            //Find the ratio of the original image to the scaled image
            //Should normally be equal unless a disproportionate scaling
            //(e.g. fitXY) is used.
            float heightRatio = intrinsicHeight / scaledHeight;
            float widthRatio = intrinsicWidth / scaledWidth;
            boolean hasThisPoint = false;

            //touch point relative to the image bounds
            int x = (int) event.getX() - imageBounds.left;
            // The position is made relative to the drawable bounds before scaling.
            int y = (int) event.getY() - imageBounds.top;

            //scale your x and y to the coords within the actual bitmap
            x = (int) (Math.rint(x * widthRatio / defaultScale));
            // Dividing by defaultScale returns to original pixels; with a ratio of 1, a tap at x
            // 250 with scale 2.5 gives 100.
            y = (int) (Math.rint(y * heightRatio / defaultScale));

            // A tap within 10 original pixels on both axes of an existing point removes the first
            // such point; otherwise the new point is appended.
            for(int i=0; i<getPoints().size(); i++){
                Point pt = getPoints().get(i);
                if(isSamePoint(pt,new Point(x,y),10)){
                    getPoints().remove(i);
                    hasThisPoint=true;
                    break;
                }
            }
            if(!hasThisPoint)
                getPoints().add(new Point(x, y));

            //show selected position
            Bitmap temp = Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), Bitmap.Config.RGB_565);

            // Each redraw starts from the clean scaled bitmap, so removed points lose their marks;
            // RGB_565 has no alpha channel.
            Canvas canvas = new Canvas(temp);
            canvas.drawBitmap(getBitmap(), 0, 0, null);

            Paint paint = new Paint();
            paint.setColor(Color.RED);

            Point pt=null;
            float _x,_y;
            for(int i=0; i<getPoints().size(); i++){
                pt = getPoints().get(i);
                // The marker is centred on the tap in scaled pixels: point (100,40) at scale 2
                // with a 32x32 marker draws at (184,64).
                _x = pt.x * defaultScale - getBitmapMark().getWidth() / 2;
                _y = pt.y * defaultScale - getBitmapMark().getHeight() / 2;

                canvas.drawBitmap(getBitmapMark(), _x, _y, paint);
            }

            view.setImageDrawable(new BitmapDrawable(getResources(), temp));

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };
}
