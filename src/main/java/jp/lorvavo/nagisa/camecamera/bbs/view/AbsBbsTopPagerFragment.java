/*
 * Base for the home screen's tab fragments: each shows a pull-to-refresh list of posts, loaded
 * page by page through the API accessor a subclass supplies. A full reload comes from
 * refreshListView, a pull, or onResume with is_default; its reply goes to responseListener, which
 * installs a fresh adapter and resets paging state. Reaching the list bottom calls updateListView,
 * whose replies go to addResponseListener and are appended. The fields listIdx, mark and isRefresh
 * are shared by these paths, so a first page must arrive before scroll paging runs.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;

/**
 * ホーム画面のタブFragmentの共通部分を抜き出した抽象クラス
 * 
 */
public abstract class AbsBbsTopPagerFragment extends SherlockListFragment {

	/**
	 * 引っ張って更新したときにリストを再取得するAsyncTask
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Only starts the request; the reply reaches responseListener, and the null result is
			// not used.
			BbsApiAccesserBase api = getApiAccesser(getActivity());
			api.setResponseListener(responseListener);
			api.execute();
			return null;
		}
	}

	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private BbsTopListAdapter adapter;
	private Response.Listener<ArrayList<BbsPostStruct>> responseListener = new Response.Listener<ArrayList<BbsPostStruct>>() {

		@Override
		public void onResponse(ArrayList<BbsPostStruct> response) {
			// A null reply is treated as an empty page, so the empty-data view is shown instead of
			// failing.
			if (response == null) {
				response = new ArrayList<BbsPostStruct>();
			}
			// The reply can arrive after the fragment has left its activity; then nothing is
			// touched and paging state stays as it was.
			Activity activity = AbsBbsTopPagerFragment.this.getSherlockActivity();
			if (activity != null) {
				BbsTopListAdapter adapt = new BbsTopListAdapter(activity, -1, response);
				AbsBbsTopPagerFragment.this.setListAdapter(adapt);
				adapt.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
				View v = view.findViewById(R.id.bbs_data_empty);
				if (response.size() == 0) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
				
				// Scroll paging in onScroll is re-enabled only once the first page has arrived, and
				// starts again from that page.
				isRefresh = false;
				listIdx = 1;
				mark = 0;
			}
		}

	};
	
	/**
	 * Item count at which the last bottom reach was seen; it keeps one bottom position from asking
	 * for the same page again.
	 */
	private int mark = 0;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires at the bottom only when the list has grown past mark: with 20 items, first
			// visible 14 and 6 visible, 14+6 equals 20 and 20 > 0, so mark becomes 20 and page 2
			// is requested; later scroll events at the same bottom fail the test 20 > 20.
			if ( (totalItemCount == (firstVisibleItem + visibleItemCount))
					&& totalItemCount > mark) {
				mark = totalItemCount;
				if (isRefresh == false) {
					// ほんとにスクロールされたときに呼ばれるようにするためにフラグ判定
					updateListView();
				}
			}
		}
	};

	/**
	 * This is the 1-based page number; a first page's reply resets it to 1 and each bottom reach
	 * advances it.
	 */
	private int listIdx = 1;

	/**
	 * Starts true, so scroll paging stays off until the first full reply sets it false.
	 */
	private boolean isRefresh = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		view = inflater.inflate(R.layout.fragment_bbs_thread, container, false);
		// This adapter is set directly on the inner ListView, while replies install theirs through
		// setListAdapter.
		adapter = new BbsTopListAdapter(getActivity(), -1, new ArrayList<BbsPostStruct>());

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
								getSherlockActivity(), 
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullRefreshListView.setOnScrollListener(scrollListener);
	}

	@Override
	public void setEmptyText(CharSequence text) {
    }
	
	@Override
	public void onResume() {
		super.onResume();

		Bundle b = getArguments();
		// Only a tab created with is_default reloads itself on every resume.
		if (b != null && b.getBoolean("is_default")) {
			refreshListView();
		}
	}

	/**
	 * listviewの情報を更新する。
	 */
	public void refreshListView() {
		listIdx = 1;
		BbsApiAccesserBase api = getApiAccesser(getActivity());
		api.setResponseListener(responseListener);
		api.execute();
		// Set after the request starts and cleared by the reply, so bottom reaches in between move
		// mark but fetch no page.
		isRefresh = true;
	}

	/**
	 * onScrollでlistview末までのスクロールを捕まえたときにトリガーされる更新処理
	 */
	public void updateListView() {
		listIdx++;
		BbsApiAccesserBase api = getApiAccesser(getActivity(), listIdx);
		api.setResponseListener(addResponseListener);
		api.execute();
	}

	/**
	 * updateListViewで送信したリクエストの結果でデータを追加
	 */
	private Response.Listener<ArrayList<BbsPostStruct>> addResponseListener = new Response.Listener<ArrayList<BbsPostStruct>>() {

		@Override
		public void onResponse(ArrayList<BbsPostStruct> response) {
			if (response == null) {
				response = new ArrayList<BbsPostStruct>();
			}
			Activity activity = AbsBbsTopPagerFragment.this.getSherlockActivity();
			if (activity != null) {
				BbsTopListAdapter adapter = (BbsTopListAdapter)AbsBbsTopPagerFragment.this.getListAdapter();
				// Before responseListener has set an adapter, getListAdapter gives null and a new
				// adapter is built from this reply.
				if (adapter == null) {
					adapter = new BbsTopListAdapter(
							activity, -1, response);
				}
				// Appends the page to the current rows, so the empty view below depends on the
				// total count, not on this page's size.
				adapter.addAll(response);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
				View v = view.findViewById(R.id.bbs_data_empty);
				if (adapter.getCount() == 0) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}

	};

	/**
	 * 抽象メソッド
	 */
	protected abstract BbsApiAccesserBase getApiAccesser(Activity activity);

	/**
	 * Subclasses give an accessor for the given 1-based page number; the one-argument form is used
	 * for full reloads.
	 */
	protected abstract BbsApiAccesserBase getApiAccesser(Activity activity, int listIdx);

	public void hideTutorial() {
		// The list's adapter exists only after the first page has arrived.
		((BbsTopListAdapter) getListAdapter()).hideTutorial();
	}

}
