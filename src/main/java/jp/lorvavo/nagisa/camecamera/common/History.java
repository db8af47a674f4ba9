/*
 * Snapshots one EditPhotoView's matrix, layout position, size, scale, bitmap and, on newer API
 * levels, alpha, together with a copy of the layer drawing order, so an undo or redo step can
 * restore them. All values are taken in the constructor and exposed only through getters. seqId
 * and head have no setter here and keep their defaults of null and false.
 */
package jp.lorvavo.nagisa.camecamera.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoView;

/**
 * Undo/Redo用履歴クラス.
 */
public class History {

    // View
    private EditPhotoView view;
    // マトリクス
    private Matrix matrix;
    // 座標x
    private float x;
    // 座標y
    private float y;
    // 幅
    private int width;
    // 高さ
    private int height;
    // スケール
    private float scale;
    // bitmap
    private Bitmap bmp;
    // フラグ
    private int flag;
    // レイヤ表示順序
    private List<EditPhotoView> drawingOrder;
    // アルファ値
    public float alpha;
    private String seqId;
    private boolean head;

    // コンストラクタ
    public History(EditPhotoView view, int flag, List<EditPhotoView> drawingOrder) {
        this.view = view;
        // The Matrix copy constructor keeps this snapshot fixed even if the view's matrix is
        // edited afterwards.
        this.matrix = new Matrix(view.getViewMatrix());
        this.x = view.getLayoutOldX();
        this.y = view.getLayoutOldY();
        this.width = view.getLayoutWidth();
        this.height = view.getLayoutHeight();
        this.scale = view.getScale();
        this.bmp = view.getBitmap();
        this.flag = flag;
        // A new list records the layer order at this moment, so later reordering of the caller's
        // list is not reflected. The view objects inside the list are shared, not copied.
        this.drawingOrder = new ArrayList<EditPhotoView>(drawingOrder);
        // APIレベルが3.0以上の端末は透明度を設定可能
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.alpha = view.getAlpha();
        }
    }

    /** getter **/
    public String getSeqId() {
        return seqId;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public EditPhotoView getView() {
        return view;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isHead() {
        return head;
    }

    public float getAlpha() {
        return alpha;
    }

    public List<EditPhotoView> getDrawingOrder() {
        return drawingOrder;
    }
}
