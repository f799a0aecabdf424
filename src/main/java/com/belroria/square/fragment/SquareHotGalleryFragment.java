/*
 * Displays one carousel image for either a square post or an action entry and opens that item's
 * detail screen when tapped. The item is set through setmEntityPara and saved in
 * onSaveInstanceState so it survives recreation; onCreate restores it only when nothing was set.
 * getUrl picks the image URL by the item's type, and the click handler picks the target activity
 * the same way.
 */
package com.belroria.square.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.activity.SquareHotDetailActivity;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.square.entity.SquareHot;
import com.belroria.zijiayou.entity.ActionInfo;

import java.io.Serializable;

/**
 * Shows one gallery image and opens the matching detail page when clicked.
 */
public class SquareHotGalleryFragment extends Fragment {

	private static final String TAG = "SquareHotGalleryFragment";
	private static final String KEY_ENTITY_PARA = "entity_para";

	private ImageView imageView;

	private Object mEntityPara;
	private Context mContext;

	private DisplayImageOptions options;
	private Fragment parentFragment;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value already set through setmEntityPara takes priority over the saved one.
		if (mEntityPara == null && savedInstanceState != null) {
			mEntityPara = savedInstanceState.get(KEY_ENTITY_PARA);
		}
		FragmentActivity mGetActivity = getActivity();
		FragmentActivity mGetParentActivity = null;
		parentFragment = getParentFragment();
		if (parentFragment != null) {
			mGetParentActivity = parentFragment.getActivity();
		}
		// The host activity is used when it is MainActivity; otherwise the parent fragment's
		// activity is used, which stays null when there is no parent fragment.
		mContext = mGetActivity instanceof MainActivity ? mGetActivity
				: mGetParentActivity;

		// Images are cached only on disk, decoded as RGB_565 and sampled down by whole-number
		// factors to keep their memory small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.square_travel_gallery_pic_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.square_travel_gallery_pic_default) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The image view, built in code, is the whole page view.
		imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(getUrl(), imageView, options);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A post opens the post detail screen with the whole entity, an action entry opens
				// the travel screen with only its zjyid, and any other type does nothing.
				if (mEntityPara != null) {
					Intent intent = null;
					if (mEntityPara instanceof SquareHot) {
						intent = new Intent(mContext, SquareHotDetailActivity.class);
						intent.putExtra("data", (SquareHot) mEntityPara);
					} else if (mEntityPara instanceof ActionInfo) {
						intent = new Intent(mContext, TravelIndexActivity.class);
						intent.putExtra("zjyid", ((ActionInfo) mEntityPara).zjyid);
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}

				}
			}
		});
		return imageView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcelable is checked first; a value that is neither Parcelable nor Serializable is not
		// saved.
		if (mEntityPara instanceof Parcelable) {
			outState.putParcelable(KEY_ENTITY_PARA, (Parcelable) mEntityPara);
		} else if (mEntityPara instanceof Serializable) {
			outState.putSerializable(KEY_ENTITY_PARA, (Serializable) mEntityPara);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.d(TAG, "onDestroy");
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setOnClickListener(null);
		}
		imageView = null;
		options = null;
		mEntityPara = null;
		mContext = null;
		parentFragment = null;
	}

	/**
	 * Stores the item to show; onCreateView and every click read it.
	 */
	public void setmEntityPara(Object parcelable) {
		mEntityPara = parcelable;
	}

	@Nullable
	private String getUrl() {
		// A post uses the thumb of its first detail entry. A missing or empty detail list throws,
		// the exception is logged, and null is returned, so the loader shows the empty-URI
		// placeholder.
		if (mEntityPara == null) return null;
		String url = null;
		try {
			if (mEntityPara instanceof SquareHot) {
				url = ((SquareHot) mEntityPara).detailEntityList.get(0).thumb;
			} else if (mEntityPara instanceof ActionInfo) {
				url = ((ActionInfo) mEntityPara).thumb;
			}
		} catch (Exception e) {
			MyLog.e(TAG, "getUrl Exception!", e);
		}
		return url;
	}

}
