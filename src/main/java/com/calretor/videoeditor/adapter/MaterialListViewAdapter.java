/*
 * Lists material entries in a two-column grid, showing each one's cover, name, a pro or new badge
 * and a download state read from the app-wide material map. getView reuses rows through a
 * MaterialViewHolder kept in the view tag and records the bound material, position and state in
 * it. A tap on a card puts its holder in currentHolder and sends message 1. The handler then calls
 * downloadMaterial, which builds a DownloadTask for DownloadManager, and on success marks the row
 * as downloading. In mode 1, a tap on the state icon instead returns the material id to the
 * calling activity.
 */
package com.calretor.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.cardview.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.view.ProgressPieView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialListViewAdapter extends BaseAdapter implements
		View.OnClickListener 
		{
	/**
	 * Per-row cache of views plus the bound material, its position and its state code. onClick
	 * uses the state to decide whether a download may start.
	 */
	public class MaterialViewHolder {
		public ImageView cover;
		public ImageView adCover;
		public TextView nameText;
		public TextView adNameText;
		public Button downloadButton;
		public ImageView downloadStateIcon;
		public ImageView adDownloadIcon;
		public Button previewButton;
		public ImageView newTagIcon;
		public ProgressPieView progressPie;
		public LinearLayout root;
		public RelativeLayout contentLayout;
		public RelativeLayout adLayout;
		private TextView title;
		public CardView card;
		public FrameLayout previewLayout;
		public FrameLayout adPreviewLayout;
		public String iconUrl;
		/**
		 * Holds the codes derived in getView from the material map. State 1 shows the progress
		 * pie, and state 3 is the only one that shows the state icon.
		 */
		public int state = 0;
		public MaterialItem2 material;
		public int position;
		public boolean hasAd = false;
	}

	private LayoutInflater inflater;
	private ArrayList<Object> items;
	private String materialUrl;
	private Context context;
	private SuperHeaderGridview gridView;
	private DisplayImageOptions imageOptions;
	private int mode;
	private Boolean fromPush = false;

	/**
	 * Set by onClick from the tapped card's tag and read by the handler when message 1 is
	 * processed.
	 */
	private MaterialViewHolder currentHolder;

	// message 1 starts the download of the current holder's material
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Logger.log("MaterialListViewAdapter",
						"msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
				Logger.log("MaterialListViewAdapter", "holder1.state" + currentHolder.state);
				// The holder's state code goes in as the third argument of downloadMaterial, which
				// stores it in the task and tags the task "supdate" when it is 4.
				if (downloadMaterial(currentHolder.material, currentHolder.material.getMaterialName(),
						currentHolder.state, msg.getData().getInt("oldVerCode", 0))) {
					if (fromPush) {
						Logger.event("xyz", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					// Only a download that actually started moves the row to state 1, and state 1
					// stops onClick from sending it again.
					currentHolder.state = 1;
					currentHolder.progressPie.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The inflater falls back to one from the context, then to one from the application instance,
	 * so a null inflater is accepted. materialUrl ends with "&" so downloadMaterial can append its
	 * query parameters directly.
	 */
	public MaterialListViewAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView, Boolean fromPush, int mode) {
		this.context = context;
		this.gridView = gridView;
		if (inflater != null) {
			this.inflater = inflater;
		} else if (context != null) {
			this.inflater = LayoutInflater.from(context);
		} else {
			this.inflater = LayoutInflater.from(VideoEditorApplication
					.getInstance());
		}
		items = new ArrayList<Object>();
		imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		materialUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		this.fromPush = fromPush;
		this.mode  = mode;
	}

	/**
	 * Appends to the end of the list and ignores a null or empty list. The grid refreshes only
	 * when the flag is true; otherwise the caller must call notifyDataSetChanged.
	 */
	public void addMaterials(ArrayList<MaterialItem2> list,
			boolean isAddToTopAndNeedRefresh) {
		if (list != null && list.size() > 0) {
			items.addAll(list);
			Logger.log("MaterialListViewAdapter",
					"setList() materialLst.size()" + items.size());
			if (isAddToTopAndNeedRefresh) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * This does not notify the grid; the caller must refresh it.
	 */
	public void clearMaterials() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The cast holds because addMaterials, the only place items are added, adds MaterialItem2
		// objects.
		final MaterialItem2 material = (MaterialItem2) getItem(position);
		final MaterialViewHolder holder;
		// Views are looked up and listeners set only when a new row is inflated. A recycled row
		// gets its holder back from the tag, and only the data binding below runs again.
		if (convertView == null) {

			holder = new MaterialViewHolder();
			convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);

			holder.root = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.card = (CardView) convertView.findViewById(R.id.fl_material_material_item);

			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
			holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
			holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
			// The adapter handles clicks on both the card and the state icon, and onClick tells
			// them apart by view id.
			holder.card.setOnClickListener(this);				
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.adCover = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			holder.downloadButton.setVisibility(View.GONE);
			holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
			holder.downloadStateIcon.setOnClickListener(this);
			holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
			
			holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
			holder.previewButton.setVisibility(View.GONE);
			holder.newTagIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			holder.progressPie = (ProgressPieView) convertView
					.findViewById(R.id.progressPieView_material_item);
			holder.progressPie.setShowImage(false);
			
			holder.progressPie.setVisibility(View.GONE);
			
			// Half the screen width minus 30dp per column, e.g. 495px on a 1080px screen where
			// 30dp is 90px. The row height adds the text-height integer in dp, and the preview is
			// a square inset by the margin on each side.
			int width = (VideoEditorApplication.getScreenWidth(context,true)-DensityUtil.dip2px(context, 30))/2;
			int bottom = context.getResources().getInteger(R.integer.material_grid_text_height);
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width+DensityUtil.dip2px(context, bottom));
			holder.root.setLayoutParams(layoutParams);
			
			int margin = DensityUtil.dip2px(context, context.getResources().getInteger(R.integer.material_grid_margin2)); 
			RelativeLayout.LayoutParams imagePreviewLayout = new RelativeLayout.LayoutParams(width - margin*2,
					width - margin*2);
			holder.previewLayout.setLayoutParams(imagePreviewLayout);
			// The ad preview shares the same LayoutParams object as the regular preview.
			holder.adPreviewLayout.setLayoutParams(imagePreviewLayout);
			
			// The cover takes 35/47 of the column width, so 495px gives 368px after integer
			// division.
			FrameLayout.LayoutParams iconLayout = new FrameLayout.LayoutParams(width*35/47,width*35/47);
			iconLayout.gravity = Gravity.CENTER;
			holder.cover.setLayoutParams(iconLayout);
			
			holder.title = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
			
			convertView.setTag(holder);
		} else {
			holder = (MaterialViewHolder) convertView.getTag();
		}

		if(material!=null){
			// Ad type 1 hides the card and hands the ad views to bindAdViews. For such rows the
			// holder's material, position and tags keep whatever they held before.
			if(material.getAdType() == 1){
				holder.card.setVisibility(View.GONE);
				bindAdViews(holder.adLayout,holder.adCover, holder.title, holder.adNameText);
			}else{
				String material_name = "";
				holder.card.setVisibility(View.VISIBLE);
				holder.adLayout.setVisibility(View.GONE);
				material_name = material.getMaterialName();
				holder.nameText.setText(material_name);

				holder.iconUrl = material.getMaterialIcon();
				
				// The pro badge takes precedence, so an item that is both pro and new shows only
				// the pro badge.
				if(material.getIsPro()==1){
					holder.newTagIcon.setImageResource(R.drawable.bg_store_pro);
					holder.newTagIcon.setVisibility(View.VISIBLE);
				}else if(material.getIsNew() == 1){
					holder.newTagIcon.setImageResource(R.drawable.bg_store_newtip); 
					holder.newTagIcon.setVisibility(View.VISIBLE);
				}else{
					holder.newTagIcon.setVisibility(View.GONE);
				}
				VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.cover, imageOptions);

				holder.state = 0; // 默认值

				// A material with no entry in the map is treated as code 0.
				int i = 0;
				if (VideoEditorApplication.getInstance().getMaterialMap().get("" + material.getId()) != null) {
					i = VideoEditorApplication.getInstance().getMaterialMap().get("" + material.getId());
					Logger.log("MaterialListViewAdapter", "not null   getMaterial_name" + material.getMaterialName()
							+ ";   material_id" + material.getId() + ";  i" + i);
				} else {
					Logger.log("MaterialListViewAdapter", "null   getMaterial_name" + material.getMaterialName()
							+ ";   material_id" + material.getId() + ";  i" + 0);
				}
				// Maps the stored code to the holder state. Codes 0, 2, 4 and 5 carry over
				// unchanged. Code 1 becomes state 1 unless the task list holds this id in state 6,
				// in which case the state stays 0. Code 3 and any unknown code become state 3, the
				// only case that shows the state icon.
				switch (i) {
				case 0:
					Logger.log("MaterialListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.state = 0;
					break;

				case 1:
					boolean is_In_TaskList = false;
					if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null
							&& VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6) {
						is_In_TaskList = true;
					}
					if (is_In_TaskList) {
						Logger.log("MaterialListViewAdapter", "taskList state=6");
						holder.downloadStateIcon.setVisibility(View.GONE);
					} else {
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.state = 1;
					}
					break;
				case 2:
					holder.state = 2;
					holder.downloadStateIcon.setVisibility(View.GONE);
					break;
				case 3:
					holder.state = 3;
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					break;
				case 4:
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.state = 4;
					break;
				case 5:
					Logger.log("MaterialListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.state = 5;
					break;
				default:
					Logger.log("MaterialListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
					holder.state = 3;
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
				}

				// Mode 0 shows a finished icon on the state icon and any other mode shows an add
				// icon; either is visible only in state 3.
				if (mode == 0) {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				}

				holder.progressPie.setVisibility(holder.state == 1 ? View.VISIBLE : View.GONE);
				holder.material = material;
				holder.position = position;
				// The card and cover carry the holder so onClick can find the material and its
				// state; the state icon's tag is, for example, "play42".
				holder.card.setTag(holder);
				holder.cover.setTag(holder);
				holder.downloadStateIcon.setTag("play" + material.getId());
				convertView.setTag(holder);
			}
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_download_state_material_item:
			String material_id = "";
			// Only mode 1 reacts to the state icon: the id is returned as "apply_new_theme_id"
			// with RESULT_OK and the activity finishes, so context must be an Activity here.
			if (mode == 1) {
				// the tag is "play" followed by the material id
				material_id = ((String) view.getTag());
				// Dropping the four-letter prefix turns "play42" into "42"; parseInt below throws
				// if the rest is not a number.
				material_id = material_id.substring(4);
				Intent intentResult = new Intent();

				intentResult.putExtra("apply_new_theme_id", Integer.parseInt(material_id));
				((Activity) context).setResult(Activity.RESULT_OK, intentResult);
				((Activity) context).finish();
			}
			break;
		default:
			// a tap on a card not down yet starts its download (message 1)
			currentHolder = (MaterialViewHolder) view.getTag();
			// A tap on a row in state 1 or 3 does nothing.
			if (currentHolder.state != 1 && currentHolder.state != 3) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private boolean downloadMaterial(MaterialItem2 material,
			String material_name, int position, int oldVerCode) {
		// The result looks like materialUrl +
		// "lang=<code>&osType=1&materialId=42&verCode=0&newVerCode=3", with verCode taken from
		// oldVerCode and newVerCode from the material.
		String downMaterialUrl = materialUrl
				+ "lang="
				+ DeviceInfo.getLanguageCode()
				+ "&osType=1&materialId="
				+ material.getId()
				+ "&verCode="
				+ oldVerCode
				+ "&newVerCode="
				+ material.getVerCode()
				+ "";
		String fileRootPath = AppConfig.getMaterialStoragePath();
		// Type 5 materials are saved under the theme storage path and all others under the
		// material storage path.
		if (material.getMaterialType() == 5) { // 判断下载路径
			fileRootPath = AppConfig.getThemeStoragePath();
		}
		String threadId = "" + material.getId();
		String title = material.getMaterialName();
		String iconUrl = material.getMaterialIcon();
		String materialId = material.getId() + "";
		int musicId = material.getMusicId();
		int materialType = material.getMaterialType();
		int oldCode = oldVerCode;
		int newCode = material.getVerCode();
		double price = material.getPrice();
		String thumbId = material.getThumbId();
		String catId = material.getCatId();

		String teaser = material.getTeaser();
		int showonly = material.getIsNew();
		String size = material.getSize();
		int style_id = material.getStyleId();
		// The item list is serialized with Gson and stored in the task; a blank result shows a
		// retry toast and returns false without starting anything.
		String itemList = new Gson().toJson(material.getItemList());
		Logger.log("MaterialListViewAdapter", "itemList为"+itemList);
		if (itemList == null || itemList.trim().length() <= 0) {
			ToastUtil.show(R.string.download_fail_try_again,
					-1, 0);
			return false;
		}

		int priority = material.getPriority();

		// The position argument, which is the holder state when called from the handler, is stored
		// in the task, and a value of 4 sets the last field to "supdate".
		DownloadTask task = new DownloadTask(0, "", downMaterialUrl, fileRootPath,
				threadId, 0, title, iconUrl, materialId, musicId, materialType,
				oldCode, newCode, price, thumbId, catId, teaser, showonly, size,
				style_id, itemList, priority, position, 1, null, null, null,
				position == 4 ? "supdate" : "");
		String[] result = DownloadManager.startDownload(task, context);
		// Only "0" at index 1 of DownloadManager's result counts as a started download; null or
		// any other value returns false.
		if (result[1] != null && result[1].equals("0")) {
			return true;
		} else {
			return false;
		}
	}
	
	public void bindAdViews(View adView, ImageView cover, TextView title,
			TextView adtitle){ 
		
	}
	
}
