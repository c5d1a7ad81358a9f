/*
 * Shows a news and advertising popup over a host Activity, either as a wide banner image, as a
 * small animated button, or as an expanded panel that holds a WebView of a cached height.
 * Construction reads the cached version, panel height, page name and open state from
 * SharedPreferences and builds the popup with the banner. When a network is connected, it also
 * starts an AsyncTask whose reply, on the UI thread, either refreshes that cache or keeps it, and
 * then builds the button and panel views. Callers pick what to show with adv_view or
 * adv_bunner_view and hide it with adv_view_off; these set viewFlag and mode, and when the shown
 * state changes they post drawRunnable, which reads those fields to show or dismiss the popup.
 * freeAdvView tears the whole structure down.
 */
package game.syronor.newsview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import unnamed._u6e8u6e6u6e4;

public class syronorAdvPop
{
    private Activity hostActivity = null;
    private RelativeLayout popLayout = null;
    private PopupWindow popupWindow = null;
    private ImageView bannerImage = null;
    private RelativeLayout advLayout = null;
    private LinearLayout progressLayout = null;
    private ProgressBar progressBar = null;
    private WebView webView = null;
    private ImageView closeButton = null;
    private RelativeLayout advViewLayout = null;
    /**
     * Animated button shown while the panel is collapsed; it stays null until the network reply
     * has run create_newsView.
     */
    private animeView newsButton = null;
    private WebViewClient webViewClient = null;
    private WebChromeClient webChromeClient = null;
    private syronor_advUpdata advUpdater = null;

    /**
     * Base address of the panel page; access_html is appended to form the page that is loaded, and
     * weblink uses it as the prefix that keeps navigation inside the WebView.
     */
    private final String syronor_web_url = "https://www.newsfeed.example/ad/";
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    /**
     * Preference keys for the cached values read in init; KEY3 is also the key under which a new
     * page name is stored.
     */
    private static final String KEY = "ADV_VER_KEY";
    private static final String KEY2 = "HIGHT_VER_KEY";
    private static final String KEY3 = "HTML_NAME_KEY";
    private static final String KEY4 = "OPEN_FLAG";

    private SharedPreferences pref;
    private String languageCode;
    private SharedPreferences.Editor prefEditor;
    /**
     * Panel height in pixels taken from the reply or the cache, 0 until one is known; it sets the
     * popup height, the close button size and the scale of the button frames.
     */
    public int webHight = 0;
    private String adv_ver = "";
    private String access_html = "";

    /**
     * True when the expanded panel should show instead of the button; it is persisted, and it
     * defaults to true when nothing has been stored yet.
     */
    private boolean openFlag;
    /**
     * Whether a caller currently wants the popup visible; drawRunnable shows the popup when it is
     * true and dismisses it when it is false.
     */
    private boolean viewFlag = false;
    /**
     * Set once a network reply has built the news views; in news mode drawRunnable shows nothing
     * until this is true.
     */
    private boolean checkClear = false;

    private int mode = 0;

    private static final int MODE_NEWS=0;
    private static final int MODE_BUNNER =1;

    /**
     * newsX/newsY place the collapsed button, viewX/viewY place the expanded panel (-1 for both
     * means full width at the bottom), and bunnerX/bunnerY place the banner.
     */
    private int newsX = 0;
    private int newsY = 0;
    private int viewX = 0;
    private int viewY = 0;
    private int bunnerX = 0;
    private int bunnerY = 0;

    /**
     * Uses the string _u6e8u6e6u6e4._۟ۦۥ(1870) as the language code when the device language
     * contains it, and otherwise falls back to the string at index 831.
     */
    public syronorAdvPop(Activity activity)
    {
        String la = _u6e8u6e6u6e4._۟ۦۥ(1870);
        init( activity, Locale.getDefault().getLanguage().indexOf(la) == -1 ? _u6e8u6e6u6e4._۟ۦۥ(831) : la );
    }
    public syronorAdvPop(Activity activity, String la)
    {
        init( activity, la );
    }
    /**
     * Clears viewFlag and cancels the updater first, so that a pending reply does not reach
     * updataOK and rebuild views. Each view is then released and nulled, and the popup is
     * dismissed if it is showing. After this the popup field is null, so adv_view and
     * adv_bunner_view no longer post anything.
     */
    public void freeAdvView() {
        viewFlag = false;
        if (advUpdater != null) {
            advUpdater.cancel(false);
            advUpdater = null;
        }

        if (webView != null) {
            webView.stopLoading();
            // The clients are detached before destroy so that late page callbacks do not reach the
            // progressBar field being cleared below.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView =null;
        }
        if (closeButton != null) {
            cleanupView(closeButton);
            closeButton = null;
        }
        if (bannerImage != null) {
            cleanupView(bannerImage);
            bannerImage = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (progressLayout != null) {
            cleanupView(progressLayout);
            progressLayout = null;
        }
        // free stops the frame loop before the bitmaps are recycled, so that no recycled bitmap
        // gets set on the view.
        if (newsButton != null) {
            newsButton.free();
            cleanupView(newsButton);
            newsButton = null;
        }

        if (advViewLayout != null) {
            cleanupView(advViewLayout);
            advViewLayout = null;
        }
        if (popLayout != null) {
            cleanupView(popLayout);
            popLayout = null;
        }
        if (popupWindow != null) {
            if(popupWindow.isShowing()) {
                popupWindow.setBackgroundDrawable(null);
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        System.gc();
    }
    /**
     * Recursively strips image and background drawables from a view tree so its bitmaps are no
     * longer referenced. ImageButton is tested before ImageView because it is a subclass of
     * ImageView.
     */
    public static final void cleanupView(View view) {
        if(view instanceof ImageButton){
            ((ImageButton)view).setImageDrawable(null);
        }else if(view instanceof ImageView){
            ((ImageView)view).setImageDrawable(null);
        }else if(view instanceof SeekBar){
            ((SeekBar)view).setProgressDrawable(null);
            ((SeekBar)view).setThumb(null);
        }
        // setBackground only exists from API 16, so older devices use the older setter.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(null);
        }else{
            view.setBackgroundDrawable(null);
        }
        if(view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) view;
            for(int i=0,l=vg.getChildCount(); i<l; i++){
                cleanupView(vg.getChildAt(i));
            }
        }

    }
    /**
     * ImageView that cycles through nine bitmap frames every 100 ms while animeFlag is set. The
     * touch method is an empty hook that create_newsView overrides to expand the panel.
     */
    public class animeView extends ImageView {
        private Bitmap[] news_icon = new Bitmap[9];
        public ImageView viewMain = this;
        private boolean animeFlag = false;

        private loop animeLoop;

        private int index = 0;

        public animeView(Context c) {

            super(c);

            // The product webHight*2 is divided by 3 in integer arithmetic before becoming a
            // float. For example, with webHight 150: 300/3 gives 100, the rate is 100/64*0.125,
            // about 0.195, and a 512-pixel frame scales to 100 pixels.
            float actSize = webHight * 2 / 3;
            float dispZoomRate = (actSize/64.0f)*0.125f;

            Resources r = c.getResources();
            news_icon[0] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_1),dispZoomRate);
            news_icon[1] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_2),dispZoomRate);
            news_icon[2] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_3),dispZoomRate);
            news_icon[3] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_4),dispZoomRate);
            news_icon[4] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_5),dispZoomRate);
            news_icon[5] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_6),dispZoomRate);
            news_icon[6] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_7),dispZoomRate);
            news_icon[7] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_8),dispZoomRate);
            news_icon[8] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_9),dispZoomRate);

            setImageBitmap(news_icon[index]);
        }
        /**
         * Multiplies both sides by the rate and truncates toward zero, so the aspect ratio is kept
         * to within one pixel.
         */
        public Bitmap scaledBitmap(Bitmap orgBmp, float dispZoomRate)
        {
            int bmpW = orgBmp.getWidth();
            int bmpH = orgBmp.getHeight();

            int resW = (int) ( bmpW * dispZoomRate);
            int resH = (int) ( bmpH * dispZoomRate);

            return   Bitmap.createScaledBitmap(orgBmp,resW,resH,true);
        }

        public void touch () {

        }
        public void free() {
            animeFlag = false;
            if (animeLoop != null) {
                animeLoop.stop();
                animeLoop = null;
            }
            for (int i=0; i<news_icon.length; i++) {
                if (news_icon[i] != null) {
                    news_icon[i].recycle();
                    news_icon[i]= null;
                }
            }
        }
        /**
         * Reuses an existing loop; calling sleep advances one frame right away and schedules the
         * next one.
         */
        public void flagOn() {
            animeFlag = true;
            if (animeLoop == null) {
                animeLoop = new loop();
            }
            animeLoop.sleep(100);
        }
        public void flagOff() {
            animeFlag = false;
            if (animeLoop != null) {
                animeLoop.stop();
                animeLoop = null;
            }
        }
        /**
         * Only ACTION_DOWN is acted on: it stops a running animation and then calls touch.
         * Returning true consumes every event, so the rest of the gesture also stays with this
         * view.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (animeFlag) {
                    flagOff();
                }
                touch();
            }
            return true;
        }
        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
        }

        /**
         * Handler bound to the thread that created it. Each message calls sleep, which sets the
         * next frame and queues another message, so the chain keeps running, even with animeFlag
         * false, until stop removes message 0.
         */
        public class loop extends Handler {
            @Override
            public void handleMessage(Message msg) {
                sleep(100);
            }
            public void sleep(long delayMillis) {
                if (animeFlag) {
                    // Wraps from the last frame back to frame 0: index 8 plus 1 reaches 9, which
                    // equals the length, so it resets to 0.
                    index++;
                    if (index >= news_icon.length) {
                        index = 0;
                    }
                    if (news_icon[index] != null) {
                        viewMain.setImageBitmap(news_icon[index]);
                    }
                }
                viewMain.invalidate();
                // Removing any pending message first keeps a second call, such as a repeated
                // flagOn, from starting a parallel chain that would double the frame rate.
                removeMessages(0);
                sendMessageDelayed(obtainMessage(0), delayMillis);
            }
            public void stop() {
                removeMessages(0);
            }
        }

    }
    /**
     * Sizes the banner from the shorter side of the real display at a 640 by 75 ratio. For
     * example, on 1080x1920 the scale is 1.6875 and the banner is 1080 by 126 (75*1.6875 = 126.56,
     * truncated). It records that size for banner mode and makes popLayout the popup content.
     */
    private void create_popwindow()
    {
        Point point = getRealSize(hostActivity);
        int dispWidth = point.x;
        int dispHeight = point.y;

        if( dispHeight < dispWidth)
        {
            dispWidth = dispHeight;
        }

        popupWindow = new PopupWindow( hostActivity.getWindow().getDecorView());
        // With clipping off, the popup can be placed at coordinates that run past the screen
        // edges.
        popupWindow.setClippingEnabled(false);
        popLayout = new RelativeLayout(hostActivity);
        popLayout.setLayoutParams(new ViewGroup.LayoutParams( WC, WC));
        popLayout.setBackgroundColor(Color.argb(0,0,0,0));

        int bannerId = 0;
        // The banner drawable is looked up by name, using strings from _u6e8u6e6u6e4 for the name
        // and type, in the host package. getIdentifier returns 0 when no such resource exists, so
        // a bundled drawable is used instead.
        if( languageCode.equals(_u6e8u6e6u6e4._۟ۦۥ(1870)) )
        {
            bannerId = hostActivity.getResources().getIdentifier( _u6e8u6e6u6e4._۟ۦۥ(1989), _u6e8u6e6u6e4._۟ۦۥ(236),hostActivity.getPackageName());
            if (bannerId == 0) {
                bannerId = R.drawable.kemcobanner;
            }
        }
        else
        {
            bannerId = hostActivity.getResources().getIdentifier( _u6e8u6e6u6e4._۟ۦۥ(1988), _u6e8u6e6u6e4._۟ۦۥ(236),hostActivity.getPackageName());
            if (bannerId == 0) {
                bannerId = R.drawable.kemcobanner_en;
            }
        }
        bannerImage = new ImageView(hostActivity);
        bannerImage.setImageResource(bannerId);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        float scaleRate = (dispWidth / 640.0f);
        RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(dispWidth, (int)(75.0f*scaleRate));
        bannerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bannerSizeW = dispWidth;
        bannerSizeH = (int)(75.0f*scaleRate);

        bannerLp.setMargins(0,0,0,0);

        popLayout.addView(bannerImage, bannerLp);

        popupWindow.setContentView(popLayout);
    }
    /**
     * Attaches the button and the panel to popLayout and sets its height to webHight. It needs
     * create_newsView to have built both views first. openFlag decides which one is visible, and
     * the animation starts only when the button shows and anime is true.
     */
    private void add_advView_popwindow(boolean anime)
    {
        final int pHeight = webHight;

        if( popLayout != null) {
            ViewGroup.LayoutParams popViewlp = new ViewGroup.LayoutParams(FP, pHeight);
            popLayout.setLayoutParams(popViewlp);

            RelativeLayout.LayoutParams newsBtnLp = new RelativeLayout.LayoutParams(WC, WC);
            newsBtnLp.setMargins(0, 0, 0, 0);

            popLayout.addView( newsButton, newsBtnLp);
            popLayout.addView( advViewLayout);

            if( openFlag)
            {
                newsButton.setVisibility(View.GONE);
                advViewLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                newsButton.setVisibility( View.VISIBLE);
                advViewLayout.setVisibility(View.GONE);

                if( anime) {
                    newsButton.flagOn();
                }
            }
        }
    }
    /**
     * The cache is read and the popup is built before the network check, so banner mode works
     * offline. With no connection the news views are never created and checkClear stays false, so
     * news mode shows nothing.
     */
    private void init(Activity activity, String la)
    {
        hostActivity = activity;
        languageCode = la;

        pref = activity.getSharedPreferences( "SYRONOR_ADVER", Context.MODE_PRIVATE );
        prefEditor = pref.edit();
        adv_ver = pref.getString(KEY,"");
        webHight = pref.getInt( KEY2, 0);
        access_html = pref.getString( KEY3,"");
        openFlag = pref.getBoolean( KEY4, true);

        create_popwindow();

        // インターネットの接続チェック
        ConnectivityManager cm = (ConnectivityManager)hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();
        if(nw != null && nw.isConnected())
        {
            advUpdater = new syronor_advUpdata()
            {
                // Runs on the UI thread via onPostExecute. The reply marker at index 1913 means
                // new data: fields 1 to 3 are version, panel height and page name, and they are
                // cached in preferences only when all three are there and the height is a number.
                @Override
                public void updataOK(String dataStr)
                {
                    String[] advData;

                    if( dataStr != null)
                    {
                        if( dataStr.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1913)) != -1 )
                        {
                            advData = dataStr.split(_u6e8u6e6u6e4._۟ۦۥ(836),0);
                            // Requiring more than three fields and a height of one to nine digits
                            // means parseInt cannot overflow, since 999999999 is below
                            // Integer.MAX_VALUE. A malformed reply leaves the cached values in
                            // place.
                            if( advData.length > 3 && advData[2].matches("[0-9]{1,9}")) {
                                adv_ver = advData[1];
                                webHight = Integer.parseInt(advData[2]);
                                access_html = advData[3];
                                prefEditor.putString(_u6e8u6e6u6e4._۟ۦۥ(1985), adv_ver );
                                prefEditor.putInt( _u6e8u6e6u6e4._۟ۦۥ(1986), webHight);
                                prefEditor.putString( KEY3, access_html);
                                prefEditor.commit();
                                if( webView != null) {
                                    // The WebView reads its cache before the network, so the old
                                    // page is cleared here so that it is not served after a
                                    // version change.
                                    webView.clearCache(true);
                                }
                                checkClear = true;
                            }
                            // This runs whether or not the fields parsed; in the failing case the
                            // views are built from the cached height and page name.
                            create_newsView(true);
                        }
                        else if(( dataStr.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1656)) != -1 )&&(!adv_ver.equals("")))
                        {
                            create_newsView(false);
                            checkClear = true;
                        }
                        // If a caller already asked to show the popup before this reply arrived,
                        // it is shown now that checkClear allows it.
                        if( checkClear && viewFlag && ! popupWindow.isShowing()){
                            hostActivity.runOnUiThread(drawRunnable);
                        }
                    }
                }
            };
            advUpdater.execute("start");
        }

    }
    /**
     * Builds the collapsed button, the close button and the WebView panel. The hierarchy is
     * advViewLayout holding advLayout (progress spinner under the WebView) and the close button,
     * and add_advView_popwindow then attaches it all to popLayout. It starts loading the page at
     * once, even while the panel is hidden.
     */
    private void create_newsView(boolean anime)
    {
        newsButton = new animeView(hostActivity)
        {
            @Override
            public void touch()
            {
                // Expanding persists the open state first, so a later drawRunnable shows the panel
                // even if the popup is not showing now.
                openFlag = true;
                prefEditor.putBoolean( _u6e8u6e6u6e4._۟ۦۥ(1987), true );
                prefEditor.commit();

                if( ( popupWindow != null ) && ( popupWindow.isShowing() ) )
                {

                        hostActivity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                            try
                            {
                                newsButton.setVisibility( View.GONE );
                                advViewLayout.setVisibility( View.VISIBLE );

                                //ポップウインドウの位置を調整して表示
                                Rect rect = new Rect();
                                View view = hostActivity.getWindow().getDecorView();
                                view.getWindowVisibleDisplayFrame(rect);

                                DisplayMetrics metrics = new DisplayMetrics();
                                hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                Point size = getRealSize(hostActivity);
                                int y = size.y;

                                popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
                                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Moves the popup to the left edge, one panel height above the
                                // bottom of the real screen; for example, 1920 minus 150 gives y =
                                // 1770.
                                popupWindow.update( 0, y - webHight, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                webView.loadUrl(syronor_web_url+access_html);
                            }
                            catch (Exception e)
                            {
                            }
                            }
                        });

                }

            }
        };

        advViewLayout = new RelativeLayout(hostActivity);
        advViewLayout.setLayoutParams(new ViewGroup.LayoutParams( FP, WC));
        advViewLayout.setBackgroundColor(Color.argb(0,0,0,0));
        advViewLayout.setGravity(Gravity.RIGHT);
        advViewLayout.setVisibility(View.GONE);

        closeButton = new ImageView(hostActivity);
        closeButton.setImageResource(R.drawable.close_tab);

        // The close tab is two thirds of the panel height wide and one third tall; with webHight
        // 150 that is 50*2 = 100 by 50, because of integer division.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams( webHight/3*2, webHight/3);

        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeLp);

        closeButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                // Acts on ACTION_UP; returning true for every event, including ACTION_DOWN, is
                // what lets this listener receive the later ACTION_UP.
                if( action == MotionEvent.ACTION_UP)
                {
                    openFlag = false;
                    prefEditor.putBoolean( _u6e8u6e6u6e4._۟ۦۥ(1987), false );
                    prefEditor.commit();

                    if( ( popupWindow != null ) && ( popupWindow.isShowing() ) )
                    {
                        //   メイン画面で閉じるボタンの処理呼ぶ
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            try
                            {
                                newsButton.setVisibility(View.VISIBLE);
                                advViewLayout.setVisibility(View.GONE);

                                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Collapsing shrinks the popup to wrap the button and moves it
                                // back to newsX/newsY.
                                popupWindow.update(newsX, newsY, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            }catch (Exception e) {
                            }
                            }
                        });
                    }

                }
                return true;
            }
        });

        Point point = getRealSize(hostActivity);

        int dispWidth = point.x;

        advLayout = new RelativeLayout(hostActivity);
        // White backing for the panel, as wide as the real display and webHight tall.
        advLayout.setLayoutParams(new ViewGroup.LayoutParams( dispWidth, webHight));
        advLayout.setBackgroundColor(Color.argb(255,255,255,255));
        advLayout.setGravity(Gravity.CENTER);

        webView = new WebView(hostActivity);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            // 11以上ではソフトウェアレイヤーで描画する
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor(Color.argb(0,0,0,0));
        webView.setLayoutParams(new ViewGroup.LayoutParams( FP, webHight));
        // The spinner is hidden when a page finishes or fails to load, and weblink shows it again
        // on in-app navigation.
        webViewClient = new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if( progressBar != null)
                {
                    progressBar.setVisibility( View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if( progressBar != null)
                {
                    progressBar.setVisibility( View.GONE);
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String url = request.getUrl().toString();
                // The request-based error callback forwards to the older one, so the spinner is
                // hidden on either API path.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return weblink(url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url)
            {
                return weblink( url );
            }

            // Links under the base address stay in the WebView (false lets it load them) and show
            // the spinner, while offline navigation is cancelled by returning true. Any other
            // address is handed to an Intent with the action string at index 1763, and loading in
            // the WebView stops.
            public boolean weblink( String url)
            {
                if (url.startsWith(syronor_web_url))
                {
                    if( progressBar != null)
                    {
                        progressBar.setVisibility( View.VISIBLE);
                    }
                    if ( !isOnline(hostActivity) )
                    {
                        // インターネット接続無しの場合
                        return true;
                    }
                }
                else
                {
                    Intent intent = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1763), Uri.parse(url));
                    hostActivity.startActivity(intent);
                    webView.stopLoading();
                    return true;
                }
                return false;
            }
        };

        webChromeClient = new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Cache-first loading is why updataOK clears the cache when a new version arrives.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(syronor_web_url+access_html);

        progressLayout = new LinearLayout(hostActivity);
        progressLayout.setLayoutParams(new ViewGroup.LayoutParams( FP, webHight));
        progressLayout.setBackgroundColor(Color.argb(0,0,0,0));
        progressLayout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(hostActivity);
        progressBar.setBackgroundColor(Color.argb( 0,0,0,0));
        progressBar.setLayoutParams( new ViewGroup.LayoutParams( WC, WC));

        progressLayout.addView( progressBar );
        // The spinner layout is added before the WebView, so the WebView draws on top of it; its
        // transparent background lets the spinner show until the page paints.
        advLayout.addView(progressLayout);
        advLayout.addView( webView );

        advViewLayout.addView(advLayout);
        advViewLayout.addView(closeButton);
        add_advView_popwindow(anime);
    }

    /**
     * Returns the full display size, including system bars. From API 17 it uses getRealSize; on
     * API 13 to 16 it reflects two Display methods named by strings from _u6e8u6e6u6e4. Below
     * that, or if reflection fails, it returns (0,0).
     */
    public static Point getRealSize(Activity activity)
    {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point(0,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);
            return outSize;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try
            {
                Method mGetRawW = Display.class.getMethod(_u6e8u6e6u6e4._۟ۦۥ(1990));
                Method mGetRawH = Display.class.getMethod(_u6e8u6e6u6e4._۟ۦۥ(1991));
                outSize.set(
                        (Integer) mGetRawW.invoke(display),
                        (Integer) mGetRawH.invoke(display));
                return outSize;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return outSize;
            }
        }
        return outSize;
    }
    public static boolean isOnline(Activity activity)
    {
        // The system service named by the string at index 650 is cast to ConnectivityManager; true
        // only when an active network reports it is connected.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
        NetworkInfo nw = cm.getActiveNetworkInfo();
        if( nw != null && nw.isConnected() )
        {
            return true;
        }
        return false;
    }
    /**
     * Runs the version check off the UI thread and keeps the reply text in returnStr.
     * onPostExecute then passes that text to updataOK on the UI thread, which the instance in init
     * overrides.
     */
    private class syronor_advUpdata extends AsyncTask<String, Integer, Long>
    {
        private final String syronor_ver_chack = "https://www.newsfeed.example/ad/get_ver.php?";
        public String returnStr = "";

        protected Long doInBackground(String... params)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The query sends the cached version, package, device model, language and the metrics
            // sizes and scaled density; the model is URL-encoded because it can contain spaces.
            float dpy = metrics.scaledDensity;

            int widthPix = metrics.widthPixels;
            int heightPix = metrics.heightPixels;

            String encodeModel = "";

            try
            {
                encodeModel = URLEncoder.encode(Build.MODEL,"utf-8");
            }
            catch (UnsupportedEncodingException ex)
            {
            }

            returnStr = getData( syronor_ver_chack
                    +"v="
                    +adv_ver
                    +"&pname="
                    + hostActivity.getPackageName()
                    +"&dev="
                    +encodeModel
                    +"&la="
                    + languageCode
                    +"&y="
                    + widthPix
                    +"&t="
                    + heightPix
                    +"&dp="
                    +dpy);
            // The Long result carries nothing; the reply reaches onPostExecute only through the
            // returnStr field.
            return null;
        }

        protected void onPostExecute(Long result)
        {
            updataOK(returnStr);
        }

        public void updataOK(String dataStr)
        {
        }

        /**
         * Joins the response lines with no separators between them. Connect and read each time out
         * after 5 seconds, and redirects are not followed. On an IOException it returns an empty
         * string, which matches neither reply marker in updataOK, so no views get built.
         */
        public String getData(String urlString)
        {
            String resultString = "";
            HttpURLConnection con = null;
            try
            {
                URL url = new URL(urlString);
                con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1760));
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setInstanceFollowRedirects(false);
                con.connect();

                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();

                String line = null;

                while((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                resultString = sb.toString();
                is.close();
            }
            catch (IOException ie)
            {
            }
            finally
            {
                con.disconnect();
            }
            return resultString;
        }
    }
    /**
     * Posted after a show so the popup re-applies its layout once the views have been measured.
     */
    final public Runnable drawRunnableReview = new Runnable(){
        public void run() {
            if( popupWindow != null)
            {
                popupWindow.update();
            }
        }
    };

    /**
     * Both sizes stay 0 until create_popwindow has run, which the constructor does.
     */
    public int getBannerSizeW()
    {
        return bannerSizeW;
    }
    public int getBannerSizeH()
    {
        return bannerSizeH;
    }

    private int bannerSizeW = 0;
    private int bannerSizeH = 0;

    /**
     * Must run on the UI thread. On API 19 and up it first reapplies immersive full-screen flags
     * to the host window. It then shows the news button or panel, or the banner, according to
     * mode, or dismisses the popup when viewFlag is false.
     */
    final public Runnable drawRunnable = new Runnable(){
        public void run() {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

                hostActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }

            if( viewFlag)
            {
                if( mode == MODE_NEWS)
                {
                    //ニュースビューを表示する際の処理
                    if (( popupWindow != null)&&(checkClear))
                    {
                        if( openFlag)
                        {
                            newsButton.setVisibility(View.GONE);
                            advViewLayout.setVisibility(View.VISIBLE);
                            bannerImage.setVisibility(View.GONE);

                            int x = 0;
                            int y = 0;

                            // The -1 marker places the panel at x 0, one panel height above the
                            // bottom of the decor view; for example, 1794 minus 150 gives 1644.
                            if( ( viewX < 0 ) && (viewY < 0) )
                            {
                                Point size = new Point( hostActivity.getWindow().getDecorView().getWidth(),hostActivity.getWindow().getDecorView().getHeight());
                                y = (size.y) - webHight;
                            }
                            else
                            {
                                x = viewX;
                                y = viewY;
                            }
                            popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
                            webView.loadUrl(syronor_web_url + access_html);
                        }
                        else
                        {
                            newsButton.setVisibility( View.VISIBLE);
                            advViewLayout.setVisibility( View.GONE);
                            bannerImage.setVisibility( View.GONE);
                            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, newsX, newsY);
                        }
                    }

                }
                else if( mode == MODE_BUNNER)
                {
                    //バナーを表示する際の処理
                    if( popupWindow != null)
                    {
                        if( newsButton != null)
                        {
                            newsButton.setVisibility( View.GONE);
                        }
                        if( advViewLayout != null)
                        {
                            advViewLayout.setVisibility( View.GONE);
                        }
                        if( bannerImage != null)
                        {
                            int bannerId=0;

                            // Banner mode picks the drawable from the current device language
                            // rather than the stored languageCode, so a change of locale is
                            // reflected here.
                            if( Locale.getDefault().getLanguage().indexOf(_u6e8u6e6u6e4._۟ۦۥ(1870)) == -1 )
                            {
                                bannerId = hostActivity.getResources().getIdentifier( _u6e8u6e6u6e4._۟ۦۥ(1988), _u6e8u6e6u6e4._۟ۦۥ(236),hostActivity.getPackageName());
                                if (bannerId == 0) {
                                    bannerId = R.drawable.kemcobanner_en;
                                }
                                bannerImage.setImageResource( bannerId );
                            }
                            else
                            {
                                bannerId = hostActivity.getResources().getIdentifier( _u6e8u6e6u6e4._۟ۦۥ(1989), _u6e8u6e6u6e4._۟ۦۥ(236),hostActivity.getPackageName());
                                if (bannerId == 0) {
                                    bannerId = R.drawable.kemcobanner;
                                }
                                bannerImage.setImageResource( bannerId );
                            }
                            bannerImage.setVisibility( View.VISIBLE);
                        }
                        // The popup takes the banner size computed in create_popwindow.
                        popupWindow.setWidth(bannerSizeW );
                        popupWindow.setHeight(bannerSizeH );
                        popupWindow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, bunnerX, bunnerY);

                    }
                }

                hostActivity.getWindow().getDecorView().post(drawRunnableReview);
            }
            else
            {
                if( popupWindow.isShowing() )
                {
                    popupWindow.dismiss();
                }
            }

        }
    };
    
    /**
     * Stores the banner position and switches to banner mode, but redraws only when nothing was
     * showing. A call made while the news view is up changes the mode without showing the banner
     * until the next off and on.
     */
    public void adv_bunner_view( int x, int y)
    {
        mode = MODE_BUNNER;

        bunnerX = x;
        bunnerY = y;
        if (viewFlag != true)
        {
            viewFlag = true;
            if (popupWindow != null)
            {
                hostActivity.runOnUiThread(drawRunnable);
            }
        }
    }
    public void adv_view()
    {
        adv_view( 0, 0, 0, 0, true);
    }
    public void adv_view( int x, int y)
    {
        adv_view( x, y, 0, 0, true);
    }
    public void adv_view( int x, int y, int viewSetX, int viewSetY)
    {
        adv_view( x, y, viewSetX, viewSetY, false);
    }
    /**
     * With maxFlag set or either panel coordinate negative, the panel goes full width at the
     * bottom. So adv_view() and adv_view(x, y) place the button at x, y and the panel at the
     * bottom, while the four-argument form uses the given panel position. It redraws only when
     * nothing was showing.
     */
    public void adv_view( int x, int y, int viewSetX, int viewSetY, boolean maxFlag)
    {
        mode = MODE_NEWS;

        newsX = x;
        newsY = y;
        if( maxFlag)
        {
            viewX = -1;
            viewY = -1;
        }
        else if( ( viewSetX < 0 )||( viewSetY < 0 ) )
        {
            viewX = -1;
            viewY = -1;
        }
        else
        {
            viewX = viewSetX;
            viewY = viewSetY;
        }
        if (viewFlag != true)
        {
            viewFlag = true;
            if (popupWindow != null)
            {
                hostActivity.runOnUiThread(drawRunnable);
            }
        }
    }

    public void adv_view_off()
    {
        adv_view_off(false);
    }
    /**
     * Posts the hide only when the popup was wanted visible, so repeated calls do nothing.
     */
    public void adv_view_off(boolean msgCheck)
    {
        if ( viewFlag )
        {
            viewFlag = false;
            if (popupWindow != null)
            {
                hostActivity.runOnUiThread(drawRunnable);
            }
        }
    }

    /**
     * Returns 0 until a height has come from the cache or a reply.
     */
    public int getNewsHight() {
        return webHight;
    }

    public boolean reOpenFlag()
    {
        return openFlag;
    }
    /**
     * Persists the flag before updating the field; the views change only on the next drawRunnable,
     * touch or close.
     */
    public void setOpenFlag(boolean flag)
    {
        prefEditor.putBoolean( _u6e8u6e6u6e4._۟ۦۥ(1987), flag );
        prefEditor.commit();
        openFlag = flag;
    }

}
