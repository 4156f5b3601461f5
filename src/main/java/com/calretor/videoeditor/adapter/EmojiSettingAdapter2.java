/*
 * Shows a two-column grid of material cards, each with a name, an icon and a remove button, with
 * every cell sized from the screen width. getView builds each cell from scratch. When reordering
 * is on, it hides the cell at holdPosition and slides the cells on one side of it. It then binds
 * the material at that position from the list passed to the constructor. Tapping remove opens a
 * confirm dialog. Confirming starts a thread that clears the material's download record and
 * registry entries and posts an event. It also removes the item from the shared list on the UI
 * thread and refreshes the grid.
 */
package com.calretor.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.cache.ImageLoader;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToolBase;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter2 extends BaseAdapter {

	private List<MaterialItem2> materials;
	public ImageLoader cacheManager;
	private LayoutInflater inflater;
	private int columns;
	private Context context;
	private MaterialItem2 selectedItem = null;
	/**
	 * Reads the position that getView stored in the button tag. It opens no second dialog while
	 * one is still showing, so repeated taps don't stack confirmations.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (confirmDialog == null || !confirmDialog.isShowing()) {
				showRemoveConfirm(position);
			}
		}
	};
	private DisplayImageOptions imageOptions;
	private Dialog confirmDialog = null;// 确认删除

	private List<MaterialItem2> items = new ArrayList<MaterialItem2>();
	private boolean animateEnabled = true;
	/**
	 * 1 animates cells after holdPosition by -slideDistance and 0 animates cells before it by
	 * +slideDistance; any other value starts no animation.
	 */
	private int slideDirection = -1; // -1 not slide
	private int slideDistance;
	private int previousPosition = -1;
	private int holdPosition = -1; // current hold position, -1 no position to
									// be held
	private boolean holdEnabled = true; // is reorder enabled
	private boolean showHeldItem = false; // IMPORTANT: should the held item be
											// drawn or invisible
	public ToolBase callback = new ToolBase() {
	};

	public EmojiSettingAdapter2(Context c, List<MaterialItem2> list, int columns) {
		inflater = LayoutInflater.from(c);
		cacheManager = new ImageLoader(c);
		this.materials = list;
		this.context = c;
		this.columns = columns;
		imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	private void clearDiskCache() {
		Logger.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (cacheManager != null) {
			cacheManager.clearCache();
		}
	}

	/**
	 * Delegates to clearDiskCache, which clears the ImageLoader created in the constructor when it
	 * is non-null.
	 */
	public void clearCache() {
		clearDiskCache();
	}

	@Override
	public int getCount() {
		if (materials != null) {
			return materials.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int location) {
		return materials.get(location);
	}

	@Override
	public long getItemId(int id) {
		// The id is simply the position, so it shifts when an earlier item is removed.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The convertView handed in is discarded and a new layout is inflated, so every call
		// resets visibility, listeners and animations from scratch.
		ViewHolder cell = new ViewHolder();
		convertView = inflater.inflate(R.layout.emoji_setting_item, null);
		cell.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
		cell.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
		cell.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
		cell.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
		cell.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
		cell.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
		cell.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);
		cell.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Screen width minus 30dp, halved for two columns. For example, on a 1080px screen at
		// density 3, 30dp is 90px, giving (1080 - 90) / 2 = 495px.
		int itemWidth = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dip2px(context, 30.0F)) / 2;
		// Height is the item width plus the text-row height, leaving a square area above the name.
		AbsListView.LayoutParams layoutParamsli = new AbsListView.LayoutParams(itemWidth, DensityUtil.dip2px(context,
				context.getResources().getInteger(R.integer.material_grid_text_height)) + itemWidth);
		cell.itemLayout.setLayoutParams(layoutParamsli);

		int margin = DensityUtil.dip2px(context, context.getResources().getInteger(R.integer.material_grid_margin2));
		// The preview is a square inset by the margin on each side, 495 - 2 * margin pixels wide.
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(itemWidth - margin * 2,
				itemWidth - margin * 2);
		cell.previewLayout.setLayoutParams(layoutParams4);

		// the icon takes 35/47 of the item width, centered in the preview
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth * 35 / 47, itemWidth * 35 / 47);

		// With itemWidth 495 the icon is 495 * 35 / 47 = 368px square; multiplying before dividing
		// keeps integer division from truncating the ratio to zero.
		lp.gravity = Gravity.CENTER;
		cell.iconView.setLayoutParams(lp);

		if (holdEnabled) {
			Logger.info("EmojiSettingAdapter", "position == " + position);
			Logger.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
			// The held cell stays laid out but blank, so it keeps its slot while showHeldItem is
			// false.
			if (position == holdPosition && !showHeldItem) {
				// A hidden view is required **but** it needs to be drawn and
				// ready for the
				// animation, so it is repurposed.
				cell.iconView.setVisibility(View.INVISIBLE);
				cell.removeButton.setVisibility(View.INVISIBLE);
				cell.nameView.setVisibility(View.INVISIBLE);
			}

			if (slideDirection != -1) {
				if (slideDirection == 1) {
					// From right -> left
					if (position > holdPosition) {
						convertView.startAnimation(createSlideAnimation(0, -slideDistance));
					}
				} else if (slideDirection == 0) {
					// From left -> right
					if (position < holdPosition) {
						convertView.startAnimation(createSlideAnimation(0, slideDistance));
					}
				}
			}
		}

		// The bounds check guards against a position beyond a list shrunk by a removal. The tag
		// carries the position so the shared delete listener knows which item to confirm.
		if (materials != null && materials.size() > position) {
			selectedItem = materials.get(position);
			cell.nameView.setText(selectedItem.getName());
			cell.removeButton.setTag(position);
			cell.removeButton.setOnClickListener(deleteClickListener);
			VideoEditorApplication.getInstance().displayImage(selectedItem.getIconUrl(), cell.iconView, imageOptions);
		}

		return convertView;
	}

	private class ViewHolder {
		public LinearLayout itemLayout;
		public RelativeLayout materialLayout;
		public CardView cardView;
		public FrameLayout previewLayout;
		ImageView iconView;
		TextView nameView;
		Button removeButton;
	}

	/**
	 * 删除确认窗口
	 */
	private void showRemoveConfirm(final int position) {
		// The message is picked by material type: 5, 10, 8 and 1 each have a string, and any other
		// type leaves the dialog text empty.
		if (materials != null && position < materials.size()) {
			selectedItem = materials.get(position);
			String message = "";
			if (selectedItem.getType() == 5) {
				message = context.getString(R.string.material_store_theme_remove_confirm);
			} else if (selectedItem.getType() == 10) {
				message = context.getString(R.string.material_store_fx_remove_confirm);
			} else if (selectedItem.getType() == 8) {
				message = context.getString(R.string.material_store_text_style_remove_confirm);
			} else if (selectedItem.getType() == 8) {
				message = context.getString(R.string.material_store_text_style_remove_confirm);
			} else if (selectedItem.getType() == 1) {
				message = context.getString(R.string.material_store_sticker_remove_confirm);
			}
			confirmDialog = DialogUtils.showMessageDialog(context, message, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Id and type are read before the list is edited below, so the thread works on
					// the confirmed item even after the index shifts.
					final int materialId = (materials.get(position)).getId();
					final int materialType = (materials.get(position)).getType();
					// Deletion of the stored task and the map and task-list entries (keyed by the
					// id as a string) runs off the UI thread. Event code 7 is posted for type 5
					// and 2 for the rest, carrying the old position. Any exception is only
					// printed.
					Thread deleteThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								VideoEditorApplication.getInstance().getDownloader().taskDao.deleteByMaterialId(materialId);
								VideoEditorApplication.getInstance().getMaterialMap().remove(materialId + "");
								VideoEditorApplication.getInstance().getTaskList().remove(materialId + "");
								if (materialType == 5) {
									EventBus.getInstance()
											.post(7, Integer.valueOf(position));
								} else {
									EventBus.getInstance()
											.post(2, Integer.valueOf(position));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					deleteThread.start();

					// The list is edited right away on the UI thread without waiting for the
					// background work; the range check skips removal if the list already shrank.
					if (position > -1 && position < materials.size()) {
						materials.remove(position);
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Type 0 is Animation.ABSOLUTE, so the view moves from its place by x pixels horizontally and
	 * end pixels vertically. getView passes 0 for x, so cells move only vertically by
	 * slideDistance.
	 */
	public Animation createSlideAnimation(int x, int end) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 0, x,
				Animation.RELATIVE_TO_SELF, 0.0f, 0, end);

		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the cell at its end offset once the 100ms run finishes.
		anim.setFillAfter(true);
		anim.setDuration(100L);
		// This later call replaces the earlier interpolator, so the motion only accelerates.
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

}
