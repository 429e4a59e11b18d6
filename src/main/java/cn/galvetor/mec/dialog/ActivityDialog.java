/*
 * Shows a question from MyRandom and checks the typed answer against that same object. A right
 * answer plays the enter sound, opens ParentsActivity and closes this screen. A wrong one shows an
 * error toast and puts up a new question. Close plays the back sound and finishes.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.ParentsActivity;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.MyRandom;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;

/**
 * 进入家长中心前的验证：显示三个大写数字（如“叁,零,柒”），输入对应的阿拉伯数字（307）才进入
 */
public class ActivityDialog extends Activity implements View.OnClickListener {

    private TextView textQuestion;
    private EditText editAnswer;
    private MyRandom myRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed from AppManager again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_dialog);
        textQuestion = (TextView) findViewById(R.id.activity_dialog_question);
        editAnswer = (EditText) findViewById(R.id.activity_dialog_answer);
        findViewById(R.id.activity_dialog_ok).setOnClickListener(this);
        findViewById(R.id.activity_dialog_close).setOnClickListener(this);
        newQuestion();
    }

    /**
     * MyRandom 每次出题都在原有结果上追加，所以每题用新的对象
     */
    private void newQuestion() {
        myRandom = new MyRandom();
        // The shown question and the later match call must use the same MyRandom, so myRandom is
        // replaced only together with the text.
        textQuestion.setText(myRandom.GetRandom());
        editAnswer.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_dialog_ok:
                // trim keeps leading or trailing spaces from making a right answer fail.
                if (myRandom.match(editAnswer.getText().toString().trim())) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    startActivity(new Intent(this, ParentsActivity.class));
                    // Finishing means Back from the parents' screen does not return to this
                    // question.
                    finish();
                } else {
                    ToastUtils.showToast(R.string.activity_dialog_error);
                    // After a wrong answer the old question is gone, so the same one cannot be
                    // tried again.
                    newQuestion();
                }
                break;
            case R.id.activity_dialog_close:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so it applies again when the user returns to
        // this screen.
        CommonUtils.muteAudioFocus(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
