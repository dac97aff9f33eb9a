/*
 * Runs the in-app purchase screen: it picks a goods id from the stored flower data, builds an
 * order URL and shows it in a WebView while a daemon thread queries the order status in the
 * background. The WebView client inspects each navigation to detect payment success, cancel or
 * arrival at the cashier page. Reaching the cashier page sets isOrder, which makes Exit show a
 * confirmation dialog whose exit button unlocks after a countdown. Closing always finishes the
 * last entry of TempVar.allActivities.
 */
package main.alone;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;
import main.rbrs.OColor;
import main.rbrs.OWeb;
import main.rbrs.TempVar;

import org.json.JSONObject;

public class ABuy extends Activity implements OnClickListener{
	private Handler handler;
	/**
	 * Static and reassigned on every SetUserInfor call.
	 */
	public static SharedPreferences preferences;
	private Dialog dialog;
	private WebView web;
	private Button exit;
	/**
	 * Lets the anonymous handlers, runnables and WebView client reach this instance.
	 */
	private ABuy activity;
	private List<String> urls;
	private int goodsid;
	/**
	 * Written by the countdown thread and read by the UI handler created in Exit.
	 */
	private int countdown;
	private String url;
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * True only while the payment cashier page is shown; Exit checks it to decide between closing
	 * at once and asking first.
	 */
	boolean isOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later code closes the screen by finishing the last entry of this list, so this activity
		// is expected to stay last.
		TempVar.allActivities.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.alone_buy);
		activity=this;
		urls=new ArrayList<String>();
		isOrder=false;
		DRemberValue.WebUrl="";
		countdown=10;
	}
	@Override
	protected void onStart() {
		super.onStart();
		((Button)findViewById(R.id.a_buyback)).setOnClickListener(this);
		((Button)findViewById(R.id.a_buyback)).setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		// Reset on every start; without intent extras nothing loads and goodsid stays 0.
		goodsid=0;
		if(bundle!=null){
			GetGoodsId();
			try {
				url="http://api.shop.example/m/wap/alipay/alipay_askpay.php?order_platform=android&good_id="+goodsid+"&good_id_ex=&username="+URLEncoder.encode(DRemberValue.deviceInfor.username,"utf-8")+"&uid=0&device_id="+URLEncoder.encode(DRemberValue.deviceInfor.oneId,"utf-8")+"&extra=&email=&phone=&gindex="+DRemberValue.gIndex;
				// The status query runs off the UI thread and reports back through
				// makeOrderHandler; as a daemon thread it does not keep the process alive.
				Thread makeorder=new Thread(makeOrder);
				makeorder.setDaemon(true);
				makeorder.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Init(url);
		}
	}
	/**
	 * An empty flower story gives 30003, and maxFlower outside 1..9999 also gives 30003. Otherwise
	 * the result is 30000 plus maxFlower, capped at 30060: maxFlower 25 gives 30025, and 80 gives
	 * 30080, capped to 30060.
	 */
	public void GetGoodsId(){
		if(DRemberValue.dFlowerStory.size()==0){
			goodsid=30003;
		}else{
			if(DRemberValue.maxFlower>0&&DRemberValue.maxFlower<=9999){
				goodsid=DRemberValue.maxFlower+30000;
			}else{
				goodsid=30003;
			}
		}
		if(goodsid>=30060){
			goodsid=30060;
		}
	}
	public void Init(String url){
		web=(WebView)this.findViewById(R.id.buyView);
		web.getSettings().setJavaScriptEnabled(true);//使webview支持javascript
		Log.d("url",url);
		web.loadUrl(url);
		web.setWebViewClient(new WebViewClient(){
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			boolean eventConsumed = false;  
            int keyCode = event.getKeyCode();  
            switch (keyCode){  
              // Back inside the page reloads the current URL instead of moving back. The client
              // does not consume the key.
              case KeyEvent.KEYCODE_BACK:
            	  eventConsumed=false;
            	  view.loadUrl(view.getUrl()); 
                  break;          
			default:
				 eventConsumed= super.shouldOverrideKeyEvent(view, event);
                 break; 
            }
            return eventConsumed; 
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The payment return page stores buyStatus 2 for the user, then calls BuyFromOrg and
			// closes this screen. The return URL itself is never loaded.
			if(url.indexOf("alipay_back_url.php")>=0){
        		SetUserInfor(DRemberValue.deviceInfor.username, 2);
				DRemberValue.BuyFromOrg();
				isOrder=false;
        		TempVar.allActivities.get(TempVar.allActivities.size()-1).finish();
        		TempVar.allActivities.remove(TempVar.allActivities.size()-1);
        	}else if(url.indexOf("alipay_cancel.php")>=0){
        		isOrder=false;
        		Toast.makeText(activity, activity.getString(R.string.buy_cancel), Toast.LENGTH_LONG).show();
        		Init(activity.url);
        	}else if(url.contains("https://wapcashier.alipay.com/cashier/exCashier.htm?")){
        		isOrder=true;
        		((Button)findViewById(R.id.a_buyback)).setVisibility(View.GONE);
				view.loadUrl(url);
        	}else{
				view.loadUrl(url);
        	}
			// Every navigation is handled here: pages that continue the flow are loaded manually
			// in the same view, and the success page is dropped.
			return true;
		}
	});
}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Exit();
			eventConsumed = true;
		}else{
			eventConsumed= super.onKeyDown(keyCode, event);
		}
		return eventConsumed;
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.a_buyback){
			Exit();
		}
	}
	/**
	 * A status of -2 or lower counts as success and only shows a toast. Any other value, such as
	 * -1 or 0, shows a failure toast and closes the screen.
	 */
	Handler makeOrderHandler=new Handler(){
        public void handleMessage(Message msg) {
        	if(msg.what<=-2){
        		Toast.makeText(activity, activity.getString(R.string.order_success), Toast.LENGTH_LONG).show();
        	}else{
        		Toast.makeText(activity, activity.getString(R.string.order_failed), Toast.LENGTH_LONG).show();
        		TempVar.allActivities.get(TempVar.allActivities.size()-1).finish();
        		TempVar.allActivities.remove(TempVar.allActivities.size()-1);
        	}
        };
    };
    Runnable makeOrder=new Runnable() {
		@Override
		public void run() {
			try {
				String rs;
				String commitOrder = "http://api.shop.example/m/wap/alipay/alipay_query.php?tradeid="+URLEncoder.encode(DRemberValue.deviceInfor.username,"utf-8");
				rs = OWeb.GetUrl(commitOrder);
				// A null response sends no message. JSON or missing-field errors are only printed,
				// so the screen then stays open.
				if(rs!=null){
					try {
						JSONObject json=new JSONObject(rs);
						int status=json.getInt("status");
						Message msg=activity.makeOrderHandler.obtainMessage();
						msg.what=status;
						activity.makeOrderHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	};
	/**
	 * Precondition: urls is not empty, because the last entry is removed unconditionally. It
	 * returns false once no page is left, and otherwise loads the new last URL.
	 */
	public boolean BackPage(){
		boolean result=false;
		urls.remove(urls.size()-1);
		if(urls.size()==0){
			result=false;
			DRemberValue.WebUrl="";
			urls.clear();
		}else{
			result=true;
			DRemberValue.WebUrl=urls.get(urls.size()-1);
			web.loadUrl(DRemberValue.WebUrl);
		}
		return result;
	}
	/**
	 * Without an active order it closes immediately. During payment it shows a warning dialog with
	 * a cancel button and a delayed exit button.
	 */
	public void Exit(){
		if(isOrder){
			dialog=new Dialog(this,R.style.Theme_dialog);
			View layout=getLayoutInflater().inflate(R.layout.alone_exit_title,null);
		    View dg=layout.findViewById(R.id.a_title);
		    dialog.setContentView(dg);
		    Display mDisplay = getWindowManager().getDefaultDisplay();
		    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
	        // Integer division: a 1080-pixel-wide display gives 1080/3*2 = 720.
	        lp.width =  mDisplay.getWidth() / 3 * 2; 
	        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	        TextView tips=(TextView)dg.findViewById(R.id.a_title_res);
	        tips.setText(this.getResources().getString(R.string.not_return));
	        tips.setTextColor(new OColor(255, 0, 0).GetColor());
	        Button cancel=(Button)dg.findViewById(R.id.a_cencel);
	        cancel.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.cancel();
					}
				}
			});
	        exit=(Button)dg.findViewById(R.id.a_exit);
	        exit.setOnClickListener(new OnClickListener() {	
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						TempVar.allActivities.get(TempVar.allActivities.size()-1).finish();
		        		TempVar.allActivities.remove(TempVar.allActivities.size()-1);
					}
				}
			});
	        // The exit button stays grey and disabled until the countdown drops below zero.
	        exit.setEnabled(false);
	        exit.setBackgroundColor(new OColor(160, 160, 160).GetColor());
		    dialog.show();
		    // The width is applied after show.
		    dialog.getWindow().setAttributes(lp);
		    // One tick per second. The label shows (9) down to (0), and the eleventh tick takes
		    // countdown to -1 and enables the button, about 11 seconds after opening.
		    countdown=10;
			// Created on the UI thread, so handleMessage may change the button while the worker
			// thread only posts empty messages.
			handler=new Handler(){
				public void handleMessage(Message msg) {
					if(countdown>=0)
						exit.setText(activity.getResources().getString(R.string.a_exit)+"("+countdown+")");
					else{
						exit.setText(activity.getResources().getString(R.string.a_exit));
						exit.setBackgroundColor(new OColor(255,255,255).GetColor());
						exit.setEnabled(true);
					}
				};
			};
			Runnable time=new Runnable() {
				
				@Override
				public void run() {
					// Decrements countdown and signals the handler once per second.
					while(true){
						try{
							Thread.sleep(1000);
							countdown--;
							handler.sendMessage(handler.obtainMessage());
						}catch(InterruptedException e){
							e.printStackTrace();
						}					
					}
				}
			};
			Thread thread=new Thread(time);
			thread.setDaemon(true);
			thread.start();
		}else{
			TempVar.allActivities.get(TempVar.allActivities.size()-1).finish();
    		TempVar.allActivities.remove(TempVar.allActivities.size()-1);
		}

	}
	/**
	 * Runs the same status query synchronously and returns the raw response. It returns null if
	 * encoding or the request throws.
	 */
	public static String BuyGoosFromOrg(){
		String rs=null;
		try {
			String commitOrder = "http://api.shop.example/m/wap/alipay/alipay_query.php?tradeid="+URLEncoder.encode(DRemberValue.deviceInfor.username,"utf-8");
			Log.d("WEB","URL:"+commitOrder);
			rs = OWeb.GetUrl(commitOrder);
			Log.d("WEB","rs:"+rs);
		} catch (Exception e) {
			e.printStackTrace();
			return rs;
		}
		return rs;
	}
	/**
	 * Stores username and buyStatus in the "org_user_info" preferences with mode 0. commit writes
	 * synchronously and replaces any earlier values.
	 */
	public static void SetUserInfor(String username,int status){
		//获得SharedPreferences的编辑类
		preferences=DRemberValue.BoxContext.getSharedPreferences("org_user_info", 0);
        Editor editor = preferences.edit();
        editor.putString("username", username);
        editor.putInt("buyStatus", status);
        editor.commit();
	}
}
