/*
 * Drives the photo board for the tests. It makes JPEG pictures, posts them through the app's own
 * API classes while waiting on their callbacks, asks the stub server for a user's posts, and reads
 * what BbsTopActivity's pager pages show. Identity lives in preferences: the API classes send the
 * board uuid and user id that Utils stores, so postAsNewUser swaps both and then puts the first
 * user's back. page, pullList, list, posts and shows each build on the previous one. They give
 * null or an empty list while a page is not laid out, which lets them run inside
 * TestSupport.waitFor.
 */
package jp.lorvavo.nagisa.camecamera.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.TestSupport;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccessSendNewPost;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessInitialize;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Photo-board helpers: pictures, posts made through the app's API classes, the board's lists. */
final class Bbs {
    private Bbs() {}

    /**
     * A 200 by 150 picture of one color at JPEG quality 90; tests check for a width of 200 to know
     * that an image came from such a post.
     */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the board and waits until the visit has registered the user. */
    static BbsTopActivity open() {
        BbsTopActivity top = Robolectric.buildActivity(BbsTopActivity.class).setup().get();
        // The board counts as open once a user id is stored, which happens when the registration
        // answer arrives.
        TestSupport.waitFor(() -> !Utils.getBbsUserIdFromPref(top).isEmpty());
        return top;
    }

    static String userId(Context context) {
        return Utils.getBbsUserIdFromPref(context);
    }

    /** Uploads a picture as the stored user through BbsApiAccessSendNewPost; returns its post id. */
    static long post(Context context, int color) throws Exception {
        // A one-element array lets the listener lambda set a flag that the waitFor check reads.
        boolean[] done = {false};
        BbsApiAccessSendNewPost api = new BbsApiAccessSendNewPost(context);
        api.setFileInputStream(new ByteArrayInputStream(jpeg(color)));
        api.setResponseListener(response -> done[0] = true);
        api.execute();
        TestSupport.waitFor(() -> done[0]);
        // Returns the id of the first post that the server lists for the stored user.
        return serverPosts(context, userId(context)).getJSONObject(0).getJSONObject("Post").getLong("id");
    }

    /** A post and its author. */
    record Posted(String user, long post) {}

    /** Registers another user (BbsApiAccessInitialize), posts as that user, and returns to the first. */
    static Posted postAsNewUser(Context context, int color) throws Exception {
        // Both keys are read first, because BbsApiAccessInitialize overwrites them with a new
        // registration.
        String uuid = Utils.getBbsUuidFromPref(context), id = userId(context);
        new BbsApiAccessInitialize(context).execute();
        // A changed user id shows that the new registration has been stored.
        TestSupport.waitFor(() -> !userId(context).equals(id));
        Posted posted = new Posted(userId(context), post(context, color));
        // Restoring both keys makes later calls act as the first user again; the other user now
        // exists only on the server.
        Utils.saveBbsUuidToPreference(context, uuid);
        Utils.saveBbsUserIdToPreference(context, id);
        return posted;
    }

    /** The first page of a user's posts as the server lists them to the stored user. */
    static JSONArray serverPosts(Context context, String userId) {
        try {
            // The user whose posts are listed goes in the path; the form carries the stored user's
            // uuid and id as the viewer.
            JSONObject json = new JSONObject(TestSupport.post(
                    Constants.BBS_API_URL + "/posts/index/page:1/user_id:" + userId + ".json",
                    "uuid=" + Utils.getBbsUuidFromPref(context) + "&user_id=" + userId(context)));
            // An answer without "Posts" counts as no posts. Any network or JSON failure becomes an
            // AssertionError, so this method can be called inside lambdas.
            return json.has("Posts") ? json.getJSONArray("Posts") : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the pager's page n, when the pager holds it. */
    static View page(BbsTopActivity top, int n) {
        // Pages are matched by position: page n is the child laid out at n times the pager's
        // width. With a 720-pixel-wide pager, page 3 is the child whose left edge is 2160. Null
        // means the pager holds no such page.
        ViewGroup pager = (ViewGroup) top.findViewById(R.id.tab_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == n * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static PullToRefreshListView pullList(BbsTopActivity top, int n) {
        View page = page(top, n);
        return page == null ? null : (PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_listview);
    }

    static ListView list(BbsTopActivity top, int page) {
        PullToRefreshListView pull = pullList(top, page);
        return pull == null ? null : pull.getRefreshableView();
    }

    static List<BbsPostStruct> posts(ListView list) {
        List<BbsPostStruct> posts = new ArrayList<>();
        // Items that are not posts are skipped; a null list or adapter gives an empty list.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BbsPostStruct) {
                posts.add((BbsPostStruct) list.getAdapter().getItem(i));
            }
        }
        return posts;
    }

    static boolean shows(BbsTopActivity top, int page, long postId) {
        for (BbsPostStruct post : posts(list(top, page))) {
            if (post.getContent().getPostId() == postId) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the list to the post's row and returns the row's view. */
    static View row(ListView list, long postId) {
        // If several rows carry the id, the last one wins. The list is scrolled until the row is
        // laid out, and the row's child index is its position minus the first visible position.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BbsPostStruct && ((BbsPostStruct) item).getContent().getPostId() == postId) {
                position = i;
            }
        }
        list.setSelection(position);
        final int wanted = position;
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() <= wanted && wanted <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Pulls the list down and lets go, as a finger would. */
    static void pull(PullToRefreshListView view) {
        // Every event shares one down time and event time. The finger goes down at y 100, moves to
        // 200, 300 and 1500, and lifts at 1500, all at x 300: a drag of 1400 pixels downward.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}};
        for (int[] move : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 300, move[1], 0));
        }
    }
}
