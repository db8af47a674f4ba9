/*
 * Binds BbsPostStruct posts into thread_list_item rows for the board tabs, reusing recycled rows
 * through a ViewHolder kept in each row's tag. Each bind caches the post through BbsDbManager,
 * shows the author with an underline that opens that user's posts in BbsTopActivity, and picks a
 * delete or report button depending on whether the post belongs to the stored user id. A rating
 * change is sent to the server, applied to the in-memory post and saved locally before the list
 * redraws. Images load through a Volley ImageLoader on the shared queue and cache from
 * BbsContentsManager. The activity passed in must be a BbsTopActivity, because author clicks cast
 * it.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.BbsContentsManager;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsDbManager;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsTopRatingTutorial;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessDeletePost;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessRating;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessSendReport;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.common.VolleyImageCache;

import org.apache.commons.lang3.StringUtils;

/**
 * 掲示板関連のリスト描画用アダプタ
 */
public class BbsTopListAdapter extends ArrayAdapter<BbsPostStruct> {
    private LayoutInflater inflater;
    /**
     * Rebuilt each time row 0 is bound, so hideTutorial acts on the tutorial of the most recently
     * bound row 0 view.
     */
    BbsTopRatingTutorial mRatingTutorial;
    /**
     * Shared across rows and reassigned on every bind, so it points at the progress bar of the
     * last bound row; the error listener hides it along with the row's own bar.
     */
    private ProgressBar progressBar;
    private String noname;

    /**
     * The activity is kept for dialogs, API calls, preferences and the window progress indicator;
     * the placeholder name for users without a name is read once here.
     */
    public BbsTopListAdapter(Activity activity, int resourceId, ArrayList<BbsPostStruct> posts) {
        super(activity, resourceId, posts);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.noname = activity.getResources().getString(R.string.bbs_user_no_name);
    }

    public void hideTutorial() {
        mRatingTutorial.hide(400);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        // Only a fresh inflate builds a holder; a recycled view reuses the holder from its tag, so
        // every field set below must be reassigned on each bind, or the row would keep showing the
        // previous post.
        if (convertView == null) {
            view = inflater.inflate(R.layout.thread_list_item, null);
            holder = new ViewHolder();
            holder.author = (TextView) view.findViewById(R.id.author);
            holder.trash = (ImageButton) view.findViewById(R.id.bbs_btn_trash);
            holder.rating = (RatingBar) view.findViewById(R.id.ratingbar);
            holder.image = (NetworkImageView) view.findViewById(R.id.networkImageView);
            holder.postSum = (TextView) view.findViewById(R.id.post_sum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //リストの先頭項目にレーティングのチュートリアルを表示する
        if(position == 0) {
            mRatingTutorial = new BbsTopRatingTutorial(activity, view);
            mRatingTutorial.show(1000);

            holder.tutorial = view.findViewById(R.id.layout_tutorial_bbs_rating);
            if(holder.tutorial != null) {
                holder.tutorial.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideTutorial();
                    }
                });
            }
        }

        final BbsPostStruct struct = getItem(position);
        String userName = struct.getUser().getUserName();
        // A null name and an empty name both fall back to the placeholder name.
        if (StringUtils.isEmpty(userName)) {
            userName = noname;
        }

        // The post is saved only when it is not already cached, so repeated binds of the same post
        // do not write it again.
        if (!BbsDbManager.isCachedBbsPost(struct.getContent())) {
            BbsDbManager.savePost(struct.getContent());
        }

        // DBから過去のレーティング値を取得しておく
        BbsDbManager.getBbsPostParameter(struct.getContent());

        // 下線付き
        Spannable text = Spannable.Factory.getInstance().newSpannable(userName);
        UnderlineSpan us = new UnderlineSpan();
        // getSpanFlags on a span that is not yet attached gives 0, so the underline covers the
        // whole name with default flags.
        text.setSpan(us, 0, text.length(), text.getSpanFlags(us));
        holder.author.setText(text, TextView.BufferType.SPANNABLE);

        // 個人投稿を開くリスナ設定
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BbsTopActivity act = (BbsTopActivity) activity;
                act.seeSomebodyPersonalPost(struct.getUser().getUserId());
            }
        });

        // ゴミ箱ボタン/警告ボタン
        if(isSelfPost(struct)) {
            // The holder goes into the button's tag together with the current post, because the
            // two click listeners are shared by all rows and find the post through the clicked
            // view at click time.
            holder.struct = struct;
            holder.trash.setTag(holder);
            holder.trash.setImageResource(R.drawable.bbs_trashbutton);
            holder.trash.setOnClickListener(trashBtnOnClickListener);
        } else {
            holder.struct = struct;
            holder.trash.setTag(holder);
            holder.trash.setImageResource(R.drawable.bbs_warningbutton);
            holder.trash.setOnClickListener(warningBtnOnClickListener);
        }

        // レーティング系
        // ランキング表示用
        holder.postSum.setText("合計 " + struct.getContent().getRatingValSum());

        int ratingVal = struct.getContent().getRatingVal();
        // The tag holds the post so the listener reads the row's current post when it fires.
        // setRating here fires whatever listener the recycled bar still carries, with fromUser
        // false, and that listener ignores it.
        holder.rating.setTag(struct);
        holder.rating.setRating(ratingVal);

        holder.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // 再利用ビューへの値設定による変更は送信しない
                if (!fromUser) {
                    return;
                }
                BbsApiAccessRating api = new BbsApiAccessRating(activity);
                BbsPostStruct struct = (BbsPostStruct) ratingBar.getTag();
                api.setPostId(struct.getContent().getPostId());
                api.setRating(rating);
                api.execute();

                // Example: stars go from 2 to 4, so diff is 2 and the sum grows by 2. The change is
                // taken from the post's own stored stars, and both values are ints, which drops any
                // fractional stars.
                int diffRating =  (int)ratingBar.getRating() - struct.getContent().getRatingVal();

                // アダプター内部でのランキング合計値を変える
                struct.getContent().setRatingValSum(
                        struct.getContent().getRatingValSum() + diffRating);

                // Stored after the difference is taken, since the difference reads the old stored
                // value; the new value is truncated toward zero, and the save then persists both
                // the new rating and the new sum.
                struct.getContent().setRatingVal((int) rating);
                BbsDbManager.savePost(struct.getContent());

                // 表示を更新する
                BbsTopListAdapter.this.notifyDataSetChanged();
            }
        });

        // 画像系
        progressBar = (ProgressBar)view.findViewById(R.id.image_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = BbsContentsManager.getRequestQueue();
        VolleyImageCache imageCache = BbsContentsManager.getImageCache();

        // The window progress is turned on and off around the load call within the same bind, and
        // the image listener turns it off again when a bitmap arrives.
        activity.setProgressBarIndeterminateVisibility(true);
        // A new ImageLoader per row still shares the queue and cache from BbsContentsManager.
        // Images are limited to 300x300. A recycled row drops the request of the post it showed.
        final ImageLoader imageLoader = new ImageLoader(queue, imageCache);
        if (holder.imageRequest != null) holder.imageRequest.cancelRequest();
        holder.imageRequest = imageLoader.get(struct.getContent().getImageUrl(),
                        getImageListener(holder.image, progressBar, R.drawable.bbs_photo_frame), 300, 300);
        // NetworkImageView also loads the same URL through the same loader and cache, alongside
        // the explicit request above.
        holder.image.setImageUrl(struct.getContent().getImageUrl(), imageLoader);
        activity.setProgressBarIndeterminateVisibility(false);

        // 共有ボタン
        holder.struct = struct;
        // The share click asks the loader for the image again; a cached bitmap comes back right
        // away, and only a non-null bitmap is shared, so an image that failed or has not loaded
        // yet shares nothing.
        View shareBtn = view.findViewById(R.id.bbs_btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLoader.get(struct.getContent().getImageUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){}
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null)
                            Utils.shareMedia(activity, response.getBitmap());
                    }
                });
            }
        });
        return view;
    }

    private Activity activity;
    static class ViewHolder {
        TextView author;
        ImageButton trash;
        View warning;
        NetworkImageView image;
        RatingBar rating;
        TextView postSum;
        BbsPostStruct struct;
        View tutorial;
        /**
         * Kept so a recycled row can cancel the request it started for its previous post.
         */
        ImageLoader.ImageContainer imageRequest;
    }

    /**
     * 自分の投稿か否か判断する
     * @param post
     * @return true:自分の投稿の場合 / false:他人の投稿
     */
    private boolean isSelfPost(final BbsPostStruct post) {
        // The stored id is passed to equals as the argument, so a missing stored id makes every
        // post count as another user's.
        String userId = Utils.getBbsUserIdFromPref(activity);
        return post.getUser().getUserId().equals(userId);
    }

    /**
     * 通報ボタン
     */
    private View.OnClickListener warningBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The index picked in the list, 0 to 2 for the three reasons, is passed on as the
            // report type.
            final CharSequence[] reportType = {
                    activity.getText(R.string.bbs_alertdlg_reason01),
                    activity.getText(R.string.bbs_alertdlg_reason02),
                    activity.getText(R.string.bbs_alertdlg_reason03)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.bbs_alertdlg_title_report);
            builder.setItems(reportType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final int type = which;

                    //ダイアログの表示
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setMessage(R.string.bbs_alertdlg_confirmation);
                    alertDialogBuilder.setPositiveButton(R.string.bbs_alertdlg_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The post is read from the button's tag when OK is pressed, not
                                // when the dialog opened. The completion dialog appears right
                                // after the request starts, without waiting for its result.
                                final ViewHolder holder = (ViewHolder) v.getTag();
                                BbsPostStruct struct = holder.struct;
                                final long postId = struct.getContent().getPostId();

                                BbsApiAccessSendReport api = new BbsApiAccessSendReport(activity, postId, type);
                                api.execute();
                                // 完了ダイアログの表示
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setMessage(R.string.bbs_alertdlg_completed);
                                alertDialogBuilder.setPositiveButton(R.string.bbs_alertdlg_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                    alertDialogBuilder.setNegativeButton(R.string.bbs_alertdlg_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    private View.OnClickListener trashBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(R.string.bbs_delete_msg_confirm);
            alertDialogBuilder.setPositiveButton(R.string.bbs_alertdlg_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same tag lookup as reporting. The row is removed from the
                        // adapter only when the delete response listener runs.
                        final ViewHolder holder = (ViewHolder) v.getTag();
                        final BbsPostStruct struct = holder.struct;
                        BbsApiAccessDeletePost api = new BbsApiAccessDeletePost(activity, struct.getContent().getPostId());
                        api.setResponseListener(new Response.Listener<ArrayList<BbsPostStruct>>() {
                            @Override
                            public void onResponse(ArrayList<BbsPostStruct> response) {
                                Utils.showAlertDialog(activity,R.string.bbs_delete_completed);
                                
                                // アダプタ内表示リストから削除
                                remove(struct);
                                notifyDataSetChanged();
                            }
                        });
                        api.execute();
                    }
                });
            // A null negative listener just dismisses the dialog.
            alertDialogBuilder.setNegativeButton(R.string.bbs_alertdlg_cancel, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    };

    /**
     * 画像読み込み用
     * @param view 表示先
     * @param progress 読み込み中表示
     * @param defaultImageResId エラー時の画像
     * @return 画像読み込みリスナ
     */
    private ImageLoader.ImageListener getImageListener(final ImageView view, final ProgressBar progress, final int defaultImageResId) {
        // The returned listener is bound to one row's image view and progress bar.
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // デフォルト画像表示
                if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
                view.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse first with a null bitmap while the request is
                // pending; that call is ignored, so the progress bar keeps spinning until real
                // data arrives.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    view.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    activity.setProgressBarIndeterminateVisibility(false);
                }
            }
        };
    }
}
