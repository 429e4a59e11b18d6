/*
 * Backs a list of ranking entries with one row each, showing avatar, place number, nickname, a
 * score equal to the stored integer divided by 100, and a praise count. A tap on the praise area
 * posts a praise to the server and, on result 2001, raises the count in the row, in the list and
 * in the local AllRank table. A tap on the download icon opens WordCardListenLookActivity at once
 * when SharedPreferences holds the entry's "ubid_uid" key. Otherwise it fetches the entry's
 * detail, downloads its images and audio through BatchDownUpManager (possibly after a mobile-data
 * dialog), records the entry and then opens that activity. Download progress reaches the rows
 * through shared fields (downing position, last percent, and the captured bar and icon) that
 * getView, setScrollVisible and mHandler all read and rewrite, so the host should call
 * setScrollVisible from its scroll listener.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.AllRank;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.uploadfile.BatchDownUpManager;
import cn.galvetor.mec.tool.uploadfile.DownloadCompleteCallBack;
import cn.galvetor.mec.tool.uploadfile.ProgressUrlCallBack;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  全部排行适配器
 */
public class RankingListViewAdapters extends BaseAdapter {
    String TAG = "RankingListViewAdapters";
    /**
     * The caller's list itself is kept, not a copy, so praise updates written back with list.set
     * are also seen by the caller.
     */
    private List<AllRank> list;
    /**
     * Used to inflate rows, look up drawables, own the dialogs and start
     * WordCardListenLookActivity, which is why an Activity rather than a plain Context is
     * required.
     */
    private Activity mContext;
    private LayoutInflater inflater;

    /**
     * A single flag for the whole adapter, not one per row. Once any row starts fetching, download
     * taps on every row are ignored until a result, failure or dialog choice sets it back to true.
     */
    private boolean isCanClicked=true;
    /**
     * The host's close button. It is made unclickable together with isCanClicked so the screen
     * cannot be left mid-fetch, and it is re-enabled on the same paths.
     */
    private ImageView imgBack;//关闭界面的事件

    /**
     * Stores the references as given and builds the inflater from the activity; title is only
     * passed on to WordCardListenLookActivity under the key "title".
     */
    public RankingListViewAdapters(Activity context, List<AllRank> list, String title,ImageView imgBack) {
        this.mContext = context;
        this.list = list;
        this.title = title;
        inflater = LayoutInflater.from(mContext);
        this.imgBack=imgBack;
    }

    private String title;

    //当前listview的显示的第一项
    private int firstVisiblePosition=-1;
    //当前listview的显示的最后一项
    private int lastVisiblePosition=-1;
    //下载的位置
    private int downingPosition=-1;
    //设置当前的进度
    private  int currentProgress=-1;
    //设置下载的进度条
    private ImageView imgUpdateDowning;
    /**
     * These are the bar and icon of the row that is downloading. Because ListView recycles rows,
     * they can later belong to another position, which is why getView re-points them and
     * setScrollVisible hides them when the downloading position is off screen.
     */
    private SeekBar updateSeekBarDowning;

    /**
     * Meant to be called with the three arguments of AbsListView.OnScrollListener.onScroll; it
     * records the visible range that mHandler checks before drawing progress, and totalItemCount
     * is only logged.
     */
    public void setScrollVisible(int firstVisibleItem,int visibleItemCount, int totalItemCount){
        this.firstVisiblePosition=firstVisibleItem;
        if(visibleItemCount>0){
            // Example: first item 3 with 5 visible rows gives last 3+5-1 = 7, so positions 3 to 7
            // inclusive count as on screen.
            this.lastVisiblePosition=firstVisibleItem+visibleItemCount-1;
            // Acts only while a download is under way: a position is set, a percent has arrived
            // and is not yet 100, and the row's bar has been captured.
            if(downingPosition!=-1&&currentProgress!=-1&&currentProgress!=100&&updateSeekBarDowning!=null){

                // When the downloading row is on screen, its captured bar is shown at the last
                // percent. Otherwise the captured views are switched back to the icon, because
                // after recycling they may be showing another entry.
                if(downingPosition>=firstVisiblePosition&&downingPosition<=lastVisiblePosition){

                    updateSeekBarDowning.setVisibility(View.VISIBLE);
                    imgUpdateDowning.setVisibility(View.INVISIBLE);
                    updateSeekBarDowning.setProgress(currentProgress);
                }else{
                    updateSeekBarDowning.setVisibility(View.INVISIBLE);
                    imgUpdateDowning.setVisibility(View.VISIBLE);

                }

            }

        }else{
            // With no visible rows the range is reset to -1, which makes mHandler skip every
            // progress message until the next scroll call.
            this.lastVisiblePosition=-1;
        }
        ULog.i(TAG,"setScrollVisible","firstVisiblePosition:"+firstVisiblePosition+" lastVisiblePosition:"+lastVisiblePosition+" totalItemCount:"+totalItemCount);
    }
    //创建一个Handler
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles progress messages posted by the download callbacks. The value 1 in what is
            // the only case; arg1 carries the row position and arg2 the whole percent.
            switch(msg.what){
                case 1:
                    // Any -1 here means no download or no known visible range, so the message is
                    // only logged.
                    if(downingPosition!=-1&&firstVisiblePosition!=-1&&lastVisiblePosition!=-1){
                        if(downingPosition>=firstVisiblePosition&&downingPosition<=lastVisiblePosition){
                            imgUpdateDowning.setVisibility(View.INVISIBLE);
                            updateSeekBarDowning.setVisibility(View.VISIBLE);
                            int progress=msg.arg1;
                            // Only arg2 reaches the bar, and the bar drawn is the captured downing
                            // view rather than one looked up by arg1.
                            updateSeekBarDowning.setProgress(msg.arg2);
                        }
                    }

                    ULog.i(TAG,"Handler","Thread: progress:"+msg.arg2);

                    break;
            }
        }
    };



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order and change if entries move.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final AllRank allRank = list.get(position);
        ViewHolder holder;
        // A recycled view already carries its ViewHolder as its tag, so view lookups happen only
        // when a new row is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_ranking, null);
            holder = new ViewHolder();
            holder.imgPortrait = (ImageView) view
                    .findViewById(R.id.imgPortrait);
            holder.imgUpdate = (ImageView) view.findViewById(R.id.imgUpdate);
            holder.praiseClick = view.findViewById(R.id.praiseClick);
            holder.imgPraise = (ImageView) view.findViewById(R.id.imgPraise);
            holder.textPraiseNumber = (TextView) view
                    .findViewById(R.id.textPraiseNumber);
            holder.imgCup = (ImageView) view.findViewById(R.id.imgCup);
            holder.textName = (TextView) view.findViewById(R.id.testName);
            holder.testGrade = (TextView) view.findViewById(R.id.testGrade);
            holder.ranking = (TextView) view.findViewById(R.id.ranking);
            holder.updateSeekBar = (SeekBar) view.findViewById(R.id.updateSeekBar);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The cup icon marks the first entry only. Recycled views need the explicit INVISIBLE, or
        // a cup would reappear on other rows.
        if (position == 0) {
            holder.imgCup.setVisibility(View.VISIBLE);
        } else {
            holder.imgCup.setVisibility(View.INVISIBLE);
        }
        // When this view now shows the downloading position, the shared bar and icon are
        // re-pointed at it so later progress messages draw on the right row.
        if(downingPosition!=-1) {
            if (downingPosition == position) {
                updateSeekBarDowning = holder.updateSeekBar;
                imgUpdateDowning = holder.imgUpdate;


            }
        }

        // Every row, including the downloading one, is reset to icon shown and bar hidden. The
        // next progress message or setScrollVisible call shows the bar again for the downloading
        // row.
        holder.imgUpdate.setVisibility(View.VISIBLE);
        holder.updateSeekBar.setVisibility(View.INVISIBLE);

        // The avatar path goes through CommonUtils.upYunPath before ImageUtils loads it into the
        // portrait view.
        ImageUtils.getInstance().displayImage(2,
                CommonUtils.getInstance().upYunPath(list.get(position).getAvatar()),
                holder.imgPortrait);
        // The place shown comes from the position, not from the entry, so position 0 shows "1".
        holder.ranking.setText((position + 1) + "");
        holder.textName.setText(allRank.getNickname());
        // Scores are stored as hundredths: "9850" becomes 98.5 and the pattern "###.00" prints
        // "98.50". Because the pattern has no required integer digit, "50" prints ".50". A
        // non-numeric string makes Double.valueOf throw NumberFormatException.
        double scres_bg = Double.valueOf(allRank.getScores()) / 100.0;
        DecimalFormat df = new DecimalFormat("###.00");
        holder.testGrade.setText(df.format(scres_bg));
        holder.textPraiseNumber.setText(allRank.getGoods() + "");
        // Any value other than 0 shows the filled icon.
        if (allRank.getIs_gooded() == 0) {// 0没有点赞，1已经点赞
            holder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_n));
        } else {
            holder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_l));
        }

        // A final copy so the anonymous listeners and HTTP callbacks can reach this row's views.
        final ViewHolder holder1 = holder;
        holder.praiseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击就点赞
                // Only an entry not yet praised sends a request. The flag is read from the list at
                // click time, so a praise already stored there blocks a second one.
                if (list.get(position).getIs_gooded() == 0) {
                    RequestParams params = new RequestParams();
                    // The entry's ubid and its uid, sent as to_uid, go to "/v1/book/rank/goods"
                    // with 0 as the second argument.
                    params.put("ubid", list.get(position).getUbid());
                    params.put("to_uid", list.get(position).getUid());
                    HttpUtils.getInstance().serverHttpCallBack(mContext,
                            0, "/v1/book/rank/goods",
                            params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    // 2001 is the result the code treats as success here and in
                                    // the download request; any other result only logs.
                                    if (result == 2001) {

                                        Log.i(TAG,"点赞成功");
                                        if (allRank.getIs_gooded() == 0) {// 0没有点赞，1已经点赞
                                            holder1.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_l));
                                        }
                                        // The count is raised locally by one rather than read from
                                        // the reply. The flag is set to 1 so the next tap takes
                                        // the already-praised branch.
                                        allRank.setGoods(allRank.getGoods()+1);
                                        allRank.setIs_gooded(1);
                                        // allRank is the same object already held at this
                                        // position, so this set keeps the list in line with what
                                        // is drawn.
                                        list.set(position,allRank);
                                        holder1.textPraiseNumber.setText(allRank.getGoods()+"");
                                        DBHelper dbHelper=DBHelper.getInstance();
                                        // Mirrors the change in the AllRank table row keyed by the
                                        // signed-in user (MyApplication.uid as muid) and the
                                        // entry's ids. suces is the number of rows changed, which
                                        // is 0 when no such row exists.
                                        SQLiteDatabase sqlUpdate=dbHelper.getWrite();
                                        ContentValues values=new ContentValues();
                                        values.put("goods",allRank.getGoods());
                                        values.put("is_gooded",allRank.getIs_gooded());
                                        int suces =sqlUpdate.update("AllRank",values," muid=? and ids=? ",new String[]{String.valueOf(MyApplication.uid),allRank.getIds()});
                                        Log.i(TAG,"suces:"+suces);
                                        // The database handle from DBHelper is closed right after
                                        // this single update.
                                        sqlUpdate.close();
                                    } else {
                                        Log.i(TAG,"点赞失败");
                                    }
                                }
                            });

                } else if (allRank.getIs_gooded() == 1) {// 0没有点赞，1已经点赞
                    // An entry already praised is ignored apart from a log line.
                    Log.i(TAG,"已经点赞过不能再点了");
                }
            }
        });

        holder.imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download state lives in SharedPreferences under "ubid_uid", with the key itself
                // as the value once a download has finished; "" is returned when nothing is
                // stored.
                String isDown= SharedPreferencesUtils.getInstance().getString( allRank.getUbid()+"_"+allRank.getUid(), "");
                //判断是否已经下载过  将ubid_uid作为判断依据
                String myDown=allRank.getUbid()+"_"+allRank.getUid();
                Log.i(TAG,"isDown:"+isDown+"myDown:"+myDown+"flag:"+ (!isDown.equals(myDown.equals(isDown))));
                // The place passed on is position plus one, matching the number shown in the row.
                final int rankingtem=position+1;
                // A stored value equal to the key means the files are already on the device, so
                // the activity opens without any request.
                if(isDown!=""&&myDown.equals(isDown)) {
                    //跳到聆听浏览页面
                    Log.i(TAG,"已经下载过");
                    Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("ubid", allRank.getUbid());
                    bundle.putString("avatar",  allRank.getAvatar());
                    // This is the same hundredths conversion as the row text, but through
                    // Integer.parseInt and "%.2f": "9850" gives "98.50". A score string with a
                    // decimal point throws NumberFormatException here.
                    bundle.putString("scores", String.format("%.2f", (float) ( Integer.parseInt(allRank.getScores()) / 100.0)));
                    bundle.putString("nickname",  allRank.getNickname());
                    bundle.putInt("ranking", rankingtem);
                    bundle.putInt("TYPE_NUMBER", 2);
                    intent.putExtras(bundle);
                    // Clears the download marker and returns the captured row to its icon before
                    // leaving, so no leftover bar shows on return.
                    downingPosition=-1;
                    if(updateSeekBarDowning!=null){
                        updateSeekBarDowning.setVisibility(View.INVISIBLE);
                        imgUpdateDowning.setVisibility(View.VISIBLE);
                    }
                    mContext.startActivity(intent);

                }else {// 没有下载过
                    // Taps made while another fetch or download is pending are dropped without
                    // feedback.
                    if(isCanClicked){//防止用户多次点击
                        // Disabling the close button and clearing the flag happen before the
                        // request; the completion branches below set both back.
                        imgBack.setClickable(false);
                            isCanClicked=false;
                            //下载并跳转
                            Log.i(TAG,"begin:down");
                            //按网络请求招数开始请求服务器获取数据
                            RequestParams params = new RequestParams();
                            params.put("ubid", allRank.getUbid());
                            params.put("uid", allRank.getUid());
                            // Asks "/v1/book/diy/single" for the entry's full detail by ubid and
                            // uid, with 1 as the second argument.
                            HttpUtils.getInstance().serverHttpCallBack(mContext,
                                    1, "/v1/book/diy/single",
                                    params, new HttpCallBack() {
                                        @Override
                                        public void onHttpCallBack(int result, JSONObject data) {

                                            // Any result other than 2001 only re-enables the close
                                            // button and download taps.
                                            if (result == 2001) {

                                                try {
                                                    // getString and getInt throw JSONException when a
                                                    // field is missing or of the wrong type. That lands
                                                    // in the catch below, which re-enables clicking, and
                                                    // nothing is downloaded.
                                                    JSONObject jsonObject = data.getJSONObject("data");
                                                    final BookDiySingle_Get bookDiySingle_get = new BookDiySingle_Get();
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
                                                    //下载所有的图片和声音
                                                    final BatchDownUpManager batchDownUpManager = new BatchDownUpManager();
                                                    String[] images,audios;
                                                    // split takes a regular expression, so the pipe
                                                    // separating entries must be escaped as "\\|".
                                                    images = bookDiySingle_get.getImages().split("\\|");
                                                    audios=bookDiySingle_get.getDiy_audio().split("\\|");
                                                    //url地址的拼接
                                                    for(int i=0;i<audios.length;i++){
                                                        audios[i]= CommonUtils.getInstance().upYunPath(audios[i]);
                                                    }
                                                    for(int i=0;i<images.length;i++){
                                                        images[i]= CommonUtils.getInstance().upYunPath(images[i]);
                                                    }
                                                    // The bar replaces the icon as soon as the detail
                                                    // arrives, before the network check; the 4G branches
                                                    // put the icon back when no download starts.
                                                    holder1.updateSeekBar.setVisibility(View.VISIBLE);
                                                    holder1.imgUpdate.setVisibility(View.INVISIBLE);
                                                    // The same "ubid_uid" key that later marks the entry
                                                    // as downloaded is handed to the manager.
                                                    final String key=allRank.getUbid()+"_"+allRank.getUid();
                                                    final BookDiySingle_Get model=bookDiySingle_get;
                                                    // Three cases follow. On 4G with is4GDown false, the
                                                    // user only gets an OK notice and nothing downloads.
                                                    // On 4G with both is4GDown and is4GDownRemind true,
                                                    // a continue/cancel dialog decides. Every other case
                                                    // (wifi, 2G, 3G, or 4G with is4GDown true and
                                                    // is4GDownRemind false) downloads at once.
                                                    if (mContext != null&& CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G&&MyApplication.is4GDown==false) { // 当前是4G网络,且非持续提醒
                                                        CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
                                                        builder.setTitle(R.string.dlg_tishi);
                                                        builder.setMessage(R.string.net4g_remind1);
                                                        builder.setPositiveButton(R.string.dialog_word_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Log.i(TAG, "确定");
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        // show returns immediately, so the row and click
                                                        // state below are restored right away rather than
                                                        // when OK is pressed.
                                                        builder.create().show();
                                                        //未开始下载，恢复可点击状态
                                                        holder1.updateSeekBar.setVisibility(View.INVISIBLE);
                                                        holder1.imgUpdate.setVisibility(View.VISIBLE);
                                                        imgBack.setClickable(true);
                                                        isCanClicked=true;
                                                    }else if (mContext != null&&CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G&&MyApplication.is4GDown==true&&MyApplication.is4GDownRemind==true){//持续提醒
                                                        CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
                                                        builder.setTitle(R.string.dlg_tishi);
                                                        builder.setMessage(R.string.net4g_remind2);
                                                        builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Log.i(TAG, "继续");
                                                                // Capturing the row's views and position before the
                                                                // download starts lets mHandler, getView and
                                                                // setScrollVisible find the downloading row.
                                                                imgUpdateDowning=holder1.imgUpdate;
                                                                updateSeekBarDowning=holder1.updateSeekBar;
                                                                downingPosition=position;
                                                                // Download and completion handling match the direct
                                                                // branch further down, except that no toast is shown
                                                                // on success or failure.
                                                                batchDownUpManager.batchDownload(bookDiySingle_get.getImages(),bookDiySingle_get.getDiy_audio(), key, new ProgressUrlCallBack() {
                                                                    @Override
                                                                    public void upDateProgress(String sequence, float percent) {
                                                                        // The last whole percent is kept so setScrollVisible
                                                                        // can redraw the bar after scrolling.
                                                                        currentProgress=(int)percent;
                                                                        //创建消息对象
                                                                        Message msg = new Message();
                                                                        //arg1用来收集当前listItem值
                                                                        msg.what = 1;
                                                                        msg.arg1 = position;
                                                                        //传递参数：如进度值
                                                                        msg.arg2 = (int)percent;
                                                                        //发送进度Message
                                                                        mHandler.sendMessage(msg);
                                                                        //更新进度
                                                                        holder1.updateSeekBar.setProgress((int)percent);
                                                                        // At 100 the marker is cleared, so getView,
                                                                        // setScrollVisible and mHandler stop treating any
                                                                        // row as downloading. The float is truncated, so
                                                                        // 99.9 counts as 99.
                                                                        if((int)percent==100){
                                                                            holder1.updateSeekBar.setProgress(100);
                                                                            downingPosition=-1;
                                                                        }
                                                                    }

                                                                }, new DownloadCompleteCallBack() {
                                                                    @Override
                                                                    public void onResult(List<Map<String, String>> successInfo, List<Map<String, String>> failInfo) {
                                                                        // A download succeeds only when no file failed. The
                                                                        // key is then stored as its own value, which the
                                                                        // icon click's check treats as downloaded.
                                                                        if (failInfo.size() == 0) {
                                                                            String key=allRank.getUbid()+"_"+allRank.getUid();
                                                                            //下载成功
                                                                            SharedPreferencesUtils.getInstance().putString(key,key);
                                                                            Log.i(TAG,"progress");
                                                                            DBHelper dbHelper=DBHelper.getInstance();
                                                                            // Saves the fetched detail through
                                                                            // DBHelper.addBookDiySingle before the activity is
                                                                            // opened.
                                                                            dbHelper.addBookDiySingle(model);
                                                                            holder1.updateSeekBar.setVisibility(View.INVISIBLE);
                                                                            holder1.imgUpdate.setVisibility(View.VISIBLE);
                                                                            //跳转到播放列表界面
                                                                            Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("title", title);
                                                                            bundle.putString("ubid", allRank.getUbid());
                                                                            bundle.putString("avatar",  allRank.getAvatar());
                                                                            bundle.putString("scores", String.format("%.2f", (float) (Integer.parseInt(allRank.getScores()) / 100.0)));
                                                                            bundle.putInt("ranking", rankingtem);
                                                                            bundle.putString("nickname",  allRank.getNickname());
                                                                            bundle.putInt("TYPE_NUMBER", 2);
                                                                            intent.putExtras(bundle);
                                                                            downingPosition=-1;
                                                                            if(updateSeekBarDowning!=null){
                                                                                updateSeekBarDowning.setVisibility(View.INVISIBLE);
                                                                                imgUpdateDowning.setVisibility(View.VISIBLE);
                                                                            }
                                                                            // The bundle has the same keys as the one built for
                                                                            // already downloaded entries, so the activity
                                                                            // receives the same data either way.
                                                                            mContext.startActivity(intent);
                                                                            imgBack.setClickable(true);

                                                                            isCanClicked=true;
                                                                        }else{
                                                                            // With any failed file the key is not stored, so the
                                                                            // next tap fetches and downloads again.
                                                                            imgBack.setClickable(true);
                                                                            isCanClicked=true;
                                                                            Log.i(TAG,"progress"+failInfo.toString());
                                                                        }
                                                                    }
                                                                });

                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        builder.setNegativeButton(R.string.dialog_word_cancle, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Log.i(TAG, "取消");
                                                                // Cancel flips is4GDown, which is always true inside
                                                                // this dialog, to false, so the next 4G tap gets the
                                                                // OK-only notice.
                                                                MyApplication.is4GDown=!MyApplication.is4GDown;
                                                                //取消下载，恢复可点击状态
                                                                holder1.updateSeekBar.setVisibility(View.INVISIBLE);
                                                                holder1.imgUpdate.setVisibility(View.VISIBLE);
                                                                imgBack.setClickable(true);
                                                                isCanClicked=true;
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        builder.create().show();
                                                        // Runs as soon as the dialog is shown, whichever
                                                        // button is pressed later.
                                                        MyApplication.is4GDownRemind=!MyApplication.is4GDownRemind;
                                                    }else{//其他情况是2G网  3G网 wifi网 都自动下载

                                                        // Covers wifi, 2G, 3G, and 4G once reminders are
                                                        // off: the download starts without a dialog.
                                                        imgUpdateDowning=holder1.imgUpdate;
                                                        updateSeekBarDowning=holder1.updateSeekBar;
                                                        downingPosition=position;
                                                        batchDownUpManager.batchDownload(bookDiySingle_get.getImages(),bookDiySingle_get.getDiy_audio(), key, new ProgressUrlCallBack() {
                                                            @Override
                                                            public void upDateProgress(String sequence, float percent) {
                                                                currentProgress=(int)percent;
                                                                //创建消息对象
                                                                Message msg = new Message();
                                                                //arg1用来收集当前listItem值
                                                                msg.what = 1;
                                                                msg.arg1 = position;
                                                                //传递参数：如进度值
                                                                msg.arg2 = (int)percent;
                                                                //发送进度Message
                                                                if(mHandler!=null){
                                                                    // Two paths update the bar: the Handler redraws the
                                                                    // captured bar only while the row is visible, and
                                                                    // holder1's bar is also set directly.
                                                                    mHandler.sendMessage(msg);
                                                                    //更新进度
                                                                    holder1.updateSeekBar.setProgress((int)percent);
                                                                    // Same truncation as above: only a percent that
                                                                    // casts to exactly 100 clears the marker.
                                                                    if((int)percent==100){
                                                                        holder1.updateSeekBar.setProgress(100);
                                                                        downingPosition=-1;
                                                                    }
                                                                }
                                                            }

                                                        }, new DownloadCompleteCallBack() {
                                                            @Override
                                                            public void onResult(List<Map<String, String>> successInfo, List<Map<String, String>> failInfo) {
                                                                // Success handling is the same as on the continue
                                                                // path, plus a completion toast.
                                                                if (failInfo.size() == 0) {
                                                                    String key=allRank.getUbid()+"_"+allRank.getUid();
                                                                    //下载成功
                                                                    SharedPreferencesUtils.getInstance().putString(key,key);
                                                                    ToastUtils.showToast(R.string.down_complete);
                                                                    Log.i(TAG,"progress");
                                                                    DBHelper dbHelper=DBHelper.getInstance();
                                                                    dbHelper.addBookDiySingle(model);
                                                                    holder1.updateSeekBar.setVisibility(View.INVISIBLE);
                                                                    holder1.imgUpdate.setVisibility(View.VISIBLE);
                                                                    //跳转到播放列表界面
                                                                    Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("title", title);
                                                                    bundle.putString("ubid", allRank.getUbid());
                                                                    bundle.putString("avatar",  allRank.getAvatar());
                                                                    bundle.putString("scores", String.format("%.2f", (float) (Integer.parseInt(allRank.getScores()) / 100.0)));
                                                                    bundle.putInt("ranking", rankingtem);
                                                                    bundle.putString("nickname",  allRank.getNickname());
                                                                    bundle.putInt("TYPE_NUMBER", 2);
                                                                    intent.putExtras(bundle);
                                                                    downingPosition=-1;
                                                                    if(updateSeekBarDowning!=null){
                                                                        updateSeekBarDowning.setVisibility(View.INVISIBLE);
                                                                        imgUpdateDowning.setVisibility(View.VISIBLE);
                                                                    }
                                                                    mContext.startActivity(intent);
                                                                    imgBack.setClickable(true);

                                                                    isCanClicked=true;
                                                                }else{
                                                                    //下载失败
                                                                    ToastUtils.showToast(R.string.down_failed);
                                                                    // The failed entries are logged. The key stays
                                                                    // unset, so another tap repeats the whole fetch.
                                                                    Log.i(TAG,"progress"+failInfo.toString());
                                                                    imgBack.setClickable(true);

                                                                    isCanClicked=true;
                                                                }
                                                            }
                                                        });
                                                    }



                                                } catch (JSONException e) {
                                                    // A malformed reply restores clicking. The bar has
                                                    // not been shown yet, because the exception can only
                                                    // come from the parsing above where it is made
                                                    // visible.
                                                    imgBack.setClickable(true);

                                                    isCanClicked=true;
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                imgBack.setClickable(true);

                                                isCanClicked=true;
                                            }
                                        }
                                    });

                    }
                }
            }
        });

        return view;
    }

    /**
     * Holds one row's view references and is stored as the view's tag, so recycled rows skip
     * findViewById.
     */
    final class ViewHolder {
        ImageView imgPortrait, imgUpdate;
        View praiseClick;
        ImageView imgPraise, imgCup;
        TextView textName, ranking, testGrade, textPraiseNumber;
        SeekBar updateSeekBar;
    }
}
