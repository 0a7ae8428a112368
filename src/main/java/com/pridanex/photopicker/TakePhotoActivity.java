/*
 * Runs a photo picker screen: the user either captures a photo through CameraX or picks an image
 * from the gallery, optionally crops it with the Crop library, and the picture (plus an optional
 * thumbnail) is written under PhotoPicker.storeFolder. The chosen paths are returned to the caller
 * as the "photoPath" and "thumbPath" extras, or RESULT_CANCELED is set. A capture is decoded into
 * previewBmp and previewBmpSource; with PhotoPicker.editable it is saved and sent to the crop
 * screen, and the result comes back through onActivityResult to onCropped. Otherwise a preview is
 * shown with confirm and cancel buttons, and confirm leads to onPhotoConfirmed. captureDate is
 * shared between capture and crop result, and survives recreation, so both steps build the same
 * file name.
 */
package com.pridanex.photopicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.Image;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pridanex.AppHelper;
import com.pridanex.base.R;
import com.pridanex.qrcode.decoding.BitmapUtils;
import com.pridanex.utils.AudioKit;
import com.google.common.util.concurrent.ListenableFuture;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class TakePhotoActivity extends AppCompatActivity {
    private PreviewView cam_view;
    private ImageButton takePhotoBtn;
    private AppCompatButton albumBtn;
    private ImageButton revertCameraBtn;
    private OrientationEventListener orientationEventListener;
    private ImageView user_photo;
    ImageButton back_btn;
    ImageButton confirm_photo_btn;
    private String user_id;
    private boolean isTakingPhoto = false;
    private final String LOG_FLAG = "TakePhotoActivity";
    /**
     * Alias of the activity for the anonymous classes below, where a bare this would mean the
     * inner object, e.g. the Toast context and addContentView.
     */
    final TakePhotoActivity self = this;

    /**
     * Set only once the camera provider has bound the use cases; takePicture returns silently
     * while it is false, and nothing in this class sets it back to false.
     */
    boolean isReady = false;
    /**
     * Holds a CameraSelector lens-facing constant that is passed straight to requireLensFacing;
     * onCreate replaces it with PhotoPicker.defaultCameraIndex and revertCamera toggles it.
     */
    int cameraSelectorIndex = 1;
    /**
     * Gallery decode bounds: SIZE_DEFAULT applies when the GL texture query yields 0, and
     * SIZE_LIMIT caps any larger reported limit.
     */
    private static final int SIZE_DEFAULT = 2048;
    private static final int SIZE_LIMIT = 4096;
    /**
     * Request codes that onActivityResult uses to tell results apart, so the three values must
     * stay distinct.
     */
    final int ALBUM_REQ_CODE = 1090;
    final int CAMERA_REQ_CODE = 1092;
    final int CROP_REQ_CODE = 1094;
    /**
     * camera context
     */
    private Preview preview;
    /**
     * Stays null until the first asynchronous bind completes, which is why the orientation
     * listener checks for null before using it or preview.
     */
    private ImageCapture imageCapture;
    private ImageAnalysis imageAnalysis;
    private Camera camera;
    private CameraSelector cameraSelector;

    /**
     * 预览层
     */
    ImageView previewImg;
    /**
     * previewBmp is the rotated photo that is shown and confirmed; previewBmpSource is the scaled
     * bitmap from before rotation. Both are assigned together in the capture callback and released
     * together by cleanPreviewBmp.
     */
    Bitmap previewBmp, previewBmpSource;
    //照片的拍摄日期，用于文件命名
    protected Date captureDate = null;

    /**
     * 识别裁切视图使用大视图代替
     */
    ImageButton big_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        // captureDate is restored so that onCropped can still rebuild the crop file name if the
        // activity was recreated while the crop screen was open; a stored value of 0 (or a missing
        // key) leaves it null.
        if (null != savedInstanceState) {
            long timeStamp = savedInstanceState.getLong("captureDate");
            if (0 < timeStamp)
                captureDate = new Date(timeStamp);
        }
        cam_view = findViewById(R.id.cam_view);
        takePhotoBtn = findViewById(R.id.take_photo_btn);
        back_btn = findViewById(R.id.back_btn);
        takePhotoBtn.setOnClickListener((View v) -> {
            takePicture();
        });
        albumBtn = findViewById(R.id.album_btn);
        revertCameraBtn = findViewById(R.id.revert_camera_btn);
        revertCameraBtn.setOnClickListener((View v) -> {
            revertCamera();
        });
        albumBtn.setOnClickListener((View v) -> {
            openAlbum();
        });
        previewImg = findViewById(R.id.preview_img);
        big_back_btn = findViewById(R.id.crop_cancel_btn);
        confirm_photo_btn = findViewById(R.id.crop_confirm_btn);

        // Cancel on the preview goes back to the live camera and frees the captured bitmaps.
        big_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanPreview();
                cleanPreviewBmp();
            }
        });
        // Confirm restores the camera controls first, then saves previewBmp and ends the activity
        // with the result.
        confirm_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanPreview();
                onPhotoConfirmed(previewBmp);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // Starts with only the live camera controls visible; the preview layer and its buttons
        // appear after a capture.
        previewImg.setVisibility(View.INVISIBLE);
        confirm_photo_btn.setVisibility(View.INVISIBLE);
        big_back_btn.setVisibility(View.INVISIBLE);
        revertCameraBtn.setVisibility(View.VISIBLE);

        // Binding is asynchronous, so isReady stays false and shutter taps are ignored until the
        // provider listener has run.
        cameraSelectorIndex = PhotoPicker.defaultCameraIndex;
        createCamera(cameraSelectorIndex);
        createOrientationListener();
    }

    @Override
    protected void onStart() {
        // The orientation listener runs only while the activity is visible, keeping the capture
        // and preview target rotation in step with the display.
        super.onStart();
        if (null != orientationEventListener)
            orientationEventListener.enable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != orientationEventListener)
            orientationEventListener.disable();
        // Leaving the activity releases any pending preview bitmaps and clears the preview, so
        // the preview cannot be confirmed after returning.
        resetCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The date is stored as epoch milliseconds under the same key that onCreate reads back.
        super.onSaveInstanceState(outState);
        if (null != captureDate) {
            outState.putLong("captureDate", captureDate.getTime());
        }
    }

    private int getDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    //创建相机上下文：预览、拍照
    private void createCamera(int currentCameraIndex) {
        // The listener runs on the main executor, so binding and attaching the surface provider
        // happen on the UI thread. unbindAll clears the previous use cases, which lets
        // revertCamera call this again for the other lens. Errors are only logged, so a failed
        // first bind leaves isReady false and the shutter inert.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();
                processCameraProvider.unbindAll();
                int takePhotoRotation = getDisplayRotation();

                preview = new Preview.Builder()
                        .build();
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .build();

                cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(currentCameraIndex)
                        .build();

                // Preview and capture are bound in one call so both use the selected lens and
                // follow this activity's lifecycle.
                camera = processCameraProvider.bindToLifecycle(this, cameraSelector,
                        preview,
                        imageCapture);
                preview.setSurfaceProvider(cam_view.getSurfaceProvider());
                onCameraReady();
            } catch (InterruptedException | ExecutionException | IllegalArgumentException e) {
                Log.d(AppHelper.appTag, "摄像头页面错误--->");
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 相机就绪
     */
    private void onCameraReady() {
        isReady = true;
    }

    /**
     * 拍照
     */

    private void takePicture() {
        // Ignores taps until the camera is bound.
        if (false == isReady)
            return;
        // This executor runs the callback on the main thread, as onPhotoCaptured touches views.
        imageCapture.takePicture(new Executor() {
            @Override
            public void execute(Runnable command) {
                runOnUiThread(command);
            }
        }, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                super.onCaptureSuccess(image);
                // Without an underlying Image there is nothing to decode, and no preview is shown.
                Image img = image.getImage();
                if (img == null)
                    return;
                // With CameraX's default capture format, plane 0 holds the whole encoded JPEG, so
                // decodeByteArray can decode it directly.
                ByteBuffer buffer = img.getPlanes()[0].getBuffer();

                //生成原图大小的图片作为图片裁剪的源图
                int byteCapacity = buffer.capacity();
                byte[] bytes = new byte[byteCapacity];
                buffer.get(bytes);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                // Rotation reported by CameraX relative to the target rotation set by the
                // orientation listener; it is applied after scaling, so the smaller
                // 3000-by-3000-bounded bitmap is the one that gets turned.
                int rotation = image.getImageInfo().getRotationDegrees();
                Bitmap scaledBitmap = BitmapUtils.getInstance().scaleBitmap(bitmap, 3000, 3000, true);
                Bitmap rotatedBitmap = BitmapUtils.getInstance().adjustPhotoRotation(scaledBitmap, rotation);

                // The 1:1 matrix keeps the size unchanged; realPhoto is the bitmap that is
                // previewed, saved and confirmed.
                Matrix scoopMatrix = new Matrix();
                scoopMatrix.setScale(1f, 1f);
                Bitmap realPhoto = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
                        rotatedBitmap.getHeight(), scoopMatrix, true);
                rotatedBitmap.recycle();

                Log.d(LOG_FLAG, "rotation:" + rotation);

                // These fields and captureDate are what the crop path and the confirm button read
                // later; captureDate also names the file that onCropped reopens.
                previewBmp = realPhoto;
                previewBmpSource = scaledBitmap;
                captureDate = new Date();

                // PhotoPicker.editable chooses between sending the photo to the crop screen and
                // showing it for confirmation.
                if (PhotoPicker.editable)
                    onPhotoCapturedWithCrop(realPhoto);
                else
                    onPhotoCaptured(realPhoto);
                // The full-size decode is no longer needed once the scaled copy exists; closing
                // the ImageProxy releases its buffer so CameraX can deliver further captures.
                bitmap.recycle();
                image.close();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                super.onError(exception);
                showTip("拍照失败", Toast.LENGTH_LONG);
            }
        });
    }

    //拍照并裁剪
    private void onPhotoCapturedWithCrop(Bitmap realPhoto) {
        // 1）预览截图图片
        previewImg.setVisibility(View.VISIBLE);
        // The preview stays on screen behind the crop activity, and the shutter and lens buttons
        // are hidden until resetCapture restores them.
        previewImg.setImageBitmap(realPhoto);
        takePhotoBtn.setVisibility(View.INVISIBLE);
        revertCameraBtn.setVisibility(View.INVISIBLE);
        // The same path is used as the crop input and output, so the cropped result overwrites the
        // saved photo. onCropped rebuilds the path from the same captureDate to find it. The crop
        // keeps the aspect ratio of maxWidth:maxHeight, caps the output at those sizes, and
        // reports back under CROP_REQ_CODE.
        String filename = createPhotoPath(this.captureDate, false);
        //生成待裁切的原始图
        BitmapUtils.getInstance().saveBitmap(realPhoto, filename, 100);
        //2)裁切拍照对图片
        Crop.of(Uri.fromFile(new File(filename)), Uri.fromFile(new File(filename)))
                .withQualtiy(PhotoPicker.jpgQuality)
                .withAspect(PhotoPicker.maxWidth, PhotoPicker.maxHeight)
                .withMaxSize(PhotoPicker.maxWidth, PhotoPicker.maxHeight).start(this, CROP_REQ_CODE);

    }

    //拍照完成
    private void onPhotoCaptured(Bitmap realPhoto) {
        // Builds a white flash overlay the size of cam_view, shows the preview with its confirm
        // and cancel buttons, then fades the flash out over 400 ms and removes it.
        final ImageView flashImg = new ImageView(self);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The 0 width given to the constructor is replaced here by the camera view's measured
        // size.
        lp.height = cam_view.getHeight();
        lp.width = cam_view.getWidth();
        flashImg.setScaleType(ImageView.ScaleType.FIT_XY);
        flashImg.setBackgroundColor(0xffffffff);
        takePhotoBtn.setVisibility(View.INVISIBLE);
        revertCameraBtn.setVisibility(View.INVISIBLE);
        confirm_photo_btn.setVisibility(View.VISIBLE);
        big_back_btn.setVisibility(View.VISIBLE);

        previewImg.setVisibility(View.VISIBLE);
        previewImg.setImageBitmap(realPhoto);

        playSFX(R.raw.take_photo_sfx);
        // addContentView puts the overlay on top of the whole layout, so it covers the camera view
        // during the fade.
        self.addContentView(flashImg, lp);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(flashImg, "alpha", 1f, 0f);
        fadeOut.setDuration(400);
        fadeOut.setInterpolator(new AnticipateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(fadeOut);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The parent check makes removal harmless if the view was already detached.
                if (flashImg.getParent() == null) {
                    return;
                }
                ((ViewGroup) flashImg.getParent()).removeView(flashImg);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (flashImg.getParent() == null) {
                    return;
                }
                ((ViewGroup) flashImg.getParent()).removeView(flashImg);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
    }

    /**
     * 从本地图库获取
     */
    private void doCropFromAlbum(Bitmap realPhoto) {
        // Assigning captureDate inside the call gives the gallery image the same naming link to
        // onCropped that a camera capture has.
        String filename = createPhotoPath(this.captureDate = new Date(), false);
        BitmapUtils.getInstance().saveBitmap(realPhoto, filename, 100);
        //裁切选中的图片
        Crop.of(Uri.fromFile(new File(filename)), Uri.fromFile(new File(filename)))
                .withQualtiy(PhotoPicker.jpgQuality)
                .withAspect(PhotoPicker.maxWidth, PhotoPicker.maxHeight)
                .withMaxSize(PhotoPicker.maxWidth, PhotoPicker.maxHeight).start(this, CROP_REQ_CODE);
        // The bitmap can be freed once it is on disk, because the crop screen reads the file.
        realPhoto.recycle();

    }

    //裁切完成
    protected void onCropped() {
        // Runs after a successful crop. It rebuilds the cropped file's path from captureDate and,
        // when both thumbnail bounds are positive, decodes that file and writes a scaled thumbnail
        // next to it. If captureDate is null or the decode fails, the activity exits with no
        // result.
        String picPath, thumbPath = null;
        if (null == this.captureDate) {
            showTip("裁切后丢失了时间数据", Toast.LENGTH_LONG);
            exit();
            return;
        }
        picPath = createPhotoPath(this.captureDate, false);
        if (PhotoPicker.thumbMaxHeight > 0 && PhotoPicker.thumbMaxWidth > 0) {
            //按配置生成的缩略图
            thumbPath = createPhotoPath(this.captureDate, true);
            Bitmap cropedBmp = BitmapUtils.getCompressedBitmap(picPath);
            if (null == cropedBmp) {
                Log.d(AppHelper.appTag, "没有获得裁切好的图的位图数据：" + thumbPath);
                showTip("没有获得裁切好的图的位图数据", Toast.LENGTH_LONG);
                exit();
                return;
            }
            BitmapUtils.getInstance().scaleBitmapToFile(cropedBmp,
                    PhotoPicker.thumbMaxWidth, PhotoPicker.thumbMaxHeight, true, thumbPath, PhotoPicker.jpgQuality);
            //缩略图
            cropedBmp.recycle();
        }
        // Frees any preview bitmaps before the activity finishes with the paths.
        resetCapture();
        exitWithPhoto(picPath, thumbPath);
    }

    //按配置保存图片
    private void onPhotoConfirmed(Bitmap realBmp) {
        // Uses a fresh date, so files are named for the moment of confirmation. The picture and
        // the thumbnail share one stamp and differ only by the "_thumb" suffix.
        Date photoDate = new Date();
        String picPath = createPhotoPath(photoDate, false);
        String thumbPath = PhotoPicker.thumbMaxHeight > 0 && PhotoPicker.thumbMaxWidth > 0 ? createPhotoPath(photoDate, true) : null;
        //按配置生成的缩略图
        if (PhotoPicker.thumbMaxHeight > 0 && PhotoPicker.thumbMaxWidth > 0)
            BitmapUtils.getInstance().scaleBitmapToFile(realBmp,
                    PhotoPicker.thumbMaxWidth, PhotoPicker.thumbMaxHeight, true, thumbPath, PhotoPicker.jpgQuality);
        //按配置缩小原始图
        if (PhotoPicker.maxWidth > 0 && PhotoPicker.maxHeight > 0)
            //以短边为标准,缩放图片
            BitmapUtils.getInstance().scaleBitmapToFile(realBmp,
                    PhotoPicker.maxWidth, PhotoPicker.maxHeight, true, picPath, PhotoPicker.jpgQuality);
        else
            //保存原始图
            BitmapUtils.getInstance().scaleBitmapToFile(realBmp,
                    realBmp.getWidth(), realBmp.getHeight(), true, picPath, PhotoPicker.jpgQuality);

        realBmp.recycle();
        cleanPreviewBmp();
        // The sound starts before finish, so the confirm effect plays as the screen closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playSFX(R.raw.confirm_photo_sfx);
                exitWithPhoto(picPath, thumbPath);
            }
        });

    }

    //按照照片生成结果退出
    private void exitWithPhoto(final String picPath, final String thumbPath) {
        // thumbPath is null when thumbnails are disabled, so callers must handle a null extra.
        Intent data = new Intent();
        data.putExtra("photoPath", picPath);
        data.putExtra("thumbPath", thumbPath);
        setResult(RESULT_OK, data);
        finish();
    }

    //无结果退出
    private void exit() {
        // Bitmaps are released before finishing; setResult and finish are posted to the UI thread,
        // so exit can be called from any thread.
        resetCapture();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TakePhotoActivity.this.setResult(RESULT_CANCELED);
                TakePhotoActivity.this.finish();
            }
        });
    }

    /**
     * 清理预览
     */
    private void cleanPreview() {
        // Putting a drawable resource into previewImg drops its reference to the captured bitmap,
        // so cleanPreviewBmp can recycle it afterwards without the view drawing a recycled bitmap.
        big_back_btn.setVisibility(View.INVISIBLE);
        confirm_photo_btn.setVisibility(View.INVISIBLE);
        previewImg.setVisibility(View.INVISIBLE);
        previewImg.setImageResource(R.drawable.shape_circle_bg);
        takePhotoBtn.setVisibility(View.VISIBLE);
        revertCameraBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 释放原始预览图
     */
    private void cleanPreviewBmp() {
        // Only previewBmp is checked, relying on the capture callback always assigning both fields
        // together.
        if (null == previewBmp)
            return;
        previewBmp.recycle();
        previewBmp = null;
        previewBmpSource.recycle();
        previewBmpSource = null;
    }

    //重置拍摄
    protected void resetCapture() {
        cleanPreview();
        cleanPreviewBmp();
    }

    /**
     * 播放音效
     */
    protected int playSFX(int resId) {
        return AudioKit.getInstance().play(resId);
    }

    /**
     * 按时间格式化照片/缩图文件名
     */
    public String createPhotoPath(Date aDate, boolean isThumb) {
        // Names have one-second resolution, using the pattern yyyyMMdd_HHmmss plus ".jpg" or
        // "_thumb.jpg". A slash is added only when storeFolder does not already end with one, so
        // "pics" and "pics/" both give "pics/<stamp>.jpg".
        String storePath = PhotoPicker.storeFolder;
        String imageFileName = "" +
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                        .format(aDate);
        if (isThumb)
            imageFileName += "_thumb.jpg";
        else
            imageFileName += ".jpg";
        if (storePath.lastIndexOf("/") == storePath.length() - 1)
            return storePath + imageFileName;
        return storePath + "/" + imageFileName;
    }

    /**
     * 切换摄像头
     */
    public void revertCamera() {
        // Any value other than back switches to back, so an unexpected starting index still ends
        // on a valid lens; the camera is then rebound.
        if (cameraSelectorIndex == CameraSelector.LENS_FACING_BACK)
            cameraSelectorIndex = CameraSelector.LENS_FACING_FRONT;
        else
            cameraSelectorIndex = CameraSelector.LENS_FACING_BACK;
        createCamera(cameraSelectorIndex);

    }

    /**
     * 从相册获取
     */
    public void openAlbum() {
        // The picked image returns to onActivityResult under ALBUM_REQ_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ALBUM_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQ_CODE && resultCode == RESULT_OK) {   //拍照
            // 无需处理
        } else if (requestCode == CAMERA_REQ_CODE && resultCode == RESULT_CANCELED) {   // 取消了拍照
            System.out.println("拍照取消");
        } else if (requestCode == ALBUM_REQ_CODE && resultCode == RESULT_OK) {   // 相册返回
            // A first pass reads only the image bounds to pick a sample size, a second stream
            // decodes the pixels, and the EXIF rotation is applied. Cropping or confirming is then
            // posted to the UI thread. Any exception is only logged, leaving the user on the
            // camera screen.
            Uri imgUri = data.getData();    // 图片本地uri
            String fileUrl = PhotoPicker.getPath(this, imgUri);
            try {
                // The EXIF rotation is read from a filesystem path, while the pixels are read
                // through the content URI. A URI with no such path leaves the picture unturned.
                int rotation = null == fileUrl ? 0 : PhotoPicker.getExifRotation(new File(fileUrl));
                InputStream inputStream = getContentResolver().openInputStream(imgUri);
                int size = calculateBitmapSampleSize(imgUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = size;
                Bitmap realPhoto = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                final Bitmap rotateBitmap = BitmapUtils.getInstance().adjustPhotoRotation(realPhoto, rotation);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PhotoPicker.editable)
                            doCropFromAlbum(rotateBitmap);
                        else
                            onPhotoConfirmed(rotateBitmap);

                        // Frees the unrotated decode after the rotated bitmap has been passed on.
                        realPhoto.recycle();
                    }
                });

            } catch (Exception e) {
                Log.d(LOG_FLAG, e.toString());
            }
            System.out.println("相册获取");

        } else if (requestCode == CROP_REQ_CODE && resultCode == RESULT_CANCELED) {
            System.out.println("裁切结果-取消裁切");
            resetCapture();
        } else if (requestCode == CROP_REQ_CODE && resultCode == RESULT_OK) {
            System.out.println("裁切结果-裁切完成");
            onCropped();
        }

    }

    /**
     * Posts to the UI thread, so callbacks and background code can call it. With Gravity.TOP, a y
     * offset of half the screen height places the toast near the middle; for a 1920-pixel-tall
     * display the offset is 960.
     */
    protected void showTip(final String msg, final int toastTime) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Point point = new Point();
                        getWindowManager().getDefaultDisplay().getSize(point);
                        Toast toast = Toast.makeText(self, msg, toastTime);
                        int locationX = 0;
                        int locationY = point.y / 2;
                        //设置toast在居中位置显示
                        toast.setGravity(Gravity.TOP, locationX, locationY);
                        toast.show();
                    }
                }
        );
    }

    /**
     * 创建方向监听器
     */
    private void createOrientationListener() {
        // The degree value passed in is ignored; the display rotation is read instead and pushed
        // to capture and preview, so captures are tagged relative to how the screen is turned.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = getDisplayRotation();
                if (null != imageCapture) {
                    imageCapture.setTargetRotation(rotation);
                }
                if (null != preview) {
                    preview.setTargetRotation(rotation);
                }
            }
        };
    }

    /**
     * Reads only the bounds, then doubles the sample size until both sides divided by it fit
     * maxSize, using integer division. For example, 6000x4000 with a 4096 limit gives 2
     * (3000x2000), and with 2048 gives 4 (1500x1000). If the bounds cannot be read, the outputs
     * stay at -1, the loop does not run, and 1 is returned.
     */
    private int calculateBitmapSampleSize(Uri bitmapUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            if (inputStream != null) inputStream.close();
        }
        int maxSize = getMaxImageSize();
        int sampleSize = 1;
        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;

    }

    /**
     * For example, a reported 8192 is capped to 4096, while a reported 0 gives 2048.
     */
    private int getMaxImageSize() {
        int textureLimit = getMaxTextureSize();
        return textureLimit == 0 ? SIZE_DEFAULT : Math.min(textureLimit, SIZE_LIMIT);
    }

    /**
     * If the GL query writes nothing, the array keeps its initial zero, and getMaxImageSize then
     * falls back to SIZE_DEFAULT.
     */
    private int getMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }
}
