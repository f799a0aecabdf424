package com.belroria.navigation.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 卡片式画廊：居中的卡片完整显示，越远离中间的卡片越透明、越小，并绕Y轴转向中间
 */
public class FancyCoverFlow extends Gallery {

    /** 完全偏离中间时的透明度 */
    private static final float UNSELECTED_ALPHA = 0.3f;
    /** 完全偏离中间时的缩放比例 */
    private static final float UNSELECTED_SCALE = 0.75f;
    /** 完全偏离中间时绕Y轴旋转的角度 */
    private static final int MAX_ROTATION = 45;

    private final Camera transformationCamera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        initialize();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 中间的卡片最后绘制，压在两侧卡片之上
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selected < 0 || selected >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return selected;
        } else if (i >= selected) {
            return i + 1;
        }
        return i;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int coverFlowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // 卡片中心距画廊中心一个卡片宽度时效果达到最大
        int actionDistance = Math.max(1, child.getWidth());
        float effectsAmount = Math.min(1.0f, Math.max(-1.0f,
                (float) (coverFlowCenter - childCenter) / actionDistance));

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);

        float amount = Math.abs(effectsAmount);
        t.setAlpha(1 - amount * (1 - UNSELECTED_ALPHA));

        Matrix imageMatrix = t.getMatrix();
        int halfWidth = child.getWidth() / 2;
        int halfHeight = child.getHeight() / 2;

        transformationCamera.save();
        transformationCamera.rotateY(MAX_ROTATION * effectsAmount);
        transformationCamera.getMatrix(imageMatrix);
        transformationCamera.restore();
        imageMatrix.preTranslate(-halfWidth, -halfHeight);
        imageMatrix.postTranslate(halfWidth, halfHeight);

        float scale = 1 - amount * (1 - UNSELECTED_SCALE);
        imageMatrix.postScale(scale, scale, halfWidth, halfHeight);

        child.invalidate();
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
