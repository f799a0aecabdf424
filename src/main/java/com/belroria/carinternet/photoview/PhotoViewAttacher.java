package com.belroria.carinternet.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 让 ImageView 支持双指缩放、拖动、快速滑动和双击放大（1 倍、1.75 倍、3 倍循环）。
 * 图片先按 FIT_CENTER 居中，再叠加用户的缩放和平移。单击图片时回调 OnPhotoTapListener，
 * x、y 为点击处在图片上的相对位置（0～1）。
 * 图片移到左右边缘再拖动时把触摸交给父容器（如 ViewPager）翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private int mScrollEdge = EDGE_BOTH;
    private int mViewWidth, mViewHeight;
    private OnPhotoTapListener mPhotoTapListener;
    private FlingRunnable mCurrentFlingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(this);
        }
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver vto = v.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(PhotoViewAttacher.this);
                    vto.addOnGlobalLayoutListener(PhotoViewAttacher.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ViewTreeObserver vto = v.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(PhotoViewAttacher.this);
                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);

        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        ImageView view = getImageView();
                        RectF rect = getDisplayRect();
                        if (view != null && mPhotoTapListener != null && rect != null
                                && rect.contains(e.getX(), e.getY())) {
                            float x = (e.getX() - rect.left) / rect.width();
                            float y = (e.getY() - rect.top) / rect.height();
                            mPhotoTapListener.onPhotoTap(view, x, y);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        float target;
                        if (scale < DEFAULT_MID_SCALE) {
                            target = DEFAULT_MID_SCALE;
                        } else if (scale < DEFAULT_MAX_SCALE) {
                            target = DEFAULT_MAX_SCALE;
                        } else {
                            target = DEFAULT_MIN_SCALE;
                        }
                        zoomTo(target, e.getX(), e.getY());
                        return true;
                    }
                });
        update();
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * 图片或控件大小变化后调用：重新居中并取消缩放
     */
    public void update() {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        view.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix(view.getDrawable());
    }

    /**
     * 当前图片在控件中的显示区域；没有图片时为 null
     */
    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public void onGlobalLayout() {
        ImageView view = getImageView();
        if (view != null && (view.getWidth() != mViewWidth || view.getHeight() != mViewHeight)) {
            mViewWidth = view.getWidth();
            mViewHeight = view.getHeight();
            updateBaseMatrix(view.getDrawable());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ImageView view = getImageView();
        if (view == null || view.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 先拦下父容器，拖到边缘时再放开
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getScale() < DEFAULT_MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        zoomTo(DEFAULT_MIN_SCALE, rect.centerX(), rect.centerY());
                    }
                }
                break;
            default:
                break;
        }
        mTapDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        ImageView view = getImageView();
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // 图片已在边缘还往外拖，交给父容器
        ViewParent parent = view.getParent();
        if (parent != null && !mScaleDragDetector.isScaling()) {
            if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                    || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        mCurrentFlingRunnable = new FlingRunnable();
        if (mCurrentFlingRunnable.fling(view.getWidth(), view.getHeight(), (int) velocityX, (int) velocityY)) {
            view.post(mCurrentFlingRunnable);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < DEFAULT_MAX_SCALE || scaleFactor < 1f) && (scale > DEFAULT_MIN_SCALE / 2 || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        ImageView view = getImageView();
        if (view != null) {
            view.post(new AnimatedZoomRunnable(getScale(), scale, focusX, focusY));
        }
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancel();
            mCurrentFlingRunnable = null;
        }
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView view = getImageView();
        Drawable d = view != null ? view.getDrawable() : null;
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            ImageView view = getImageView();
            if (view != null) {
                view.setImageMatrix(getDrawMatrix());
            }
        }
    }

    /**
     * 图片小于控件时居中，大于控件时不留空边；同时记下左右是否已到边缘
     */
    private boolean checkMatrixBounds() {
        ImageView view = getImageView();
        if (view == null) {
            return false;
        }
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            mScrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = rect.left == 0 ? EDGE_LEFT : (Math.abs(rect.right - viewWidth) < 0.5f ? EDGE_RIGHT : EDGE_NONE);
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        ImageView view = getImageView();
        if (view == null || d == null) {
            return;
        }
        float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        mBaseMatrix.reset();
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    /**
     * 双击/回弹的缩放动画
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFocalX, mFocalY;
        private final long mStartTime;
        private final float mZoomStart, mZoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = System.currentTimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            ImageView view = getImageView();
            if (view == null) {
                return;
            }
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                view.postOnAnimation(this);
            }
        }
    }

    /**
     * 快速滑动后的惯性移动
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        private int mCurrentX, mCurrentY;

        FlingRunnable() {
            mScroller = new OverScroller(getImageView().getContext());
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        boolean fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return false;
            }
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            if (startX == maxX && startY == maxY) {
                return false;
            }
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            return true;
        }

        @Override
        public void run() {
            ImageView view = getImageView();
            if (view == null || mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                view.setImageMatrix(getDrawMatrix());
                mCurrentX = newX;
                mCurrentY = newY;
                view.postOnAnimation(this);
            }
        }
    }
}
