/*
 * Removes the local-movie rows tied to a video file path.
 */
package cn.galvetor.mec.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.galvetor.mec.database.DBHelper;

import java.io.File;

public class SystemDAO {

    /**
     * 删除本地视频文件前，删掉影片表里指向它的记录（local_path 存的是文件名）
     */
    public static void deleteVideoFromLocal(Context context, String path) {
        SQLiteDatabase db = DBHelper.getInstance().getWrite();
        // Only the name part of the path is matched: /sdcard/v/a.mp4 matches rows whose local_path
        // is a.mp4.
        db.delete(DBHelper.MOVIEHASGET_TABLE, "local_path=?", new String[]{new File(path).getName()});
        db.close();
    }
}
