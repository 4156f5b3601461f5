/*
 * Adapter that shows a list of category items, each row with a title, a cover image and a marker
 * icon. setCategories replaces the backing list and appendCategories extends it; both refresh the
 * view. getView reuses row views through a ViewHolder, loads the cover through the application's
 * displayImage using options built once in the constructor, and chooses the marker from each
 * item's limit and count. Items whose limit is 0 are passed to the MusicCategoryDao's save each
 * time their row is bound.
 */
package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.download.MusicCategoryDao;
import com.calretor.videoeditor.entity.CategoryItem;
import com.calretor.videoeditor.util.AdLoader;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter{
	private List<CategoryItem> categories;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private int style;
	private Boolean enabled = false;
	private MusicCategoryDao listener;
	public MusicCategoryAdapter(Context context,Boolean isProUser,int style,MusicCategoryDao cbk) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.style = style;
		this.enabled = isProUser;
		this.listener = cbk;
		// Built once here and reused for every row, so each cover load shares the same placeholder
		// and flags.
		this.imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}
	/**
	 * A null list is allowed and makes getCount return 0, so the view shows no rows.
	 */
	public void setCategories(List<CategoryItem> categories) {
		this.categories = categories;
		this.notifyDataSetChanged();
	}
	public void appendCategories(List<CategoryItem> categories) {
		if (categories != null) {
			// With no list yet, the passed list object itself becomes the backing list, so later
			// appends add into that same object.
			if (this.categories == null ) {
				this.categories = categories;
				this.notifyDataSetChanged();
				return;
			}
			this.categories.addAll(categories);
			this.notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// Zero when no list has been set, so the view asks for no rows before data arrives.
		return this.categories != null ? this.categories.size() : 0;
	}
	public CategoryItem getCategoryAt(int position) {
		// Null only when no list is set; an index out of range throws from List.get.
		return this.categories != null ? this.categories.get(position) : null;
	}
	@Override
	public Object getItem(int position) {
		return getCategoryAt(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// tag; a recycled row takes the holder back from its tag and skips the lookups.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_music_category, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.marker = (ImageView) convertView.findViewById(R.id.marker);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// Not null-checked because the view only asks for positions below getCount.
		CategoryItem category = getCategoryAt(position);
		holder.title.setText(category.getTitle());

		VideoEditorApplication.getInstance().displayImage(category.getCoverUrl(),holder.cover,imageOptions);

		// Limit 0 hides the marker and saves the item; otherwise the marker shows only when count
		// is strictly above limit, e.g. limit 5 and count 6 shows it, while count 5 hides it.
		int limit = category.getLimit();
		if (limit == 0 ) {
			holder.marker.setVisibility(View.GONE);
			listener.save(category);
		}else {
			int count = category.getCount();
			if (count > limit) {
				holder.marker.setVisibility(View.VISIBLE);
			}else {
				holder.marker.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row so rebinding avoids findViewById.
	 */
	class ViewHolder {
		TextView title;
		ImageView cover;
		ImageView marker;
		
	}
	
}
