/*
 * Runs a background service that shows a full-screen soccer-themed lock overlay and removes it
 * when the user drags the ball into a target rectangle. A broadcast receiver registered at
 * creation tracks screen on and off, phone-call state and a custom action. A screen-on after a
 * long enough pause, or the custom action, calls startLockScreen. That method inflates the layout,
 * scales the image positions and the target rectangle from a reference layout to the real screen,
 * and adds the view to the WindowManager. The ball's touch listener drags it, and on release
 * either posts a delayed unlock message or snaps it back. The static isViewAttachedOnWindow flag
 * records whether the overlay is on screen, and most add and remove paths check it.
 */
package com.dravilix.soccerlock_service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dravilix.soccerlockscreen.R;

@SuppressLint("NewApi")
public class LockerService extends Service {

	/**
	 * Time in ms against which a screen-on is compared; the lock appears only when more than
	 * TWO_SECONDS have passed since this value.
	 */
	private long mSystemTimeLast 					= 0;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	/**
	 * Static, so it is shared by every instance of the class; it becomes true once the overlay is
	 * added and false on each removal, which keeps a second overlay from being added on top of the
	 * first.
	 */
	public static boolean isViewAttachedOnWindow 	= false;
	private View view;

	/**
	 * Ball margins captured on ACTION_DOWN; each move is an offset from them, and a drop outside
	 * the target restores them.
	 */
	private int initialX;
	private int initialY;
	private LayoutParams layoutParams;
	int intervalTime 								= 5;
	private float screenWidth,screenHeight;
	/**
	 * Target rectangle in screen pixels (left, top, width, height), recomputed on each
	 * startLockScreen call and read by the ball's drop check.
	 */
	private int resultX_start,resultY_start, resultW, resultH;
	private ImageView mImageViewMan, mImageViewBall;
	private AnimationDrawable mAnimationDrawable;
	int ballheight ;
	protected boolean isOutGoingCall;
	protected long startMillis;
	protected long endMillis;
	protected static final long TWO_SECONDS 		= 2000;
	/**
	 * Read at creation and updated in onConfigurationChanged; it selects which reference layout
	 * startLockScreen scales from.
	 */
	private boolean isLandscape 					= false;
	public static String PACKAGE_NAME;

	@Override
	public void onCreate() {
		// Starting the clock at creation means a screen-on within TWO_SECONDS of service start
		// shows no lock.
		mSystemTimeLast = System.currentTimeMillis();
		registerReceiver();
		isLandscape 		    = isLandScapeMode(getApplicationContext());
		super.onCreate();
	}
	/**
	 * register receiver with listener to receive broadcast
	 */
	private void registerReceiver() {
		// Disables the system keyguard; because registerReceiver also runs on every start command,
		// this is repeated each time the service is started.
		final KeyguardLock keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();
		// One receiver handles all four actions: screen on, screen off, phone-state changes and
		// the custom action that shows the lock at once.
		IntentFilter filter     = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction("com.dexati.voicepassword.services.USER_ACTION");
		registerReceiver(mBroadcastReceiver, filter);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Unregistering first keeps repeated start commands from leaving the same receiver
		// registered twice; it relies on onCreate having already registered it.
		unregisterReceiver(mBroadcastReceiver);
		registerReceiver();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		
			// Removing the app's task schedules a fresh start of this service through
			// AlarmManager.
			restartService();

		    // onTaskRemoved exists only on API levels above HONEYCOMB_MR2, so the super call is
		    // skipped on older devices.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
		        super.onTaskRemoved(rootIntent);
		    }
	}
	
	private void restartService() {
		 Intent intent = new Intent(LockerService.this,LockerService.class);
	     // A fixed request code with an identical intent yields the same PendingIntent each time,
	     // so a repeated AlarmManager.set replaces the pending alarm rather than adding another.
	     PendingIntent pendingIntent = PendingIntent.getService(LockerService.this, 901, intent, 0);

	     AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
         // Schedules this service to start again TWO_SECONDS after the task is removed.
         // RTC_WAKEUP also fires while the device sleeps.
         alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+TWO_SECONDS, pendingIntent);
	}
	/**
	 * Broadcast receiver to receive broadcast from system
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// True while a call is ringing or off-hook, false once the line is idle; while true, no
		// overlay is shown. It starts false.
		private boolean isCallComing;
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Action call comming
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String state = intent.getExtras().getString(
						TelephonyManager.EXTRA_STATE);
				// A ringing call removes any shown overlay at once, so the lock does not cover the
				// incoming call.
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					// Phone is ringing
					isCallComing = true;
					if (windowManager != null && view != null
							&& isViewAttachedOnWindow) {
						isViewAttachedOnWindow = false;
						windowManager.removeView(view);
					}
				} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					isCallComing = false;
				} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					isCallComing = true;
				}
			} else {
				// The screen-off time is recorded only while no overlay is shown. On screen-on,
				// the overlay appears only if more than TWO_SECONDS has passed. Example:
				// off at t, on at t+1500 gives interval 1500, so no lock is shown.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					// Screen off
					if (!isViewAttachedOnWindow) {
						mSystemTimeLast = System.currentTimeMillis();
					}
					// The time check above runs before this removal. Turning the screen off while
					// locked therefore leaves mSystemTimeLast at an older value, so a quick
					// screen-on still locks again. Only a quick off and on from the unlocked state
					// skips the lock.
					if (windowManager != null && view != null
							&& isViewAttachedOnWindow) {
						isViewAttachedOnWindow = false;
						try {
							// Removal errors are printed and ignored; the flag was already cleared
							// just above.
							windowManager.removeView(view);
						} catch (Exception e) {
							e.printStackTrace();
						}

					 }

				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					// Screen on
					long interval 			= System.currentTimeMillis()	
							- mSystemTimeLast;
					// A call in progress or an overlay already on screen blocks the lock whatever
					// the elapsed time.
					if (!isCallComing && !isViewAttachedOnWindow 
							&& interval > TWO_SECONDS) {
						startLockScreen(context);
						isViewAttachedOnWindow = true;
					}
				} else if (intent.getAction().equals("com.dexati.voicepassword.services.USER_ACTION")){
					// user action request
					if (!isCallComing && !isViewAttachedOnWindow) {
						// The custom action shows the lock with no time check, but still not
						// during a call or while the overlay is already shown.
						startLockScreen(context);
						isViewAttachedOnWindow = true;
					}
				}
			}
		}
	};
	
	/**
	 * Start lock screen
	 */
	private void startLockScreen(Context context) {
		

		windowManager 							= (WindowManager) getSystemService(WINDOW_SERVICE);
		// A system-level window type places the overlay above ordinary app windows; full width and
		// height with a translucent pixel format cover the screen while still allowing transparent
		// areas.
		params		  							= new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);

		// Inflated with no parent because the view becomes the root of its own window.
		view 	 			 					= ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.locker_screen, null);

		// Hide system bars
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hides the navigation and status bars; with the sticky immersive flag, a swipe shows
			// them briefly and then they hide again.
			int uiOptions 						= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			view.setSystemUiVisibility(uiOptions);
		}
		
		mImageViewMan							= view.findViewById(R.id.imageview_man);
		mImageViewBall	 						= view.findViewById(R.id.imageview_ball);
		
		DisplayMetrics metrics 					= getResources().getDisplayMetrics();
		
		  screenWidth 							= metrics.widthPixels;
		  screenHeight 							= metrics.heightPixels;
		  float density 						= metrics.density;
		 
		  // Converts pixels to dp, and the smaller dimension picks the size bucket whatever the
		  // orientation. Example: 1080x1920 px at density 3 gives 360x640 dp, smallest 360, so the
		  // under-500 branch runs.
		  float dpHeight 						= screenHeight / density;
		  float dpWidth 						= screenWidth / density;
		  
			float smallestSize 					= 0.0f;
			if(dpHeight<dpWidth)
			{
			    smallestSize 					= dpHeight;
			}else
			{
			    smallestSize 					= dpWidth;
			}
		  
			  // Three buckets: more than 700 dp, more than 500 up to 700 dp, and 500 dp or less;
			  // each has a landscape and a portrait variant.
			  if(smallestSize<=700){
				  if(smallestSize>500){
					  //for devices with screen width greater than 500dp
					  if(isLandscape){
					  
					  //set position of image view status
					  layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
					  // Each value is a coordinate in an 800x480 landscape reference, scaled by
					  // the ratio of the real screen to that reference. Example: on a
					  // 1600-pixel-wide screen, 245 becomes (1600/800)*245 = 490 px.
					  layoutParams.leftMargin 				= (int) ((screenWidth/800.0f) * 245.0f);
					  layoutParams.topMargin   				= (int) ((screenHeight/480.0f) * 67.0f);
					  layoutParams.width 					= (int) ((screenWidth/800.0f) * 244.0f);
					  layoutParams.height 					= (int) ((screenHeight/480.0f) * 383.0f);
					  mImageViewMan.setLayoutParams(layoutParams);
					
					 //ball
					  layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
					  layoutParams.leftMargin 				= (int) ((screenWidth/800.0f) * 366.0f);
					  layoutParams.topMargin   				= (int) ((screenHeight/480.0f) * 381.0f);					
					  layoutParams.width 					= (int) ((screenWidth/800.0f) * 60.0f);
					  layoutParams.height 					= (int) ((screenHeight/480.0f) * 60.0f);
					  
					  // Stores the scaled ball height.
					  ballheight 							= layoutParams.height;
					  mImageViewBall.setLayoutParams(layoutParams);

						      // points of square
						  resultX_start 					= (int)((screenWidth/800.0f)*273.0f);
						  resultY_start						= (int)((screenHeight/480.0f)*84.0f);
						  
						  resultW 							= (int)((screenWidth/800.0f)*236.0f);
						  resultH 							= (int)((screenHeight/480.0f)*122.0f);
					  }else{
						  //set position of image view status
						  layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
						  // Portrait uses a 480x800 reference, so horizontal values divide by 480
						  // and vertical ones by 800.
						  layoutParams.leftMargin   			= (int) ((screenWidth/480.0f) * 79.0f);  
						  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 312.0f);
						  layoutParams.width 					= (int) (screenWidth/480.0f * 244.0f);
						  layoutParams.height 					= (int) (screenHeight/800.0f * 383.0f);
						  mImageViewMan.setLayoutParams(layoutParams);
						
						 //ball
						  layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
						  layoutParams.leftMargin 				= (int) ((screenWidth/480.0f) * 220.0f);  
						  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 619.0f);					    
						  layoutParams.width 					= (int) (screenWidth/480.0f * 73.0f);
						  layoutParams.height 					= (int) (screenHeight/800.0f * 73.0f);
						  
						  ballheight 							= layoutParams.height;
						  mImageViewBall.setLayoutParams(layoutParams);

							      // points of square
							  resultX_start 					= (int)((screenWidth/480.0f)*114.0f);
							  resultY_start						= (int) ((screenHeight/800.0f) * 147.0f);
							  
							  resultW 							= (int) ((screenWidth/480.0f) * 237.0f);
							  resultH 							= (int) ((screenHeight/800.0f) * 124.0f);  
						  
					  }
				  }else{
					  	//# for devices with screen width less than 500 dp
					  	if(isLandscape){
					  		
					  		// Matches the mid-size landscape layout except that the man sits lower
					  		// (top 89 units) and the ball is 62 units.
					  		layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
							layoutParams.leftMargin 				= (int) (screenWidth/800.0f * 245.0f);
							layoutParams.topMargin   				= (int) (screenHeight/480.0f * 89.0f);
							layoutParams.width 						= (int) (screenWidth/800.0f * 244.0f);
							layoutParams.height 					= (int) (screenHeight/480.0f * 383.0f);
							mImageViewMan.setLayoutParams(layoutParams);
						
							//ball
							layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
							layoutParams.leftMargin 				= (int) (screenWidth/800.0f * 366.0f);
							layoutParams.topMargin   				= (int) (screenHeight/480.0f * 381.0f);					
							layoutParams.width 						= (int) (screenWidth/800.0f * 62.0f);
							layoutParams.height 					= (int) (screenHeight/480.0f * 62.0f);
							
							ballheight 								= layoutParams.height;
							mImageViewBall.setLayoutParams(layoutParams);

						      // points of square
							  resultX_start 						= (int)((screenWidth/800.0f)*273.0f);
							  resultY_start							= (int)((screenHeight/480.0f)*84.0f);
							  
							  resultW 								= (int)((screenWidth/800.0f)*236.0f);
							  resultH 								= (int)((screenHeight/480.0f)*122.0f);
					  	}else{
					  		// portrait image size
					  		//set position of image view status
							  layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
							  // Matches the mid-size portrait layout except that the ball is 74
							  // units.
							  layoutParams.leftMargin   			= (int) (screenWidth/480.0f * 79.0f);  
							  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 312.0f);
							  layoutParams.width 					= (int) (screenWidth/480.0f * 244.0f);
							  layoutParams.height 					= (int) (screenHeight/800.0f * 383.0f);
							  mImageViewMan.setLayoutParams(layoutParams);
							
							 //ball
							  layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
							  layoutParams.leftMargin 				= (int) (screenWidth/480.0f * 220.0f);  
							  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 619.0f);					    
							  layoutParams.width 					= (int) (screenWidth/480.0f * 74.0f);
							  layoutParams.height 					= (int) (screenHeight/800.0f * 74.0f);
							  
							  ballheight 							= layoutParams.height;
							  mImageViewBall.setLayoutParams(layoutParams);

								      // points of square
								  resultX_start 					= (int)((screenWidth/480.0f)*114.0f);
								  resultY_start						= (int) ((screenHeight/800.0f) * 147.0f);
								  
								  resultW 							= (int) ((screenWidth/480.0f) * 237.0f);
								  resultH 							= (int) ((screenHeight/800.0f) * 124.0f);
					  		}
				  			}
			  	} else{
					  //for devices with screen width greater than 700dp
					  if(isLandscape){
						  //landscape size
						  //set position of image view status
						  layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
						  // The large-screen landscape layout shifts the man slightly left and the
						  // ball lower (top 400 units) than the smaller buckets.
						  layoutParams.leftMargin 				= (int) (screenWidth/800.0f * 240.0f);
						  layoutParams.topMargin   				= (int) (screenHeight/480.0f * 70.0f);
						  layoutParams.width 					= (int) (screenWidth/800.0f * 244.0f);
						  layoutParams.height 					= (int) (screenHeight/480.0f * 383.0f);
						  mImageViewMan.setLayoutParams(layoutParams);
						
						//ball
						  layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
						  layoutParams.leftMargin 				= (int) (screenWidth/800.0f * 366.0f);
						  layoutParams.topMargin   				= (int) (screenHeight/480.0f * 400.0f);					
						  layoutParams.width 					= (int) (screenWidth/800.0f * 60.0f);
						  layoutParams.height 					= (int) (screenHeight/480.0f * 60.0f);
						  
						  ballheight 							= layoutParams.height;
						  mImageViewBall.setLayoutParams(layoutParams);

					      // points of square
						  resultX_start 						= (int)((screenWidth/800.0f)*273.0f);
						  resultY_start							= (int) ((screenHeight/480.0f) * 84.0f);
						  
						  resultW 								= (int) ((screenWidth/800.0f) * 236.0f);
						  resultH 								= (int) ((screenHeight/480.0f) * 122.0f);
						  
					  }else{
						  //set position of image view status
						  layoutParams 							= (LayoutParams) mImageViewMan.getLayoutParams();
						  // The large-screen portrait layout moves the man left and down and
						  // places the ball lower (top 630 units); the target rectangle is
						  // unchanged.
						  layoutParams.leftMargin 				= (int) (screenWidth/480.0f * 59.0f);  
						  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 340.0f);
						  layoutParams.width 					= (int) (screenWidth/480.0f * 244.0f);
						  layoutParams.height 					= (int) (screenHeight/800.0f * 383.0f);
						  mImageViewMan.setLayoutParams(layoutParams);
						
						 //ball
						  layoutParams 							= (LayoutParams) mImageViewBall.getLayoutParams();
						  layoutParams.leftMargin 				= (int) (screenWidth/480.0f * 220.0f);  
						  layoutParams.topMargin   				= (int) (screenHeight/800.0f * 630.0f);					    
						  layoutParams.width 					= (int) (screenWidth/480.0f * 73.0f);
						  layoutParams.height 					= (int) (screenHeight/800.0f * 73.0f);
						  
						  ballheight 							= layoutParams.height;
						  mImageViewBall.setLayoutParams(layoutParams);

							      // points of square
							  resultX_start 					= (int)((screenWidth/480.0f)*114.0f);
							  resultY_start						= (int) ((screenHeight/800.0f) * 147.0f);
							  
							  resultW 							= (int) ((screenWidth/480.0f) * 237.0f);
							  resultH 							= (int) ((screenHeight/800.0f) * 124.0f);
					  }
				  }
	    
		// Adds the overlay only after every margin and the target are set, so the first frame is
		// already positioned.
		windowManager.addView(view, params);
		
		isViewAttachedOnWindow = true;

	         // Attached after the view is on screen; the listener reads the target rectangle
	         // fields computed above.
	         setTouchOnBall(mImageViewBall);
		
	}
	
	/**
	 * identify device is tablet or not
	 */	
	public static boolean isTablet(Context context) 
	{
	    // Masks the screen-layout size bucket; because the size constants grow with screen size,
	    // LARGE and XLARGE both count as a tablet.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	 /**
	  * set touch and animation on the ball
	  */
	
	
		private void setTouchOnBall(final ImageView v) {
		    

		    v.setOnTouchListener(new OnTouchListener() {
			    // p and initParam are both filled by getLayoutParams on ACTION_DOWN; ACTION_MOVE
			    // and ACTION_UP read them along with initialX and initialY, so they depend on an
			    // ACTION_DOWN having come first.
			    RelativeLayout.LayoutParams p,initParam;
			    private float initialTouchX;
			    private float initialTouchY;
			    private int leftMargin ;
			    private int topMargin ;
		        
			@SuppressLint("ClickableViewAccessibility") 
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	p 								= (LayoutParams) v.getLayoutParams();
				        initParam 						= (LayoutParams) v.getLayoutParams();
		                initialX 						= p.leftMargin;
		                initialY 						= p.topMargin;
		                // Raw screen coordinates keep the finger offset independent of the ball's
		                // own shifting position.
		                initialTouchX 					= event.getRawX();
		                initialTouchY 					= event.getRawY();
		                 
		                //Image view animation
		                if(mAnimationDrawable != null)
		                {
		                		mAnimationDrawable.stop();
		                }
		                mImageViewMan.setImageResource(R.drawable.frame_kick);
		                // The cast requires frame_kick to be a frame-animation drawable.
		                mAnimationDrawable 				= (AnimationDrawable) mImageViewMan.getDrawable();
				        mAnimationDrawable.start();
			            
		                break;
		            case MotionEvent.ACTION_UP:
		            	// A drop inside the target posts message 1 to mHandlerUnlockScreen after
		            	// 200 ms, and the handler removes the overlay; otherwise the ball goes
		            	// back to where this drag began.
		            	if(isViewPlacedCorrect(v) && windowManager != null){
		            		mHandlerUnlockScreen.sendEmptyMessageDelayed(1, 200);
		            		
		            	}else{
		            		initParam.leftMargin=initialX;
		    				initParam.topMargin=initialY;
		    				v.setLayoutParams(initParam);
		            	}
		            	
		                break;
		            case MotionEvent.ACTION_MOVE:
		                 // New margin is the start margin plus the finger's displacement. Example:
		                 // start left 220, finger moved from raw x 300 to 350, new left 270.
		                 leftMargin 						= initialX + (int) (event.getRawX() - initialTouchX);
		                 topMargin 							= initialY + (int) (event.getRawY() - initialTouchY);
		                 
		                 // The move is applied only if the ball stays fully on screen: left and
		                 // top at least 0, and left plus width and top plus height below the
		                 // screen size. Otherwise the ball stays put until the finger is back in
		                 // range.
		                 if ((leftMargin < (screenWidth-p.width)) && ((topMargin < (screenHeight-p.height)) && (leftMargin >= 0))&&(topMargin >= 0)){
		                	 p.leftMargin = leftMargin;
			                 p.topMargin = topMargin;
			                 v.setLayoutParams(p); 
		                 }
		                 // Refreshes the overlay window so the moved ball is redrawn within it.
		                 windowManager.updateViewLayout(view, params);
		                 
		                break;
		            }
		            return true;
		        }
		    
			    // Tests the ball's centre with strict inequalities, so a centre exactly on an edge
			    // fails. Example on 480x800 portrait: the target x range is 114 to 351, and a ball
			    // at left 220 with width 73 has its centre at 256, inside.
			    private boolean isViewPlacedCorrect(View v){
					LayoutParams lParam 				= (LayoutParams) v.getLayoutParams();
					
					int ballCenterX 					= lParam.leftMargin + lParam.width/2;
					int ballCenterY 					= lParam.topMargin + lParam.height/2;
					if(ballCenterX > resultX_start && ballCenterX < (resultX_start+resultW)){
						if(ballCenterY > resultY_start && ballCenterY < (resultY_start+resultH)){
							return true;
						}else{
							return false;
						}
					}else{
						return false;
					}
					
	       	} 

		});
	}
	
	     //get the duration of animation.
	   public int getTotalDuration()
	    {
	        // Sums the per-frame durations of the current kick animation; mAnimationDrawable must
	        // already be set, which first happens on an ACTION_DOWN.
	        int iDuration = 0;
	        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++)
	            iDuration += mAnimationDrawable.getDuration(i);
	        return iDuration;
	    }

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreate and on each start command.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	
	//removes the locker view once the ball has been placed in the goal
  private Handler mHandlerUnlockScreen = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			// Runs after the 200 ms unlock delay. The finally block clears the flag even if
			// removal throws, so the next screen-on can lock again.
			if(windowManager != null && view != null)
			{
				
				try {
					windowManager.removeView(view);
				} catch (Exception exception) {
					exception.printStackTrace();
				}finally{

					
					isViewAttachedOnWindow = false;
					
				}

			}
			return true;
		}
	});
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// On rotation, a shown overlay is removed and rebuilt so startLockScreen recomputes
			// positions for the new orientation; if no overlay is shown, only isLandscape changes,
			// for the next time it appears.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isLandscape				    = true;
			    	if(windowManager != null && view != null && isViewAttachedOnWindow){
						windowManager.removeView(view);
						isViewAttachedOnWindow = false;
						startLockScreen(this);
					   }
			    } else {
					isLandscape				    = false;
			    	if(windowManager != null && view != null && isViewAttachedOnWindow){
						windowManager.removeView(view);
						isViewAttachedOnWindow = false;
						startLockScreen(this);
					   }
			}

		}
		
		private boolean isLandScapeMode(Context context){
			// Reads the current orientation once at creation; later changes arrive through
			// onConfigurationChanged.
			return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
}
