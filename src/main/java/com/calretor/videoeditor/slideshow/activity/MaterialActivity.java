/*
 * Shows the material store screen: a pull-to-refresh list of material categories with a rotating
 * ad banner in its header. initViews builds the list and its adapter from a fixed list of category
 * tags. initView, the HeaderInitListener callback, receives the header view, sizes the banner and
 * loads ad items through AdvApi. initAdvFlipper then fills a ViewFlipper with one page per item,
 * and onTouch reads gestures on it: swipes change the page, and taps dispatch the shown item to an
 * activity, a dialog or a link. Tapping a category row stores the latest count in AppPreferences
 * and opens MaterialCategoryActivity with a categoryIndex and a title.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.MaterialCategoryAdapter;
import com.calretor.videoeditor.api.AdvApi;
import com.calretor.videoeditor.api.MaterialCounts;
import com.calretor.videoeditor.bean.FileInfoBean;
import com.calretor.videoeditor.cache.ImageLoader;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.network.ResponseHandler;
import com.calretor.videoeditor.tool.AdvDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MyViewPager;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.superlistviewandgridview.VSContestSuperListview;

import java.util.ArrayList;
import java.util.List;

public class MaterialActivity extends BaseActivity implements View.OnTouchListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener, MaterialCategoryAdapter.HeaderInitListener {

	private Toolbar toolbar;

	private Context context;

	private VSContestSuperListview superListView;
	private RelativeLayout noDataLayout;
	private FrameLayout advLayout;
	private MaterialCategoryAdapter categoryAdapter;
	private HomeAdvAdapter advAdapter;
	private List<FileInfoBean> materials;
	private MyViewPager viewPager;

	private ViewFlipper advFlipper;
	private DisplayImageOptions imageOptions;
	/**
	 * Set true only when more than one ad item was loaded; it gates auto flipping, the indicator
	 * dots and swipe handling.
	 */
	private boolean hasMultipleAdv = false;
	private LinearLayout advIndicatorLayout;

	private Animation enterLeftToRight;
	private Animation exitLeftToRight;

	private Animation enterRightToLeft;
	private Animation exitRightToLeft;

	private Animation enterRightToLeftAuto;
	private Animation exitRightToLeftAuto;

	/**
	 * X position saved on ACTION_DOWN and compared with the ACTION_UP position to tell a swipe
	 * from a tap.
	 */
	private float touchStartX;

	// tag
	private final String tag = "MaterialActivity";

	/**
	 * Page type passed to AdvApi.loadAdvList when the banner items are requested.
	 */
	private final int pageTypeOne = 1;
	private final int pageTypeTwo = 2;
	private final int pageTypeThree = 3;

	/**
	 * Created in onCreate, so it posts to the main thread; the ad request callback uses it to
	 * build the flipper views there.
	 */
	private Handler handler;

	/**
	 * Row order of the category list; onItemClick maps a clicked position back to a category by
	 * comparing the tag at that index with resource strings.
	 */
	ArrayList<String> categoryTags = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
		// The Handler must exist before initViews, because the ad callback that can follow from it
		// posts through the handler.
		handler = new Handler();
		this.context = this;
		this.initViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// When the stored main-page flag reads "false", MainActivity is started before finishing;
		// otherwise the activity only finishes.
		if (SettingsUtil.getMainPageOpened(MaterialActivity.this).equals("false")) {
			Intent intent = new Intent();
			intent.setClass(MaterialActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}

		return;
	}

	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.material_new_shop_title));
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);

		superListView = (VSContestSuperListview) this.findViewById(R.id.superlistview);
		superListView.setRefreshingColors(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green),
				getResources().getColor(R.color.red)
		);
		superListView.setOnItemClickListener(this);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		noDataLayout.setVisibility(View.GONE);

		// The index of each tag here is the position onItemClick reads back, so reordering these
		// lines changes which row opens which category; the "tips" entry is ignored on click.
		categoryTags.add("tips");
		categoryTags.add(this.getString(R.string.material_category_theme));
		categoryTags.add(this.getString(R.string.toolbox_music));
		categoryTags.add(this.getString(R.string.editor_fx));
		categoryTags.add(this.getString(R.string.config_text_toolbox_effect));
		categoryTags.add(this.getString(R.string.config_text_toolbox_gip));
		categoryTags.add(this.getString(R.string.material_category_sticker));
		categoryTags.add(this.getString(R.string.material_category_audio));
		categoryTags.add(this.getString(R.string.material_category_font));

		ArrayList<FileInfoBean> storeCategoryList = new ArrayList<FileInfoBean>();
		categoryAdapter = new MaterialCategoryAdapter(context, this, categoryTags, storeCategoryList);
		superListView.setAdapter(categoryAdapter);
	}

	@Override
	public void initView(View view) {
		Logger.debug("asd", "initview");
		advLayout = (FrameLayout) view.findViewById(R.id.home_adv_view);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.home_adview_padding);
		int height = VideoEditorApplication.screenWidth * 11 / 27;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				VideoEditorApplication.screenWidth, height);
		advLayout.setLayoutParams(lParams);
		advLayout.setPadding(padding, padding, padding, padding);
		advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);
		imageOptions = AdLoader.createDisplayOptions(0, true, true, true);
		loadAdvData(pageTypeOne, 5, view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(tag, "MaterialActivity requestCode:" + requestCode + "  resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws all rows each time the activity resumes, including after returning from
		// MaterialCategoryActivity.
		categoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown still runs afterwards, so Activity's normal back handling, which
			// leads to onBackPressed, is kept.
			VideoEditorApplication.onBackKeyDown(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requires materials to be non-null and advAdapter to be built over it; it is called only from
	 * loadAdvData once items exist.
	 */
	private void initAdvFlipper(View view) {
		if (materials != null && materials.size() > 1) {
			hasMultipleAdv = true;
		}
		for (int i = 0; i < materials.size(); i++) {
			// Each page is inflated fresh through the adapter with a null convertView and a null
			// parent.
			advFlipper.addView(advAdapter.getView(i, null, null));
		}
		advIndicatorLayout = (LinearLayout) view.findViewById(R.id.adv_ind);
		enterLeftToRight = AnimationUtils.loadAnimation(this, R.anim.enter_lefttoright);
		exitLeftToRight = AnimationUtils.loadAnimation(this, R.anim.exit_lefttoright);
		enterRightToLeft = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);
		exitRightToLeft = AnimationUtils.loadAnimation(this, R.anim.exit_righttoleft);

		enterRightToLeftAuto = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft_auto);
		exitRightToLeftAuto = AnimationUtils.loadAnimation(this, R.anim.exit_righttoleft_auto);

		// With two or more items the flipper auto-advances every 3000 ms and gets one dot per
		// page; with a single item it neither flips nor shows dots.
		if (hasMultipleAdv) {
			advFlipper.setAutoStart(true);
			advFlipper.setInAnimation(enterRightToLeftAuto);
			advFlipper.setOutAnimation(exitRightToLeftAuto);
			// The listener sits on the in-animation, so onAnimationStart runs on every page change
			// and can move the selected dot.
			advFlipper.getInAnimation().setAnimationListener(this);

			advFlipper.setFlipInterval(3000);
			advFlipper.setAnimationCacheEnabled(false);
			// startFlipping is called only when the flipper is not already flipping, so a repeat
			// call does not restart the cycle.
			if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
				advFlipper.startFlipping();
			}

			// One dot per child page; the dot for the displayed child, page 0 at first, gets the
			// selected image.
			for (int i = 0; i < advFlipper.getChildCount(); i++) {
				ImageView ind = new ImageView(this);
				ind.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == advFlipper.getDisplayedChild()) {
					ind.setImageResource(R.drawable.home_adv_indictor_select);
				} else {
					ind.setImageResource(R.drawable.home_adv_indictor_normal);
				}
				ind.setPadding(5, 0, 5, 0);
				advIndicatorLayout.addView(ind);
			}
		}

		// Set even for a single item, so a tap on that one banner still opens it.
		advFlipper.setOnTouchListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 and rows tagged "tips" or "ad" open nothing.
		if (position == 0 || categoryTags.get(position).equals("tips") || categoryTags.get(position).equals("ad")) {
			return;
		}
		Bundle bundle = new Bundle();
		if (categoryTags.get(position).equals(this.getString(R.string.material_category_theme))) {
			// In each branch below, a server count that exceeds the stored count is written to
			// AppPreferences before the category index and title are put in the bundle.
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_THEME");
			//未读数量小于新的主题数量时,恢复默认为新的主题数量
			if (MaterialCounts.themeCount > AppPreferences.getThemeCount(context)) {
				AppPreferences.setThemeCount(context, MaterialCounts.themeCount);
			}
			bundle.putInt("categoryIndex", 0);
			bundle.putString("categoryTitle", this.getString(R.string.material_category_theme));
		} else if (categoryTags.get(position).equals(this.getString(R.string.editor_fx))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_FX_SOUND");
			if (MaterialCounts.fxCount > AppPreferences.getFxCount(context)) {
				AppPreferences.setFxCount(context, MaterialCounts.fxCount);
			}
			bundle.putInt("categoryIndex", 2);
			bundle.putString("categoryTitle", this.getString(R.string.editor_fx));
		} else if (categoryTags.get(position).equals(this.getString(R.string.toolbox_music))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_MUSIC");
			if (MaterialCounts.musicCount > AppPreferences.getMusicCount(context)) {
				AppPreferences.setMusicCount(context, MaterialCounts.musicCount);
			}
			bundle.putInt("categoryIndex", 1);
			bundle.putString("categoryTitle", this.getString(R.string.toolbox_music));
		} else if (categoryTags.get(position).equals(this.getString(R.string.config_text_toolbox_effect))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_TEXT_STYLE");
			if (MaterialCounts.textStyleCount > AppPreferences.getTextStyleCount(context)) {
				AppPreferences.setTextStyleCount(context, MaterialCounts.textStyleCount);
			}
			bundle.putInt("categoryIndex", 3);
			bundle.putString("categoryTitle", this.getString(R.string.config_text_toolbox_effect));
		} else if (categoryTags.get(position).equals(this.getString(R.string.config_text_toolbox_gip))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_TEXT_GIPHY");
			if (MaterialCounts.textStyleCount > AppPreferences.getTextStyleCount(context)) {
				AppPreferences.setTextStyleCount(context, MaterialCounts.textStyleCount);
			}
			bundle.putInt("categoryIndex", 4);
			bundle.putString("categoryTitle", this.getString(R.string.config_text_toolbox_gip));
		} else if (categoryTags.get(position).equals(this.getString(R.string.material_category_sticker))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_STICKER");
			if (MaterialCounts.stickerCount > AppPreferences.getStickerCount(context)) {
				AppPreferences.setStickerCount(context, MaterialCounts.stickerCount);
			}
			bundle.putInt("categoryIndex", 5);
			bundle.putString("categoryTitle", this.getString(R.string.material_category_sticker));
		} else if (categoryTags.get(position).equals(this.getString(R.string.material_category_audio))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_AUDIO");
			if (MaterialCounts.audioCount > AppPreferences.getAudioCount(context)) {
				AppPreferences.setAudioCount(context, MaterialCounts.audioCount);
			}
			bundle.putInt("categoryIndex", 6);
			bundle.putString("categoryTitle", this.getString(R.string.material_category_audio));
		} else if (categoryTags.get(position).equals(this.getString(R.string.material_category_font))) {
			Logger.event("evt", MaterialActivity.this, "CLICK_MATERIAL_FONT");
			bundle.putInt("categoryIndex", 7);
			bundle.putString("categoryTitle", this.getString(R.string.material_category_font));
		}
		// A tag that matches no branch still opens MaterialCategoryActivity, with an empty bundle.
		MaterialCategoryActivity.open(this, bundle);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		for (int i = 0; i < advFlipper.getChildCount(); i++) {
			ImageView ind = (ImageView) advIndicatorLayout.getChildAt(i);
			if (i == advFlipper.getDisplayedChild()) {
				ind.setImageResource(R.drawable.home_adv_indictor_select);
			} else {
				ind.setImageResource(R.drawable.home_adv_indictor_normal);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
			if (hasMultipleAdv) {
				// Asks the parent list not to intercept, so it does not take over a horizontal
				// swipe on the banner.
				advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
			}
			//禁止上层的下拉刷新
			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(false);
				superListView.setCanScroll(false);
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float touchEndX = event.getX();

			float touchDistance = touchEndX - touchStartX;
			// A rightward swipe over 100 px (e.g. down at 200, up at 350, distance 150) shows the
			// previous page with left-to-right animations. stopFlipping followed by startFlipping
			// restarts the 3000 ms timer, and the auto animations are then put back for later
			// automatic flips.
			if (hasMultipleAdv && touchDistance > 100) {
				advFlipper.setInAnimation(enterLeftToRight);
				advFlipper.setOutAnimation(exitLeftToRight);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showPrevious();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(enterRightToLeftAuto);
				advFlipper.setOutAnimation(exitRightToLeftAuto);
			} else if (hasMultipleAdv && touchDistance < -100) {
				advFlipper.setInAnimation(enterRightToLeft);
				advFlipper.setOutAnimation(exitRightToLeft);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showNext();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(enterRightToLeftAuto);
				advFlipper.setOutAnimation(exitRightToLeftAuto);
			} else if (Math.abs(touchDistance) < 30) {
				try {
					// Any exception, such as advAdapter still being null, is caught and printed,
					// so a tap cannot crash the screen.
					FileInfoBean adv = (FileInfoBean) advAdapter.getItem(advFlipper.getDisplayedChild());
					handleAdvItem(adv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//恢复上层ViewPager滑动
			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(true);
				superListView.setCanScroll(false);
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
			superListView.setCanScroll(false);
			return true;
		}
		// ACTION_MOVE and other actions return false.
		return false;
	}

	private void handleAdvItem(FileInfoBean material) {
		// The item's count field chooses the action: 1 opens an in-app activity, 2 shows a dialog,
		// and 3 opens a link; any other value does nothing.
		switch (material.count) {
			case 1:
				openMaterialAdv(material);
				break;
			case 2:
				showAdvDialog(material);
				break;
			case 3:
				openAdvLink(material);
				break;
			default:
				break;
		}

	}

	private void openAdvLink(FileInfoBean material) {
		try {
			Logger.event("evt", context, "CLICK_HOME_ADV_" + material.name.toUpperCase());
			// The item's tag, trimmed, is opened as a URI with ACTION_VIEW. Any failure, such as a
			// null field or no app to handle the URI, is caught and printed.
			Uri uri = Uri.parse(material.tag.trim());
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(uri);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAdvDialog(FileInfoBean material) {
		Logger.event("evt", context, "CLICK_HOME_ADV_" + material.name.toUpperCase());
		new AdvDialog(context, material).show();
	}

	/**
	 * 打开资源广告
	 */
	private void openMaterialAdv(FileInfoBean material) {
		// coverUrl holds an activity simple name, optionally followed by "@"-separated parts. For
		// example, "MaterialCategoryActivity@musicType@5@Pop" starts
		// com.calretor.videoeditor.slideshow.activity.MaterialCategoryActivity with pushOpen true,
		// category_type 5 and categoryTitle "Pop".
		try {
			Logger.event("evt", context, "CLICK_MATERIAL_ADV_" + material.name.toUpperCase());
			Intent it = new Intent();
			//跳转activity
			if (!TextUtils.isEmpty(material.coverUrl)) {
				String[] activitys;
				if (material.coverUrl.contains("@")) {
					activitys = material.coverUrl.split("@");
				} else {
					activitys = new String[]{
							material.coverUrl,
					};
				}
				// The target class is looked up in the same package as MaterialActivity.
				it.setClassName(context, MaterialActivity.class.getPackage().getName() + "." + activitys[0]);

				if (activitys.length > 1) {
					Bundle bundle = new Bundle();
					// For "contest" and "feature", unless the device language is exactly "zh-CN"
					// or begins with "ar", event 11 or 12 is posted to EventBus and no activity is
					// started. A language string shorter than two characters makes substring
					// throw, and the outer catch handles it.
					if (activitys[1].equals("contest")) {
						if (!DeviceInfo.getLanguage(context).equals("zh-CN") && !DeviceInfo.getLanguage(context).substring(0, 2).equals("ar")) {
							EventBus.getInstance().post(11, null);
							return;
						}
					} else if (activitys[1].equals("feature")) {
						if (!DeviceInfo.getLanguage(context).equals("zh-CN") && !DeviceInfo.getLanguage(context).substring(0, 2).equals("ar")) {
							EventBus.getInstance().post(12, null);
							return;
						}
					} else if (activitys[1].equalsIgnoreCase("theme")) {
						bundle.putInt("categoryIndex", 0);
						bundle.putString("categoryTitle", this.getString(R.string.material_category_theme));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("audio") || activitys[1].equalsIgnoreCase("sound")) {
						bundle.putInt("categoryIndex", 6);
						bundle.putString("categoryTitle", this.getString(R.string.material_category_audio));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("audioType") || activitys[1].equalsIgnoreCase("soundType")) {
						bundle.putBoolean("pushOpen", true);
						// parseInt throws when the third part is missing or is not a number, so
						// the outer catch logs it and no activity starts; the fourth part, the
						// title, is optional and defaults to "".
						bundle.putInt("category_type", Integer.parseInt(activitys[2]));
						bundle.putString("categoryTitle", activitys.length > 3 ? activitys[3] : "");
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("font")) {
						bundle.putInt("categoryIndex", 7);
						bundle.putString("categoryTitle", this.getString(R.string.material_category_font));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("textStyle")) {
						bundle.putInt("categoryIndex", 3);
						bundle.putString("categoryTitle", this.getString(R.string.config_text_toolbox_effect));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("music")) {
						bundle.putInt("categoryIndex", 1);
						bundle.putString("categoryTitle", this.getString(R.string.toolbox_music));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("musicType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(activitys[2]));
						bundle.putString("categoryTitle", activitys.length > 3 ? activitys[3] : "");
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("fx")) {
						bundle.putInt("categoryIndex", 2);
						bundle.putString("categoryTitle", this.getString(R.string.editor_fx));
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("fxType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(activitys[2]));
						bundle.putString("categoryTitle", activitys.length > 3 ? activitys[3] : "");
						it.putExtras(bundle);
					} else if (activitys[1].equalsIgnoreCase("sticker")) {
						bundle.putInt("categoryIndex", 5);
						bundle.putString("categoryTitle", this.getString(R.string.material_category_sticker));
						it.putExtras(bundle);
					}

				}
				// A target of MaterialActivity starts nothing, because that screen is already
				// showing.
				if (!activitys[0].equals("MaterialActivity")) {
					context.startActivity(it);
				}
			}

		} catch (Exception e) {
			Logger.error("log3", "com.xvideostudio.videoeditor.activity." + material.coverUrl + " There is no(路径不存在)");
			e.printStackTrace();
		}
	}


	/**
	 * Supplies one banner page view per ad item; initAdvFlipper calls getView directly and adds
	 * each result to the flipper.
	 */
	class HomeAdvAdapter extends BaseAdapter {
		int[] indexes = null;
		private List<FileInfoBean> items;
		private ImageLoader imageCache;
		private Context context;

		public HomeAdvAdapter(Context context, List<FileInfoBean> items) {
			this.context = context;
			this.items = items;
			imageCache = new ImageLoader(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is always inflated and any convertView is ignored, which is harmless here
			// because the caller passes null.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
			ImageView up = (ImageView) convertView.findViewById(R.id.adv_image);
			FileInfoBean item = items.get(position);
			// The item's summary field is the image source, shown with the imageOptions built in
			// initView; a null summary leaves the layout's own image.
			if (item.summary != null) {
				VideoEditorApplication.getInstance().displayImage(item.summary, up, imageOptions);
			}
			return convertView;
		}
	}

	/**
	 * Reuses items that are already loaded together with the existing advAdapter; otherwise it
	 * requests num items of pageType.
	 */
	private void loadAdvData(final int pageType, int num, final View view) {
		if (materials != null && materials.size() > 0) {
			initAdvFlipper(view);
		} else {
			AdvApi.loadAdvList(pageType, num, new ResponseHandler.Callback() {
				@Override
				public void onSuccess(Object result) {
					materials = (List<FileInfoBean>) result;
					Logger.debug("VScon", "" + materials.size());
					// An empty result builds no pages, so a later call requests the items again.
					if (materials.size() > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								advAdapter = new HomeAdvAdapter(context, materials);
								initAdvFlipper(view);
							}
						});

					}
				}

				@Override
				public void onFailed(String message) {
					// A failure stores an empty list, which also makes the next loadAdvData call
					// request again.
					materials = new ArrayList<FileInfoBean>();
				}
			});

		}

	}

}
