package com.dortetro.apps.alarm.configuration;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.Ringtone;

import com.dortetro.apps.habbittracker.db.AppDatabase;
import com.dortetro.apps.habbittracker.pojos.AlarmData;
import com.dortetro.apps.habbittracker.utils.Constants;
import com.dortetro.apps.habbittracker.utils.StoreUserData;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class AlarmApplication extends Application {

    // Public field and getter: Kotlin callers use both AlarmApplication.instance and AlarmApplication.getInstance()
    public static AlarmApplication instance;

    private final List<AlarmioListener> listeners = new ArrayList<>();
    private Ringtone currentRingtone;

    public interface AlarmioListener {
        void onAlarmsChanged();
    }

    public static AlarmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ReActiveAndroid.init(this, AppDatabase.class);
        AlarmInjection.startAlarmKoin(this);
    }

    public void addListener(AlarmioListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AlarmioListener listener) {
        listeners.remove(listener);
    }

    public void onAlarmsChanged() {
        for (AlarmioListener listener : listeners) {
            listener.onAlarmsChanged();
        }
    }

    public boolean isPremiumVersion() {
        return new StoreUserData(this).getBoolean(Constants.INSTANCE.getKEY_IS_PREMIUM());
    }

    // The reminders of the older kind
    public List<AlarmData> getAlarms() {
        return Select.from(AlarmData.class).fetch();
    }

    public void removeAllAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (AlarmData alarm : getAlarms()) {
            alarm.setEnabled(this, alarmManager, false);
            alarm.delete();
        }
    }

    public void playRingtone(Ringtone ringtone) {
        stopCurrentSound();
        currentRingtone = ringtone;
        ringtone.play();
    }

    public void stopCurrentSound() {
        if (currentRingtone != null) {
            currentRingtone.stop();
            currentRingtone = null;
        }
    }

    // Sounds are played only as Ringtones (playRingtone), never as streams
    public boolean isPlayingStream(String url) {
        return false;
    }
}
