/*
 * Shows the stored capture videos in a four-column grid with sticky headers and lets the user
 * play, select, delete or merge them. initData loads every record from CaptureVideoDao and gives
 * each one a header id keyed by its start day. Tapping a cell plays the video, unless edit mode is
 * on, where a tap toggles the item's select flag instead. checkNumber must stay equal to the
 * number of selected items, since the delete label, the delete dialog and the merge limits all
 * read it. A merge runs on a worker thread and returns to the UI through mhandler, which reloads
 * the list and hides the progress dialog.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.merge;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.StickyGridAdapter;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class GetPicActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = GetPicActivity.class.getSimpleName();
	private Context mContext;
	private DisplayMetrics metrics;
	private static final String KEY_LIST_POSITION = "key_list_position";
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private StickyGridHeadersGridView mGridView;
	private int mFirstVisible;
	private StickyGridAdapter adapter;

	/**
	 * Holds STATE_NONE or STATE_EDIT; it decides whether a grid tap plays a video or toggles its
	 * selection.
	 */
	public int current_state;
	public final int STATE_NONE = 1;
	public final int STATE_EDIT = 2;
	/**
	 * Count of items whose select flag is set, kept by hand in every path that changes a flag;
	 * setDataChange shows it on the delete button.
	 */
	public int checkNumber = 0;

	private ImageView iv_back;
	private TextView tv_edit_top;
	private LinearLayout layout_edit;
	private Button btn_image_cancel, btn_image_delete, btn_image_choose;
	private Button btn_image_merge;
	private AlertDialog dialog = null;
	/**
	 * Grid position restored from saved state; INVALID_POSITION means none, and
	 * onSaveInstanceState then writes no key.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private List<CaptureVideo> listCaptureVideo;

	private int count = 0;

	private String outpath;

	private ProgressDialog dialogForMerge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_getpic);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		current_state = STATE_NONE;

		initView(savedInstanceState);

		mContext = getApplicationContext();
	}

	// 初始化所有的数据
	private void initData() {
		// Replaces listCaptureVideo with a fresh list from the DAO, so select flags held on the
		// old objects are not carried over.
		List<CaptureVideo> nonHeaderIdList = CaptureVideoDao.getInstance().getAllCaptureVideo();

		listCaptureVideo = generateHeaderId(nonHeaderIdList);

	}

	/**
	 * generateHeaderId(给每个对象的headerId付值后返回)
	 *
	 * @param nonHeaderIdList
	 * @return
	 */
	private List<CaptureVideo> generateHeaderId(List<CaptureVideo> nonHeaderIdList) {
		// Maps each day key to its header id, so equal days share an id even when their items are
		// not next to each other.
		Map<String, Long> mHeaderIdMap = new HashMap<String, Long>();
		long mHeaderId = 1;
		for (ListIterator<CaptureVideo> it = nonHeaderIdList.listIterator(); it.hasNext();) {
			CaptureVideo captureVideo = it.next();
			// The key uses characters 5–6 and 8–9 of startTime, so startTime must be at least 10
			// characters long or substring throws.
			String dateTime = String.valueOf(captureVideo.startTime).substring(5, 7) + "月" + String.valueOf(captureVideo.startTime).substring(8, 10) + "日";
			// Ids are handed out in order of first appearance: items with keys A, B, A get ids 1,
			// 2, 1.
			if (mHeaderIdMap.containsKey(dateTime) == false) {
				captureVideo.setHeaderId(mHeaderId);
				mHeaderIdMap.put(dateTime, mHeaderId);
				mHeaderId++;
			} else {
				captureVideo.setHeaderId(mHeaderIdMap.get(dateTime));
			}
		}
		// The same list is returned, with its items changed in place.
		return nonHeaderIdList;
	}

	private void initView(Bundle savedInstanceState) {
		// Data must be loaded before the adapter is built from listCaptureVideo.
		initData();
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid_pic);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		mGridView.setNumColumns(4);
		adapter = new StickyGridAdapter(getApplicationContext(), listCaptureVideo, R.layout.grid_header, R.layout.item_photo_grid);
		mGridView.setAdapter(adapter);
		if (savedInstanceState != null) {
			// Restores the scroll position; on a fresh start mFirstVisible stays 0, which scrolls
			// to the top.
			mFirstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
		}
		mGridView.setSelection(mFirstVisible);

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit_top = (TextView) findViewById(R.id.tv_edit);
		// initOther must run before the edit listener below, because that listener uses
		// layout_edit and btn_image_choose.
		initOther();
		tv_edit_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode when not editing and leaves it otherwise. Only this listener
				// increments count.
				if (current_state != STATE_EDIT) {
					tv_edit_top.setText("完成");
					layout_edit.setVisibility(View.VISIBLE);
					current_state = STATE_EDIT;
					layout_edit.clearAnimation();
					layout_edit.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom));
					// Entering edit mode resets the counter; it does not clear flags, which
					// onClickCancel clears on the way out.
					checkNumber = 0;
					setDataChange();

				} else {
					onClickCancel();
				}
				count++;

			}
		});
	}

	private void initOther() {
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		btn_image_cancel = (Button) findViewById(R.id.btn_image_cancel);
		btn_image_delete = (Button) findViewById(R.id.btn_image_delete);
		btn_image_choose = (Button) findViewById(R.id.btn_image_choose);

		btn_image_cancel.setOnClickListener(this);
		btn_image_choose.setOnClickListener(this);
		btn_image_delete.setOnClickListener(this);

		btn_image_merge = (Button) findViewById(R.id.btn_image_merge);
		btn_image_merge.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, mGridView.getFirstVisiblePosition());
		// Saves the activated position only when one is activated. The restore in initView checks
		// containsKey for this reason.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Choice mode is only set on HONEYCOMB and later; on older versions the call does
			// nothing.
			mGridView.setChoiceMode(activateOnItemClick ? GridView.CHOICE_MODE_SINGLE : GridView.CHOICE_MODE_NONE);
		}
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// With INVALID_POSITION the previously activated item is unchecked before the position
			// is forgotten.
			mGridView.setItemChecked(mActivatedPosition, false);
		} else {
			mGridView.setItemChecked(position, true);
		}
		mActivatedPosition = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position is used directly as an index into listCaptureVideo.
		CaptureVideo captureVideo = listCaptureVideo.get(position);
		if (current_state == STATE_EDIT) {
			if (captureVideo.isSelect()) {
				captureVideo.setSelect(false);
				// Every toggle adjusts checkNumber by one so it keeps matching the flags.
				checkNumber--;
			} else {
				captureVideo.setSelect(true);
				checkNumber++;
			}
			setDataChange();

		} else {
			// 判断记录的视频文件路径是否存在
			if (!FileUtils.isExist(captureVideo.video_filepath)) {
				ToastUtils.showStringToast(mContext, "视频文件不存在，无法播放。");
			} else {
				// 播放本地视频
				Bundle bundle = new Bundle();
				bundle.putLong("LOCAL-RESOURCE-ID", captureVideo.identity);
				Intent intent = new Intent(mContext, VideoPlayerLocalVodActivity.class);
				intent.putExtra("name", TAG);
				intent.putExtras(bundle);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		adapter.resetData(listCaptureVideo);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (current_state != STATE_EDIT) {
			// Coming from normal mode the counter restarts at zero; a long press while already
			// editing keeps the current count.
			checkNumber = 0;
		}
		tv_edit_top.setText("完成");
		layout_edit.setVisibility(View.VISIBLE);
		current_state = STATE_EDIT;
		layout_edit.clearAnimation();
		layout_edit.startAnimation(AnimationUtils.loadAnimation(GetPicActivity.this, R.anim.grow_from_bottom));
		// A long press enters edit mode with the pressed item selected and counted once.
		if (!listCaptureVideo.get(position).isSelect()) {
			listCaptureVideo.get(position).setSelect(true);
			checkNumber++;
		}
		setDataChange();
		return true;
	}

	// 全选点击
	private void onClickChooseAll() {
		String tv_str = btn_image_choose.getText().toString();
		// The button's own label acts as the toggle state, so the select-all and clear-all
		// branches are told apart by comparing the text.
		if (tv_str.equals("全选")) {
			if (listCaptureVideo != null && listCaptureVideo.size() > 0) {
				btn_image_choose.setText("取消全选");
				int size = listCaptureVideo.size();
				for (int i = 0; i < size; i++) {
					listCaptureVideo.get(i).setSelect(true);
				}
				// After select-all every item is selected, so the count is set to the list size
				// and not incremented.
				checkNumber = size;
				setDataChange();
			} else {
				ToastUtils.showStringToast(mContext, "没有视频可供选择。");
			}

		} else if (tv_str.equals("取消全选")) {
			if (listCaptureVideo != null && listCaptureVideo.size() > 0) {
				btn_image_choose.setText("全选");
				int size = listCaptureVideo.size();
				for (int i = 0; i < size; i++) {
					listCaptureVideo.get(i).setSelect(false);
				}
				checkNumber = 0;
				setDataChange();
			} else {
				ToastUtils.showStringToast(mContext, "没有视频可供选择。");
			}

		}
	}

	// 删除点击
	private void onClickDelete() {
		// The dialog only opens with at least one selection; the real delete waits for the
		// positive button.
		if (checkNumber > 0) {
			showDeleteDialog();
			// The choose button label is reset as soon as the dialog opens, whatever the user then
			// picks.
			btn_image_choose.setText("全选");
		} else {
			ToastUtils.showStringToast(mContext, "您未选中任何消息！");
		}
		current_state = STATE_EDIT;
	}

	// 取消点击
	private void onClickCancel() {
		tv_edit_top.setText("编辑");
		btn_image_choose.setText("全选");
		current_state = STATE_NONE;
		checkNumber = 0;
		// Leaving edit mode hides the bar and clears every select flag, so a later entry starts
		// with nothing selected.
		layout_edit.setVisibility(View.GONE);
		layout_edit.clearAnimation();
		layout_edit.startAnimation(AnimationUtils.loadAnimation(GetPicActivity.this, R.anim.shrink_from_top));
		if (listCaptureVideo != null && listCaptureVideo.size() > 0) {
			int total = listCaptureVideo.size();
			for (int i = 0; i < total; i++) {
				if (listCaptureVideo.get(i).isSelect()) {
					listCaptureVideo.get(i).setSelect(false);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	// 合成点击
	private void onClickmerge() {
		// A merge needs between two and eight selected videos; three selections start it, nine
		// show the upper-limit toast.
		if (checkNumber > 1 && checkNumber <= 8) {
			progressDialogShowing();
			// The merge runs off the UI thread so the non-cancelable progress dialog stays drawn
			// while it works.
			new Thread() {
				@Override
				public void run() {
					mergeImage();
				};
			}.start();
		} else if (checkNumber <= 1) {
			ToastUtils.showStringToast(mContext, "请选择两个以上视频进行合成！");
		} else {
			ToastUtils.showStringToast(mContext, "最多选择八个视频进行合成！");
		}
		current_state = STATE_EDIT;

	}

	public void setDataChange() {
		adapter.notifyDataSetChanged();
		if (checkNumber > 0) {
			btn_image_delete.setText("删除(" + checkNumber + ")");
		} else {
			btn_image_delete.setText("删除");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_image_choose:
			onClickChooseAll();
			break;
		case R.id.btn_image_delete:
			onClickDelete();
			break;
		case R.id.btn_image_cancel:
			onClickCancel();
			break;
		case R.id.btn_image_merge:
			onClickmerge();
		default:
			break;
		}
	}

	private void showDeleteDialog() {
		// The count in the message is read when the dialog is built, matching the number
		// deleteImage will remove.
		dialog = new AlertDialog.Builder(GetPicActivity.this).setTitle("操作提示").setMessage("您确定要删除这" + checkNumber + "个抓拍视频吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteImage();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						current_state = STATE_EDIT;
					}
				}).create();
		dialog.show();
	}

	/**
	 * 删除所有选中的视频
	 */
	private void deleteImage() {

		// Selected items are gathered first and removed afterwards, so listCaptureVideo is not
		// changed while it is being iterated.
		List<CaptureVideo> tempGroups = new ArrayList<CaptureVideo>();
		if (listCaptureVideo != null && listCaptureVideo.size() > 0) {
			for (Iterator<CaptureVideo> iterator = listCaptureVideo.iterator(); iterator.hasNext();) {
				CaptureVideo captureVideo = iterator.next();
				if (captureVideo.isSelect())
					tempGroups.add(captureVideo);
			}
		}
		// Records are deleted through the DAO before the in-memory list drops them; the count then
		// falls by the number removed.
		CaptureVideoDao.getInstance().deleteCaptureVideoList(tempGroups);
		listCaptureVideo.removeAll(tempGroups);
		checkNumber -= tempGroups.size();
		setDataChange();

	}

	private void mergeImage() {

		List<CaptureVideo> tempGroups = new ArrayList<CaptureVideo>();
		if (listCaptureVideo != null && listCaptureVideo.size() > 0) {
			for (Iterator<CaptureVideo> iterator = listCaptureVideo.iterator(); iterator.hasNext();) {
				CaptureVideo captureVideo = iterator.next();
				if (captureVideo.isSelect())
					tempGroups.add(captureVideo);
			}
		}

		long date = 0;
		long vidioLong = 0;
		long l_starttime = 0;
		String video_path = "";
		String image_filePath = "";
		String starttime = "";
		String inpath = "";
		// Date, start time, image path and output base are taken from the last selected item;
		// durations are summed over all of them.
		for (CaptureVideo captureVideo : tempGroups) {
			date = captureVideo.date;
			starttime = captureVideo.startTime;
			// Each entry is prepended, so the order is reversed: selecting X then Y gives
			// "Y:0:dy;X:0:dx;".
			inpath = captureVideo.video_filepath + ":0:" + (captureVideo.l_endtime - captureVideo.l_starttime) + ";" + inpath;
			video_path = captureVideo.video_filepath;
			l_starttime = captureVideo.l_starttime;
			image_filePath = captureVideo.image_filepath;
			vidioLong = vidioLong + (captureVideo.l_endtime - captureVideo.l_starttime);
		}
		// The output path must contain "_": for "a/b_1.mp4" the result is "a/b_merge.mp4".
		video_path = video_path.substring(0, video_path.lastIndexOf("_")) + "_merge.mp4";
		// For a last start of 100 and durations 10 and 20, the merged record ends at 130.
		long l_endtime = l_starttime + vidioLong;
		int trip_id = 0;
		merge merge = new merge();
		int chosenType = 2; // 合成视频
		// Drops the trailing ";" left by the last prepended entry.
		inpath = inpath.substring(0, inpath.length() - 1);
		merge.ffmpeg_merge(inpath, video_path);
		CaptureVideoDao.getInstance().addMergeVideo(date, starttime, l_starttime, l_endtime, trip_id, image_filePath, video_path, chosenType);
		// Selected items were not removed, so this normally brings the count to zero before the
		// list is reloaded.
		checkNumber -= tempGroups.size();

		// Hands control back to the main thread; the message content is not read.
		mhandler.sendEmptyMessage(1);

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setDataChangedAfterMerge();
			progressDialogHide();
		}

	};

	// 合成之后的adapter变化
	private void setDataChangedAfterMerge() {
		// Reloads from the DAO so the new merged record appears, then updates the delete label
		// from the remaining count.
		initData();
		adapter.resetData(listCaptureVideo);
		adapter.notifyDataSetChanged();
		if (checkNumber > 0) {
			btn_image_delete.setText("删除(" + checkNumber + ")");
		} else {
			btn_image_delete.setText("删除");
		}
	}

	/**
	 * 显示视频合成进度对话框
	 */
	public void progressDialogShowing() {
		// The dialog is built once and reused for later merges; it cannot be cancelled, so only
		// progressDialogHide closes it.
		if (dialogForMerge != null) {
			dialogForMerge.show();
		} else {
			dialogForMerge = new ProgressDialog(GetPicActivity.this);
			dialogForMerge.setMessage("视频合成中...");
			dialogForMerge.setCancelable(false);
			dialogForMerge.show();
		}

	}

	/**
	 * 隐藏视频合成进度对话框
	 */
	public void progressDialogHide() {
		// Dismisses only a showing dialog, so calling it when none is open does nothing.
		if (dialogForMerge != null && dialogForMerge.isShowing()) {
			dialogForMerge.dismiss();
		}

	}
}
