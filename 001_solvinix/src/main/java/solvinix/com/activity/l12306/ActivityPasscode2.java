package solvinix.com.activity.l12306;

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
import solvinix.com.logger.LogPrinter;
import solvinix.com.utils.h12306.H12306;

public class ActivityPasscode2 extends BaseActivity implements View.OnClickListener {
    ImageView imgVerfiyCode;
    EditText edVerfiyCode;
    String mURL;
    Bitmap mBitmap;
    boolean fromPassword3;
    boolean setPasscodeOk;
    Bitmap oBitmap;
    ArrayList<Point> points;
    float defaultScale=2f;
    View pnlImage;
    Bitmap bitmapMark;
    int containsWidth;
    String mStations[];
    int defaultBlankHeight=30;

    final int MSG_GET_VERFIYCODE=1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_VERFIYCODE) {
                imgVerfiyCode.setImageBitmap(getBitmap());
                imgVerfiyCode.setOnTouchListener(mOnTouchListener);
                setPasscodeOk=false;
            }
        }
    };

    public View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView img = (ImageView) v;

            // 获取BitMap对象
            Drawable d = img.getDrawable();
            Rect r = d.getBounds();
            // 图片的实际大小
            int bh = d.getIntrinsicHeight();
            int bw = d.getIntrinsicWidth();
            // 获取放大的图片大大小
            int rh = r.height();
            int rw = r.width();
            // 求比例值
            float sh = bh / rh;
            float sw = bw / rw;

            // 获取触摸点在图片上的位置
            int evX = (int) event.getX();
            int evY = (int) event.getY();
            // 获取触摸点在图片上的真正位置
            int x = evX - r.left;
            int y = evY - r.top;

            // 换算触摸点在放大图片中真实的（x,y)
            x = (int) Math.rint(x * sw/ defaultScale);
            y = (int) Math.rint(y * sh/ defaultScale);

            boolean isAdd=true;
            for(int i=0;i<getPoints().size();i++){
                Point p=getPoints().get(i);
                if (isSamePoint(p,new Point(x,y),10)) {
                    getPoints().remove(i);
                    isAdd=false;
                    break;
                }
            }

            if (isAdd) {
                getPoints().add(new Point(x, y));
            }

            Bitmap newBitmap = Bitmap.createBitmap(
                        getBitmap().getWidth(),
                        getBitmap().getHeight(),
                        Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(getBitmap(), 0, 0, null);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            for(int i=0;i<getPoints().size();i++) {
                Point p=getPoints().get(i);
                float xx = p.x*defaultScale -getBitmapMark().getWidth()/2;
                float yy = p.y*defaultScale -getBitmapMark().getHeight()/2;
                canvas.drawBitmap(getBitmapMark(), xx, yy, paint);
            }

            BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), newBitmap);
            img.setImageDrawable(mBitmapDrawable);

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiy_code2);

        imgVerfiyCode = (ImageView) findViewById(R.id.iv_verfiy_code);
        edVerfiyCode = (EditText) findViewById(R.id.ed_verfiy_code);
        pnlImage = findViewById(R.id.pnl_image);

        pnlImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containsWidth = pnlImage.getWidth();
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

    @Override
    protected void onDestroy() {
        if (!setPasscodeOk) {
            H12306 h = getApp().getH12306();
            postCancel(h);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_refresh:
                if (isFromPassword3()) {
                    requestImageByPassword3Mode();
                } else {
                    requestImage();
                }
                break;
            case R.id.tv_ok:
                if (edVerfiyCode.getText().toString().trim().length()>0) {
                    postPasscode(edVerfiyCode.getText().toString(),getApp().getH12306());
                    setPasscodeOk=true;
                    finish();
                } else if(getPoints().size()>0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < getPoints().size(); i++) {
                        Point p = getPoints().get(i);
                        sb.append(p.x + "," + (p.y-defaultBlankHeight)+",");
                    }
                    postPasscode(sb.deleteCharAt(sb.length() - 1).toString(),getApp().getH12306());
                    setPasscodeOk=true;
                    finish();
                } else {
                    Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);
                    imgVerfiyCode.startAnimation(ani);
                }
                break;
        }
    }

    public void requestImage(){
        new Thread(){
            @Override
            public void run() {
                String url = mURL + "&" + Math.random();
                getApp().getH12306().execute(url,getApp().getH12306().getActionType());
             }
        }.start();
    }

    public void requestImageByPassword3Mode(){
        new Thread(){
            @Override
            public void run() {
                String url = mURL;
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    public void getIntentInformation(Intent intent){
        mURL = intent.getStringExtra("url");
        oBitmap = intent.getParcelableExtra("bitmap");

        if (intent.hasExtra("fromPassword3")) {
            setFromPassword3(true);
        }

        if (getLocalSettings().isAutoScaleRCode()) {
            defaultScale = 1f;
            float mbw=oBitmap.getWidth();
            float scw= getApp().getScreenInfo().getWidth();
            while(mbw*defaultScale<(scw-40)){
                defaultScale+=0.01f;
            };
        } else {
            defaultScale = calculateScale(containsWidth, oBitmap.getWidth());
        }

        setBitmap(scaleBitmap(oBitmap, defaultScale));
        setPoints(null);
    }

    private boolean isSamePoint(Point p1,Point p2,int valueScope) {
        int x=p1.x;
        int y=p1.y;
        int x2=p2.x;
        int y2=p2.y;
        if (Math.abs(x - x2)<=valueScope && Math.abs(y - y2)<=valueScope) {
            return true;
        }
        return false;
    }


    private float[] getPointerCoords(ImageView view, MotionEvent e)
    {
        final int index = e.getActionIndex();
        final float[] coords = new float[] { e.getX(index), e.getY(index) };
        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    public void postPasscode(String passcode,Object h) {
        try{
            Class<?> c= Class.forName(H12306.class.getName());
            Method m=c.getDeclaredMethod("setPasscode",new Class[]{String.class});
            m.setAccessible(true);
            m.invoke( h,passcode);
        }catch (Exception e){
        }
    }

    public void postCancel(Object h) {
        try{
            Class<?> c= Class.forName(H12306.class.getName());
            Method m=c.getDeclaredMethod("onPasscodeCancel",new Class[]{});
            m.setAccessible(true);
            m.invoke( h);
        }catch (Exception e){
            LogPrinter.v("fuck", e.toString());
        }
    }

    public Bitmap scaleBitmap(Bitmap bitmap,float scale){
        int  W = bitmap.getWidth();
        int  H = bitmap.getHeight();
        float scaleWidht=1f;
        float scaleHeight=1f;

        scaleWidht = scale;
        scaleHeight = scale;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidht,scaleHeight); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, W, H,matrix, true);
        return resizeBmp;
    }

    public float calculateScale(float displayWidth,float imageWidth) {
        return displayWidth / imageWidth;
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

    public  ArrayList<Point> getPoints() {
        if (points==null) {
            points=new ArrayList<>();
        }
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }

    public Bitmap getBitmapMark() {
        if (bitmapMark==null) {
            bitmapMark= BitmapFactory.decodeResource(getResources(), R.drawable.train2);
        }
        return bitmapMark;
    }

    public void setBitmapMark(Bitmap bitmapMark) {
        this.bitmapMark = bitmapMark;
    }
}
