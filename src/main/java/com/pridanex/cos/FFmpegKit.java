/*
 * Lets a Cocos2d-x game pick a video, decide whether and how to shrink it, and transcode it with a
 * bundled native ffmpeg, reporting each stage to the game through CosKit callbacks. One shared
 * instance, built by getInstance from the current game activity, holds the per-run state: status,
 * source duration, size and dimensions, progress counters, worker thread and output path.
 * pick_video resets that state and opens the picker once permissions are granted. compress relies
 * on values stored earlier by setVideoInfo and either finishes at once or starts doCompressVideo,
 * whose native run reports seconds through the static onProgress until it ends or cancel stops it.
 * Static fields hold the size limit and encoding presets shared by every run.
 */
package com.pridanex.cos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;
import com.pridanex.utils.PermissionsUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class FFmpegKit {

	private Context context;
	private static final String TAG = "FFMPEG_KIT";

	static {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("avcodec-58");
		System.loadLibrary("avdevice-58");
		System.loadLibrary("avfilter-7");
		System.loadLibrary("avformat-58");
		System.loadLibrary("avutil-56");
		System.loadLibrary("swresample-3");
		System.loadLibrary("swscale-5");
	}

	/**
	 * Created lazily by getInstance and kept for the rest of the process.
	 */
	private static FFmpegKit _instance = null;

	public FFmpegKit(Context c){
		context = c;
	}

	/**
	 * The first call needs the activity from Cocos2dxHelper to exist and to be a
	 * CocosBaseActivity. FileUtils.initProvider runs only when the instance is created.
	 */
	public static FFmpegKit getInstance() {
		if (_instance == null) {
			CocosBaseActivity activity = (CocosBaseActivity) Cocos2dxHelper.getActivity();
			_instance = new FFmpegKit(activity);
			FileUtils.initProvider();
		}
		return _instance;
	}

	/**
	 * Sets a version flag on the script side, then empties and recreates the compression dir, then
	 * deletes the FileUtils document cache dir; each step's failure is caught so the later steps
	 * still run.
	 */
	public void init_environment(){
		try {
			String callJsFunStr =
					"window._pridanex_ffmpeg_version = 1;";
			AppHelper.callJsFun(callJsFunStr);
		} catch (Exception e) {
			Log.e(TAG, "FFmpegKit init_environment error: " + e.toString());
		}

		String tempDir = getTempDir();
		File file = new File(tempDir);
		try {
			AppHelper.recursionDeleteFile(file);
		} catch (Exception e) {
			Log.d(TAG, "createCacheDir " + e.toString());
		} finally {
			// Done in finally so the compression dir exists again even when the recursive delete
			// throws partway through.
			File file2 = new File(tempDir);
			if (!file2.exists()) {
				file2.mkdirs();
			}
		}

		File createFile = FileUtils.getDocumentCacheDir(context);
		try {
			AppHelper.recursionDeleteFile(createFile);
		} catch (Exception e) {
		}
		// Called again so the compression dir exists whatever the second delete removed.
		createCacheDir();
	}

	public void createCacheDir(){
		String tempDir = getTempDir();
		File file = new File(tempDir);
		Log.d(TAG, "createCacheDir: " + file.toString());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Chooses the app cache dir (true) or the app's external files dir (false) for later
	 * getTempDir calls; a path already stored in mCmprsdFilePath keeps its old location.
	 */
	public void initCacheConfig(boolean v){
		mUseDefaultDir = v;
		createCacheDir();

		Log.d(TAG, "initCacheConfig" + " mUseDefaultDir: " +  mUseDefaultDir + " tempDir: " + getTempDir());
	}

	private boolean mUseDefaultDir = true;
	public final String COMPRESSING_CACHE_DIR = "cmprs_cache";
	/**
	 * The result is rebuilt from mUseDefaultDir on every call, e.g. <cacheDir>/cmprs_cache by
	 * default.
	 */
	public String getTempDir(){
		if(mUseDefaultDir){
			return context.getCacheDir() + File.separator + COMPRESSING_CACHE_DIR;
		}

		return context.getExternalFilesDir(null) + File.separator + COMPRESSING_CACHE_DIR;
	}

	/**
	 * Assigns the idle status directly rather than through setStatus, so no callback is sent. It
	 * also zeroes the counters that updateProgressTime accumulates.
	 */
	public void reset(){
		mStatus = CompressVideoStatus.STATUS_IDLE;
		mTotalSec = 0;
		mFileSizeKb = 0;

		mVideoWidth = 0;
		mVideoHeight = 0;
		mCmprsTotalSec = 0;
		mCurCmprsSec = 0;

		mCmprsdFilePath = null;
	}

	//压缩状态
	private int mStatus = CompressVideoStatus.STATUS_IDLE;

	/**
	 * Stores the status and sends one callback whose type groups statuses: "cancel", "prepare" for
	 * idle, pick and resave, and "compressing" for everything else, including finished and error
	 * statuses.
	 */
	public void setStatus(int s){
		mStatus = s;
		try {
			JSONObject options = new JSONObject();
			options.put("status", mStatus);
			String type = "";
			if (mStatus == CompressVideoStatus.STATUS_USER_CANCEL){
				type = "cancel";
			} else if(mStatus == CompressVideoStatus.STATUS_IDLE || mStatus == CompressVideoStatus.STATUS_PICK_VIDEO || mStatus == CompressVideoStatus.STATUS_RESAVE_VIDEO){
				type = "prepare";
			} else {
				type = "compressing";
			}

			options.put("type", type);

			// The path is sent only with the finished status, so mCmprsdFilePath must be set
			// before this status is passed in, as compress does on both of its finishing paths.
			if(mStatus == CompressVideoStatus.STATUS_FINISHED){
				options.put("path", mCmprsdFilePath);
				Log.d(TAG, "结束，压缩文件路径为: " + mCmprsdFilePath);
			}

			// A negative status other than user cancel is passed as the error code. Cancel and
			// every non-negative status pass 0, so the game tells a cancel apart only by its type.
			int state = (mStatus < 0 && mStatus != CompressVideoStatus.STATUS_USER_CANCEL) ?
					mStatus :
					0;
			CosKit.getInstance().onCallback(state, getStatusDescription(), options);
		} catch (Exception e) {
			Log.e(TAG, "FFmpegKit onCallback error: " + e.toString());
		}
	}

	// status < 0 表示相应的错误
	private String getStatusDescription(){
		// Describes the current mStatus; a value missing from the switch gives "unknown status".
		switch (mStatus){
			case CompressVideoStatus.STATUS_IDLE:
				return "空闲状态";
			case CompressVideoStatus.STATUS_USER_CANCEL:
				return "用户取消";
			case CompressVideoStatus.ERROR_FILE_NOT_EXIST:
				return "文件不存在";
			case CompressVideoStatus.ERROR_SIZE_TOO_LARGE:
				return "文件太大";
			case CompressVideoStatus.WRONG_FILE_TYPE:
				return "不是视频文件";
			case CompressVideoStatus.WRONG_FILE_PROP:
				return "不支持的文件属性";
			case CompressVideoStatus.RESAVE_FILE_ERROR:
				return "转存视频失败";
			case CompressVideoStatus.NO_PERMISSION:
				return "没有权限";
			case CompressVideoStatus.UNKNOW_ERROR:
				return "未知错误";
			case CompressVideoStatus.STATUS_PICK_VIDEO:
				return "选取视频";
			case CompressVideoStatus.STATUS_RESAVE_VIDEO:
				return "转存视频";
			case CompressVideoStatus.STATUS_COMPRESSING:
				return "视频压缩中";
			case CompressVideoStatus.STATUS_FINISHED:
				return "视频压缩完成";
		}

		return "unknown status";
	}

	//安卓获取的视频属性
	//视频总时长 s
	private int mTotalSec = 0;
	//文件总长度 Kb
	private int mFileSizeKb = 0;

	/**
	 * Takes duration in seconds, size in KB and the source width and height, which compress later
	 * reads. Unlike setStatus, the code sent here passes any negative status through unchanged,
	 * cancel included.
	 */
	public void setVideoInfo(int t, int s, int sw, int sh){
		mTotalSec = t;
		mFileSizeKb = s;
		mVideoWidth = sw;
		mVideoHeight = sh;

		try {
			JSONObject options = new JSONObject();
			options.put("type", "set_info");
			options.put("duration", mTotalSec);
			options.put("file_size_kb", mFileSizeKb);
			options.put("video_width", mVideoWidth);
			options.put("video_height", mVideoHeight);
			CosKit.getInstance().onCallback(((mStatus < 0 ? mStatus : 0)), getStatusDescription(), options);
		} catch (Exception e) {
			Log.e(TAG, "CosKit onCallback error: " + e.toString());
		}
	}

	/**
	 * Native code reports the seconds reached in the current pass. A report of 0 is taken as the
	 * start of a new pass, so the previous pass's seconds move into mCmprsTotalSec. Example:
	 * reports 10, 20, 0, 5 with mTotalSec 30 give 25 seconds and 2500 / 30.1 = 83 percent.
	 */
	private void updateProgressTime(int sec){
		if(sec == 0){
			mCmprsTotalSec += mCurCmprsSec;
		}
		mCurCmprsSec = sec;
		Log.d(TAG, "FFmpegKit time: " + (mCmprsTotalSec + mCurCmprsSec) + "/" + mTotalSec);

		// The added 0.1 keeps the divisor above zero when the duration is 0. In that case one
		// second already gives 1000, which the next line caps at 100.
		int percent = (int) (((mCmprsTotalSec + mCurCmprsSec) * 100) / (mTotalSec + 0.1f));
		percent = percent > 100 ? 100 : percent;

		// Counters are updated in every state, but a progress callback is sent only while
		// compressing, so reports arriving after a cancel stay silent.
		if(mStatus != CompressVideoStatus.STATUS_COMPRESSING){
			return;
		}

		try {
			JSONObject options = new JSONObject();
			options.put("type", "compressing");
			options.put("status", mStatus);
			options.put("percent", percent);
			CosKit.getInstance().onCallback(((mStatus < 0 ? mStatus : 0)), getStatusDescription(), options);
		} catch (Exception e) {
			Log.e(TAG, "CosKit onCallback error: " + e.toString());
		}
	}

	//原视频的长宽
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	//压缩的总时长
	private int mCmprsTotalSec = 0;
	//当前压缩进度
	private int mCurCmprsSec = 0;
	/**
	 * Builds the command and starts the AsyncTask; cancel interrupts it.
	 */
	private Thread mCompressThread;

	//压缩后的文件路径
	private String mCmprsdFilePath = null;

	/**
	 * Returns at once. Building the command, setting the compressing status and starting execute
	 * all happen on a new thread.
	 */
	public void doCompressVideo(final String _inPath, final String _outPath, final long w, final long h, final int bitRate) {
		FFmpegKit.logParams();

		Runnable compressRunnable = new Runnable() {
			@Override
			public void run() {

				StringBuilder commandBuilder = new StringBuilder(10);
				String inPathBase64 = new String(Base64.encode(_inPath.getBytes(), Base64.NO_WRAP));
				String outPathBase64 = new String(Base64.encode(_outPath.getBytes(), Base64.NO_WRAP));

				commandBuilder.append("ffmpeg");
				commandBuilder.append(" ");

				// -y makes ffmpeg overwrite an existing output file without prompting, which a
				// reused name in the temp dir would otherwise hit.
				commandBuilder.append("-y");
				commandBuilder.append(" ");

				commandBuilder.append("-i");
				commandBuilder.append(" ");
				commandBuilder.append("base64String" + inPathBase64);
				commandBuilder.append(" ");

				// A preset only replaces the built options when it is longer than five characters.
				// Otherwise, e.g. w=1280, h=720, bitRate=3100 gives "-s 1280x720 -b 3100k -vcodec
				// h264 -c:a copy -c:s copy", with audio and subtitles copied unchanged.
				if (FFmpegKit.DIRECT_COMPRESS_COMMAND != null && FFmpegKit.DIRECT_COMPRESS_COMMAND.length() > 5) {
					commandBuilder.append(FFmpegKit.DIRECT_COMPRESS_COMMAND);
					commandBuilder.append(" ");
				} else {
					commandBuilder.append("-s " + w + "x" + h + " -b " + bitRate + "k -vcodec h264 -c:a copy -c:s copy");
					commandBuilder.append(" ");
				}

				commandBuilder.append("base64String" + outPathBase64);
				commandBuilder.append(" ");

				Log.d("FFmpegLog LOGCAT", "FFmpeg 命令行 " + commandBuilder.toString());

				// String.split drops trailing empty strings, so the final space adds no empty
				// argument.
				String[] command = commandBuilder.toString().split(" ");

				// 路径以 base64 传入，避免路径中的空格被拆分，拆分后再还原
				for (int i = 0; i < command.length; i++) {
					if (command[i].startsWith("base64String")) {
						try {
							// If decoding fails, the token is left in its prefixed form.
							command[i] = new String(Base64.decode(command[i].substring("base64String".length()), Base64.NO_WRAP));
						} catch (Exception e) {
						}
					}
				}

				// Set before execute so that progress callbacks and cancel are accepted from this
				// point on.
				setStatus(CompressVideoStatus.STATUS_COMPRESSING);

				FFmpegKit.execute(command, new FFmpegKit.KitInterface() {
					@Override
					public void onStart() {
						Log.d("FFmpegLog LOGCAT", "FFmpeg 命令行开始执行了...");
					}

					@Override
					public void onProgress(int progress) {
						Log.d("FFmpegLog LOGCAT", "done com" + "FFmpeg 命令行执行进度..." + progress);
					}

					@Override
					public void onEnd(int result) {
						Log.d("FFmpegLog LOGCAT", "FFmpeg 命令行执行完成... mStatus: " + mStatus);
						// Only a run still in state 3 is marked finished, so a cancel (status -1)
						// made while ffmpeg ran is not overwritten by a completion with a path. A
						// failed run reports -8 instead.
						if(mStatus == CompressVideoStatus.STATUS_COMPRESSING){
							setStatus(result == 0 ? CompressVideoStatus.STATUS_FINISHED : CompressVideoStatus.UNKNOW_ERROR);
						}
					}
				});
			}
		};

		mCompressThread = new Thread(compressRunnable);
		mCompressThread.start();
	}


	/**
	 * run takes an argv-style array whose first element is "ffmpeg" and returns ffmpeg's result,
	 * which onEnd treats as success only when it is 0. quit asks a running command to stop.
	 */
	public static native int run(String[] cmd);
	public static native int quit();

	/**
	 * Runs the command on the caller's thread. An Exception from run is logged and 0 is returned,
	 * the same value as success.
	 */
	public static int execute(String[] params) {
		int res = 0;
		try {
			res = FFmpegKit.run(params);
		} catch (Exception e) {
			Log.d(TAG, "FFmpegKit execute Exception " + e.toString());
		}

		return res;
	}

	/**
	 * Callbacks for the asynchronous execute: onStart before run, and onEnd with run's return
	 * value.
	 */
	public interface KitInterface{
		public void onStart();
		public void onProgress(int time);
		public void onEnd(int res);
	}

	/**
	 * AsyncTask.execute uses a serial executor, so a second command queues until the first native
	 * run returns. onStart comes from onPreExecute and onEnd from onPostExecute; run itself runs
	 * in doInBackground.
	 */
	public static void execute(String[] cmd, final KitInterface kitIntenrface) {
		AsyncTask<String[], Integer, Integer> asyn = new AsyncTask<String[], Integer, Integer>(){

			@Override
			protected void onPreExecute() {
				if(kitIntenrface != null){
					kitIntenrface.onStart();
				}
			}

			@Override
			protected Integer doInBackground(String[]... params) {
				return FFmpegKit.run(params[0]);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				if(kitIntenrface != null){
					kitIntenrface.onProgress(values[0]);
				}
			}

			@Override
			protected void onPostExecute(Integer integer) {
				if(kitIntenrface != null){
					kitIntenrface.onEnd(integer);
				}
			}
		};

		asyn.execute(cmd);
	}

	/**
	 * 原生侧回调当前压缩到的秒数，用于更新压缩进度
	 */
	public static void onProgress(int timeS){
		// Called from the native side, which is why it is static and goes through the shared
		// instance.
		FFmpegKit.getInstance().updateProgressTime(timeS);
	}

	/**
	 * Shared across pick_video calls, so each call cancels the previous timer before it may
	 * schedule a new one.
	 */
	static Timer checkPermissionTimer;
	static TimerTask checkTimerTask;
	static Boolean checkPermission;

	/**
	 * Resets run state, then works on the UI thread. If camera and storage permissions are already
	 * held, it opens PickVideoActivity with request code 0. Otherwise it requests them and polls
	 * until the activity is in the foreground to decide.
	 */
	public static void pick_video(){
		getInstance().reset();

		final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//如果没有权限，先去申请权限
				final CocosBaseActivity act = (CocosBaseActivity) activity;
				final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
				Boolean isLacking = PermissionsUtils.lacksPermissions(act,PERMISSIONS);
				Log.i("pridanex","获取权限:"+isLacking);
				// A poll left by an earlier call ends here, so only this call's picker opens.
				if (checkPermissionTimer != null) checkPermissionTimer.cancel();
				if(isLacking){
					Log.i("pridanex","没有获取到权限啊");
					PermissionsUtils.checkPermissions(act,PERMISSIONS);
					checkPermissionTimer = new Timer();
					checkTimerTask = new TimerTask() {
						@Override
						public void run() {
							Boolean isLacking = PermissionsUtils.lacksPermissions(activity,PERMISSIONS);
							if(CocosBaseActivity.isForeground){
								if(isLacking){
									checkTimerTask.cancel();
									checkPermissionTimer.cancel();
									FFmpegKit.getInstance().setStatus(CompressVideoStatus.NO_PERMISSION);

									//没有权限，弹出权限设置框
									activity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											act.showMissingPermissionDialog("请点击 \"设置\"-\"权限\" -\"相机\"");
										}
									});
								} else {
									checkTimerTask.cancel();
									checkPermissionTimer.cancel();
									FFmpegKit.getInstance().createCacheDir();
									Intent intent = new Intent();
									intent.setClass(activity, com.pridanex.cos.PickVideoActivity.class);
									try{
										// The pick status is sent before the activity starts. If
										// starting it throws, the error is only logged and the
										// status stays at picking.
										FFmpegKit.getInstance().setStatus(CompressVideoStatus.STATUS_PICK_VIDEO);
										activity.startActivityForResult(intent, 0);
									}catch (Exception e){
										Log.v("pridanex-android","Can not find:" + "com.pridanex.cos.PickVideoActivity " + e);
									}
								}
							}
						}
					};
					// The first check comes after 500 ms and then every second. A tick while the
					// activity is not in the foreground does nothing, so the first foreground tick
					// decides between the permission error and opening the picker, and then stops
					// the timer.
					checkPermissionTimer.schedule(checkTimerTask,500,1000);
				} else{
					FFmpegKit.getInstance().createCacheDir();
					Intent intent = new Intent();
					intent.setClass(activity, com.pridanex.cos.PickVideoActivity.class);
					try{
						FFmpegKit.getInstance().setStatus(CompressVideoStatus.STATUS_PICK_VIDEO);
						activity.startActivityForResult(intent, 0);
					}catch (Exception e){
						Log.v("pridanex-android","Can not find:" + "com.pridanex.cos.PickVideoActivity " + e);
					}
				}
			}
		});
	}

	//设置最大文件大小和压缩参数,单位： Kb
	static int MAX_FILE_SIZE_KB = 150000;
	/**
	 * Despite the names, these hold whatever high and low presets setCompressParamsMaxSizeKb last
	 * set. The dimensions are doubles and are compared against int width × height products in
	 * compress.
	 */
	static int BIT_RATE_FOR_1080P = 5100;
	static double VIDEO_WIDTH_1080P = 1920;
	static double VIDEO_HEIGHT_1080P = 1080;
	static int BIT_RATE_FOR_720P = 3100;
	static double VIDEO_WIDTH_720P = 1080;
	static double VIDEO_HEIGHT_720P = 720;
	static String DIRECT_COMPRESS_COMMAND = null;

	/**
	 * 设置视频压缩参数
	 * @param size 	文件大小 Kb
	 * @param bitRateHD 最高质量 bit率
	 * @param videoWidthHD 最高质量压缩后宽
	 * @param videoHeightHD 最高质量压缩后高
	 * @param bitRateLD 最低质量 bit率
	 * @param videoWidthLD 最低质量压缩后宽
	 * @param videoHeightLD 最低质量压缩后高
	 * @param _compressCommand 直接指定的 FFmpeg 压缩参数(插入在输入文件和输出文件路径之间)
	 */
	public static void setCompressParamsMaxSizeKb(String size, String bitRateHD, String videoWidthHD, String videoHeightHD, String bitRateLD, String videoWidthLD, String videoHeightLD, String _compressCommand){
		// Values are parsed in order. If any one fails, resetParams also discards those already
		// assigned, so the whole set, including the direct command, falls back to defaults. For
		// example, a bad bitRateLD resets the already-set high-quality values too.
		try {
			MAX_FILE_SIZE_KB = Integer.parseInt(size);
			BIT_RATE_FOR_1080P = Integer.parseInt(bitRateHD);
			VIDEO_WIDTH_1080P = Double.parseDouble(videoWidthHD);
			VIDEO_HEIGHT_1080P = Double.parseDouble(videoHeightHD);

			BIT_RATE_FOR_720P = Integer.parseInt(bitRateLD);
			VIDEO_WIDTH_720P = Double.parseDouble(videoWidthLD);
			VIDEO_HEIGHT_720P = Double.parseDouble(videoHeightLD);

			DIRECT_COMPRESS_COMMAND = _compressCommand;
		} catch (Exception e) {
			Log.d(TAG, "FFmpegKit.java" + " setCompressParamsMaxSizeKb" + " 出错了");
			FFmpegKit.resetParams();
		}
	}

	//重置参数
	public static void resetParams() {
		MAX_FILE_SIZE_KB = 150000;
		DIRECT_COMPRESS_COMMAND = null;

		BIT_RATE_FOR_1080P = 5100;
		VIDEO_WIDTH_1080P = 1920;
		VIDEO_HEIGHT_1080P = 1080;

		BIT_RATE_FOR_720P = 3100;
		VIDEO_WIDTH_720P = 1080;
		VIDEO_HEIGHT_720P = 720;
	}

	//打印压缩参数
	public static void logParams(){
		Log.d(TAG, "MAX_FILE_SIZE_KB: " + MAX_FILE_SIZE_KB + " DIRECT_COMPRESS_COMMAND: " + DIRECT_COMPRESS_COMMAND
				+ " BIT_RATE_FOR_1080P: " + BIT_RATE_FOR_1080P + " VIDEO_WIDTH_1080P: " + VIDEO_WIDTH_1080P + " VIDEO_HEIGHT_1080P: " + VIDEO_HEIGHT_1080P
				+ " BIT_RATE_FOR_720P: " + BIT_RATE_FOR_720P + " VIDEO_WIDTH_720P: " + VIDEO_WIDTH_720P + " VIDEO_HEIGHT_720P: " + VIDEO_HEIGHT_720P
		);
	}

	/**
	 * 传入文件路径开始压缩
	 * @param inPath 输入文件路径
	 */
	public void compress(final String inPath){
		// Works from the size and duration stored by setVideoInfo. With defaults, a 200000 KB, 100
		// s file exceeds the 150000 KB limit, 637 × 100 fits below it, and it gets 5100k. A file
		// under the limit that uses more than 637 KB per second is also recompressed at 5100k.
		// Anything lighter finishes at once, with the input as the result.
		File videoFile = new File(inPath);
		if(videoFile.exists() && videoFile.isFile()){
			long videoWidth = 0;
			long videoHeight = 0;
			int bitRate1080 = BIT_RATE_FOR_1080P;
			int bitRate720 = BIT_RATE_FOR_720P;
			// Integer division turns a kbit/s rate into KB per second, e.g. 5100 / 8 = 637;
			// multiplied by the seconds it gives the expected output size.
			int minSizePerSec1080 = bitRate1080 / 8;//单位k  每秒约 640k
			int minSizePerSec720 = bitRate720 / 8;//单位k  每秒约 387k
			int finalBitRate = 0;

			//开始计算压缩参数
			if(mFileSizeKb >= MAX_FILE_SIZE_KB){
				// Only the high preset is tried first; if its projected size still reaches the
				// limit, the low preset is tried, and if that fails as well the file is rejected
				// as too large.
				if(minSizePerSec1080 * mTotalSec < MAX_FILE_SIZE_KB){
					finalBitRate = bitRate1080;
					if(mVideoWidth * mVideoHeight > VIDEO_WIDTH_1080P * VIDEO_HEIGHT_1080P){
						// Scales so the shorter side equals the preset height, keeping the aspect
						// ratio; the preset width only takes part in the area test. Example:
						// 3840x2160 exceeds 1920×1080, the factor is 2160/1080 = 2, and the output
						// is 1920x1080.
						float scaleFactor = (mVideoWidth < mVideoHeight ? (float)mVideoWidth : (float)mVideoHeight) / (float)VIDEO_HEIGHT_1080P;
						videoWidth = (long) (mVideoWidth / scaleFactor);
						videoHeight = (long) (mVideoHeight / scaleFactor);
					} else {
						videoWidth = mVideoWidth;
						videoHeight = mVideoHeight;
					}
				} else if (minSizePerSec720 * mTotalSec < MAX_FILE_SIZE_KB) {
					finalBitRate = bitRate720;
					if(mVideoWidth * mVideoHeight > VIDEO_WIDTH_720P * VIDEO_HEIGHT_720P){
						float scaleFactor = (mVideoWidth < mVideoHeight ? (float)mVideoWidth : (float)mVideoHeight) / (float)VIDEO_HEIGHT_720P;
						videoWidth = (long) (mVideoWidth / scaleFactor);
						videoHeight = (long) (mVideoHeight / scaleFactor);
					} else {
						videoWidth = mVideoWidth;
						videoHeight = mVideoHeight;
					}
				} else {
					setStatus(CompressVideoStatus.ERROR_SIZE_TOO_LARGE);//文件太大
					return;
				}
			} else if (mFileSizeKb > minSizePerSec1080 * mTotalSec) {
				finalBitRate = bitRate1080;
				if(mVideoWidth * mVideoHeight > VIDEO_WIDTH_1080P * VIDEO_HEIGHT_1080P){
					float scaleFactor = (mVideoWidth < mVideoHeight ? (float)mVideoWidth : (float)mVideoHeight) / (float)VIDEO_HEIGHT_1080P;
					videoWidth = (long) (mVideoWidth / scaleFactor);
					videoHeight = (long) (mVideoHeight / scaleFactor);
				} else {
					videoWidth = mVideoWidth;
					videoHeight = mVideoHeight;
				}
			} else {
				mCmprsdFilePath = inPath;

				setStatus(CompressVideoStatus.STATUS_FINISHED);//无需压缩，直接完成
				return;
			}

			// The output keeps the input's file name inside the temp dir; with no "/" in the path,
			// lastIndexOf returns -1 and the whole path is used as the name.
			String fileNameWithExtension = inPath.substring(inPath.lastIndexOf("/") + 1);
			mCmprsdFilePath = getTempDir() + "/" + fileNameWithExtension;

			this.doCompressVideo(inPath, mCmprsdFilePath, videoWidth, videoHeight, finalBitRate);
		} else {
			Log.d("FFmpegLog LOGCAT", "文件不存在！" + inPath);
			setStatus(CompressVideoStatus.ERROR_FILE_NOT_EXIST);//文件不存在
		}
	}

	//取消压缩
	public void cancel(){
		// Does nothing unless compressing. The status changes before quit, so when run returns,
		// onEnd finds a status other than compressing and does not report finished.
		Log.d(TAG, "FFmpegKit cancel");
		if(mStatus != CompressVideoStatus.STATUS_COMPRESSING){
			return;
		}

		try {
			setStatus(CompressVideoStatus.STATUS_USER_CANCEL);//用户取消
			quit();//停止 ffmpeg 运行
			if(mCompressThread != null){
				mCompressThread.interrupt();
			}
		} catch (Exception e) {
			Log.d(TAG, "FFmpegKit cancel Exception " + e.toString());
		}
	}
}
