package com.dortetro.apps.habbittracker.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortetro.apps.alarm.R;
import com.dortetro.apps.alarm.configuration.AlarmApplication;
import com.dortetro.apps.habbittracker.utils.Constants;
import com.dortetro.apps.habbittracker.utils.StoreUserData;

public class BaseActivity extends AppCompatActivity {

    protected AlarmApplication myApplication;
    private StoreUserData storeUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        storeUserData = new StoreUserData(this);
        setTheme(storeUserData.getBoolean(Constants.INSTANCE.getKEY_IS_DARK_THEME_SELECTED())
                ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public StoreUserData getStoreUserData() {
        return storeUserData;
    }
}
