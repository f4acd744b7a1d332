/*
 * Shows a server-configured discovery web page in a WebView. The header layout, zoom, scrollbars
 * and progress bar all come from the DiscoveryInfo in the app's SVRSettings. On create it either
 * renders a previously saved HTML file or loads the configured URL; when caching is enabled it
 * also posts a message that downloads and saves the page on a background thread. Back navigation,
 * link handoff to ActivityIEBrowser and the cache download all run through one Handler. Pages can
 * call native code through a JavaScript bridge, and its activity-launch action works only while
 * currentPageUrl is on the discovery host.
 */
package solvinix.com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.DiscoveryInfo;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.DiscoveryPageManager;

public class ActivityDiscovery extends BaseActivity{
	public String TAG="ActivityDiscovery";
	TitleBarView titleBarView;
	View pnlWebView;
	ProgressWebView webView;
	View headerIE;
	boolean priviBexMode;//链接模式
	/**
	 * Message codes for the handler below; each value must stay distinct so handleMessage picks
	 * exactly one branch.
	 */
	final int MSG_WEBVIEW_GOBACK=0x1001;
	final int MSG_JUMP_TO_IEACTIVITY=0x1002;
	final int MSG_CACHE_PAGE=0x1003;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		
		titleBarView=(TitleBarView) findViewById(R.id.tb_view);
		pnlWebView=findViewById(R.id.container);
		webView=(ProgressWebView) findViewById(R.id.webview_sns);
		headerIE=findViewById(R.id.lyt_ie_header);
		
		// 底部
		findViewById(R.id.pnl_refresh).setOnClickListener(mNavbarClickListener);
		findViewById(R.id.pnl_close).setOnClickListener(mNavbarClickListener);
		findViewById(R.id.pnl_back).setOnClickListener(mNavbarClickListener);
		
		// The close button is hidden, and the click listener has no case for it, so a click would
		// do nothing anyway.
		findViewById(R.id.pnl_close).setVisibility(View.GONE);		
		// Must run after the view lookups above, because it configures titleBarView, headerIE and
		// webView.
		loadDiscoveryPage();
		MobclickAgent.onEvent(this,"f_discovery");
	}
	
	public String spicalProcedureURL(DiscoveryInfo discoveryInfo){
		String url=discoveryInfo.getUrl();
		if(!TextUtils.isEmpty(discoveryInfo.getTag())){
		}else{		
		}
		return url;
	}
	
	public void loadDiscoveryPage(){
		//设置标题栏模式
		if(getSVRSettings().getDiscoveryInfo().getSettings().getNavBar()==0){
			// NavBar 0 shows the title bar with the configured title, or the built-in default when
			// that is blank; 1 shows only headerIE; 2 hides both; any other value leaves the
			// layout's own visibility.
			titleBarView.setMidText(String.format("%s", TextUtils.isEmpty(getSVRSettings().getDiscoveryInfo().getTitle())?"发现":getSVRSettings().getDiscoveryInfo().getTitle()));
			titleBarView.setVisibility(View.VISIBLE);
			headerIE.setVisibility(View.GONE);
		}else if(getSVRSettings().getDiscoveryInfo().getSettings().getNavBar()==1){
			titleBarView.setVisibility(View.GONE);
			headerIE.setVisibility(View.VISIBLE);
		}else if(getSVRSettings().getDiscoveryInfo().getSettings().getNavBar()==2){
			titleBarView.setVisibility(View.GONE);
			headerIE.setVisibility(View.GONE);
		}
		// A cached page wins over the network. Passing a null URL makes iniWebview set
		// currentPageUrl to about:blank, which isDiscoveryPage accepts, so bridge class actions
		// still work from the cached copy.
		if(getApp().getDiscoveryHistoryCachedPage()!=null){//加载缓存页面
			LogPrint.v("fuck", "加载缓存页面");
			iniWebview(null,getSVRSettings().getDiscoveryInfo());
			String html=Common.readFile(getApp().getDiscoveryHistoryCachedPage());
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		else{//加载网络页面
			String url=spicalProcedureURL(getSVRSettings().getDiscoveryInfo());
			LogPrint.v("fuck", "加载网络页面 ："+url);
			iniWebview(url,getSVRSettings().getDiscoveryInfo());
			// Caching is requested only on the network path. The download fetches the URL again on
			// its own rather than saving what the WebView rendered.
			if(getSVRSettings().getDiscoveryInfo().getSettings().isCache()){
				handler.sendEmptyMessage(MSG_CACHE_PAGE);
			}
		}		
	}
	
	View.OnClickListener mNavbarClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pnl_refresh:
				webView.reload();
				break;
			case R.id.pnl_back:
				// Routed through the handler, which calls goBack only when the WebView has
				// history; otherwise the press is ignored.
				handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
				break;
			default:
				break;
			}
		}
	};
	
	public void onBackClick(View view){
		
	}
	
	public void onClick(View v) {
		Common.openUrl(getContext(), "https://www.pgyer.com/xueyabiji",true);
	}
	
	/**
	 * Each call starts a new thread with no check for a download already running. Failures are
	 * only logged, so a failed save leaves any earlier cached page in place.
	 */
	public void downloadPage(Context context,final DiscoveryInfo discoveryInfo){
		new Thread(){
			@Override
			public void run() {
				try
				{
					LogPrint.v("fuck", "准备下载文件");
					String pageContent =	Common.httpGETFile(discoveryInfo.getUrl());
					DiscoveryPageManager.savePage(discoveryInfo, pageContent, getApp().getCacheDir(4102));
					LogPrint.v("fuck", "页面保存成功");
				}catch(Exception e){
					LogPrint.v("fuck", "下载discovery页面失败:"+e.getMessage());
				}
			}
			
		}.start();		
	}
	
	public void iniWebview(String postUrl,DiscoveryInfo discoveryInfo)
	{
		webView.setEnableProgressBar(discoveryInfo.getSettings().isLoadingView());
		// Seeds the URL before loading, so the bridge has a value to check before the first
		// onPageStarted fires.
		currentPageUrl = postUrl == null ? "about:blank" : postUrl;
		Common.webHtmlNew(webView, postUrl, mWebViewClient,new JSInterface());
		webView.getSettings().setSupportZoom(discoveryInfo.getSettings().isZoom());
		webView.getSettings().setBuiltInZoomControls(discoveryInfo.getSettings().isZoom());
		webView.setHorizontalScrollBarEnabled(discoveryInfo.getSettings().isScrollBar());
		webView.setVerticalScrollBarEnabled(discoveryInfo.getSettings().isScrollBar());
		webView.setObserverWebChromeClient(wvcc);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only updates getIntent(); the page already shown is not reloaded for the new intent.
		setIntent(intent);
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Compares hosts only, so a URL on the configured host with a different scheme, port or path
	 * still counts. A URL without a host returns false.
	 */
	private boolean isDiscoveryPage(String url) {
		if (url == null) {
			return false;
		}
		if ("about:blank".equals(url)) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equals(Uri.parse(getSVRSettings().getDiscoveryInfo().getUrl()).getHost());
	}
	public void setTitle(int id,String str){
		((ScrollForeverTextView) findViewById(id)).setText(str);
	}

	WebChromeClient wvcc = new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(R.id.title1, view.getTitle());
		}
	};
	
	/**
	 * Volatile because onPageStarted writes it on the UI thread while JavascriptInterface methods
	 * read it on the WebView's bridge thread.
	 */
	volatile String currentPageUrl;

	WebViewClient mWebViewClient=new WebViewClient() {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentPageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setTitle(R.id.title1, view.getTitle());
			// After every page finish, each inject entry whose URL exactly equals the finished URL
			// has its script loaded. Several matching entries all run, and a trailing-slash
			// difference means no match.
			for(int i=0;i<getApp().getSVRSettings().getDiscoveryInfo().getInjects().size();i++){
				if(url.equals(getApp().getSVRSettings().getDiscoveryInfo().getInjects().get(i).getUrl())){
					view.loadUrl(getApp().getSVRSettings().getDiscoveryInfo().getInjects().get(i).getJavaScript());
				}
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogPrint.v("fuck", "url:"+url);
			// The prefix test covers both http and https. Any other scheme is consumed by
			// returning true, so the WebView never navigates to it.
			if(url.startsWith("http")){
				if(getSVRSettings().getDiscoveryInfo().getSettings().isClickJumpOut())//点击bundle，用浏览器打开，但不关闭网页
				{
					// With click-jump-out on, the link opens in ActivityIEBrowser and this WebView
					// stays on its current page.
					handler.sendMessage(Common.nMessage(MSG_JUMP_TO_IEACTIVITY,"url",url));
					return true;
				}
				else
				return super.shouldOverrideUrlLoading(view, url);
			}else{
				LogPrint.v("fuck", "未知链接，暂不允许跳转...");
				return true;
			}
	    }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load with no prompt, so such pages never render.
			handler.cancel();// 拒绝无效证书
		}
	};
	
	private final class JSInterface {
		@JavascriptInterface
		public void androidNativeAction(String params){
			// Blank input, or "undefine" in any letter case, is ignored. Pages must send the key
			// spelled exactly "actionTpye".
			if(TextUtils.isEmpty(params)||"undefine".equals(params.toLowerCase())){
				return;
			}
			JSONObject object = JSONFactory.safeParseJSONObject(params);
			String actionTpye = object.optString("actionTpye");
			if(TextUtils.isEmpty(actionTpye)){
				return;
			}
			if("browser".equals(actionTpye)){
				Common.openUrl(getContext(), object.optString("url"));
			}else if("class".equals(actionTpye)){
				try {
					// The class name is resolved before the host check. A bad name throws and only
					// prints a stack trace, and nothing launches unless the current page is on the
					// discovery host.
					Class class_ = Class.forName(object.optString("class"));
					if(isDiscoveryPage(currentPageUrl)){
						Common.startActivity(getContext(), class_, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if("tip".equals(actionTpye)){
				// Shows the tip text in a dialog; the button message passed has what = -1, which
				// handleMessage falls through to default.
				Common.showDialog(getContext(), object.optString("tip"),Common.nMessage(-1),null,handler);
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage runs there;
	 * WebView calls such as goBack rely on that being the UI thread.
	 */
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEBVIEW_GOBACK:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case MSG_JUMP_TO_IEACTIVITY:
				// Checks connectivity first; with no network it shows a toast and nothing opens.
				if(Common.isNetworkConnected(ActivityDiscovery.this.getContext())){
					String url=msg.getData().getString("url");
					Common.startActivity(getContext(), ActivityIEBrowser.class ,Common.nBundle(new String[]{"url"},new Object[]{url}));	
				}else{
					Common.showToast(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1));
				}
				break;
			case MSG_CACHE_PAGE:
				downloadPage(getContext(), getSVRSettings().getDiscoveryInfo());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public SmApplication getApp() {
		return (SmApplication)getApplication();
	}
	
	@Override
	public SVRSettings getSVRSettings() {
		return getApp().getSVRSettings();
	}
	
	public boolean isPriviBexMode() {
		return priviBexMode;
	}
	
	public void setPriviBexMode(boolean priviBexMode) {
		this.priviBexMode = priviBexMode;
	}
}
