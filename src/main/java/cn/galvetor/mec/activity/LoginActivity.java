/*
 * Login screen that posts the username and password to /v1/login through HttpUtils. On success it
 * saves the returned user fields to SharedPreferencesUtils and MyApplication's static fields, then
 * opens either UserActivity or SixCategoryActivitys. In parallel it requests /v1/themes/pic and,
 * when URLs come back, replaces the logo image and the screen background. If it is started with
 * the status extra 2003, it clears the stored token and shows a dialog with the passed message.
 * The login button is disabled while a request is in flight, and each result branch turns it back
 * on.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
    private String TAG = "LoginActivity";
    private Button button_login;
    private TextView button_register;
    private TextView textView_forget;
    private EditText editTextName;
    private EditText editTextPwd;
    private ImageView imageView_m ;
    /**
     * Kept as a field so that onDestroy can dismiss the dialog if it is still showing.
     */
    private CustomDialogAlert customDialogAlert;
    /**
     * Root view whose background is replaced by the downloaded theme image.
     */
    private View bg_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flags come first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // These two views are looked up before loadThemes, because its callback writes into them.
        bg_login = findViewById(R.id.bg_login);
        imageView_m = (ImageView) findViewById(R.id.imageView_m);
         //换皮肤
        loadThemes();
        initView();

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, so only an explicit 2003 triggers the dialog
        // path.
        int status = intent.getIntExtra("status",-1);
        Log.i(TAG,"status:"+status);
         if(status==2003){//弹出对话框
             // Blanks the token both in memory and in the saved record, so the stored login no
             // longer carries a token; MyApplication.basicInfos must be non-null here.
             MyApplication.basicInfos.setToken("");
             SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
             String message = intent.getStringExtra("message");
             CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(this);
             builder.setTitle("提示");
             if(message!=null){
                 builder.setMessage(message);
                 Log.i(TAG,"message:"+message);
             }

             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // Dismisses only while the activity is not finishing, so the dialog window is
                     // not touched after the activity has begun to go away.
                     if (dialog!=null && !LoginActivity.this.isFinishing()) {
                         dialog.dismiss();
                     }
                 }
             });

             customDialogAlert = builder.create();
             // Shows the dialog only if the builder returned one and it is not already on screen.
             if (customDialogAlert!=null && !customDialogAlert.isShowing()) {
                 customDialogAlert.show();
             }

         }

    }

    private void initView() {
        // The login button's id is button_find, and onClick switches on that same id.
        button_login = (Button) findViewById(R.id.button_find);
        button_register = (TextView) findViewById(R.id.button_register);
        textView_forget = (TextView) findViewById(R.id.textView_forget);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        button_login.setOnClickListener(this);
        button_register.setOnClickListener(this);
        textView_forget.setOnClickListener(this);

        // Strips forbidden characters from the username as they are typed: slash, backslash,
        // colon, asterisk, question mark, angle brackets, pipe, double quote, newline, tab,
        // period, full-width period and space.
        editTextName.addTextChangedListener(new TextWatcher() {
            String tmp = "";
            String digits = "/\\:*?<>|\"\n\t" +
                    ".。 ";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Keeps the cursor at the end after every change, including the one caused by the
                // filtering setText below.
                editTextName.setSelection(s.length());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Snapshot of the text before the edit, compared in afterTextChanged to detect a
                // real change.
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(tmp)) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < str.length(); i++) {
                        if (digits.indexOf(str.charAt(i)) < 0) {
                            sb.append(str.charAt(i));
                        } else {// 去掉所有非法字符
                            // Shows one toast per rejected character, so pasting three forbidden
                            // characters queues three toasts.
                            Toast.makeText(getApplicationContext(),"禁止输入.。/、\\?<>空格", Toast.LENGTH_SHORT).show();
                        }

                    }
                    tmp = sb.toString();
                    // setText is called only when something was removed, and it re-enters this
                    // watcher. For example, with "ab" typing "." gives str "ab.", which is
                    // filtered to "ab" and set. The re-entry then sees tmp "ab." and str "ab",
                    // filters nothing, finds them equal and stops.
                    if (!tmp.equals(str)) {
                        editTextName.setText(tmp);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Forces landscape orientation before the activity resumes, switching only if it is not
        // already landscape.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横置
        super.onResume();
        CommonUtils.muteAudioFocus(LoginActivity.this, true);
    }
    @Override
    public void onClick(View v) {
        // The enter sound plays for every click handled here, not only for login.
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button_find:
                // Blocks repeated taps while validating or waiting for the server; each outcome
                // below re-enables the button.
                button_login.setClickable(false);
                Log.i("yourlog", "click");
                Log.i("myLogsss", "" + TextUtils.isEmpty(editTextName.getText()));
                Log.i("editTextName", editTextName.getText() + "hhljk");
                // Both fields must be non-empty; otherwise a toast is shown and no request is
                // sent.
                if (TextUtils.isEmpty(editTextName.getText())||TextUtils.isEmpty(editTextPwd.getText())) {
                    Log.i("editTextName", editTextName.getText().toString());
                    Toast.makeText(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                    button_login.setClickable(true);
                } else {
                    judgeNandP();
                }
                break;
            case R.id.button_register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.textView_forget:
                intent.setClass(this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
        }
    }





    public void judgeNandP() {

        RequestParams params = new RequestParams();
        params.put("username", editTextName.getText());
        params.put("password", editTextPwd.getText());
        // platform is sent as the fixed string "2", and device carries the phone model name.
        params.put("platform","2");
        params.put("device", android.os.Build.MODEL);
        HttpUtils.getInstance().serverHttpCallBack(this
                , 0, "/v1/login", params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, JSONObject data) {
                        // 2001 with a body is the success path; any other code or a null body
                        // falls through to the branches below.
                        if (result==2001 && data != null) {
                            try {
                                Log.i("status:", "result:" + result);
                                // Every getString here throws JSONException if a key is missing.
                                // All the keys are read before MyApplication or SharedPreferences
                                // are written, so a missing field leaves both untouched and lands
                                // in the catch.
                                JSONObject jsonObject = data.getJSONObject("data");
                                UserInfos login_post = new UserInfos();
                                login_post.setUid(jsonObject.getString("uid"));
                                login_post.setUsername(jsonObject.getString("username"));
                                login_post.setNickname(jsonObject.getString("nickname"));
                                login_post.setAvatar(jsonObject.getString("avatar"));
                                login_post.setBirthday(jsonObject.getString("birthday"));
                                login_post.setStars(jsonObject.getString("stars"));
                                login_post.setToken(jsonObject.getString("token"));
                                login_post.setLast_login_at(jsonObject.getString("last_login_at"));
                                login_post.setLast_login_platform(jsonObject.getString("last_login_platform"));
                                login_post.setUnionid(jsonObject.getString("unionid"));
                                login_post.setCreated_at(jsonObject.getString("created_at"));
                                login_post.setUpdated_at(jsonObject.getString("updated_at"));
                                login_post.setDeleted_at(jsonObject.getString("deleted_at"));
                                MyApplication.token=jsonObject.getString("token");
                                MyApplication.uid=jsonObject.getString("uid");
                                MyApplication.basicInfos=login_post;
                                // basicInfos was just set to login_post, so the password lands on
                                // that one object, and it is set before the save so the stored
                                // record includes it.
                                MyApplication.basicInfos.setPassword(editTextPwd.getText().toString());
                                login_post.setPassword(editTextPwd.getText().toString());
                                SharedPreferencesUtils.getInstance().putUserBasics(login_post);

                                // These three flags are only logged; routing below uses
                                // TextUtils.isEmpty alone.
                                boolean flag1= MyApplication.basicInfos.getNickname().equals("''");
                                boolean  flag2= MyApplication.basicInfos.getNickname().equals("");
                                boolean flag3= TextUtils.isEmpty(MyApplication.basicInfos.getNickname());
                                Log.i(TAG,"flag1"+flag1+"flag2"+flag2+"flag3"+flag3);

                                // UserActivity opens only when nickname and avatar are both empty.
                                // FirstActivity, by contrast, sends the user to UserActivity if
                                // any of nickname, birthday or avatar is empty. For example,
                                // nickname "Tom" with an empty avatar goes to SixCategoryActivitys
                                // here, but to UserActivity on the next cold start.
                                if(TextUtils.isEmpty(MyApplication.basicInfos.getNickname())
                                        &&TextUtils.isEmpty(MyApplication.basicInfos.getAvatar()))
                                {
                                    startActivity(new Intent(LoginActivity.this , UserActivity.class));

                                }
                                else
                                {
                                    startActivity(new Intent(LoginActivity.this , SixCategoryActivitys.class));
                                }

                                // Reports the signed-in uid to the Umeng analytics account system.
                                MobclickAgent.onProfileSignIn(MyApplication.uid);//登录成功统计一下用户
                                LoginActivity.this.finish();

                                // Re-enabled even after finish(), keeping the rule that every
                                // result path restores the button.
                                button_login.setClickable(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                              button_login.setClickable(true);
                            }
                        }
                        else if (result==2002){
                            try {
                                String message = data.getString("message").toString();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            button_login.setClickable(true);
                        }
                        else if (result==2003){
                            try {
                                String message = data.getString("message").toString();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            button_login.setClickable(true);
                        }else {
                            button_login.setClickable(true);
                        }

                    }
                });

    }

    /**
     * 加载主题
     */
    private void loadThemes() {
        // Theme request with no parameters; failures other than 2001 are ignored, leaving the
        // default images from the layout.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/themes/pic", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject = data.getJSONObject("data");
                        if (jsonObject != null) {
                            // isNull is checked before getString because a JSON null would
                            // otherwise be read as a string; empty values are skipped as well.
                            if (!jsonObject.isNull("login_logo") && !TextUtils.isEmpty(jsonObject.getString("login_logo"))) {
                                 ImageUtils.getInstance().displayImage(7,  CommonUtils.getInstance().upYunPath(jsonObject.getString("login_logo")), imageView_m);
                            }
                            if (!jsonObject.isNull("login_bg") && !TextUtils.isEmpty(jsonObject.getString("login_bg"))) {
                                // The background is cached on disk but not in memory and decoded
                                // as RGB_565, which uses 2 bytes per pixel instead of the 4 of
                                // ARGB_8888, halving its size.
                                ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(jsonObject.getString("login_bg")),
                                        new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            }

                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // The loaded bitmap goes through
                                                // BitmapCompressUtil.comp before becoming the
                                                // background; View.setBackground requires API 16,
                                                // hence the TargetApi annotation above.
                                                bg_login.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // Dismisses a still-visible dialog so it is not left attached to a destroyed activity,
        // then drops the reference.
        if (customDialogAlert!=null && customDialogAlert.isShowing()) {
            customDialogAlert.dismiss();
        }
        customDialogAlert = null;

    }


}
