/*
 * Settings screen with a night-mode switch and an entry to the password-change screen. The
 * switch's state lives in the "isNight" preference, which it reads on open and writes on every
 * change. A change also sets the app-wide default night mode and reapplies it to this screen at
 * once.
 */
package com.sytanix.baoying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;

import book.utils.SharedPreferencesUtil;

/** Settings: night mode (the "isNight" preference MyApplication reads at start) and changing the password. */
public class SetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        MyApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.titie)).setText("设置");
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.set_modifyPwdLat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this, ModifyPasswordactivity.class));
            }
        });
        Switch nightSwitch = (Switch) findViewById(R.id.set_nightSwitch);
        // The saved state is set before the listener is attached, so opening the screen does not
        // fire a change.
        nightSwitch.setChecked(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved first, so the choice survives even if reapplying the theme below recreates
                // this activity.
                SharedPreferencesUtil.getInstance().putBoolean("isNight", isChecked);
                // Sets the process-wide default that later activities are created with.
                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                // Reapplies day or night to this already-running activity right away.
                getDelegate().applyDayNight();
            }
        });
    }
}
