/*
 * Runs the camera screen as a loop of three periodic tasks around a single-slot frame hand-off.
 * Camera frames land in pendingFrame, detectFaces runs detection and alignment on the newest
 * frame, faceDetectCallback pushes the resulting faceInfos through StickerManager into the GL
 * view, and faceTrackCallback preloads sticker packages. A photo is captured from the rendered
 * view on the first render pass after the shutter. A video comes from a VideoRecorder fed by the
 * view. Both appear in a lazily inflated preview, which saves the result and opens ShareActivity.
 * The camera opens only after onRetryCamera clears cameraIdle; onPause stops it and onDestroy
 * releases it, while filters, aspect ratios, sticker categories and ad dialogs hang off this loop.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.camera.cute.face.sticker.R;
import com.velvitra.ad.core.Ad;
import com.velvitra.ad.core.AdError;
import com.velvitra.ad.core.AdListener;
import com.velvitra.ad.core.AdManager;
import com.velvitra.ad.core.egg.EggAdManager;
import com.velvitra.app.AppConfig;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.activity.feedback.FeedbackManager;
import com.velvitra.app.adapter.AppCache;
import com.velvitra.app.adapter.CategoryPagerAdapter;
import com.velvitra.app.adapter.CategoryTabAdapter;
import com.velvitra.app.adapter.FilterAdapter;
import com.velvitra.app.adapter.StickerAdapter;
import com.velvitra.app.adapter.StickerSelectHelper;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraController;
import com.velvitra.camera.CameraInfo;
import com.velvitra.camera.FocusController;
import com.velvitra.camera.PeriodicTask;
import com.velvitra.camera.face.FaceAligner;
import com.velvitra.camera.face.OrientationHelper;
import com.velvitra.encoder.AudioEncoder;
import com.velvitra.encoder.MediaVideoEncoder;
import com.velvitra.encoder.VideoEncoder;
import com.velvitra.encoder.VideoRecorder;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.gpu.FilterManager;
import com.velvitra.filter.gpu.GpuFilter;
import com.velvitra.frame.FrameData;
import com.velvitra.network.StickerCategoryStore;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.network.manager.NetworkManager;
import com.velvitra.stats.Analytics;
import com.velvitra.sticker.core.StickerInitListener;
import com.velvitra.sticker.core.StickerLoader;
import com.velvitra.sticker.core.StickerManager;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.track.FaceDetectResult;
import com.velvitra.track.FaceTracker;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DisplayUtils;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.ImageUtils;
import com.velvitra.utils.JsonUtils;
import com.velvitra.utils.Prefs;
import com.velvitra.utils.StickerPackUtils;
import com.velvitra.utils.ThreadPool;
import com.velvitra.utils.ToastUtils;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RecordButton2;
import com.velvitra.watermark.CongratulationsDialog;
import com.velvitra.watermark.WatermarkManager;
import com.velvitra.watermark.WatermarkTaskDialog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * 主界面
 * 人脸标注
 */
public class MainActivity extends BaseActivity implements AdListener,
        StickerSelectHelper.OnStickerSelectListener, CameraInfo.CameraReadyListener, CameraInfo.CameraStopListener,
        PeriodicTask.Callback, FilterChangeListener, CameraGLSurfaceView.SurfaceListener, RecordButton2.RecordListener {

    /**
     * Opens, stops and releases the camera and holds the current camera id; throughout this class
     * id 0 is treated as the front camera and id 1 as the back camera.
     */
    private CameraController cameraController;
    /**
     * Its callback is this activity, so each run executes detectFaces below, which detects and
     * aligns faces on the newest pending frame.
     */
    private PeriodicTask cameraPreviewTask;
    /**
     * Runs faceTrackCallback, which only preloads the current sticker package until StickerManager
     * reports it loaded.
     */
    private PeriodicTask faceTrackTask;
    /**
     * Runs faceDetectCallback, which renders stickers from the latest faceInfos and completes a
     * pending photo capture.
     */
    private PeriodicTask faceDetectTask;
    /**
     * Set up again on every onCameraReady with the new preview size and rotations, and after each
     * detection it is given back the aligned faces.
     */
    private FaceTracker faceTracker = new FaceTracker();
    /**
     * Holds at most one waiting frame: onFrameReceived swaps the newest frame in and releases the
     * one it replaces, and detectFaces swaps it out. Frames that arrive faster than detection runs
     * are therefore dropped, never queued.
     */
    private final AtomicReference<FrameData> pendingFrame = new AtomicReference<>();
    /**
     * Starts true, so onResume does not reopen the camera until onRetryCamera has set it to false.
     */
    private boolean cameraIdle = true;

    /**
     * Replaced by the StickerManager init listener with an aligner for the chosen method; both the
     * swap and each alignFaces call hold the lock on this activity.
     */
    private FaceAligner faceAligner;
    /**
     * Stays 0 until the first onCameraReady, and both task callbacks treat 0 as "camera not ready"
     * and return early.
     */
    private int previewHeight;
    private int previewWidth;
    private int rotation;
    private int sensorRotation;

    private CameraGLSurfaceView cameraView;

    private String[] aspectRatios;
    /**
     * Picked from aspectRatios by ratioIndex modulo the array length; it decides icon colours and
     * preview margins in the preview and filter methods.
     */
    private AspectRatio currentAspectRatio;

    /**
     * Set only when a recording longer than 2000 ms stops; the save handler copies this file and
     * passes it to ShareActivity.
     */
    private String recordedVideoPath;

    /**
     * 1000 × 60 × 20 = 1,200,000 ms, the least gap checkResultQuitAd allows between two
     * result-back ads within the same day window.
     */
    private final long cacheTimeoutMs = 1000 * 60 * 20;  //20mins
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms; once this much time has passed since the last
     * result-back ad, checkResultQuitAd resets the shown count.
     */
    private final long dayMs = 1000 * 60 * 60 * 24;      //24hours

    /**
     * Hidden while the sticker category panel is open and shown again by hideCategoryPanel.
     */
    @BindView(R.id.main_bottom_toolbar)
    ViewGroup mBottomToolbar;

    @BindView(R.id.main_top_toolbar)
    ViewGroup mTopToolbar;

    @BindView(R.id.btn_beauty)
    ImageButton mBtnBeauty;

    @BindView(R.id.btn_filter)
    ImageButton mBtnFilter;

    @BindView(R.id.btn_aspect_ratio)
    ImageButton mBtnAspectRatio;

    /**
     * Touchable only between onCameraReady and onCameraStopped; whether it records video or takes
     * a photo follows shotModeCb.
     */
    @BindView(R.id.btn_record)
    RecordButton2 mBtnRecord;

    @BindView(R.id.btn_camera_switch)
    ImageButton mBtnCamearSwitch;

    @BindView(R.id.btn_sticker_store)
    ImageButton mBtnStickerStore;

    @BindView(R.id.sticker_store)
    ImageButton mStickerStore;

    @BindView(R.id.btn_back)
    ImageButton mBtnBack;

    /**
     * Clicking it shows the home interstitial inside a WatermarkTaskDialog that is created on the
     * first click and then reused.
     */
    @BindView(R.id.gv_ad)
    GifImageView mBtnAd;

    @BindView(R.id.filter_listview)
    RecyclerView mFilterListView;

    /**
     * 用于显示当前滤镜的名称
     */
    @BindView(R.id.tv_filter_tips)
    TextView filterNameTipsTxt;

    @BindView(R.id.filter)
    View filterContainer;

    /**
     * 开关拍照和摄影模式
     */
    @BindView(R.id.cb_shot_mode)
    CheckBox shotModeCb;

    /**
     * 广告相关layout
     */
    @BindView(R.id.ad_layout)
    ViewGroup eggAdsLayout;

    /**
     * 取消拍摄button
     */
    @BindView(R.id.btn_cancel_shot)
    LightImageButton cancelShotBtn;

    /**
     * Every Ad here is created from a numeric placement id and reports to this activity's
     * AdListener methods, which tell the ads apart by reference.
     */
    private Ad homeInterstitialAd;

    /**
     * All three dialogs are created on first need and reused after that, so each ad has at most
     * one dialog instance.
     */
    private WatermarkTaskDialog homeAdDialog;
    private WatermarkTaskDialog resultBackAdDialog;
    private WatermarkTaskDialog watermarkAdDialog;

    private Ad resultBackAd;

    private Ad watermarkAd;

    /**
     * Number of result-back ads shown in the current day window; it is persisted under
     * "pref_result_quit_ad_count" so the cap of 3 survives restarts.
     */
    private int resultQuitAdCount = 0;
    private long lastResultQuitAdTime = 0L;
    /**
     * Stamped by checkResultQuitAd; onAdLoaded stores it as the time of the last result-back ad,
     * so the saved time is when the check ran.
     */
    private long currentTime = 0L;

    @BindView(R.id.hlv_sticker)
    HorizontalListView mStickerListView;

    @BindView(R.id.sticker_more)
    ImageView mStickerMore;

    //保存预览的图片的Imageview
    private ImageView photoPreview;

    //保存预览的视频的videoView
    private VideoView videoPreview;

    // 视频和图片的预览Layout
    private View previewContainer;

    //关闭预览的button
    private ImageView cancelPreviewBtn;

    //保存预览结果的button
    private ImageView saveResultBtn;

    @BindView(R.id.sticker_red_dot)
    ImageView mRedDot;

    //水印button
    private ImageView watermarkView;

    private Activity activity;

    /**
     * Pack items come first in full version, then one item per sticker_icon entry; element 0 is
     * the sticker StickerManager starts with, so the list must not be empty.
     */
    private List<StickerAdapter.Item> stickerItems;

    @BindView(R.id.layout_category)
    RelativeLayout layoutCategory;

    @BindView(R.id.horizontallistview_category)
    HorizontalListView hlvStickerCategory;

    private CategoryPagerAdapter categoryPagerAdapter;
    private CategoryTabAdapter categoryTabAdapter;

    @BindView(R.id.vp_category)
    ViewPager vpCategory;

    private List<StickerCategoryEntity> stickerCategories;
    /**
     * Overwritten by a freshly allocated bitmap on every faceDetectCallback run and handed to the
     * GL view as the face cover layer.
     */
    private Bitmap faceCoverBitmap;

    /**
     * Written by detectFaces under the lock on this activity and read by faceDetectCallback;
     * clearFaceInfos sets it to null until the next detection.
     */
    private FaceInfo faceInfos[];

    /**
     * Render step of the loop: it makes sure StickerManager exists, lets it draw the current faces
     * into a cover bitmap, and then either captures a photo or passes the faces to the GL view for
     * the next frame.
     */
    private PeriodicTask.Callback faceDetectCallback = new PeriodicTask.Callback() {
        @Override
        public void detectFaces(PeriodicTask task) {
            if (previewHeight == 0) {
                // 摄像机还未就绪
                return;
            }
            initSticker();
            // Each run allocates previewWidth × previewHeight × 4 bytes; for example, 720 × 960
            // gives 2,764,800 bytes.
            faceCoverBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            stickerManager.updateFaces(faceInfos, faceCoverBitmap, previewWidth, previewHeight, true);
            // onPhotoTaken only raises this flag, so the photo is read from the GL view on this
            // pass, after updateFaces, rather than from a raw camera frame.
            if (photoPending) {
                photoPending = false;
                final Bitmap captured = cameraView.captureBitmap();
                // The preview views are touched on the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showPhotoPreview(captured);
                    }
                });
            } else {
                if (faceCoverBitmap != null) {
                    cameraView.setFaceCoverBitmap(faceCoverBitmap);
                }
                // Without requestRender the view would keep showing stickers placed for the
                // previous faces.
                cameraView.setFaceInfos(faceInfos);
                cameraView.requestRender();
            }
        }
    };

    /**
     * Shared by the sticker list and the category pager; it marks selections in the sticker
     * adapter and forwards them to this activity's onStickerSelected methods.
     */
    private StickerSelectHelper stickerSelectListener;
    private FilterAdapter filterAdapter;
    private StickerAdapter stickerAdapter;

    @BindView(R.id.sticker_listview)
    View stickerListContainer;

    /**
     * Null until initSticker runs after the preview size is known, which is why every use in this
     * class checks for null first.
     */
    private StickerManager stickerManager;

    private AlertDialog mainPackDialog;
    private AlertDialog guideDialog;

    private View guideCloseView;
    private ImageView guideStoreBtn;

    /**
     * Set only when onAdLoaded reports the watermark ad; onWatermarkClicked shows the ad dialog
     * only after that and otherwise shows a network error toast.
     */
    private boolean watermarkAdReady;
    private boolean filterVisible = false;

    /**
     * Runs only when the camera is ready and does nothing once StickerManager reports its package
     * loaded.
     */
    private PeriodicTask.Callback faceTrackCallback = new PeriodicTask.Callback() {
        @Override
        public void detectFaces(PeriodicTask task) {
            if (previewHeight == 0) {
                // 摄像机还未就绪
                return;
            }
            // 更新贴纸
            if (stickerManager != null && !stickerManager.isLoaded()) {
                StickerLoader.getInstance().preload(stickerManager.getPackageName());
            }
        }
    };

    private EggAdManager eggAdManager;

    /**
     * Only ever incremented; every read takes it modulo aspectRatios.length, so with 3 ratio names
     * the values 0, 1, 2, 3 pick entries 0, 1, 2, 0.
     */
    private int ratioIndex = 0;

    /**
     * 美颜效果默认打开
     */
    private boolean beautyEnabled = true;

    /**
     * Becomes true on the first onCameraReady after open or ratio switch and makes that call apply
     * the layout; while it is false, onTouchFocus does nothing.
     */
    private boolean firstPreviewDone = false;
    /**
     * Raised on the UI thread by onPhotoTaken and consumed, then cleared, by the next
     * faceDetectCallback run.
     */
    private boolean photoPending = false;
    /**
     * Starts true, so the first onStart can never see a change from false to true and never shows
     * the congratulations dialog.
     */
    private boolean watermarkRemoved = true;

    /**
     * Clears the frame slot so detectFaces finds nothing to process after a pause or a ratio
     * switch.
     */
    Runnable clearFaceInfoTask = new Runnable() {
        @Override
        public void run() {
            pendingFrame.set(null);
        }
    };

    private FocusController focusController;

    /**
     * Non-null from startRecording until the recording is stopped and consumed; cancelShot,
     * switchAspectRatio, onBackPressed and a long enough onRecordStopped each stop or discard it
     * and set it to null.
     */
    private VideoRecorder videoRecorder;

    /**
     * The last scheduled focus runnable; onTouchFocus removes it before posting a new one, so only
     * the latest tap is acted on.
     */
    private Runnable pendingFocusTask;
    private OrientationHelper orientationHelper;

    /**
     * Called from onCameraReady and from faceDetectCallback, both only after previewWidth and
     * previewHeight are set, so StickerManager is built with a real preview size. The null check
     * makes every call after the first do nothing.
     */
    private void initSticker() {
        if (stickerManager == null) {
            synchronized (MainActivity.class) {
                // The first item in stickerItems decides the sticker or package the manager starts
                // with, and isSticker tells it which kind the name is.
                StickerAdapter.Item item = stickerItems.get(0);
                stickerManager = new StickerManager(this.getApplicationContext(), null, previewWidth, item.name
                        , cameraView, previewHeight, previewWidth, item.isSticker);
                stickerManager.setInitListener(new StickerInitListener() {
                    @Override
                    public void onInit(boolean isSdmUsed) {
                        // Takes the same lock as detectFaces, so the aligner is never swapped
                        // while alignFaces is running on it.
                        synchronized (MainActivity.this) {
                            // The init listener reports which alignment the loaded content needs:
                            // SDM_7PTS when it reports SDM in use, CDNN otherwise.
                            if (isSdmUsed) {
                                faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.SDM_7PTS);
                            } else {
                                faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.CDNN);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ButterKnife.bind fills the @BindView fields from the layout set just above, so it must
        // run after setContentView and before initViews uses those fields.
        ButterKnife.bind(this);

        cameraView = findViewById(R.id.face_camera_preview);
        initViews();

        cameraController = new CameraController(this, cameraView);
        // The casts pick the matching addListener overload, since this activity implements both
        // listener interfaces.
        cameraController.addListener((CameraInfo.CameraStopListener) this);
        cameraController.addListener((CameraInfo.CameraReadyListener) this);
        cameraPreviewTask = new PeriodicTask(this);
        faceDetectTask = new PeriodicTask(faceDetectCallback);
        // Both rendering and preloading tasks use the same interval value; the detection task
        // keeps whatever default PeriodicTask has.
        faceDetectTask.setInterval(12);
        faceTrackTask = new PeriodicTask(faceTrackCallback);
        faceTrackTask.setInterval(12);

        // A first aligner so detectFaces works before StickerManager exists; the init listener
        // later replaces it.
        faceAligner = new FaceAligner(this.getApplicationContext());

        cameraView.initGl();
        cameraView.setSurfaceListener(this);

        cameraView.setFilterChangeListener(this);
        focusController = new FocusController(findViewById(R.id.focus_iv));

        // Adds the view's top offset to y, the same offset used for the centre focus after
        // onCameraReady; returning false leaves the touch free for other handling.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchFocus(event.getX(), event.getY() + cameraView.getTop());
                return false;
            }
        });

        orientationHelper = OrientationHelper.getInstance();

        //免费版本的话，不需要返回按钮
        if (!VelviTraApp.isFullVersion()) {
            mBtnBack.setVisibility(View.GONE);
        }
        eggAdManager = new EggAdManager(this, eggAdsLayout);

        resultBackAd = AdManager.getInstance().createAd(139829);
        resultBackAd.setListener(this);

        homeInterstitialAd = AdManager.getInstance().createAd(139828);
        homeInterstitialAd.setListener(this);

        mBtnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_EntryClick");
                if (homeAdDialog == null) {
                    homeAdDialog = new WatermarkTaskDialog(activity, false, homeInterstitialAd);
                }
                homeAdDialog.show();
                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Show");
                homeInterstitialAd.show();
            }
        });

        // Loaded at once so that onAdLoaded can set watermarkAdReady before the user first taps
        // the watermark.
        watermarkAd = AdManager.getInstance().createAd(139831);
        watermarkAd.setListener(this);
        watermarkAd.load();
    }

    @Override
    protected void onResume() {
        orientationHelper.enable();
        // Runs before the camera resumes, so faces from before the pause are not drawn on the
        // first new frames.
        clearFaceInfos();
        super.onResume();
        if (stickerManager != null) {
            stickerManager.onResume();
        }
        // The camera is reopened here only when an earlier onRetryCamera has cleared cameraIdle;
        // before that, opening is left to onRetryCamera.
        if (!cameraIdle) {
            resumeCamera();
        }
        // The home interstitial is asked to show on every resume, not only the first.
        homeInterstitialAd.show();
        if(eggAdManager!=null) {
            eggAdManager.resume();
        }
        if(watermarkAd!=null) {
            watermarkAd.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the in-memory flag from before re-reading WatermarkManager, so a change from false
        // to true, such as removal earned while another screen was open, can be detected.
        final boolean watermarkRemovedFromSP = watermarkRemoved;
        watermarkRemoved = WatermarkManager.isWatermarkRemoved();
        if (watermarkRemoved && watermarkView != null) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        // Only on that change is the watermark ad dialog closed and the congratulations dialog
        // shown; later onStart calls see true on both sides and show nothing.
        if (!watermarkRemovedFromSP && watermarkRemoved) {
            if (watermarkAdDialog != null) {
                watermarkAdDialog.dismiss();
            }
            new CongratulationsDialog(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationHelper.disable();
        pauseCamera();
        // Passing null is allowed because cancelShot ignores its view; any recording in progress
        // is stopped and the shot controls return.
        cancelShot(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseResources pauses the camera again before releasing the controller and the three
        // tasks.
        releaseResources();
        NetworkManager.getInstance().clear();
        if (homeInterstitialAd != null) {
            homeInterstitialAd.destroy();
        }
        if (resultBackAd != null) {
            resultBackAd.destroy();
        }
        if(eggAdManager!=null) {
            eggAdManager.destroy();
        }
        if(watermarkAd!=null) {
            watermarkAd.destroy();
        }
        AppCache.clearCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when a saved photo opens ShareActivity; result code 1001
        // means the user came back from the result screen, which may trigger a result-back ad.
        if (requestCode == 1000 && resultCode == 1001) {
            //from result
            Analytics.logEvent("Operation", "Action_ResultBack");
            checkResultQuitAd();
        }
    }

    /**
     * Opens the camera id the controller already holds and starts all three tasks; the tasks
     * return early until onCameraReady sets previewHeight.
     */
    public void resumeCamera() {
        cameraController.open(cameraController.getCameraId());
        cameraPreviewTask.start();
        faceDetectTask.start();
        faceTrackTask.start();
    }

    public void pauseCamera() {
        // Stops the tasks before stopping the controller, so no further periodic work is scheduled
        // while the camera shuts down, and clears the loader caches and face data last.
        cameraPreviewTask.stop();
        faceDetectTask.stop();
        faceTrackTask.stop();
        cameraView.setCameraOpenStatus(false);
        if (stickerManager != null) {
            stickerManager.onPause();
        }
        cameraController.stop();
        StickerLoader.getInstance().clear();
        ImageLoader.getInstance(VelviTraApp.getInstance()).clear();
        clearFaceInfos();
    }

    private void clearFaceInfos() {
        // faceInfos is cleared on the calling thread at once, while the frame slot is cleared
        // later on the UI thread.
        faceInfos = null;
        runOnUiThread(clearFaceInfoTask);
    }

    public void releaseResources() {
        // pauseCamera runs first so tasks are stopped before the controller and tasks are
        // released.
        pauseCamera();
        cameraController.release();
        cameraPreviewTask.release();
        faceDetectTask.release();
        faceTrackTask.release();
        if (stickerManager != null) {
            stickerManager.release();
        }
        StickerLoader.getInstance().clear();
    }

    @Override
    public void onCameraReady(final CameraInfo info) {
        previewHeight = info.getPreviewHeight();
        previewWidth = info.getPreviewWidth();
        rotation = info.getRotation();
        sensorRotation = info.getSensorRotation();


        aspectRatios = AspectRatio.getRatioNames();
        if (aspectRatios != null && aspectRatios.length > 0) {
            // Uses the current ratioIndex, so reopening keeps the ratio the user last chose.
            currentAspectRatio = AspectRatio.fromName(aspectRatios[ratioIndex % aspectRatios.length]);
        }
        if (faceTracker == null) {
            faceTracker = new FaceTracker();
        }
        // The last argument is true for camera id 0, the id switchCamera pairs with
        // setFrontCamera(true).
        faceTracker.setup(previewHeight, previewWidth, sensorRotation, rotation, info.getCameraId() == 0);
        cameraView.setPreviewSize(previewWidth, previewHeight);
        // The layout and StickerManager preview size are applied once per open sequence;
        // switchAspectRatio clears the flag so the next ready call lays out again.
        if (!firstPreviewDone) {
            firstPreviewDone = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    applyAspectRatioLayout(info.getAspectRatio());
                    // With only one ratio name, cycling would have nothing to switch to, so the
                    // button stays hidden.
                    if (aspectRatios.length > 1) {
                        mBtnAspectRatio.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (stickerManager != null) {
                stickerManager.setPreviewSize(previewHeight, previewWidth);
            }
        }

        // After 150 ms the ratio button, disabled during a switch, is enabled again and the view
        // is told the camera is open.
        cameraView.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mBtnAspectRatio.setEnabled(true);
                    }
                });
                cameraView.setCameraOpenStatus(true);
            }
        }, 150L);
        initSticker();
        // After 800 ms focuses on the view centre; the top offset is added the same way as for
        // touches, and firstPreviewDone, already true here, lets onTouchFocus proceed.
        cameraView.postDelayed(new Runnable() {
            public void run() {
                onTouchFocus(cameraView.getWidth() / 2,
                        cameraView.getHeight() / 2 + cameraView.getTop());
            }
        }, 800L);

        mBtnRecord.setTouchable(true);
    }

    @Override
    public void onCameraStopped(CameraInfo cameraInfo, int code, Object any) {
        // Stops the record button from taking touches while no camera is open.
        mBtnRecord.setTouchable(false);
    }

    @Override
    public void onFrameReceived(final FrameData frame, final int width, final int height, CameraInfo info) {
        // getAndSet returns the older frame that detection never took, and releasing it keeps the
        // slot to a single frame.
        FrameData previous = pendingFrame.getAndSet(frame);
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public void onFilterSelected(int index) {
        filterAdapter.setSelected(index);
        filterAdapter.notifyDataSetChanged();
        showFilterTips(getResources().getStringArray(R.array.filter_tips_name)[index]);
    }

    @Override
    public void onStickerSelected(View v, StickerDetailEntity stickerDetailEntity) {
        if (stickerDetailEntity.isNone()) {
            if (stickerManager != null) {
                stickerManager.clearSticker();
                Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", "NONE");
            }
        } else {
            Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", stickerDetailEntity.getN());
            // Only a download status of 3 applies the sticker; other statuses leave the current
            // sticker in place, while the selection is still logged.
            if (stickerDetailEntity.getDownStatus() == 3) {
                if (stickerManager != null) {
                    stickerManager.applySticker(stickerDetailEntity.getN());
                }
            }
        }
    }

    @Override
    public void onStickerSelected(View v, String packageName) {

    }

    @Override
    public void onThemeStickerSelected(View v, ThemeStickerEntity themeStickerEntity) {
        if (themeStickerEntity.isNone()) {
            if (stickerManager != null) {
                stickerManager.clearSticker();
            }
        } else {
            if (stickerManager != null) {
                // The package name comes straight from the entity, while the sticker name goes
                // through StickerPackUtils.formatName first.
                stickerManager.applyPackage(themeStickerEntity.getPkgName(),
                        StickerPackUtils.formatName(themeStickerEntity.getStickerName()));
            }
        }
    }

    /**
     * 跳转到美装商店，使用我们自己的美装商店
     */
    @OnClick(R.id.gotoStickerStore)
    public void gotoStickerStore(View view) {
        gotoStickerStore();
    }

    /**
     * 跳转到美装商店，使用我们自己的美装商店
     */
    @OnClick(R.id.btn_sticker_store)
    public void gotoStickerStore() {
        // Opening the store clears the red dot for good: the preference is written false and
        // initViews reads it on the next start.
        Prefs.put("key_show_red_dot", false);
        mRedDot.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(getApplicationContext(), StickerStoreActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.fade_out);
        Analytics.logEvent("Operation", "Action_View_Store_From_Shot");
    }

    /**
     * 切换美颜滤镜
     */
    @OnClick(R.id.btn_beauty)
    public void switchBeautyFilter(ImageButton button) {
        // The beauty toggle is sent to the GL view, and updateBeautyIcon picks the icon for the
        // new state.
        beautyEnabled = !beautyEnabled;
        cameraView.setIsBeauty(beautyEnabled);
        updateBeautyIcon();
    }

    private void updateBeautyIcon() {
        if (beautyEnabled) {
            mBtnBeauty.setImageResource(R.drawable.beauty_on);
        } else {
            // The "off" icon is white on 16:9, where the preview fills the top, and black on the
            // other ratios.
            if (cameraController.getAspectRatio() == AspectRatio.RATIO_16_9) {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_white);
            } else {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_black);
            }
        }
    }

    /**
     * 退出应用
     */
    @OnClick(R.id.btn_back)
    public void exit(View view) {
        finish();
    }

    /**
     * 切换宽高比
     */
    @OnClick(R.id.btn_aspect_ratio)
    public void switchAspectRatio(View view) {
        if (aspectRatios != null) {
            // Pre-increments before the modulo, so with 3 names and ratioIndex 2 the next ratio is
            // entry 3 % 3 = 0.
            currentAspectRatio = AspectRatio.fromName(aspectRatios[++ratioIndex % aspectRatios.length]);
            // Kept disabled until the 150 ms runnable posted by onCameraReady enables it again, so
            // ratio switches cannot overlap.
            mBtnAspectRatio.setEnabled(false);
            cameraController.setAspectRatio(currentAspectRatio);
            // Cleared so the next onCameraReady applies the layout for the new ratio and so focus
            // taps are ignored while the camera reopens.
            firstPreviewDone = false;
            // A full pause and resume reopens the camera at the new ratio, and the face cover and
            // face data are cleared in between so no old overlay is drawn.
            pauseCamera();
            cameraView.setFaceCoverBitmap(null);
            clearFaceInfos();
            resumeCamera();
            // A recorder made for the old preview size is discarded rather than saved.
            if (videoRecorder != null) {
                videoRecorder.discard();
                videoRecorder = null;
            }
        }
    }

    @OnClick(R.id.btn_cancel_shot)
    public void cancelShot(View view) {
        // Also called from onPause, so it must work when no recording exists; the recorder is
        // stopped and set to null either way.
        mBtnRecord.reset();
        if (videoRecorder != null && videoRecorder.isRecording()) {
            Analytics.logEvent("Operation", "Action_Cancel_Video");
        }
        if (videoRecorder != null) {
            videoRecorder.stop();
            videoRecorder = null;
        }

        cancelShotBtn.setVisibility(View.INVISIBLE);
        setShotControlsVisible(true);
        mBtnAspectRatio.setEnabled(true);
    }

    /**
     * 根据窗口比例调整视图大小和位置
     *
     * @see AspectRatio#RATIO_1_1
     * @see AspectRatio#RATIO_4_3
     * @see AspectRatio#RATIO_16_9
     */
    private void applyAspectRatioLayout(AspectRatio ratio) {
        boolean hasNavBar = DisplayUtils.hasNavigationBar();
        int navBarHeight = DisplayUtils.getNavigationBarHeight();
        // Scales the preview to the view width, for example previewHeight 960, previewWidth 720
        // and view width 1080 give 960 × 1080 / 720 = 1440 px high.
        int mainHeight = previewHeight * cameraView.getWidth() / previewWidth;
        RelativeLayout.LayoutParams filterNameLayoutParams
                = (RelativeLayout.LayoutParams) filterNameTipsTxt.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mainHeight);
        RelativeLayout.LayoutParams filterContainerLayoutParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        filterContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams stickerListParams = (RelativeLayout.LayoutParams) stickerListContainer.getLayoutParams();
        // 16:9 puts the preview at the top with no margin, white icons, and the sticker list
        // aligned to the bottom of the filter list.
        if (ratio == AspectRatio.RATIO_16_9) {
            layoutParams.topMargin = 0;
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_white);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnAspectRatio.setImageResource(R.drawable.ratio9_16_white);
            mBtnRecord.setTakePhotoDrawable(getResources().getDrawable(R.drawable.btn_take_photo_white));
            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_white);

            filterNameLayoutParams.topMargin = DisplayUtils.dpToPx(68);
            filterContainerLayoutParams.bottomMargin = DisplayUtils.dpToPx(120);
            filterContainerLayoutParams.width = DisplayUtils.getScreenWidth();
            filterAdapter.setCompact(false);
            stickerAdapter.setCompact(false);
            mStickerMore.setImageResource(R.drawable.more_icon);
            stickerListParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.filter_listview);
            stickerListParams.removeRule(RelativeLayout.ALIGN_TOP);
            stickerListParams.topMargin = 0;

        } else {
            // 4:3 gets a 48 dp top margin; the remaining case, 1:1, gets 80 dp, compact adapters
            // and a sticker list aligned to the top of the filter list.
            if (ratio == AspectRatio.RATIO_4_3) {
                mBtnAspectRatio.setImageResource(R.drawable.ratio3_4_black);
                layoutParams.topMargin = (int) DisplayUtils.dpToPxFloat(48);
                filterNameLayoutParams.topMargin = DisplayUtils.dpToPx(20);
                filterContainerLayoutParams.bottomMargin = DisplayUtils.dpToPx(120);
                filterAdapter.setCompact(false);
                stickerAdapter.setCompact(false);
                mStickerMore.setImageResource(R.drawable.more_icon);
                stickerListParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.filter_listview);
                stickerListParams.removeRule(RelativeLayout.ALIGN_TOP);
                stickerListParams.topMargin = 0;
            } else {
                mBtnAspectRatio.setImageResource(R.drawable.ratio1_1_black);
                layoutParams.topMargin = DisplayUtils.dpToPx(80);
                filterNameLayoutParams.topMargin = DisplayUtils.dpToPx(16);
                filterContainerLayoutParams.bottomMargin = DisplayUtils.dpToPx(108);
                filterAdapter.setCompact(true);
                stickerAdapter.setCompact(true);
                mStickerMore.setImageResource(R.drawable.more_icon_white);
                stickerListParams.addRule(RelativeLayout.ALIGN_TOP, R.id.filter_listview);
                stickerListParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                stickerListParams.topMargin = DisplayUtils.dpToPx(2);
            }
            // With a navigation bar the preview moves to the top, and the filter container and
            // filter tip are pushed down or in by the bar's height; the ratio icon switches to
            // white to sit on the preview.
            if (hasNavBar) {
                layoutParams.topMargin = 0;
                filterContainerLayoutParams.bottomMargin += navBarHeight;
                filterNameLayoutParams.topMargin = DisplayUtils.dpToPx(20) + navBarHeight;
                if (ratio == AspectRatio.RATIO_4_3) {
                    mBtnAspectRatio.setImageResource(R.drawable.ratio3_4_white);
                } else {
                    mBtnAspectRatio.setImageResource(R.drawable.ratio1_1_white);
                }
            }
        }

        // A zero top margin means the toolbar sits over the preview, so white icons are used; with
        // any margin the toolbar has its own background and black icons are used.
        if (layoutParams.topMargin == 0) {
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_white);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnRecord.setTakePhotoDrawable(getResources()
                    .getDrawable(R.drawable.btn_take_photo_blue));

            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_white);
        } else {
            mBtnBack.setImageResource(R.drawable.back_black);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_black);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_black);
            mBtnFilter.setImageResource(R.drawable.btn_filter_black);
            mBtnRecord.setTakePhotoDrawable(getResources()
                    .getDrawable(R.drawable.btn_take_photo_blue));

            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_black);
        }

        // Called here because the beauty-off icon colour depends on the ratio just applied.
        updateBeautyIcon();

        cameraView.setLayoutParams(layoutParams);
        filterContainer.setLayoutParams(filterContainerLayoutParams);
        filterNameTipsTxt.setLayoutParams(filterNameLayoutParams);
        stickerListContainer.setVisibility(View.VISIBLE);

        // The preview views come from a ViewStub inflated on first need, so it must exist before
        // their layout params are set below.
        if (previewContainer == null) {
            initPreviewViews();
        }

        // The photo and video previews get the same size and margins as the camera view, so the
        // result appears exactly where the live preview was.
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        previewLayoutParams.topMargin = layoutParams.topMargin;
        previewLayoutParams.bottomMargin = layoutParams.bottomMargin;
        videoPreview.setLayoutParams(previewLayoutParams);

        RelativeLayout.LayoutParams photoPreviewLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        photoPreviewLayoutParams.topMargin = layoutParams.topMargin;
        photoPreviewLayoutParams.bottomMargin = layoutParams.bottomMargin;
        photoPreview.setLayoutParams(photoPreviewLayoutParams);
    }

    @OnClick(R.id.btn_camera_switch)
    public void switchCamera(View view) {
        // Toggles between ids 1 and 0; any other id opens nothing but is still logged.
        if (cameraController.getCameraId() == 1) {
            cameraController.open(0);
            cameraView.setFrontCamera(true);
        } else if (cameraController.getCameraId() == 0) {
            cameraController.open(1);
            cameraView.setFrontCamera(false);
        }
        Analytics.logEvent("Operation", "Action_Camera_Switch");
    }

    @OnClick(R.id.btn_filter)
    public void switchFilterClick(View view) {
        // Only opens the list; dispatchTouchEvent closes it when a touch lands outside it.
        setFilterVisible(true);
        Analytics.logEvent("Operation", "Action_Filter_Click");
    }

    private  void  setFilterVisible(boolean visible) {
        // Acts only on a real change, so repeated calls with the same value do not replay the
        // animations.
        if (filterVisible != visible) {
            filterVisible = visible;
            if (filterVisible) {
                if (currentAspectRatio==AspectRatio.RATIO_16_9) {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_open_16_9);
                } else {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_open_white);
                }
            }else {
                if (currentAspectRatio == AspectRatio.RATIO_16_9) {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_white);
                } else {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_black);
                }
            }
            if (filterVisible) {
                mFilterListView.setVisibility(View.VISIBLE);
                // The filter list slides up from its own height to 0 while the sticker list slides
                // down by that same height, so they trade places in 300 ms.
                ObjectAnimator.ofFloat(mFilterListView, "translationY", new float[]{mFilterListView.getHeight(), 0}).setDuration(300).start();
                ObjectAnimator.ofFloat(stickerListContainer, "translationY", new float[]{0, mFilterListView.getHeight()}).setDuration(300).start();
            } else {
                ObjectAnimator.ofFloat(mFilterListView, "translationY", new float[]{0, mFilterListView.getHeight()}).setDuration(300).start();
                ObjectAnimator.ofFloat(stickerListContainer, "translationY", new float[]{mFilterListView.getHeight(), 0}).setDuration(300).start();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final boolean intercepted;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (layoutCategory.isShown()) {
                Rect rect = new Rect();
                layoutCategory.getGlobalVisibleRect(rect);
                if (ev.getY() < rect.top) {
                    hideCategoryPanel();
                    intercepted = true;
                } else {
                    intercepted = super.dispatchTouchEvent(ev);
                }
            } else if (filterVisible) {
                Rect rect = new Rect();
                mFilterListView.getGlobalVisibleRect(rect);
                if (ev.getY() < rect.top || ev.getY() > rect.bottom) {
                    setFilterVisible(false);
                    intercepted = true;
                } else {
                    intercepted = super.dispatchTouchEvent(ev);
                }
            } else {
                intercepted = super.dispatchTouchEvent(ev);
            }
        } else {
            intercepted = super.dispatchTouchEvent(ev);
        }
        return intercepted;
    }

    /**
     * Undoes the "more" button action in initViews by restoring the toolbar and sticker list and
     * fading the category panel out.
     */
    private void hideCategoryPanel() {
        mBottomToolbar.setVisibility(View.VISIBLE);
        stickerListContainer.setVisibility(View.VISIBLE);
        layoutCategory.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", new float[]{0, 1}).setDuration(200).start();
        ObjectAnimator.ofFloat(layoutCategory, "alpha", new float[]{1, 0}).setDuration(200).start();
    }

    @Override
    public void startRecording() {
        try {
            int fps = 30;
            try {
                // The camera's preview frame rate is used if the parameters can be read; any
                // exception keeps the default of 30 fps.
                fps = cameraController.getCamera().getParameters().getPreviewFrameRate();
            }catch (Exception e) {
                e.printStackTrace();
            }
            videoRecorder = new VideoRecorder();
            // The video and audio encoders are built with the recorder and not kept here;
            // encoderListener attaches the video encoder to the GL view once it starts.
            new MediaVideoEncoder(videoRecorder, encoderListener
                    , previewWidth, previewHeight, fps
            );
            new AudioEncoder(videoRecorder, encoderListener);
            videoRecorder.prepare();
            videoRecorder.start();

            // Ratio switching and most controls are locked while recording; cancelShot or
            // onRecordStopped unlocks them.
            mBtnAspectRatio.setEnabled(false);
            cancelShotBtn.setVisibility(View.VISIBLE);
            setShotControlsVisible(false);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from prepare or start is rethrown unchecked, so the controls are not
            // changed and the start is not logged.
            throw new RuntimeException("Start Recording Exception");
        }
        Analytics.logEvent("Operation", "Action_Start_Shot_Video", buildStatsTag());
    }

    private void setShotControlsVisible(boolean visible) {
        // The preview container, when shown, covers the controls hidden here.
        mTopToolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnFilter.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnCamearSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnStickerStore.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        shotModeCb.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stickerListContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRecordStopped(long duration) {
        mBtnAspectRatio.setEnabled(true);
        if (videoRecorder != null) {
            videoRecorder.stop();
            cancelShotBtn.setVisibility(View.INVISIBLE);

            // Recordings over 2000 ms go to the preview; for example, a 1500 ms take only shows
            // the "too short" toast and brings the controls back.
            if (duration > 2000L) {
                if (stickerManager != null) {
                    Analytics.logEvent("Operation", "Action_Camera_Video"
                            , (stickerManager.getPackageName() == null ? "PACKAGE-MAIN" : "PACKAGE-" + stickerManager.getPackageName())
                                    + (stickerManager.getStickerName() == null ? "|STRICKER-NONE" : "|STRICKER-" + stickerManager.getStickerName())
                                    + "|RATIO-" + aspectRatios[ratioIndex % aspectRatios.length]
                                    + (cameraController.getCameraId() == 1 ? "|CAMERA-BACK" : (cameraController.getCameraId() == 0 ? "|CAMERA-FRONT" : ""))
                                    + "|FILTER-" + FilterManager.getCurrentFilterName());
                }
                // The path is read before the field is cleared, since the save handler later reads
                // it from recordedVideoPath.
                recordedVideoPath = videoRecorder.getPath();
                showVideoPreview(recordedVideoPath);
                videoRecorder = null;
            } else {
                ToastUtils.showToast(R.string.shooting_time_to_short);
                setShotControlsVisible(true);
            }
        }
    }

    /**
     * Lets the GL view feed the video encoder only between that encoder's start and stop; the
     * audio encoder is ignored here.
     */
    private VideoEncoder.Listener encoderListener = new VideoEncoder.Listener() {
        @Override
        public void onEncoderStarted(VideoEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                cameraView.setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        @Override
        public void onEncoderStopped(VideoEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    @Override
    public void onPhotoTaken() {
        // The photo itself is taken later by faceDetectCallback, which sees this flag on its next
        // run.
        photoPending = true;
        if (stickerManager != null) {
            Analytics.logEvent("Operation", "Action_Camera_Photo"
                    , (stickerManager.getPackageName() == null ? "PACKAGE-MAIN" : "PACKAGE-" + stickerManager.getPackageName())
                            + (stickerManager.getStickerName() == null ? "|STRICKER-NONE" : "|STRICKER-" + stickerManager.getStickerName())
                            + "|RATIO-" + aspectRatios[ratioIndex % aspectRatios.length]
                            + (cameraController.getCameraId() == 1 ? "|CAMERA-BACK" : (cameraController.getCameraId() == 0 ? "|CAMERA-FRONT" : ""))
                            + "|FILTER-" + FilterManager.getCurrentFilterName());
        }
    }

    @Override
    public void onBackPressed() {
        // While a result preview is open, back only closes it and restores the controls; otherwise
        // any recorder is stopped before the default back handling.
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            //关闭预览，同时切换回商店按钮
            setShotControlsVisible(true);
            mBtnRecord.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.INVISIBLE);
            if (videoPreview.getVisibility() == View.VISIBLE) {
                videoPreview.setVisibility(View.GONE);
            }
        } else {
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * 用于统计的信息
     */
    public String buildStatsTag() {
        StringBuilder sb = new StringBuilder();
        if (stickerManager != null) {
            if (stickerManager.getPackageName() == null) {
                sb.append("PACKAGE-MAIN");
            } else {
                sb.append("PACKAGE-").append(stickerManager.getPackageName());
            }
            if (stickerManager.getStickerName() == null) {
                sb.append("|STICKER-NONE");
            } else {
                sb.append("|STICKER-" + stickerManager.getStickerName());
            }
            sb.append("|RATIO-").append(aspectRatios[ratioIndex % aspectRatios.length]);

            // Any id other than 1 is reported as the front camera here.
            if (cameraController.getCameraId() == 1) {
                sb.append("|CAMERA-BACK");
            } else {
                sb.append("|CAMERA-FRONT");
            }
            sb.append("|FILTER-").append(FilterManager.getCurrentFilterName());
        }
        return sb.toString();
    }

    private void onTouchFocus(float x, float y) {
        // Taps before the first preview of the current open, or on cameras without focus support,
        // are ignored.
        if (!firstPreviewDone || !cameraController.isFocusSupported()) {
            return;
        }
        // Debounces taps: a new tap within 100 ms cancels the earlier runnable, so only the last
        // position is focused.
        if (pendingFocusTask != null) {
            cameraView.removeCallbacks(pendingFocusTask);
        }
        pendingFocusTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The focus indicator is moved first, then the camera is focused using the
                    // view size so it can scale the tap position; any exception is printed and the
                    // tap is dropped.
                    focusController.focusAt(x, y);
                    cameraController.focusAt(x, y, cameraView.getWidth(), cameraView.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cameraView.postDelayed(pendingFocusTask, 100L);
    }

    private void initPreviewViews() {
        // A ViewStub can be inflated only once, so every caller first checks previewContainer for
        // null.
        previewContainer = ((ViewStub) findViewById(R.id.stub_preview)).inflate();
        watermarkView = previewContainer.findViewById(R.id.img_watermark);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWatermarkClicked();
                Analytics.logEvent("Operation", "Action_Ad_Watermark_EntryClick");
            }
        });

        photoPreview = previewContainer.findViewById(R.id.img_photo_preview);
        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelPreviewBtn = previewContainer.findViewById(R.id.img_cancel_preview);
        saveResultBtn = previewContainer.findViewById(R.id.img_save_result);
        videoPreview = previewContainer.findViewById(R.id.vv_preview);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the preview is closed and a toast is shown instead.
        videoPreview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setShotControlsVisible(true);
                mBtnRecord.setVisibility(View.VISIBLE);
                previewContainer.setVisibility(View.INVISIBLE);
                if (videoPreview.getVisibility() == View.VISIBLE) {
                    videoPreview.setVisibility(View.GONE);
                }
                ToastUtils.showToast(R.string.loading_preview_failed);
                return true;
            }
        });
        videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the preview loop until it is cancelled or saved.
                mp.start();
            }
        });
        cancelPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle cancel preview event
                mBtnRecord.setVisibility(View.VISIBLE);
                setShotControlsVisible(true);
                previewContainer.setVisibility(View.INVISIBLE);
                if (videoPreview.getVisibility() == View.VISIBLE) {
                    videoPreview.setVisibility(View.GONE);
                    // stopPlayback is called only for video; for a photo, hiding the container is
                    // enough.
                    videoPreview.stopPlayback();
                    Analytics.logEvent("Operation", "Action_Video_Preview_Cancel");
                }else {
                    Analytics.logEvent("Operation", "Action_Photo_Preview_Cancel");
                }
            }
        });
        saveResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle save result event
                FeedbackManager.getInstance().onResultSaved();
                if (photoPreview.getVisibility() == View.VISIBLE) {
                    if (photoPreview.getDrawable() instanceof BitmapDrawable) {
                        Bitmap origin = ((BitmapDrawable) photoPreview.getDrawable()).getBitmap();
                        if (origin != null) {
                            // Files are named by the current time in milliseconds inside the app
                            // media directory, so two saves in the same millisecond would share a
                            // name.
                            String photoPath = AppConfig.getMediaDir() + "/" + System.currentTimeMillis() + ".jpg";
                            // The watermark drawable is drawn onto the saved photo, 2 dp and 4 dp
                            // from the edge, unless the watermark has been removed; the preview
                            // bitmap itself is left as it is.
                            Bitmap savedBitmap = !watermarkRemoved && photoPreview.getDrawable() != null && origin != null
                                    ? ImageUtils.addWatermark(origin, BitmapFactory.decodeResource(getResources(), R.drawable.watermark),
                                    DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(4))
                                    : origin;
                            ImageUtils.saveBitmap(savedBitmap, photoPath);
                            // send intent to share page
                            Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                            intent.putExtra("video_play_path", photoPath);
                            intent.putExtra("ext_from", 0);
                            intent.putExtra("ext_sticker", stickerManager.getStickerName());
                            // Started for a result with request code 1000, which onActivityResult
                            // matches to decide on a result-back ad.
                            startActivityForResult(intent, 1000);


                            Toast.makeText(MainActivity.this, R.string.photo_saved, Toast.LENGTH_LONG).show();
                            Analytics.logEvent("Operation", "Action_Photo_Preview_Saved", buildStatsTag());
                        }
                    }
                } else {
                    // For video, ShareActivity gets both the recorded path and the target path,
                    // plus whether to drop the watermark, while the copy runs in the background.
                    final String targetFilePath = AppConfig.getMediaDir() + "/" + System.currentTimeMillis() + ".mp4";
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    intent.putExtra("video_play_path", recordedVideoPath);
                    intent.putExtra("ext_from", 0);
                    intent.putExtra("ext_sticker", stickerManager.getStickerName());
                    intent.putExtra("actual_file_path", targetFilePath);
                    intent.putExtra("rm_watermark", watermarkRemoved);

                    saveMediaFile(recordedVideoPath, targetFilePath);

                    startActivity(intent);
                    Toast.makeText(MainActivity.this, R.string.video_saved, Toast.LENGTH_LONG).show();
                    Analytics.logEvent("Operation", "Action_Video_Preview_Saved", buildStatsTag());
                }
                // The preview is closed 300 ms after the save starts, and the capture controls
                // come back.
                saveResultBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewContainer.setVisibility(View.INVISIBLE);
                        if (videoPreview.getVisibility() == View.VISIBLE) {
                            videoPreview.setVisibility(View.GONE);
                        }
                        mBtnRecord.setVisibility(View.VISIBLE);
                        setShotControlsVisible(true);
                    }
                }, 300L);
            }
        });
    }

    private void saveMediaFile(final String source, final String target) {
        // Copying and scanning run on the shared thread pool so the UI thread is not blocked;
        // scanFile runs only after copyFile returns.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.copyFile(source, target);
                FileUtils.scanFile(getApplicationContext(), target);
            }
        });
    }

    private void showPhotoPreview(Bitmap bitmap) {
        if (previewContainer == null) {
            initPreviewViews();
        }
        RelativeLayout.LayoutParams watermarkLayoutParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        // On 16:9 the icons are white and the watermark sits 112 dp above the photo's bottom; on
        // other ratios it sits 8 dp above and the photo is moved down.
        if (currentAspectRatio == AspectRatio.RATIO_16_9) {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_white);
            saveResultBtn.setImageResource(R.drawable.save_result_white);
            watermarkLayoutParams.bottomMargin = DisplayUtils.dpToPx(112);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_photo_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        } else {
            RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) photoPreview.getLayoutParams();
            // The photo's top margin is 90 dp for 1:1 and 48 dp for 4:3, and 0 when a navigation
            // bar is present.
            if (currentAspectRatio == AspectRatio.RATIO_1_1) {
                photoLayoutParams.topMargin = DisplayUtils.dpToPx(90);
            } else {
                photoLayoutParams.topMargin = DisplayUtils.dpToPx(48);
            }
            if (DisplayUtils.hasNavigationBar()) {
                photoLayoutParams.topMargin = 0;
            }
            photoPreview.setLayoutParams(photoLayoutParams);

            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_grey);
            saveResultBtn.setImageResource(R.drawable.save_result_red);
            watermarkLayoutParams.bottomMargin = DisplayUtils.dpToPx(8);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_photo_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        }

        previewContainer.setVisibility(View.VISIBLE);
        // Only one of the two preview views is visible at a time, and the save and back handlers
        // test that visibility to tell photo from video.
        photoPreview.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.INVISIBLE);
        photoPreview.setImageBitmap(bitmap);
        Analytics.logEvent("Operation", "Action_Preview_Photo");
    }

    private void showVideoPreview(final String path) {
        if (previewContainer == null) {
            initPreviewViews();
        }
        RelativeLayout.LayoutParams watermarkLayoutParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        if (currentAspectRatio == AspectRatio.RATIO_16_9) {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_white);
            saveResultBtn.setImageResource(R.drawable.save_result_white);
            watermarkLayoutParams.bottomMargin = DisplayUtils.dpToPx(112);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vv_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        } else {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_grey);
            saveResultBtn.setImageResource(R.drawable.save_result_red);
            watermarkLayoutParams.bottomMargin = DisplayUtils.dpToPx(8);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vv_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        }
        previewContainer.setVisibility(View.VISIBLE);
        photoPreview.setVisibility(View.INVISIBLE);
        videoPreview.setVisibility(View.VISIBLE);

        // Playback starts 500 ms after the container is made visible.
        previewContainer.postDelayed(new Runnable() {
            public void run() {
                videoPreview.setVideoPath(path);
                videoPreview.start();
            }
        }, 500L);
        Analytics.logEvent("Operation", "Action_Preview_Video");
    }

    /**
     * 淡入淡出显示滤镜名称
     */
    private void showFilterTips(final String filterName) {
        // Fades the tip from 0 to 1 and back to 0 over 2500 ms, so it is fully shown at about 1250
        // ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F, 0.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                filterNameTipsTxt.setText(filterName);
                filterNameTipsTxt.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(2500L);
        animator.start();
    }

    /**
     * 显示MainPack广告弹框
     */
    private void showMainPackDialog() {
        // Built once and reused; builder.show() both shows the dialog and returns it for the next
        // call.
        if (mainPackDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_open_main_pack_msg));
            builder.setNegativeButton(getString(R.string.dialog_btn_no),null);
            builder.setPositiveButton(getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the store page for a fixed package name after the dialog is dismissed.
                    AppUtils.openStore("com.camera.snapfliter", AppUtils.getMarketUrl(getString(R.string.app_name)));
                }
            });
            mainPackDialog = builder.show();
        } else {
            mainPackDialog.show();
        }
    }

    private void showGuideDialog() {
        // Built once; later calls only show it again.
        if (guideDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder.setView(R.layout.dialog_guide_down_mainpack);
            guideDialog = builder.show();
            guideCloseView = guideDialog.findViewById(R.id.view_close);
            WindowManager.LayoutParams params =
                    guideDialog.getWindow().getAttributes();
            params.width = DisplayUtils.getScreenWidth();
            guideDialog.getWindow().setAttributes(params);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image size, not its pixels, so the dialog can be
            // sized without loading the bitmap.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.theme_gift, boundsOptions);
            // Scales the background to screen width while keeping its aspect ratio; for example, a
            // 750 × 1000 image on a 1080 px screen gets 1080 × 1000 / 750 = 1440 px of height.
            int newHeight = params.width * boundsOptions.outHeight / boundsOptions.outWidth;

            guideStoreBtn = guideDialog.findViewById(R.id.imgbtn_gotogp);
            ImageView guideBg = guideDialog.findViewById(R.id.img_bg);
            ViewGroup.LayoutParams guideBgLayoutParams = guideBg.getLayoutParams();
            guideBgLayoutParams.height = newHeight;
            guideBgLayoutParams.width = params.width;
            guideBg.setLayoutParams(guideBgLayoutParams);

            ViewGroup.LayoutParams guideStoreBtnLayoutParams = guideStoreBtn
                    .getLayoutParams();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.main_pack_hover, boundsOptions);
            // The store button is 70 percent of the dialog width, so 756 px on a 1080 px screen,
            // and its height follows main_pack_hover's aspect ratio.
            guideStoreBtnLayoutParams.width = (int) (params.width * 0.7f);
            guideStoreBtnLayoutParams.height = boundsOptions.outHeight
                    * guideStoreBtnLayoutParams.width / boundsOptions.outWidth;
            guideStoreBtn
                    .setLayoutParams(guideStoreBtnLayoutParams);

            guideStoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSnapFliterStore(v);
                }
            });

            guideCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideDialog(v);
                }
            });
        } else {
            guideDialog.show();
        }
    }

    private void openSnapFliterStore(View v) {
        AppUtils.openStore("com.camera.snapfliter", AppUtils.getMarketUrl(getString(R.string.app_name)));
    }

    private void dismissGuideDialog(View v) {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }

    @Override
    public void detectFaces(PeriodicTask task) {
        try {
            // Takes the pending frame and clears it in one step, so the camera thread neither
            // releases this frame while it is in use nor has a newer one dropped. This frame is
            // released below after detection.
            FrameData frame = pendingFrame.getAndSet(null);
            if (frame != null) {
                byte[] data = frame.getData();
                // The full-version flag is passed to the tracker, so detection can differ between
                // full and free builds.
                FaceDetectResult result = faceTracker.detect(data, VelviTraApp.isFullVersion());
                // Alignment runs under the lock on this activity, the same lock the StickerManager
                // init listener holds when it replaces faceAligner.
                synchronized (this) {
                    faceInfos = faceAligner.alignFaces(result.getImage(), result.getWidth(), result.getHeight());
                    faceTracker.updateFaces(faceInfos);
                }
                frame.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        stickerSelectListener = new StickerSelectHelper();

        // The resource ids are copied out before recycle, since a TypedArray must not be read
        // after it is recycled.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.sticker_icon);
        int iconCount = typedArray.length();
        int []iconRes = new int[iconCount];
        for (int i = 0; i < iconCount; i++) {
            iconRes[i] = typedArray.getResourceId(i, 0);
        }

        //释放资源
        typedArray.recycle();

        // Indexed in step with sticker_icon, so sticker_name needs at least as many entries.
        String []stickerNames = getResources().getStringArray(R.array.sticker_name);

        stickerItems = new ArrayList<>();
        // Full version puts its pack items before the resource items, which makes a pack item
        // element 0 and so the starting sticker.
        if(VelviTraApp.isFullVersion()) {
            StickerAdapter.addPackItems(stickerItems);
        }

        for (int i = 0; i < iconCount; i++) {
            StickerAdapter.Item item = new StickerAdapter.Item();
            item.isSticker = false;
            item.iconRes = iconRes[i];
            item.name = stickerNames[i];
            stickerItems.add(item);
        }

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerItems, R.layout.face_item);
        mStickerListView.setAdapter(stickerAdapter);
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stickerManager != null) {
                    int index = position;
                    // Tapping the sticker that is already applied turns it off: the selection
                    // becomes -1 and the "none" package is applied instead.
                    if (stickerItems.get(index).name.equals(stickerManager.getStickerName())) {
                        index = -1;
                        stickerManager.clearSticker();
                        stickerAdapter.setSelected(index);
                        stickerManager.applyPackage(null, getString(R.string.sticker_none));
                        stickerSelectListener.select(view, getString(R.string.sticker_none));
                    } else {
                        // Items flagged isSticker are applied as a single sticker; the others are
                        // applied as a package name.
                        if (stickerItems.get(index).isSticker) {
                            stickerManager.applySticker(stickerItems.get(index).name);
                        } else {
                            stickerManager.applyPackage(null, stickerItems.get(index).name);
                        }
                        stickerAdapter.setSelected(index);

                        stickerSelectListener.select(view, stickerItems.get(index).name);
                        Analytics.logEvent("Operation", "Action_Sticker_List", stickerManager.getStickerName());
                    }
                }
                // Runs even when StickerManager is still null, so the list is redrawn but nothing
                // is applied.
                stickerAdapter.notifyDataSetChanged();
            }
        });
        mStickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full version opens the category panel in place of the toolbar; free version
                // offers a dialog, depending on whether a fixed package is installed.
                if (VelviTraApp.isFullVersion()) {
                    mBottomToolbar.setVisibility(View.GONE);
                    stickerListContainer.setVisibility(View.INVISIBLE);
                    layoutCategory.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mBottomToolbar, "alpha", new float[]{1, 0}).setDuration(200).start();
                    ObjectAnimator.ofFloat(layoutCategory, "alpha", new float[]{0, 1}).setDuration(200).start();
                    Analytics.logEvent("Operation", "Action_Sticker_More");
                } else {
                    if (AppUtils.isInstalled("com.camera.snapfliter")) {
                        showMainPackDialog();
                    } else {
                        showGuideDialog();
                    }
                }
            }
        });

        // The helper needs the adapter to mark selections and this activity to forward them to.
        stickerSelectListener.setAdapter(stickerAdapter);
        stickerSelectListener.setListener(this);

        //滤镜初始化
        String[] filterNames = getResources().getStringArray(R.array.filter_name);
        // filterNames and filterTipsName share indices, so the click handler uses the same
        // position in both arrays.
        String[] filterTipsName = getResources().getStringArray(R.array.filter_tips_name);
        filterAdapter = new FilterAdapter(this);
        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // NO_POSITION can reach here for a view that is no longer bound, and indexing the
                // arrays with it would fail.
                if(position != RecyclerView.NO_POSITION) {
                    filterAdapter.setSelected(position);
                    filterAdapter.notifyDataSetChanged();

                    Analytics.logEvent("Operation", "Action_Filter_Item_Click", filterTipsName[position]);

                    showFilterTips(filterTipsName[position]);

                    GpuFilter filter = FilterManager.createFilter(getApplicationContext(), filterNames[position]);

                    cameraView.setFilter(filter);
                }
            }
        });
        filterAdapter.setSelected(0);
        mFilterListView.setAdapter(filterAdapter);
        mFilterListView.addItemDecoration(new FilterAdapter.ItemDecoration());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterListView.setLayoutManager(linearLayoutManager);

        // When there are at least two filters, index 1 becomes the default, replacing the
        // selection of 0 made above, and it is recorded in VelviTraApp.defaultFilterIndex.
        if (filterNames != null && filterNames.length > 1) {
            VelviTraApp.defaultFilterIndex = 1;
            filterAdapter.setSelected(1);
            GpuFilter filter = FilterManager.createFilter(getApplicationContext(), filterNames[1]);
            cameraView.setFilter(filter);
        }

        mBtnRecord.setListener(this);
        // Checked means video mode: the record button records instead of taking a photo.
        mBtnRecord.setRecordable(shotModeCb.isChecked());
        shotModeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBtnRecord.setRecordable(isChecked);
                if (isChecked) {
                    Analytics.logEvent("Operation", "Action_Shot_Video_Mode");
                }else {
                    Analytics.logEvent("Operation", "Action_Shot_Photo_Mode");
                }
            }
        });

        if(VelviTraApp.isFullVersion()) {
            // The red dot stays visible until gotoStickerStore writes the preference false.
            boolean needShowRedDot = Prefs.get("key_show_red_dot", true);
            if (needShowRedDot) {
                mRedDot.setVisibility(View.VISIBLE);
            } else {
                mRedDot.setVisibility(View.INVISIBLE);
            }

            String categoryInDisk = Prefs.get("key_sticker_category", "");
            // If StickerCategoryStore does not accept the cached JSON, the bundled list.json asset
            // is used instead.
            if (!StickerCategoryStore.getInstance().isCacheValid(categoryInDisk)) {
                categoryInDisk = FileUtils.readAsset(getApplicationContext(), "list.json");
            }
            loadStickerCategories(categoryInDisk);
        }
    }

    private void loadStickerCategories(String stickerCategoryListStr) {
        List<StickerCategoryEntity> stickerCategoryList = JsonUtils.fromJson(stickerCategoryListStr,
                new TypeToken<List<StickerCategoryEntity>>(){}.getType());
        // JSON that cannot be parsed yields an empty list, so the panel still builds, with no
        // categories.
        if (stickerCategoryList == null) {
            stickerCategoryList = new ArrayList<>();
        }
        int versionCode = AppUtils.getVersionCode(getApplicationContext());
        for (Iterator<StickerCategoryEntity> iterator = stickerCategoryList.iterator(); iterator.hasNext(); ) {
            StickerCategoryEntity category = iterator.next();
            // Type 2 categories with no package, or whose package is already installed, are
            // dropped.
            if (category.getT() == 2 && (TextUtils.isEmpty(category.getPkg())
                    || AppUtils.isInstalled(category.getPkg()))) {
                iterator.remove();
                continue;
            }
            List<StickerDetailEntity> details = category.getD();
            if (details != null && !details.isEmpty()) {
                for (Iterator<StickerDetailEntity> detailIterator = details.iterator(); detailIterator.hasNext(); ) {
                    StickerDetailEntity detailStickerEntity = detailIterator.next();
                    //处理version
                    String versionRange = detailStickerEntity.getV();
                    // Ranges look like "min,max" with either end optional, and the bounds are
                    // inclusive. With versionCode 110, ",105" is removed since 110 > 105, "120,"
                    // is removed since 110 < 120, and "100,120" is kept.
                    if (!TextUtils.isEmpty(versionRange) && versionRange.matches("\\d*,\\d*")) {
                        if (versionRange.startsWith(",") && versionCode > Integer.valueOf(versionRange.replace(",", ""))
                                || versionRange.endsWith(",") && versionCode < Integer.valueOf(versionRange.replace(",", "")) ||
                                !versionRange.startsWith(",") && !versionRange.endsWith(",") && (
                                        versionCode < Integer.valueOf(versionRange.split(",")[0])
                                                || versionCode > Integer.valueOf(versionRange.split(",")[1])
                                )) {
                            detailIterator.remove();
                        }
                    }
                }
            }
        }
        // Each installed sticker pack is added as a type 3 category with the default icon.
        List<String> installedPackages = StickerPackUtils.getInstalledPackages();
        if (installedPackages != null && !installedPackages.isEmpty()) {
            for (String pkgName : installedPackages) {
                StickerCategoryEntity category = new StickerCategoryEntity();
                category.setIc(StickerPackUtils.getDefaultIcon());
                category.setPkg(pkgName);
                category.setT(3);
                stickerCategoryList.add(category);
            }
        }
        stickerCategories = new ArrayList<>(stickerCategoryList.size());
        stickerCategories.addAll(stickerCategoryList);
        categoryPagerAdapter = new CategoryPagerAdapter(stickerCategories, stickerSelectListener);
        vpCategory.setAdapter(categoryPagerAdapter);

        categoryTabAdapter = new CategoryTabAdapter(getApplicationContext(), stickerCategories);
        hlvStickerCategory.setAdapter(categoryTabAdapter);

        // Keeps three pages on each side of the current one alive, so swiping between nearby
        // categories does not rebuild them.
        vpCategory.setOffscreenPageLimit(3);
        vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Analytics.logEvent("Operation", "Action_Sticker_Menu", "MENU" + (position + 1));
                categoryTabAdapter.setSelected(position);
                StickerCategoryEntity category = stickerCategories.get(position);
                // Selecting a type 2 category whose package is installed opens its store page,
                // closes the panel and returns to the first page.
                if (category.getT() == 2 && AppUtils.isInstalled(category.getPkg())) {
                    AppUtils.openStore(category.getPkg(), AppUtils.getChannel());
                    hideCategoryPanel();
                    vpCategory.setCurrentItem(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        hlvStickerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a tab scrolls the pager, and onPageSelected then updates the tab
                // selection.
                vpCategory.setCurrentItem(position, true);
            }
        });
    }

    private void onWatermarkClicked() {
        // Does nothing once the watermark is removed, and shows the ad dialog only after the
        // watermark ad has loaded.
        if (!watermarkRemoved) {
            if (watermarkAdReady) {
                if (watermarkAdDialog == null) {
                    watermarkAdDialog = new WatermarkTaskDialog(this, watermarkAd);
                }
                watermarkAdDialog.show();
                Analytics.logEvent("Operation", "Action_Ad_Watermark_Show");
            } else {
                ToastUtils.showErrorToast(R.string.network_unavailable);
            }
        }
    }

    @Override
    public void onRetryCamera() {
        // The only place cameraIdle is cleared, so from here on onResume reopens the camera too.
        cameraIdle = false;
        resumeCamera();
    }

    @Override
    public void onAdError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A loaded result-back ad is shown at once, counted, and persisted with the time from
        // checkResultQuitAd, which enforces the daily cap.
        if (ad == resultBackAd) {
            if (resultBackAdDialog == null) {
                resultBackAdDialog = new WatermarkTaskDialog(activity, false, resultBackAd);
            }
            resultBackAdDialog.show();
            resultQuitAdCount++;
            lastResultQuitAdTime = currentTime;
            Prefs.put("pref_result_quit_ad_count", resultQuitAdCount);
            Prefs.put("pref_result_quit_ad_time", lastResultQuitAdTime);
            Analytics.logEvent("Operation", "Action_Ad_ResultBack_Show");
        }else if (ad==watermarkAd) {
            // Only marks the watermark ad as ready; it is shown later from onWatermarkClicked.
            watermarkAdReady = true;
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad == homeInterstitialAd) {
            Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Click");
        } else if (ad == resultBackAd) {
            Analytics.logEvent("Operation", "Action_Ad_ResultBack_Click");
        }else if (ad == watermarkAd) {
            Analytics.logEvent("Operation", "Action_Ad_Watermark_Click");
        }
    }

    /**
     * 退出result时弹二级页
     */
    private void checkResultQuitAd() {
        // Caps result-back ads at 3 per day window with at least 20 minutes between them. For
        // example, with a count of 1 and the last ad 30 minutes ago, 1,800,000 > 1,200,000 ms, so
        // show is called; after more than 86,400,000 ms the count resets and show is called at
        // once.
        currentTime = System.currentTimeMillis();
        // The saved time is read from preferences only while the in-memory value is 0, that is on
        // the first check after start or after a reset.
        if (lastResultQuitAdTime == 0) {
            lastResultQuitAdTime = Prefs.get("pref_result_quit_ad_time", 0L);
        }
        if (currentTime - lastResultQuitAdTime > dayMs) {
            //超过一天，重置展示次数
            resultQuitAdCount = 0;
            lastResultQuitAdTime = 0;
            Prefs.put("pref_result_quit_ad_count", 0);
            Prefs.put("pref_result_quit_ad_time", 0L);
            resultBackAd.show();
        } else if (resultQuitAdCount != 3) {
            //展示了3次后,就不再展示
            if (resultQuitAdCount > 0 && resultQuitAdCount < 3
                    && currentTime - lastResultQuitAdTime > cacheTimeoutMs) {
                //请求广告
                resultBackAd.show();
            } else {
                // The count is reloaded from preferences, so a count of 0 shows the ad, while a
                // saved count below 3 still needs the 20-minute gap.
                resultQuitAdCount = Prefs.get("pref_result_quit_ad_count", 0);
                if (resultQuitAdCount == 0) {
                    //请求广告
                    resultBackAd.show();
                } else if (resultQuitAdCount < 3 && currentTime - lastResultQuitAdTime > cacheTimeoutMs) {
                    //请求广告
                    resultBackAd.show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When FeedbackManager handles the back key, super.onKeyDown is skipped and false is
            // returned.
            if (FeedbackManager.getInstance().handleBackPress(this)) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
