/*
 * Second sign-up step: shows a greeting and image for the gender chosen in step 1, proposes a
 * random nickname and, once the user confirms, registers the device. openLogin builds a device
 * identifier, picks a default avatar address by gender and sends it with the nickname and the push
 * client id. The JSON reply is stored through ActionCache, and MainActivity opens with the stack
 * cleared. The nickname field and gender are the state shared between the random-name and login
 * paths.
 */
package com.talrivan.action.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionInitManger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FillActorInfoStep2Activity extends BaseActivity implements View.OnClickListener{
    private TextView genderText;
    private ImageView genderImage;
    private int gender;
    private Button begin_act;
    private EditText nickname;
    private TextView random_name;
    /**
     * Default avatar addresses: openLogin sends the male one for gender 0 and the female one
     * otherwise.
     */
    private static final String avatar_m="http://avatar-cdn.example/avatar_male";
    private static final String avatar_fem="http://avatar-cdn.example/avatar_female";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_fill_actor_info_2);
        initTitlebar(R.string.fill_actor_info);
        gender=getIntent().getIntExtra("gender",FillActorInfoActivity.MALE);
        genderText=(TextView)findViewById(R.id.actor_gender_text);
        genderImage=(ImageView)findViewById(R.id.actor_gender_image);
        nickname=(EditText)findViewById(R.id.actor_nickname);
        begin_act=(Button)findViewById(R.id.begin_act);
        // 0 is MALE; any other value, not just FEMALE, gets the female text and image.
        if(gender==0){
            genderText.setText(getString(R.string.hello_actor,getString(R.string.winner_man)));
            genderImage.setImageResource(R.drawable.image_actor_male);
        }else{
            genderText.setText(getString(R.string.hello_actor,getString(R.string.winner_feman)));
            genderImage.setImageResource(R.drawable.image_actor_female);
        }
        begin_act.setOnClickListener(this);
        random_name=(TextView)findViewById(R.id.random_name);
        random_name.setOnClickListener(this);

        MobclickAgent.onEvent(this,"enter_nickname");
        // The field is filled with a suggestion at once, so the user can confirm without typing.
        randomName();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.random_name:
                randomName();
                break;
            case R.id.begin_act:
                // Only an empty field is refused; the text is not trimmed, so spaces alone pass.
                if(!TextUtils.isEmpty(nickname.getText().toString())){
                    //注册登录
                    MobclickAgent.onEvent(this,"register_done");
                    openLogin();
                }else{
                    makeToast(R.string.input_actor_name);
                }
                break;
        }
    }

    /**
     * Picks one random adjective and one random name from the lists for the current gender, drops
     * the name's first character and joins the two with the R.string.s text. For example,
     * adjective A with name Nxyz gives A, then the s text, then xyz. Each list must be non-empty,
     * since nextInt(0) throws, and each name needs at least one character. The cursor is placed at
     * the end of the new text.
     */
    private void randomName() {
        String name;
        String adj;
        if(gender==0) {
            List<String> nameMale = ActionInitManger.getInstance().nameRandomManager.getName_male();
            List<String> adjMale = ActionInitManger.getInstance().nameRandomManager.getAdj_male();
            int keyName = new Random().nextInt(nameMale.size());
            int keyAdj = new Random().nextInt(adjMale.size());
             name = nameMale.get(keyName);
             adj = adjMale.get(keyAdj);
        }else{
            List<String> nameFeMale = ActionInitManger.getInstance().nameRandomManager.getName_fem();
            List<String> adjFeMale = ActionInitManger.getInstance().nameRandomManager.getAdj_fem();
            int keyName = new Random().nextInt(nameFeMale.size());
            int keyAdj = new Random().nextInt(adjFeMale.size());
            name = nameFeMale.get(keyName);
            adj = adjFeMale.get(keyAdj);
        }
        String finalName=adj+getString(R.string.s)+name.substring(1,name.length());
        nickname.setText(finalName);
        nickname.setSelection(finalName.length());
    }

    /**
     * Tries identifiers in order: first the telephony device id, then the Wi-Fi MAC address if
     * that call throws or returns null or empty. If the result is still null or empty, it uses
     * Build.SERIAL followed by ANDROID_ID.
     */
    private void openLogin() {
        String divid;
        try {
            divid=((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            WifiManager wifi = (WifiManager)getSystemService (Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            divid=info.getMacAddress();
        }
        if (divid==null||TextUtils.isEmpty(divid)){
            WifiManager wifi = (WifiManager)getSystemService (Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            divid=info.getMacAddress();
        }

        if (divid==null||divid.isEmpty()){
            String SerialNumber = Build.SERIAL;
            String ANDROID_ID = Settings.System.getString(getContentResolver(),Settings.System.ANDROID_ID);
            divid=SerialNumber+ANDROID_ID;
        }
        // Client id from the push SDK, sent with the login request.
        String gid= PushManager.getInstance().getClientid(this);
        ActionApi.openLogin(divid, gender == 0 ? avatar_m : avatar_fem, nickname.getText().toString(), gender, "20151118", gid, new AsynHttpHandler() {
            // The progress display spans the request: it is shown on start and hidden on finish.
            @Override
            public void onStart() {
                showProgress(false);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onSuccess() {

            }

            // Success is handled here, not in onSuccess: the reply is cached first, then
            // MainActivity opens with CLEAR_TOP and this screen finishes.
            @Override
            public void onCallBackOb(JSONObject jsonObject) {
                ActionCache.getInstance().saveIMUandP(jsonObject);
                Intent intent=new Intent(FillActorInfoStep2Activity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            // The failure handler has an empty body, so the user stays here and can press the
            // button again.
            @Override
            public void onFailure(int code) {
            }
        });
    }
}
