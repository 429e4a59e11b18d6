/*
 * Fills a left-hand list of CatMain_Get categories, each row showing a title and a picture loaded
 * from its upYunPath address, with one row drawn as selected. Row views are recycled through a
 * ViewHolder kept in the view's tag, and the selected row is tracked by position, which the caller
 * changes through setSelection.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.CatMain_Get;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

public class MyCreateLeftListAdapter extends BaseAdapter {
	private List<CatMain_Get> listLeft;
	/**
	 * Defaults to 0, so the first row is drawn as selected until setSelection is called.
	 */
	private int selection;
	private LayoutInflater inflater;
	private Activity mContext;

	public MyCreateLeftListAdapter(Activity mContext,
			List<CatMain_Get> listLeft) {
		this.mContext = mContext;
		this.listLeft = listLeft;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listLeft.size();
	}

	@Override
	public Object getItem(int position) {
		return listLeft.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CatMain_Get catMain_Get = listLeft.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_left_listview_mycreate,
					null);
			holder.img_header = (ImageView) convertView
					.findViewById(R.id.img_header);
			holder.txt_item = (TextView) convertView
					.findViewById(R.id.txt_item);
			// The typeface is set once, when the view is inflated, because it survives recycling;
			// only text, image and colors change on each bind.
			holder.txt_item.setTypeface(CommonUtils.setFontsChild(2));
			holder.list_review_main = (RelativeLayout) convertView
					.findViewById(R.id.list_review_main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_item.setText(catMain_Get.getTitle());
		// DEFAULT_IMAGE is written to the shared ImageUtils instance before every load, so the
		// value also applies to any other code that reads it afterwards.
		ImageUtils.getInstance().DEFAULT_IMAGE = 3;
		ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(catMain_Get.getPic()), holder.img_header);
		// Both branches set the background and the text color, so a recycled view that was once
		// selected does not keep its highlight.
		if (selection == position) {
			holder.list_review_main
					.setBackgroundResource(R.drawable.shape4);
			holder.txt_item.setTextColor(mContext.getResources().getColor(
					R.color.text_bule_deep));
		} else {
			holder.list_review_main
					.setBackgroundResource(R.drawable.shape3);
			holder.txt_item.setTextColor(mContext.getResources().getColor(
					R.color.main_white));
		}
		return convertView;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for rows to redraw with the
	 * new highlight.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}

	class ViewHolder {
		ImageView img_header;
		TextView txt_item;
		RelativeLayout list_review_main;
	}
	
}
