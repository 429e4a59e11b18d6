/*
 * Shows the user's bookshelf as a list whose rows hold four covers (sample mode) or two (detail
 * mode). The list is filled first from the local VbookBookcaseList table and then from the server.
 * onCreate loads the cached rows for MyApplication.uid into mData before the adapter is attached,
 * then requests the bookcase list. A non-empty reply replaces mData, wipes the user's cached rows
 * and rewrites them from mData. mData is the one list shared by the activity, the adapter's row
 * math and every click handler, and in delete mode tapping a cover asks the server to remove that
 * book before it is dropped locally and from the cache.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookBookcaseList_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfActivity extends Activity implements OnClickListener {
    /**
     * Books in shelf order: getView maps adapter row r to indices 4r to 4r+3, or 2r to 2r+1, so
     * the order here is the order on screen. Cache reads and server replies replace it wholesale,
     * and each confirmed deletion removes one item.
     */
    private List<VbookBookcaseList_Get> mData;
    private ListView mListView;
    /**
     * Loaded on first use and then shared by every delete icon, so all icons run the same
     * Animation instance.
     */
    private Animation animation;
    /**
     * Created in findView; onClick and the delete callback reach its flags and
     * notifyDataSetChanged through this field.
     */
    private ShelfAdapter adapter;
    private String TAG = "BookShelfActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf);

        // findView must run first, because it creates mData and the adapter that loadNetData's
        // callback fills and notifies.
        findView();
        loadNetData();

    }

    /**
     * Wires the three toolbar buttons to this activity's onClick, loads the cached shelf, then
     * attaches the adapter in sample mode.
     */
    private void findView() {
        mListView = (ListView) findViewById(R.id.mListView);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgList).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);

        // mData must exist before readFromDatabase adds to it.
        mData = new ArrayList<VbookBookcaseList_Get>();
        // Cached rows go into mData before the adapter is built, so the first layout pass already
        // shows them without waiting for the network.
        readFromDatabase();

        mListView.setAdapter(adapter = new ShelfAdapter(true));
    }

    /**
     * Reads every cached row for the current uid, column by column, into new models appended to
     * mData. When the query returns no rows, mData is left untouched. Any exception is printed and
     * swallowed, and the cursor is closed in finally.
     */
    private boolean readFromDatabase() {
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReade();
        Cursor cursor = null;
        try {
            // uid is bound as a string, the same way writeToDatabases and both delete calls filter
            // by uid.
            cursor = sqLiteDatabase.rawQuery("select * from VbookBookcaseList WHERE uid=? ",
                    new String[]{ String.valueOf(MyApplication.uid)});
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    // Cleared only when at least one row exists, so an empty cache keeps whatever
                    // mData already holds.
                    mData.clear();
                    while (cursor.moveToNext()) {
                        VbookBookcaseList_Get model = new VbookBookcaseList_Get();
                        model.setVbid(cursor.getInt(cursor.getColumnIndex("vbid")));
                        model.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                        model.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                        model.setOrder_num(cursor.getInt(cursor.getColumnIndex("order_num")));
                        model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        model.setIs_recommend(cursor.getInt(cursor.getColumnIndex("is_recommend")));
                        model.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                        model.setImages(cursor.getString(cursor.getColumnIndex("images")));
                        model.setVideos(cursor.getString(cursor.getColumnIndex("videos")));
                        model.setAge_level(cursor.getInt(cursor.getColumnIndex("age_level")));
                        model.setUpdated_at(cursor.getInt(cursor.getColumnIndex("updated_at")));
                        model.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                        model.setDeleted_at(cursor.getInt(cursor.getColumnIndex("deleted_at")));
                        mData.add(model);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The handle is closed outside the try, so this runs after success and after a caught
        // exception alike.
        sqLiteDatabase.close();
        return isSuccess;
    }

    @Override
    public void onClick(View v) {
        // Both toggles only flip a flag and redraw; getView reads isDelete and mIsSample on every
        // call, so all visible rows switch at once.
        switch (v.getId()) {
            case R.id.imgDelete:
                adapter.isDelete = !adapter.isDelete;
                adapter.notifyDataSetChanged();
                break;
            case R.id.imgList:
                // Switching layout also changes getCount: for example, 6 books go from 2 rows of
                // four to 3 rows of two.
                adapter.mIsSample = !adapter.mIsSample;
                adapter.notifyDataSetChanged();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Fetches the user's bookcase and acts only on result code 2001 with a non-empty data array,
     * replacing mData and the cache. An empty array changes nothing, so the cached shelf stays on
     * screen.
     */
    private void loadNetData() {
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/vbook/bookcase/list",
                null, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, JSONObject data) {
                        if (result == 2001) {
                            try {

                                JSONArray jsonArray = data.getJSONArray("data");
                                int size = jsonArray.length();
                                if (size > 0) {
                                    // The user's old rows are deleted before the new list is
                                    // written, so the cache mirrors the latest reply instead of
                                    // accumulating duplicates.
                                    mData.clear();
                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();

                                    // 清除数据库中数据
                                    int log = sqLiteDatabase.delete("VbookBookcaseList", " uid=? ",
                                            new String[]{ String.valueOf(MyApplication.uid)});
                                    // log holds the number of cached rows deleted for this uid.
                                    ULog.i(TAG, "", "log:" + log);
                                    sqLiteDatabase.close();
                                    Gson gson = new Gson();
                                    // Gson maps each array element onto VbookBookcaseList_Get by
                                    // field name; the anonymous TypeToken subclass keeps the List
                                    // element type at runtime. The parsed list then goes into
                                    // mData and from there into the cache.
                                    List<VbookBookcaseList_Get> tlist = gson.fromJson(
                                            jsonArray.toString(),
                                            new TypeToken<List<VbookBookcaseList_Get>>() {
                                            }.getType());

                                    /** 展示列表 */
                                    mData.addAll(tlist);
                                    /** 将网络加载的列表 写入数据库 */
                                    writeToDatabases();
                                    // Redraws only after mData holds the new books; getCount
                                    // recomputes the row count from the new size.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Inserts one VbookBookcaseList row per book in mData, tagged with the current uid, over a
     * single write handle that is closed at the end. It deletes nothing itself, so callers must
     * first clear the user's old rows, as loadNetData does, or rows repeat.
     */
    private void writeToDatabases() {

        int size = mData.size();
        if (size > 0) {
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
            for (int i = 0; i < size; i++) {
                VbookBookcaseList_Get model = mData.get(i);
                ContentValues values = new ContentValues();
                values.put("uid", MyApplication.uid);
                values.put("vbid", model.getVbid());
                values.put("cid", model.getCid());
                values.put("cost", model.getCost());
                values.put("order_num", model.getOrder_num());
                values.put("title", model.getTitle());
                values.put("is_recommend", model.getIs_recommend());
                values.put("desc", model.getDesc());
                values.put("pic", model.getPic());
                values.put("images", model.getImages());
                values.put("videos", model.getVideos());
                values.put("age_level", model.getAge_level());
                values.put("updated_at", model.getUpdated_at());
                values.put("created_at", model.getCreated_at());
                values.put("deleted_at", model.getDeleted_at());
                // insert returns the new row id, or -1 when the row cannot be inserted; the loop
                // goes on either way.
                long log = sqLiteDatabase.insert("VbookBookcaseList", null, values);
                if (log > 0) {

                }
            }
            sqLiteDatabase.close();
        }
    }


    /**
     * Adapter whose positions are shelf rows, not books. mIsSample decides whether a row covers
     * four books or two, and isDelete decides whether covers show shake icons and accept deletes.
     */
    public class ShelfAdapter extends BaseAdapter {

        /**
         * Toggled from onClick; onClickDelete ignores taps while it is false.
         */
        public boolean isDelete;
        private boolean mIsSample;
        int[] size = new int[10];

        /**
         * The activity passes true, so the shelf opens in four-per-row mode.
         */
        public ShelfAdapter(boolean isSample) {
            mIsSample = isSample;
        }

        @Override
        public int getCount() {

            // The row count is mData.size() divided by the per-row count, rounded up. For example,
            // 7 books in sample mode give 7 / 4 = 1, plus 1 for the remainder, so 2 rows. In
            // detail mode, 5 books give 2 + 1 = 3 rows.
            int i = 0;
            if (mIsSample) {
                if (mData.size() > 3) {
                    i = mData.size() / 4 + (mData.size() % 4 != 0 ? 1 : 0);
                } else if (mData.size() > 0) {
                    i = 1;
                } else {
                    i = 0;
                }
            } else {
                if (mData.size() > 2) {
                    i = mData.size() / 2 + (mData.size() % 2 != 0 ? 1 : 0);

                } else if (mData.size() > 0) {
                    i = 1;
                } else {
                    i = 0;
                }
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the activity's animation field, so the resource is loaded once and every icon
         * starts the same Animation.
         */
        private void startAnimation(View iamgeView) {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(BookShelfActivity.this, R.anim.cycle_shake_wuxian);
            }
            iamgeView.startAnimation(animation);
        }

        /**
         * Binds shelf row position. Each item layout holds both a four-slot sample block and a
         * two-slot detail block, and only the block matching mIsSample is visible. Slots past the
         * end of mData become INVISIBLE, not GONE, so a short last row keeps its covers in the
         * same columns.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Looked up on every call, although it is only used when no recycled view is passed
            // in.
            LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHold hold;
            // A recycled convertView carries its ViewHold in the tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {

                convertView = layout_inflater.inflate(R.layout.item_bookshelf, parent, false);
                hold = new ViewHold();
                hold.button_1 = (ImageView) convertView.findViewById(R.id.button_1);
                hold.button_2 = (ImageView) convertView.findViewById(R.id.button_2);
                hold.button_3 = (ImageView) convertView.findViewById(R.id.button_3);
                hold.button_4 = (ImageView) convertView.findViewById(R.id.button_4);
                hold.mybookshelf_x1 = (ImageView) convertView.findViewById(R.id.mybookshelf_x1);
                hold.mybookshelf_x2 = (ImageView) convertView.findViewById(R.id.mybookshelf_x2);
                hold.mybookshelf_x3 = (ImageView) convertView.findViewById(R.id.mybookshelf_x3);
                hold.mybookshelf_x4 = (ImageView) convertView.findViewById(R.id.mybookshelf_x4);
                hold.contain1 = convertView.findViewById(R.id.contain1);
                hold.contain2 = convertView.findViewById(R.id.contain2);
                hold.contain3 = convertView.findViewById(R.id.contain3);
                hold.contain4 = convertView.findViewById(R.id.contain4);

                hold.itemSample = convertView.findViewById(R.id.itemSample);
                hold.itemDetail = convertView.findViewById(R.id.itemDetail);
                hold.mybookshelf_x1Detail = (ImageView) convertView.findViewById(R.id.mybookshelf_x1Detail);
                hold.mybookshelf_x2Detail = (ImageView) convertView.findViewById(R.id.mybookshelf_x2Detail);
                hold.imgPic1 = (ImageView) convertView.findViewById(R.id.imgPic1);
                hold.imgPic2 = (ImageView) convertView.findViewById(R.id.imgPic2);
                hold.containD1 = convertView.findViewById(R.id.containD1);
                hold.containD2 = convertView.findViewById(R.id.containD2);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            if (mIsSample) {
                if (hold.itemSample.getVisibility() == View.GONE)
                    hold.itemSample.setVisibility(View.VISIBLE);
                if (hold.itemDetail.getVisibility() == View.VISIBLE)
                    hold.itemDetail.setVisibility(View.GONE);

                // position * 3 + position is 4 * position, the first book of this row. For row 2
                // the slots are books 8 to 11, and with 10 books only the first two slots are
                // filled.
                if (mData.size() > position * 3 + position + 0) {
                    if (hold.contain1.getVisibility() == View.INVISIBLE)
                        hold.contain1.setVisibility(View.VISIBLE);

                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 3 + position + 0).getPic()), hold.button_1);
                    // Setting a new listener replaces any listener left on a recycled view; it
                    // reads mData again at tap time and uses the book now at that index.
                    hold.button_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onClickDelete(mData.get(position * 3 + position + 0).getVbid(), position * 3 + position + 0);
                        }
                    });
                } else {
                    // Hiding the container covers recycled rows that showed a book in this slot
                    // before.
                    if (hold.contain1.getVisibility() == View.VISIBLE)
                        hold.contain1.setVisibility(View.INVISIBLE);

                }
                // Second slot of the row, book 4 * position + 1; the same show, load and listener
                // steps repeat for each slot.
                if (mData.size() > position * 3 + position + 1) {

                    if (hold.contain2.getVisibility() == View.INVISIBLE)
                        hold.contain2.setVisibility(View.VISIBLE);

                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 3 + position + 1).getPic()), hold.button_2);
                    hold.button_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onClickDelete(mData.get(position * 3 + position + 1).getVbid(), position * 3 + position + 1);
                        }
                    });
                } else {
                    if (hold.contain2.getVisibility() == View.VISIBLE)
                        hold.contain2.setVisibility(View.INVISIBLE);

                }
                if (mData.size() > position * 3 + position + 2) {

                    if (hold.contain3.getVisibility() == View.INVISIBLE)
                        hold.contain3.setVisibility(View.VISIBLE);

                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 3 + position + 2).getPic()), hold.button_3);

                    hold.button_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onClickDelete(mData.get(position * 3 + position + 2).getVbid(), position * 3 + position + 2);
                        }
                    });
                } else {
                    if (hold.contain3.getVisibility() == View.VISIBLE)
                        hold.contain3.setVisibility(View.INVISIBLE);

                }
                if (mData.size() > position * 3 + position + 3) {

                    if (hold.contain4.getVisibility() == View.INVISIBLE)
                        hold.contain4.setVisibility(View.VISIBLE);

                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 3 + position + 3).getPic()), hold.button_4);

                    hold.button_4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickDelete(mData.get(position * 3 + position + 3).getVbid(), position * 3 + position + 3);
                        }
                    });
                } else {
                    if (hold.contain4.getVisibility() == View.VISIBLE)
                        hold.contain4.setVisibility(View.INVISIBLE);

                }
            }
            else {
                // Detail mode hides the sample block entirely (GONE) so only the two-slot block
                // takes space.
                if (hold.itemSample.getVisibility() == View.VISIBLE)
                    hold.itemSample.setVisibility(View.GONE);
                if (hold.itemDetail.getVisibility() == View.GONE)
                    hold.itemDetail.setVisibility(View.VISIBLE);
                // position * 1 + position is 2 * position; in detail mode row 1 shows books 2 and
                // 3, and with 3 books its second slot is hidden.
                if (mData.size() > position * 1 + position + 0) {
                    if (hold.containD1.getVisibility() == View.INVISIBLE)
                        hold.containD1.setVisibility(View.VISIBLE);

                    hold.imgPic1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onClickDelete(mData.get(position * 1 + position + 0).getVbid(), position * 1 + position + 0);
                        }
                    });
                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 1 + position + 0).getPic()), hold.imgPic1);
                } else {
                    if (hold.containD1.getVisibility() == View.VISIBLE)
                        hold.containD1.setVisibility(View.INVISIBLE);
                }
                if (mData.size() > position * 1 + position + 1) {
                    if (hold.containD2.getVisibility() == View.INVISIBLE)
                        hold.containD2.setVisibility(View.VISIBLE);
                    ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position * 1 + position + 1).getPic()), hold.imgPic2);
                    hold.imgPic2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickDelete(mData.get(position * 1 + position + 1).getVbid(), position * 1 + position + 1);

                        }
                    });
                } else {
                    if (hold.containD2.getVisibility() == View.VISIBLE)
                        hold.containD2.setVisibility(View.INVISIBLE);
                }
            }

            // Runs after the layout branch, so itemSample's visibility already matches mIsSample
            // and picks which set of delete icons to drive.
            if (isDelete) {

                if (hold.itemSample.getVisibility() == View.VISIBLE) {
                    hold.mybookshelf_x1.setVisibility(View.VISIBLE);
                    hold.mybookshelf_x2.setVisibility(View.VISIBLE);
                    hold.mybookshelf_x3.setVisibility(View.VISIBLE);
                    hold.mybookshelf_x4.setVisibility(View.VISIBLE);
                    startAnimation(hold.mybookshelf_x1);
                    startAnimation(hold.mybookshelf_x2);
                    startAnimation(hold.mybookshelf_x3);
                    startAnimation(hold.mybookshelf_x4);
                } else {
                    hold.mybookshelf_x1Detail.setVisibility(View.VISIBLE);
                    hold.mybookshelf_x2Detail.setVisibility(View.VISIBLE);
                    startAnimation(hold.mybookshelf_x1Detail);
                    startAnimation(hold.mybookshelf_x2Detail);
                }

            } else {
                if (hold.itemSample.getVisibility() == View.VISIBLE) {
                    // Clearing stops the shake on recycled rows that were bound while delete mode
                    // was on, before the icons are hidden.
                    hold.mybookshelf_x1.clearAnimation();
                    hold.mybookshelf_x2.clearAnimation();
                    hold.mybookshelf_x3.clearAnimation();
                    hold.mybookshelf_x4.clearAnimation();
                    hold.mybookshelf_x1.setVisibility(View.INVISIBLE);
                    hold.mybookshelf_x2.setVisibility(View.INVISIBLE);
                    hold.mybookshelf_x3.setVisibility(View.INVISIBLE);
                    hold.mybookshelf_x4.setVisibility(View.INVISIBLE);
                } else {
                    hold.mybookshelf_x1Detail.clearAnimation();
                    hold.mybookshelf_x2Detail.clearAnimation();
                    hold.mybookshelf_x1Detail.setVisibility(View.INVISIBLE);
                    hold.mybookshelf_x2Detail.setVisibility(View.INVISIBLE);
                }

            }

            return convertView;
        }

        /**
         * Asks the server to remove book vbid. Only after result 2001 does it drop the book that
         * was at position when tapped, and delete the matching uid/vbid row from the cache.
         */
        private void onClickDelete(final int vbid, final int position) {
            // Taps outside delete mode do nothing, so covers are inert in normal mode.
            if (!isDelete) {
                return;
            }
            // The model is captured now so the callback removes this object rather than whatever
            // sits at the index when the reply arrives.
            final VbookBookcaseList_Get item = mData.get(position);

            RequestParams params = new RequestParams();
            params.put("vbid", vbid);
            HttpUtils.getInstance().serverHttpCallBack(BookShelfActivity.this, 0, "/v2/vbook/bookcase/del",
                    params, new HttpCallBack() {
                        @Override
                        public void onHttpCallBack(int result, JSONObject data) {
                            if (result == 2001) {

                                mData.remove(item);
                                // The row count shrinks with mData: in sample mode, deleting one
                                // of 5 books drops the shelf from 2 rows to 1.
                                adapter.notifyDataSetChanged();
                                DBHelper dbHelper = DBHelper.getInstance();
                                SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
                                // Only this user's row for vbid is removed; other cached books
                                // stay until the next full reload.
                                sqLiteDatabase.delete("VbookBookcaseList",
                                        " uid=? and vbid=? ",

                                        new String[]{ String.valueOf(MyApplication.uid), String.valueOf(vbid)});
                            }
                        }
                    });
        }

        /**
         * Caches the views of one inflated item_bookshelf row: the four sample slots with their
         * delete icons and containers, the two detail slots with theirs, and both block roots.
         */
        class ViewHold {
            ImageView button_1, button_2, button_3, button_4;
            ImageView mybookshelf_x1, mybookshelf_x2, mybookshelf_x3, mybookshelf_x4, mybookshelf_x1Detail, mybookshelf_x2Detail;
            View contain1, contain2, contain3, contain4;
            View itemSample, itemDetail, containD1, containD2;

            ImageView imgPic1, imgPic2;
        }
    }
}
