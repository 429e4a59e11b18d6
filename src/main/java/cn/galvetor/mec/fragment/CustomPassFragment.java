/*
 * Shows one page of up to eight books for a course, read from the local BookListWithScoreGet
 * table, and lets the user buy, download, read or practise each one. onAttach stores the host
 * activity, and onCreateView reads the index/type/cid/title arguments and runs initView. It then
 * registers MyReceiver for "android.intent.action.MY_RECEIVER" broadcasts. initView fills each
 * slot's stars, cover, ranking button and lock or download overlay, and wires the tap handler.
 * Taps lead to the /v1/user/buy and /v1/book/has requests, DownloadSerice, or a two-second
 * PassCountDownTimer that opens the reading or practice screen. Download progress comes back as
 * broadcasts matched to a slot by notifyId and the "cid_bookid" key. A SharedPreferences entry
 * whose value equals that key marks a book as downloaded.
 */
package cn.galvetor.mec.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.RankingActivity;
import cn.galvetor.mec.activity.WordCardActivity;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.BookListwithscore_Get;
import cn.galvetor.mec.bean.BookSingle_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPassFragment extends Fragment {
    String TAG = "CustomPassFragment";
    private Activity mContext;
    /**
     * Static, so it is shared by every instance of this fragment. A read or practice tap on one
     * page blocks those taps on all pages until some page's onResume sets it back to true.
     */
    private static boolean touchAble = true;
    private LinearLayout contain1, contain2;//上下两组 contain1:0,1,2,3   contain2:4,5,6,7
    /**
     * Slot containers indexed by position on the page (0 to 7). Entries at or past list.size()
     * stay null after initView. The same index is stored as each view's tag, so click handlers can
     * find their slot and book.
     */
    private RelativeLayout includes[] = new RelativeLayout[8];
    /**
     * The array position is the slot index. The first four ids are looked up in contain1 and the
     * last four in contain2.
     */
    private int[] includeId = new int[]{ // 控件ID 数组
            R.id.item1, R.id.item2, R.id.item3, R.id.item4,
            R.id.item5, R.id.item6, R.id.item7, R.id.item8};
    /**
     * This overlay's height is rescaled by MyReceiver so that it covers the part of the cover
     * still to be downloaded.
     */
    private ImageView[] upDownBackgrounds = new ImageView[8];//chache背景
    private ImageView[] imageUpdates = new ImageView[8];//update背景
    private ImageView[] imagePics = new ImageView[8];//图片
    private LinearLayout[] containStar = new LinearLayout[8];//负责包含显示不显示五角星，{"1","2","3","4","5"}
    private ImageView[] imagRanking = new ImageView[8];//排名按钮
    private TextView[] Percent = new TextView[8];//百分比计数
    private MyReceiver receiver;
    /**
     * Books of this page in cursor order. List position i is shown in slot i, and readFromDatabase
     * clears and refills the list on every initView.
     */
    private List<BookListwithscore_Get> list;
    /**
     * height and width are the first slot picture's declared layout size, used as the full size of
     * the download overlay. index is the page number that selects the database rows.
     */
    private int height, width, index;//高度，宽度，页索引
    /**
     * type is sent as content_type when buying. cid filters rows by local_cid. title is passed to
     * the next screens and chooses the analytics event names.
     */
    private String type, cid, title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_pass, container, false);
        contain1 = (LinearLayout) view.findViewById(R.id.contain1);
        contain2 = (LinearLayout) view.findViewById(R.id.contain2);
        // Reads the LayoutParams from the inflated layout rather than a measured size, so the
        // values are whatever the XML declares for imagePic.
        ImageView imageView = (ImageView) contain1.findViewById(includeId[0]).findViewById(R.id.imagePic);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        height = layoutParams.height;
        width = layoutParams.width;
        // Arguments must have been set by whoever created the fragment. A null bundle here would
        // throw before anything is shown.
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        type = bundle.getString("type");
        cid = bundle.getString("cid");
        title = bundle.getString("title");
        ULog.i(TAG, "onCreateView", "index:" + index + " type:" + type + " cid:" + cid + " title:" + title);
        // The list must exist before initView, because readFromDatabase calls list.clear() on it.
        list = new ArrayList<>();
        initView();
        // Registered on the host activity with mContext from onAttach. onDestroy unregisters the
        // same receiver object.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        mContext.registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        Log.i(TAG, "-----------onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "-----------onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "-----------onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes audio focus handling through CommonUtils each time the page becomes visible. It
        // also re-enables read and practice taps after returning from the screen those taps
        // opened.
        CommonUtils.muteAudioFocus(getContext(), true);
        touchAble = true;
        Log.i(TAG, "-----------onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ///取消注册广播
        if (receiver != null) {
            // Unregisters through the same activity context used for registration.
            mContext.unregisterReceiver(receiver);
        }
        // Cancels a pending read or practice timer so its onFinish cannot start an activity after
        // the fragment is gone.
        if (time != null) {
            time.cancel();
        }
        Log.i(TAG, "-----------onDestroy");
    }

    private void initView() {
        // Reloads the page's rows first, because everything below sizes itself by list.size().
        readFromDatabase(cid);
        // Only slots that have a book are set up. Slots 0 to 3 live in contain1 and 4 to 7 in
        // contain2, and slots past the list size are hidden.
        for (int i = list.size(); i < includeId.length; i++) {
            // Example: with 5 books, slots 5, 6 and 7 are hidden, and all three are found in
            // contain2 because their index is above 3.
            View item = (i <= 3 ? contain1 : contain2).findViewById(includeId[i]);
            item.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < list.size(); i++) {
            final BookListwithscore_Get bookListwithscore_get = list.get(i);
            if (i <= 3) {
                includes[i] = (RelativeLayout) contain1.findViewById(includeId[i]);
            } else {
                includes[i] = (RelativeLayout) contain2.findViewById(includeId[i]);
            }
            // Made visible explicitly because a reload triggered by the -2 broadcast may fill a
            // slot that an earlier pass had hidden.
            includes[i].setVisibility(View.VISIBLE);
            includes[i].setTag(i);
            upDownBackgrounds[i] = (ImageView) includes[i].findViewById(R.id.upDownBackground);
            imagePics[i] = (ImageView) includes[i].findViewById(R.id.imagePic);
            containStar[i] = (LinearLayout) includes[i].findViewById(R.id.containStar);
            imagRanking[i] = (ImageView) includes[i].findViewById(R.id.imagRanking);

            ///给排名按钮添加事件，打开排行榜界面
            imagRanking[i].setTag(i);
            imagRanking[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);// 音效
                    // The slot index comes from the tag at click time, so the ranking screen gets
                    // the bookid in the list at that moment.
                    int tag = (int) v.getTag();
                    Intent intent = new Intent(getActivity(), RankingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", list.get(tag).getBookid());
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
            // Stars are stored as text and must parse as an integer. Example: stars "3" shows star
            // children 0 to 2 and hides 3 and 4. Values of 5 or more show all five, and 0 or less
            // hides them all.
            int stars = Integer.parseInt(list.get(i).getStars());//星星数量
            for (int j = 0; j < 5; j++) {//控制显示五角星
                if (j < stars) {
                    containStar[i].getChildAt(j).setVisibility(View.VISIBLE);
                } else {
                    containStar[i].getChildAt(j).setVisibility(View.INVISIBLE);
                }
            }
            ImageUtils.getInstance().DEFAULT_IMAGE = 5;
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(bookListwithscore_get.getPic()), imagePics[i], 20);///书本图片
            imageUpdates[i] = (ImageView) includes[i].findViewById(R.id.imageUpdate);//up、down按钮
            // The "cid_bookid" key names this book in SharedPreferences. It is also the key that
            // DownloadSerice extras and broadcasts carry for this book.
            String key = bookListwithscore_get.getCid() + "_" + bookListwithscore_get.getBookid();
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            // Ranking is shown first and then hidden by the branches below. Order matters: the
            // lock check runs last, so a locked book shows the lock icon over the down icon.
            imagRanking[i].setVisibility(View.VISIBLE);//先显示排名
            // Example: for key "3_17", a stored value "3_17" means downloaded, while a missing
            // entry returns "" and the down icon is shown.
            if (!key.equals(isDown)) {//未下载就显示down
                imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                imageUpdates[i].setVisibility(View.VISIBLE);
                upDownBackgrounds[i].setVisibility(View.VISIBLE);
                imagRanking[i].setVisibility(View.INVISIBLE);
            } else {
                upDownBackgrounds[i].setVisibility(View.INVISIBLE);
                imageUpdates[i].setVisibility(View.INVISIBLE);
            }
            // A book counts as locked only when is_locked is the text "true" and cost parses to a
            // value above zero. A "true" book with cost 0 keeps the download or ranking state set
            // above.
            if (bookListwithscore_get.getIs_locked().equals("true") && Integer.parseInt(bookListwithscore_get.getCost()) > 0) {//加锁了就显示锁图
                imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_clock));
                imageUpdates[i].setVisibility(View.VISIBLE);
                upDownBackgrounds[i].setVisibility(View.VISIBLE);
                imagRanking[i].setVisibility(View.INVISIBLE);
            }
            Percent[i] = (TextView) includes[i].findViewById(R.id.Percent);//下载进度显示
            includes[i].setOnClickListener(new View.OnClickListener() { /*book的item进入事件*/
                @Override
                public void onClick(View view) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);// 音效
                    Log.i(TAG, "tagssss" + view.getTag());
                    final int tag = (int) view.getTag();
                    // Disables the slot while a dialog or request for it is pending, so repeated
                    // taps don't send duplicate requests. The branches and callbacks below turn it
                    // back on.
                    includes[tag].setClickable(false);
                    Log.i(TAG, "tag:" + tag);
                    // Same lock rule as in initView, re-checked against the current list entry, so
                    // a book unlocked earlier in this session goes to the download or read paths.
                    if (list.get(tag).getIs_locked().equals("true") && Integer.parseInt(list.get(tag).getCost()) > 0) {
                        CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(mContext);
                        builder.setMessage(list.get(tag).getCost());
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The purchase is identified by course id, the fragment's type
                                // argument as content_type, and the book id as content_id.
                                RequestParams params = new RequestParams();//向服务器购买
                                params.put("cid", list.get(tag).getCid()); ///课程ID
                                Log.i(TAG, "type:" + type);
                                params.put("content_type", type);
                                params.put("content_id", list.get(tag).getBookid());///课文ID
                                HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int result, JSONObject data) {
                                        // The code treats 2001 as the server's success result,
                                        // here and in the other request callbacks of this file.
                                        if (result == 2001) {//购买成功
                                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);// 音效
                                            // Marks the book unlocked both in memory and in the
                                            // database row. That row is matched by uid, local_cid
                                            // and indexs, so later reloads of this page keep it
                                            // unlocked.
                                            BookListwithscore_Get tem = list.get(tag);
                                            tem.setIs_locked("false");
                                            list.set(tag, tem);
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                            ContentValues values = new ContentValues(); //创建ContentValues对象
                                            values.put("is_locked", "false");
                                            int suces = sqlUpdate.update("BookListWithScoreGet", values, " uid=? and local_cid=? and indexs=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(tem.getLocal_cid()), String.valueOf(tem.getIndexs())}); // 更新数据
                                            /*更新ui界面*/
                                            Log.i(TAG, "suces:" + suces);
                                            // Closes the handle from getWrite once the single
                                            // update is done.
                                            sqlUpdate.close();
                                            String key = bookListwithscore_get.getCid() + "_" + bookListwithscore_get.getBookid();
                                            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                            // After unlocking, the lock icon is swapped for the
                                            // down icon if the book isn't downloaded. Otherwise
                                            // the overlay and icon are hidden.
                                            if (!key.equals(isDown)) {//未下载就显示down
                                                imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                                            } else {
                                                imageUpdates[tag].setVisibility(View.INVISIBLE);
                                                upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            // On any other result, the server's "message" field is
                                            // shown if the response has one. Nothing is shown for
                                            // a null response or a missing message.
                                            try {
                                                if (data != null) {
                                                    if (!data.isNull("message")) {
                                                        String message = data.getString("message");
                                                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // The buy dialog is dismissed right after the request is sent,
                                // without waiting for the reply. The isFinishing check avoids
                                // dismissing on an activity that is closing.
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                        // The slot is clickable again as soon as the dialog is shown. The purchase
                        // result does not gate further taps.
                        includes[tag].setClickable(true);
                    } else {
                        ///实现点击下载单本书
                        String key = list.get(tag).getCid() + "_" + list.get(tag) .getBookid();
                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                        // Unlocked and not yet downloaded: fetch the book's file lists, store
                        // them, then download. A "true" book with cost 0 skips this and goes to
                        // the next branch.
                        if (list.get(tag).getIs_locked().equals("false") && !key.equals(isDown)) {///没锁&&没有下载
                            RequestParams params = new RequestParams();//向服务器中获取下载book的信息
                            params.put("bookid", list.get(tag).getBookid());
                            HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/book/has", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    if (result == 2001) {
                                        try {
                                            // Every field is read with getString, so a missing
                                            // field throws JSONException, which the catch below
                                            // logs before re-enabling the slot.
                                            JSONObject jsonObject = data.getJSONObject("data");
                                            String key = list.get(tag).getCid() + "_" + list.get(tag) .getBookid();
                                            BookSingle_Get bookSingle_get = new BookSingle_Get();
                                            bookSingle_get.setBookid(jsonObject.getString("bookid"));
                                            bookSingle_get.setCid(jsonObject.getString("cid"));
                                            bookSingle_get.setCost(jsonObject.getString("cost"));
                                            bookSingle_get.setTitle(jsonObject.getString("title"));
                                            bookSingle_get.setPic(jsonObject.getString("pic"));
                                            bookSingle_get.setImages(jsonObject.getString("images"));
                                            bookSingle_get.setAudios(jsonObject.getString("audios"));
                                            bookSingle_get.setTexts(jsonObject.getString("texts"));
                                            bookSingle_get.setUpdated_at(jsonObject.getString("updated_at"));
                                            bookSingle_get.setDeleted_at(jsonObject.getString("deleted_at"));
                                            // split takes a regex, so the pipe is escaped to split
                                            // on a literal '|'. The loop indexes images with the
                                            // audio count, so it needs at least as many image
                                            // entries as audio entries.
                                            String[] images = bookSingle_get.getImages().split("\\|");
                                            String[] audios = bookSingle_get.getAudios().split("\\|");
                                            for (int i = 0; i < audios.length; i++) {//更换
                                                audios[i] = CommonUtils.getInstance().upYunPath(audios[i]);
                                                images[i] = CommonUtils.getInstance().upYunPath(images[i]);
                                            }
                                            // Builds one local path per audio entry. For key
                                            // "3_17" and two audios this gives
                                            // base/cn.galvetor.mec/cacheAudio/3_17_0.mp3|base/.../3_17_1.mp3,
                                            // and the substring below drops the trailing '|'.
                                            bookSingle_get.setLocal_audios("");
                                            for (int i = 0; i < audios.length; i++) {//拼接本地音频路径
                                                bookSingle_get.setLocal_audios(bookSingle_get.getLocal_audios() + MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/" + key + "_" + i + ".mp3" + '|');
                                            }
                                            // Safe from an empty string here because split always
                                            // returns at least one element, so at least one path
                                            // plus '|' was appended.
                                            bookSingle_get.setLocal_audios(bookSingle_get.getLocal_audios().substring(0, bookSingle_get.getLocal_audios().length() - 1));
                                            final DBHelper dbHelper = DBHelper.getInstance();
                                            // The book record is stored before the download
                                            // starts. The read and practice paths only run once
                                            // the SharedPreferences marker is written at 100%.
                                            dbHelper.AddBookHas(bookSingle_get);
                                            includes[tag].setClickable(true);///设置可点击
                                            // notifyId is the slot index and the key is
                                            // "cid_bookid". MyReceiver uses both to route progress
                                            // broadcasts to this slot. downType 2 is passed
                                            // through to the service.
                                            startDownloadServiceIs4G(tag, bookSingle_get.getAudios(), bookSingle_get.getImages(), key, 2);
                                        } catch (JSONException e) {
                                            Log.i(TAG, "dbHelper:add:false");
                                            includes[tag].setClickable(true);///设置可点击
                                            e.printStackTrace();
                                        }
                                    } else {
                                        includes[tag].setClickable(true);///设置可点击
                                    }
                                }
                            });
                        } else if (list.get(tag).getIs_locked().equals("true")) {//加锁
                            RequestParams params = new RequestParams();//向服务器购买
                            params.put("cid", list.get(tag).getCid()); ///课程ID
                            Log.i(TAG, "type:" + type);
                            params.put("content_type", type);
                            params.put("content_id", list.get(tag).getBookid());///课文ID
                            HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    // After a successful free purchase, the same local update as
                                    // the paid path runs, and then the /v1/book/has request is
                                    // made from inside this callback.
                                    if (result == 2001) {//购买成功
                                        BookListwithscore_Get tem = list.get(tag);
                                        tem.setIs_locked("false");
                                        list.set(tag, tem);
                                        DBHelper dbHelper = DBHelper.getInstance();
                                        SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                        ContentValues values = new ContentValues(); //创建ContentValues对象
                                        values.put("is_locked", "false");
                                        int suces = sqlUpdate.update("BookListWithScoreGet", values, " uid=? and local_cid=? and indexs=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(tem.getLocal_cid()), String.valueOf(tem.getIndexs())}); // 更新数据
                                        Log.i(TAG, "suces:" + suces);
                                        sqlUpdate.close();
                                        ///购买成功 剩下的就是下载剩下操作了
                                        RequestParams params = new RequestParams();//向服务器中获取下载book的信息
                                        params.put("bookid", list.get(tag).getBookid());
                                        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/book/has", params, new HttpCallBack() {
                                            @Override
                                            public void onHttpCallBack(int result, JSONObject data) {
                                                if (result == 2001) {
                                                    try {
                                                        JSONObject jsonObject = data.getJSONObject("data");
                                                        // Same record building and download start as the
                                                        // unlocked path. The book's key is rebuilt from the
                                                        // list entry at callback time.
                                                        String key = list.get(tag).getCid() + "_" + list.get(tag).getBookid();
                                                        BookSingle_Get bookSingle_get = new BookSingle_Get();
                                                        bookSingle_get.setBookid(jsonObject.getString("bookid"));
                                                        bookSingle_get.setCid(jsonObject.getString("cid"));
                                                        bookSingle_get.setCost(jsonObject.getString("cost"));
                                                        bookSingle_get.setTitle(jsonObject.getString("title"));
                                                        bookSingle_get.setPic(jsonObject.getString("pic"));
                                                        bookSingle_get.setImages(jsonObject.getString("images"));
                                                        bookSingle_get.setAudios(jsonObject.getString("audios"));
                                                        bookSingle_get.setTexts(jsonObject.getString("texts"));
                                                        bookSingle_get.setUpdated_at(jsonObject.getString("updated_at"));
                                                        bookSingle_get.setDeleted_at(jsonObject.getString("deleted_at"));
                                                        String[] images = bookSingle_get.getImages().split("\\|");
                                                        String[] audios = bookSingle_get.getAudios().split("\\|");
                                                        for (int i = 0; i < audios.length; i++) {//更换
                                                            audios[i] = CommonUtils.getInstance().upYunPath(audios[i]);
                                                            images[i] = CommonUtils.getInstance().upYunPath(images[i]);
                                                        }
                                                        bookSingle_get.setLocal_audios("");
                                                        for (int i = 0; i < audios.length; i++) {//拼接本地音频路径
                                                            bookSingle_get.setLocal_audios(bookSingle_get.getLocal_audios() + MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/" + key + "_" + i + ".mp3" + '|');
                                                        }
                                                        bookSingle_get.setLocal_audios(bookSingle_get.getLocal_audios().substring(0, bookSingle_get.getLocal_audios().length() - 1));
                                                        final DBHelper dbHelper = DBHelper.getInstance();
                                                        dbHelper.AddBookHas(bookSingle_get);
                                                        includes[tag].setClickable(true);///设置可点击
                                                        startDownloadServiceIs4G(tag, bookSingle_get.getAudios(), bookSingle_get.getImages(), key, 2);
                                                    } catch (JSONException e) {
                                                        includes[tag].setClickable(true);///设置可点击
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    includes[tag].setClickable(true);///设置可点击
                                                }
                                            }
                                        });
                                    } else {
                                        // On failure, the slot is re-enabled and the server
                                        // message is shown when present.
                                        includes[tag].setClickable(true);///设置可点击
                                        if (data != null) {
                                            try {
                                                if (!data.isNull("message")) {
                                                    String message = data.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                    includes[tag].setClickable(true);///设置可点击
                                                } else {
                                                    includes[tag].setClickable(true);///设置可点击
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                includes[tag].setClickable(true);///设置可点击
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // Unlocked and downloaded: a two-button dialog chooses reading
                            // (positive) or practice (negative).
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setMessage("");
                            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "setPositiveButton");
                                    // The static touchAble guard lets only one read or practice
                                    // launch start until the next onResume, even if the dialog
                                    // button is pressed again.
                                    if (touchAble) {
                                        touchAble = false;
                                        HashMap<String, String> map = new HashMap<>();
                                        // The analytics event name depends on whether the page
                                        // title is exactly "Magic Words". The map records the book
                                        // id and title.
                                        map.put("bookInfo_Read:", "bookID:" + list.get(tag).getBookid() + "_bookTitle:" + list.get(tag).getTitle());
                                        if (title.equals("Magic Words")) {
                                            MobclickAgent.onEvent(mContext, "Magic_Word_Read",map);
                                        } else {
                                            MobclickAgent.onEvent(mContext, "Book_Reading_Read",map);
                                        }
                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_learn_to_read);// 音效
                                        // Waits 2000 ms, ticking every 1000 ms, while the sound
                                        // plays. onFinish then opens the reading screen and
                                        // dismisses this dialog.
                                        time = new PassCountDownTimer(2000, 1000, tag, dialog, true);
                                        time.start();
                                    }
                                }
                            });
                            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Practice needs a network connection and only shows a toast
                                    // when offline. Reading has no such check.
                                    if (!CommonUtils.isNetWorkConnected(MyApplication.mApplicationContext)) {
                                        ToastUtils.showToast("请在有网下进入！");
                                    } else if (touchAble) {
                                        touchAble = false;
                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_practice);
                                        Log.i(TAG, "setNegativeButton");
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("bookInfo_Practice:", "bookID:" + list.get(tag).getBookid() + "_bookTitle:" + list.get(tag).getTitle());
                                        if (title.equals("Magic Words")) {
                                            MobclickAgent.onEvent(mContext, "Magic_Word_Practice",map);
                                        } else {
                                            MobclickAgent.onEvent(mContext, "Book_Reading_Practice",map);
                                        }
                                        // false selects the practice screen (WordCardActivity) in
                                        // onFinish.
                                        time = new PassCountDownTimer(2000, 1000, tag, dialog, false);
                                        time.start();
                                    }
                                }
                            });
                            builder.create().show();
                            // Re-enabled once the choice dialog is shown.
                            includes[tag].setClickable(true);///设置可点击
                        }
                    }
                }/*item的点击进入事件*/
            });
        }
    }

    /**
     * Handles broadcasts from the download side. notifyId -2 rebuilds the whole page from the
     * database. 0 to 7 is a progress update for that slot. Anything else is only logged.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // getExtras must be non-null. A broadcast without extras would throw here.
            int tag = bundle.getInt("notifyId");
            if (tag == -2) {///更新，数据重置
                initView();
                ULog.i(TAG, "MyReceiver", "onReceive-你成功更新数据量!");
            } else {
                // Ignores slot numbers outside the page or beyond the books currently listed, for
                // example a slot 6 update on a page showing 5 books.
                if (tag >= 0 && tag <= 7 && list != null && list.size() > 0 && list.size() > tag) {
                    String key = bundle.getString("key");
                    String myKey = list.get(tag).getCid() + "_" + list.get(tag).getBookid();
                    // The key must match the book now in that slot, so progress for a different
                    // book with the same slot number is dropped.
                    if (myKey.equals(key)) {
                        int progress = bundle.getInt("progress");//下载进度
                        Log.i(TAG, "tag:" + tag + "downloading..." + progress + "%" + "key:" + key);
                        // A negative progress value means a failed download. The overlay and down
                        // icon come back so the user can tap to try again.
                        if (progress < 0) {//当进度小于0，出现错误
                            if (Percent[tag] != null) {
                                Percent[tag].setVisibility(View.INVISIBLE);
                            }
                            upDownBackgrounds[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                        } else {
                            // Progress from 0 to 99 shows the percent text and hides the icon
                            // while the overlay shrinks.
                            if (progress < 100) {
                                if (Percent[tag] != null) {
                                    Percent[tag].setVisibility(View.VISIBLE);
                                }
                                upDownBackgrounds[tag].setVisibility(View.VISIBLE);
                                imageUpdates[tag].setVisibility(View.INVISIBLE);
                            } else if (progress == 100) {
                                Percent[tag].setVisibility(View.INVISIBLE);
                                upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
                                // Writing the key as its own value is the downloaded marker that
                                // initView and the click handler compare against. After this, taps
                                // open the read or practice dialog.
                                SharedPreferencesUtils.getInstance().putString(key, key);
                                //是下载到100%时，设置为true，才能进入书本 的阅读界面
                                includes[tag].setClickable(true);
                                imageUpdates[tag].setVisibility(View.INVISIBLE);
                                imagRanking[tag].setVisibility(View.VISIBLE);//显示排名
                            }
                            Percent[tag].setText(progress + "%");
                            ViewGroup.LayoutParams params = upDownBackgrounds[tag].getLayoutParams();
                            Log.i(TAG, "height:" + height + "params:" + "width" + params.width + "params:" + "height" + params.height);
                            // The overlay covers the undownloaded fraction. Example: with height
                            // 200 and progress 30, (100-30)/100.0 gives 140, and at 100 it becomes
                            // 0.
                            params.height = (int) (height * (100 - progress) / 100.0);
                            params.width = width;
                            upDownBackgrounds[tag].setLayoutParams(params);
                        }
                    }
                } else {
                    Log.i(TAG, "tag:" + tag);
                }
            }
        }
    }

    /**
     * Holds only the most recent timer. A new read or practice tap replaces it, and onDestroy
     * cancels whichever is current.
     */
    private PassCountDownTimer time;

    /**
     * Delays opening the next screen until the countdown ends. It remembers the slot, the dialog
     * to dismiss, and whether to read or practise.
     */
    class PassCountDownTimer extends CountDownTimer {
        private int tag;
        private DialogInterface dialogInterface;
        private boolean isBookReading;

        public PassCountDownTimer(long millisInFuture, long countDownInterval, int tag, DialogInterface dialogInterface, boolean isBookReading) {
            super(millisInFuture, countDownInterval);
            this.tag = tag;
            this.dialogInterface = dialogInterface;
            this.isBookReading = isBookReading;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores whole seconds left: 1500 ms remaining gives 1.
            ss = millisUntilFinished / 1000;
        }

        @Override
        public void onFinish() {
            // The book is looked up in the list when the timer ends, not when the dialog button
            // was pressed.
            if (isBookReading) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WordCardListenLookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookid", list.get(tag).getBookid());
                bundle.putString("title", title);
                // TYPE_NUMBER 1 is sent only to the reading screen. The practice screen gets just
                // bookid and title.
                bundle.putInt("TYPE_NUMBER", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                // Dismisses the choice dialog after starting the activity, unless the host is
                // finishing.
                if (dialogInterface != null && !mContext.isFinishing()) {
                    dialogInterface.dismiss();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WordCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookid", list.get(tag).getBookid());
                bundle.putString("title", title);
                intent.putExtras(bundle);
                startActivity(intent);
                if (dialogInterface != null && !mContext.isFinishing()) {
                    dialogInterface.dismiss();
                }
            }

        }
    }

    long ss = 100;

    /**
     * Reads this page's rows for the current user and course, and replaces the list contents.
     * initView ignores the returned flag.
     */
    private boolean readFromDatabase(String cid) {/*从数据库中读取*/
        list.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        Cursor cursor = null;
        // Any exception while querying or reading rows ends the read with no message. Rows added
        // before it stay in the list and are shown.
        try {
            // Page index selects an 8-wide indexs range. Example: index 2 gives indexs 16 to 23.
            // The bounds are passed as strings, as rawQuery requires.
            cursor = sqLiteDatabaseRead.rawQuery("select * from BookListWithScoreGet WHERE uid=? and local_cid=? and indexs>=? and indexs<=? ",
                    new String[]{String.valueOf(MyApplication.uid), String.valueOf(cid), String.valueOf(index * 8), String.valueOf((index + 1) * 8 - 1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookListwithscore_Get model = new BookListwithscore_Get();
                    // Columns are looked up by name, so they must match the BookListWithScoreGet
                    // table.
                    model.setLocal_cid(cursor.getString(cursor.getColumnIndex("local_cid")));
                    model.setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
                    model.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    model.setIos_order_id(cursor.getString(cursor.getColumnIndex("ios_order_id")));
                    model.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setScores(cursor.getString(cursor.getColumnIndex("scores")));
                    model.setStars(cursor.getString(cursor.getColumnIndex("stars")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    list.add(model);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Closes the handle from getReade after the cursor is closed in the finally block.
        sqLiteDatabaseRead.close();
        return isSuccess;
    }

    /**
     * @param notifyId 代表书的索引，因为每页书本数据最多8个
     * @param url      音频
     * @param imgUrl   图片
     * @param key      cid_bookid
     * @param downType 下载类型
     */
    private void startDownloadServiceIs4G(final int notifyId, final String url, final String imgUrl, final String key, final int downType) {
        if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind1);
            builder.setPositiveButton(R.string.dialog_word_ok, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "确定");
                            // Only dismisses the notice. The user has to tap the book again after
                            // changing the 4G setting.
                            if (dialog != null && !getActivity().isFinishing()) {
                                dialog.dismiss(); // 取消弹出框
                            }
                        }
                    });
            builder.create().show();
        } else if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind2);
            builder.setPositiveButton(R.string.dialog_continue, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "继续");
                            // Continue starts the download with the same slot, urls, key and type.
                            startDownloadService(notifyId, url, imgUrl, key, downType);
                            if (dialog != null && !getActivity().isFinishing()) {
                                dialog.dismiss(); // 取消弹出框
                            }
                        }
                    });
            builder.setNegativeButton(R.string.dialog_word_cancle, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "取消");
                            // This branch requires is4GDown to be true, so the toggle turns 4G
                            // downloads off. Later taps on 4G then hit the first branch.
                            MyApplication.is4GDown = !MyApplication.is4GDown;
                            if (dialog != null && !getActivity().isFinishing()) {
                                dialog.dismiss(); // 取消弹出框
                            }
                        }
                    });
            builder.create().show();
            // Toggled right after showing, so with the flag true it becomes false. The next
            // download on 4G skips the prompt unless the flag is set again elsewhere.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
        } else {
            startDownloadService(notifyId, url, imgUrl, key, downType);
        }
    }

    /**
     * Packs the download request into service extras. MyReceiver can only match progress
     * broadcasts that carry this notifyId and key back.
     */
    private void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        Intent i = new Intent(mContext, DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        mContext.startService(i);
    }
}
