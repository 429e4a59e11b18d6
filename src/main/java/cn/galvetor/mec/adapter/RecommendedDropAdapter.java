/*
 * Grid adapter for the dropdown of story subcategories. Position 0 always shows the back label,
 * whatever its title, and the other entries show their titles. Each cell shows a red dot when
 * red_bot is "1", and the cell at the selected position is tinted. Cells are reused through a
 * ViewHolder stored as the view's tag.
 */
package cn.galvetor.mec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.CatSubV2_Get;
import cn.galvetor.mec.utils.CommonUtils;

import java.util.List;

/**
 * 故事二级分类下拉网格：第一项为空的返回入口，其余显示分类标题，red_bot 为 "1" 时显示红点
 */
public class RecommendedDropAdapter extends BaseAdapter {
	private Context mContext;
	private List<CatSubV2_Get> mDatas;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelection is called.
	 */
	private int selection = -1;
	private LayoutInflater inflater;

	public RecommendedDropAdapter(Context mContext, List<CatSubV2_Get> mDatas) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recommended_drop, null);
			holder.txt_title = (TextView) convertView.findViewById(R.id.recommended_drop_title);
			// The typeface is set once when the cell is inflated, not on every bind.
			holder.txt_title.setTypeface(CommonUtils.setFontsChild(4));
			holder.red_bot = convertView.findViewById(R.id.recommended_drop_red_bot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CatSubV2_Get catSubV2_get = mDatas.get(position);
		// Position 0 still reads its own item, so its red dot follows that item's red_bot.
		if (position == 0) {
			holder.txt_title.setText(R.string.recommended_drop_back);
		} else {
			holder.txt_title.setText(catSubV2_get.getTitle());
		}
		// INVISIBLE rather than GONE keeps the dot's space, so titles stay in the same place
		// whether or not the dot shows.
		holder.red_bot.setVisibility("1".equals(catSubV2_get.getRed_bot()) ? View.VISIBLE : View.INVISIBLE);
		// Both branches set the colour, so a reused cell never keeps the previous cell's
		// highlight.
		if (selection == position) {
			holder.txt_title.setTextColor(mContext.getResources().getColor(R.color.screens_selected));
		} else {
			holder.txt_title.setTextColor(mContext.getResources().getColor(R.color.screens_text));
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后 notifyDataSetChanged
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}

	class ViewHolder {
		TextView txt_title;
		View red_bot;
	}
}
