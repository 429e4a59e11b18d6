/*
 * Runs the landscape home screen: a horizontal strip of category cards, the user's profile header,
 * and background-music controls. onCreate first fills the shared mDatas list and the theme
 * background from the local CatMainGet and ThemesPicGet tables, then asks the server for the same
 * data and overwrites both the list and the tables when answers arrive. The category response also
 * carries the server version string, which leads to an update dialog or to the WeChat binding
 * prompt, limited to once every 24 hours. Music is driven only by intents sent to MusicService and
 * follows the global MyApplication.isSilence flag. Pressing back twice within two seconds shuts
 * the whole app down.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.SixCategoryRecyclerAdapter;
import cn.galvetor.mec.bean.CatMain_Get;
import cn.galvetor.mec.bean.ThemesPic_Get;
import cn.galvetor.mec.customspace.view.MyRecyclerView;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.ActivityDialog;
import cn.galvetor.mec.dialog.WeChatDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.SpeechEvaluation.SpeechManager;
import cn.galvetor.mec.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SixCategoryActivitys extends Activity implements View.OnClickListener {


    /**
     * Horizontal card strip; its scroll listener rescales every visible card on each scroll step.
     */
    private MyRecyclerView gallery;
    private SixCategoryRecyclerAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so all refreshes clear and refill it in
     * place and then call notifyDataSetChanged; replacing the reference would detach it from the
     * adapter.
     */
    private List<CatMain_Get> mDatas;
    private ImageView imageViewBtn;
    /**
     * Version string from the last /v2/cat/main response, compared with the installed versionName.
     */
    private String version;
    private int isUpdate = 0;
    private SoundPool soundPool;
    private ImageView imgMe;
    private ImageView imgRefresh;

    private ImageView background_btn;
    private TextView nickName;
    private TextView totalStartNumber;
    private TextView totalPraiseNumber;
    private ImageView imgPortrait;
    /**
     * Half of widthPx; the scroll scaling treats it as the distance that gives full size.
     */
    private int centerX;
    /**
     * Screen width in pixels, captured once in onCreate.
     */
    private int widthPx;
    private static String TAG = SixCategoryActivitys.class.getSimpleName();
    /**
     * True until the first startBackgroundMusics call, so the welcome sound is requested only once
     * per activity instance.
     */
    private boolean isFirstComeIn = true;
    private View main_bg;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The speech manager receives the application context, not this activity.
        SpeechManager.getInstance().setContext(getApplicationContext());
        // Registration lets exit() finish this activity together with all other registered ones.
        AppManager.getAppManager().addActivity(this);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_six_category_activitys);
        WindowManager wm = this.getWindowManager();
        widthPx = wm.getDefaultDisplay().getWidth();
        centerX = widthPx / 2;

        gallery = (MyRecyclerView) findViewById(R.id.mRecyclerView);
        // Every card except the one at adapter position 0 gets a left offset of R.dimen.space, so
        // gaps fall only between cards and not before the first one.
        gallery.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildPosition(view) != 0)
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.space);
            }
        });
        // A staggered grid with one span in horizontal orientation gives a single scrolling row.
        gallery.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        imgMe = (ImageView) findViewById(R.id.imgMe);
        // The layout must give imgMe an AnimationDrawable background, otherwise this cast throws
        // ClassCastException; the animation loops while the screen is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgMe.getBackground();
        animationDrawable.start();
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
        nickName = (TextView) findViewById(R.id.nickName);

        totalStartNumber = (TextView) findViewById(R.id.totalStartNumber);
        totalPraiseNumber = (TextView) findViewById(R.id.totalPraiseNumber);
        background_btn = (ImageView) findViewById(R.id.soundOff);
        main_bg = findViewById(R.id.main_bg);
        main_bg.setBackgroundResource(R.mipmap.six_category_background);
        nickName.setTypeface(CommonUtils.setFontsChild(2));
        totalStartNumber.setTypeface(CommonUtils.setFontsChild(1));
        totalPraiseNumber.setTypeface(CommonUtils.setFontsChild(1));

        // basicInfos and its fields may be null before login data is loaded, so each header text
        // is set only when present.
        if (MyApplication.basicInfos != null && MyApplication.basicInfos.getNickname() != null) {
            nickName.setText(MyApplication.basicInfos.getNickname());
        }

        if (MyApplication.basicInfos != null && MyApplication.basicInfos.getStars() != null) {
            totalStartNumber.setText(MyApplication.basicInfos.getStars());
        }
        imageViewBtn = (ImageView) findViewById(R.id.imgParents);
        imageViewBtn.setOnClickListener(this);
        background_btn.setOnClickListener(this);
        mDatas = new ArrayList<>();
        imgMe.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        adapter = new SixCategoryRecyclerAdapter(SixCategoryActivitys.this, mDatas);
        gallery.setAdapter(adapter);
        adapter.setOnItemClickLitener(new SixCategoryRecyclerAdapter.OnItemClickLitener() {
                                          @Override
                                          public void onItemClick(View view, int position) {
                                              // The position is checked against the current list
                                              // because loadData may have cleared or shortened
                                              // mDatas after the tap was laid out.
                                              if (mDatas.size() != 0 && mDatas.size() > position) {
                                                  // type must be a numeric string; anything else
                                                  // throws NumberFormatException here.
                                                  int type = Integer.parseInt(mDatas.get(position).getType());
                                                  gallery.setClickable(false);
                                                  CatMain_Get catMain_get = mDatas.get(position);
                                                  // Type 7 opens SevenThreeActivitys with only the
                                                  // cid, and every other type opens
                                                  // SixCategorySubActivity with cid, type, pic and
                                                  // title. Before that, a sound is played for four
                                                  // exact English titles, and other titles open
                                                  // silently.
                                                  if (type == 7) {
                                                      HashMap<String, String> map = new HashMap<String, String>();
                                                      map.put("Magic Story", "Magic Story");
                                                      // Records an analytics event for the second-level
                                                      // page, keyed by the story label.
                                                      MobclickAgent.onEvent(SixCategoryActivitys.this, "Level2Page", map);
                                                      Intent intent = new Intent();
                                                      intent.setClass(SixCategoryActivitys.this, SevenThreeActivitys.class);
                                                      Bundle bundle = new Bundle();
                                                      bundle.putString("cid", catMain_get.getCid());
                                                      intent.putExtras(bundle);
                                                      startActivity(intent);
                                                  } else {
                                                      String title = mDatas.get(position).getTitle();
                                                      if (title.equals("Book Reading")) {
                                                          SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_book_reading);
                                                      } else if (title.equals("Movie House")) {
                                                          SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_movie_house);
                                                      } else if (title.equals("Happy Spelling")) {
                                                          SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_happy_spelling);
                                                      } else if (title.equals("Magic Words")) {
                                                          SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_magic_words);
                                                      }
                                                      Intent intent = new Intent();
                                                      intent.setClass(SixCategoryActivitys.this, SixCategorySubActivity.class);
                                                      Bundle bundle = new Bundle();
                                                      bundle.putString("cid", catMain_get.getCid());
                                                      bundle.putString("type", catMain_get.getType());
                                                      bundle.putString("pic", catMain_get.getPic());
                                                      bundle.putString("title", catMain_get.getTitle());
                                                      intent.putExtras(bundle);
                                                      startActivity(intent);
                                                  }
                                                  gallery.setClickable(true);
                                              }
                                          }
                                      }
        );

        gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each visible card is scaled to between 0.3 and 1.0 of its size by its distance
                // from an edge. Example with widthPx 1920 and centerX 960: a 400-px card at screen
                // x 100 whose center lies left of centerX gets resultX = 200 + 100 = 300, so rate
                // is 0.3125. A card at screen x 1200 on the right gets resultX = 1920 - 1200 =
                // 720, so rate is 0.75.
                int childCount = recyclerView.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    int[] vL = new int[2];
                    v.getLocationOnScreen(vL);
                    int resultX = 0;
                    // The side test uses getLeft(), which is relative to the RecyclerView, while
                    // the distance uses vL[0], the on-screen x from getLocationOnScreen.
                    if (v.getWidth() / 2 + v.getLeft() < centerX) {//左边缘滑入屏幕,判断到中心的距离
                        resultX = v.getWidth() / 2 + vL[0];
                    } else {//其余视图判断到最右侧的距离
                        resultX = widthPx - vL[0];
                    }
                    // Clamping to [0, centerX] keeps the ratio between 0 and 1 before the 0.3
                    // floor is applied, so cards never grow above full size or vanish.
                    if (resultX > centerX) {
                        resultX = centerX;
                    }
                    if (resultX <= 0) {
                        resultX = 0;
                    }
                    float rate = 1.0f * resultX / centerX;
                    if (rate < 0.3) {
                        rate = 0.3f;
                    }
                    v.setScaleY(rate);
                    v.setScaleX(rate);
                }
            }
        });

        // Cached rows are read first so cards appear at once, and the network calls below refresh
        // them later. readFromDatabase calls adapter.notifyDataSetChanged, so it must come after
        // the adapter is set.
        readFromDatabase();
        loadData();
        getUnionid();
        // The cached theme background is applied to main_bg, which was looked up above; loadThemes
        // may replace it again when the server answers.
        readFromDatabaseThemesPic();
        loadThemes();
        ULog.i(TAG, "-------onCreate", "");
        // Shows the cached avatar, with its path converted by upYunPath; onResume shows it again
        // after the profile refresh.
        ImageUtils.getInstance().displayImage(2, CommonUtils.getInstance().upYunPath(MyApplication.basicInfos.getAvatar()), imgPortrait);
    }


    @Override
    protected void onResume() {
        // Landscape is forced on every resume, and only when the requested orientation differs, to
        // avoid needless reconfiguration requests.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
        //友盟数据分析
        MobclickAgent.onPageStart("MainPage");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "MainPage");
        // The icon and the music follow the global isSilence flag, which the sound button or a
        // saved preference may have changed since the last resume.
        if (MyApplication.isSilence) {
            background_btn.setBackgroundResource(R.mipmap.sound_close);
        } else {
            background_btn.setBackgroundResource(R.mipmap.sound_on);
            startBackgroundMusics();
        }
        // Reloads the profile on every resume. Only result 2001 is handled. Fields are copied one
        // by one with getString/getInt, so a missing key throws JSONException after the earlier
        // fields were already set, and the views and saved preferences are then not updated.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/user/info", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject1 = data.getJSONObject("data");
                        MyApplication.basicInfos.setUid(jsonObject1.getString("uid"));
                        MyApplication.basicInfos.setUsername(jsonObject1.getString("username"));
                        MyApplication.basicInfos.setNickname(jsonObject1.getString("nickname"));
                        MyApplication.basicInfos.setAvatar(jsonObject1.getString("avatar"));
                        MyApplication.basicInfos.setBirthday(jsonObject1.getString("birthday"));
                        MyApplication.basicInfos.setStars(jsonObject1.getString("stars"));
                        MyApplication.basicInfos.setToken(jsonObject1.getString("token"));
                        MyApplication.basicInfos.setRole_id(jsonObject1.getInt("role_id"));
                        MyApplication.basicInfos.setLast_login_at(jsonObject1.getString("last_login_at"));
                        MyApplication.basicInfos.setLast_login_platform(jsonObject1.getString("last_login_platform"));
                        MyApplication.basicInfos.setUnionid(jsonObject1.getString("unionid"));
                        MyApplication.basicInfos.setGoods(jsonObject1.getInt("goods"));
                        MyApplication.basicInfos.setCreated_at(jsonObject1.getString("created_at"));
                        MyApplication.basicInfos.setUpdated_at(jsonObject1.getString("updated_at"));
                        MyApplication.basicInfos.setDeleted_at(jsonObject1.getString("deleted_at"));
                        ImageUtils.getInstance().displayImage(2, CommonUtils.getInstance().upYunPath(MyApplication.basicInfos.getAvatar()), imgPortrait);
                        nickName.setText(MyApplication.basicInfos.getNickname());
                        totalStartNumber.setText(MyApplication.basicInfos.getStars());
                        // goods is an int, so it is turned into a String first;
                        // TextView.setText(int) would treat the number as a resource id.
                        totalPraiseNumber.setText("" + MyApplication.basicInfos.getGoods());
                        // The token is also copied to the static MyApplication.token, which other
                        // code can read without going through basicInfos.
                        MyApplication.token = MyApplication.basicInfos.getToken();
                        // Stores the refreshed profile in shared preferences so the next start has
                        // current values.
                        SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the music service entirely and closes the shared database helper when this screen
        // is destroyed.
        super.onDestroy();
        ULog.i(TAG, "-------onDestroy", "");
        destroyBackgroundMusics();
        DBHelper.getInstance().close();
    }


    @Override
    protected void onPause() {
        // Pauses rather than stops the music (state 2) and saves the silence flag so it survives a
        // process restart.
        super.onPause();
        MobclickAgent.onPageEnd("MainPage");
        MobclickAgent.onPause(this);
        ULog.i(TAG, "", "-------onPause");
        stopBackgroundMusic();
        SharedPreferencesUtils.getInstance().putBoolean("isSilence", MyApplication.isSilence);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Released and set to null so a second onStop does not release it again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every button plays the enter sound before it acts.
            case R.id.imgMe:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                startActivity(new Intent(this, MyChuangZuoActivity.class));
                break;
            case R.id.imgRefresh:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                startActivity(new Intent(this, RefresherActivity.class));
                break;

            case R.id.imgParents:
                // The parents button ignores taps that come too quickly after the previous one, so
                // the dialog activity is not started twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    startActivity(new Intent(SixCategoryActivitys.this, ActivityDialog.class));
                }
                break;
            case R.id.soundOff:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                // The flag is global, so the toggle also affects other screens that read
                // MyApplication.isSilence. Muting stops the service entirely instead of pausing
                // it, and unmuting sends a fresh start intent.
                MyApplication.isSilence = !MyApplication.isSilence;
                if (MyApplication.isSilence) {
                    destroyBackgroundMusics();
                    background_btn.setBackgroundResource(R.mipmap.sound_close);
                } else {
                    startBackgroundMusics();
                    background_btn.setBackgroundResource(R.mipmap.sound_on);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the installed versionName, or null when the package lookup fails; versionCode is
     * only logged.
     */
    public String getVersion() {
        String versionName = null;
        int intVersion;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            intVersion = info.versionCode;
            ULog.i(TAG, "intVersion", "intVersion:" + intVersion);
        } catch (Exception e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }


    /**
     * Custom update notice: the dialog is shown first and then its window content is replaced with
     * the about layout, so the lookups below search that layout. The OK button dismisses the
     * dialog and then runs the same daily binding check as loadData, so the binding prompt follows
     * the update notice instead of overlapping it.
     */
    private void UpdateVersionDialog() {
        final AlertDialog cleanCacheDialog = new AlertDialog.Builder(this, R.style.ParentWebDialog).create();
        cleanCacheDialog.show();
        Window window = cleanCacheDialog.getWindow();
        window.setContentView(R.layout.dialog_loyout_about);
        TextView title = (TextView) window.findViewById(R.id.dialog_about_title);
        title.setTypeface(CommonUtils.setFontsChild(3));
        title.setText(R.string.dialog_word_update_version);

        ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                cleanCacheDialog.dismiss();
                long currentTime = System.currentTimeMillis();
                if (MyApplication.basicInfos != null && MyApplication.basicInfos.getWeChatTime() != 0) {
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in int arithmetic.
                    // A weChatTime of 0 means the prompt was never recorded, and the else branch
                    // below then checks at once.
                    if (currentTime - MyApplication.basicInfos.getWeChatTime() > 24 * 60 * 60 * 1000) {
                        isBindingWeChat();
                    }
                } else {
                    isBindingWeChat();
                }
            }
        });
    }

    /**
     * Fetches the category list from /v2/cat/main. A result of 2001 is the only one handled. The
     * server version decides between the update dialog and the binding check, passed_scores and
     * share_tips are saved, and the card list is rebuilt.
     */
    private void loadData() {
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/cat/main", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject1 = data.getJSONObject("data");
                        version = jsonObject1.getString("version");
                        Log.i(TAG, "服务器版本号：" + version);
                        // Any mismatch in the version string, newer or older, shows the update
                        // dialog. Only matching versions go straight to the daily binding check.
                        if (!getVersion().equals(version)) {
                            UpdateVersionDialog();
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if (MyApplication.basicInfos != null && MyApplication.basicInfos.getWeChatTime() != 0) {
                                if (currentTime - MyApplication.basicInfos.getWeChatTime() > 24 * 60 * 60 * 1000) {
                                    isBindingWeChat();
                                }
                            } else {
                                isBindingWeChat();
                            }

                        }
                        // passed_scores is saved before the list is parsed, so it persists even if
                        // a list entry later fails to parse.
                        MyApplication.basicInfos.setPassed_scores(jsonObject1.getString("passed_scores"));
                        SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        MyApplication.share_tips = jsonObject1.getString("share_tips");
                        int size = jsonArray.length();
                        // The cache table and the list are cleared only when the server sent at
                        // least one entry, so an empty list keeps the cached cards on screen.
                        if (size > 0) {
                            DBHelper dbHelper = DBHelper.getInstance();
                            dbHelper.getWrite().delete("CatMainGet", null, null);
                            mDatas.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CatMain_Get catMain_get = new CatMain_Get();
                            catMain_get.setCid(jsonObject.getString("cid"));
                            catMain_get.setTitle(jsonObject.getString("title"));
                            catMain_get.setPic(jsonObject.getString("pic"));
                            catMain_get.setType(jsonObject.getString("type"));
                            catMain_get.setParent_id(jsonObject.getString("parent_id"));
                            catMain_get.setLevel(jsonObject.getString("level"));
                            catMain_get.setOrgan_id(jsonObject.getString("organ_id"));
                            catMain_get.setOrder_num(jsonObject.getString("order_num"));
                            catMain_get.setUpdated_at(jsonObject.getString("updated_at"));
                            catMain_get.setDeleted_at(jsonObject.getString("deleted_at"));
                            mDatas.add(catMain_get);
                            // Each parsed card is inserted as soon as it is read. A JSONException
                            // midway leaves the table and the list with only the entries before
                            // the failing one.
                            writeToDatabase(catMain_get);
                        }
                        // The adapter is refreshed only when the list ends non-empty.
                        if (mDatas.size() > 0) {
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
     * Inserts one card as a CatMainGet row and returns true when insert gives a positive row id;
     * SQLiteDatabase.insert returns -1 on failure. The handle is closed after every row, so each
     * call gets it again from DBHelper.
     */
    private boolean writeToDatabase(CatMain_Get model) {
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        values.put("cid", model.getCid());
        values.put("title", model.getTitle());
        values.put("pic", model.getPic());
        values.put("type", model.getType());
        values.put("parent_id", model.getParent_id());
        values.put("level", model.getLevel());
        values.put("organ_id", model.getOrgan_id());
        values.put("order_num", model.getOrder_num());
        values.put("updated_at", model.getUpdated_at());
        values.put("deleted_at", model.getDeleted_at());

        if (sqLiteDatabaseWrite.insert("CatMainGet", null, values) > 0) {
            isSuccess = true;
        }
        //关闭当前数据库
        sqLiteDatabaseWrite.close();
        return isSuccess;
    }

    /**
     * Rebuilds mDatas from every CatMainGet row and refreshes the adapter. The query has no ORDER
     * BY, so the cards come in whatever order SQLite returns the rows. The cursor is closed in
     * finally even when reading throws, and a partial list is still shown.
     */
    private boolean readFromDatabase() {
        mDatas.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabaseRead.rawQuery("select * from CatMainGet", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CatMain_Get model = new CatMain_Get();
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
                    mDatas.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //关闭当前数据库
        sqLiteDatabaseRead.close();
        adapter.notifyDataSetChanged();
        return isSuccess;
    }

    /**
     * 开始音乐播放
     */
    private void startBackgroundMusics() {
        if (!MyApplication.isSilence) {//非静音模式下播放音乐
            Intent intent = new Intent(SixCategoryActivitys.this, MusicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("state", 1);
            if (isFirstComeIn) {
                bundle.putInt("welcomeId", R.raw.sound_welcome);
                isFirstComeIn = false;
            }
            bundle.putInt("temResId", R.raw.sound_bg_level1);

            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * 暂停音乐播放
     */
    private void stopBackgroundMusic() {
        Intent intent = new Intent(SixCategoryActivitys.this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * 停止音乐服务
     */
    private void destroyBackgroundMusics() {
        Intent intent = new Intent(SixCategoryActivitys.this, MusicService.class);
        stopService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Two back presses within 2000 ms shut down. Example: with exitTime 0, a press at t = 10,000
     * shows the toast and stores 10,000, and a press at 11,500 (1,500 ms later) exits. The silence
     * flag is saved, onDestroy is called directly to stop music and close the database, all
     * registered activities are finished, and the process is ended.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            SharedPreferencesUtils.getInstance().putBoolean("isSilence", MyApplication.isSilence);
            onDestroy();
            AppManager.getAppManager().finishAllActivity();
            System.exit(0);
        }
    }

    /**
     * Fetches the profile only to update and save the unionid, which isBindingWeChat checks.
     */
    private void getUnionid() {
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/user/info", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject1 = data.getJSONObject("data");
                        MyApplication.basicInfos.setUnionid(jsonObject1.getString("unionid"));
                        SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断是否链接微信
     */
    private void isBindingWeChat() {
        // The prompt is shown only while no unionid is stored. The time is recorded and saved
        // before the dialog opens, so the 24-hour checks skip it for the next day.
        if (TextUtils.isEmpty(MyApplication.basicInfos.getUnionid())) {
            MyApplication.basicInfos.setWeChatTime(System.currentTimeMillis());
            SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
            startActivity(new Intent(SixCategoryActivitys.this, WeChatDialog.class));
        }
    }

    /**
     * 获取主题图片
     */
    private void loadThemes() {
        // Fetches theme image paths from /v1/themes/pic. Each key is copied only when it is
        // present and not JSON null. A non-empty main_bg is downloaded with disk caching only and
        // RGB_565 decoding, and on completion the compressed bitmap becomes the screen background.
        // The result replaces MyApplication.themesPic_get and is saved as a new ThemesPicGet row.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/themes/pic", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject = data.getJSONObject("data");
                        // getJSONObject throws rather than returning null for a missing key, so
                        // that case ends in the catch below.
                        if (jsonObject != null) {
                            ThemesPic_Get themesPic_get = new ThemesPic_Get();
                            if (!jsonObject.isNull("level2_bg")) {
                                themesPic_get.setLevel2_bg(jsonObject.getString("level2_bg"));
                            }
                            if (!jsonObject.isNull("level3_bg")) {
                                themesPic_get.setLevel3_bg(jsonObject.getString("level3_bg"));
                            }
                            if (!jsonObject.isNull("login_bg")) {
                                themesPic_get.setLogin_bg(jsonObject.getString("login_bg"));
                            }
                            if (!jsonObject.isNull("login_logo")) {
                                themesPic_get.setLogin_logo(jsonObject.getString("login_logo"));
                            }
                            if (!jsonObject.isNull("main_bg")) {
                                themesPic_get.setMain_bg(jsonObject.getString("main_bg"));
                                if (!TextUtils.isEmpty(jsonObject.getString("main_bg"))) {
                                    ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(jsonObject.getString("main_bg")),
                                            new DisplayImageOptions.Builder()
                                                    .cacheInMemory(false)
                                                    .cacheOnDisk(true)
                                                    .considerExifParams(false)
                                                    .imageScaleType(ImageScaleType.EXACTLY)
                                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                                    .build(), new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    // BitmapCompressUtil.comp shrinks the downloaded
                                                    // bitmap before it is wrapped as the background
                                                    // drawable.
                                                    main_bg.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                                                    ULog.i(TAG, "loadImage1", "bitmap:" + loadedImage.getByteCount());
                                                    ULog.i(TAG, "loadImage1", "bitmap:" + BitmapCompressUtil.comp(loadedImage).getByteCount());
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {

                                                }
                                            });
                                }
                            }
                            if (!jsonObject.isNull("recommend_bg")) {
                                themesPic_get.setRecommend_bg(jsonObject.getString("recommend_bg"));
                            }
                            if (!jsonObject.isNull("vbook_bg")){
                                themesPic_get.setVbook_bg(jsonObject.getString("vbook_bg"));
                            }
                            MyApplication.themesPic_get = themesPic_get;
                            writeToDatabaseThemesPic(themesPic_get);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Appends a row with six of the theme paths on each call and never deletes old rows, so the
     * table grows by one row per successful theme response.
     */
    private void writeToDatabaseThemesPic(ThemesPic_Get model) {
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        values.put("level2_bg", model.getLevel2_bg());
        values.put("level3_bg", model.getLevel3_bg());
        values.put("login_bg", model.getLogin_bg());
        values.put("login_logo", model.getLogin_logo());
        values.put("main_bg", model.getMain_bg());
        values.put("recommend_bg", model.getRecommend_bg());

        if (sqLiteDatabaseWrite.insert("ThemesPicGet", null, values) > 0) {
            isSuccess = true;
        }
        ULog.i(TAG, "writeToDatabaseThemesPic", "isSuccess:" + isSuccess);
        //关闭当前数据库
        sqLiteDatabaseWrite.close();
    }

    /**
     * Reads every ThemesPicGet row but keeps only the last one the cursor returns, as both the
     * local model and MyApplication.themesPic_get. With no rows, the model stays null and no
     * background is loaded.
     */
    private void readFromDatabaseThemesPic() {
        ThemesPic_Get model = null;
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabaseRead.rawQuery("select * from ThemesPicGet", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = new ThemesPic_Get();
                    model.setLevel2_bg(cursor.getString(cursor.getColumnIndex("level2_bg")));
                    model.setLevel3_bg(cursor.getString(cursor.getColumnIndex("level3_bg")));
                    model.setLogin_bg(cursor.getString(cursor.getColumnIndex("login_bg")));
                    model.setLogin_logo(cursor.getString(cursor.getColumnIndex("login_logo")));
                    model.setMain_bg(cursor.getString(cursor.getColumnIndex("main_bg")));
                    model.setRecommend_bg(cursor.getString(cursor.getColumnIndex("recommend_bg")));
                    MyApplication.themesPic_get = model;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ULog.i(TAG, "readFromDatabaseThemesPic", "isSuccess:" + isSuccess);
        //关闭当前数据库
        sqLiteDatabaseRead.close();
        // The cached main background is loaded with the same options as in loadThemes, so a
        // disk-cached file can be shown before the network call returns.
        if (model != null && !TextUtils.isEmpty(model.getMain_bg())) {
            ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(model.getMain_bg()),
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The compressed bitmap replaces the default six_category_background
                            // set in onCreate.
                            main_bg.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                            ULog.i(TAG, "loadImage1", "bitmap:" + loadedImage.getByteCount());
                            ULog.i(TAG, "loadImage1", "bitmap:" + BitmapCompressUtil.comp(loadedImage).getByteCount());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

}
