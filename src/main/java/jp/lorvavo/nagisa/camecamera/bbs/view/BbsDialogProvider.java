package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;

/**
 * 投稿時の確認と完了のダイアログ
 */
public class BbsDialogProvider {

    public interface DialogFinishedCallback {
        void finished();
    }

    private BbsDialogProvider() {}

    /**
     * 投稿してよいか確認し、OKならプログレスを表示して listener を呼ぶ
     */
    public static void showConfirmtDialog(Activity activity, final ProgressDialog progressDialog,
            final View.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bbsuploader_ask_upload_image_title)
                .setPositiveButton(R.string.bbs_alertdlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(R.string.bbs_alertdlg_cancel, null)
                .show();
    }

    /**
     * 投稿完了を伝え、閉じたら callback を呼ぶ
     */
    public static void showCompletedDialog(Activity activity, final DialogFinishedCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bbs_alertdlg_completed)
                .setPositiveButton(R.string.bbs_alertdlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.finished();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
