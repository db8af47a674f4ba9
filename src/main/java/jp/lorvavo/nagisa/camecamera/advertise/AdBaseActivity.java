package jp.lorvavo.nagisa.camecamera.advertise;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.popad.AdStandIn;

/**
 * 広告を表示する画面の基底クラス。広告SDKはスタンドイン (stubs/) に置き換えてある。
 */
public class AdBaseActivity extends BaseActivity {
    private AdStandIn mBead;
    private AdStandIn mExchanger;

    protected void initAd() {
        initFooterAd();
    }

    /**
     * フッターにバナー広告を置く
     */
    protected void initFooterAd() {
        ViewGroup footer = (ViewGroup) findViewById(R.id.footer_ad_layout);
        if (footer.getChildCount() == 0) {
            footer.addView(AdStandIn.createBanner(this),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void initializeBead() {
        mBead = new AdStandIn(this, "Bead");
    }

    protected void showBead() {
        mBead.show(null);
    }

    protected void initializeExchanger() {
        mExchanger = new AdStandIn(this, "Exchanger");
    }

    /**
     * 交換広告を表示し、閉じられたら onClosed を実行する
     */
    protected void showExchanger(Runnable onClosed) {
        mExchanger.show(onClosed);
    }

    /**
     * 自社広告を表示する。初回起動時は表示しない。
     */
    protected void showNagisaAdAndCheckFirstLaunched() {
        SharedPreferences pref = getSharedPreferences("KameCamera", MODE_PRIVATE);
        if (pref.getBoolean("ad_launched", false)) {
            new AdStandIn(this, "Nagisa").show(null);
        } else {
            pref.edit().putBoolean("ad_launched", true).commit();
        }
    }
}
