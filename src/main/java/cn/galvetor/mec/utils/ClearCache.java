/*
 * Clears locally stored app data on request: SharedPreferences through SharedPreferencesUtils,
 * rows in the app's SQLite tables through DBHelper, image caches through ImageUtils, and the files
 * under a given directory. Each clearing method works on its own and returns a boolean, and
 * callers reach them through the eager singleton returned by getInstance.
 */
package cn.galvetor.mec.utils;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.database.DBHelper;

import java.io.File;

public class ClearCache {
    private static ClearCache clearCache = new ClearCache();

    public static ClearCache getInstance() {
        return clearCache;
    }

    String TAG = "ClearCache";

    /**
     * 清除SharedPreferences本地储存
     * @return boolean
     */
    public boolean clearShareKey() {
        return SharedPreferencesUtils.getInstance().clear();
    }

    /**
     * 递归删除目录，删除成功后重建缓存目录
     * @return boolean
     */
    public boolean deleteDir(File dir) {
        // Children are removed first because File.delete only removes a directory once it is
        // empty; the first child that fails stops the walk and reports false up through every
        // level of the recursion.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    Log.i(TAG, "success" + (success ? false : true));
                    return false;
                }
            }
        }
        // This block runs after every successful delete in the recursion, files included, and the
        // exists checks limit it to re-creating missing cache folders under
        // MyApplication.SystemBasePath, including one that was just deleted.
        if (dir.delete()) {
            File destDir21 = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/" + "cacheMovie/");
            if (!destDir21.exists()) {
                destDir21.mkdirs();
            }
            File destDir22 = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/" + "cacheAudio/");
            if (!destDir22.exists()) {
                destDir22.mkdirs();
            }
            File destDirMyAudio23 = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/" + "cacheAudio/");
            if (!destDirMyAudio23.exists()) {
                destDirMyAudio23.mkdirs();
            }
            File destDirImg24 = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/" + "cacheImg/");
            if (!destDirImg24.exists()) {
                destDirImg24.mkdirs();
            }
        }
        return true;
    }

    /**
     * 清除本地数据库
     * @return boolean
     */
    public boolean clearDatabase() {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();

        // A null where clause makes each delete remove every row while leaving the table itself in
        // place.
        sqLiteDatabase.delete("Rcommend", null, null);
        sqLiteDatabase.delete("CatRcommendGet", null, null);
        sqLiteDatabase.delete("BookRankGet", null, null);
        sqLiteDatabase.delete("AllRank", null, null);
        sqLiteDatabase.delete("BookMyCatGet", null, null);
        sqLiteDatabase.delete("WordsListWithStatus", null, null);
        sqLiteDatabase.delete("BookMyBookGet", null, null);
        sqLiteDatabase.delete("MovieListWithStatus", null, null);
        sqLiteDatabase.delete("BookListWithScoreGet", null, null);
        sqLiteDatabase.delete("CatMainGet", null, null);
        sqLiteDatabase.delete("BookMyReviewGet", null, null);
        sqLiteDatabase.delete("CatSubGet", null, null);
        sqLiteDatabase.delete("BookHasGet", null, null);
        sqLiteDatabase.delete("BookDiyPost", null, null);
        sqLiteDatabase.delete("MovieHasGet", null, null);
        sqLiteDatabase.delete("WordHasGet", null, null);
        sqLiteDatabase.delete("BookDiySingleGet", null, null);

        // The handle from getWrite is closed once all seventeen tables are emptied.
        sqLiteDatabase.close();
        return true;
    }

    /**
     * 清除内存与磁盘图片缓存
     * @return boolean
     */
    public boolean clearImgCache() {
        // The memory cache is cleared before the disk cache, both on the same loader from
        // ImageUtils.
        ImageUtils.getInstance().getmImageLoader().clearMemoryCache();
        ImageUtils.getInstance().getmImageLoader().clearDiskCache();
        return true;
    }
}
