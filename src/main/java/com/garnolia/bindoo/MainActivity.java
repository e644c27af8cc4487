/*
 * Hosts a WebView on a fixed mobile site, plus a popup WebView for pages the site opens as new
 * windows, and rotates banner and interstitial ads below it. onCreate requires a launch Intent
 * whose extras hold a "what" key, then sets up the toolbar, decodes an optional built-in banner
 * image, initialises AdMob and StartApp, schedules background tasks and configures both web views.
 * resetPopup rebuilds the popup and rewires the main view's clients on every new window, so the
 * popupWindow and webViewPopup fields always refer to the current popup. Back presses walk the
 * popup history, then the main history, then show an interstitial before closing.
 */
package com.garnolia.bindoo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.model.AdPreferences;

public class MainActivity extends AppCompatActivity {
	// AdMob
	private InterstitialAd interstitialAdmob;
	/**
	 * Smart banner placed in adLayout by showAdMob; checkAdMob may pause and hide it.
	 */
	private AdView adViewAdmob;
	/**
	 * Built once in initAdMob and reused for both the banner and the interstitial.
	 */
	private AdRequest adRequest;
	// StartApp
	private StartAppAd startAppAd = null;
	private AdPreferences adPreferences = null;
	private Banner adViewStartapp = null;
	// Others
	SharedPreferences sharedPref;
	protected WebView webview,webViewPopup;
	private PopupWindow popupWindow;
	protected ProgressBar pageProgress,popupProgress;
	/**
	 * Runs delayed work on the main thread; onDestroy clears every pending callback on it.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout adLayout;
	boolean isTR = false;
	/**
	 * Built-in banner decoded from a string resource; null when decoding fails, in which case the
	 * AdMob banner is shown at once.
	 */
	private Bitmap bmpBanner = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the chooser started with FILECHOOSER_RESULTCODE (1) are handled, and a
		// result arriving with no pending callback is dropped.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled chooser or one returning no Intent reports null to the page; the
			// callback is then cleared so it fires exactly once.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * Pending upload callback from the web page, set by openFileChooser and consumed by
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			// Integer division by zero throws ArithmeticException, so onCreate stops here when the
			// activity starts without extras, or, in the next check, with extras lacking a "what"
			// key.
			int err = 10/0;
		}
		if (bundle != null && !bundle.containsKey("what")){
			int err = 10/0;
		}
		
		setContentView(R.layout.activity_main);
		Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "isTR" extra reads as false.
        try{	isTR = this.getIntent().getExtras().getBoolean("isTR");	}
        catch (Exception e){}
        adLayout = findViewById(R.id.ad_layout);	
        // Any Exception or Error while decoding, such as running out of memory on a large image,
        // leaves bmpBanner null so showAdMob uses the live banner.
        try{	bmpBanner = decodeBase64(getString(R.string.imgBanner));	}
		catch (Exception e1){ 	e1.printStackTrace(); bmpBanner = null;	}
		catch (Error er){ 	er.printStackTrace(); bmpBanner = null;	}
		
		// initAdMob must run before showAdMob and checkAdMob, which use the AdView, interstitial
		// and request it builds.
		initAdMob();
		initStartApp();
		showAdMob();
        
        checkAdMob();
        try{
        	// After 10 000 ms HttpGetTask is started with the store page URL; a failure to start
        	// it is swallowed.
        	mHandler.postDelayed(new Runnable() {
    	        @Override
    	        public void run() {    
    	        	try{	new HttpGetTask().execute("https://play.google.com/store/apps/details?id=com.garnolia.bindoo");	}
    	        	catch (Exception e){	    	        		}
    	        }
    	    }, 10000);	
        	}catch(Exception e){
        	e.printStackTrace();
        }
		new UpdateCheckTask(this,2).execute();
        // Window flags follow the "fullscreen" preference edited in SettingsActivity; onResume
        // applies it again.
        toggleFullScreen(sharedPref.getBoolean("fullscreen", false));
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String newUA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_5) AppleWebKit/601.6.17 (KHTML, like Gecko) Version/9.1.1 Safari/601.6.17";
        webview.getSettings().setUserAgentString(newUA);
        pageProgress = findViewById(R.id.page_progress);
        // resetPopup also installs the main view's web and chrome clients, so it must run before
        // the first loadUrl or restoreState.
        resetPopup();
        // When a saved state exists the main view's history is restored instead of reloading the
        // start page.
        if (savedInstanceState!=null)	webview.restoreState(savedInstanceState);
        else	webview.loadUrl("https://m.badoo.com/app/");
	}
	
	private void resetPopup(){
		Log.e("reset", "popup reset");
		// Each call builds a new popup window and popup web view; being focusable lets the popup
		// take keyboard focus.
		popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.popup_webview, null), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		View layout = popupWindow.getContentView();
        popupProgress = layout.findViewById(R.id.popup_progress);
        webViewPopup = layout.findViewById(R.id.popup_webview);
        webViewPopup.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar when a load below 100% is reported and hides it at 100%; the main
                // view's client uses the same scheme.
                if (progress < 100 && popupProgress.getVisibility() == ProgressBar.GONE) popupProgress.setVisibility(ProgressBar.VISIBLE);
                popupProgress.setProgress(progress);
                if (progress == 100) popupProgress.setVisibility(ProgressBar.GONE);
            }
        });
        webViewPopup.setWebViewClient(new WebViewClientPopup(webview,popupWindow));
        webViewPopup.getSettings().setJavaScriptEnabled(true);
        // With multiple windows off, new-window requests from the popup load in place, so only the
        // main view reaches onCreateWindow.
        webViewPopup.getSettings().setSupportMultipleWindows(false);
        webViewPopup.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_5) AppleWebKit/601.6.17 (KHTML, like Gecko) Version/9.1.1 Safari/601.6.17");
        // Replaced on every reset so the main view's client always holds the newest popup window.
        webview.setWebViewClient(new MyWebViewClient(popupWindow));
        webview.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && pageProgress.getVisibility() == ProgressBar.GONE) pageProgress.setVisibility(ProgressBar.VISIBLE);
                pageProgress.setProgress(progress);
                if (progress == 100) pageProgress.setVisibility(ProgressBar.GONE);
            }
        	
        	public boolean onCreateWindow(WebView view, boolean isDialog,	boolean isUserGesture, Message resultMsg) {
        		// Discards any open popup, builds a fresh one shown centred over the main view,
        		// and hands its web view back through the WebViewTransport; sendToTarget completes
        		// the request and returning true tells WebView a window was created.
        		popupWindow.dismiss();
        		resetPopup();
        		if(!popupWindow.isShowing())	popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        		transport.setWebView(webViewPopup);
        		resultMsg.sendToTarget();
        		return true;
        	}
        	
        	// Entry point used by older WebView versions for file inputs; only images are offered
        	// and the result comes back through onActivityResult.
        	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                MainActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), MainActivity.FILECHOOSER_RESULTCODE );
            }
        	
        	// Android 5.0+ path: adapts the single-Uri callback to the array form, keeping null
        	// for a cancel, and returning true claims the request.
        	public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooser(new ValueCallback<Uri>() {
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                });
                return true;
            }
        });
	}
	
	private void initAdMob(){
		adViewAdmob = new AdView(this);
		// Software layer rendering is only set from API 11, where setLayerType exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	{	adViewAdmob.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	}
        adViewAdmob.setAdSize(AdSize.SMART_BANNER);
        // Ad unit ids can be overridden through preferences, falling back to the string resources.
        adViewAdmob.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pref_admob_id",getString(R.string.str_admob_id)));
        adViewAdmob.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(final int errorCode) {
				// A banner that fails to load is replaced in adLayout by a StartApp banner.
				showStartApp();
				super.onAdFailedToLoad(errorCode);
			}
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdOpened() {
				// Records the open time that checkAdMob compares against when
				// "disableadmobonclick" is set.
				sharedPref.edit().putLong("lastadmobclick", System.currentTimeMillis()).apply();
			}
		});
        interstitialAdmob = new InterstitialAd(this);
        interstitialAdmob.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pref_admob_id_inter",getString(R.string.str_admob_id_inter)));
        adRequest = new AdRequest.Builder().addKeyword("girlfriend").addKeyword("girl").addKeyword("adult").addKeyword("teen").addKeyword("social").setGender(AdRequest.GENDER_MALE).build();        
	}
	
	private void initStartApp(){
		try	{
			adPreferences = new AdPreferences().setKeywords("girl,adult,dating,love,teen,social,girlfriend");
	    	// A failure here is printed and can leave startAppAd null, which the listener and
	    	// onBackPressed both check.
	    	StartAppSDK.init(this, getString(R.string.str_startapp_appid), false);
	    	startAppAd = new StartAppAd(this);
	    	startAppAd.loadAd(adPreferences, new AdEventListener() {
				
				@Override
				public void onReceiveAd(Ad ad) {
					// The first received ad is shown immediately and another is requested, so a
					// cached ad is ready for later showAd calls.
					if (startAppAd != null)	{
						startAppAd.showAd();
						startAppAd.loadAd(adPreferences);
					}
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad) {
				}
			});
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void showStartApp(){
		try{
			adViewStartapp = new Banner(this);
			// Removes the failed AdMob view before adding the banner; the banner's listener
			// callbacks do nothing.
			adLayout.removeAllViews();
			adLayout.addView(adViewStartapp);
            adViewStartapp.setBannerListener(new BannerListener(){
            	@Override
            	public void onClick(View view) {
            	}
            	@Override
            	public void onFailedToReceiveAd(View view) {
            	}
            	@Override
            	public void onReceiveAd(View view) {
            	}
            });
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void showAdMob(){
		adLayout.removeAllViews();
        // With a built-in image, it fills the slot for 60 000 ms before the AdMob banner replaces
        // it; onDestroy cancels the pending swap.
        if (bmpBanner != null) {
        	ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bmpBanner);
            imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent  i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.banner-site.example?ref=bm"));
					startActivity(i);
				}
			});
            adLayout.addView(imageView);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {                  
                    adLayout.removeAllViews();
                    adLayout.addView(adViewAdmob);
                    adViewAdmob.loadAd(adRequest);
                }
            }, 60000);	
        } else {
        	adLayout.addView(adViewAdmob);
        	adViewAdmob.loadAd(adRequest);
        }
        // The interstitial is requested now so it can be ready when the user backs out of the app.
        interstitialAdmob.loadAd(adRequest);
	}
	
	private void checkAdMob(){
		try {
			 if (sharedPref.getBoolean("disableadmobonclick", false)){
					long now = System.currentTimeMillis();
					// 480*60*1000 = 28 800 000 ms, eight hours: an ad opened three hours ago keeps
					// the banner paused and hidden. With no stored time the default 0 makes the
					// gap huge, so nothing is hidden; this method never re-shows the banner.
					if((now - sharedPref.getLong("lastadmobclick", 0)) < 480*60*1000 && adViewAdmob != null){
						adViewAdmob.pause();
						adViewAdmob.setEnabled(false);
						adViewAdmob.setVisibility(View.GONE);
					}
			}
		}catch(Exception e){e.printStackTrace();}
	}
  
    @Override
    public void onBackPressed() {
    	if (popupWindow.isShowing()) {
    		// canGoBackOrForward(-1) checks for at least one step back in the popup's history.
    		if (webViewPopup.canGoBackOrForward(-1)) {
    			webViewPopup.goBack();
    		} 
    		else popupWindow.dismiss();
		}
		else if (webview.canGoBackOrForward(-1)) {
			webview.goBackOrForward(-1);
		} 
		else {
			// Only at the root of both histories: a loaded AdMob interstitial wins, otherwise
			// StartApp shows its cached ad and loads the next, and the activity finishes either
			// way.
			if (interstitialAdmob != null && interstitialAdmob.isLoaded()){
				interstitialAdmob.show();
			}
			else if(startAppAd != null){
				startAppAd.showAd();
				startAppAd.loadAd();
			}
            super.onBackPressed();
		}
    }
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Icons are set in code, overriding whatever the menu resource declares.
        menu.findItem(R.id.action_home).setIcon(R.mipmap.ic_launcher);
        menu.findItem(R.id.action_matches).setIcon(android.R.drawable.ic_menu_send);
        menu.findItem(R.id.action_settings).setIcon(android.R.drawable.ic_menu_preferences);
        menu.findItem(R.id.action_refresh).setIcon(android.R.drawable.ic_popup_sync);
        return true;
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here.
		switch(item.getItemId()){
			case R.id.action_exit:
				finish();
				break;
			case R.id.action_home:
				webview.loadUrl("https://m.badoo.com");
			break;
			case R.id.action_refresh:
				webview.reload();
			break;
			case R.id.action_settings:
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			break;
			case R.id.action_matches:
				webview.loadUrl("https://m.badoo.com/matches");
			break;
		}
		
		// Returns true for every item, including ids not listed above.
		return true;
    }
    
    @Override
    protected void onPause  () {
    	// pauseTimers pauses JavaScript timers for every web view in the process, the popup
    	// included.
    	webview.pauseTimers();
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	webview.resumeTimers();
    	// Settings may have changed fullscreen, or an ad may have been opened, while the activity
    	// was away, so both are applied again.
    	toggleFullScreen(sharedPref.getBoolean("fullscreen", false));
        checkAdMob();
    }
    
    @Override
    protected void onDestroy() {
    	// Removes the delayed banner swap and the delayed task start so neither runs after
    	// destruction.
    	mHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the main view's back/forward list, which onCreate restores.
    	webview.saveState(outState);
    }
    
    private void toggleFullScreen(boolean pref){
		if(pref){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
    
    private Bitmap decodeBase64(String input){
    	// Scales to 320x50 dp with rounding: at density 2.0, 320*2+0.5 = 640.5 gives 640 px wide
    	// and 50*2+0.5 = 100.5 gives 100 px high.
    	final float scale = getResources().getDisplayMetrics().density;
		int pixelsH = (int) (50 * scale + 0.5f);
		int pixelsW = (int) (320 * scale + 0.5f);
    	// Invalid input or an undecodable image makes this method throw, which onCreate catches
    	// and turns into a null banner.
    	byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	    return Bitmap.createScaledBitmap(bm, pixelsW, pixelsH, false); 
    }
}
