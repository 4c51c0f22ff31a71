/*
 * Binds MainActivity's layout for ButterKnife's Unbinder contract. The constructor looks up each
 * required view by id, assigns it to the activity's field, and attaches debounced click listeners
 * that forward to activity methods. Several ids, such as btn_beauty, btn_filter and btn_back, are
 * bound both as a field and as a click target. unbind() reverses all of this, nulling the
 * activity's fields and detaching every listener, so neither the activity nor the views keep the
 * other alive after teardown. The constructor must run on an inflated view tree that contains
 * every id listed.
 */
package com.velvitra.app.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.cute.face.sticker.R;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RecordButton2;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    /**
     * These views are kept only so unbind() can remove the click listeners it attached.
     */
    private View gotoStickerStoreView;
    private View stickerStoreButtonView;
    private View beautyButtonView;
    private View backButtonView;
    private View aspectRatioButtonView;
    private View cancelShotButtonView;
    private View cameraSwitchButtonView;
    private View filterButtonView;

    /**
     * The target passed in here is the same one every listener below captures, so clicks go to
     * this activity until unbind() runs.
     */
    public MainActivity_ViewBinding(final MainActivity target, View view) {
        this.target = target;

        // findRequiredViewAsType fails with an exception that quotes the description string when
        // the id is missing or the view has another type, so a layout change surfaces at bind time
        // rather than at first use.
        target.mBottomToolbar = Utils.findRequiredViewAsType(view, R.id.main_bottom_toolbar, "field 'mBottomToolbar'", ViewGroup.class);
        target.mTopToolbar = Utils.findRequiredViewAsType(view, R.id.main_top_toolbar, "field 'mTopToolbar'", ViewGroup.class);
        target.mBtnBeauty = Utils.findRequiredViewAsType(view, R.id.btn_beauty, "field 'mBtnBeauty'", ImageButton.class);
        target.mBtnFilter = Utils.findRequiredViewAsType(view, R.id.btn_filter, "field 'mBtnFilter'", ImageButton.class);
        target.mBtnAspectRatio = Utils.findRequiredViewAsType(view, R.id.btn_aspect_ratio, "field 'mBtnAspectRatio'", ImageButton.class);
        target.mBtnRecord = Utils.findRequiredViewAsType(view, R.id.btn_record, "field 'mBtnRecord'", RecordButton2.class);
        target.mBtnCamearSwitch = Utils.findRequiredViewAsType(view, R.id.btn_camera_switch, "field 'mBtnCamearSwitch'", ImageButton.class);
        target.mBtnStickerStore = Utils.findRequiredViewAsType(view, R.id.btn_sticker_store, "field 'mBtnStickerStore'", ImageButton.class);
        target.mStickerStore = Utils.findRequiredViewAsType(view, R.id.sticker_store, "field 'mStickerStore'", ImageButton.class);
        target.mBtnBack = Utils.findRequiredViewAsType(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
        // gv_ad is the same id EggAdManager looks up inside the ad layout, so mBtnAd and the egg
        // ad's icon view are the same view.
        target.mBtnAd = Utils.findRequiredViewAsType(view, R.id.gv_ad, "field 'mBtnAd'", GifImageView.class);
        target.mFilterListView = Utils.findRequiredViewAsType(view, R.id.filter_listview, "field 'mFilterListView'", RecyclerView.class);
        target.filterNameTipsTxt = Utils.findRequiredViewAsType(view, R.id.tv_filter_tips, "field 'filterNameTipsTxt'", TextView.class);
        // This is bound as a plain View with no type check, so any view type in the layout works
        // for filterContainer and stickerListContainer.
        target.filterContainer = Utils.findRequiredView(view, R.id.filter, "field 'filterContainer'");
        target.shotModeCb = Utils.findRequiredViewAsType(view, R.id.cb_shot_mode, "field 'shotModeCb'", CheckBox.class);
        // This layout is the one handed to EggAdManager, which shows and hides it.
        target.eggAdsLayout = Utils.findRequiredViewAsType(view, R.id.ad_layout, "field 'eggAdsLayout'", ViewGroup.class);
        target.cancelShotBtn = Utils.findRequiredViewAsType(view, R.id.btn_cancel_shot, "field 'cancelShotBtn'", LightImageButton.class);
        target.mStickerListView = Utils.findRequiredViewAsType(view, R.id.hlv_sticker, "field 'mStickerListView'", HorizontalListView.class);
        target.mStickerMore = Utils.findRequiredViewAsType(view, R.id.sticker_more, "field 'mStickerMore'", ImageView.class);
        target.mRedDot = Utils.findRequiredViewAsType(view, R.id.sticker_red_dot, "field 'mRedDot'", ImageView.class);
        target.layoutCategory = Utils.findRequiredViewAsType(view, R.id.layout_category, "field 'layoutCategory'", RelativeLayout.class);
        target.hlvStickerCategory = Utils.findRequiredViewAsType(view, R.id.horizontallistview_category, "field 'hlvStickerCategory'", HorizontalListView.class);
        target.vpCategory = Utils.findRequiredViewAsType(view, R.id.vp_category, "field 'vpCategory'", ViewPager.class);
        target.stickerListContainer = Utils.findRequiredView(view, R.id.sticker_listview, "field 'stickerListContainer'");

        // gotoStickerStore is a click target only, with no field. It calls the View-taking
        // overload, while btn_sticker_store below calls the no-argument one.
        gotoStickerStoreView = Utils.findRequiredView(view, R.id.gotoStickerStore, "method 'gotoStickerStore'");
        gotoStickerStoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoStickerStore(p0);
            }
        });
        // The same btn_sticker_store view bound to mBtnStickerStore above is looked up again here
        // to take a listener.
        stickerStoreButtonView = Utils.findRequiredView(view, R.id.btn_sticker_store, "method 'gotoStickerStore'");
        stickerStoreButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoStickerStore();
            }
        });
        beautyButtonView = Utils.findRequiredView(view, R.id.btn_beauty, "method 'switchBeautyFilter'");
        beautyButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is an ImageButton before passing it on.
                // btn_beauty is bound as an ImageButton above, so the check holds for this view.
                target.switchBeautyFilter(Utils.castParam(p0, "doClick", 0, "switchBeautyFilter", 0, ImageButton.class));
            }
        });
        backButtonView = Utils.findRequiredView(view, R.id.btn_back, "method 'exit'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exit(p0);
            }
        });
        aspectRatioButtonView = Utils.findRequiredView(view, R.id.btn_aspect_ratio, "method 'switchAspectRatio'");
        aspectRatioButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchAspectRatio(p0);
            }
        });
        cancelShotButtonView = Utils.findRequiredView(view, R.id.btn_cancel_shot, "method 'cancelShot'");
        cancelShotButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelShot(p0);
            }
        });
        cameraSwitchButtonView = Utils.findRequiredView(view, R.id.btn_camera_switch, "method 'switchCamera'");
        cameraSwitchButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCamera(p0);
            }
        });
        filterButtonView = Utils.findRequiredView(view, R.id.btn_filter, "method 'switchFilterClick'");
        filterButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFilterClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind() returns here because target was nulled by the first, so repeated calls
        // do nothing.
        if (target == null) {
            return;
        }
        // Clearing the fields lets the activity drop its views, and clearing target lets this
        // binding drop the activity.
        target.mBottomToolbar = null;
        target.mTopToolbar = null;
        target.mBtnBeauty = null;
        target.mBtnFilter = null;
        target.mBtnAspectRatio = null;
        target.mBtnRecord = null;
        target.mBtnCamearSwitch = null;
        target.mBtnStickerStore = null;
        target.mStickerStore = null;
        target.mBtnBack = null;
        target.mBtnAd = null;
        target.mFilterListView = null;
        target.filterNameTipsTxt = null;
        target.filterContainer = null;
        target.shotModeCb = null;
        target.eggAdsLayout = null;
        target.cancelShotBtn = null;
        target.mStickerListView = null;
        target.mStickerMore = null;
        target.mRedDot = null;
        target.layoutCategory = null;
        target.hlvStickerCategory = null;
        target.vpCategory = null;
        target.stickerListContainer = null;
        target = null;

        // Each listener captured target, so removing them stops the views from keeping the
        // activity reachable through this binding.
        gotoStickerStoreView.setOnClickListener(null);
        gotoStickerStoreView = null;
        stickerStoreButtonView.setOnClickListener(null);
        stickerStoreButtonView = null;
        beautyButtonView.setOnClickListener(null);
        beautyButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        aspectRatioButtonView.setOnClickListener(null);
        aspectRatioButtonView = null;
        cancelShotButtonView.setOnClickListener(null);
        cancelShotButtonView = null;
        cameraSwitchButtonView.setOnClickListener(null);
        cameraSwitchButtonView = null;
        filterButtonView.setOnClickListener(null);
        filterButtonView = null;
    }
}
