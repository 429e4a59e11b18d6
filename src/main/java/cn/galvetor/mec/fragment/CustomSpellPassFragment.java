/*
 * Shows one page of up to eight word sets as tiles and drives each tile through purchase, download
 * and play. onCreateView reads the page number, category id and content type from the arguments,
 * then initView loads this page's rows from the local WordsListWithStatus table and binds every
 * tile's stars, picture, lock or download icon and click handler. A click either buys the set,
 * fetches its word list and hands the media to DownloadSerice, or opens GuessActivity once the set
 * is unlocked and downloaded. Progress comes back as broadcasts to MyReceiver. MyReceiver moves a
 * per-tile overlay and records finished downloads in shared preferences under the key
 * "cid_wordsid".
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
import android.media.SoundPool;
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
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.GuessActivity;
import cn.galvetor.mec.bean.WordsHas_Get;
import cn.galvetor.mec.bean.WordsListWithStatus_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every per-tile array below is indexed by slot 0 to 7. The slot number doubles as the view tag,
 * as the list position and as the notifyId sent to and returned by the download service, so all
 * four must stay in step.
 */
public class CustomSpellPassFragment extends Fragment {

    String TAG = "OnePassFragment";
    /**
     * Host activity saved in onAttach; used for dialogs, toasts, drawables, receiver registration
     * and starting the download service.
     */
    private Activity mContext;
    /**
     * Rows for the current page only, filled by readFromDatabase; position i in this list is tile
     * slot i.
     */
    public List<WordsListWithStatus_Get> list;
    /**
     * Zero-based page number from the arguments; it selects which block of eight indexs values
     * this page reads.
     */
    private int index;
    private LinearLayout contain1, contain2;
    /**
     * Tile containers; slots 0-3 live in contain1 and slots 4-7 in contain2.
     */
    private RelativeLayout[] includes = new RelativeLayout[8];
    private int[] includeId = {R.id.item1, R.id.item2,
            R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
    /**
     * Overlay drawn over each tile's picture; its height shrinks as the download advances.
     */
    private ImageView[] upDownBackgrounds = new ImageView[8];
    /**
     * Shared icon view per tile, showing either the download icon or the lock icon.
     */
    private ImageView[] imageUpdates = new ImageView[8];
    private String cid;
    private ImageView[] imagePics = new ImageView[8];
    private LinearLayout[] containStar = new LinearLayout[8];
    private TextView[] Percent = new TextView[8];
    private MyReceiver receiver;
    /**
     * Size of the first tile's picture, captured once in onCreateView and used to size the
     * progress overlay.
     */
    private int height, width;
    private SoundPool soundPool = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must be read before initView, because readFromDatabase filters on index
        // and cid. getArguments must not return null here, since the bundle is read without a
        // check.
        View view = inflater.inflate(R.layout.fragment_custom_pass, container, false);
        contain1 = (LinearLayout) view.findViewById(R.id.contain1);
        contain2 = (LinearLayout) view.findViewById(R.id.contain2);
        // The layout size comes from the first tile's picture only; every tile is assumed to share
        // that size when the overlay is scaled.
        ImageView imageview = (ImageView) contain1.findViewById(includeId[0]).findViewById(R.id.imagePic);
        ViewGroup.LayoutParams params1 = imageview.getLayoutParams();
        height = params1.height;
        width = params1.width;
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        type = bundle.getString("type");
        cid = bundle.getString("cid");
        // A fresh list is created before initView fills it.
        list = new ArrayList<WordsListWithStatus_Get>();
        initView();
        // The receiver stays registered from here until onDestroy and listens for the action the
        // download side broadcasts, carrying notifyId, key and progress.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        mContext.registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first time, so it also applies when returning from
        // GuessActivity.
        CommonUtils.muteAudioFocus(getContext(), true);
    }

    /**
     * Binds one tile per loaded row, so pages with fewer than eight rows leave the remaining tiles
     * as the layout defines them. It runs again from MyReceiver on the -2 broadcast, and rereads
     * the database each time.
     */
    private void initView() {
        readFromDatabase(cid);
        for (int i = 0; i < list.size(); i++) {
            final WordsListWithStatus_Get bookListwithscore_get = list.get(i);
            // Slots 0-3 are looked up in contain1 and slots 4-7 in contain2, because the two rows
            // of tiles sit in separate containers.
            if (i <= 3)
                includes[i] = (RelativeLayout) contain1.findViewById(includeId[i]);
            else
                includes[i] = (RelativeLayout) contain2.findViewById(includeId[i]);
            includes[i].setVisibility(View.VISIBLE);
            // The tag stores the slot so the shared click listener can recover which tile was
            // tapped.
            includes[i].setTag(i);
            upDownBackgrounds[i] = (ImageView) includes[i].findViewById(R.id.upDownBackground);
            imagePics[i] = (ImageView) includes[i].findViewById(R.id.imagePic);
            containStar[i] = (LinearLayout) includes[i].findViewById(R.id.containStar);
            // stars must be a numeric string, or parseInt throws. For example, "3" shows the first
            // three star views and hides the other two; values above 5 simply show all five.
            int stars = Integer.parseInt(list.get(i).getStars());
            for (int j = 0; j < 5; j++) {
                if (j < stars)
                    containStar[i].getChildAt(j).setVisibility(View.VISIBLE);
                else
                    containStar[i].getChildAt(j).setVisibility(View.INVISIBLE);
            }
            // The default-image setting lives on the ImageUtils singleton, so it is set again
            // before each display call.
            ImageUtils.getInstance().DEFAULT_IMAGE = 5;
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(bookListwithscore_get.getPic())
                    , imagePics[i], 20);
            imageUpdates[i] = (ImageView) includes[i].findViewById(R.id.imageUpdate);
            // Identifies the set across the app. For example, cid "12" and wordsid "7" give
            // "12_7". The same string is sent to the download service and matched in MyReceiver.
            String key = bookListwithscore_get.getCid() + "_" + bookListwithscore_get.getWordsid();
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            // A set counts as downloaded only when the preference stored under the key equals the
            // key itself, which MyReceiver writes on 100%. For a missing entry, the "" default
            // never equals a non-empty key.
            if (!key.equals(isDown)) {//没有下载过
                imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                imageUpdates[i].setVisibility(View.VISIBLE);
                upDownBackgrounds[i].setVisibility(View.VISIBLE);
            } else {
                upDownBackgrounds[i].setVisibility(View.INVISIBLE);
                imageUpdates[i].setVisibility(View.INVISIBLE);
            }
            // The lock icon replaces the download icon in the same view, and only when the set is
            // locked and its cost parses to more than zero. A locked set with cost 0 keeps
            // whatever icon the download check chose.
            if (bookListwithscore_get.getIs_locked().equals("true") && Integer.parseInt(bookListwithscore_get.getCost()) > 0) {
                imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_clock));
                imageUpdates[i].setVisibility(View.VISIBLE);
            }
            Percent[i] = (TextView) includes[i].findViewById(R.id.Percent);
            includes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    Log.i(TAG, "tagssss" + v.getTag());
                    // Disables the tile so repeated taps cannot start a second request while one
                    // is pending. Every branch below sets it clickable again on its own path.
                    final int tag = (int) v.getTag();
                    includes[tag].setClickable(false);
                    // Branch one: a paid locked set shows a purchase dialog. The other branches
                    // handle free fetches, zero-cost unlocks and playing.
                    if (list.get(tag).getIs_locked().equals("true") && Integer.parseInt(list.get(tag).getCost()) > 0) {
                        CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(mContext);
                        builder.setMessage(list.get(tag).getCost());
                        // Confirming sends a buy request with the set's cid, this page's content
                        // type and the wordsid as content_id.
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams();
                                params.put("cid", list.get(tag).getCid());
                                Log.i(TAG, "type:" + type);
                                params.put("content_type", type);
                                params.put("content_id", list.get(tag).getWordsid());
                                HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int code, JSONObject result) {
                                        // On code 2001 the unlock is mirrored in the in-memory row
                                        // and in the table, so a later initView rebuild also shows
                                        // the set as unlocked.
                                        if (code == 2001) {
                                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                                            WordsListWithStatus_Get tem = list.get(tag);
                                            tem.setIs_locked("false");
                                            list.set(tag, tem);
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                                            ContentValues values = new ContentValues();
                                            values.put("is_locked", "false");
                                            // uid, local_cid and indexs are the same columns
                                            // readFromDatabase filters on, so this update targets
                                            // the row this tile was built from.
                                            sqLiteDatabaseWrite.update("WordsListWithStatus", values, " uid=? and local_cid=? and indexs=? ",
                                                    new String[]{String.valueOf(MyApplication.uid), String.valueOf(tem.getLocal_cid()), String.valueOf(tem.getIndexs())});
                                            sqLiteDatabaseWrite.close();
                                            String key = list.get(tag).getCid() + "_" + list.get(tag).getWordsid();
                                            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                            // After unlocking, the tile shows the download icon if
                                            // the media is not on the device yet. If it was
                                            // already downloaded, the icon and overlay are hidden.
                                            if (!key.equals(isDown)) {//没有下载过
                                                imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                                            } else {
                                                imageUpdates[tag].setVisibility(View.INVISIBLE);
                                                upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            try {
                                                if (result != null && !result.isNull("message")) {
                                                    String message = result.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // The dialog closes as soon as the request is sent, without
                                // waiting for the callback. The isFinishing guard avoids
                                // dismissing a dialog whose activity is going away.
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                        // Showing the dialog does not block, so the tile is re-enabled straight
                        // away rather than after the user answers.
                        includes[tag].setClickable(true);
                    } else {
                        String key = list.get(tag).getCid() + "_" + list.get(tag).getWordsid();
                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                        // Branch two: unlocked but not downloaded. The word list is fetched,
                        // saved, and its audio and images are queued for download.
                        if (list.get(tag).getIs_locked().equals("false") && !key.equals(isDown)) {
                            RequestParams params = new RequestParams();
                            params.put("wordsid", list.get(tag).getWordsid());
                            HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/words/has", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int code, JSONObject result) {
                                    if (code == 2001) {
                                        try {
                                            // Re-enabled at the start of the success path, so the
                                            // tile stays usable even when the list turns out
                                            // empty.
                                            includes[tag].setClickable(true);
                                            JSONObject jsonObject = result.getJSONObject("data");
                                            String key = list.get(tag).getCid() + "_" + list.get(tag).getWordsid();
                                            WordsHas_Get wordsHas_get = new WordsHas_Get();
                                            wordsHas_get.setWordsid(jsonObject.getString("wordsid"));
                                            wordsHas_get.setCid(jsonObject.getString("cid"));
                                            wordsHas_get.setCost(jsonObject.getString("cost"));
                                            wordsHas_get.setTitle(jsonObject.getString("title"));
                                            wordsHas_get.setPic(jsonObject.getString("pic"));
                                            wordsHas_get.setWords(jsonObject.getString("words"));
                                            wordsHas_get.setOrder_num(jsonObject.getString("order_num"));
                                            wordsHas_get.setUpdated_at(jsonObject.getString("updated_at"));
                                            wordsHas_get.setDeleted_at(jsonObject.getString("deleted_at"));
                                            final JSONArray jsonArray = jsonObject.getJSONArray("words_list");//词汇列表列表
                                            int size = jsonArray.length();
                                            // With an empty list nothing is saved or downloaded;
                                            // this also keeps the trimming step below from running
                                            // on fields that received no entries.
                                            if (size == 0) {
                                                Log.i(TAG, "没有数据源！");
                                            } else {
                                                // Each entry's fields are appended to the bean's
                                                // running value, with "|" after each one ("*" for
                                                // structs). The final separator is trimmed
                                                // afterwards, so entries "a" and "b" end as
                                                // "...a|b".
                                                for (int i = 0; i < size; i++) {
                                                    jsonObject = jsonArray.getJSONObject(i);
                                                    wordsHas_get.setWordid(wordsHas_get.getWordid() + jsonObject.getString("wordid") + "|");
                                                    wordsHas_get.setWord(wordsHas_get.getWord() + jsonObject.getString("word") + "|");
                                                    wordsHas_get.setImage(wordsHas_get.getImage() + jsonObject.getString("image") + "|");
                                                    wordsHas_get.setAudio(wordsHas_get.getAudio() + jsonObject.getString("audio") + "|");
                                                    wordsHas_get.setStructs(wordsHas_get.getStructs() + jsonObject.getString("structs") + "*");
                                                    wordsHas_get.setUpdated_ats(wordsHas_get.getUpdated_ats() + jsonObject.getString("updated_at") + "|");
                                                    wordsHas_get.setDeleted_ats(wordsHas_get.getDeleted_ats() + jsonObject.getString("deleted_at") + "|");
                                                }
                                                //去最后一个|或者*
                                                wordsHas_get.setWordid(wordsHas_get.getWordid().substring(0, wordsHas_get.getWordid().length() - 1));
                                                wordsHas_get.setWord(wordsHas_get.getWord().substring(0, wordsHas_get.getWord().length() - 1));
                                                wordsHas_get.setImage(wordsHas_get.getImage().substring(0, wordsHas_get.getImage().length() - 1));
                                                wordsHas_get.setAudio(wordsHas_get.getAudio().substring(0, wordsHas_get.getAudio().length() - 1));
                                                wordsHas_get.setStructs(wordsHas_get.getStructs().substring(0, wordsHas_get.getStructs().length() - 1));
                                                wordsHas_get.setUpdated_ats(wordsHas_get.getUpdated_ats().substring(0, wordsHas_get.getUpdated_ats().length() - 1));
                                                wordsHas_get.setDeleted_ats(wordsHas_get.getDeleted_ats().substring(0, wordsHas_get.getDeleted_ats().length() - 1));
                                                DBHelper dbHelper = DBHelper.getInstance();
                                                dbHelper.addWordsHas(wordsHas_get);
                                                Log.i(TAG, "onClick");
                                                // The download runs under the tile's slot as
                                                // notifyId and type 2. Progress broadcasts then find
                                                // the tile again by that slot and by the key.
                                                startDownloadServiceIs4G(tag, wordsHas_get.getAudio(), wordsHas_get.getImage(), key, 2);
                                            }

                                        } catch (JSONException e) {
                                            includes[tag].setClickable(true);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        includes[tag].setClickable(true);
                                    }
                                }
                            });
                        } else if (list.get(tag).getIs_locked().equals("true")) {
                            RequestParams params = new RequestParams();
                            params.put("cid", list.get(tag).getCid());
                            Log.i(TAG, "type:" + type);
                            params.put("content_type", type);
                            params.put("content_id", list.get(tag).getWordsid());
                            HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int code, JSONObject result) {
                                    if (code == 2001) {
                                        WordsListWithStatus_Get tem = list.get(tag);
                                        tem.setIs_locked("false");
                                        list.set(tag, tem);
                                        DBHelper dbHelper = DBHelper.getInstance();
                                        SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                                        ContentValues values = new ContentValues();
                                        values.put("is_locked", "false");
                                        // Same row update as the dialog path; the affected row
                                        // count is only logged.
                                        int suces = sqLiteDatabaseWrite.update("WordsListWithStatus", values, " uid=? and local_cid=? and indexs=? ",
                                                new String[]{String.valueOf(MyApplication.uid), String.valueOf(tem.getLocal_cid()), String.valueOf(tem.getIndexs())});
                                        Log.i(TAG, "suces:" + suces);
                                        sqLiteDatabaseWrite.close();
                                        // The download icon is shown before the word list arrives,
                                        // since the set is now unlocked but not yet downloaded.
                                        imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
                                        RequestParams params = new RequestParams();
                                        params.put("wordsid", list.get(tag).getWordsid());
                                        // The fetch is nested in the buy callback so it only runs
                                        // after the unlock succeeded.
                                        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/words/has", params, new HttpCallBack() {
                                            @Override
                                            public void onHttpCallBack(int code, JSONObject result) {
                                                if (code == 2001) {
                                                    try {
                                                        includes[tag].setClickable(true);
                                                        JSONObject jsonObject = result.getJSONObject("data");
                                                        String key = list.get(tag).getCid() + "_" + list.get(tag).getWordsid();
                                                        WordsHas_Get wordsHas_get = new WordsHas_Get();
                                                        wordsHas_get.setWordsid(jsonObject.getString("wordsid"));
                                                        wordsHas_get.setCid(jsonObject.getString("cid"));
                                                        wordsHas_get.setCost(jsonObject.getString("cost"));
                                                        wordsHas_get.setTitle(jsonObject.getString("title"));
                                                        wordsHas_get.setPic(jsonObject.getString("pic"));
                                                        wordsHas_get.setWords(jsonObject.getString("words"));
                                                        wordsHas_get.setOrder_num(jsonObject.getString("order_num"));
                                                        wordsHas_get.setUpdated_at(jsonObject.getString("updated_at"));
                                                        wordsHas_get.setDeleted_at(jsonObject.getString("deleted_at"));
                                                        final JSONArray jsonArray = jsonObject.getJSONArray("words_list");//词汇列表列表
                                                        int size = jsonArray.length();
                                                        if (size == 0) {
                                                            Log.i(TAG, "没有数据源！");
                                                            // Returns with the tile already re-enabled and
                                                            // nothing stored, matching branch two's empty case.
                                                            return;
                                                        }
                                                        for (int i = 0; i < size; i++) {
                                                            jsonObject = jsonArray.getJSONObject(i);
                                                            wordsHas_get.setWordid(wordsHas_get.getWordid() + jsonObject.getString("wordid") + "|");
                                                            wordsHas_get.setWord(wordsHas_get.getWord() + jsonObject.getString("word") + "|");
                                                            wordsHas_get.setImage(wordsHas_get.getImage() + jsonObject.getString("image") + "|");
                                                            wordsHas_get.setAudio(wordsHas_get.getAudio() + jsonObject.getString("audio") + "|");
                                                            wordsHas_get.setStructs(wordsHas_get.getStructs() + jsonObject.getString("structs") + "*");
                                                            wordsHas_get.setUpdated_ats(wordsHas_get.getUpdated_ats() + jsonObject.getString("updated_at") + "|");
                                                            wordsHas_get.setDeleted_ats(wordsHas_get.getDeleted_ats() + jsonObject.getString("deleted_at") + "|");
                                                        }
                                                        //去最后一个|或者*
                                                        wordsHas_get.setWordid(wordsHas_get.getWordid().substring(0, wordsHas_get.getWordid().length() - 1));
                                                        wordsHas_get.setWord(wordsHas_get.getWord().substring(0, wordsHas_get.getWord().length() - 1));
                                                        wordsHas_get.setImage(wordsHas_get.getImage().substring(0, wordsHas_get.getImage().length() - 1));
                                                        wordsHas_get.setAudio(wordsHas_get.getAudio().substring(0, wordsHas_get.getAudio().length() - 1));
                                                        wordsHas_get.setStructs(wordsHas_get.getStructs().substring(0, wordsHas_get.getStructs().length() - 1));
                                                        wordsHas_get.setUpdated_ats(wordsHas_get.getUpdated_ats().substring(0, wordsHas_get.getUpdated_ats().length() - 1));
                                                        wordsHas_get.setDeleted_ats(wordsHas_get.getDeleted_ats().substring(0, wordsHas_get.getDeleted_ats().length() - 1));
                                                        DBHelper dbHelper = DBHelper.getInstance();
                                                        dbHelper.addWordsHas(wordsHas_get);
                                                        Log.i(TAG, "onClick");
                                                        startDownloadServiceIs4G(tag, wordsHas_get.getAudio(), wordsHas_get.getImage(), key, 2);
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
                                        // On a failed purchase the tile is re-enabled and any
                                        // server message is shown as a toast.
                                        includes[tag].setClickable(true);
                                        if (result != null) {
                                            try {
                                                if (!result.isNull("message")) {
                                                    String message = result.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            });
                        } else {
                            // Branch four: unlocked and downloaded. An analytics event records the
                            // set as "wordsID:<id>_wordsTitle:<title>", then the game screen
                            // opens.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("wordsInfo", "wordsID:" + list.get(tag).getWordsid() + "_wordsTitle:" + list.get(tag).getTitle());
                            MobclickAgent.onEvent(mContext, "Happy_Spelling", map);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), GuessActivity.class);
                            // GuessActivity receives cid, wordsid, title and this page's content
                            // type.
                            Bundle bundle = new Bundle();
                            bundle.putString("cid", list.get(tag).getCid());
                            bundle.putString("wordsid", list.get(tag).getWordsid());
                            bundle.putString("title", list.get(tag).getTitle());
                            bundle.putString("type", type);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            includes[tag].setClickable(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Content type from the arguments; sent as content_type on purchases and passed on to
     * GuessActivity.
     */
    private String type;

    /**
     * Replaces list with this user's rows for the category whose indexs fall in this page's
     * window, in cursor order. Any exception is printed and leaves list with whatever rows were
     * read before it.
     */
    private boolean readFromDatabase(String cid) {
        // Clearing first keeps a rebuild triggered by MyReceiver from appending a second copy of
        // the rows.
        list.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        try {
            // The window is index*8 to index*8+7. For example, page 2 reads indexs 16 to 23. This
            // keeps the page at eight rows, one per tile, provided indexs values are distinct
            // within a category.
            Cursor cursor = sqLiteDatabaseRead.rawQuery("select * from WordsListWithStatus WHERE uid=? and local_cid=? and indexs>=? and indexs<=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(cid), String.valueOf(index * 8), String.valueOf((index + 1) * 8 - 1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WordsListWithStatus_Get model = new WordsListWithStatus_Get();
                    model.setUid(MyApplication.uid);
                    model.setLocal_cid(cursor.getString(cursor.getColumnIndex("local_cid")));
                    model.setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    model.setIos_order_id(cursor.getString(cursor.getColumnIndex("ios_order_id")));
                    model.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setStars(cursor.getString(cursor.getColumnIndex("stars")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setWordsid(cursor.getString(cursor.getColumnIndex("wordsid")));
                    list.add(model);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try block, so the database is also closed when the query throws.
        sqLiteDatabaseRead.close();
        return isSuccess;
    }

    /**
     * 根据网络类型决定是否启动下载服务
     *
     * @param url     启动下载的网址
     * @param imgUrl  启动下载的图片
     * @param key     "cid_wordsid"
     * @param downType 属于什么类型(tag,download)
     */
    private void startDownloadServiceIs4G(final int notifyId, final String url, final String imgUrl, final String key, final int downType) {
        // Three cases. If the network state equals NETWORN_4G and is4GDown is false, only an OK
        // alert shows and the tap ends without a download. If it equals NETWORN_4G and both
        // is4GDown and is4GDownRemind are true, the user chooses whether to continue. Otherwise,
        // including when getContext is null, the download starts at once.
        if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
            builder.setTitle(R.string.dlg_tishi);
            builder.setMessage(R.string.net4g_remind1);
            builder.setPositiveButton(R.string.dialog_word_ok, new DialogInterface.OnClickListener() {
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
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "继续");
                    startDownloadService(notifyId, url, imgUrl, key, downType);
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_word_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "取消");
                    // Cancel flips is4GDown, and this branch requires it to be true, so later taps
                    // under the same conditions take the first branch.
                    MyApplication.is4GDown = !MyApplication.is4GDown;
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            // The remind flag is flipped as soon as the dialog is shown, not when the user
            // answers. If it was true, later taps under the same conditions skip this dialog and
            // fall through to a direct download.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
        } else {
            startDownloadService(notifyId, url, imgUrl, key, downType);
        }
    }

    /**
     * 启动下载服务
     *
     * @param notifyId 通过点击图片时获得的Tag
     * @param url      启动下载的网址
     */
    public void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        // All five values travel as intent extras. notifyId and key come back in MyReceiver's
        // broadcasts and tie the progress to a tile.
        Intent i = new Intent(mContext, DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        mContext.startService(i);
    }

    /**
     * Updates tiles from the download broadcasts. A notifyId of -2 rebuilds the whole page. Any
     * other value must name a loaded slot and match that slot's key before its overlay, percent
     * text and icon change.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int tag = bundle.getInt("notifyId");
            // -2 hides every tile and rereads the table through initView, so rows that changed in
            // the database reappear with fresh state.
            if (tag == -2) {
                for (RelativeLayout include : includes) {
                    if (include != null) {
                        include.setVisibility(View.INVISIBLE);
                    }
                }
                initView();
                Log.i(TAG, "你成功更新数据量！");
                return;
            } else if (tag < 0 || tag > 7 || list == null || list.size() <= 0 || list.size() <= tag) {
                Log.i(TAG, "tag:" + tag);
                return;
            }
            String key = bundle.getString("key");
            String myKey = list.get(tag).getCid() + "_" + list.get(tag).getWordsid();
            // The slot must still hold the same set the download was started for. This drops
            // broadcasts meant for a tile whose content has changed since.
            if (myKey.equals(key)) {
                int progress = bundle.getInt("progress");
                Log.i(TAG, "tag:" + tag + "downloading..." + progress + "%" + "key:" + key);
                // A negative progress restores the download icon and full overlay and returns
                // early, so neither the text nor the overlay height is changed.
                if (progress < 0) {
                    if (Percent[tag] != null) {
                        Percent[tag].setVisibility(View.INVISIBLE);
                    }
                    upDownBackgrounds[tag].setVisibility(View.VISIBLE);
                    imageUpdates[tag].setVisibility(View.VISIBLE);
                    return;
                } else if (progress >= 0 && progress < 100) {
                    if (Percent[tag] != null) {
                        Percent[tag].setVisibility(View.VISIBLE);
                    }
                    upDownBackgrounds[tag].setVisibility(View.VISIBLE);
                    imageUpdates[tag].setVisibility(View.INVISIBLE);
                } else if (progress == 100) {
                    Percent[tag].setVisibility(View.INVISIBLE);
                    upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
                    SharedPreferencesUtils.getInstance().putString(key, key);
                    includes[tag].setClickable(true);
                    imageUpdates[tag].setVisibility(View.INVISIBLE);
                }
                Percent[tag].setText(progress + "%");
                ViewGroup.LayoutParams params = upDownBackgrounds[tag].getLayoutParams();
                Log.i(TAG, "height:" + height + "params:width" + params.width + "params:height" + params.height);
                // The overlay covers the part not yet downloaded. For example, with height 300 and
                // progress 40, it becomes 300 * 60 / 100.0 = 180 pixels tall.
                params.height = (int) (height * (100 - progress) / 100.0);
                params.width = width;
                upDownBackgrounds[tag].setLayoutParams(params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered on the same activity.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }
}
