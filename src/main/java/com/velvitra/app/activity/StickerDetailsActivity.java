/*
 * Shows the detail screen for one sticker theme. start() packs the theme entity and a source
 * string into the intent, and onCreate reads the entity back to fill the title, text, score and
 * model image. A horizontal strip of icons lets the user pick a sticker to show large. The icon
 * adapter moves locked icons behind the unlocked ones and keeps one selected position; changing it
 * rebinds both the old and the new row. Each holder shows a spinning loader until its icon image
 * arrives, and holder clicks reach the activity's listener as adapter positions.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.camera.cute.face.sticker.R;
import com.velvitra.stats.Analytics;
import com.velvitra.analytics.UsageTracker;
import com.velvitra.app.adapter.BaseRecyclerAdapter;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerDetailsActivity extends BaseActivity {

	@BindView(R.id.icon_rv)
	RecyclerView iconRv;
	@BindView(R.id.img_title)
	ImageView imgModel;
	@BindView(R.id.img_sticker)
	ImageView imgSticker;
	@BindView(R.id.txt_title)
	TextView titleTv;
	@BindView(R.id.txt_detail)
	TextView detailTv;
	@BindView(R.id.txt_score)
	TextView scoreTv;

	/**
	 * Read from the intent in onCreate; onResume skips tracking while it is null.
	 */
	private ThemeApkEntity themeApk;
	private StickerIconAdapter iconAdapter;

	/**
	 * 进入贴纸详情页面
	 *
	 * @param context  上下文对象
	 * @param themeApk 表情商店实体
	 * @param source   点击商店位置
	 */
	public static void start(Context context, ThemeApkEntity themeApk, String source) {
		// Any null argument makes the call a silent no-op: no activity starts and no event is
		// logged.
		if (context == null || themeApk == null || source == null) {
			return;
		}
		Intent intent = new Intent(context, StickerDetailsActivity.class);
		intent.putExtra("theme.apk", themeApk);
		intent.putExtra("source", source);
		// The new-task flag lets callers pass a non-Activity context, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The view event is logged only after startActivity returns, labelled with the package and
		// the caller-supplied source.
		Analytics.logEvent("Operation", "Action_View_Store_Detail", AppUtils.buildLabel(
			new String[]{themeApk.getPkg(), source}));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_details);
		// Must run before any bound view field is touched, because the fields stay null until
		// then.
		ButterKnife.bind(this);
		iconAdapter = new StickerIconAdapter(this);

		themeApk = (ThemeApkEntity) getIntent().getSerializableExtra("theme.apk");
		iconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		iconRv.setAdapter(iconAdapter);
		iconRv.addItemDecoration(new SpacingDecoration());
		// setData reorders the given list in place so that locked icons come last, before the
		// adapter stores it.
		iconAdapter.setData(themeApk.getSi());

		// The first icon is preselected and shown large only when the list is non-empty and that
		// icon is unlocked; otherwise nothing is selected and imgSticker stays as laid out.
		if (themeApk.getSi() != null && !themeApk.getSi().isEmpty() && !themeApk.getSi().get(0).isLock()) {
			iconAdapter.setSelectedPosition(0);
			Glide.with(this).load(themeApk.getSi().get(0).getBigImg()).into(imgSticker);
		}

		titleTv.setText(themeApk.getN());
		detailTv.setText(themeApk.getD());
		// Rounds to one decimal in the default locale, so a score of 3.75 shows as 3.8, or as 3,8
		// where the locale uses a comma.
		scoreTv.setText(String.format("%.1f", themeApk.getS()));
		// When isDefaultImg is true, no request is made and imgModel keeps its layout image.
		if (!themeApk.isDefaultImg()) {
			ImageLoader.with(this)
				.load(themeApk.getImg())
				.placeholder(R.drawable.model_placeholder)
				.error(R.drawable.model_placeholder)
				.into(imgModel);
		}
		iconAdapter.setOnItemClickListener(new StickerIconAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// NO_POSITION is reported while an item is not bound to an adapter position; such
				// clicks are dropped.
				if (position != RecyclerView.NO_POSITION) {
					// Positions index the adapter's stored data, which is the reordered list
					// rather than the original order.
					ThemeApkEntity.StickerIcon model = (ThemeApkEntity.StickerIcon) iconAdapter.getData().get(position);
					// A locked icon only shows a toast naming the theme; the selection and the
					// large image stay unchanged.
					if (model.isLock()) {
						// 锁仔, 弹Toast
						Toast.makeText(StickerDetailsActivity.this,
							getString(R.string.enjoy_apk, themeApk.getN()),
							Toast.LENGTH_SHORT).show();
					} else {
						// Selecting rebinds both the new row and the previous one, so only one row
						// shows the checked background.
						iconAdapter.setSelectedPosition(position);
						Glide.with(StickerDetailsActivity.this)
							.load(model.getBigImg()).into(imgSticker);
						Analytics.logEvent("Operation", "Action_Click_Detail_Item",
							AppUtils.buildLabel(new String[]{themeApk.getPkg(), String.valueOf(position)}));
					}
				}
			}
		});
	}

	/**
	 * Shared handler for both buttons; the binding class routes its debounced clicks here by view
	 * id.
	 */
	@OnClick({R.id.btn_back, R.id.btn_install})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_install:
				AppUtils.openGooglePlay(themeApk.getPkg(), AppUtils.getMarketReferrer());
				// The source extra set by start is read again here, so the install event carries
				// the same label as the view event.
				String source = getIntent().getStringExtra("source");
				Analytics.logEvent("Operation", "Action_Click_Go_Google",
					AppUtils.buildLabel(new String[]{themeApk.getPkg(), source}));

				UsageTracker.trackClick("stickerlist", themeApk.getPkg());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen counts another show.
		if(themeApk != null){
			UsageTracker.trackShow("stickerlist",
					themeApk.getPkg());
		}
	}

	/**
	 * RecyclerView item decoration
	 */
	public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Computed once when the decoration is built; every item, the first included, gets this
		 * left gap, and the other sides keep what the superclass set.
		 */
		private int leftOffset;

		public SpacingDecoration() {
			leftOffset = DisplayUtils.dpToPx(19.0F);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.left = leftOffset;
		}
	}

	/**
	 * 贴纸小图RecyclerView Adapter
	 */
	private static final class StickerIconAdapter extends BaseRecyclerAdapter {

		public StickerIconAdapter(Context context) {
			super(context);
		}

		@Override
		public void setData(List list) {
			// Reordering has to happen before super.setData so that stored positions match the
			// displayed order.
			moveLockedToEnd(list);
			super.setData(list);
		}

		/**
		 * 将锁住的移动至后部
		 */
		private void moveLockedToEnd(List<ThemeApkEntity.StickerIcon> list) {
			// Stable split: unlocked icons keep their order and locked ones are appended in
			// theirs, so [A locked, B, C locked, D] becomes [B, D, A, C]. A null list is left
			// alone.
			if (list != null) {
				List<ThemeApkEntity.StickerIcon> lockList = new ArrayList<>();
				Iterator<ThemeApkEntity.StickerIcon> iterator = list.iterator();
				while (iterator.hasNext()) {
					ThemeApkEntity.StickerIcon icon = iterator.next();
					if (icon.isLock()) {
						lockList.add(icon);
						// Removal goes through the iterator, because calling list.remove inside
						// the loop would throw ConcurrentModificationException.
						iterator.remove();
					}
				}
				list.addAll(lockList);
			}
		}

		/**
		 * -1 means no selection; bindIconHolder compares each bound position against this value.
		 */
		private int selectedPosition = -1;

		private void setSelectedPosition(int selectedPosition) {
			int oldPosition = this.selectedPosition;
			this.selectedPosition = selectedPosition;
			// Notifying re-runs onBindViewHolder for the row, which is where the checked
			// background is chosen.
			notifyItemChanged(this.selectedPosition);
			// The old row is refreshed only when something was selected before; reselecting the
			// same row just notifies it twice.
			if (oldPosition != -1) {
				notifyItemChanged(oldPosition);
			}
		}

		private OnItemClickListener listener;

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public BaseViewHolder createHolder(View view, int viewType) {
			return createIconHolder(view, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindIconHolder((StickerIconHolder) holder, position);
		}

		public StickerIconHolder createIconHolder(View view, int viewType) {
			// Each holder keeps the listener set at creation time, so the listener must be set
			// before rows are created; onCreate sets it before the list is first laid out.
			return new StickerIconHolder(view, listener);
		}

		@Override
		public int getItemLayoutId(int viewType) {
			return R.layout.sticker_detail_item;
		}

		public void bindIconHolder(StickerIconHolder holder, int position) {
			holder.bindIcon((ThemeApkEntity.StickerIcon) (data == null ? null : data.get(position)),
				position == selectedPosition);
		}

		public interface OnItemClickListener {
			void onItemClick(View view, int position);
		}
	}

	/**
	 * 贴纸小图RecyclerView ViewHolder
	 */
	private static final class StickerIconHolder extends BaseRecyclerAdapter.BaseViewHolder<ThemeApkEntity.StickerIcon> {

		private ImageView iconView;
		private ImageView tipsView;
		private ImageView loadingView;
		private ValueAnimator rotateAnimator;

		public StickerIconHolder(View itemView, final StickerIconAdapter.OnItemClickListener listener) {
			super(itemView);
			this.iconView = itemView.findViewById(R.id.img_icon);
			tipsView = itemView.findViewById(R.id.img_icon_tips);
			loadingView = itemView.findViewById(R.id.img_loading);
			iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// getAdapterPosition can return NO_POSITION during layout changes, and the
						// activity's listener drops that value.
						listener.onItemClick(view, getAdapterPosition());
					}
				}
			});
			// One full turn every 1500 ms, repeated until the animator is ended or cancelled.
			rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			rotateAnimator.setDuration(1500);
		}

		@Override
		public void bind(final ThemeApkEntity.StickerIcon model) {
			// This bind path never marks the row as selected.
			bindIcon(model, false);
		}

		public void bindIcon(final ThemeApkEntity.StickerIcon model, boolean selected) {
			// The spinner starts before the load, whose success callback may run within it.
			loadingView.setVisibility(View.VISIBLE);
			rotateAnimator.start();
			ImageLoader.with(itemView.getContext())
				.load(model.getImg())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						iconView.setClickable(false);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
									 DataSource dataSource, boolean isFirstResource) {
						// end() jumps the animator to its final angle; the loader is then hidden
						// and clicks are enabled again.
						rotateAnimator.end();
						loadingView.setVisibility(View.INVISIBLE);
						iconView.setClickable(true);
						// Returning false lets Glide still set the drawable into iconView.
						return false;
					}
				}).into(iconView);

			// The background and the lock badge are set on every bind because holders are reused
			// across rows.
			if (selected) {
				itemView.setBackgroundResource(R.drawable.store_item_checked);
			} else {
				itemView.setBackgroundResource(R.drawable.store_item_uncheck);
			}
			if (model.isLock()) {
				tipsView.setVisibility(View.VISIBLE);
			} else {
				tipsView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void stopLoading() {
			// 如果动画正在播放, 停止动画
			if (rotateAnimator != null && rotateAnimator.isRunning()) {
				rotateAnimator.cancel();
			}
		}
	}
}
