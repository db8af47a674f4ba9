package jp.lorvavo.nagisa.camecamera.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 名前ごとに初回起動かどうかを記録する
 */
public abstract class CheckLaunchBase {
    private static final String PREFERENCE_NAME = "CheckLaunch";

    private SharedPreferences mPreferences;

    public CheckLaunchBase(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    protected boolean innerIsFirstLaunched(String name) {
        return !mPreferences.getBoolean(name, false);
    }

    protected void innerLaunch(String name) {
        mPreferences.edit().putBoolean(name, true).commit();
    }

    protected void innerReset(String name) {
        mPreferences.edit().remove(name).commit();
    }

    public abstract void launch();

    public abstract void reset();

    public abstract boolean isFirstLaunched();
}
