/*
 * Hosts full-screen SDK pages inside one activity and keeps the views it shows on a stack whose
 * top is the one attached to viewContainer. onCreate reads sdk_view_id from the launching intent
 * and builds a FloatWebView or AnnounceView through initView; addView then attaches that view and
 * pushes it. Back presses and ET_BackToLastView commands put the previous view back and pop the
 * top one. Other UI commands go to the platform's container manager, which can push data into a
 * view through updateView, matched by hash code. Two broadcast receivers let other code close the
 * activity or start a camera or gallery pick, whose image is decoded, downscaled and saved to a
 * cache file.
 */
package com.baidu.platform.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.platform.CallbackRegistry;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.container.EventType;
import com.baidu.platform.container.ViewType;
import com.baidu.platform.floatweb.AnnounceView;
import com.baidu.platform.floatweb.FloatWebView;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platform.resource.GlobalConfig;
import com.baidu.platform.resource.Logger;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.ui2.BaseDialogView;
import com.baidu.platformsdk.utils.CompatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

public class BDContainerActivity extends FragmentActivity {

	private static Logger logger;
	private RelativeLayout viewContainer;
	/**
	 * The view most recently created by initView; lifecycle callbacks and the back key are
	 * forwarded to it.
	 */
	private BaseDialogView currentView = null;
	private boolean pendingFlag = false;
	/**
	 * Records the viewId of the last command forwarded to the container manager by onUICommand.
	 */
	private int commandId;
	
	/**
	 * Broadcast action that makes CloseReceiver finish this activity.
	 */
	private static String closeAction = "com.baidu.platform.close";
	/**
	 * Broadcast action that makes ChoiceDialogReceiver offer a camera or gallery choice.
	 */
	private static String uploadImgAction = "com.duoku.uploadimg";
	
	/**
	 * Holds views in the order they were added, and the last element is the one shown. It is
	 * created in onCreate, so no view can be added before that point.
	 */
	private Stack<BaseDialogView> viewStack;
	
	static {
		logger = Logger.getLogger(BDContainerActivity.class.getName());
	}

	/**
	 * Returns the stacked view whose hashCode equals viewHash, which is how updateView matches
	 * view ids. The scan starts at the bottom of the stack and returns null when nothing matches
	 * or iteration throws.
	 */
	private BaseDialogView findViewByHash(int viewHash) {
		
		BaseDialogView resultView = null;
		try
		{
			Iterator iterator = this.viewStack.iterator();
			BaseDialogView view;
			// The loop ends either by returning null once the iterator runs out, or with view
			// holding the first match.
			do {
				if (!iterator.hasNext())
					return resultView;
				view = (BaseDialogView) iterator.next();
			} while (view.hashCode() != viewHash);
			
			resultView = view;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resultView = null;
		}
		return resultView;
	}

	private void pushView(BaseDialogView view) {
		this.viewStack.push(view);
	}

	private void popView() {
		this.viewStack.pop();
	}

	/**
	 * Reads the top without removing it and returns null on an empty stack, where Stack.peek would
	 * throw.
	 */
	private BaseDialogView getTopView() {
		
		BaseDialogView view = null;
		int count = this.viewStack.size();
		
		if (count > 0)
		{
			view = this.viewStack.get(count - 1);
		}
		return view;
	}

	/**
	 * Returns the element just below the top, which is the view shown after a back step; null when
	 * fewer than two views are stacked.
	 */
	private BaseDialogView getPreviousView() {
		
		BaseDialogView view = null;
		int count = this.viewStack.size();
		
		if (count > 1)
		{
			view = this.viewStack.get(count - 2);
		}
		return view;
	}

	/**
	 * Only drops the references; no callbacks of the removed views are invoked here.
	 */
	public void clearViewStack() {
		
		while (!this.viewStack.isEmpty())
		{
			this.viewStack.pop();
		}
	}

	@Override
	public void finish() 
	{
		super.finish();
		// Zero animations remove the exit transition for this closing; the call comes after
		// super.finish.
		overridePendingTransition(0, 0);
		// Announces that the container is closing; CloseReceiver and addView also finish through
		// this override, so they send it too.
		sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE"));
	}

	public int getViewCount() {
		return this.viewStack.size();
	}

	/**
	 * Closes the soft keyboard using the focused view's window token, and does nothing when no
	 * view has focus.
	 */
	public void hideKeyBoard() {
		
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (manager != null)
		{
			View focusedView = getCurrentFocus();
			if (focusedView != null)
			{
				manager.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(), 0);
			}
		}
	}

	public void initView(ViewType viewType, Object data) {
		
		if (currentView != null)
			currentView.onShow();
			
		// Only the float and announce types create a new view; the new view is shown and pushed
		// through addView with the given data.
		switch(viewType) {
		case VT_FloatView:
			currentView = new FloatWebView(this);
			break;
		case VT_AnnounceView:
			currentView = new AnnounceView(this);
			break;
		default:
			break;
		}
		if (currentView != null)
			addView(data, currentView);
	}

	public void onError(EventType eventType, int errorCode, int subCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed by the float or announce view, which steps through its own history with
		// goBack. Otherwise, with at least two stacked views, back becomes an ET_BackToLastView
		// command for the top view, and with one view or none it falls through to the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			BaseDialogView view = currentView;
			
			if (view instanceof FloatWebView) 
			{
				((FloatWebView) currentView).goBack();// 交由主页面内容处理
				return true;
			} 
			else if (view instanceof AnnounceView) 
			{
				((AnnounceView) currentView).goBack();// 交由主页面内容处理
				return true;
			} 
			else 
			{
				if (this.viewStack.size() > 1) 
				{
					BaseDialogView viewobj = getTopView();
					onUICommand(viewobj.getModel(), EventType.ET_BackToLastView, null, viewobj.getViewId());
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Hides the keyboard and tells the current view it is no longer visible.
		super.onPause();
		hideKeyBoard();
		
		if (this.currentView != null)
			this.currentView.onHide();
		logger.info("onPause");
	}

	@Override
	protected void onRestart() {
		// onRestart and onStop ask the current view to refresh, while onStart and onResume resume
		// it.
		super.onRestart();
		
		if (this.currentView != null)
			this.currentView.onRefresh();
		logger.info("onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.currentView != null)
			this.currentView.onResume();
		logger.info("onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (this.currentView != null)
			this.currentView.onResume();
		
		logger.info("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (this.currentView != null)
			this.currentView.onRefresh();
		
		hideKeyBoard();
		logger.info("onStop");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Logger.getLogger("BDContainerActivity").debug("onCreate");
		
		// Devices whose brand starts with motorola keep their default orientation. Landscape is
		// requested only when the platform reports a horizontal screen and
		// GlobalConfig.screenOrientation is 1; every other case requests portrait.
		if (android.os.Build.BRAND != null && android.os.Build.BRAND.startsWith("motorola")) {
			logger.info("motorola");
		} else if (PlatformManager.getInstance().isHorizontalScreen() && GlobalConfig.screenOrientation == 1) {
			if (Build.VERSION.SDK_INT == 26 && CompatUtils.isTranslucentOrFloating(BDContainerActivity.this)) {
				//android8.0 禁止指定透明activity的方向
				
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
		} else {
			if (Build.VERSION.SDK_INT == 26 && CompatUtils.isTranslucentOrFloating(BDContainerActivity.this)) {
				//android8.0 禁止指定透明activity的方向
				
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
		}
		
		
		// Lollipop and later get sticky immersive full screen with hidden navigation; Jelly Bean
		// up to Lollipop sets a single flag value instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			View view;
		    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	view=getWindow().getDecorView();
		    	view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_FULLSCREEN); //5894
		    } else {
		    	view = getWindow().getDecorView();
		    	view.setSystemUiVisibility(0x00000004); //布局沉浸式
		    }
		} 
		
		// Layout and view ids are looked up by name through ResourceUtil rather than through
		// generated R constants.
		setContentView(ResourceUtil.getLayoutId(this, "bd_container"));
		viewContainer = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "bd_viewcontainer"));
		// The stack must exist before initView runs below, because addView pushes onto it.
		viewStack = new Stack<>();
		
		// On API 28 and later, content may extend into the display cutout on short edges, and
		// these two layout flags replace the system UI flags set earlier.
		if (Build.VERSION.SDK_INT >= 28) { //P允许页面使用刘海区
			WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	        getWindow().setAttributes(lp);

			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
		}
		
		// Registers this activity with the container manager so that dispatched commands can reach
		// it; onDestroy undoes this.
		PlatformManager.getInstance().getContainerManager().setContainer(this);
		
		Intent intent = getIntent();
		// sdk_view_id picks the view: the float view gets its URL from bdp_operate_url, the
		// announce view gets no data, and any other id creates no view.
		int viewId = intent.getIntExtra("sdk_view_id", 0);
		intent.getIntExtra("auto_login_state", 0);
		
		if (ViewType.VT_FloatView.getCode() == viewId)
		{
			String url = getIntent().getStringExtra("bdp_operate_url");
			initView(ViewType.VT_FloatView, url);
		}
		else if (ViewType.VT_AnnounceView.getCode() == viewId)
		{
			initView(ViewType.VT_AnnounceView, null);
		}
		
		// Both receivers stay registered until onDestroy.
		registerCloseReceiver();
		registerChoiceReceiver();
		overridePendingTransition(0, 0);
	}
	
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceivers();
		// Releases the callback registered under the id the launcher passed as sdk_callback_id; 0
		// is used when the extra is absent.
		CallbackRegistry.unregister(getIntent().getIntExtra("sdk_callback_id", 0));
		
		if (currentView != null)
			currentView.onShow();
		
		logger.info("onDestroy");
		clearViewStack();
		
		// Undoes the registration made in onCreate.
		PlatformManager.getInstance().getContainerManager().setContainer(null);
	}

	/**
	 * 反注册广播接收器
	 */
	private void unregisterReceivers() {
		ChoiceDialogReceiver choiceDialogReceiver = this.choiceReceiver;
		
		// The null checks cover receivers that were never created; in this code both are created
		// in onCreate.
		if (null != choiceDialogReceiver) {
			unregisterReceiver(choiceDialogReceiver);
		}
		CloseReceiver closeReceiver = this.closeReceiver;

		if (null != closeReceiver) {
			unregisterReceiver(closeReceiver);
		}
	}

	/**
	 * Shows a chooser built from the texts that registerChoiceReceiver fills in, and first copies
	 * upload_url and json from the intent into the activity.
	 */
	public class ChoiceDialogReceiver extends BroadcastReceiver 
	{
		String title;
		String firstItem;
		String secondItem;
		String negativeText;
		BDContainerActivity activity;
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String upload_url = null;
			
			if (intent != null) {
				upload_url = intent.getStringExtra("upload_url");
				String json_data = intent.getStringExtra("json");
				activity.uploadUrl = upload_url;
				activity.jsonData = json_data;
			}
			// The negative button has no listener, so cancelling only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setItems(new String[]{firstItem, secondItem}, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Item order matches the array, with 0 for the camera entry and 1 for the
					// gallery entry. Each launch uses the same number as its request code, and
					// onActivityResult switches on that code.
					switch (which) 
					{
					case 0:
						activity.launchCamera();
						break;
					case 1:
						activity.launchGallery();
						break;
					}
				}
			}).setNegativeButton(negativeText, null);
			
			builder.show();
		}
		
		
	}
	
	/**
	 * 注册关闭活动的广播接收器
	 */
	private void registerCloseReceiver() 
	{
		closeReceiver = new CloseReceiver();
		IntentFilter closeFilter = new IntentFilter();
		
		closeFilter.addAction(BDContainerActivity.closeAction);
		registerReceiver(closeReceiver, closeFilter);
	}
	
	/**
	 * 注册选择图片的广播接收器: the page's uploadImage asks for a photo from the camera or the
	 * gallery.
	 */
	private void registerChoiceReceiver()
	{
		// The receiver keeps a reference to this activity and to the localized texts, which are
		// looked up once here by resource name.
		choiceReceiver = new ChoiceDialogReceiver();
		choiceReceiver.activity = this;
		choiceReceiver.title = getString(ResourceUtil.getStringId(this, "bd_upload_image_title"));
		choiceReceiver.firstItem = getString(ResourceUtil.getStringId(this, "bd_upload_image_camera"));
		choiceReceiver.secondItem = getString(ResourceUtil.getStringId(this, "bd_upload_image_gallery"));
		choiceReceiver.negativeText = getString(ResourceUtil.getStringId(this, "bd_upload_image_cancel"));
		registerReceiver(choiceReceiver, new IntentFilter(BDContainerActivity.uploadImgAction));
	}

	public class CloseReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			BDContainerActivity.this.finish();
		}
	}
	
	/**
	 * 打开相机
	 */
	private void launchCamera() 
	{
	    String status = Environment.getExternalStorageState();
	    
	    // Runs only with mounted external storage; otherwise nothing starts and no result arrives.
	    if( status.equals(Environment.MEDIA_MOUNTED))
	    {
	        imageDir.mkdir();
	        String name=generateTmpFileName();
	        // photoFile keeps the target path for onActivityResult, because the camera writes to
	        // EXTRA_OUTPUT instead of returning the image in the result intent.
	        photoFile = new File(imageDir, name);
	        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
	        Uri uri = Uri.fromFile(photoFile);
	        Log.i("gp", uri.toString());
	        intent.putExtra( MediaStore.EXTRA_OUTPUT, uri);
	        startActivityForResult(intent, 0);
	    }
	}
	
	private File photoFile;
	/**
	 * Shared cache directory for captured and processed images, taken from
	 * ActivityUtils.imageCachePath.
	 */
	private static final File imageDir=new File(ActivityUtils.imageCachePath);
	/**
	 * 从相册选取
	 */
	private void launchGallery() 
	{
		// Failures to start the picker, such as there being no app to handle it, are swallowed, so
		// the choice then does nothing.
		try
		{
			Intent  intent = new Intent(Intent. ACTION_PICK,   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI  );
	        startActivityForResult(intent, 1 );
		}
		catch (Exception e)
		{
			
		}
	}

	private ChoiceDialogReceiver choiceReceiver;
	private CloseReceiver closeReceiver;

	private String uploadUrl;
	private String jsonData;
	/**
	 * Builds names like tmp_yyyyMMdd_HHmmss.jpg from the current time; the quoted prefix keeps tmp
	 * literal in the pattern, so two captures within one second get the same name.
	 */
	private String generateTmpFileName() {
		String tmpName="tmp";
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format=new SimpleDateFormat("'"+tmpName+"'_yyyyMMdd_HHmmss");
		return format.format(date)+".jpg";
	}

	private Bitmap bitmap;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request 0 reads the file the camera wrote, and
        // request 1 reads the content URI the gallery returned; both then go through
        // loadImageFromUri.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        Uri uri;
        switch(requestCode){
            case 0:
            	if (photoFile==null) {
            		return;
            	}
            	uri=Uri.fromFile(photoFile);
                break;

            case 1:
                uri = data.getData();
                if (uri==null) {
                	return;
                }
                break;

            default: return;
        }
        if (uri!=null) {
        	loadImageFromUri(uri);
		} 
    }

	/**
	 * Decodes twice, first for the bounds only and then with a sample size chosen from the image
	 * and screen sizes, and saves the result to imageDir/tmp.jpg.
	 */
	private void loadImageFromUri(Uri uri) {
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int outerW;
			int outerH;
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
			outerW = opts.outWidth;
			outerH = opts.outHeight;
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			opts.inSampleSize = 1;
			// Pixel count in thousands; for example, a 1000x600 image gives 600.
			int size = outerW * outerH / 1000;
			
			// Only the longer side is compared with the matching screen side. A 4000x3000 photo on
			// a 1080-wide screen gives 4000/1080 = 3 by integer division, times 4 = 12, which the
			// decoder may round down to a power of two. A 1000x600 image fits that screen, but its
			// size of 600 exceeds 500, so the sample size is 4; square images keep 1.
			if (outerW > outerH) {
				if (outerW > screenWidth)
					opts.inSampleSize = (outerW / screenWidth * 4);//先计算图像与屏幕的比，再乘以4
				else if (size > 500)
					opts.inSampleSize = 4;
			} else if (outerW < outerH) {
				if (outerH > screenHeight)
					opts.inSampleSize = (outerH / screenHeight * 4);
				else if (size > 500) {
					opts.inSampleSize = 4;
				}
			}

			// The second pass decodes the actual pixels with the chosen sample size; a null bitmap
			// means the stream could not be decoded, and nothing is saved.
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
			System.gc();
			if (bitmap==null) {
				return;
			}
			imageDir.mkdir();
			// The file name is always the same, so each new image replaces the previous one.
			photoFile = new File(imageDir, "tmp.jpg");
			if (photoFile.exists())
				photoFile.delete();
			try
			{
				FileOutputStream outputStream = new FileOutputStream(
						photoFile);
				this.bitmap.compress(
						Bitmap.CompressFormat.PNG, 50,
						outputStream);
				outputStream.flush();
				outputStream.close();
			}
			catch (Exception e)
			{
			}
			
			onImageSaved();
		}
		catch (Exception e)
		{
			//认为是取消加载。
		}
	}

	private void onImageSaved() {

	}

	public void onUICommand(ViewType sdkViewId, EventType eventType, Object obj, int viewId) {
		
		// ET_BackToLastView is handled here: the view below the top goes back into the container
		// and the top is popped, and with fewer than two views nothing changes. Any other event is
		// recorded in commandId and forwarded unchanged to the container manager.
		if (EventType.ET_BackToLastView == eventType)
		{
			logger.info(viewStack.toString());
			BaseDialogView view = getPreviousView();
			if (view != null)
			{
				viewContainer.removeAllViews();
				viewContainer.addView(view.getContainer());
				popView();
			}
			logger.info(viewStack.toString());
		}
		else
		{
			commandId = viewId;
			PlatformManager.getInstance().getContainerManager().dispatch(sdkViewId, eventType, obj, viewId);
		}
	}

	public void updateView(EventType eventType, Object obj, int viewId) 
	{
		// viewId is matched against view hash codes; ids of 0 or below are rejected before
		// searching, and a view that is not found is only logged.
		if (viewId <= 0)
			return;

		BaseDialogView view = findViewByHash(viewId);
		if (view != null)
			view.bindData(eventType, obj);
		else
			logger.info("update view failed because couldn't find view by viewid");
	}

	public void addView(Object obj, BaseDialogView view) {
		
		// Sets the view's data before attaching its container, which replaces whatever was shown.
		// A view without a container finishes the activity, yet it is still pushed.
		view.setData(obj);
		viewContainer.removeAllViews();
		if (view.getContainer() != null)
			viewContainer.addView(view.getContainer());
		else
			finish();
		pushView(view);
	}

}
