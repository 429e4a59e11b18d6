/*
 * Runs the settings screen, registering itself with AppManager so that manager's stack can finish
 * it later. Two SwitchView toggles read and write the static flags MyApplication.isSilence and
 * MyApplication.is4GDown, which is how this screen shares state with the rest of the app. Five
 * tappable rows go through one click handler, which either opens another activity or builds a
 * custom dialog for about, cache clearing or logout. Each dialog is shown first and only then
 * given its layout, and its confirm and cancel listeners hold the real work.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.ClearCache;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.SwitchView;
import cn.galvetor.mec.utils.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @ClassName SetActivity
 * @Description 设置页面
 */
public class SetActivity extends Activity implements
        View.OnClickListener, SwitchView.OnStateChangedListener {
    // 返回
    private ImageView btnBack;
    // 背景音乐开关和是否wifi下载开关
    private SwitchView switchView_music,switchView_wifi;
    //修改个人信息 密码 清除缓存 关于我们 退出当前账号
    private RelativeLayout btnUpdateInfo, btnUpdatePassword, btnClean, btnAbout, btnLoginOut;

    /**
     * The order matters: the layout must be inflated before findViewById() can find the views, and
     * the views must exist before setOnClick() attaches listeners, or it would throw a
     * NullPointerException; initView() runs last to show the saved flag values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把当前activity放到栈内进行管理
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_set);
        findViewById();
        setOnClick();
        initView();
    }

    /**
     * 控件初始化
     */
    private void findViewById() {
        // 返回
        btnBack = (ImageView) findViewById(R.id.activity_set_back);
        // Each cast assumes the view with this id in activity_set has exactly this type; a
        // mismatch throws ClassCastException when the screen opens.
        switchView_music = (SwitchView) findViewById(R.id.set_background_music_anim);
        switchView_wifi = (SwitchView) findViewById(R.id.set_download_unwifi_anim);
        btnUpdateInfo = (RelativeLayout) findViewById(R.id.activity_set_update_personinfo);
        btnUpdatePassword = (RelativeLayout) findViewById(R.id.activity_set_password);
        btnClean = (RelativeLayout) findViewById(R.id.activity_set_clean);
        btnAbout = (RelativeLayout) findViewById(R.id.activity_set_about);
        btnLoginOut = (RelativeLayout) findViewById(R.id.activity_set_login_out);

    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        // This activity is the single listener for every row and both switches, so onClick() and
        // toggleToOn()/toggleToOff() tell them apart by view id.
        btnBack.setOnClickListener(this);
        switchView_music.setOnStateChangedListener(this);
        switchView_wifi.setOnStateChangedListener(this);
        btnUpdateInfo.setOnClickListener(this);
        btnUpdatePassword.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initView() {
        //静音和否初始化
        if (!MyApplication.isSilence) {
            // The music switch shows the inverse of the flag: isSilence false gives an opened
            // switch, isSilence true a closed one.
            switchView_music.setOpened(true);
        } else {
            switchView_music.setOpened(false);
        }
        //4G网络下是否可以下载初始化
        if (MyApplication.is4GDown) {
            // Unlike music, the download switch mirrors is4GDown directly, so true gives an opened
            // switch.
            switchView_wifi.setOpened(true);
        } else {
            switchView_wifi.setOpened(false);
        }
    }


    @Override
    public void onClick(View v) {
        // The whole switch is skipped whenever CommonUtils.isOneSecondClick() returns true, so
        // such a click opens no screen or dialog; ids with no case also do nothing.
        if (!CommonUtils.isOneSecondClick()) {
            switch (v.getId()) {
                case R.id.activity_set_back:
                    //添加声效, 返回上个页面
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                    // Finishing goes through AppManager rather than a bare finish() so the
                    // activity also leaves the manager's stack.
                    AppManager.getAppManager().finishActivity(this);
                    break;
                case R.id.activity_set_update_personinfo:
                    //修改自己详细信息
                    startActivity(new Intent(SetActivity.this, UpdateUserInfoActivity.class));
                    break;
                case R.id.activity_set_password:
                    //修改密码
                    startActivity(new Intent(SetActivity.this, StorageChgPassword.class));
                    break;
                case R.id.activity_set_clean:
                    //清除缓存
                    cleanCacheDialog();
                    break;
                case R.id.activity_set_about:
                    //关于我们
                    aboutDialog();
                    break;
                case R.id.activity_set_login_out:
                    //自定义退出提示窗口
                    showExitDialog();
                    break;
            }
        }
    }

    /**
     * 关于我们显示当前版本号
     */
    private void aboutDialog(){
        final AlertDialog cleanCacheDialog = new AlertDialog.Builder(SetActivity.this, R.style.ParentWebDialog).create();
        cleanCacheDialog.show();
        Window window = cleanCacheDialog.getWindow();
        // 注意要在dialog.show()的后面, 否则报错说是没有DecorView
        window.setContentView(R.layout.dialog_loyout_about);
        TextView title = (TextView) window.findViewById(R.id.dialog_about_title);
        //设置自定义字体
        title.setTypeface(CommonUtils.setFontsChild(3));
        // The text comes from getVersion(), so it is either the prefixed version name or the
        // fallback string; it never throws here.
        title.setText(getVersion().toString());
        ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加声效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                cleanCacheDialog.dismiss();
            }
        });
    }

    /**
     * 得到版本号
     */
    public String getVersion(){
        // Asks PackageManager for this app's own package with flags 0 and joins the localized
        // prefix directly to versionName with no separator; any exception, such as the package not
        // being found, is printed and the fallback string is returned instead.
        String versionNameTips;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionNameTips = getString(R.string.activity_parents_version_name_is)+version;

        } catch (Exception e) {
            e.printStackTrace();
            versionNameTips=getString(R.string.can_not_find_version_name);
        }

        return  versionNameTips;
    }

    /**
     * 清除缓存提示
     */
    private void cleanCacheDialog() {
        // Same build, show, then set content pattern as aboutDialog(), but this layout also has a
        // cancel button.
        final AlertDialog cleanCacheDialog = new AlertDialog.Builder(SetActivity.this, R.style.ParentWebDialog).create();
        cleanCacheDialog.show();
        Window window = cleanCacheDialog.getWindow();
        // 注意要在dialog.show()的后面, 否则报错说是没有DecorView
        window.setContentView(R.layout.dialog_loyout_relieve);
        TextView title = (TextView) window.findViewById(R.id.dialog_relieve_title);
        //设置自定义字体
        title.setTypeface(CommonUtils.setFontsChild(3));
        title.setText(R.string.dialog_word_clean_cache);
        ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮, 添加声效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                //在主线程中清除缓存
               //清除SDCARD如下目录下子文件夹
                File destDirMyAudio = new File(MyApplication.SystemBasePath+"/cn.galvetor.mec/");
                // The cleanup runs on the UI thread in a fixed order: image cache, then the shared
                // key, then the whole directory under SystemBasePath, then the database table.
                ClearCache.getInstance().clearImgCache();
                ClearCache.getInstance().clearShareKey();
                ClearCache.getInstance().deleteDir(destDirMyAudio);
                DBHelper dbHelper = DBHelper.getInstance();
                SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
                // Passing null for both whereClause and whereArgs removes every row of
                // BookAudioMy, not just the rows for deleted files.
                sqLiteDatabase.delete("BookAudioMy",null,null);
                sqLiteDatabase.close();
                // The dialog closes and the success toast shows only after all the steps above; if
                // any step throws, neither happens.
                cleanCacheDialog.dismiss();
                ToastUtils.showToast(R.string.text_setting_background_clean_successful);
            }
        });
        ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加声效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                // cancel() rather than dismiss() so that any cancel listener would fire; none is
                // set on this dialog.
                cleanCacheDialog.cancel();
            }
        });
    }

    /**
     * Each case sets its switch's shown state and writes the matching static flag; turning music
     * on means isSilence becomes false. This class changes only the in-memory fields and saves
     * nothing itself.
     */
    @Override
    public void toggleToOn(View view) {
        //两个状态改变时担负的操作
        switch (view.getId()) {
            case R.id.set_background_music_anim:
                switchView_music.setOpened(true);
                MyApplication.isSilence = false;
                break;
            case R.id.set_download_unwifi_anim:
                switchView_wifi.setOpened(true);
                MyApplication.is4GDown = true;
                break;
        }
    }

    /**
     * Mirror of toggleToOn(): turning music off sets isSilence to true, and turning the download
     * switch off sets is4GDown to false.
     */
    @Override
    public void toggleToOff(View view) {
        //两个状态改变时担负的操作
        switch (view.getId()) {
            case R.id.set_background_music_anim:
                switchView_music.setOpened(false);
                MyApplication.isSilence = true;
                break;
            case R.id.set_download_unwifi_anim:
                switchView_wifi.setOpened(false);
                MyApplication.is4GDown = false;
                break;
        }
    }

    /**
     * 退出当前账号
     */
    private void showExitDialog() {
        // Reuses the relieve layout from cleanCacheDialog() and changes only the title text to the
        // logout question.
        final AlertDialog exitDialog = new AlertDialog.Builder(SetActivity.this, R.style.ParentWebDialog).create();
        exitDialog.show();
        Window window = exitDialog.getWindow();
        // 注意要在dialog.show()的后面, 否则报错说是没有DecorView
        window.setContentView(R.layout.dialog_loyout_relieve);
        TextView title = (TextView) window.findViewById(R.id.dialog_relieve_title);
        //设置自定义字体
        title.setTypeface(CommonUtils.setFontsChild(3));
        title.setText(R.string.dialog_word_logout);
        ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮, 添加声效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                // The BookMyReviewGet rows are deleted only once the logout is confirmed.
                DBHelper dbHelper = DBHelper.getInstance();
                SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
                sqLiteDatabase.delete("BookMyReviewGet",null,null);
                // Ends the signed-in profile in the Umeng analytics SDK, so events after this
                // point are no longer tied to the user.
                MobclickAgent.onProfileSignOff();
                // LoginActivity is started before AppExit() is called on this activity, and the
                // listener code keeps running after that call.
                startActivity(new Intent(SetActivity.this, LoginActivity.class));
                AppManager.getAppManager().AppExit(SetActivity.this);
                // Stored user basics are overwritten with a fresh UserInfos holding default field
                // values; this happens after the exit request, followed by dismissing the dialog.
                SharedPreferencesUtils.getInstance().putUserBasics(new UserInfos());
                exitDialog.dismiss();
            }
        });
        ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加声效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                exitDialog.cancel();
            }
        });
    }

    /**
     * 模板方法，当退出这个页面时，堆栈也相应地把这个activity移除
     */
    @Override
    protected void onDestroy() {
        // This covers the ways the screen can close other than the back row, such as the system
        // back key, so the stack entry is still removed.
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
