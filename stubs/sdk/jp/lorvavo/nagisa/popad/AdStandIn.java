/*
 * show puts up an alert titled 広告 naming the kind; onClosed runs on any dismissal, including back
 * or outside taps. createBanner gives a grey text view at least 50dp high.
 */
package jp.lorvavo.nagisa.popad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the maker's ad SDK (banner, pop-up, exit and exchange ads), which is not served
 * anywhere. It shows plain placeholders and loads or sends nothing.
 */
public class AdStandIn {
    private final Activity mActivity;
    private final String mKind;

    /** @param kind which ad this stands in for; shown in its dialog */
    public AdStandIn(Activity activity, String kind) {
        mActivity = activity;
        mKind = kind;
    }

    /** A dialog in place of the ad; onClosed (may be null) runs when it is closed, however. */
    public void show(final Runnable onClosed) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("広告")
                .setMessage(mKind + " (スタンドイン)")
                .setPositiveButton("閉じる", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        dialog.show();
    }

    /** A grey banner with the word 広告 in place of a banner ad. */
    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("広告");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }
}
