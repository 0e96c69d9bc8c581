/*
 * Hosts the Cocos2d-x game view and layers an AdMob banner with a close button, an interstitial
 * ad, an exit dialog and Facebook photo sharing on top of it. The public static entry points
 * (showAD, exitGame, initLoginFacebook) do not touch views; they post messages to mHandler or
 * myHandler, whose handleMessage does the UI work. They rely on onCreate having already set the
 * static activity and mDialog. Lifecycle callbacks load and free sound through MuAuPlayer and
 * forward state to the Facebook UiLifecycleHelper. The static image bitmap is read from a file by
 * initLoginFacebook and later consumed by loginFacebook or sharePhoto.
 */
package com.talronia.feihe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.wg.sound.MuAuPlayer;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {

	static{
		// Loads the native library in the static initializer so the native finishGame method can
		// be resolved before any instance exists.
		System.loadLibrary("cocos2dcpp");
	}
	
	/** static field **/
	public static MainActivity activity;
	
    /**
     * Permission name looked for in the active session's permissions and requested by
     * addPermissions.
     */
    private final static String PERMISSION = "publish_actions";
    
    /**
     * Created once in onCreate and reused by mHandler, so exitGame must not be called before
     * onCreate has run.
     */
    private static AlertDialog mDialog = null;
    /**
     * Expects msg.obj to be a String array of at least two entries, title first and message
     * second, as exitGame builds it.
     */
    private static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String[] s = (String[])msg.obj;
            mDialog.setTitle(s[0]); // exit
            mDialog.setMessage(s[1]);   // content
            mDialog.show();
            return true;
        }
    });
	
	// Admob define
	String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"; // admob insertial ID
	private InterstitialAd  interstitialAd;
	private String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";  // Admob Banner ID
	/**
	 * Set by showCP so that an interstitial finishing its load later is shown at once; cleared
	 * when the ad closes.
	 */
	private boolean showInterstitialAd = false;
	private boolean isStarted = false;
	private AdView adView;
	ImageButton imgBtn;
	
	public native static void finishGame();
	
	/**
	 * Message codes: 0 shows banner and close button, 1 hides both, 3 shows the interstitial, 4
	 * starts the Facebook share; code 2 and any other value fall to default and do nothing.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: /* show ad */
				// The button is invisible both before the first banner loads and after the close
				// button hid it, so in those cases a new banner request is issued as the banner is
				// shown.
				if (imgBtn.getVisibility() == View.INVISIBLE) {
					loadBanner();
				}
				adView.setVisibility(View.VISIBLE);
				imgBtn.setVisibility(View.VISIBLE);
				break;
			case 1: /* hide ad */
				adView.setVisibility(View.INVISIBLE);
				imgBtn.setVisibility(View.INVISIBLE);
				break;
			case 3: /* show interstitial ad */
				showCP();
				break;
			case 4:
				loginFacebook();
				break;
			default:break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 屏蔽banner按钮事件
	View.OnClickListener appClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 123:
				Message msg = new Message(); // 實例化對象...
				msg.what = 1; // 给msg.what赋值
				myHandler.sendMessage(msg);  // 送出事件
				// Sleeping on a separate thread keeps the main thread free; the restore goes
				// through myHandler because views are changed only in its handleMessage.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//1分钟后自动恢复
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message(); // 實例化對象...
						msg.what = 0; // 给msg.what赋值
						myHandler.sendMessage(msg);  // 送出事件
					}
				}).start();
				break;

			default:
				break;
			}
		}
	};
	  
	// Facebook define
	private UiLifecycleHelper uiHelper; 

	@Override
	protected void onResume() {
		super.onResume();
		// loadMAData returns early if sound is already loaded, so only a prior disMAData in
		// onPause makes this rebuild the pool before the last music id is restarted.
		MuAuPlayer.loadMAData();
		MuAuPlayer.mupStart(MuAuPlayer.lastId);
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Frees players while the activity is paused; onResume reloads them.
		MuAuPlayer.disMAData();
		uiHelper.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuAuPlayer.disMAData();
		uiHelper.onDestroy();		
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so anything that reaches MainActivity.activity during the
        // base class setup already finds this instance.
        activity = this;
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    // One dialog is built here and reused for every exit prompt; only its yes button ends the
	    // game.
	    mDialog = new AlertDialog.Builder(this).create();
	    mDialog.setButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Closes the activity, then tells the native side through finishGame.
            	finish();
            	finishGame();
            }
        });
	    mDialog.setButton2("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
	    // uiHelper is created last; onResume, onPause and onActivityResult all use it and run only
	    // after onCreate finishes.
	    initCP(); 
	    showAdmobBar();
	    initFacebook(savedInstanceState);
	}
	
	
	/**
	 * Counts showAD calls: calls one to four only raise it to 4, the fifth makes it 5, which
	 * exceeds 4, resets it to 0 and posts code 3.
	 */
	private static int showAdCount = 0;
	public static void showAD()
	{
		showAdCount++;
		if(showAdCount > 4){
			showAdCount = 0;
			activity.myHandler.sendEmptyMessage(3); 
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil sizes: a 16-bit RGB565 surface
		// with no alpha, 16-bit depth and 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * Packs title and message into the two-element array mHandler reads; the dialog itself is
	 * shown from mHandler's handleMessage.
	 */
	public static void exitGame() {
        String[] s = new String[2];
        s[0] = "exit";
        s[1] = "Are you sure exit walking bird?";
        Message mes = new Message();
        mes.obj = s;
        mHandler.sendMessage(mes);
    }
	
    @Override
    public void onBackPressed() {
        Log.v("onBackPressed", "onBackPressed");
        // Back does not finish the activity directly; it only opens the exit dialog.
        exitGame();
    }
	
	//Google AdmobBar
	private void showAdmobBar() {
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Banner sits top-center, 2 pixels from the top.
		adParams.topMargin = 2;
		adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// create Admob adView
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_ID);
		addContentView(adView, adParams);
		
		// create my imgBtn
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With center-horizontal gravity the right margin shifts the button 300 pixels left of
		// center, beside the banner.
		imgParams.rightMargin = 300;
		imgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		imgBtn = new ImageButton(this);
		imgBtn.setImageResource(R.drawable.close); // 实现圖案
		// Stays hidden until the first banner load posts code 0.
		imgBtn.setVisibility(View.INVISIBLE);
		// The id is what appClick switches on.
		imgBtn.setId(123); // 设置ID，供点击事件识别
		// A transparent background leaves only the close image visible.
		imgBtn.getBackground().setAlpha(0);
		imgBtn.setOnClickListener(appClick);
		addContentView(imgBtn, imgParams);
		
		// start banner load request
		loadBanner();
		
		// Admob AdListener
		adView.setAdListener(new AdListener() {
			// Method to invoke when an ad is loaded.
			@Override
			public void onAdLoaded() {
				// Visibility changes go through myHandler rather than being made in the listener.
				myHandler.sendEmptyMessage(0);
				Log.v("adView", "onAdLoaded");
				analytics("banner", "onAdLoaded", "", 0);
			}
			// Method to invoke when an ad failed to load.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load requests again immediately, with no delay or retry limit.
				loadBanner();
				Log.v("adView", "onAdFailedToLoad" + errorCode);
			}
			// Method to invoke when an ad is clicked on.
			@Override
			public void onAdOpened() {
				Log.v("adView", "onAdOpened");
			}
			// Method to invoke when an ad is closed.
			@Override
			public void onAdClosed() {
				Log.v("adView", "onAdClosed");
			}
			
			// Method to invoke when the user leaves the application via the ad.
			@Override
			public void onAdLeftApplication() {
				Log.v("adView", "onAdLeftApplication");
			}
			
		});
		
	}
		
	private void initCP() {
		/** Create interstitialAd. */
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(INTERSTITIAL_ID);
		// start interstitialAd load request
		loadCP();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				analytics("interstitialad", "onAdLoaded", "", 0);
				// The flag is true only if showCP was called while nothing was loaded, so the ad
				// shows as soon as it arrives.
				if(showInterstitialAd)
					interstitialAd.show();
				Log.v("interstitialAd", "onAdLoaded");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Retries at once on every failure, so an interstitial is always being fetched.
				loadCP();  // if failedLoad,  again load
				analytics("interstitialad", "onAdFailedToLoad", "", 0);
				Log.v("interstitialAd", "onAdFailedToLoad" + errorCode);
			}
			
			@Override
			public void onAdClosed() {
				// Resetting keeps the next preload from appearing on its own.
				showInterstitialAd = false;
				analytics("interstitialad", "onAdClosed", "", 0);
				Log.v("adView", "onAdClosed");
			}
			
			@Override
			public void onAdOpened() {
				analytics("interstitialad", "onAdOpened", "", 0);
				Log.v("adView", "onAdOpened");
			}
			
			@Override
			public void onAdLeftApplication() {
				analytics("interstitialad", "onAdLeftApplication", "", 0);
				Log.v("adView", "onAdLeftApplication");
			}
			
		});
	}

	/** Load InterstitialAd.*/
	private void loadCP() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	/** Load AdView. */ 
	public void loadBanner(){
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	/** Show Interstitial Ad. */
	public void showCP() {
		// The flag is set before the check so that, when nothing is loaded yet, the listener's
		// onAdLoaded shows the ad requested here.
		showInterstitialAd = true;
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			Log.v("interstitialAd", "ok");
		} else {
			loadCP();
			Log.v("interstitialAd", "fail");
		}
	}
	
	/**
	 * Sends one event hit built from category, action, label and value to the tracker returned by
	 * AnalyticsApp.
	 */
	public void analytics(String category, String action, String label, long value) {
		// Build and send an Event.
		AnalyticsApp.tracker().send(new HitBuilders.EventBuilder(category, action).setLabel(label).setValue(value).build());
	}
	
	// -------------------------------------------分享
	private void publishFeedDialog() {
		
	}
	// 读取分享截图并发起分享
	public static void initLoginFacebook()
	{
		// image is null when the file is absent or cannot be decoded; loginFacebook then shows
		// "Share Fail!". The share itself runs from myHandler as code 4.
		image=getScreenshot();
		activity.myHandler.sendEmptyMessage(4); 
	}
	
	// 获得facebook的Hash------------------------------------------------
	public static void getKeyHash(Context ctx) {
		   // For each signing signature of the package, takes a SHA digest, shows it
		   // Base64-encoded as a toast and logs it, then toasts the SDK's own signature string;
		   // any exception shows "error". Toasts use the static activity, not ctx.
		   try {
		        PackageInfo info = ctx.getPackageManager().getPackageInfo(
			       "com.talronia.feihe",
		            PackageManager.GET_SIGNATURES);
		        for (Signature signature : info.signatures) {
		            MessageDigest md = MessageDigest.getInstance("SHA");
		            md.update(signature.toByteArray());
		            byte[] digest = md.digest();
						     Toast.makeText(activity, Base64.encodeToString(digest, Base64.DEFAULT),Toast.LENGTH_LONG).show();
		            Log.d("KeyHash:", Base64.encodeToString(digest, Base64.DEFAULT));
		        }
		      Toast.makeText(activity, Settings.getApplicationSignature(ctx),Toast.LENGTH_LONG).show();   
		    } catch (Exception e) {
		    	Log.d("KeyHash:", "Exception");
			     Toast.makeText(activity, "error",Toast.LENGTH_LONG).show();
		       }

		}
	
	void showToast(String s) {
			Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
		}
		
	/**
	 * Returns false with no active session. When the permission is missing on an open session it
	 * starts an asynchronous permission request, whose outcome is not seen by this call, so the
	 * return is still false and sharing must be attempted again. The toasts report which branch
	 * ran.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    if (session == null) {
	    	return false;
	    }
	    if (session.getPermissions().contains(PERMISSION)) {
	    	showToast("publish_actions");
	    } else {
			// 登陆的时候，没有权限
	    	if(session.isOpened())
	    	{   
	    		addPermissions(session);
	    		showToast("isOpened");
	    	}
	    	showToast("no contain publish_actions");
	    }
	    
	    return (session != null && session.getPermissions().contains(PERMISSION));
	}
	
	void addPermissions(Session session) {
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
	}

    public void loginFacebook() {

    	// The native share dialog needs an installed Facebook app that supports it; otherwise only
    	// a toast is shown.
    	if(FacebookDialog.canPresentShareDialog( activity,  FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
    	{
    		if(image!=null)
    		{
	    		FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image).build();
				// Tracking the pending call lets uiHelper match the result that arrives in
				// onActivityResult.
				uiHelper.trackPendingDialogCall(shareDialog.present());
    		}else{
	    		showToast("Share Fail!");
	    	}
    	}else {
			Toast.makeText(activity,"Facebook app is not installed", Toast.LENGTH_SHORT).show();
		}
   }
   // UiLifecycleHelper，管理分享Activity的生命周期（账号授权、发布事件等）
    void initFacebook(Bundle savedInstanceState)
    {
    	// Session state changes go to sharecallback, which only logs whether the session is null.
    	uiHelper = new UiLifecycleHelper( this,sharecallback);
		uiHelper.onCreate(savedInstanceState);
    }
    private Session.StatusCallback callback =
    	    new Session.StatusCallback() {
		@Override
			public void call(Session session,
					SessionState state, Exception exception) {

    			if(session == null)
    			{
    				Log.e("session", "null");
    			}else
    			{
    				Log.e("session", "notnull");
    			}
			}
	};
	   private Session.StatusCallback sharecallback = new Session.StatusCallback() {
	@Override
			public void call(Session session, SessionState state,
					Exception exception) 
	{
				if(session == null)
				{
					Log.e("sharecallback", "null");
				}else
				{
					Log.e("sharecallback", "notnull");
				}
			}
		};

	// 监听分享activity的请求返回
	private FacebookDialog.Callback dialogCallback =
	new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("MainActivity", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.e("MainActivity", "Success!");
			}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to uiHelper so a tracked share dialog call is resolved;
		// both outcomes are only logged.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.e("Activity", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.i("Activity", "Success!");
        }
    });
	}

	//----分享的图片--------
	 static Bitmap image; 
	 @SuppressLint("SdCardPath")
	 public static Bitmap getScreenshot() {
		 // Builds the path of share.png inside the app's internal files directory from the package
		 // name.
		 String path="/data/data/"+activity.getApplicationInfo().packageName+"/files/share.png";
		 Log.e("BitMap",path);
			 Bitmap bitmap = null;
			 try {
				 File mfile=new File(path);
				 // Returns null when the file does not exist; any exception during decoding is
				 // swallowed and also yields null.
				 if(mfile.exists()){
					 bitmap = BitmapFactory.decodeFile(path);
				 }
			 } catch (Exception e) {
			 }
			 return bitmap;
	 }

	/**
	 * 显示分享结果
	 */
	private void showShareResult(final String message, final GraphObject result, final FacebookRequestError error) {
		// Only the error decides the toast; message and result are not read.
		if (error == null) {
			Toast.makeText(activity, "Share Success!",Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Share Fail!",Toast.LENGTH_SHORT).show();
		}
	}
	
	// ---------Sharing Photo------------
	private boolean sharing = false;
	public void sharePhoto()
	{
    	// The sharing flag blocks a second upload until the first callback clears it, or until the
    	// permission check fails.
    	if(sharing){
    		// 正在分享时不重复提交
    		return;
    	}
    sharing = true;
    if (hasPublishPermission()) {
        showToast("hasPublishPermission");
        Request request = Request
                .newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                    	sharing = false;
	                		showShareResult("photo", response.getGraphObject(), response.getError());
	                    	showPublishResult("photo", response.getGraphObject(), response.getError());
                    }
                });
        request.executeAsync();
    }else {  
    	sharing = false;
    }
		}

	    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
	        String title = null;
	        String alertMessage = null;
	        if (error == null) {
	            title = "success";
	            alertMessage = "success";
	        } else {
	            title = "error";
	            // The alert shows the SDK's error message text.
	            alertMessage = error.getErrorMessage();
	        }

	        new AlertDialog.Builder(this)
	            .setTitle(title)
	            .setMessage(alertMessage)
	            .setPositiveButton("ok", null)
	            .show();
	    }

	
	// 构建分享图片用的原生分享对话框
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto( Bitmap... photos) {
		 // The varargs photos become a list for the builder; loginFacebook passes a single bitmap.
		 return new FacebookDialog.PhotoShareDialogBuilder(this).addPhotos(Arrays.asList(photos)); 
		 }
}
