/*
 * Grid adapter for choosing an avatar. Each entry is a path string: bundled avatars load from
 * assets and the rest load from the server through upYunPath. The selected cell gets a background
 * colour, and the caller refreshes the grid after changing selection.
 */
package cn.galvetor.mec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

/**
 * 头像选择网格：服务器头像在前，assets 里的九个本地头像（/images/avatar/ava_N.png）在后
 */
public class UserPictureAdapter extends BaseAdapter {
	private List<String> mDatas;
	/**
	 * 从 0 开始，未点击时第一个头像为选中
	 */
	private int selection;
	private LayoutInflater inflater;

	public UserPictureAdapter(Context mContext, List<String> mDatas) {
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
		ImageView img;
		// There is no holder, so findViewById runs on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_picture, null);
		}
		img = (ImageView) convertView.findViewById(R.id.user_picture_img);
		String path = mDatas.get(position);
		// 与 UserActivity 相同：本地头像按前缀区分，其余为服务器路径
		if (path.contains("/images/avatar/ava_")) {
			ImageUtils.getInstance().displayImageAsset(path, img);
		} else {
			ImageUtils.getInstance().displayImage(-1, CommonUtils.getInstance().upYunPath(path), img);
		}
		// 选中的头像加底色，其余透明
		if (selection == position) {
			convertView.setBackgroundResource(R.color.screens_selected);
		} else {
			// Resetting to transparent is needed because convertView is reused and may still carry
			// the selected colour.
			convertView.setBackgroundResource(android.R.color.transparent);
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后 notifyDataSetChanged
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}
}
