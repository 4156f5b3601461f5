/*
 * Shows a grid of material entries, each with an icon, a name and a remove button, and deletes one
 * after the user confirms in a dialog. getView inflates a fresh row on every call, sizes it to
 * half the screen width, may start a slide animation, and tags the remove button with the row
 * position. The click listener reads that tag and calls showRemoveDialog. On confirmation a
 * background thread deletes the download record and the app-wide map entries and posts an event
 * with the position, while the UI thread drops the entry from the list and refreshes.
 */
package com.calretor.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import androidx.cardview.widget.CardView;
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
import com.calretor.videoeditor.cache.ImageLoader;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToolBase;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter extends BaseAdapter {

	public ImageLoader cache;
	private LayoutInflater inflater;
	private List<MaterialItem2> materials;
	private Context context;
	/**
	 * Both getView and showRemoveDialog overwrite this, so it only reflects the most recent of
	 * those calls.
	 */
	private MaterialItem2 selectedItem = null;
	/**
	 * The confirmation opens only when no dialog is showing, so repeated taps while one is open do
	 * not stack dialogs.
	 */
	private View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer row position set in getView; the cast unboxes it.
			final int position = (int) view.getTag();
			if ((confirmDialog == null || !confirmDialog.isShowing())) {
				showRemoveDialog(position);
			}
		}
	};
	private Dialog confirmDialog = null;
	private int layoutType;
	private DisplayImageOptions imageOptions;

	private List materialList = new ArrayList<MaterialItem2>();

	private boolean animateEnabled = true;// 动画开关	
	/**
	 * A value of -1 turns the slide off; 1 moves rows after holdPosition and 0 moves rows before
	 * it (see getView).
	 */
	private int scrollDirection = -1;//滚动动画的方向
	private int previousPosition = -1;
	private int slideDistance;
	/**
	 * In getView this row's icon, button and name are hidden unless forceHold is set; -1 matches
	 * no row.
	 */
	private int holdPosition = -1;
	private boolean animationEnabled = true;
	private boolean forceHold = false;

	public ToolBase placeholderTool = new ToolBase() {
	};

	public EmojiSettingAdapter(Context context, List<MaterialItem2> materials, int type) {
		super();
		inflater = LayoutInflater.from(context);
		cache = new ImageLoader(context);
		this.materials = materials;
		this.context = context;
		layoutType = type;
		imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	public void setMaterials(List<MaterialItem2> materials) {
		this.materials = materials;
		notifyDataSetChanged();
	}

	private void doClearCache() {
		Logger.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (cache != null) {
			cache.clearCache();
		}
	}

	public void clearCache() {
		doClearCache();
	}

	@Override
	public int getCount() {
		return materials != null ? materials.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder = new EmojiViewHolder();

		// convertView is ignored, so each call inflates a new row and repeats all the sizing and
		// listener setup below.
		View itemView = inflater.inflate(R.layout.emoji_setting_item, null);
		holder.root = (LinearLayout) itemView.findViewById(R.id.ll_material_theme_fx_sticker_item);		
		holder.card = (CardView) itemView.findViewById(R.id.fl_material_material_item);
		holder.contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_material_material_item);
		holder.previewLayout = (FrameLayout) itemView.findViewById(R.id.fl_preview_material_item);
		holder.icon = (ImageView) itemView.findViewById(R.id.iv_material_icon);
		holder.removeButton = (Button) itemView.findViewById(R.id.btn_remove_emoji_setting_item);
		holder.nameText = (TextView) itemView.findViewById(R.id.tv_material_name);
		
		// Two columns share the screen width minus 30dp. For example, on a 1080px screen where
		// 30dp is 90px, the width is (1080-90)/2 = 495px. The row is 495px wide and as tall as
		// 495px plus the text-height integer converted from dp.
		int width = (VideoEditorApplication.getScreenWidth(context,true)-DensityUtil.dip2px(context, 30))/2;
		int bottom = context.getResources().getInteger(R.integer.material_grid_text_height);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width+DensityUtil.dip2px(context, bottom));
		holder.root.setLayoutParams(layoutParams);
				
		int margin = DensityUtil.dip2px(context, context.getResources().getInteger(R.integer.material_grid_margin2)); 
		RelativeLayout.LayoutParams imagePreviewLayout = new RelativeLayout.LayoutParams(width - margin*2,
				width - margin*2);
		holder.previewLayout.setLayoutParams(imagePreviewLayout);
		
		// The icon takes 35/47 of the column width, centred; with a width of 495 that is 17325/47
		// = 368px after integer division.
		FrameLayout.LayoutParams iconLayout = new FrameLayout.LayoutParams(width*35/47, width*35/47);
		iconLayout.gravity = Gravity.CENTER;
		holder.icon.setLayoutParams(iconLayout);
		
		
		if(animationEnabled){
		Logger.log("EmojiSettingAdapter", "position == " + position);
		Logger.log("EmojiSettingAdapter", "holdPosition == " + holdPosition);
		if (position == holdPosition && !forceHold) {
			holder.icon.setVisibility(View.INVISIBLE);
            holder.removeButton.setVisibility(View.INVISIBLE);
			holder.nameText.setVisibility(View.INVISIBLE);
        }        
        // Only rows on one side of holdPosition move. With direction 1, rows after it get
        // createSlideAnimation(0, -slideDistance); with direction 0, rows before it get
        // +slideDistance. The row at holdPosition never animates.
        if (scrollDirection != -1) {
            if (scrollDirection == 1) {
                if (position > holdPosition) {
                	itemView.startAnimation(createSlideAnimation(0,-slideDistance));                	
                }
            } else if (scrollDirection == 0) {
                if (position < holdPosition) {
                	itemView.startAnimation(createSlideAnimation(0, slideDistance));
                }
            }
        }	
		}
		
		// This guards against a position past the end of the list; such a row is returned with no
		// name, icon or click listener.
		if (materials != null && materials.size() > position) {
			selectedItem = materials.get(position);
			holder.nameText.setText(selectedItem.getMaterialName());
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(removeClickListener);
			
			VideoEditorApplication.getInstance().displayImage(selectedItem.getMaterialIcon(), holder.icon, imageOptions);
		}

		return itemView;
	}

	/**
	 * The material's type code selects its own remove-confirm string resource, and a type with no
	 * matching branch leaves the message empty. The returned dialog is kept in confirmDialog so
	 * the click listener can tell whether one is still showing.
	 */
	private void showRemoveDialog(final int position) {
		if (materials != null && position < materials.size()) {
			selectedItem = materials.get(position);
			String text = "";
			if (selectedItem.getMaterialType() == 5) {
				text = context.getString(R.string.material_store_theme_remove_confirm);
			} else if (selectedItem.getMaterialType() == 10) {
				text = context.getString(R.string.material_store_fx_remove_confirm);
			} else if (selectedItem.getMaterialType() == 8) {
				text = context.getString(R.string.material_store_text_style_remove_confirm);
			} else if (selectedItem.getMaterialType() == 8) {
				text = context.getString(R.string.material_store_text_style_remove_confirm);
			} else if (selectedItem.getMaterialType() == 1) {
				text = context.getString(R.string.material_store_sticker_remove_confirm);
			}
				confirmDialog = DialogUtils.showMessageDialog(context, text,false, 
						new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id and type are read when the user confirms, before the entry is
						// removed below.
						final int materialId = materials.get(position).getId();
						final int materialType = materials.get(position).getMaterialType();
						// The record deletion and map removals run off the UI thread, and any
						// exception is printed and swallowed. The list update below does not wait
						// for this thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									VideoEditorApplication.getInstance().getDownloader().taskDao.deleteByMaterialId(materialId);
									VideoEditorApplication.getInstance().getMaterialMap().remove(materialId + "");
									VideoEditorApplication.getInstance().getTaskList().remove(materialId + "");
									// notify listeners that the item at this position was removed
									if (materialType == 5) {									
										// Event code 7 is posted for type 5 and code 2 for every
										// other type, each with the removed position as payload.
										EventBus.getInstance().post(7, position);
									} else {										
										EventBus.getInstance().post(2, position);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}).start();
						// The position is checked again because the list may have changed since
						// the dialog was opened.
						if (position > -1 && position < materials.size()) {
							materials.remove(position);
						}
						notifyDataSetChanged();
					}
				});
		}
	}

	private class EmojiViewHolder {
		public LinearLayout root;
		public RelativeLayout contentLayout;
		public CardView card;
		public FrameLayout previewLayout;
		ImageView icon;
		Button removeButton;
		TextView nameText;

	}	

	/**
	 * The eight-argument TranslateAnimation constructor uses fromX as the end X offset and toX as
	 * the end Y offset, both starting from 0. So createSlideAnimation(0, -slideDistance) moves the
	 * view up by slideDistance pixels, and fillAfter keeps it there after the 100 ms run.
	 */
	public Animation createSlideAnimation( int fromX, int toX) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, fromX,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toX);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		return translateAnimation;
	}
}
