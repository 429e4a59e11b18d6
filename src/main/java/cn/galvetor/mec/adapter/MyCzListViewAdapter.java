/*
 * Backs a list of the user's own recorded creations: each row shows an index, a shortened title, a
 * category label, a score, a rank and a relative update time, with buttons to play or download,
 * delete, rank and share. A row counts as downloaded when its "ubid_uid" key has a non-empty
 * SharedPreferences value. Tapping a row that is not downloaded fetches its details, saves them
 * through DBHelper and starts DownloadSerice, sometimes after a mobile-data prompt. MyReceiver
 * takes progress broadcasts and updates that row's ring and icon through arrays that getView fills
 * by position.
 */
package cn.galvetor.mec.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.MyChuangZuoActivity;
import cn.galvetor.mec.activity.RankingActivity;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.bean.BookMyCZ_Get;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDeletMyCreateDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.DateTimeUtil;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCzListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held as the concrete activity so it can serve as the Context for inflating, dialogs, share
     * actions, starting services and registering the receiver.
     */
    private MyChuangZuoActivity context;
    /**
     * The adapter reads this list directly, and a successful delete removes from it in place, so
     * the caller's list changes too.
     */
    private List<BookMyCZ_Get> list;
    /**
     * Indexed by row position. Entries are filled as getView binds each row, and MyReceiver uses a
     * broadcast's notifyId to pick the entry to update; rows never bound stay null.
     */
    private RoundProgressBar[] progressBars;
    /**
     * Parallel to progressBars: holds the play or download icon of each bound row, at the same
     * index.
     */
    private ImageView[] imageUpdates;

    /**
     * Registered with the activity in the constructor for the "android.intent.action.MY_RECEIVER"
     * action, so progress broadcasts reach this adapter while it exists.
     */
    public MyReceiver receiver;


    /**
     * The list must be non-null. getCount, getView and the receiver all read it without a null
     * check in their first step.
     */
    public MyCzListViewAdapter(MyChuangZuoActivity context, List<BookMyCZ_Get> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_RECEIVER");
            filter.addAction("android.intent.action.MY_RECEIVER");
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int getCount() {
        // Yields the list size; an empty list gives 0 rows.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows report themselves as disabled, so the ListView does not treat a row tap as an item
        // click. Only the buttons inside each row, with their own listeners, respond.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The arrays are rebuilt only when the row count changes. For example, after a delete
        // takes the list from 5 to 4 items, both arrays are reallocated empty and refill as rows
        // are bound again. Until a row is rebound, a broadcast for it finds null and is ignored.
        if (progressBars == null || progressBars.length != list.size()) {
            progressBars = new RoundProgressBar[list.size()];
            imageUpdates = new ImageView[list.size()];
        }
        // A new layout is inflated on every call and convertView is never reused. Every row
        // therefore starts from the layout's defaults, which matters below where bigTitle is set
        // only for two pcid values.
        ViewHolder mHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_myczlistviewadapter, parent, false);

        mHolder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
        // Even rows get a more opaque background than odd rows (0.6 against 0.4), which gives an
        // alternating stripe.
        if (position % 2 == 0) {
            mHolder.bg.setAlpha(0.6f);
        } else {
            mHolder.bg.setAlpha(0.4f);
        }
        mHolder.countId = (TextView) convertView.findViewById(R.id.countId);
        mHolder.countId.setTypeface(CommonUtils.setFontsChild(1));
        mHolder.bigTitle = (TextView) convertView.findViewById(R.id.bigTitle);
        mHolder.bigTitle.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.smallTitle = (TextView) convertView.findViewById(R.id.smallTitle);
        mHolder.smallTitle.setTypeface(CommonUtils.setFontsChild(1));
        mHolder.data = (TextView) convertView.findViewById(R.id.data);
        mHolder.data.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.score = (TextView) convertView.findViewById(R.id.score);
        mHolder.score.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.ranking = (TextView) convertView.findViewById(R.id.ranking);
        mHolder.ranking.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.scoreTxt = (TextView) convertView.findViewById(R.id.scoreTxt);
        mHolder.scoreTxt.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.rankingTxt = (TextView) convertView.findViewById(R.id.rankingTxt);
        mHolder.rankingTxt.setTypeface(CommonUtils.setFontsChild(0));
        mHolder.imagePerch = (ImageView) convertView.findViewById(R.id.imagePerch);
        mHolder.imageUpdate = (ImageView) convertView.findViewById(R.id.imageUpdate);
        mHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
        mHolder.closeImg = (ImageView) convertView.findViewById(R.id.closeImg);
        mHolder.rankingImg = (ImageView) convertView.findViewById(R.id.rankingImg);
        mHolder.shareImg = (ImageView) convertView.findViewById(R.id.shareImg);


        // Recording this row's ring and icon here lets MyReceiver reach them later by position
        // without looking up views.
        progressBars[position] = mHolder.roundProgressBar;
        imageUpdates[position] = mHolder.imageUpdate;

        // The "ubid_uid" key, for example "42_7", is the same key that is passed to the download
        // service, stored on completion and removed on delete.
        String key = list.get(position).getUbid() + "_" + list.get(position).getUid();
        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
        // The play icon is set first and then replaced by the download icon when nothing is stored
        // under the key. The end result is play for a downloaded creation and download otherwise.
        mHolder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.mycreations_btn_play));
        if (TextUtils.isEmpty(isDown)) {
            mHolder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.mycreations_btn_down));
        }

        //给view添加一个标签
        convertView.setTag(mHolder);
        //为每个控件设置设置内容
        mHolder.countId.setText(position + 1 + "");

        // Titles up to 18 characters are shown whole. Longer ones keep their first 18 characters
        // plus "...", so a 25-character title shows as 18 characters and an ellipsis. A null title
        // would throw here.
        if (list.get(position).getTitle().length() < 19) {
            mHolder.smallTitle.setText(list.get(position).getTitle());
        } else {
            mHolder.smallTitle.setText((String) list.get(position).getTitle().substring(0, 18) + "...");

        }
        // The stored score is scaled down by 100 and shown with exactly two decimals. For example,
        // 8550 becomes 85.5 and displays as "85.50". A value below 1, such as 50, displays as
        // ".50" because the pattern has no required integer digit.
        double scres_bg = Double.valueOf(list.get(position).getScores()) / 100;
        DecimalFormat df = new DecimalFormat("###.00");
        mHolder.score.setText(df.format(scres_bg) + "");
        mHolder.ranking.setText(list.get(position).getRank() + "");
        // Only pcid 8 and 28 get a label. Any other pcid leaves the text from the freshly inflated
        // layout.
        if (list.get(position).getPcid() == 8) {
            mHolder.bigTitle.setText("Magic Words");
        } else if (list.get(position).getPcid() == 28) {
            mHolder.bigTitle.setText("Book Reading");
        }


        //将String时间戳转化成Long
        long oldTimeMillis = Long.parseLong(String.valueOf(list.get(position).getUpdated_at())) * 1000;
        // updated_at is in seconds, so it is multiplied by 1000 to give milliseconds before
        // DateTimeUtil turns it into a relative date string.
        mHolder.data.setText(DateTimeUtil.compareDate(oldTimeMillis));

        // The tap re-reads the stored key instead of trusting the icon drawn at bind time, so a
        // download that finished after binding opens the player straight away.
        mHolder.imagePerch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured before the asynchronous request. The callback then uses
                // this item even if rows shift while the request is in flight.
                final BookMyCZ_Get item = list.get(position);
                String key = list.get(position).getUbid() + "_" + list.get(position).getUid();
                String isDown = SharedPreferencesUtils.getInstance().getString(key, "");

                if (TextUtils.isEmpty(isDown)) {

                    RequestParams params = new RequestParams();
                    params.put("ubid", list.get(position).getUbid());
                    params.put("uid", list.get(position).getUid());
                    // Asks the server for the single creation's details. The rest of the flow runs
                    // only when the callback reports 2001; any other result code does nothing.
                    HttpUtils.getInstance().serverHttpCallBack(context, 1, "/v1/book/diy/single", params, new HttpCallBack() {

                        @Override
                        public void onHttpCallBack(int result, JSONObject data) {
                            if (result == 2001) {

                                    JSONObject jsonObject = null;
                                    try {
                                        // Any missing or mistyped field throws JSONException,
                                        // which is only printed. In that case nothing is saved and
                                        // no download starts.
                                        jsonObject = data.getJSONObject("data");
                                        String key = item.getUbid() + "_" + item.getUid();
                                        BookDiySingle_Get bookDiySingle_get = new BookDiySingle_Get();
                                        bookDiySingle_get.setBookid(jsonObject.getString("bookid"));
                                        bookDiySingle_get.setCid(jsonObject.getString("cid"));
                                        bookDiySingle_get.setDiy_audio(jsonObject.getString("diy_audio"));
                                        bookDiySingle_get.setGoods(jsonObject.getInt("goods"));
                                        bookDiySingle_get.setImages(jsonObject.getString("images"));
                                        bookDiySingle_get.setNickname(jsonObject.getString("nickname"));
                                        bookDiySingle_get.setPic(jsonObject.getString("pic"));
                                        bookDiySingle_get.setRank(jsonObject.getInt("rank"));
                                        bookDiySingle_get.setStars(jsonObject.getString("stars"));
                                        bookDiySingle_get.setTexts(jsonObject.getString("texts"));
                                        bookDiySingle_get.setTitle(jsonObject.getString("title"));
                                        bookDiySingle_get.setUbid(jsonObject.getString("ubid"));
                                        bookDiySingle_get.setUid(jsonObject.getInt("uid"));
                                        bookDiySingle_get.setUpdated_at(jsonObject.getString("updated_at"));

                                        DBHelper dbHelper = DBHelper.getInstance();
                                        // The details are stored locally before the download
                                        // starts, so the data is in the database regardless of how
                                        // the download ends.
                                        dbHelper.addBookDiySingle(bookDiySingle_get);


                                        //开启服务
                                        startDownloadServiceIs4G(indexOfUbid(item.getUbid()), bookDiySingle_get.getDiy_audio(), bookDiySingle_get.getImages(), key, 2);

                                        Log.i("position",position+"");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                            }
                        }


                    });


                } else {
                    // A downloaded creation opens WordCardListenLookActivity with its ubid and
                    // TYPE_NUMBER 3 instead of downloading again.
                    Intent intent = new Intent(context, WordCardListenLookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ubid", list.get(position).getUbid() + "");
                    bundle.putInt("TYPE_NUMBER", 3);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });
        mHolder.closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (context == null) return;
                // The item is captured when the button is tapped, so the confirm and server
                // callbacks act on this creation even if the list changes in between.
                final BookMyCZ_Get item = list.get(position);
                CustomDeletMyCreateDialog.Builder customDeleteMyCreateBuild = new CustomDeletMyCreateDialog.Builder(context);
                customDeleteMyCreateBuild.setTitle("是否删除？");
                customDeleteMyCreateBuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RequestParams params = new RequestParams();
                        params.put("ubid", item.getUbid());

                        // The server delete runs first. The local row, stored key and list entry
                        // are removed only when the callback reports 2001, so a failed request
                        // leaves everything in place.
                        HttpUtils.getInstance().serverHttpCallBack(context, 0, "/v1/book/diy/del", params, new HttpCallBack() {

                            @Override
                            public void onHttpCallBack(int result, JSONObject data) {
                                if (result == 2001) {

                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                                    // Deletes the local BookMybook rows matching the current
                                    // MyApplication.uid and this ubid. The write handle is closed
                                    // right after.
                                    sqLiteDatabaseWrite.delete("BookMybook", " uid=?  and ubid=?", new String[]{String.valueOf(MyApplication.uid), String.valueOf(item.getUbid())});
                                    sqLiteDatabaseWrite.close();

                                    String key = item.getUbid() + "_" + item.getUid();
                                    // Removing the key makes the creation count as not downloaded
                                    // again.
                                    SharedPreferencesUtils.getInstance().remove(key);

                                    // The item is found by ubid, not by position, because earlier
                                    // deletes may have shifted rows. If the item is already gone,
                                    // the index is -1 and nothing is removed.
                                    int index = indexOfUbid(item.getUbid());
                                    if (index >= 0) {
                                        list.remove(index);
                                    }
                                    notifyDataSetChanged();


                                }
                            }


                        });

                        // The dialog closes as soon as the request is sent, without waiting for
                        // the server's answer.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                customDeleteMyCreateBuild.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                customDeleteMyCreateBuild.create().show();

            }
        });

        // Opens RankingActivity for this creation's book, passing bookid, the full title and
        // TYPE_NUMBER 3.
        mHolder.rankingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, RankingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookid", list.get(position).getBookid() + "");
                bundle.putString("title", list.get(position).getTitle());
                bundle.putInt("TYPE_NUMBER", 3);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        mHolder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Opens the share board limited to five platforms. The chosen platform then goes
                // to the callback, which builds and sends a platform-specific share.
                new ShareAction(context).setDisplayList(
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The link path is an MD5 hash of a fixed prefix joined with the
                                // ubid, and the ubid is repeated as the id query parameter. The
                                // same ubid therefore always gives the same URL.
                                String day = "SHARE_SALT_PLACEHOLDER_" + list.get(position).getUbid();
                                String xxxx = CommonUtils.string2Md5(day);
                                String ubid = list.get(position).getUbid() + "";

                                ULog.i("TAG", "", "url--------:http:///share.example/v1/share/ub/" + xxxx + "?id=" + ubid);
                                String url = "http://share.example/v1/share/ub/" + xxxx + "?id=" + ubid;
                                // The picture is an upYunPath-resolved network image of the
                                // creation's pic, shared on every platform.
                                UMImage image = new UMImage(context, CommonUtils.getInstance().upYunPath(list.get(position).getPic()));//资源网络图片;


                                switch (share_media) {

                                    // The SINA share puts the share tips and the URL together in
                                    // the text. It has no separate title or target URL.
                                    case SINA:
                                        new ShareAction(context).setPlatform(share_media)
                                                .withText(MyApplication.share_tips + url)
                                                .withMedia(image)
                                                .setCallback(umShareListener)
                                                .share();
                                        break;
                                    // For QQ, QZONE, WEIXIN and WEIXIN_CIRCLE the calls are
                                    // identical: title, share tips, image and the link as target
                                    // URL.
                                    case QQ:
                                        new ShareAction(context).withText("来自友盟自定义分享面板").setPlatform(share_media)
                                                .withTitle(list.get(position).getTitle())
                                                .withText(MyApplication.share_tips)
                                                .withMedia(image)
                                                .withTargetUrl(url)
                                                .setCallback(umShareListener)
                                                .share();
                                        break;
                                    case QZONE:
                                        new ShareAction(context).withText("来自友盟自定义分享面板").setPlatform(share_media)
                                                .withTitle(list.get(position).getTitle())
                                                .withText(MyApplication.share_tips)
                                                .withMedia(image)
                                                .withTargetUrl(url)
                                                .setCallback(umShareListener)
                                                .share();
                                        break;
                                    case WEIXIN:
                                        new ShareAction(context).withText("来自友盟自定义分享面板").setPlatform(share_media)
                                                .withTitle(list.get(position).getTitle())
                                                .withText(MyApplication.share_tips)
                                                .withMedia(image)
                                                .withTargetUrl(url)
                                                .setCallback(umShareListener)
                                                .share();
                                        break;
                                    case WEIXIN_CIRCLE:
                                        new ShareAction(context).withText("来自友盟自定义分享面板").setPlatform(share_media)
                                                .withTitle(list.get(position).getTitle())
                                                .withText(MyApplication.share_tips)
                                                .withMedia(image)
                                                .withTargetUrl(url)
                                                .setCallback(umShareListener)
                                                .share();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).open();


            }
        });


        return convertView;
    }

    /**
     * A single listener shared by every share action. It toasts the platform name together with a
     * success, failure or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            // The platform enum's string form is used in the toast text.
            Toast.makeText(context, platform+" 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    //接收下载进度广播，更新对应条目的进度
    public class MyReceiver extends BroadcastReceiver {
        private String TAG = "MyReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            ULog.i(TAG, "onReceive", "");

            if (progressBars != null) {
                ULog.i(TAG, "progressBars", "progressBars-sieze:" + progressBars.length);
            }
            Bundle bundle = intent.getExtras();
            int tag = -1;
            // notifyId is the row index chosen when the download started. A missing value becomes
            // -1 and is dropped.
            tag = bundle.getInt("notifyId", -1);
            Log.i("tag", tag + "");
            if (tag < 0) return;
            if (list == null || list.size() <= 0) return;
            // An index beyond the current list, for example 5 when only 4 rows remain, is ignored
            // instead of throwing.
            if (list.size() <= tag) return;
            String key = bundle.getString("key");
            String myKey = list.get(tag).getUbid() + "_" + list.get(tag).getUid();
            // The key must match the row's current "ubid_uid". This stops progress for an item
            // that has moved from updating whichever item now sits at that index.
            if (myKey.equals(key)) {

                int progress = bundle.getInt("progress");
                // Any progress below 0 resets the row: the ring is hidden at 0 and the download
                // icon returns and becomes clickable again.
                if (progress < 0) {
                    if (progressBars[tag] != null) {
                        progressBars[tag].setProgress(0);
                        progressBars[tag].setVisibility(View.INVISIBLE);
                    }
                    if (imageUpdates[tag] != null) {
                        imageUpdates[tag].setVisibility(View.VISIBLE);
                        imageUpdates[tag].setClickable(true);
                        imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.mycreations_btn_down));
                    }
                } else if (progress < 100) {
                    if (imageUpdates[tag] != null) {
                        Log.i("tag", tag + "");
                        imageUpdates[tag].setClickable(false);
                        imageUpdates[tag].setVisibility(View.INVISIBLE);
                    }
                    if (progressBars[tag] != null) {
                        ULog.i(TAG, "onReceive", "progress:" + progress);
                        progressBars[tag].setVisibility(View.VISIBLE);
                        progressBars[tag].setProgress(progress);
                    }

                } else {
                    if (progressBars[tag] != null) {
                        progressBars[tag].setProgress(progress);
                        progressBars[tag].setVisibility(View.INVISIBLE);
                    }
                    if (imageUpdates[tag] != null) {
                        imageUpdates[tag].setVisibility(View.VISIBLE);
                        imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.mycreations_btn_play));
                        imageUpdates[tag].setClickable(true);
                    }
                    // Storing the key (its own value, so it is non-empty) is what later bindings
                    // and taps check to treat the creation as downloaded.
                    SharedPreferencesUtils.getInstance().putString(key, key);
                    // Rebinding every row redraws this row with the play icon from the stored key.
                    // It also refills the row arrays.
                    notifyDataSetChanged();
                }
            }

        }

    }

    //声明ViewHolder
    public class ViewHolder {
        /**
         * Holds the views of one row. getView attaches the holder to the row as its tag.
         */
        private ImageView shareImg;
        private RelativeLayout bg;
        private TextView countId;
        private TextView bigTitle;
        private TextView smallTitle;
        private TextView data;
        private TextView score;
        private TextView ranking;
        private TextView scoreTxt;
        private TextView rankingTxt;
        private ImageView rankingImg;
        private ImageView imagePerch;
        private ImageView imageUpdate;
        private RoundProgressBar roundProgressBar;
        private ImageView closeImg;
    }

    /** The row of the creation ubid in the list as it is now, or -1. */
    private int indexOfUbid(int ubid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUbid() == ubid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decides whether to start the download now, based on whether the network is 4G and on two
     * MyApplication flags.
     */
    private void startDownloadServiceIs4G(final int notifyId, final String url, final String imgUrl, final String key, final int downType) {

        // On 4G with is4GDown false, only an informational dialog appears. Its button just closes
        // it and the download is not started.
        if (context != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {

            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(context);
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind1);
            builder.setPositiveButton(R.string.dialog_word_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

            builder.create().show();
        } else if (context != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(context);
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind2);
            builder.setPositiveButton(R.string.dialog_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            startDownloadService(notifyId, url, imgUrl, key, downType);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.dialog_word_cancle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.is4GDown = !MyApplication.is4GDown;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

            builder.create().show();
            // The reminder flag is flipped as soon as the dialog is shown. If it was true it
            // becomes false, so the next 4G request skips this prompt and downloads directly.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;

        } else {
            // Reached when the network is not 4G, or when on 4G with is4GDown true and the
            // reminder off, or when context is null. The download starts without a prompt.
            startDownloadService(notifyId, url, imgUrl, key, downType);
        }
    }


    /**
     * Sends the download to DownloadSerice. The url, imgUrl, notifyId, key and downType extras go
     * in the intent. MyReceiver expects broadcasts that carry the same notifyId and key.
     */
    public void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        Intent i = new Intent(context, DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        context.startService(i);
    }


}
