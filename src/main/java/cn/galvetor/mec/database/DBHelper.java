/*
 * Keeps the app's local SQLite store. A lazily built singleton creates every table the first time
 * the file is opened, and adds the version-2 video and bookshelf tables both on a fresh install
 * and on upgrade. It offers read and save methods for word sets, movies, videos, picture books,
 * per-page recorded audio and user-made books. Each read method takes its selection values in
 * placeholder order and copies the cursor rows into a new list of beans, which is empty when
 * nothing matches. Each save method counts the rows that share the bean's key columns, then
 * updates those rows or inserts a new one, and reports the outcome as a boolean. The query and
 * save methods keep the handle they open in the shared public field sqLiteDatabase.
 */
package cn.galvetor.mec.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.bean.BookAudio;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.bean.BookSingle_Get;
import cn.galvetor.mec.bean.MovieHas_Get;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.VbookListWithStatus_Get;
import cn.galvetor.mec.bean.WordsHas_Get;
import cn.galvetor.mec.utils.ULog;

import java.util.ArrayList;

/**
 * Single helper for the file galvetor.mec.db. Every query and save method opens the database
 * itself and closes it before returning, so no handle stays open between calls.
 */
public class DBHelper extends SQLiteOpenHelper {
    private String TAG = "DBHelper";
    /**
     * Table-name constants. The query and save methods build their SQL from these, but onCreate
     * and onUpgrade2 spell the same names literally, so renaming a table means changing both
     * places. SQLite matches table names without regard to case.
     */
    public static final String CATMAIN_TABLE = "CatMainGet";// 主书架
    public static final String CATSUB_TABLE = "CatSubGet";// 书籍
    public static final String RECOMMEND_TABLE = "Rcommend";// 推荐
    public static final String CATRECOMMEND_TABLE = "CatRcommendGet";// 推荐
    public static final String WORDSLISTWITHSTATUS_TABLE = "WordsListWithStatus";// 单词
    public static final String BOOKLISTWITHSCORE_TABLE = "BookListWithScoreGet";// 绘本
    public static final String MOVIELISTWITHSTATUS_TABLE = "MovieListWithStatus";// 影片

    /**
     * This name and those down to VBOOKBOOKCASELIST_TABLE name the seven tables created only in
     * onUpgrade2. They therefore exist from schema version 2 on, whether the file was new or
     * upgraded.
     */
    public static final String VBOOKLISTWITHSTATUS_TABLE = "VbookListwithstatusGet";   //视频列表
    public static final String VBOOKRECOMMEND_TABLE = "VbookRecommendGet";   //推荐列表
    public static final String VBOOKHAS_TABLE = "VbookHasGet";   //视频详情
    public static final String VBOOKRECOMMENDRAND_TABLE = "VbookRecommendRand";   //看看他们的作品/观看他们的作品
    public static final String CATSUBV2_TABLE = "CatSubGetV2";      //分类

    /**
     * Not the same table as BOOKMYBOOK_TABLE (BookMyBookGet) below. This one names the version-2
     * table BookMybook, whose ubid, uid, bookid and cid columns are declared Integer.
     */
    public static final String BOOKMYBOOKV2_TABLE = "BookMybook";   //绘本书架
    public static final String VBOOKBOOKCASELIST_TABLE = "VbookBookcaseList";      //视频书架
    /*
     * ****************************以下为看听说创作接口************************************
     */

    public static final String BOOKHASGET_TABLE = "BookHasGet";// 看
    public static final String MOVIEHASGET_TABLE = "MovieHasGet";// 看 //影片
    public static final String WORDSHASGET_TABLE = "WordHasGet";// 听
    public static final String BOOKDIY_TABLE = "BookDiyPost";// 说 WRITE
    public static final String BOOKMYREVIEW_TABLE = "BookMyReviewGet";// 说//READ

    public static final String BOOKMYCAT_TABLE = "BookMyCatGet";// 个人创作分类
    public static final String BOOKMYBOOK_TABLE = "BookMyBookGet";// 个人创作书籍
    public static final String BOOKRANKGET_TABLE = "BookRankGet";// 绘本评级
    public static final String ALLRANK_TABLE = "AllRank";// 榜单
    /*
     * ****************************以下为本地看听说创作接口************************************
     */
    public static final String BOOKAUDIO_TABLE = "BookAudioMy";// 本地绘本记录
    /**
     * Rows here are matched by ubid alone when saved through addBookDiySingle. They are read back
     * either by ubid or by bookid.
     */
    public static final String BOOKDIYSINGLE_TABLE = "BookDiySingleGet";// 看
    public static final String THEMESPIC_TABLE = "ThemesPicGet";// 请求换肤图片

    /**
     * Public and shared by every query and save method. Each of them overwrites it with the handle
     * it opens and closes that handle before returning, so between calls it refers to the most
     * recently closed database.
     */
    public SQLiteDatabase sqLiteDatabase;
    /**
     * When the stored version of an existing file is lower than this, SQLiteOpenHelper calls
     * onUpgrade with both numbers. Raising it needs a matching case there, because onUpgrade
     * chooses its steps by the new number alone.
     */
    private static final int DB_VERSION = 2;
    /**
     * A relative name, so SQLiteOpenHelper places it in the app's database directory. The whole
     * schema lives in this one file.
     */
    private static final String DB_DATABASE_FILE_NAME = "galvetor.mec.db";
    /**
     * Created on the first getInstance call and kept for the life of the process. No shown code
     * resets it.
     */
    private static DBHelper mInstance = null;

    /**
     * Private so that instances come only from getInstance. The helper keeps
     * MyApplication.mApplicationContext to open the file later, so that context must already be
     * set when getInstance first runs. Passing null as the cursor factory selects the default
     * cursors.
     */
    private DBHelper() {
        super(MyApplication.mApplicationContext, DB_DATABASE_FILE_NAME, null,
                DB_VERSION);
    }

    /**
     * Synchronized, so two threads racing on the first call still get one shared helper. Later
     * calls only return the stored instance.
     */
    public synchronized static DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper();
        }
        return mInstance;
    }

    /**
     * Runs only when the database file does not exist yet. It builds the version-1 tables and then
     * the version-2 ones, so a new install ends at DB_VERSION without onUpgrade being called. None
     * of the save methods supply id, so each "id Integer primary key" becomes SQLite's rowid and
     * is numbered automatically.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ULog.i(TAG, "onCreate", "onCreate");
        // SQLite gives varchar(20) columns text affinity and does not cut stored values to 20
        // characters, so longer URLs or lists still fit in these columns.
        db.execSQL("create table Rcommend(id Integer primary key,uid varchar(20),indexs Integer,recommend_id Integer,"
                + "cid Integer,cost Integer,ios_order_id Integer,is_locked varchar(20),pic varchar(20),"
                + "title varchar(20),mold_id Integer,stars Integer,scores varchar(20))");
        db.execSQL("create table CatRcommendGet(id Integer primary key,uid varchar(20),indexs Integer,recommend_id "
                + "Integer,age Integer,content_type Integer,title varchar(20))");
        db.execSQL("create table BookRankGet(id Integer primary key,uid varchar(20),bookid varchar(20),page varchar(20),"
                + "user_rank varchar(20),user_scores varchar(20))");
        db.execSQL("create table AllRank(id Integer primary key,muid varchar(20),bookid varchar(20),page varchar(20),"
                + "avatar varchar(20),goods Integer,ids varchar(20),is_gooded Integer,nickname varchar(20),scores "
                + "varchar(20),ubid varchar(20),uid varchar(20))");
        db.execSQL("create table BookMyCatGet(id Integer primary key,uid Integer,local_pid varchar(20),cid "
                + "varchar(20),title varchar(20),pic varchar(20),type varchar(20),parent_id varchar(20),level varchar"
                + "(20),organ_id varchar(20),order_num varchar(20),updated_at varchar(20),deleted_at varchar(20),red_bot "
                + "varchar(20))");
        db.execSQL("create table WordsListWithStatus(id Integer primary key,uid varchar(20),local_cid varchar(20)"
                + ",indexs Integer,cid varchar(20),cost varchar(20),ios_order_id varchar(20),is_locked varchar(20)"
                + ",pic varchar(20),stars varchar(20),title varchar(20),wordsid varchar(20))");
        db.execSQL("create table BookMyBookGet(id Integer primary key,local_cid varchar(20),indexs Integer,ubid varchar"
                + "(20),uid varchar(20),bookid varchar(20),cid varchar(20),updated_at varchar(20),pic varchar(20),title"
                + " varchar(20),scores Integer)");
        db.execSQL("create table BookMyReviewGet(id Integer primary key,key varchar(20),wordid Integer,word varchar(20)"
                + ",image varchar(20),audio varchar(20),structs varchar(20),updated_at varchar(20),deleted_at varchar"
                + "(20))");
        db.execSQL("create table MovieListWithStatus(id Integer primary key,local_cid varchar(20),indexs Integer,cid "
                + "varchar(20),cost varchar(20),ios_order_id varchar(20),is_locked varchar(20),movieid varchar(20),pic "
                + "varchar(20),title varchar(20))");
        db.execSQL("create table BookListWithScoreGet(id Integer primary key,uid varchar(20),local_cid varchar(20)"
                + ",indexs Integer,bookid varchar(20),cid varchar(20),cost varchar(20),ios_order_id varchar(20),is_locked"
                + " varchar(20),pic varchar(20),scores varchar(20),stars varchar(20),title varchar(20))");
        db.execSQL("create table CatMainGet(id Integer primary key,cid varchar(20),title varchar(20),pic varchar(20),"
                + "type varchar(20),parent_id varchar(20),level varchar(20),organ_id varchar(20),order_num varchar(20)"
                + ",updated_at varchar(20),deleted_at varchar(20))");
        db.execSQL("create table CatSubGet(id Integer primary key,pid varchar(20),cid varchar(20),title varchar(20)"
                + ",pic varchar(20),type varchar(20),parent_id varchar(20),level varchar(20),organ_id varchar(20),order_num varchar(20)"
                + ",updated_at varchar(20),deleted_at varchar(20))");
        db.execSQL("create table BookHasGet(id Integer primary key,cid varchar(20),bookid varchar(20),cost varchar(20),title varchar(20)"
                + ",pic varchar(20),images varchar(20),audios varchar(20),local_audios varchar(20),"
                + "texts varchar(20),updated_at varchar(20),deleted_at varchar(20))");
        db.execSQL("create table BookDiyPost(id Integer primary key,cid varchar(20),bookid varchar(20)"
                + ",scores varchar(20),stars varchar(20),diy_audios varchar(20),diy_scores varchar(20))");
        db.execSQL("create table MovieHasGet(id Integer primary key,movieid varchar(20),cid varchar(20)"
                + ",cost varchar(20),title varchar(20),pic varchar(20),letv_uv varchar(20),video_url varchar(20),local_path "
                + "varchar(20),order_num varchar(20),updated_at varchar(20),deleted_at varchar(20))");

        // One row holds the fields of a words set (wordsid, words, order_num) next to the fields
        // of a single word (wordid, word, image, audio, structs). The word-level timestamps go to
        // updated_ats and deleted_ats, apart from updated_at and deleted_at.
        db.execSQL("create table WordHasGet(id Integer primary key,cid varchar(20),wordsid varchar(20)"
                + ",cost varchar(20),title varchar(20),pic varchar(20),words varchar(20),order_num varchar(20),updated_at "
                + "varchar(20),deleted_at varchar(20),wordid varchar(20),word varchar(20),image varchar(20),audio varchar"
                + "(20),structs varchar(20),updated_ats varchar(20),deleted_ats varchar(20))");

        // uid, bookid and currentPage are Integer columns, and addBookAudio matches on all three,
        // so the table keeps at most one row per user, book and page when saves go through that
        // method.
        db.execSQL("create table BookAudioMy(id Integer primary key,uid Integer,bookid Integer,currentPage "
                + "Integer,audioName varchar(20),isCompleted varchar(20),score varchar(20))");

        // goods, rank and uid are Integer columns and are read back with getInt. The other columns
        // are read as strings, ubid included, although ubid is the save key.
        db.execSQL("create table BookDiySingleGet(id Integer primary key,bookid varchar(20),cid varchar(20),diy_audio "
                + "varchar(20),goods Integer,images "
                + "varchar(20),nickname varchar(20),pic varchar(20),rank Integer,stars varchar(20),texts "
                + "varchar(20),title varchar(20),ubid varchar(20),uid Integer,updated_at varchar(20))");
        db.execSQL("create table ThemesPicGet(id Integer primary key,level2_bg varchar(20),level3_bg varchar(20)"
                + ",login_bg varchar(20),login_logo varchar(20),main_bg varchar(20),recommend_bg varchar(20))");
        // A fresh file never reaches onUpgrade, so the version-2 tables have to be created here.
        // Without this call a new install would lack every Vbook table and both bookshelf tables.
        onUpgrade2(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion appears only in this log line. It plays no part in choosing the upgrade
        // steps.
        ULog.i(TAG, "onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Dispatches on the target version only. An upgrade to 2 runs onUpgrade2, and any other
        // newVersion value leaves the schema untouched. Existing version-1 tables are kept as they
        // are, not dropped or rebuilt.
        switch (newVersion) {
            case 2:
                onUpgrade2(db);
                break;
        }
    }

    /**
     * Every statement uses "if not exists", so running this from onCreate and from onUpgrade never
     * fails on a table that is already there. For the same reason, changing a column list here
     * does not alter a table that an earlier run already created.
     */
    private void onUpgrade2(SQLiteDatabase db) {
        //视频列表
        db.execSQL("create table if not exists VbookListwithstatusGet(id Integer primary key,uid Integer,age_level"
                + " Integer,cid Integer,cost Integer,ios_order_id Integer,is_locked varchar(20),"
                + "pic varchar(20),title varchar(20),vbid Integer)");

        //推荐列表
        db.execSQL("create table if not exists VbookRecommendGet(id Integer primary key,uid Integer," +
                "cid Integer,title varchar(20),order_num Integer)");

        //视频详情
        db.execSQL("create table if not exists VbookHasGet(id Integer primary key,uid Integer,vbid Integer,"
                + "cid Integer,cost Integer,order_num Integer,title varchar(20),is_recommend Integer,desc varchar(20),"
                + "pic varchar(20),images varchar(20),videos varchar(20),age_level Integer,updated_at Integer"
                + ",created_at Integer,deleted_at Integer)");

        //看看他们的作品/观看他们的作品
        db.execSQL("create table if not exists VbookRecommendRand(id Integer primary key,uid Integer,age_level"
                + " Integer,cid Integer,cost Integer,ios_order_id Integer,is_locked varchar(20)," +
                "pic varchar(20),title varchar(20),vbid Integer)");

        //分类
        db.execSQL("create table if not exists CatSubGetV2(id Integer primary key,cid varchar(20),title varchar(20),"
                + "pic varchar(20),type varchar(20),parent_id varchar(20),level varchar(20),organ_id varchar(20),"
                + "order_num varchar(20),updated_at varchar(20),deleted_at varchar(20),red_bot varchar(20))");

        //绘本书架
        db.execSQL("create table if not exists BookMybook(id Integer primary key,ubid Integer,uid Integer,bookid "
                + "Integer,cid "
                + "Integer,pcid Integer,updated_at Integer,pic varchar(20),"
                + "title varchar(20),"
                + "scores Integer,rank Integer)");

        //视频书架
        db.execSQL("create table if not exists VbookBookcaseList(id Integer primary key,uid Integer,vbid Integer,"
                + "cid Integer,cost Integer,order_num Integer,title varchar(20),is_recommend Integer,desc varchar(20),"
                + "pic varchar(20),images varchar(20),videos varchar(20),age_level Integer,updated_at Integer,"
                + "created_at varchar(20),deleted_at Integer)");
    }

    /**
     * Returns SQLiteOpenHelper's cached database without closing it, so the caller owns the close.
     * The query and save methods below close that same cached instance when they finish.
     */
    public SQLiteDatabase getReade() {
        return this.getReadableDatabase();
    }

    /**
     * Like getReade, but opens the database for writing. The handle is again the helper's shared
     * cached instance.
     */
    public SQLiteDatabase getWrite() {
        return this.getWritableDatabase();
    }

    /**
     * 更具cid和wordsid查询数据库
     */
    public ArrayList<WordsHas_Get> wordsHasQueryDataByWhere(String name[]) {
        // The returned list is always a new list and never null. It stays empty when no row
        // matches, or when the query throws before the first row is read.
        ArrayList<WordsHas_Get> models = new ArrayList<WordsHas_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            // name must hold exactly two values, cid first and wordsid second, to fill the two
            // placeholders in that order. For example {"3", "7"} selects the rows with cid 3 and
            // wordsid 7.
            cursor = sqLiteDatabase.rawQuery("select * from " + WORDSHASGET_TABLE
                    + " WHERE cid=? and wordsid =? ", name);
            if (cursor != null) {
                // The count is used only for the log line. The loop below relies on moveToNext
                // alone.
                int size = cursor.getCount();
                Log.i(TAG, "cursorsize:" + size);
                // A new cursor sits before the first row, so moveToNext both advances and tells
                // when the rows run out. One bean is built per matching row.
                while (cursor.moveToNext()) {
                    WordsHas_Get model = new WordsHas_Get();
                    model.setWordsid(cursor.getString(cursor
                            .getColumnIndex("wordsid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setWords(cursor
                            .getString(cursor.getColumnIndex("words")));
                    model.setOrder_num(cursor.getString(cursor
                            .getColumnIndex("order_num")));
                    model.setUpdated_at(cursor.getString(cursor
                            .getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor
                            .getColumnIndex("deleted_at")));
                    model.setWordid(cursor.getString(cursor
                            .getColumnIndex("wordid")));
                    model.setWord(cursor.getString(cursor
                            .getColumnIndex("word")));
                    model.setImage(cursor.getString(cursor
                            .getColumnIndex("image")));
                    model.setAudio(cursor.getString(cursor
                            .getColumnIndex("audio")));
                    model.setStructs(cursor.getString(cursor
                            .getColumnIndex("structs")));
                    model.setUpdated_ats(cursor.getString(cursor
                            .getColumnIndex("updated_ats")));
                    model.setDeleted_ats(cursor.getString(cursor
                            .getColumnIndex("deleted_ats")));
                    models.add(model);
                }
            }

        } catch (Exception e) {
            // Any failure while querying or reading columns is printed and swallowed. The method
            // then returns whatever beans were added before the failure, so callers cannot tell an
            // error from a short result.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Closed only after the cursor is closed in the finally block above. If this close is
        // skipped, the handle stays open in the shared field.
        sqLiteDatabase.close();
        return models;
    }

    /**
     * 更具age查询数据库
     */
    public ArrayList<VbookListWithStatus_Get> wordsHasQueryDataByWhereAge(String name[]) {
        // Reads the video list table VbookListwithstatusGet, not the words table. The name array
        // must hold a single value, the age level.
        ArrayList<VbookListWithStatus_Get> models = new ArrayList<VbookListWithStatus_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            // age_level is an Integer column, so SQLite applies numeric affinity to the bound
            // text. A value of "2" therefore still matches a stored 2.
            cursor = sqLiteDatabase.rawQuery("select * from " + VBOOKLISTWITHSTATUS_TABLE
                    + " WHERE age_level=?", name);
            if (cursor != null) {
                int size = cursor.getCount();
                Log.i(TAG, "cursorsize:" + size);
                while (cursor.moveToNext()) {
                    VbookListWithStatus_Get model = new VbookListWithStatus_Get();
                    // These columns are read with getInt, which gives 0 for a NULL value in SQLite
                    // cursors. A missing number reads the same as a stored zero.
                    model.setAge_level(cursor.getInt(cursor.getColumnIndex("age_level")));
                    model.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                    model.setIos_order_id(cursor.getInt(cursor.getColumnIndex("ios_order_id")));
                    model.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setVbid(cursor.getInt(cursor.getColumnIndex("vbid")));
                    models.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return models;
    }

    /**
     * 增加数据
     */
    public boolean addWordsHas(WordsHas_Get model) {
        // Saves by the pair (cid, wordsid). If no row has that pair, the method inserts a new row.
        // If rows exist, it rewrites every column of all of them with the bean's values. It
        // returns true only if the write touched at least one row.
        System.out.println("ADDname:WordHasGet");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        // Both key values are turned into text for binding. The same two values, in the same
        // order, are bound again for the update's WHERE clause below.
        String[] args = {String.valueOf(model.getCid()),
                String.valueOf(model.getWordsid())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + WORDSHASGET_TABLE + " WHERE cid=? and wordsid=?", args);

            // size counts how many rows share the key. If the query throws, size stays 0 and the
            // method goes on to insert.
            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Holds every column except id, so an update replaces the whole row's content and leaves
        // only its rowid as it was.
        ContentValues args2 = new ContentValues();
        args2.put("wordsid", model.getWordsid());
        args2.put("cid", model.getCid());
        args2.put("cost", model.getCost());
        args2.put("title", model.getTitle());
        args2.put("pic", model.getPic());
        args2.put("words", model.getWords());
        args2.put("order_num", model.getOrder_num());
        args2.put("updated_at", model.getUpdated_at());
        args2.put("deleted_at", model.getDeleted_at());
        args2.put("wordid", model.getWordid());
        args2.put("word", model.getWord());
        args2.put("image", model.getImage());
        args2.put("audio", model.getAudio());
        args2.put("structs", model.getStructs());
        args2.put("updated_ats", model.getUpdated_ats());
        args2.put("deleted_ats", model.getDeleted_ats());

        // Example: first save with cid 3 and wordsid 7 finds size 0 and inserts. A second save
        // with the same pair finds size 1 and updates that row instead of adding another.
        if (size > 0) {
            String binfo[] = {String.valueOf(model.getCid()),
                    String.valueOf(model.getWordsid())};
            // update returns the number of rows changed. Any positive count counts as success,
            // even when several rows share the key.
            if (sqLiteDatabase.update(WORDSHASGET_TABLE, args2,
                    " cid=? and wordsid=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            // insert returns the new rowid, or -1 on failure. Rowids assigned here start at 1, so
            // a value above 0 means the row was written.
            if (sqLiteDatabase.insert(WORDSHASGET_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }
    // ****************************影片************************************************

    /**
     * 更具cid和movieid查询数据库
     */
    public ArrayList<MovieHas_Get> movieHasQueryDataByWhere(String name[]) {
        // Same pattern as wordsHasQueryDataByWhere, but name holds {cid, movieid} in that order,
        // and the rows come from MovieHasGet.
        ArrayList<MovieHas_Get> models = new ArrayList<MovieHas_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + MOVIEHASGET_TABLE
                    + " WHERE cid=? and movieid =? ", name);
            if (cursor != null) {
                int size = cursor.getCount();
                Log.i(TAG, "cursorsize:" + size);
                while (cursor.moveToNext()) {
                    MovieHas_Get model = new MovieHas_Get();
                    model.setMovieid(cursor.getString(cursor
                            .getColumnIndex("movieid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setLetv_uv(cursor
                            .getString(cursor.getColumnIndex("letv_uv")));
                    model.setVideo_url(cursor.getString(cursor
                            .getColumnIndex("video_url")));
                    model.setLocal_path(cursor.getString(cursor
                            .getColumnIndex("local_path")));
                    model.setOrder_num(cursor.getString(cursor
                            .getColumnIndex("order_num")));
                    model.setUpdated_at(cursor.getString(cursor
                            .getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor
                            .getColumnIndex("deleted_at")));
                    models.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return models;
    }

    /**
     * 增加数据
     */
    public boolean addMovieHas(MovieHas_Get model) {
        // Saves a movie by the pair (cid, movieid). It updates every matching row or inserts one
        // new row, with the same success rule as addWordsHas.
        System.out.println("ADDname:MovieHasGet");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        String[] args = {String.valueOf(model.getCid()),
                String.valueOf(model.getMovieid())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + MOVIEHASGET_TABLE + " WHERE cid=? and movieid=?", args);

            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues args2 = new ContentValues();
        args2.put("movieid", model.getMovieid());
        args2.put("cid", model.getCid());
        args2.put("cost", model.getCost());
        args2.put("title", model.getTitle());
        args2.put("pic", model.getPic());
        args2.put("letv_uv", model.getLetv_uv());
        args2.put("video_url", model.getVideo_url());
        args2.put("local_path", model.getLocal_path());
        args2.put("order_num", model.getOrder_num());
        args2.put("updated_at", model.getUpdated_at());
        args2.put("deleted_at", model.getDeleted_at());

        if (size > 0) {
            String binfo[] = {String.valueOf(model.getCid()),
                    String.valueOf(model.getMovieid())};
            if (sqLiteDatabase.update(MOVIEHASGET_TABLE, args2,
                    " cid=? and movieid=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            if (sqLiteDatabase.insert(MOVIEHASGET_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }

    //增加数据
    public boolean addVbookHas(VbookHas_Get model) {
        // Saves a video-book detail row by the pair (cid, vbid). It updates all matching rows or
        // inserts one, returning true when at least one row was written.
        System.out.println("ADDname:VbookHasGet");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        // uid is not part of this key. A row saved earlier under another user therefore matches
        // too, and is rewritten with the current uid.
        String[] args = {String.valueOf(model.getCid()),
                String.valueOf(model.getVbid())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + VBOOKHAS_TABLE + " WHERE cid=? and vbid=?", args);

            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues args2 = new ContentValues();
        // uid comes from MyApplication.uid, not from the bean, so every save stamps the value
        // current at call time.
        args2.put("uid", MyApplication.uid);
        args2.put("vbid", model.getVbid());
        args2.put("cid", model.getCid());
        args2.put("cost", model.getCost());
        args2.put("order_num", model.getOrder_num());
        args2.put("title", model.getTitle());
        args2.put("is_recommend", model.getIs_recommend());
        args2.put("desc", model.getDesc());
        args2.put("pic", model.getPic());
        args2.put("images", model.getImages());
        args2.put("videos", model.getVideos());
        args2.put("age_level", model.getAge_level());
        args2.put("updated_at", model.getUpdated_at());
        args2.put("created_at", model.getCreated_at());
        args2.put("deleted_at", model.getDeleted_at());

        if (size > 0) {
            String binfo[] = {String.valueOf(model.getCid()),
                    String.valueOf(model.getVbid())};
            if (sqLiteDatabase.update(VBOOKHAS_TABLE, args2,
                    " cid=? and vbid=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            if (sqLiteDatabase.insert(VBOOKHAS_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }

    // ****************************绘本************************************************

    /**
     * 增加单个绘本数据
     */
    public boolean AddBookHas(BookSingle_Get model) {
        // Saves a picture book by the pair (cid, bookid). It updates every matching row or inserts
        // one, and returns true when the write touched a row.
        System.out.println("ADDname:BookHasGet");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        String args[] = {String.valueOf(model.getCid()),
                String.valueOf(model.getBookid())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + BOOKHASGET_TABLE + " WHERE cid=? and bookid=?", args);

            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues args2 = new ContentValues();
        args2.put("bookid", model.getBookid());
        args2.put("cid", model.getCid());
        args2.put("cost", model.getCost());
        args2.put("title", model.getTitle());
        args2.put("pic", model.getPic());
        args2.put("images", model.getImages());
        args2.put("audios", model.getAudios());
        args2.put("local_audios", model.getLocal_audios());
        args2.put("texts", model.getTexts());
        args2.put("updated_at", model.getUpdated_at());
        args2.put("deleted_at", model.getDeleted_at());

        if (size > 0) {
            String binfo[] = {String.valueOf(model.getCid()),
                    String.valueOf(model.getBookid())};
            if (sqLiteDatabase.update(BOOKHASGET_TABLE, args2,
                    " cid=? and bookid=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            if (sqLiteDatabase.insert(BOOKHASGET_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }

    /**
     * 根据bookid查询单个绘本数据
     */
    public ArrayList<BookSingle_Get> BookHasQueryDataByWhere(String bookid[]) {
        // The lookup uses bookid alone, while AddBookHas keys on cid and bookid together. The same
        // bookid saved under two cids therefore comes back as two beans. bookid must be a
        // one-element array.
        ArrayList<BookSingle_Get> models = new ArrayList<BookSingle_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            // bookid is a varchar column, so the match is a text comparison, and the bound value
            // has to be written exactly as it was stored.
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + BOOKHASGET_TABLE + " WHERE bookid =?", bookid);

            if (cursor != null) {
                int size = cursor.getCount();
                Log.i(TAG, "cursorsize:" + size);
                while (cursor.moveToNext()) {
                    BookSingle_Get model = new BookSingle_Get();
                    model.setBookid(cursor.getString(cursor
                            .getColumnIndex("bookid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setImages(cursor.getString(cursor
                            .getColumnIndex("images")));
                    model.setAudios(cursor.getString(cursor
                            .getColumnIndex("audios")));
                    model.setLocal_audios(cursor.getString(cursor
                            .getColumnIndex("local_audios")));
                    model.setTexts(cursor.getString(cursor.getColumnIndex("texts")));
                    model.setUpdated_at(cursor.getString(cursor
                            .getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor
                            .getColumnIndex("deleted_at")));
                    models.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return models;
    }

    /*
     * ****************************本地看************************************
     */

    /**
     * 插入数据
     */
    public boolean addBookAudio(BookAudio model) {
        // Keeps one recording record per (uid, bookid, currentPage). Saving page 4 of book 12 for
        // user 5 twice updates the first row rather than adding a second one.
        System.out.println("ADDname:BookAudioMy");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        // All three key values become text for binding. The Integer columns apply numeric affinity
        // to them, so "12" still matches a stored 12.
        String[] args = {String.valueOf(model.getUid()),
                String.valueOf(model.getBookid()),
                String.valueOf(model.getCurrentPage())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + BOOKAUDIO_TABLE
                    + " WHERE uid=? and bookid=? and currentPage=? ", args);

            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues args2 = new ContentValues();
        args2.put("uid", model.getUid());
        args2.put("bookid", model.getBookid());
        args2.put("currentPage", model.getCurrentPage());
        args2.put("audioName", model.getAudioName());
        args2.put("isCompleted", model.getIsCompleted());
        args2.put("score", model.getScore());
        if (size > 0) {
            String binfo[] = {String.valueOf(model.getUid()),
                    String.valueOf(model.getBookid()),
                    String.valueOf(model.getCurrentPage())};
            if (sqLiteDatabase.update(BOOKAUDIO_TABLE, args2,
                    " uid=? and bookid=? and currentPage=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            if (sqLiteDatabase.insert(BOOKAUDIO_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }

    /**
     * 更具uid和bookid查询数据库
     */

    public ArrayList<BookAudio> bookAudioQueryDataByWhere(String uid,
                                                          String bookid) {
        // Returns every page record for one user and book, in the order SQLite yields the rows,
        // since the query has no ORDER BY clause.
        ArrayList<BookAudio> models = new ArrayList<BookAudio>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        String[] args = {String.valueOf(uid), String.valueOf(bookid)};
        // SQLiteOpenHelper hands back its cached open database, so this second call yields the
        // same handle, and it is closed once at the end.
        sqLiteDatabase = this.getReadableDatabase();
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + BOOKAUDIO_TABLE + " WHERE uid=? and bookid=?", args);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookAudio model = new BookAudio();
                    model.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    model.setBookid(cursor.getInt(cursor
                            .getColumnIndex("bookid")));
                    model.setCurrentPage(cursor.getInt(cursor
                            .getColumnIndex("currentPage")));
                    model.setAudioName(cursor.getString(cursor
                            .getColumnIndex("audioName")));
                    model.setScore(cursor.getString(cursor
                            .getColumnIndex("score")));
                    model.setIsCompleted(cursor.getString(cursor
                            .getColumnIndex("isCompleted")));
                    models.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return models;
    }

    /*
     * ****************************看************************************
	 */
    /**
     * 插入数据
     */
    public boolean addBookDiySingle(BookDiySingle_Get model) {
        // Saves a user-made book by ubid alone. Any existing rows with that ubid are overwritten
        // with all of the bean's columns. Otherwise one new row is inserted.
        System.out.println("ADDname:BookDiySingleGet");
        boolean IsSuccess = false;
        sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        int size = 0;
        // If ubid is null in the bean, the value bound here becomes the text "null".
        String[] args = {String.valueOf(model.getUbid())};
        try {
            cursor = sqLiteDatabase.rawQuery("select * from "
                    + BOOKDIYSINGLE_TABLE + " WHERE ubid=? ", args);

            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues args2 = new ContentValues();
        args2.put("bookid", model.getBookid());
        args2.put("cid", model.getCid());
        args2.put("diy_audio", model.getDiy_audio());
        args2.put("goods", model.getGoods());
        args2.put("images", model.getImages());
        args2.put("nickname", model.getNickname());
        args2.put("pic", model.getPic());
        args2.put("rank", model.getRank());
        args2.put("stars", model.getStars());
        args2.put("texts", model.getTexts());
        args2.put("title", model.getTitle());
        args2.put("ubid", model.getUbid());
        args2.put("uid", model.getUid());
        args2.put("updated_at", model.getUpdated_at());
        if (size > 0) {
            String binfo[] = {String.valueOf(model.getUbid())};
            if (sqLiteDatabase.update(BOOKDIYSINGLE_TABLE, args2,
                    " ubid=? ", binfo) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        } else {
            if (sqLiteDatabase.insert(BOOKDIYSINGLE_TABLE, null, args2) > 0) {
                IsSuccess = true;
            } else {
                IsSuccess = false;
            }
        }
        sqLiteDatabase.close();
        return IsSuccess;
    }

    /**
     * 更具ubid查询数据库
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ArrayList<BookDiySingle_Get> bookDiySingleQueryDataByWhere(String ubid[]) {
        // With a null array, every row of BookDiySingleGet is returned. Otherwise ubid must be a
        // one-element array holding the ubid to match.
        ArrayList<BookDiySingle_Get> models = new ArrayList<BookDiySingle_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            if (ubid == null) {
                // The three-argument rawQuery takes a CancellationSignal, here none. That overload
                // first appeared in Jelly Bean, which is what the TargetApi annotation covers.
                cursor = sqLiteDatabase.rawQuery("select * from " + BOOKDIYSINGLE_TABLE, null, null);
            } else {
                // Returns the same cached handle already held, so it changes nothing about what is
                // closed at the end.
                sqLiteDatabase = this.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("select * from " + BOOKDIYSINGLE_TABLE + " WHERE ubid=? ", ubid);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookDiySingle_Get model = new BookDiySingle_Get();
                    model.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setDiy_audio(cursor.getString(cursor.getColumnIndex("diy_audio")));
                    model.setGoods(cursor.getInt(cursor.getColumnIndex("goods")));
                    model.setImages(cursor.getString(cursor.getColumnIndex("images")));
                    model.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                    model.setStars(cursor.getString(cursor.getColumnIndex("stars")));
                    model.setTexts(cursor.getString(cursor.getColumnIndex("texts")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setUbid(cursor.getString(cursor.getColumnIndex("ubid")));
                    model.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    model.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    models.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return models;
    }

    /**
     * 更具bookid查询数据库
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ArrayList<BookDiySingle_Get> bookDiySingleQueryDataByWhereBookId(String bookid[]) {
        // Same as bookDiySingleQueryDataByWhere except for the filter column. A null array returns
        // all rows, and a one-element array matches on bookid, which can return several users'
        // books.
        ArrayList<BookDiySingle_Get> models = new ArrayList<BookDiySingle_Get>();
        Cursor cursor = null;
        sqLiteDatabase = this.getReadableDatabase();
        try {
            // The null check is what separates "all rows" from a filtered read. An empty array
            // would instead reach the placeholder query with no value to bind, and the resulting
            // exception would be caught below.
            if (bookid == null) {
                cursor = sqLiteDatabase.rawQuery("select * from " + BOOKDIYSINGLE_TABLE, null, null);
            } else {
                sqLiteDatabase = this.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("select * from " + BOOKDIYSINGLE_TABLE + " WHERE bookid=? ", bookid);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookDiySingle_Get model = new BookDiySingle_Get();
                    model.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setDiy_audio(cursor.getString(cursor.getColumnIndex("diy_audio")));
                    model.setGoods(cursor.getInt(cursor.getColumnIndex("goods")));
                    model.setImages(cursor.getString(cursor.getColumnIndex("images")));
                    model.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                    model.setStars(cursor.getString(cursor.getColumnIndex("stars")));
                    model.setTexts(cursor.getString(cursor.getColumnIndex("texts")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setUbid(cursor.getString(cursor.getColumnIndex("ubid")));
                    model.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    model.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    models.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Closed after the cursor, as in the other readers. The caller gets the list built so far
        // even when reading failed partway.
        sqLiteDatabase.close();
        return models;
    }
}
