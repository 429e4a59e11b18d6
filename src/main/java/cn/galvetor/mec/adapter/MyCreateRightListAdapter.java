/*
 * Fills a right-hand list of BookMyCat_Get items, each row showing a title and a picture loaded
 * from its upYunPath address. Row views are inflated once and then recycled, with their child
 * views cached in a ViewHolder kept in the view's tag.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.BookMyCat_Get;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

public class MyCreateRightListAdapter extends BaseAdapter {
	private List<BookMyCat_Get> listRight;
	private LayoutInflater inflater;
	private Activity mContext;

	public MyCreateRightListAdapter(Activity mContext,	List<BookMyCat_Get> listRight) {
		this.listRight = listRight;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listRight.size();
	}

	@Override
	public Object getItem(int position) {
		return listRight.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		BookMyCat_Get bookMyCat_Get = listRight.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// A view is inflated only when no recycled one is offered; the holder built below is
			// reused for every later bind of this view.
			convertView = inflater.inflate( R.layout.item_right_listview_mycreate,	null);
			holder.img_gridview = (ImageView) convertView
					.findViewById(R.id.img_gridview);
			holder.txt_gridview = (TextView) convertView
					.findViewById(R.id.txt_gridview);
			holder.txt_gridview.setTypeface(CommonUtils.setFontsChild(2));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_gridview.setText(bookMyCat_Get.getTitle());
		// Sets DEFAULT_IMAGE on the shared ImageUtils instance before each load, the same value
		// the left list adapter writes.
		ImageUtils.getInstance().DEFAULT_IMAGE = 3;
		ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(bookMyCat_Get.getPic()), holder.img_gridview);
		return convertView;
	}

	class ViewHolder {
		ImageView img_gridview;
		TextView txt_gridview;
	}
}
