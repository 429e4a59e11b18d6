/*
 * Shows a grid of subcategories for the parent id passed in the "pid" extra, with a blank first
 * entry that acts as a back button. onCreate first fills mDatas from the local CatSubGetV2 table,
 * then builds the grid over that same list, then asks "/v2/cat/sub" for fresh data. A successful,
 * non-empty reply rebuilds the list, empties the table and writes each new item back. initView
 * must run before loadNetData, because the network callback calls adapter.notifyDataSetChanged.
 * Tapping position 0 closes the screen, and any other tile opens SevenDetialActivity with that
 * item's cid and title.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.RecommendedDropAdapter;
import cn.galvetor.mec.bean.CatSubV2_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedDropActivity extends Activity {

    /**
     * The grid, the adapter and the network callback all share mDatas. Index i in the list is
     * always grid position i, including the placeholder at 0.
     */
    private GridView gridView;
    private RecommendedDropAdapter adapter;
    private List<CatSubV2_Get> mDatas;
    private ImageView imgBack;
    private String pid;
    private Animation animation;
    private TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        //设置为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recommended_drop);
        // Used both as the SQL bind argument and as the "pid" request parameter.
        pid = getIntent().getStringExtra("pid");
        mDatas = new ArrayList<>();
        // 第一项为返回入口
        CatSubV2_Get catSubV2_get1 = new CatSubV2_Get();
        mDatas.add(catSubV2_get1);
        // Cached rows are appended after the placeholder, so the grid can show something before
        // the network reply arrives.
        readFromDatabase();
        initView();
        loadNetData();
    }


    /**
     * Reads every cached row whose parent_id equals pid and appends each one to mDatas as a
     * CatSubV2_Get. Any exception, such as a missing column, is printed and stops the read, and
     * the rows already added stay in the list.
     */
    private boolean readFromDatabase() {
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase database = dbHelper.getReade();
        Cursor cursor = null;
        try {
            // The pid is bound as a selection argument rather than concatenated into the SQL.
            cursor = database.rawQuery("select * from CatSubGetV2 where parent_id = ?", new String[]{pid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CatSubV2_Get model = new CatSubV2_Get();
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setType(cursor.getString(cursor.getColumnIndex("type")));
                    model.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
                    model.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                    model.setOrgan_id(cursor.getString(cursor.getColumnIndex("organ_id")));
                    model.setOrder_num(cursor.getString(cursor.getColumnIndex("order_num")));
                    model.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    model.setRed_bot(cursor.getString(cursor.getColumnIndex("red_bot")));
                    mDatas.add(model);
                }

            }
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // The cursor is closed in finally so that it is released even when a column lookup
            // throws partway through.
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return isSuccess;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadNetData() {
        RequestParams params = new RequestParams();
        params.put("pid", pid);
        // The callback receives the server's status code together with the parsed JSON body. Only
        // 2001 is acted on.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/cat/sub", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int status, JSONObject response) {
                switch (status) {
                    case 2001: //访问成功
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");

                            int size = jsonArray.length();
                            // An empty data array leaves both the cached list and the table
                            // untouched, so the screen keeps showing the cached items.
                            if (size > 0) {
                                // The list is cleared and the placeholder is re-added first, so
                                // that position 0 stays the back entry after the refresh.
                                mDatas.clear();
                                CatSubV2_Get catSubV2_get1 = new CatSubV2_Get();
                                mDatas.add(catSubV2_get1);
                                DBHelper dbHelper = DBHelper.getInstance();
                                SQLiteDatabase database = dbHelper.getWrite();
                                // A null where clause deletes every row in CatSubGetV2, not only
                                // the rows for this pid. Afterwards the table holds only the
                                // children written by this reply.
                                database.delete("CatSubGetV2", null, null);
                                database.close();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CatSubV2_Get catSubV2_get = new CatSubV2_Get();
                                    // getString throws JSONException when a key is absent, which
                                    // ends the loop. For example, if the third item lacks "pic",
                                    // only the first two items are shown and stored.
                                    catSubV2_get.setCid(jsonObject.getString("cid"));
                                    catSubV2_get.setTitle(jsonObject.getString("title"));
                                    catSubV2_get.setPic(jsonObject.getString("pic"));
                                    catSubV2_get.setType(jsonObject.getString("type"));
                                    catSubV2_get.setParent_id(jsonObject.getString("parent_id"));
                                    catSubV2_get.setLevel(jsonObject.getString("level"));
                                    catSubV2_get.setOrgan_id(jsonObject.getString("organ_id"));
                                    catSubV2_get.setOrder_num(jsonObject.getString("order_num"));
                                    catSubV2_get.setUpdated_at(jsonObject.getString("updated_at"));
                                    catSubV2_get.setDeleted_at(jsonObject.getString("deleted_at"));
                                    catSubV2_get.setRed_bot(jsonObject.getString("red_bot"));
                                    mDatas.add(catSubV2_get);
                                    // The grid is refreshed after each item is added, so tiles
                                    // appear as the loop proceeds.
                                    adapter.notifyDataSetChanged();
                                    // Each item opens and closes its own database handle through
                                    // writeToDatabaseVbook.
                                    writeToDatabaseVbook(catSubV2_get);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Inserts one item as a row in CatSubGetV2. insert returns the new row id, or -1 on failure,
     * so true means a positive id. loadNetData ignores the result.
     */
    private boolean writeToDatabaseVbook(CatSubV2_Get bean) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase database = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        values.put("cid", bean.getCid());
        values.put("title", bean.getTitle());
        values.put("pic", bean.getPic());
        values.put("type", bean.getType());
        values.put("parent_id", bean.getParent_id());
        values.put("level", bean.getLevel());
        values.put("organ_id", bean.getOrgan_id());
        values.put("order_num", bean.getOrder_num());
        values.put("updated_at", bean.getUpdated_at());
        values.put("deleted_at", bean.getDeleted_at());
        values.put("red_bot", bean.getRed_bot());
        long id = database.insert("CatSubGetV2", null, values);
        boolean isSuccess = false;
        if (id > 0) {
            isSuccess = true;
        }
        database.close();
        return isSuccess;
    }

    private void initView() {
        txt = (TextView) findViewById(R.id.txt);
        txt.setTypeface(CommonUtils.setFontsChild(4));
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gridview);
        // The shake animation is loaded once and kept in a field, so later calls reuse the same
        // object.
        startAnimation(gridView);
        adapter = new RecommendedDropAdapter(this, mDatas);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped tile as selected and redraws it before navigating.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                if (position == 0) {

                    finish();
                } else {
                    Intent intent = new Intent();
                    // The cid is kept as a String and parsed here. A non-numeric cid throws
                    // NumberFormatException.
                    intent.putExtra("cid", Integer.parseInt(mDatas.get(position).getCid()));
                    intent.putExtra("title", mDatas.get(position).getTitle());
                    intent.setClass(RecommendedDropActivity.this, SevenDetialActivity.class);
                    startActivity(intent);
                }
                // The custom transition is applied whether the screen finished or started the
                // detail activity.
                overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
            }
        });
    }


    private void startAnimation(View view) {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);
        }
        view.startAnimation(animation);
    }

}
