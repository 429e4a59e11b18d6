/*
 * Decides where the app starts, based on the user record read from SharedPreferencesUtils. A
 * missing record, token or username opens the login screen. If nickname, birthday and avatar are
 * all filled in, the main category screen opens; otherwise the profile screen opens. Both of those
 * two routes first copy the record, uid and token into MyApplication's static fields. Every route
 * finishes this activity right after starting the next one, so it never stays on the back stack.
 */
package cn.galvetor.mec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/**
 * 根据SharedPreferences中保存的用户信息，决定跳转到登录界面、用户信息界面还是主界面
 */
public class FirstActivity extends AppCompatActivity {

    String TAG="FirstActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        AppManager.getAppManager().addActivity(this);


        UserInfos basicInfo = SharedPreferencesUtils.getInstance().getUserBasics();

        // The null test comes first so that the getter calls after it never run on a null record.
        if (SharedPreferencesUtils.getInstance().getUserBasics() == null ||
                TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getUserBasics().getToken()) ||
                TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getUserBasics().getUsername())) {

            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else if(!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getUserBasics().getNickname())
                &&!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getUserBasics().getBirthday())
                &&!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getUserBasics().getAvatar()))
        {

            Intent intent = new Intent(this, SixCategoryActivitys.class);
            MyApplication.basicInfos =basicInfo;
            // Concatenating with "" turns whatever getUid returns into its string form.
            MyApplication.uid = "" + basicInfo.getUid();
            MyApplication.token = basicInfo.getToken();
            startActivity(intent);
            finish();


        }
        else {
            // Reached when a token and username exist but at least one of nickname, birthday or
            // avatar is empty.
            MyApplication.basicInfos =basicInfo;
            MyApplication.uid = "" + basicInfo.getUid();
            MyApplication.token = basicInfo.getToken();

            startActivity(new Intent(getApplicationContext(), UserActivity.class));
            finish();
        }






    }
    @Override
    protected void onResume() {

        super.onResume();
        CommonUtils.muteAudioFocus(FirstActivity.this, true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the AppManager list it joined in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }
}
