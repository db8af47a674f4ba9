/*
 * Hosts EditPhotoView layers and keeps a linear undo/redo list of History snapshots. mHistoryIndex
 * counts the entries in effect: those below it can be undone, those from it onward can be redone,
 * and a new snapshot discards the redo part. Layers push a snapshot before they change, and undo
 * or redo passes the stored snapshot back through updateView or re-adds or removes the layer. A
 * separate drawingOrder list, sorted by zIndex, is exposed through an overridden getChildAt so
 * that getChildDrawingOrder draws the most recently raised layers on top.
 */
package jp.lorvavo.nagisa.camecamera.photoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.common.History;

/**
 * <pre>
 * EditPhotoViewを管理し、Undo/Redoの履歴を保持するレイアウトです。
 * Undoなどの機能はEditPhotoViewのメソッドを呼び出して状態を戻しています。
 * </pre>
 * 
 */
public class HistoricalFrameLayout extends FrameLayout {

	private static final int MAX_HISTORY_SIZE = 16;

	/**
	 * Kinds of history entry. undo returns the opposite kind and redo returns the entry's own
	 * kind, with -1 meaning nothing was done.
	 */
	public static final int VIEW_ADD = 0;

	public static final int VIEW_DELETE = 1;

	public static final int VIEW_UPDATE = 2;

	/**
	 * Number of history entries in effect; it stays between 0 and mHistories.size().
	 */
	private int mHistoryIndex;

	private List<History> mHistories;

	private EditPhotoView selectedView;

	/**
	 * Layers added minus layers deleted, counted from the flags given to addHistory and kept from
	 * going below 0.
	 */
	private int mViewCounter;

	/**
	 * Layers in stacking order, bottom first; after invalidateOrder, each layer's zIndex equals
	 * its position in this list.
	 */
	private List<EditPhotoView> drawingOrder = new ArrayList<EditPhotoView>();

	public HistoricalFrameLayout(Context context) {
		super(context);
		init();
	}

	public HistoricalFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HistoricalFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHistories = new ArrayList<History>();
		mHistoryIndex = 0;
		mViewCounter = 0;
		// Makes the framework consult getChildDrawingOrder when it draws.
		setChildrenDrawingOrderEnabled(true);
	}

	public void addHistory(EditPhotoView view, int flag) {
		// MAX_VALUE sorts the view last, so renumbering puts it on top. For example, with A, B and
		// C at 0, 1 and 2, touching A gives B 0, C 1 and A 2.
		view.setzIndex(Integer.MAX_VALUE);
		invalidateOrder();
		switch (flag) {
		case VIEW_ADD:
			mViewCounter++;
			break;
		case VIEW_DELETE:
			mViewCounter = mViewCounter > 0 ? mViewCounter - 1 : mViewCounter;
			break;
		default:
			break;
		}
		// 履歴を追加
		History history = new History(view, flag, drawingOrder);
		// Drops the redo entries. For example, with 5 entries and an index of 3, the first 3 are
		// kept, the new entry is appended, and the size and index both become 4.
		if (mHistoryIndex < mHistories.size()) {
			List<History> newHist = new ArrayList<History>();
			for (int i = 0; i < mHistoryIndex; i++) {
				newHist.add(mHistories.get(i));
			}
			mHistories = newHist;
		}
		mHistories.add(history);
		mHistoryIndex++;
	}

	public int undo() {
		int inverseFlag = -1;
		// Steps back over entry index-1 and puts the layout into the state that entry recorded.
		if (mHistoryIndex > 0 && mHistories.size() >= mHistoryIndex) {
			History history = mHistories.get(mHistoryIndex - 1);
			mHistoryIndex--;
			drawingOrder = history.getDrawingOrder();
			EditPhotoView view = history.getView();
			switch (history.getFlag()) {
			case VIEW_ADD:
				view.setzIndex(Integer.MAX_VALUE);
				removeDrawingOrder(history.getView());
				this.removeView(view);
				inverseFlag = VIEW_DELETE;
				break;
			case VIEW_DELETE:
				// A deleted layer comes back as a child and gets its saved position, size, scale,
				// matrix and alpha.
				super.addView(view);
				view.updateView(history);
				invalidateOrder();
				inverseFlag = VIEW_ADD;
				break;
			case VIEW_UPDATE:
				view.updateView(history);
				inverseFlag = VIEW_UPDATE;
				break;
			default:
				break;
			}
			requestLayout();
			invalidate();
		}
		return inverseFlag;
	}

	public int redo() {
		int retInt = -1;
		// Re-applies the entry at the old index and then counts it as in effect again.
		if (mHistoryIndex >= 0 && mHistories.size() > mHistoryIndex) {
			mHistoryIndex++;
			History history = mHistories.get(mHistoryIndex - 1);
			drawingOrder = history.getDrawingOrder();
			retInt = history.getFlag();
			switch (retInt) {
			case VIEW_ADD:
				super.addView(history.getView());
				invalidateOrder();
				history.getView().updateView(history);
				break;
			case VIEW_DELETE:
				this.removeView(history.getView());
				this.removeDrawingOrder(history.getView());
				break;
			case VIEW_UPDATE:
				history.getView().updateView(history);
				break;
			default:
				break;
			}
		}
		return retInt;
	}

	/**
	 * An overload, not an override: only EditPhotoView layers get a drawing-order slot and a
	 * VIEW_ADD entry here. The snapshot is taken after adding, with the new layer on top.
	 */
	public void addView(EditPhotoView v) {
		super.addView(v);
		addDrawingOrder(v);
		addHistory(v, VIEW_ADD);
	}

	public boolean isUndoEmpty() {
		return mHistoryIndex <= 0;
	}

	public boolean isRedoEmpty() {
		return mHistories.size() <= mHistoryIndex;
	}

	public EditPhotoView getSelectedView() {
		return selectedView;
	}

	public void setSelectedView(EditPhotoView selectedView) {
		this.selectedView = selectedView;
	}

	public void removeSelectedView() {
		if (selectedView != null) {
			// The snapshot comes first so undo can re-add the layer in its last state.
			addHistory(selectedView, VIEW_DELETE);
			removeView(selectedView);
		}
	}

	@Override
	public void removeView(View view) {
		// Each removal of an EditPhotoView also drops it from drawingOrder, which keeps getChildAt
		// in step with the children.
		super.removeView(view);
		if (view instanceof EditPhotoView) {
			removeDrawingOrder((EditPhotoView) view);
		}
	}

	/* データを描画順で管理するためのメソッド　描画順データを新しいモノほど上、古いモノほど下になるように管理しています。 */
	private void addDrawingOrder(EditPhotoView view) {
		drawingOrder.add(view);
		invalidateOrder();
	}

	private void removeDrawingOrder(EditPhotoView view) {
		drawingOrder.remove(view);
		invalidateOrder();
	}

	// zindexの昇順に並べ、0から順に振り直します
	public void invalidateOrder() {
		Collections.sort(drawingOrder, new Comparator<EditPhotoView>() {
			@Override
			public int compare(EditPhotoView lhs, EditPhotoView rhs) {
				return lhs.getzIndex() - rhs.getzIndex();
			}
		});
		for (int i = 0; i < drawingOrder.size(); i++) {
			drawingOrder.get(i).setzIndex(i);
		}
	}

	/**
	 * Real child lookup that bypasses the drawingOrder mapping in getChildAt.
	 */
	public View getOriginChildAt(int index) {
		return super.getChildAt(index);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Drawing step i draws whichever child getChildAt maps i to, so layers are drawn bottom to
		// top as listed in drawingOrder.
		View draw = getChildAt(i);
		return indexOfChild(draw);
	}

	@Override
	public View getChildAt(int index) {
		// Position 0 is the first real child; positions 1..n map to drawingOrder[0..n-1], and any
		// position past the end of the list gives null.
		if (index == 0) {
			return getOriginChildAt(index);
		} else {
			return index <= drawingOrder.size() && drawingOrder.size() > 0 ? drawingOrder
					.get(index - 1) : null;
		}
	}

	public int getViewCounter() {
		return mViewCounter;
	}

}
