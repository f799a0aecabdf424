/*
 * Shows a swipeable image slideshow that can also play automatically. Items are queued with
 * addImageView. goFirst optionally sorts them, inflates one child per item tagged with its index,
 * shows the first one and loads it. Every move (swipe, goNext, goPrev, goTo, autoplay) shows a
 * child, loads its URL through ImageLoader and tells mListener. calNext and calPrev also select
 * the matching interval on the attached ProgressCar. During play, each loaded image's animation
 * posts the next PLAY message, guarded by playSeq.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.carinternet.R;
import com.belroria.navigation.entity.ItemDetailPic;
import com.belroria.navigation.imp.OnFlipToFirstListener;
import com.belroria.navigation.imp.OnFlipToLastListener;
import com.belroria.navigation.imp.OnFlipperClickListener;
import com.belroria.navigation.imp.OnImageChangedListener;
import com.belroria.carinternet.utils.DateUtil;

import altalin.utils.DataLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ViewFlipperEx extends ViewFlipper {
	/**
	 * The message code the handler uses to advance during play.
	 */
	public static final int PLAY = 100;
	
	public boolean mCanTouch;
	
	public DataLoader   mDataLoader;
	float startX;
	LinkedList<ItemDetailPic> lstItems;
	Context mContext;
	OnImageChangedListener mListener;
	OnFlipToLastListener   mListenerLast;
	OnFlipToFirstListener   mListenerFirst;
	OnFlipperClickListener mClickListener;
	
	private ImageView.ScaleType mScaleType;
	
	private Handler handler;
	private boolean isPlay = false;
	/**
	 * Incremented by every doLoadView and by stopPlay. An animation callback continues play only
	 * if the seq it captured is still current, so outdated loads cannot restart the chain.
	 */
	private int playSeq = 0;
	
	public ViewFlipperEx(Context context) {
		super(context);
	
		initUI(context);
	}

	public ViewFlipperEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initUI(context);
	}

	private ImageLoader imageLoader;

	private int pos;

	private ProgressCar progressCar;
	
	public void setProgressCar(ProgressCar progressCar){
		this.progressCar = progressCar;
	}
	
	public void setCanTouch(boolean can){
		mCanTouch = can;
	}
	
	public void initUI(Context context){
		imageLoader = ImageLoader.getInstance();
		
		mCanTouch = true;
		
		mContext = context;
		mDataLoader  = new DataLoader(null, new Handler());
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// With one image or none, a PLAY message does nothing, so the chain stops even
				// though isPlay stays true.
				if (getImageCount() > 1) {
					calNext();
					super.handleMessage(msg);
				}
			}
		};

		lstItems = new LinkedList<ItemDetailPic>();
	}
	
	protected void onTimePlay() {
		// With several images it advances; otherwise it reports reaching the last image.
		if (getImageCount() > 1) {
			goNext();
		} else {
			if (mListenerLast != null) {
				mListenerLast.onFlipToLast();
			}
		}
	}
	
	public void switchPlay() {
		if (!isPlay) {
			// The first message is handled at once and advances one image before any animation has
			// run.
			handler.sendEmptyMessage(PLAY);
			isPlay = true;
		} else {
			stopPlay();
		}
	}
	
	public void stopPlay(){
		handler.removeMessages(PLAY);
		isPlay = false;
		playSeq++;
	}
	
	public void setOnImageChanged(OnImageChangedListener listener){
		mListener = listener;
	}
	
	public void setOnFlipperClickListener(OnFlipperClickListener listener){
		mClickListener = listener;
	}
	
	public void setOnFlipToLastListener(OnFlipToLastListener listener){
		mListenerLast = listener;
	}
	
	public void setOnFlipToFirstListener(OnFlipToFirstListener listener){
		mListenerFirst = listener;
	}
	
	public int getImageCount(){
		return getChildCount();
	}
	
	public List<ItemDetailPic> getItems(){
		return lstItems;
	}
	
	/**
	 * Reads the index that goFirst stored in the current child's tag, or 0 when there is no child.
	 */
	public int getImagePos(){
		View vw = getCurrentView();
		int nPos = 0;
		if(vw!=null){
			ItemFlipper item = (ItemFlipper) vw.getTag();
			
			nPos = item.nPos;
		}
		
		return nPos;
	}
	
	/**
	 * Only queues the item; views are created in goFirst. The last scale type given applies to
	 * every image.
	 */
	public void addImageView(ItemFlipper item, ImageView.ScaleType scaleType){
		lstItems.add((ItemDetailPic)item);
		
		mScaleType = scaleType;
	}
	
	public void clearList(){
		removeAllViews();
		lstItems.clear();
	}
	
	public void goLast(){
		int pos = getImageCount()-1;
		goTo(pos);
	}

	public void goFirst(boolean sort){
		if(sort){
			// The comparator reverses string order, so items with later t values come first.
			Collections.sort(lstItems, new TreeNodeComparator());
		}

		for(int i = 0; i < lstItems.size(); i++){
			ItemFlipper item = lstItems.get(i);
			// nPos is rewritten to the list index so the tags, lstItems and the child order all
			// agree, as calNext and calPrev require.
			item.nPos        = i;

			View 		vw  = LayoutInflater.from(mContext).inflate(R.layout.fliper_item, null);
			ImageView   iv  = (ImageView)vw.findViewById(R.id.img);
			iv.setScaleType(mScaleType);

			vw.setTag(item);
			this.addView(vw, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		this.setDisplayedChild(0);

		int ret = getImagePos();
		this.doLoadView(ret);
	}
	
	public void clearViews(){
		removeAllViews();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mCanTouch){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//记录当前开始的位置
				startX = event.getX();  
				break;
			case MotionEvent.ACTION_UP:
				final float endX = event.getX();
				//滑动的位置不能太小
				if(Math.abs(endX - startX) < 10){
					if(mClickListener != null){
						mClickListener.onFlipperClick();
					}
					return super.onTouchEvent(event);
				}
				if (endX > startX) {// 手势向右切屏
					goPrev();
				} else if (endX < startX) {// 手势向左切屏
					goNext();
				}
				break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Stores pos for getTimeRange and starts a new playSeq before loading. The bitmap arrives
	 * asynchronously, but mListener is told right away, before the image shows. A missing child
	 * reports a null item.
	 */
	public void doLoadView(int pos){
		this.pos = pos;
		final int seq = ++playSeq;
		View vw = getChildAt(pos);
		if(vw!=null){
			ItemFlipper item = (ItemFlipper) vw.getTag();
			final ImageView   iv  = (ImageView)vw.findViewById(R.id.img);

			imageLoader.loadImage(item.sUrl, new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iv.setImageBitmap(loadedImage);
					
					// In play mode the wave animation's end posts the next PLAY, which keeps
					// autoplay going.
					if(isPlay){
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
						iv.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if(isPlay && seq == playSeq){
									handler.sendEmptyMessage(PLAY);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
						});
					}
				}
			});
			
			if(mListener!=null) {
				mListener.onImageChanged(pos, false, item);
			}
		}
		else if(mListener!=null){
			mListener.onImageChanged(pos, false, null);
		}
	}
	
	public void goTo(int pos){
		this.setDisplayedChild(pos);

		int ret = getImagePos();
		this.doLoadView(ret);
	}
	
	public void goNext() {
		if(getImageCount()>1){
			// During play the whole flipper gets the wave animation instead of the sliding in and
			// out animations.
			if(isPlay){
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
				startAnimation(anim);
			}
			else{
				this.setInAnimation(mContext, R.anim.in_rightleft);
				this.setOutAnimation(mContext, R.anim.out_rightleft);
			}

			calNext();
		}
	}
	
	public void goPrev(){
		if(getImageCount()>1){
			this.setInAnimation(mContext, R.anim.in_leftright);
			this.setOutAnimation(mContext, R.anim.out_leftright);

			calPrev();
		}
	}

	/**
	 * Wraps to 0 after the last image. The target is loaded and the ProgressCar synced before
	 * showNext changes the visible child.
	 */
	public void calNext() {
		int count = getImageCount();
		int now = getImagePos();
		int ret = now + 1;

		if(ret >= count){
			ret = 0;
		}

		includeTime(lstItems.get(ret).t);
		this.doLoadView(ret);
		this.showNext();
	}
	
	/**
	 * Wraps to the last image before the first. The load happens before showPrevious.
	 */
	public void calPrev(){
		int count = getImageCount();
		int now = getImagePos();
		int ret = now - 1;

		if(ret < 0){
			ret = count - 1;
		}

		includeTime(lstItems.get(ret).t);
		this.doLoadView(ret);
		this.showPrevious();
	}

	public String getTimeRange() {
		// Keeps the first two colon fields of this item's time and the next item's time. For
		// example, "08:15:30" and "08:20:10" give "08:15-08:20".
		String[] s = lstItems.get(pos).t.split(":");
		String[] e = lstItems.get(pos+1).t.split(":");
		return s[0] + ":" + s[1] + "-" + e[0] + ":" + e[1];
	}

	/**
	 * Picks the last interval whose exclusive bounds contain the time, or 0 if none does. For
	 * example, with labels 08:00, 08:10, 08:20, the time 08:15:00 selects interval 1. The
	 * selection moves without notifying the ProgressCar listener.
	 */
	public void includeTime(String time){
		if(progressCar != null){
			LinkedList<String> times = progressCar.lstTime;
			long t = DateUtil.getLong_HSM(time);
			int selectIn = 0;
			for(int i = 0; i < times.size()-1; i++){
				long s = DateUtil.getLong_HSM(times.get(i) + ":00");
				long e = DateUtil.getLong_HSM(times.get(i+1) + ":00");

				if(t > s && t < e){
					selectIn = i;
				}
			}
			progressCar.setISelect(selectIn, false);
			progressCar.invalidate();
		}
	}

	/**
	 * Orders by descending t string. Any pair with a null t compares as equal.
	 */
	public class TreeNodeComparator implements Comparator<ItemDetailPic>{

		@Override
		public int compare(ItemDetailPic o1, ItemDetailPic o2) {
			int ret = 0;
			if((o1.t != null) && (o2.t != null)){
				ret = o1.t.compareTo(o2.t);

				if(ret > 0){
					ret = -1;
				}else if(ret < 0){
					ret = 1;
				}else{
					ret = 0;
				}
			}

			return ret;
		}

	}
}
