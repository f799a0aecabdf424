/*
 * Loads Drawables from URLs on an eight-thread pool and caches each one under its URL as a
 * SoftReference. Results go to ImageCallbacks posted through a Handler. loadDrawable returns a
 * live cached Drawable at once and queues the callback while the URL's entry is null. Otherwise it
 * submits a fetch and returns null. When a fetch finishes, the requesting callback runs first,
 * then every callback queued for that URL, and the queue is removed.
 */
package altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderImageAsync {
	public final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public final Map<String, LinkedList<ImageCallback>> callbackCache = new HashMap<String, LinkedList<ImageCallback>>();
	private final ExecutorService executorService = Executors.newFixedThreadPool(8);
	/**
	 * The no-argument constructor binds this Handler to the looper of the thread that constructs
	 * this object, so every callback runs on that thread.
	 */
	private final Handler handler = new Handler();

	public void clearDrawable(String imageUrl) {
		synchronized (imageCache) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.remove(imageUrl);
			// a null entry marks an image that is still loading
			if (softReference != null) {
				softReference.clear();
			}
		}
		}
	}
	
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl); 
				// If the referent has been collected, neither branch returns, and a fresh fetch is
				// submitted below.
				if(softReference!=null && softReference.get() != null) {
					return softReference.get();
				}else if(softReference==null) {
					if(!callbackCache.containsKey(imageUrl)) {
						callbackCache.put(imageUrl, new LinkedList<ImageCallback>());
					}
					callbackCache.get(imageUrl).add(callback);
				
					return null;
				}
			}
		}
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
                    // The lock is held from marking the URL until the result is stored, so
                    // loadDrawable and clearDrawable callers on other threads wait for the
                    // download.
                    synchronized (imageCache) {
					    imageCache.put(imageUrl, null);
					    final Drawable drawable = loadImageFromUrl(imageUrl);
					    // A null result from createFromStream is still wrapped, so the next
					    // request sees an empty reference and fetches again.
					    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					    handler.post(new Runnable() {
						    @Override
						    public void run() {
							    callback.imageLoaded(drawable);
							
							    {	//处理其它图片回调
								    LinkedList<ImageCallback> lst=callbackCache.get(imageUrl);
								    if(lst!=null) {
									    for(ImageCallback callback_item:lst) {
										    callback_item.imageLoaded(drawable);
									    }
									    lst.clear();
									    callbackCache.remove(imageUrl);
								    }
							    }
						    }
					    });
                    }
				} catch (Exception e) {
					synchronized (imageCache) {
						// Removing the entry lets a later request fetch again; the rethrow only
						// ends the pool task.
						imageCache.remove(imageUrl);
					}
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	/**
	 * Uses neither cache: each call downloads again, only its own callback is told, and the method
	 * always returns null.
	 */
	public Drawable loadDrawableNoCache(final String imageUrl,
			final ImageCallback callback) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			// Any failure, including a malformed URL, becomes a RuntimeException, and the finally
			// block closes an opened stream either way.
			return Drawable.createFromStream(is, "image.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}
}
