/*
 * Lets the user pick a video through the system chooser and hands the chosen file to FFmpegKit for
 * compression, or records a cancel or error status in FFmpegKit instead. onCreate locks the
 * current orientation and opens the chooser. onActivityResult checks the result, resolves the
 * returned Uri to a file path with FileUtils, filters by extension, passes metadata on through
 * getVideoInfo and then calls compress. The firstTimeShow flag and onResume together close the
 * activity the next time it comes back into view. _instance exposes the live activity statically
 * until onDestroy clears it.
 */
package com.pridanex.cos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.pridanex.base.R;

import java.io.File;

import javax.xml.transform.Result;

public class PickVideoActivity extends Activity implements SurfaceHolder.Callback {

	private static final long VIBRATE_DURATION = 200L;
	private static final int FLAG_REQUEST_SYSTEM_IMAGE = 0;
	private static final int FLAG_REQUEST_CAMERA_IMAGE = 1;
	private static final int FLAG_REQUEST_CAMERA_VIDEO = 2;
	private boolean firstTimeShow = false;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction; volatile makes the latest write visible to readers on other threads.
	 */
	public static volatile PickVideoActivity _instance = null;

	public static PickVideoActivity getInstance() {
		return _instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		setContentView(R.layout.video_picker_activity);
		// Locks the activity to whichever of portrait or landscape the device is in at creation
		// time.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 强制横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// 只在首次显示时打开选择器，之后回到此界面即关闭
		firstTimeShow = true;
		doPickImageFromSystem();
	}

	private void doPickImageFromSystem() {
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);// 4.4以前
			intent.setType("video/*");
		} else {// 4.4以后
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("video/*");
		}

		startActivityForResult(Intent.createChooser(intent, "选择视频"), FLAG_REQUEST_CAMERA_VIDEO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume follows onCreate and only clears the flag. Any later resume, such as
		// returning from the chooser, finishes the activity, because onActivityResult is delivered
		// before onResume.
		if (firstTimeShow == false) {
			finish();
		}
		firstTimeShow = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		_instance = null;
		super.onDestroy();
	}

	/**
	 * Ignores both arguments and only closes the activity.
	 */
	public void handleDecode(final Result result, Bitmap barcode) {

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records STATUS_USER_CANCEL in FFmpegKit before closing; the key event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FFmpegKit.getInstance().setStatus(CompressVideoStatus.STATUS_USER_CANCEL);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick records STATUS_USER_CANCEL and returns without calling
		// finish(). The activity then closes in the onResume that follows this callback.
		if (resultCode != RESULT_OK) {
			Log.i("info", "onActivityResult resultCode != RESULT_OK");
			FFmpegKit.getInstance().setStatus(CompressVideoStatus.STATUS_USER_CANCEL);
			return;
		}

		if (requestCode != FLAG_REQUEST_CAMERA_VIDEO) {
			Log.i("info", "onActivityResult requestCode != FLAG_REQUEST_CAMERA_VIDEO");
			FFmpegKit.getInstance().setStatus(CompressVideoStatus.WRONG_FILE_PROP);
			finish();
			return;
		}

			String inPath = null;
			try {
				// The call sits inside the try, so a null data Intent or a Uri that FileUtils
				// cannot resolve leaves inPath null and takes the ERROR_FILE_NOT_EXIST branch.
				inPath = FileUtils.getPath(this, data.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (inPath == null) {
				Log.i("info", "videoPath == null");
				FFmpegKit.getInstance().setStatus(CompressVideoStatus.ERROR_FILE_NOT_EXIST);
				finish();
				return;
			}

			// The check is case-sensitive and looks only at the end of the path, so "clip.MP4"
			// ends as WRONG_FILE_TYPE.
			if(inPath.endsWith(".mp4")||inPath.endsWith(".mov")||
					inPath.endsWith(".avi")||inPath.endsWith(".rmvb")||inPath.endsWith(".mpeg")){
			}else {
				FFmpegKit.getInstance().setStatus(CompressVideoStatus.WRONG_FILE_TYPE);
				finish();
				return;
			}    	
			
			Log.i("info", "inPath: " + inPath);
			// setVideoInfo is reached before compress starts. If probing fails, getVideoInfo only
			// logs and compress still runs.
			getVideoInfo(inPath);
	        FFmpegKit.getInstance().compress(inPath);

	        finish();
	}
	
    /**
     * 获取视频的时长、分辨率等信息
     * @param filePath
     */
    private void getVideoInfo(final String filePath) {
    	// Only an existing regular file is probed. Its size is divided by 1000, so 2,500,000 bytes
    	// is reported as 2500 KB.
    	File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            long videoSize =  file.length();// 视频文件的大小 字节
            long videoSizeKB = videoSize / 1000;
        	
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // Uri.parse on a plain path gives a Uri with no scheme, which
                // setDataSource(Context, Uri) opens as a local file path.
                mmr.setDataSource(this, Uri.parse(filePath));
                String width =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//像素宽
                String height =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//像素高
                String rotation =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//视频旋转方向
                String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);//比特率(常量)
                String hasVideo =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);//是否有视频(常量)
                String duration =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)
                // Duration is in milliseconds and integer division drops the remainder, so 65,800
                // ms becomes 65 s.
                long time = Long.valueOf(duration)/1000;
                Log.d("FFmpegLog LOGCAT", "视频 width: " + width + " height: "+ height + " duration: " + time+"s" + " sizeKB: " + videoSizeKB + " hasVideo: " + hasVideo + " bitrate: "  + bitrate + " hasVideo: " + hasVideo);
                // Width and height are passed as the retriever reports them; rotation is only
                // logged and never applied.
                FFmpegKit.getInstance().setVideoInfo((int)time, (int)videoSizeKB, Integer.parseInt(width), Integer.parseInt(height));
            } catch (IllegalArgumentException ex) {
            	ex.printStackTrace();
            } catch (IllegalStateException ex) {
            	ex.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed after success and after either
                    // caught exception.
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("FFmpegLog LOGCAT", "文件不存在！"+filePath);
        }
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Rewinds the player to the start when playback completes.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
