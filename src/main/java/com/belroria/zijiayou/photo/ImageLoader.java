package com.belroria.zijiayou.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片加载：在后台线程按ImageView的大小压缩解码，放进内存缓存后显示。
 * 任务按Type排队：LIFO先加载最后提交的(滑动列表时先显示当前屏幕的)，FIFO按提交顺序
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    /** 默认的线程数 */
    private static final int DEFAULT_THREAD_COUNT = 1;

    private static ImageLoader mInstance;

    /** 图片缓存，最多占用应用最大内存的1/8 */
    private LruCache<String, Bitmap> mLruCache;
    private ThreadPoolExecutor mThreadPool;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /** 每个ImageView最后一次要显示的图片路径，列表复用时旧任务的结果不再显示 */
    private final Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();

    private ImageLoader(int threadCount, final Type type) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        mLruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                if (type == Type.LIFO) {
                    return super.offerFirst(runnable);
                }
                return super.offerLast(runnable);
            }
        };
        mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    public static ImageLoader getInstance() {
        return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
    }

    /**
     * 第一次调用时的参数决定线程数和排队方式，之后返回同一个实例
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(Math.max(1, threadCount), type);
        }
        return mInstance;
    }

    /**
     * 加载本地图片path到imageView
     */
    public void loadImage(final String path, final ImageView imageView) {
        synchronized (mViewPaths) {
            mViewPaths.put(imageView, path);
        }
        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            imageView.setImageBitmap(bm);
            return;
        }
        final int[] size = getImageViewSize(imageView);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(imageView, path)) {
                    return;
                }
                Bitmap bitmap = mLruCache.get(path);
                if (bitmap == null) {
                    bitmap = decodeSampledBitmapFromPath(path, size[0], size[1]);
                    if (bitmap == null) {
                        return;
                    }
                    mLruCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(imageView, path)) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent(ImageView imageView, String path) {
        synchronized (mViewPaths) {
            return path.equals(mViewPaths.get(imageView));
        }
    }

    /**
     * 取ImageView要显示的宽高：已测量的大小，否则布局参数，否则最大宽高，否则屏幕大小
     */
    private int[] getImageViewSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int width = imageView.getWidth();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = displayMetrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = displayMetrics.heightPixels;
        }
        return new int[] { width, height };
    }

    /**
     * 按要求的宽高算出采样率后解码
     */
    private Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
        }
        return inSampleSize;
    }
}
