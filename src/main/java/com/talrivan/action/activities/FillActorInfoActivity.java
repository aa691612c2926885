/*
 * First sign-up step: logs the analytics event "enter_sex" on entry, then opens
 * FillActorInfoStep2Activity with the tapped gender as the "gender" extra.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FillActorInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView male;
    private ImageView female;

    /**
     * These values travel as the gender extra; step 2 defaults to MALE and treats any value other
     * than 0 as female.
     */
    public static final int MALE=0;
    public static final int FEMALE=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_actor_info);
        initTitlebar(R.string.fill_actor_info,false);
        male=(ImageView)findViewById(R.id.icon_actor_male);
        female=(ImageView)findViewById(R.id.icon_actor_female);
        male.setOnClickListener(this);
        female.setOnClickListener(this);

        MobclickAgent.onEvent(this, "enter_sex");


    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_actor_male:
                next(MALE);
                break;
            case R.id.icon_actor_female:
                next(FEMALE);
                break;
        }
    }

    /**
     * This screen is not finished, so going back from step 2 returns here to choose again.
     */
    private void next(int gender) {
        Intent intent=new Intent(this,FillActorInfoStep2Activity.class);
        intent.putExtra("gender",gender);
        startActivity(intent);
    }
}
