/*
 * Shows one photo at a time from the paths in the launching intent, decoding each on a single
 * background thread and passing the bitmap to the main thread through ResultHandler.
 * loadCurrentImage shows a spinner and submits a BitmapDecodeTask. The task downsamples the file,
 * scales it to screen width by 16:9 and posts message 10, which hides the spinner and shows the
 * image. Horizontal swipes over 50 px cancel the pending decode and move one place in the list.
 * Back and onDestroy shut the executor down, waiting up to 500 ms before interrupting it.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.common.GlobalApp;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.dravivia.icam.sportdv.app.common.DebugLog;

/*
* Shows photos from a list of file paths; swipe left or right to move between them
 */
public class ImageShowActivity extends Activity{
	
	private ArrayList<String> filePaths ;
	private ImageView imageView ;
	private ImageButton backButton ,shareButton;
	private TextView titleText;
	private Handler resultHandler;
	private ProgressDialog progressDialog;
	private int currentPosition  ;
	private ExecutorService executor;
	private Future<Object> decodeFuture;
	private int count = 0 ;
	float startX = 0.0F;
	float endX = 0.0F;
	float startY = 0.0F;
	float endY = 0.0F;
	private String currentPath ;


    /**
     * Despite their names, width holds the image height and height its width, and each is compared
     * with the matching required size. The result is the largest power of two that keeps both
     * halved sides above the target. Example: 4000x3000 for 1920x1080 gives halves 2000 and 1500;
     * 1 grows to 2, then 750 is not above 1080, so 2 is returned.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outHeight;
        int height = options.outWidth;
        int inSampleSize = 1;
 
        if (width > reqHeight || height > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
 
            while ((halfWidth / inSampleSize) > reqHeight
                    && (halfHeight / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
 
        return inSampleSize;
    }
	
	/**
	 * Scales to exactly the given size, ignoring the aspect ratio, and recycles the source when a
	 * new bitmap was made, so callers must not use originBitmap afterwards.
	 */
	public Bitmap scaleBitmap(Bitmap originBitmap, int maxWidth, int maxHeight) {
        Bitmap newBM = Bitmap.createScaledBitmap(originBitmap, maxWidth, maxHeight, false);
        if (originBitmap != newBM) {
            originBitmap.recycle();
        }
        return newBM;
    }
	
	public Bitmap decodeSampledBitmap(String pathName, int maxWidth,
            int maxHeight) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, which calculateSampleSize needs before the
        // real decode.
        BitmapFactory.decodeFile(pathName, opts);
        opts.inSampleSize = calculateSampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        final Bitmap unscaledBitmap = BitmapFactory.decodeFile(pathName, opts);
        // An unreadable file gives null here, and the handler then shows no image.
        if(unscaledBitmap == null) return null;
        return scaleBitmap(unscaledBitmap, maxWidth, maxHeight);
    }
	
	@Override
	protected void onDestroy() {
		if(null != executor) {
			executor.shutdown();
			try {
				// Waits up to 500 ms for a running decode, then interrupts it.
				if(!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
					executor.shutdownNow();
				}
			} catch (InterruptedException e) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Drops any queued result so a late decode doesn't update the views of a destroyed
		// activity.
		resultHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	public void loadCurrentImage(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(2131689890));
        progressDialog.setCancelable(false);
        progressDialog.show();
		// A new task is submitted only when there is no decode pending; swipes cancel the previous
		// future first, so they always get a fresh task.
		if(decodeFuture == null || decodeFuture.isDone() || decodeFuture.isCancelled()) {
			DebugLog.log("[Normal] -- PbPhotoActivity", "new bitMapFuture ");
			decodeFuture = executor.submit(new BitmapDecodeTask(filePaths.get(currentPosition)), null);
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can touch the views.
	 */
	private class ResultHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10:
				// The dialog is cleared in onDestroy, so a result arriving afterwards is dropped.
				if(progressDialog == null) break;
				if(progressDialog!=null &&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				titleText.setText(currentPath);
				Bitmap bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				imageView.invalidate();
				imageView.postInvalidate();
				break;
			default:
				break;
			}
		}
		
	}
	
	public class BitmapDecodeTask implements Runnable {
		private String path;

		public BitmapDecodeTask(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// currentPath is set when decoding starts, so the title and the share button follow
			// the file being decoded before it is shown.
			currentPath  = path;
			// The target size is the screen width by 16:9 tall. Example: 1920 gives 1920x1080.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			Bitmap bitmap =  decodeSampledBitmap(path, screenWidth, screenWidth*9/16);
			Message msg = new Message();
			msg.what = 10;
			msg.obj = bitmap;
			resultHandler.sendMessage(msg);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
		getWindow().getDecorView().setSystemUiVisibility(0);
		setContentView(2131492897);
		imageView = (ImageView)findViewById(2131296803);
		titleText = (TextView)findViewById(2131296747);
		backButton = (ImageButton)findViewById(2131296547);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(executor != null) {
					executor.shutdown();
					try {
						if(!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
							executor.shutdownNow();
						}
					} catch (InterruptedException e) {
						executor.shutdownNow();
						Thread.currentThread().interrupt();
					}
				}
				ImageShowActivity.this.finish();
			}
		});
		resultHandler = new ResultHandler();
		executor = Executors.newSingleThreadExecutor();
		// count stays 0 when the intent carries no path list.
		filePaths = getIntent().getStringArrayListExtra("file_path");
		if(filePaths!=null){
			count = filePaths.size();
		}
		currentPosition = getIntent().getIntExtra("current_position", -1);
		titleText.setText(filePaths.get(currentPosition));
		loadCurrentImage();
		shareButton = (ImageButton) findViewById(2131297067);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri imageUri = Uri.fromFile(new File(currentPath));
	        	Intent shareIntent = new Intent();
	        	shareIntent.setAction(Intent.ACTION_SEND);
	        	shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	        	shareIntent.setType("image/*");
	        	startActivity(Intent.createChooser(shareIntent, getResources().getString(2131690441)));
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//判断并触发左右滑动事件，50位临界点 
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			//手指按下时此方法执行
			startX = event.getX();
			startY = event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			//手指抬起时触发
			endX = event.getX();
			endY = event.getY();
			// More than 50 px of vertical movement in either direction cancels the swipe.
			if((startY-endY > 50) || (endY-startY >50)){
				//Nothing to do
			}else{
				if((startX-endX)>50){
					//向左移动
					if(decodeFuture != null) {
						decodeFuture.cancel(true);
					}
					// Left swipe moves to the next photo; at the last one the position stays and
					// the same image reloads. Example: count 5, position 4 stays 4.
					if(currentPosition < 0 || currentPosition >= count-1){
						
					}else{
						currentPosition = currentPosition+1;
					}
					loadCurrentImage();
				}else if((endX-startX)>50){
					//向右移动
					if(decodeFuture != null) {
						decodeFuture.cancel(true);
					}
	                // Right swipe moves to the previous photo; at position 0 it stays there and
	                // reloads.
	                if(currentPosition <=0 || currentPosition > count-1){
						
					}else{
						currentPosition = currentPosition-1;
					}
	                loadCurrentImage();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
}
