/*
 * Runs a data load for a DataLoaderHandler on a four-thread pool shared by every instance, and
 * reports back on the UI Handler. An optional loading view is shown while the load runs. loadData
 * calls the handler's loadItem off the UI thread. Back on the UI handler, it hides the loading
 * view and calls the handler's onLoadData, but only when loadItem returned 0. The image methods
 * give a URL to one shared LoaderImageAsync. It either returns a cached drawable, which is posted
 * here, or calls the callback later.
 */
package altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belroria.navigation.imp.DataLoaderHandler;
import com.belroria.carinternet.utils.MyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataLoader {
	private static final String TAG = DataLoader.class.getSimpleName();

	/**
	 * Static, so every DataLoader shares one cache and one pending-callback table; clearImage on
	 * one instance evicts that URL for all of them.
	 */
	private static final LoaderImageAsync loaderImage = new LoaderImageAsync();
	private static final ExecutorService executorService = Executors.newFixedThreadPool(4);
	final DataLoaderHandler mDataHandler;
	private final Handler mHandler;
	protected View vwLoading;

	public DataLoader(DataLoaderHandler data_handler,Handler ui_handler) {
		mDataHandler=data_handler;
		mHandler=ui_handler;
	}
	public void setLoadingView(View vw){
		vwLoading=vw;
		// A newly attached view starts hidden until loadData shows it.
		setLoadingVisible(View.GONE);
	}
	protected void setLoadingVisible(int visibility){
		if(vwLoading!=null){
			vwLoading.setVisibility(visibility);
		}
	}
	public void clearImage(String url) {
		loaderImage.clearDrawable(url);
	}
	public void loadImage(final String url,final ImageView vw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread because loadDrawable may wait on the cache lock while
				// another image downloads.
				loadImageSync(url, vw);
			}
		}).start();
	}
	public void loadImageSync(final String url,final ImageView vw) {
		// A null view, a null URL or a whitespace-only URL is ignored, so nothing is fetched or
		// set.
		if (vw == null || url == null || url.trim().length() == 0) {
			return;
		}
		
		LoaderImageAsync.ImageCallback callback = new LoaderImageAsync.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				vw.setImageDrawable(imageDrawable);
			}
		};
		
		// A null result means the image is still coming; the callback above then sets it from
		// LoaderImageAsync's own handler.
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
	public int loadItem(String... arg){
		return 0;
	};
	public void loadData(final String... arg){
		// The loading view is shown here and hidden on the UI handler after loadItem returns or throws.
		setLoadingVisible(View.VISIBLE);
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Runs on a pool thread; any nonzero return skips onLoadData but still hides
					// the loading view.
					final int ret = mDataHandler.loadItem(arg);
					MyLog.d(TAG, "----ret-----" + ret);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setLoadingVisible(View.GONE);
							if(ret==0){
								mDataHandler.onLoadData(arg);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.d(TAG, "----loadItem failed-----" + e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setLoadingVisible(View.GONE);
						}
					});
					throw new RuntimeException(e);
				}
			}
		});
	}
	public void onLoadData(final String... arg){};
	public void clearPage(){};
	public void restorePage(){};
}
