/*
 * Fills a ListView with CatSub_Get entries, each row showing an image loaded from the entry's pic
 * path and its title as text. getView reuses a recycled row's views through a ViewHolder kept in
 * the row's tag, inflating and setting the font only for new rows.
 */
package cn.galvetor.mec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.CatSub_Get;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

public class SpellWordListViewAdapter extends BaseAdapter {
    private List<CatSub_Get> list;
    private LayoutInflater inflater;
    public SpellWordListViewAdapter(Context context, List<CatSub_Get> list){
        this.list = list;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        ViewHolder mHolder;
        CatSub_Get mData = list.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_spellwordlistviewadapter, parent, false);
            mHolder.imgset_item = (ImageView) convertView.findViewById(R.id.imgset_item);
            mHolder.txtSet_item = (TextView) convertView.findViewById(R.id.txtSet_item);
            // The typeface is set once per inflated row, since recycled rows keep it.
            mHolder.txtSet_item.setTypeface(CommonUtils.setFontsChild(2));
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder)convertView.getTag();
        }
        //设置文本内容
        mHolder.txtSet_item.setText(mData.getTitle()+"");
        String picPath = mData.getPic();
        //设置图片
        ImageUtils.getInstance().DEFAULT_IMAGE = 4;
        ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(picPath), mHolder.imgset_item);
        return convertView;
    }

    static class ViewHolder {
        private ImageView imgset_item;
        private TextView txtSet_item; // 文字
    }

}
