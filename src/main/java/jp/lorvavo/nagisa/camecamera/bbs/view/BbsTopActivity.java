/*
 * Hosts the bulletin-board top screen: a SmoothScrollViewPager with five fragment tabs fed by
 * BbsTabPagerAdapter, a footer RadioGroup that switches the first four, and an action-bar post
 * button. onCreate sets up the database manager, the tabs, the footer listener, a one-time user id
 * initialization, the upload tutorial and the footer ad, in that order. The post button puts a
 * gallery pick behind a terms agreement, and the picked image goes to ImagePreviewActivity in
 * post-preview mode. The list adapter calls seeSomebodyPersonalPost to jump to the own-posts tab,
 * or to load another user into the last tab and show it.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.advertise.AdBaseActivity;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsDbManager;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsTopUploadTutorial;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessInitialize;
import jp.lorvavo.nagisa.camecamera.bbs.view.customView.SmoothScrollViewPager;
import jp.lorvavo.nagisa.camecamera.bbs.view.impl.BbsTopThreadFragmentLegend;
import jp.lorvavo.nagisa.camecamera.bbs.view.impl.BbsTopThreadFragmentNewPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.impl.BbsTopThreadFragmentPresonalPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.impl.BbsTopThreadFragmentRanking;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.preview.ImagePreviewActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 掲示板トップ画面アクティビティ
 *
 */
public class BbsTopActivity extends AdBaseActivity {
    /**
     * Holds the tab order built in onCreate; seeSomebodyPersonalPost also uses it to replace the
     * arguments of tab 4.
     */
    BbsTabPagerAdapter tabAdapter;
    private SmoothScrollViewPager pager = null;
    private BbsTopUploadTutorial mUploadTutorial;
    /**
     * Created in onCreate on the UI thread; startTabAnimation posts to it, so it must exist before
     * the footer listener can fire.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不確定プログレス表示を有効化
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // setContentView comes after requestWindowFeature because the platform accepts window
        // features only before content is set; the list adapter toggles the indeterminate progress
        // enabled here while images bind.
        setContentView(R.layout.activity_bbs_top_thread);
        handler = new Handler();

        // ActionBarの設定
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.bbs_title);
        // The database manager is set up before the pager and its fragments are created, and
        // before any list row that reads and saves posts through it can be bound.
        BbsDbManager.setUp(this);

        pager = (SmoothScrollViewPager) findViewById(R.id.tab_view_pager);
        tabAdapter = new BbsTabPagerAdapter(this, pager);
        // Pages are indexed by the order of the addTab calls below: 0 new posts, 1 ranking, 2
        // legend, 3 own posts, 4 another user's posts; the index constants in the footer listener
        // and seeSomebodyPersonalPost depend on that order.
        pager.setAdapter(tabAdapter);

        // 新着タブ
        Bundle defaultPageBundle = new Bundle();
        // Only the new-posts tab gets the is_default flag; the other tabs start with null
        // arguments.
        defaultPageBundle.putBoolean("is_default", true);
        tabAdapter.addTab(actionBar.newTab(), BbsTopThreadFragmentNewPost.class, defaultPageBundle);

        // ランキング
        tabAdapter.addTab(actionBar.newTab(), BbsTopThreadFragmentRanking.class, null);

        //遺産
        tabAdapter.addTab(actionBar.newTab(), BbsTopThreadFragmentLegend.class, null);

        // 個人の投稿
        tabAdapter.addTab(actionBar.newTab(), BbsTopThreadFragmentPresonalPost.class, null);

        // 他人を見る
        tabAdapter.addTab(actionBar.newTab(), BbsTopThreadFragmentPresonalPost.class, null);

        // フッターのタブ設定
        RadioGroup list = (RadioGroup)findViewById(R.id.select_search_or_added);
        // Footer buttons list1 to list4 map to pages 0 to 3; page 4 has no footer button and is
        // reached only through seeSomebodyPersonalPost. Any other checked id runs the animation
        // but leaves the page unchanged.
        list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // The animation is posted to the handler instead of started directly, so it runs
                // on a later pass of the UI message loop, after this check-change callback
                // returns.
                startTabAnimation(checkedId);

                if (checkedId == R.id.list1) {
                    pager.setCurrentItem(0);
                } else if( checkedId == R.id.list2) {
                    pager.setCurrentItem(1);
                } else if( checkedId == R.id.list3) {
                    pager.setCurrentItem(2);
                } else if( checkedId == R.id.list4) {
                    pager.setCurrentItem(3);
                }
            }
        });

        // ユーザーIDを未取得の場合、取得
        String userId = Utils.getBbsUserIdFromPref(this);
        // isEmpty treats both null and "" as missing. Initialization is started only when no user
        // id is stored (a start_up that never answered leaves only the UUID), and runs
        // asynchronously.
        if(StringUtils.isEmpty(userId)) {
            BbsApiAccessInitialize accesser = new BbsApiAccessInitialize(getApplicationContext());
            accesser.execute();
        }

        // The tutorial is set up only after the content view and pager exist, because
        // initializeTutorial looks up the window content view and the touch-blocker layout.
        initializeTutorial();
        initFooterAd();
    }

    /**
     * タブ切替選択状態アニメーション起動
     * @param resId
     */
    private void startTabAnimation(final int resId) {
        // The view is looked up inside the posted runnable, so the id is resolved when it runs;
        // resId must name a view in this layout, since findViewById returns null otherwise.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(resId);
                // アニメーションセット
                v.startAnimation(AnimationUtils.loadAnimation(BbsTopActivity.this, R.anim.bbs_tab_selected));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen instead of starting a parent
            // activity.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.bbs_post);

        // The base-class button becomes the item's action view, and both the button click and the
        // item click run the same agreement check, so posting behaves the same whether the bar
        // shows the custom view or the plain item.
        Button btn = getActionMenuItemButton(R.string.bbs_post);
        item.setActionView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing stores the permission and opens the gallery at once; reading the terms
                // opens BbsAgreementActivity without picking an image; cancel only dismisses the
                // dialog.
                if( !Utils.isAgreementPermitted(BbsTopActivity.this)) {
                    // 同意したことがない場合は同意を求めるダイアログをオープン
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BbsTopActivity.this);
                    // ダイアログの設定
                    alertDialogBuilder.setMessage(R.string.bbsuploader_ask_user_policy_message);
                    alertDialogBuilder.setPositiveButton(
                        R.string.bbsuploader_ask_user_policy_agree,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog, int which) {
                                // ユーザが同意することを保存する
                                Utils.setPermitted(BbsTopActivity.this);
                                sendGarelly();
                            }
                        });
                    alertDialogBuilder.setNeutralButton(
                        R.string.bbsuploader_ask_user_policy_read,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which) {
                                // 規約設定画面に遷移
                                Intent intent = new Intent(
                                    BbsTopActivity.this,
                                    BbsAgreementActivity.class);
                                startActivity(intent);
                            }
                        });

                    alertDialogBuilder.setNegativeButton(
                        R.string.bbsuploader_ask_user_policy_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog, int which) {}
                        });

                    // ダイアログの表示
                    alertDialogBuilder.show();
                } else {
                    // 許諾済みであればギャラリーを開く (すでにユーザの規約同意済み)
                    sendGarelly();
                }
            }
        });

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if( !Utils.isAgreementPermitted(BbsTopActivity.this)) {
                    // 同意したことがない場合は同意を求めるダイアログをオープン
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BbsTopActivity.this);
                    // ダイアログの設定
                    alertDialogBuilder.setMessage(R.string.bbsuploader_ask_user_policy_message);
                    alertDialogBuilder.setPositiveButton(
                        R.string.bbsuploader_ask_user_policy_agree,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog, int which) {
                                // ユーザが同意することを保存する
                                Utils.setPermitted(BbsTopActivity.this);
                                sendGarelly();
                            }
                        });
                    alertDialogBuilder.setNeutralButton(
                        R.string.bbsuploader_ask_user_policy_read,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which) {
                                // 規約設定画面に遷移
                                Intent intent = new Intent(
                                    BbsTopActivity.this,
                                    BbsAgreementActivity.class);
                                startActivity(intent);
                            }
                        });
                    alertDialogBuilder.setNegativeButton(
                        R.string.bbsuploader_ask_user_policy_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog, int which) {}
                        });
                    // ダイアログの表示
                    alertDialogBuilder.show();
                } else {
                    // 許諾済みであればギャラリーを開く
                    // (すでにユーザの規約同意済み)
                    sendGarelly();
                }
                // Returning false lets the click continue to onOptionsItemSelected, where it
                // reaches the default branch.
                return false;
            }

        });
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ギャラリーを開く
     */
    private void sendGarelly() {
        // An implicit ACTION_GET_CONTENT for any image type lets the user choose among installed
        // pickers; request code 0 is not checked in onActivityResult.
        Intent intent = new Intent();
        // Intentのタイプを画像に指定
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // アクティビティを起動
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult (int requestCode, int statusCode, Intent data) {

        // 実際にデータが受け取れたかを判定
        if(null != data){
            // 投稿形式の修正
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.setData(data.getData());
            intent.putExtra("preview_mode", ImagePreviewActivity.PreviewMode.POST_PREVIEW);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, statusCode, data);
    }

    /**
     * チュートリアルを生成
     */
    private void initializeTutorial() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        mUploadTutorial = new BbsTopUploadTutorial(this, contentView);
        // show is called on every launch, before the first-launch check decides whether the touch
        // blocker is wired up.
        mUploadTutorial.show(1000);

        // The touch blocker sits over the content while the tutorial is visible, which is only on
        // the first launch.
        if (!mUploadTutorial.isFirstLaunched()) {
            return;
        }
        // The blocker layout is made focusable so it takes the touches meant for the content
        // beneath it.
        View dummyTouchBlockObj = findViewById(R.id.layout_dummy_touch_block);
        dummyTouchBlockObj.setFocusable(true);
        dummyTouchBlockObj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The first touch-down on the blocker hides the tutorial with 400 and sets
                        // the blocker to GONE, so later touches reach the content. Returning true
                        // consumes that down event so it does not also reach the view underneath;
                        // other actions return false.
                        mUploadTutorial.hide(400);
                        View dummyView = findViewById(R.id.layout_dummy_touch_block);
                        dummyView.setFocusable(false);
                        dummyView.setVisibility(View.GONE);

                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }
        });
    }

    /**
     * 指定ユーザの投稿一覧タブを表示する
     * @param userId
     */
    public void seeSomebodyPersonalPost(String userId) {
        // The bundle carries the user id only for tab 4. Example: tapping one's own name switches
        // to page 3, while another name replaces tab 4's arguments with that id and switches to
        // page 4.
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        String myUserId = Utils.getBbsUserIdFromPref(this);
        // equals is called on the stored user id, so the stored id must be non-null here.
        if( myUserId.equals(userId) ) {
            pager.setCurrentItem(3);
        } else {
            tabAdapter.setTabInfo(4, b);
            pager.setCurrentItem(4);
        }
    }
}
