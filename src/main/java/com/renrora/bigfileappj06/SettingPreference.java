/*
 * Shows a settings screen with one expandable group of three toggles (download over mobile data,
 * live viewing over mobile data, and notifications) and saves each tap straight into
 * AppState.prefs. All setup in onCreate happens only when the launch intent carries "callFromMenu"
 * true; otherwise no layout, handler or gesture detector is created. A Handler turns message codes
 * into progress and network-error dialogs, so callers such as onHttpResult change dialogs only
 * through messages. Tapping the title or the left label returns to tab 0 of StartActivity, and
 * confirmed taps are routed through menuItems by action type.
 */
package com.renrora.bigfileappj06;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.config.SettingMenuItem;
import com.renrora.app.state.AppState;
import com.renrora.app.util.CommonUtils;
import com.renrora.bigfileappj06.listener.HttpResultListener;

import java.util.ArrayList;
import java.util.Hashtable;

public class SettingPreference extends Activity implements ExpandableListView.OnChildClickListener, HttpResultListener {
	public GestureDetector gestureDetector;
	private int selectedPosition;
	/**
	 * Static, so every instance shares it; onCreate replaces it with an empty list, and the tap
	 * handler does nothing while it is empty.
	 */
	static ArrayList<SettingMenuItem> menuItems;
	private ProgressDialog progressDialog;
	private SettingPreference activity;
	private Handler handler;
	private Message message;
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	private ExpandableListView listView;
	private SettingExpandableAdapter listAdapter;
	
	private Hashtable<String, Object> valueCache;
	String logTag = "SettingPreference";
	private String brandName = "sampleco";

	/* 리스트 타이틀 */
	private String[] titles = new String[] { "설정"};
	
	/* 그룹별 설정 항목 */
	private String[][][] settingItems = new String[][][] {
			{
				{"다운로드 설정", "다운로드 시 3G 연결을 허용 합니다.", "F", "TF" },
				{"실시간보기 설정","실시간 감상 시 3G 연결을 허용 합니다.", "F", "TF" },
				{"알림 수신 설정","샘플앱 알림 수신을 허용합니다", "", "T", "F" },
			}
	};
	
	
    /**
     * <pre>
     * - 설명 : API 레벨 8 미만에서는 HTTP keep-alive 사용 안 함
     * </pre>
     */
    private void configureHttp()
    {
        // Build.VERSION.SDK is the API level as a string; below 8, the process-wide http.keepAlive
        // system property is set to false.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
        {
            // when API Level < 8
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    /**
     * Returns the version name only, used in the screen title; getVersionInfo also appends the
     * phone type and the package name.
     */
    public String getAppVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
	/**
	 * The handler is created by initHandler, so this works only after that has run; the message is
	 * handled on the handler's thread, not the caller's.
	 */
	public void sendHandlerMessage(int what)
	{
		message=null;
		
		message = handler.obtainMessage();
		if( message != null )
		{
			message.what = what;
			
			handler.sendMessage(message);
		}
		
		return;
	}


	/**
	 * Every code dismisses the progress dialog through message 2. The three error codes also send
	 * 3, which opens the network-error dialog, and unknown codes do nothing.
	 */
	@Override
	public void onHttpResult(int resultCode, String body) {
		switch (resultCode) {
			case 0:
				Log.v(logTag, "HTTP_RESULT_CODE_OK : " + body);

				sendMessage(2);
				break;

			case -99:
				Log.v(logTag, "HTTP_RESULT_CODE_SERVER_ERROR : " + body);
				sendMessage(2);
				Log.v("NETWORK", "네트워크 연결 오류");
				handler.sendEmptyMessage(3);
				break;

			case -100:			
				Log.v(logTag, "HTTP_RESULT_CODE_CONNECT_ERROR : " + body);
				sendMessage(2);
				Log.v("NETWORK", "네트워크 연결 오류");
				handler.sendEmptyMessage(3);

				break;

			case -101:
				Log.v(logTag, "HTTP_RESULT_CODE_ERROR : " + body);
				sendMessage(2);
				Log.v("NETWORK", "네트워크 연결 오류");
				handler.sendEmptyMessage(3);
				break;
		}
    }
	
	public String getVersionInfo() {
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            return packageInfo.versionName+ '^' + AppConfig.phoneType + '^'+ this.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {

            return null;
        }
    }
	
	public void sendMessage(int what) {
		sendHandlerMessage(what);
	}

	/**
	 * Created without a looper argument, the Handler binds to the calling thread's looper, the UI
	 * thread when called from onCreate. Code 1 replaces any showing progress dialog with a new
	 * indeterminate one that cannot be cancelled, 2 dismisses it, 3 shows dialog 4, and 0 or any
	 * other code does nothing.
	 */
	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					progressDialog = new ProgressDialog(SettingPreference.this);

					if (progressDialog != null) {
						progressDialog.setMessage(getResources().getString(
								R.string.task_progressing));
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show( );
					}
					break;
				case 2:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case 3: // 네트워크 연결 불안정
					showDialog(4);
					break;
					
				}
				return;
			}
		};
	}

	/**
	 * Each row must contain a LinearLayout with id checkbox whose first child is the CheckBox. The
	 * box is flipped first, so the saved value is the new state: tapping an unchecked first row
	 * stores download3G as true. The third row writes "fcm" only when the new state differs from
	 * the stored one. Returning false leaves the default list handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		Log.v(logTag, "onChildClick  - groupPosition : " + groupPosition +" ,  childPosition :" +childPosition);
		
		LinearLayout checkboxLayout = (LinearLayout) v.findViewById(R.id.checkbox);
		
		CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(0);
		checkBox.setChecked(!checkBox.isChecked());
		

		
		if(groupPosition == 0 && childPosition ==0) {
			Log.d("SET", "Download Setting");
			SharedPreferences.Editor editor = AppState.prefs.edit();
			editor.putBoolean("download3G", checkBox.isChecked());
			editor.commit();
			
		} else if(groupPosition == 0 && childPosition ==1) { 
			Log.d("SET", "live Setting");
			SharedPreferences.Editor editor = AppState.prefs.edit();
			editor.putBoolean("live3G", checkBox.isChecked());
			editor.commit();
		}else if(groupPosition == 0 && childPosition ==2) { 
			if(checkBox.isChecked() != AppState.prefStore.isFcmEnabled()) {
				SharedPreferences.Editor editor = AppState.prefs.edit();
				editor.putBoolean("fcm", checkBox.isChecked());
				editor.commit();
			}
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without callFromMenu true, the activity has no content view and none of the fields below
		// are set.
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.getExtras().getBoolean("callFromMenu", false)) {
					if(intent.getExtras().getBoolean("errorOccur", false)) {
						Log.d("SettingPreference", "errorOccur!!!!!!!!!!!!!!!!");
						CommonUtils.showAlert(this, "일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.");
					}
					
					configureHttp(); 
					
					setContentView(R.layout.setting_preference);
					
					initHandler();
					
					activity = this;
					
					// The group title becomes the label plus the version name, e.g. "설정 - 1.2" for
					// version 1.2.
					this.titles[0] = "설정"+" - "+this.getAppVersionName();

					menuItems = new ArrayList<SettingMenuItem>();

					// ExpandableListView 생성
					listView = (ExpandableListView)findViewById(R.id.custom_list_buy_list);
					// A null indicator hides the default expand arrow on the group row.
					listView.setGroupIndicator(null);
					// 캐시 데이터셋
					valueCache = new Hashtable<String, Object>();

					// 리스트 아답터 생성 및 세팅
					listAdapter = new SettingExpandableAdapter(this, R.layout.setting_child_row, titles, settingItems);
					listView.setAdapter(listAdapter);
					
					listView.setOnChildClickListener(this);
					
					gestureDetector = new GestureDetector(this, new GestureListener());
					
					slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
					slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
					slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
					slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);

					((TextView)findViewById(R.id.txt_main_title)).setOnClickListener (new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {

							// Hands ArchiveActivity a URL carrying the '^'-joined version info,
							// switches StartActivity to tab 0 and closes settings.
							ArchiveActivity.setPendingUrl(AppConfig.baseUrl+"bm/index.php?rFlag=1&appYN=Y&aVersion="+getVersionInfo());
							
							StartActivity.selectTab(0);						
							finish();		
						}
					});
					
					((TextView)findViewById(R.id.img_left)).setOnClickListener (new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
							// The left label does the same without setting a pending URL.
							StartActivity.selectTab(0);
							finish();
						}
					});

				}
			}
		}
		
		
	}
	
	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds only id 4: an alert with the network-error text and an OK button that just closes
		// it. Other ids go to the superclass.
		switch (id) {
		case 4:
			return new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.title))
					.setMessage(
							getResources().getString(
									R.string.alert_network_error))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							null).create();

		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and switches StartActivity to tab 0. Menu asks for confirmation and
		// returns RESULT_OK with task=finish to the caller. Other keys get default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			
			StartActivity.selectTab(0);
			
			return true;
		}
		if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("알림")
			.setMessage(CommonUtils.getFinishAlertResId())
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("task", "finish");
					setResult(RESULT_OK, intent);
					
					finish();
				}
			})
			.setNegativeButton("No",null)
			.show();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		
		Log.v("FCM", "setting onResume");
		
	}

	/**
	 * Each instance has its own gestureDetector, made in onCreate.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// gestureDetector is null when onCreate skipped setup, so touches fall back to default
		// handling.
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * Only confirmed single taps act; the other callbacks just log.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public final int minSwipeDistance =50;
		
		GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false here makes GestureDetector report the down event as not handled, so
			// onTouchEvent returns false for it.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {                                                                                                    
			Log.d(logTag, "onLongPress!!!!!!!!!!!!!!!");                                                                                                                                                                                                                   
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(logTag, "onShowPress!!!!!!!!!!!!!!!");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d(logTag, "onSingleTapConfirmed!!!!!!!!!!!!!!!");
			try {
				// With menuItems empty, as onCreate leaves it, the tap ends here.
				if (menuItems.size() == 0) {
					return false;
				}
				
				SettingMenuItem categoryItem = menuItems.get(selectedPosition);
				// actionType and tab are parsed before the switch, so a non-numeric value in
				// either ends in the catch below for every action type.
				int actionType = Integer.parseInt(categoryItem.getActionType());
				String webUrl = categoryItem.getLinkUrl();
				String tab = categoryItem.getTab();
				int tabIndex = Integer.parseInt(tab);
				
				// Action 5 finishes and selects the item's tab, passing the link to
				// ArchiveActivity only for tab 0. Action 2 records the refresh URL and tab on
				// BaseWebActivity, with an empty tab mapped to 0, then opens the link through
				// CommonUtils. Action 1 finishes and selects tab 0. Action 3 opens the link in an
				// external app and logs if none can handle it. Other values do nothing.
				switch (actionType) {
				case 5: // 기존 메인 webview 
					finish();
					
					if(tabIndex == 0) {
						ArchiveActivity.setPendingUrl(webUrl);
					}
					
					StartActivity.selectTab(tabIndex);
					
					break;
				case 2:
					BaseWebActivity.refreshUrl = categoryItem.getRefreshUrl();
					
					if(tab != null && !"".equals(tab)) {
						BaseWebActivity.refreshTab = Integer.parseInt(tab);
					} else {
						BaseWebActivity.refreshTab = 0;
					}
					CommonUtils.openPopActivity(activity, webUrl);																								
					break;

				case 1:      									
					finish();
					StartActivity.selectTab(0);
					break;
				
				case 3: // 외부 브라우져
					Uri uri = Uri.parse(webUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					try
					{
						startActivity(intent);
					} catch (ActivityNotFoundException ex){
						Log.w("HelloWebViewClient", "Couldn't find activity to handle Intent ");
						}
									
					break;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		    
			// Whatever action ran, the superclass result is returned, which is false for
			// SimpleOnGestureListener.
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * 터치를 떠나는 동작
		 */                                                                                                                           
		@Override                                                                                                               
		public boolean onSingleTapUp(MotionEvent e) {
			
			// Only logs; taps are acted on in onSingleTapConfirmed.
			Log.d(logTag, "onSingleTapUp!!!!!!!!!!!!!!!");
			return super.onSingleTapUp(e);
		}
	}
	
}
