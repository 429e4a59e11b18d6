/*
 * Binds each BookMyreview_Get_A into a card view: its word goes into R.id.content at text size 35,
 * and the upYunPath form of its image is loaded into R.id.img. The list is held by reference, not
 * copied, so later edits to it reach getCount and getView.
 */
package cn.galvetor.mec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.BookMyreview_Get_A;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

public class CardsDataAdapter extends BaseAdapter {

	private List<BookMyreview_Get_A> modelA;
	private Context context;

	public CardsDataAdapter(Context context, List<BookMyreview_Get_A> modelA) {
		this.context = context;
		this.modelA = modelA;
	}
	@Override
	public int getCount() {
		return modelA.size();
	}

	@Override
	public Object getItem(int position) {
		return modelA.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
	    // No layout is inflated here, so contentView must already hold both R.id.content and
	    // R.id.img.
	    TextView v = (TextView)contentView.findViewById(R.id.content);
	    ImageView img = (ImageView)contentView.findViewById(R.id.img);
	    v.setText(modelA.get(position).getWord());
	    v.setTextSize(35);
	    v.setTypeface(CommonUtils.setFontsChild(0));
	    ImageUtils.getInstance().displayImage(-1, CommonUtils.getInstance().upYunPath(modelA.get(position).getImage()), img);
	    return contentView;
	}
}
