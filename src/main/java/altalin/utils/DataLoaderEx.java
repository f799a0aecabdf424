/*
 * Runs the same load-and-report flow as DataLoader, with an eight-thread pool and its own static
 * image cache, and adds two item lists and an Adapter. lstItemAdapter is the list passed to the
 * Adapter at construction. lstItem is a separate list that restorePage copies into lstItemAdapter
 * when that list is empty. After a successful loadItem (result 0), this class's own onLoadData
 * runs before the handler's, both on the UI handler. A failed loadItem only logs and hides the
 * loading view.
 */
package altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belroria.navigation.imp.AdapterHandler;
import com.belroria.navigation.imp.DataLoaderHandler;
import com.belroria.navigation.imp.Item;
import com.belroria.carinternet.utils.MyLog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataLoaderEx {
	/**
	 * A different LoaderImageAsync from DataLoader's, so images cached by one class are fetched
	 * again by the other.
	 */
	private static final LoaderImageAsync loaderImage = new LoaderImageAsync();
	private static final ExecutorService executorService = Executors
			.newFixedThreadPool(8);

	private static final String TAG = DataLoaderEx.class.getSimpleName();

	public final LinkedList<Item> lstItem;
	public final LinkedList<Item> lstItemAdapter;
	public final Adapter adapter;
	final DataLoaderHandler mDataHandler;
	private final Handler mHandler;

	protected View vwLoading;
	private boolean isFirst = true;

	/**
	 * @param data_handler 负责处理数据的加载
	 * @param ui_handler 更新UI
	 * @param view_handler 负责处理Adapter和View的互动
	 */
	public DataLoaderEx(DataLoaderHandler data_handler, Handler ui_handler,
			AdapterHandler view_handler) {
		mDataHandler = data_handler;
		mHandler = ui_handler;
		lstItem = new LinkedList<Item>();
		lstItemAdapter = new LinkedList<Item>();
		// The Adapter is given lstItemAdapter, not lstItem.
		adapter = new Adapter(view_handler, lstItemAdapter);
	}

	public void setLoadingView(View vw) {
		vwLoading = vw;
		setLoadingVisible(View.GONE);
	}

	protected void setLoadingVisible(int visibility) {
		if (vwLoading != null) {
			vwLoading.setVisibility(visibility);
		}
	}

	public void clearImage(String url) {
		loaderImage.clearDrawable(url);
	}

	public void loadImage(final String url, final ImageView vw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadImageSync(url, vw);
			}
		}).start();
	}

	public void loadImageSync(final String url, final ImageView vw) {
		if (vw == null || url == null || url.trim().length() == 0) {
			return;
		}

		LoaderImageAsync.ImageCallback callback = new LoaderImageAsync.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				vw.setImageDrawable(imageDrawable);
			}
		};

		final Drawable cacheImage = loaderImage.loadDrawable(url, callback);

		if (cacheImage != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					vw.setImageDrawable(cacheImage);
				}
			});
		}
	}

	public int loadItem(String... arg) {
		return 0;
	};

	public void loadData(final String... arg) {
		MyLog.i(TAG, "-----arg-----" + arg.toString());
		// The loading view is shown here and hidden on the UI handler after loadItem returns or throws.
		setLoadingVisible(View.VISIBLE);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread; any nonzero result skips both onLoadData calls.
					final int ret = mDataHandler.loadItem(arg);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setLoadingVisible(View.GONE);
							if (ret == 0) {
								// A subclass overriding onLoadData handles the new data before the
								// DataLoaderHandler is told.
								onLoadData(arg);
								mDataHandler.onLoadData(arg);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.e("Data", "Exception:" + e.toString());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setLoadingVisible(View.GONE);
						}
					});
				}
			}
		});
	}

	public void onLoadData(final String... arg) {
	};

	public boolean isListEmpty() {
		// Asks the Adapter for its count instead of reading either list.
		return adapter.getCount() == 0;
	}

	public void clearPage() {
	};

	public void restorePage() {
		if (lstItemAdapter != null) {
			// Only an empty list is refilled, so repeated calls don't duplicate items. Example:
			// lstItem holds 3 items and lstItemAdapter 0, so afterwards lstItemAdapter holds those
			// 3. If lstItemAdapter already held 1, it stays at 1.
			if (lstItemAdapter.size() == 0) {
				lstItemAdapter.addAll(lstItem);
			}
		}
	}
}
