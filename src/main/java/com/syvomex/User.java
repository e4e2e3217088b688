/*
 * Shows a user agreement screen whose accept button stays disabled until a one-second countdown
 * runs out. The constructor builds the agreement text and sets the countdown to 5, and onCreate
 * shows that text and starts the ticks on the main looper. Each CountdownRunnable tick lowers the
 * shared countdown field and either posts itself again or enables the button. Tapping the enabled
 * button records acceptance in preferences and closes the screen, while the back key exits only on
 * a second press within two seconds.
 */
package com.syvomex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class User extends AppCompatActivity {
    /**
     * Starts at 0, so the first back press always passes the two-second check and only shows the
     * toast.
     */
    private long mExitTime;
    String agreementText;
    private Handler mHandler;
    private Runnable mRunnable;
    int countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("用户协议");
        TextView tv=findViewById(R.id.useragreementTextView1);
        Button btn=findViewById(R.id.useragreementButton1);
        // agreementText and countdown are set in the constructor, which runs before onCreate, so
        // neither is empty or zero here.
        tv.setText(agreementText);
        btn.setEnabled(false);
        btn.setClickable(false);
        btn.setText("已阅读并同意");
        btn.setTextColor(Color.parseColor("#50000000"));
        btn.setBackgroundResource(R.drawable.bg_ash);
        btn.setOnClickListener(new AgreeClickListener());

        mHandler = new Handler(Looper.getMainLooper());
        mRunnable = new CountdownRunnable(btn);
        // With countdown at 5 the label first reads "(5)"; five ticks later it reaches 0, so the
        // button unlocks about five seconds after onCreate.
        btn.setText("已阅读并同意("+countdown+")");
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms of the toast falls to the else branch and closes
            // every activity in the task.
            if ((System.currentTimeMillis() - mExitTime >2000)) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finishAffinity();
                this.moveTaskToBack(true);
            }

        }
        // Returns true for every key, not only back, so all key presses are consumed here.
        return true;
    }

    class AgreeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // commit() writes the flag synchronously before finish(), so the stored acceptance is
            // in place when this screen closes.
            getSharedPreferences("set", Context.MODE_PRIVATE).edit().putBoolean("用户协议", true).commit();
            finish();
        }
    }

    /**
     * Runs on the main looper, so it can touch the button directly; it reposts itself once per
     * second until countdown hits 0.
     */
    class CountdownRunnable implements Runnable {

        private final Button ok;

        @Override
        public void run() {
            int remaining = countdown - 1;
            countdown = remaining;
            // At zero it restores the themed background and white text and returns without
            // reposting, which stops the chain.
            if (countdown == 0) {
                ok.setEnabled(true);
                ok.setClickable(true);
                ok.setText("已阅读并同意");
                ok.setBackgroundResource(R.drawable.bg_theme);
                ok.setTextColor(Color.parseColor("#ffffff"));
                return;
            }
            ok.setTextColor(Color.parseColor("#50000000"));
            ok.setText("已阅读并同意("+countdown+")");
            mHandler.postDelayed(this, 1000);
        }

        CountdownRunnable(Button button) {
            ok = button;
        }
    }

    public User() {
        StringBuffer text = new StringBuffer();
        text.append("【用户协议】\n");
        text.append("\n");
        text.append("一、概述\n");
        text.append("\n");
        text.append("这是关于您下载、安装和使用的“快捷命令”（以下简称“本应用程序”）的用户协议。请您仔细阅读本用户协议，了解我们对您使用本应用的条件和限制。\n");
        text.append("\n");
        text.append("二、相关条款的解释\n");
        text.append("\n");
        text.append("1.1 “本条款”或“本协议”：指本用户协议的全部内容。\n");
        text.append("1.2 “我们”：指开发本应用的方。\n");
        text.append("1.3 “您”：指您点击接受本协议，使用本应用的用户。\n");
        text.append("1.4 “本应用”：指您正在使用的“快捷命令”应用程序名称。\n");
        text.append("\n");
        text.append("三、许可许可证\n");
        text.append("\n");
        text.append("1.4.1 我们授予您一项非独占的、非传递的、免费的许可，允许您在遵循本协议的条款和条件的情况下，使用本应用。\n");
        text.append("1.4.2 您不得将本应用的 LICENSE 文件附加在您修改过的版本上，并将其发布或分发。\n");
        text.append("\n");
        text.append("四、使用条款\n");
        text.append("\n");
        text.append("2.4.1 您应确保在使用本应用时遵守所在国家、地区的法律法规。\n");
        text.append("2.4.2 您不得在本应用上进行任何不法活动，例如侵犯他人名誉权、商业秘密或其他权利的行为。\n");
        text.append("2.4.3 您不得将本应用用于任何害人、害物、违反社会公序良俗的行为。\n");
        text.append("2.4.4 您知悉并接受，我们可能在未事先通知您的情况下，对本应用进行更新或改变。您应确保自行保持最新的应用信息。\n");
        text.append("\n");
        text.append("五、免责声明\n");
        text.append("\n");
        text.append("3.4.1 我们曾尽力确保本应用的良好性能，但我们不提供任何明示或暗示的担保，包括但不限于对适用性、无故障、有效的连接和无侵权行为的担保。\n");
        text.append("3.4.2 我们将不承担在以下情况下的任何责任：\n");
        text.append("1. 因您使用本应用时发生的损失，包括但不限于数据丢失或损坏。\n");
        text.append("2. 因您使用本应用而导致第三方 suffer 损失的情况。\n");
        text.append("3.4.3 本应用可能包含第三方的软硬件、技术、服务、内容或资料等，与此同时，我们对第三方内容所产生的任何损害或争议将不在我们负责之内。\n");
        text.append("\n");
        text.append("六、法律适用\n");
        text.append("\n");
        text.append("6.4.1 本协议的订立、执行及解释及解决与本协议的相关或相关的任何争议，均适用中华人民共和国法律。\n");
        text.append("6.4.2 任何与本协议有关或与本应用服务有关的争议，均应首先通过友好谈判解决。如谈判失败，您与我们均有权向有管辖权的人民法院提起诉讼。\n");
        text.append("\n");
        text.append("七、联系我们\n");
        text.append("\n");
        text.append("您可在任何时候通过以下方式联系我们：\n");
        text.append("\n");
        text.append("电子邮件：[support@mail.example]\n");
        text.append("\n");
        text.append("请您确保在使用本应用时\n");
        text.append("\n");
        text.append("如果您同意以上协议的全部条款，请点击下方“已阅读并同意”按钮");
        agreementText = text.toString();
        countdown = 5;
    }

}
