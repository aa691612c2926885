/*
 * Binds three notification check boxes (new message, voice, shock) to the ActionMessageSetting
 * singleton. Each box starts from the stored value, and each toggle writes the new value back at
 * once, so there is no separate save step.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.message.chat.ActionMessageSetting;

public class ActionSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox newMessage;
    private CheckBox voice;
    private CheckBox shock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitlebar(R.string.settings);
        initViews();
    }

    private void initViews() {
        newMessage = (CheckBox) findViewById(R.id.newMessageNoti);
        voice = (CheckBox) findViewById(R.id.voice_noti);
        shock = (CheckBox) findViewById(R.id.shock_noti);
        // Listeners are attached before the setChecked calls below, so any box whose state changes
        // there also fires onCheckedChanged and writes the same stored value back.
        newMessage.setOnCheckedChangeListener(this);
        voice.setOnCheckedChangeListener(this);
        shock.setOnCheckedChangeListener(this);

        newMessage.setChecked(ActionMessageSetting.getInstance().isNewMessageNotifyOpen());
        voice.setChecked(ActionMessageSetting.getInstance().isVoiceNotifyOpen());
        shock.setChecked(ActionMessageSetting.getInstance().isShockNotifyOpen());

    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // One listener serves all three boxes, dispatched by view id; any other id is ignored.
        switch (view.getId()) {
        case R.id.newMessageNoti:
            ActionMessageSetting.getInstance().setNewMessageNotify(isChecked);
            break;
        case R.id.voice_noti:
            ActionMessageSetting.getInstance().setVoiceNotify(isChecked);
            break;
        case R.id.shock_noti:
            ActionMessageSetting.getInstance().setShockNotify(isChecked);
            break;
        default:
            break;
        }
    }
}
