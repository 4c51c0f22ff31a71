/*
 * Wires the sticker details screen to its layout. The constructor looks up each required view by
 * id and stores it in the activity's fields. It also sends clicks on the back and install buttons
 * to the activity's shared onClick through debouncing listeners. unbind reverses this by clearing
 * the fields and listeners, so the bound fields must not be used after it runs.
 */
package com.velvitra.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.cute.face.sticker.R;

public class StickerDetailsActivity_ViewBinding implements Unbinder {
	private StickerDetailsActivity target;

	private View backButtonView;
	private View installButtonView;

	public StickerDetailsActivity_ViewBinding(StickerDetailsActivity target, View view) {
		this.target = target;

		// findRequiredViewAsType throws when an id is missing or its view has another type, so a
		// layout without one of these views fails here rather than later with a null field.
		target.iconRv = Utils.findRequiredViewAsType(view, R.id.icon_rv, "field 'iconRv'", RecyclerView.class);
		target.imgModel = Utils.findRequiredViewAsType(view, R.id.img_title, "field 'imgModel'", ImageView.class);
		target.imgSticker = Utils.findRequiredViewAsType(view, R.id.img_sticker, "field 'imgSticker'", ImageView.class);
		target.titleTv = Utils.findRequiredViewAsType(view, R.id.txt_title, "field 'titleTv'", TextView.class);
		target.detailTv = Utils.findRequiredViewAsType(view, R.id.txt_detail, "field 'detailTv'", TextView.class);
		target.scoreTv = Utils.findRequiredViewAsType(view, R.id.txt_score, "field 'scoreTv'", TextView.class);

		backButtonView = Utils.findRequiredView(view, R.id.btn_back, "method 'onClick'");
		// The debouncing listener drops rapid repeat clicks, so a double tap triggers onClick
		// once.
		backButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});

		installButtonView = Utils.findRequiredView(view, R.id.btn_install, "method 'onClick'");
		installButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
	}

	@Override
	public void unbind() {
		// A second unbind returns here because target was already cleared.
		if (target == null) {
			return;
		}
		target.iconRv = null;
		target.imgModel = null;
		target.imgSticker = null;
		target.titleTv = null;
		target.detailTv = null;
		target.scoreTv = null;
		target = null;

		backButtonView.setOnClickListener(null);
		backButtonView = null;
		installButtonView.setOnClickListener(null);
		installButtonView = null;
	}

}
