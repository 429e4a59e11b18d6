/*
 * Shows one page of up to eight user-created picture books for one parent id, reads the rows from
 * the local BookMyBookGet table and binds each row to a fixed grid slot. Arguments fix which page
 * and parent id are shown. Tapping a slot either opens the book or, if its files are not yet
 * marked downloaded, fetches its details, stores them and starts DownloadSerice with the slot
 * number as notifyId. A broadcast receiver registered in onCreateView takes the service's progress
 * broadcasts and redraws the matching slot. The delete button asks the server first and only
 * removes the local row once the server answers with code 2001.
 */
package cn.galvetor.mec.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.bean.BookMybook_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDeletMyCreateDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.DateTimeUtil;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自主创建
 */
public class MyCreateFragments extends Fragment {
    /**
     * Log tag shared by every log call in this fragment, including the receiver and dialog
     * callbacks.
     */
    String TAG = "OnePassFragment";
    /**
     * Kept from onAttach so the receiver, dialogs and service calls have an Activity; onDestroy
     * unregisters the receiver through this same reference.
     */
    private Activity mContext;
    private LinearLayout contain1, contain2;

    /**
     * Size read from the first slot's picture in onCreateView; the receiver uses it to shrink the
     * progress overlay as a download advances.
     */
    private int height, width;
    //item上的布局
    private RelativeLayout[] includes = new RelativeLayout[8];
    //item
    private int[] includeId = {
            R.id.item1, R.id.item2, R.id.item3, R.id.item4,
            R.id.item5, R.id.item6, R.id.item7, R.id.item8};
    //item背景图、标记、图片
    private ImageView[] upDownBackgrounds = new ImageView[8],
            imageUpdates = new ImageView[8], imagePics = new ImageView[8];
    //分数、时间
    private TextView[] textScores = new TextView[8], textDataWeeks = new TextView[8],
            Percent = new TextView[8];
    //第几页
    private int index;
    //非官方字符串区分
    private String type;
    //父id
    private String cid;
    //图鉴数据
    private List<BookMybook_Get> list;
    //广播
    private MyReceiver receiver;

    /**
     * Stores the host activity before onCreateView runs, which needs mContext to register the
     * receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Order matters here: index, type and cid must be read from the arguments before initView,
     * because readFromDatabase uses index and cid to pick the rows. The arguments must contain a
     * Bundle, since getArguments is dereferenced directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycreate, container, false);
        contain1 = (LinearLayout) view.findViewById(R.id.contain1);
        contain2 = (LinearLayout) view.findViewById(R.id.contain2);
        //item图片高度、宽度
        ImageView imageView = (ImageView) contain1.findViewById(includeId[0]).findViewById(R.id.imagePic);
        // Only the picture's layout size is needed; these values are fixed at creation and reused
        // for every slot, so all slots are assumed to share the same picture size.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        height = params.height;
        width = params.width;
        //页数
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        type = bundle.getString("type");
        cid = bundle.getString("cid");
        //数据初始化
        list = new ArrayList<>();
        //页面初始化
        initView();
        //广播
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        // The receiver is registered on the activity, not the fragment, so it must be unregistered
        // in onDestroy or it outlives the view it updates.
        mContext.registerReceiver(receiver, filter);
        return view;
    }

    /**
     * Asks CommonUtils to mute audio focus each time the fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(getContext(), true);
    }

    //初始化布局和数据
    private void initView() {
        // Rebuilds the whole grid from the database; called on creation, after a confirmed delete
        // and when the receiver gets notifyId -2. It refills list first, so the slot count always
        // matches the freshly read rows.
        readFromDatabase(cid);
        // Slots 0 to 3 live in contain1 and slots 4 to 7 in contain2. Every slot is hidden first,
        // so slots left over from a previous, longer list disappear after a delete.
        for (int i = 0; i < 8; i++) {
            if (i <= 3) {
                includes[i] = (RelativeLayout) contain1.findViewById(includeId[i]);
            } else if (i > 3 && i < 8) {
                includes[i] = (RelativeLayout) contain2.findViewById(includeId[i]);
            }
            //设置所有item都不可见
            includes[i].setVisibility(View.INVISIBLE);
        }
        // Only the first list.size() slots are shown and wired; slot i always shows list element
        // i.
        for (int i = 0; i < list.size(); i++) {
            final BookMybook_Get bookMybook_get = list.get(i);
            //设置某一个item可见
            includes[i].setVisibility(View.VISIBLE);
            //item次序
            includes[i].setTag(i);
            //初始化
            upDownBackgrounds[i] = (ImageView) includes[i].findViewById(R.id.upDownBackground);
            // View lookups are stored per slot so the receiver can later change the same views by
            // slot number.
            imagePics[i] = (ImageView) includes[i].findViewById(R.id.imagePic);
            textScores[i] = (TextView) includes[i].findViewById(R.id.textScore);
            textDataWeeks[i] = (TextView) includes[i].findViewById(R.id.textDataWeek);
            //设置加载图片
            ImageUtils.getInstance().DEFAULT_IMAGE = 5;
            // Scores are stored as hundredths, so a stored 8750 shows as "87.50".
            textScores[i].setText(String.format("%.2f",bookMybook_get.getScores()/100.0));
            // updated_at holds seconds as text; multiplying by 1000 gives the milliseconds that
            // compareDate receives. A non-numeric value would throw here.
            long oldTimeMillis = Long.parseLong(bookMybook_get.getUpdated_at()) * 1000L;
            textDataWeeks[i].setText(DateTimeUtil.compareDate(oldTimeMillis));
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(bookMybook_get.getPic()), imagePics[i], 20);
            //图片
            imageUpdates[i] = (ImageView) includes[i].findViewById(R.id.imageUpdate);
            // Captured copy of the loop index for the delete callback; the row object itself is
            // captured as bookMybook_get.
            final int position = i;
            (includes[i].findViewById(R.id.my_create_delete_img)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment has detached, when getContext is
                    // null; then no dialog is shown.
                    if (getContext() != null) {
                        CustomDeletMyCreateDialog.Builder customDeleteMyCreateBuild = new CustomDeletMyCreateDialog.Builder(getContext());
                        customDeleteMyCreateBuild.setTitle("是否删除？");
                        customDeleteMyCreateBuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only ubid identifies the book to the delete endpoint.
                                RequestParams params = new RequestParams();
                                params.put("ubid", bookMybook_get.getUbid());
                                //删除像服务器传递
                                HttpUtils.getInstance().serverHttpCallBack(getActivity(), 0, "/v1/book/diy/del", params, new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int code, JSONObject data) {
                                        // 2001 is the only code treated as success; any other code
                                        // leaves the local row and the grid unchanged.
                                        if (code == 2001) {
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            SQLiteDatabase db = dbHelper.getWrite();
                                            // The local delete uses the same uid and local_cid
                                            // filter as readFromDatabase, plus ubid, so only this
                                            // page's matching row goes.
                                            int log = db.delete("BookMyBookGet", " uid=? and local_cid=? and ubid=?",
                                                    new String[]{
                                                            String.valueOf(MyApplication.uid),
                                                            String.valueOf(cid),
                                                            String.valueOf(bookMybook_get.getUbid())
                                                    }
                                            );
                                            Log.i(TAG, "log:" + log);
                                            // The handle comes from DBHelper.getWrite and is
                                            // closed right after the delete, before initView opens
                                            // a new readable handle.
                                            db.close();
                                            // Removing the download marker means a book with this
                                            // ubid and uid will be treated as not downloaded if it
                                            // shows up again.
                                            String key = bookMybook_get.getUbid() + "_" + bookMybook_get.getUid();
                                            SharedPreferencesUtils.getInstance().remove(key);
                                            // Re-reads the page so the remaining books shift into
                                            // the freed slots.
                                            initView();
                                        }
                                    }
                                });
                                // The dialog is dismissed as soon as the request is sent, without
                                // waiting for the server's answer.
                                if (dialog != null && !getActivity().isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        customDeleteMyCreateBuild.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null && !getActivity().isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Builds and shows the confirmation; nothing is sent unless the positive
                        // button is pressed.
                        customDeleteMyCreateBuild.create().show();
                    }
                }
            });
            //判断下载是否完成
            String key = bookMybook_get.getUbid() + "_" + bookMybook_get.getUid();
            // A book counts as downloaded only when the stored value equals the key itself, which
            // the receiver writes at 100 percent. An absent entry returns "" and never equals a
            // key like "12_34", so the download icon and overlay are shown.
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            if (!key.equals(isDown)) {
                //显示下载图标
                imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                imageUpdates[i].setVisibility(View.VISIBLE);
                upDownBackgrounds[i].setVisibility(View.VISIBLE);
            } else {
                upDownBackgrounds[i].setVisibility(View.INVISIBLE);
                imageUpdates[i].setVisibility(View.INVISIBLE);
            }
            // Percent is looked up here but only the receiver changes its visibility and text.
            Percent[i] = (TextView) includes[i].findViewById(R.id.Percent);
            // The slot number comes from the view's tag rather than the loop variable, so the
            // handler always indexes list and includes by the slot that was tapped.
            includes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    Log.i(TAG, "tagssss" + view.getTag());
                    final int tag = (Integer) view.getTag();
                    // Disabling the slot blocks repeated taps while the request or download is
                    // under way. Every path below re-enables it: failure codes, JSON errors,
                    // success, and opening the book.
                    includes[tag].setClickable(false);
                    //判断下载是否完成
                    String key = list.get(tag).getUbid() + "_" + list.get(tag).getUid();
                    String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                    // Not yet downloaded: fetch full book details, save them, then start the
                    // download.
                    if (!key.equals(isDown)) {
                        RequestParams params = new RequestParams();
                        params.put("ubid", list.get(tag).getUbid());
                        params.put("uid", list.get(tag).getUid());
                        Log.i(TAG, "bookid:ss" + list.get(tag).getBookid());
                        // The request uses both ubid and uid, matching the two parts of the
                        // download key.
                        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/book/diy/single", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int code, JSONObject data) {
                                if (code == 2001) {
                                    try {
                                        // The slot is re-enabled as soon as the details arrive,
                                        // before the download finishes; the receiver enables it
                                        // again at 100 percent.
                                        includes[tag].setClickable(true);
                                        JSONObject jsonObject = data.getJSONObject("data");
                                        // Recomputed from the current list entry; if initView has
                                        // replaced list in the meantime, tag may point to a
                                        // different book than the one requested.
                                        String key = list.get(tag).getUbid() + "_" + list.get(tag).getUid();

                                        // Copies the response fields one by one; a missing field
                                        // throws JSONException, which skips saving and
                                        // downloading.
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
                                        dbHelper.addBookDiySingle(bookDiySingle_get);
                                        Log.i(TAG, "onClick");
                                        // tag becomes notifyId, so the service's progress
                                        // broadcasts name the slot to redraw. key is the value the
                                        // receiver compares and stores at completion; downType 2
                                        // is passed through unchanged.
                                        startDownloadServiceIs4G(tag, bookDiySingle_get.getDiy_audio(), bookDiySingle_get.getImages(), key, 2);
                                    } catch (JSONException e) {
                                        includes[tag].setClickable(true);
                                        e.printStackTrace();
                                    }
                                } else {
                                    includes[tag].setClickable(true);
                                }
                            }
                        });
                    } else {
                        // Already downloaded: open the viewer with this book's ubid and
                        // TYPE_NUMBER 3.
                        Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ubid", list.get(tag).getUbid());
                        bundle.putInt("TYPE_NUMBER", 3);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        includes[tag].setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * Fills list with the rows for the current user and local_cid whose indexs lies in this page's
     * range of eight, e.g. index 2 gives indexs 16 through 23 inclusive. list is cleared first, so
     * a failed query leaves it empty and every slot hidden.
     */
    private boolean readFromDatabase(String local_cid) {
        boolean isSuccess = false;
        list.clear();
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReade();
        Cursor cursor = null;
        try {
            // Values are bound as parameters, and numbers are passed as strings because rawQuery
            // only takes String arguments.
            cursor = db.rawQuery("select * from BookMyBookGet WHERE uid=? and local_cid=? and indexs>=? and indexs<=? ",
                    new String[]{
                            String.valueOf(MyApplication.uid),
                            String.valueOf(local_cid),
                            String.valueOf(index * 8),
                            String.valueOf((index + 1) * 8 - 1)
                    });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookMybook_Get model = new BookMybook_Get();
                    model.setLocal_cid(cursor.getString(cursor.getColumnIndex("local_cid")));
                    model.setUbid(cursor.getString(cursor.getColumnIndex("ubid")));
                    model.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    model.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    // Scores are read as an int in hundredths; initView divides by 100 for
                    // display.
                    model.setScores(cursor.getInt(cursor.getColumnIndex("scores")));
                    list.add(model);
                }
            }
        } catch (Exception e) {
            // Any query or column error is only logged; rows read before the error stay in list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The database handle is closed after every read; each caller gets a new handle from
        // DBHelper.
        db.close();
        return isSuccess;
    }

    //提示
    private void startDownloadServiceIs4G(final int tag, final String url, final String imgUrl, final String key, final int downType) {
        // Three cases. On 4G with is4GDown false, the user only sees a reminder and nothing is
        // downloaded. On 4G with is4GDown and is4GDownRemind both true, the user chooses. In all
        // other cases, including Wi-Fi or a detached fragment, the download starts at once.
        if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind1);
            // The OK button only closes the reminder; no download starts from this branch.
            builder.setPositiveButton(R.string.dialog_word_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "确定");
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
        } else if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind2);
            builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "继续");
                    // Continue starts the download with the same arguments that reached this
                    // method.
                    startDownloadService(tag, url, imgUrl, key, downType);
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_word_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "取消");
                    // Cancel flips the shared is4GDown flag; since this branch needs it true, it
                    // becomes false, so later 4G downloads fall into the reminder-only case.
                    MyApplication.is4GDown = !MyApplication.is4GDown;
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            // Flipped right after showing the prompt, before any answer; coming from true it
            // becomes false, so the next 4G download in this session starts without asking.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
        } else {
            startDownloadService(tag, url, imgUrl, key, downType);
        }
    }

    //启动下载服务
    public void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        Intent i = new Intent(mContext, DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        mContext.startService(i);
    }

    /**
     * Matches the registerReceiver call in onCreateView; receiver is only null if onCreateView
     * never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * Handles broadcasts sent to the "android.intent.action.MY_RECEIVER" action. notifyId -2 asks
     * for a full reload; 0 to 7 names a slot; any other value, or a slot with no book in list, is
     * only logged.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int notifyId = bundle.getInt("notifyId");
            // -2 is checked before the range test, so it reloads the page instead of being
            // rejected as negative.
            if (notifyId == -2) {
                initView();
                Log.i(TAG, "你成功更新数据量！");
            } else if (notifyId < 0 || notifyId > 7 || list == null || list.size() <= 0 || list.size() <= notifyId) {
                Log.i(TAG, "tag:" + notifyId);
            } else {
                //更新
                String key = bundle.getString("key");
                String myKey = list.get(notifyId).getUbid() + "_" + list.get(notifyId).getUid();
                // The slot may now hold a different book than the one downloading, for example
                // after a delete shifted the list; a key mismatch ignores the broadcast.
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    Log.i(TAG, "tag:" + notifyId + "downloading..." + progress + "%key:" + key);
                    // A negative progress restores the "needs download" look: percent hidden,
                    // overlay and download icon shown.
                    if (progress < 0) {
                        if (Percent[notifyId] != null) {
                            Percent[notifyId].setVisibility(View.INVISIBLE);
                        }
                        upDownBackgrounds[notifyId].setVisibility(View.VISIBLE);
                        imageUpdates[notifyId].setVisibility(View.VISIBLE);
                    } else {
                        // Below 100 the percent text and overlay show and the download icon hides;
                        // at exactly 100 the slot is re-enabled and both overlays hide.
                        if (progress < 100) {
                            if (Percent[notifyId] != null) {
                                Percent[notifyId].setVisibility(View.VISIBLE);
                            }
                            upDownBackgrounds[notifyId].setVisibility(View.VISIBLE);
                            imageUpdates[notifyId].setVisibility(View.INVISIBLE);
                        } else if (progress == 100) {
                            includes[notifyId].setClickable(true);
                            Percent[notifyId].setVisibility(View.INVISIBLE);
                            upDownBackgrounds[notifyId].setVisibility(View.INVISIBLE);
                            //保存key
                            SharedPreferencesUtils.getInstance().putString(key, key);
                            imageUpdates[notifyId].setVisibility(View.INVISIBLE);
                        }
                        Percent[notifyId].setText(progress + "%");
                        //动画
                        ViewGroup.LayoutParams params = upDownBackgrounds[notifyId].getLayoutParams();
                        Log.i(TAG, "height:" + height + "params:width" + params.width + "params:height" + params.height);
                        //减法
                        params.height = (int) (height * (100 - progress) / 100.0);
                        params.width = width;
                        //保存
                        upDownBackgrounds[notifyId].setLayoutParams(params);
                    }
                }
            }
        }
    }


}
