/*
 * Shows a guide page whose connect and skip buttons branch on the stored last connection type:
 * type 1 takes the Bluetooth path (device finder, or the enable-Bluetooth screen first), while
 * other values take the Wi-Fi hotspot screens. Results come back through onActivityResult, where a
 * finder result of RESULT_OK ends this activity with RESULT_OK. The pager and its dot indicators
 * are both built from pageViews. Back must be pressed twice within ten seconds to exit, which also
 * stops POI sync and the TMC timer and service.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.utils.UserData;

import java.util.ArrayList;

public class GuideLineActivity  extends BaseActivity {
	public static int REQUEST_CODE = 301;
	
	/**
	 * Read once in onCreate to pick the labels; the click handlers read UserData again, so they
	 * follow the current stored type, not this field.
	 */
	public int connectType=0;
	private Button btnGo =null;
	private Button btnLink =null;
	private TextView txtWelcome =null;
	private ViewPager viewPager;  
    private ArrayList<View> pageViews;  
    private ImageView imageView;  
    private ImageView[] imageViews;  
    // 包裹滑动图片LinearLayout  
    private ViewGroup main;  
    // 包裹小圆点的LinearLayout  
    private ViewGroup group;  
	/**
	 * Time of the last first back press. Starting at 0 makes the first press always show the toast
	 * instead of exiting.
	 */
	private long lastExitTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = getLayoutInflater();  
        pageViews = new ArrayList<View>();  
       
        View viewFirst= inflater.inflate(R.layout.guide_item01, null);
        btnLink = (Button) viewFirst.findViewById(R.id.btn_lianjie);
        txtWelcome=(TextView) viewFirst.findViewById(R.id.editText2);
		connectType = UserData.getInstance().getLastConnectType();
		// Type 0 hides the welcome text and offers to turn on the hotspot when neither Wi-Fi is
		// connected nor the AP is enabled. Any other type shows the Bluetooth wording.
		if(connectType==0) {
			txtWelcome.setVisibility(View.GONE);
			if(!NaviAsstApp.getWifiAdmin().isWifiConnected()  &&  !NaviAsstApp.getWifiApAdmin().isApEnabled() ) {
				btnLink.setText("开启热点");
			}else {
				btnLink.setText("开始连接");
			}
		}else {
			txtWelcome.setVisibility(View.VISIBLE);
			btnLink.setText("连接设备");
		}
		UserData.getInstance().getLastConnectType();
        
		btnLink.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Only type 1 goes to Bluetooth. Otherwise, with no Wi-Fi link and no hotspot, the
				// hotspot screen opens; with either one up, START is sent to the Wi-Fi service
				// before the wait screen opens.
				if(UserData.getInstance().getLastConnectType()== 1) {
					onBTLink();
				}else {
					if(!NaviAsstApp.getWifiAdmin().isWifiConnected()  &&  !NaviAsstApp.getWifiApAdmin().isApEnabled() ) {
						Intent intent=new Intent(GuideLineActivity.this,OpneWifiApActivity. class);
						startActivity(intent);
					}else {
						FunctionUtils.sendMsg2WiFiService(getApplicationContext(),Constants.START,null);
						Intent intent=new Intent(GuideLineActivity.this,WifiApWaitForLinkActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		
		btnGo =  (Button) viewFirst.findViewById(R.id.btn_tiaoguo);
		btnGo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// For Bluetooth the caller gets RESULT_OK. Otherwise HomeActivity opens with
				// CLEAR_TOP, which drops activities above an existing Home in the task, and this
				// one finishes.
				if(UserData.getInstance().getLastConnectType()== 1) {
					onHome();
				}else {
					Intent homeIntent = new Intent().setClass(GuideLineActivity.this,
							HomeActivity.class);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homeIntent);
					GuideLineActivity.this.finish();
				}
			}
		});
		
		
        // 添加第一个View  
        pageViews.add(viewFirst);  
        
        // 创建一个长度和滑动图片个数一样的ImageView数组  
        imageViews = new ImageView[pageViews.size()];  
        
        main = (ViewGroup) inflater.inflate(R.layout.guide_main, null);  
        group = (ViewGroup) main.findViewById(R.id.viewGroup);  
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);     
          
        // 生成小圆点指示器
        for (int i = 0; i < pageViews.size(); i++) {  
        	 imageView = new ImageView(GuideLineActivity.this);  
             imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));  
             imageView.setPadding(CommonUtils.px2dip(this, 5), 0, CommonUtils.px2dip(this, 5), 0);  
             imageViews[i] = imageView;  
              
              
             group.addView(imageViews[i]);  
        } 
        
        // The content view is set only after the dots are added to the group inside main.
        setContentView(main);  
          
        viewPager.setAdapter(new GuidePageAdapter());  
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());  
	}
	
	private void onBTLink() {
		if(NaviAsstApp.getShareBTService().isBluetoothEnabled() ) {
			Intent intent=new Intent(this,FindBTDeviceActivity. class);
			// Request code 101 is the one onActivityResult waits on to finish with RESULT_OK.
			startActivityForResult(intent, 101);
		}else {
			Intent intent=new Intent(this,OpenBlueToothActivity. class);
			// Opens the Bluetooth-enable screen first; its OK result starts the device finder in
			// onActivityResult.
			startActivityForResult(intent,OpenBlueToothActivity.ONPEN_FLAG);
		}
	}
	
	public void onHome(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// Milliseconds since the previous first press. First press: lastExitTime is 0, so
				// Time is the whole epoch value, far above 10000, and the toast shows and the time
				// is stored. A second press 3000 ms later gives 3000 < 10000, so the app exits.
				long Time = System.currentTimeMillis() - lastExitTime;
				LOG.d("Exit Navi Asset " + Time + " "
						+ System.currentTimeMillis() + " " + lastExitTime);
				if (Time < 10000) {
					// The Bluetooth branch also stops the shared Bluetooth service and clears the
					// finder's temphash, so no row is marked as connected when the finder next
					// opens.
					if(UserData.getInstance().getLastConnectType()== 1) {
						NaviAsstApp.getShareBTService().stop();
						
						NaviAsstApp.app.cancelSyncPoi();
						// for tmc
						TMCService.StopTimer();
						// Stop Service
						Intent tmc_service = new Intent("com.shincogps.naviasst.service.TMCService");
						// The TMC service is stopped only when the running check reports it
						// active.
						if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.shincogps.naviasst.service.TMCService")){ 
							stopService(tmc_service);
						}
						
						if(FindBTDeviceActivity.temphash!=null) {
							FindBTDeviceActivity.temphash.clear();
						}
						finish();
					}else {
						NaviAsstApp.app.cancelSyncPoi();
						// for tmc
						TMCService.StopTimer();
						// Stop Service
						Intent tmc_service = new Intent("com.shincogps.naviasst.service.TMCService");
						if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.shincogps.naviasst.service.TMCService")){ 
							stopService(tmc_service);
						}
						finish();
						NaviAsstApp app = (NaviAsstApp)this.getApplication();
						// The Wi-Fi branch additionally calls the application's onTerminate after
						// finishing.
						app.onTerminate();
					}
				} else {
					ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
					lastExitTime = System.currentTimeMillis();
				}
			} else {
				// Key repeats and non-down back events are passed to the default handling.
				return super.onKeyDown(keyCode, event);
			}
		} else {
			event.getKeyCode();
		
			return super.onKeyDown(keyCode, event);
		}

		// Reached only for a first back press that was handled above, so the event is consumed.
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the finder is acted on; other result codes leave this activity open.
		if(requestCode == 101){
			if(resultCode==Activity.RESULT_OK){
				onHome();
			}
		}else if(requestCode == OpenBlueToothActivity.ONPEN_FLAG){
			if(resultCode==Activity.RESULT_OK) {
				Intent intent=new Intent(this,FindBTDeviceActivity. class);
				startActivityForResult(intent, 101);
			}
		}
	}
	
	
	 /**
	  * Uses the View-based PagerAdapter callbacks. Each page view is its own key, so
	  * isViewFromObject is an identity check. saveState returns null, so no pager state is kept.
	  */
	 private class GuidePageAdapter extends PagerAdapter {  
	          
	        // 销毁position位置的界面  
	        public void destroyItem(View v, int position, Object arg2) {  
	                ((ViewPager) v).removeView(pageViews.get(position));  
	        }  
	  
	        
	        public void finishUpdate(View arg0) {  
	              
	        }  
	  
	        // 获取当前窗体界面数  
	        public int getCount() {  
	                return pageViews.size();  
	        }  
	  
	        // 初始化position位置的界面  
	        public Object instantiateItem(View v, int position) {  
	              
	                ((ViewPager) v).addView(pageViews.get(position));  
	                  
	                return pageViews.get(position);  
	        }  
	  
	        // 判断是否由对象生成界面  
	        public boolean isViewFromObject(View v, Object object) {  
	                  
	                return (v == object);  
	        }  
	        
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	              
	        }  
	          
	        public Parcelable saveState() {  
	                  
	                return null;  
	        }  
	  
	        public void startUpdate(View arg0) {  
	               
	        }  
	        
	        public int getItemPosition(Object obj)
	      {
	        return super.getItemPosition(obj);
	      }  
	  
	 } 
	 
	 
	 // 引导界面切换效果 
	 private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
	          
	        public void onPageScrollStateChanged(int arg0) {  
	                  
	        }  
	  
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	                  
	        }  
	  
	        /**
	         * Marks the selected dot as focused and resets every other dot to the plain indicator.
	         * The focused image is set again on each pass through the loop.
	         */
	        public void onPageSelected(int position) {
	                
	        	for (int i = 0; i < imageViews.length; i++) { 
	        		
	                	imageViews[position].setImageResource(R.drawable.page__guide_indicator_focused);  
	                              
	                    if (position != i) {  
	                    	imageViews[i].setImageResource(R.drawable.page_indicator);  
	                    }  
	        	}
	        }  
	          
	 } 

}
