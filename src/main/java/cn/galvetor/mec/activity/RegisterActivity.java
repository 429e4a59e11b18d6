/*
 * Registers a new account with a phone number, an SMS verification code and a password, and loads
 * themed logo and background images from the server. Requesting a code posts the phone number to
 * "/v1/register/checkcode". On success, that reply's "data" is kept in map1 and a 60-second
 * countdown disables the code button. Creating the account hashes the typed code with a fixed
 * prefix and compares the result to map1's "data" before posting to "/v1/register", so a code must
 * have been fetched first. A successful registration is parsed into map2 and copied into a
 * UserInfos. That object is stored in MyApplication and in SharedPreferences, and then
 * UserActivity is opened.
 */
package cn.galvetor.mec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfos;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * list1 and map1 hold the parsed verification-code reply. list2 and map2 hold the parsed
     * registration reply.
     */
    private List<Map<Object, Object>> list1 = new ArrayList<Map<Object, Object>>();
    private List<Map<Object, Object>> list2 = new ArrayList<Map<Object, Object>>();
    /**
     * These maps are reused across requests: each parse overwrites their keys, and the same map
     * object is appended to its list again.
     */
    private Map<Object, Object> map1 = new HashMap<Object, Object>();
    private Map<Object, Object> map2 = new HashMap<Object, Object>();
    private EditText editTextName, editTextPwd, editTextYz;
    /**
     * Created on each successful code request and cancelled in onDestroy.
     */
    private GuessCountDownTimer mc;
    private TextView button_getCode, textView_btn;
    private ImageView imageView_m;
    private Intent intent = new Intent();
    private View bg_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        //设置为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        // These views are looked up before loadThemes, because its asynchronous callback draws
        // into them.
        bg_login = findViewById(R.id.bg_login);
        imageView_m = (ImageView) findViewById(R.id.imageView_m);
        loadThemes();
        initView();
    }

    private void initView() {
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextYz = (EditText) findViewById(R.id.editTextYz);
        button_getCode = (TextView) findViewById(R.id.button_getCode);

        textView_btn = (TextView) findViewById(R.id.textView_btn);
        textView_btn.setOnClickListener(this);
        // Html.fromHtml renders the agreement link text underlined.
        textView_btn.setText(Html.fromHtml("<u>《用户使用协议》</u>"));
        textView_btn.setTextSize(15);
    }

    @Override
    protected void onResume() {
        // Landscape is requested only when it is not already set, so resuming in landscape does
        // not request it again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, including ids that fall through to default.
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
        switch (v.getId()) {
            case R.id.button_creat: //创建账户
                // The emptiness checks do not trim, so whitespace-only input passes here. The
                // password length check below does trim.
                if (!TextUtils.isEmpty(editTextName.getText())
                        && !TextUtils.isEmpty(editTextPwd.getText())
                        && !TextUtils.isEmpty(editTextYz.getText())) {
                    // For example, "abc12 " trims to 5 characters and is rejected, while "abc123 "
                    // trims to 6 and passes. The untrimmed text is what gets sent.
                    if (editTextPwd.getText().toString().trim().length() < 6) {
                        Toast.makeText(getApplicationContext(), "密码至少为6位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If no code has been fetched, map1 has no "data" and the check fails, so the
                    // "wrong code" toast is shown.
                    if (encrypt()) {
                        upData();
                    } else {
                        Toast.makeText(getApplicationContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "用户名、验证码、密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_return:
                finish();
                break;
            case R.id.button_getCode:
                // Only the phone number is needed to request a code.
                if (TextUtils.isEmpty(editTextName.getText())) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
                break;
            case R.id.textView_btn:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        RequestParams params = new RequestParams();
        params.put("tele", editTextName.getText());

        HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/register/checkcode", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int status, JSONObject response) {
                // On 2001, the reply is parsed into map1 before the countdown starts, so encrypt()
                // can compare against its "data".
                if (status == 2001) {
                    String jsonString = response.toString();
                    if (jsonString != null) {
                        list1 = jsonStringToListGetCode(jsonString);
                    }
                    // The timer runs for 60 seconds with a tick every second. Each tick shows
                    // whole seconds left by integer division: for example, 42999 ms shows "42秒".
                    mc = new GuessCountDownTimer(60000, 1000);
                    mc.start();
                    Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
                } else if (status == 2002) {
                    String message = null;
                    try {
                        // A missing "message" key throws JSONException, and no toast is shown.
                        message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (status == 2003) {
                    String message = null;
                    try {
                        message = response.getString("message").toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });


    }

    private void upData() {
        RequestParams params = new RequestParams();
        params.put("tele", editTextName.getText());
        params.put("password", editTextPwd.getText());
        params.put("code", editTextYz.getText());
        // "platform" and "device" are sent as fixed values.
        params.put("platform", "2");
        params.put("device", "000000");
        HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/register", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int status, JSONObject response) {
                if (status == 2001) {
                    String jsonString = response.toString();
                    if (jsonString != null) {
                        // The UserInfos below is filled from the map2 field, not from the returned
                        // list.
                        list2 = jsonStringToListUpData(jsonString);
                    }

                    UserInfos basicInfo = new UserInfos();
                    // If parsing stopped before a key was stored, get returns null and toString
                    // throws NullPointerException.
                    basicInfo.setUid(map2.get("uid").toString());
                    basicInfo.setUsername(map2.get("username").toString());
                    basicInfo.setNickname(map2.get("nickname").toString());
                    basicInfo.setAvatar(map2.get("avatar").toString());
                    basicInfo.setBirthday(map2.get("birthday").toString());
                    basicInfo.setStars(map2.get("stars").toString());
                    basicInfo.setToken(map2.get("token").toString());
                    basicInfo.setLast_login_at(map2.get("last_login_at").toString());
                    basicInfo.setLast_login_platform(map2.get("last_login_platform").toString());
                    basicInfo.setCreated_at(map2.get("created_at").toString());
                    basicInfo.setUpdated_at(map2.get("updated_at").toString());
                    basicInfo.setDeleted_at(map2.get("deleted_at").toString());
                    // The password typed by the user is stored in the UserInfos and persisted
                    // along with it by putUserBasics.
                    basicInfo.setPassword(editTextPwd.getText().toString());
                    // Makes the new account's details available to the rest of the app through a
                    // static field.
                    MyApplication.basicInfos = basicInfo;
                    SharedPreferencesUtils.getInstance().putUserBasics(basicInfo);
                    intent.setClass(getApplicationContext(), UserActivity.class);
                    startActivity(intent);
                } else if (status == 2002) {
                    String message = null;
                    try {
                        message = response.getString("message").toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (status == 2003) {
                    String message = null;
                    try {
                        message = response.getString("message").toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Copies status and message into map2, and on status 2001 copies every user field from "data".
     * getInt coerces a numeric string, so "2001" and 2001 both match the Integer 2001 in the check
     * below.
     */
    private List<Map<Object, Object>> jsonStringToListUpData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            map2.put("status", jsonObject.getInt("status"));
            map2.put("message", jsonObject.getString("message"));

            if (map2.get("status").equals(2001)) {
                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                map2.put("uid", jsonObject_data.getString("uid"));
                map2.put("username", jsonObject_data.getString("username"));
                map2.put("nickname", jsonObject_data.getString("nickname"));
                map2.put("avatar", jsonObject_data.getString("avatar"));
                map2.put("birthday", jsonObject_data.getString("birthday"));
                map2.put("stars", jsonObject_data.getString("stars"));
                map2.put("token", jsonObject_data.getString("token"));
                map2.put("last_login_at", jsonObject_data.getString("last_login_at"));
                map2.put("last_login_platform", jsonObject_data.getString("last_login_platform"));
                map2.put("created_at", jsonObject_data.getString("created_at"));
                map2.put("updated_at", jsonObject_data.getString("updated_at"));
                map2.put("deleted_at", jsonObject_data.getString("deleted_at"));
                // The token and uid are also published to MyApplication here, before the caller
                // builds the UserInfos.
                MyApplication.token = jsonObject_data.getString("token");
                MyApplication.uid = jsonObject_data.getString("uid");
            }

            // The same map2 object is appended on every call, so the list holds repeated
            // references to one map.
            list2.add(map2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list2;
    }

    /**
     * Copies status and message into map1. Only on status 2001 does it also store "data" as a
     * String, which encrypt() later compares against.
     */
    private List<Map<Object, Object>> jsonStringToListGetCode(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            map1.put("status", jsonObject.getInt("status"));
            map1.put("message", jsonObject.getString("message"));
            if (map1.get("status").equals(2001)) {

                map1.put("data", jsonObject.getString("data"));
            }

            list1.add(map1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list1;
    }

    /**
     * 按服务器规则将输入的验证码MD5加密,与服务器返回的暗文比较
     */
    private boolean encrypt() {
        // The server's hash covers this fixed prefix followed by the typed code, so the local hash
        // must be built in the same order.
        String str = "huhu_fff_";
        String yzmPassword;
        String yz = editTextYz.getText().toString();
        str = str + yz;
        yzmPassword = CommonUtils.string2Md5(str);
        // Plain string equality: the local MD5 text must match the stored value exactly, character
        // for character.
        if (yzmPassword.equals(map1.get("data"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts down the wait before another code can be requested, updating button_getCode on each
     * tick.
     */
    class GuessCountDownTimer extends CountDownTimer {

        public GuessCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is made unclickable on every tick, so repeat requests are blocked for the
            // whole countdown.
            button_getCode.setClickable(false);
            button_getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the label and makes the button clickable again once the countdown ends.
            button_getCode.setText("获取验证码");
            button_getCode.setClickable(true);
        }

    }

    private void loadThemes() {
        // The request is sent with no parameters.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/themes/pic", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int status, JSONObject response) {
                if (status == 2001) { //访问成功
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            // isNull covers both a missing key and a JSON null, and isEmpty covers
                            // an empty string. Either case skips that image.
                            if (!jsonObject.isNull("login_logo") && !TextUtils.isEmpty(jsonObject.getString("login_logo"))) {
                                // The relative path from the server is turned into a loadable URL
                                // by upYunPath before display.
                                String path = CommonUtils.getInstance().upYunPath(jsonObject.getString("login_logo"));
                                ImageUtils.getInstance().displayImage(7, path, imageView_m);
                            }
                            if (!jsonObject.isNull("login_bg") && !TextUtils.isEmpty(jsonObject.getString("login_bg"))) {
                                String path2 = CommonUtils.getInstance().upYunPath(jsonObject.getString("login_bg"));
                                // The background is loaded without a target view, with memory
                                // caching off, disk caching on and RGB_565 pixels (2 bytes each),
                                // then handled in the listener.
                                ImageUtils.getInstance().getmImageLoader().loadImage(path2, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    // View.setBackground needs API 16, which is why these
                                    // annotations cover onLoadingComplete.
                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @SuppressLint("NewApi")
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The loaded bitmap is passed through
                                        // BitmapCompressUtil.comp before it becomes the login
                                        // background.
                                        Bitmap bitmap = BitmapCompressUtil.comp(loadedImage);
                                        bg_login.setBackground(new BitmapDrawable(bitmap));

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
        // Cancelling the timer stops ticks from touching button_getCode after the activity is
        // destroyed.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
