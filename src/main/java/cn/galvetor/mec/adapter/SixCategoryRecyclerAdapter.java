/*
 * Adapter for the home page strip of main categories. It binds each item's title and image, with
 * the image path passed through upYunPath, and forwards taps to an optional listener set by the
 * host screen.
 */
package cn.galvetor.mec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.CatMain_Get;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import java.util.List;

/**
 * 首页一级分类轮播：每项显示分类图片和标题
 */
public class SixCategoryRecyclerAdapter extends RecyclerView.Adapter<SixCategoryRecyclerAdapter.MyViewHolder> {

    private Context mContext;
    private List<CatMain_Get> mDatas;
    /**
     * Null until setOnItemClickLitener is called; taps are ignored until then.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public SixCategoryRecyclerAdapter(Context context, List<CatMain_Get> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_six_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CatMain_Get catMain_get = mDatas.get(position);
        holder.textTitle.setText(catMain_get.getTitle());
        ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(catMain_get.getPic()), holder.img);
        // getLayoutPosition is read when the tap happens, so the listener gets the current index
        // even if items moved after this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView textTitle;

        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.six_category_item_img);
            textTitle = (TextView) view.findViewById(R.id.six_category_item_title);
            // The typeface is set once per holder, not on every bind.
            textTitle.setTypeface(CommonUtils.setFontsChild(2));
        }
    }
}
