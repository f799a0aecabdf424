/*
 * Shows the logged-in user's insurance policy photos in a three-column sticky-header grid and lets
 * the user view or batch-delete them. onCreate asks AddUserPhotoPrtotocol for the photo list
 * behind a blocking progress dialog, and mhandler builds the adapter when the list arrives. When
 * not in edit mode, a tap opens InsuranceImageActivity. In edit mode, a tap toggles an entry's
 * select flag. A long press or the edit button enters edit mode. A confirmed delete sends the pids
 * of the selected entries, and on success mhandler drops those same entries from listImage.
 */
package com.belroria.insurance.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.StickyGridHeadersGridView;
import com.belroria.insurance.adapter.InsurancePicAdapter;
import com.belroria.insurance.entity.InsurancePicEntity;
import com.belroria.insurance.protocol.AddUserPhotoPrtotocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 保险单照片墙
 */
public class InsurancePicActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "InsurancePicActivity";

	private DisplayMetrics metrics;
	private StickyGridHeadersGridView mGridView;
	private ImageView iv_back;
	private ImageView iv_delete;
	private TextView tv_edit_top;
	private LinearLayout layout_edit;
	/**
	 * Null until the first GET succeeds. It is the same list the adapter shows, and each entity's
	 * select flag is the only record of which photos are chosen.
	 */
	private List<InsurancePicEntity> listImage;
	/**
	 * Reused across deletes, holding the pids sent in the latest delete request.
	 */
	private List<Integer> listDelete;
	private InsurancePicAdapter adapter;
	/**
	 * Starts at 0, which is neither STATE_NONE nor STATE_EDIT; every check only compares against
	 * STATE_EDIT, so 0 behaves as browsing mode.
	 */
	public int current_state;
	public final int STATE_NONE = 1;
	public final int STATE_EDIT = 2;
	/**
	 * Number of entries whose select flag is on. It gates onClickDelete and is quoted in the
	 * confirm dialog.
	 */
	public int checkNumber = 0;

	private AlertDialog dialog = null;
	/**
	 * Its parity drives the edit button: even means the next press enters edit mode, odd means it
	 * cancels. Long press also increments it, so the parity follows the current mode.
	 */
	private int count = 0; // 计数
	private String userid = "0";
	private ProgressDialog dialogPro; // 进度弹出框
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_insurance_pic);
		mContext = this.getApplicationContext();
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initView();
		initData();
	}

	private void initData() {
		if (UserDao.getUser() != null) {
			userid = UserDao.getUser().userid + "";
		}
		progressDialogShowing("照片获取中...");
		// The reply arrives on mhandler; the dialog is not cancelable, so it stays up until
		// SUCCESS or FAIL.
		new AddUserPhotoPrtotocol(userid, AddUserPhotoPrtotocol.GET, mhandler).execute();
	}

	private void initView() {
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid_pic);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setNumColumns(3);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit_top = (TextView) findViewById(R.id.tv_edit);
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		tv_edit_top.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions index listImage directly because the adapter was built from this same list.
		InsurancePicEntity picEntity = listImage.get(position);
		if (current_state == STATE_EDIT) {
			if (picEntity.isSelect()) {
				picEntity.setSelect(false);
				// For example, with 3 selected, tapping a selected photo leaves 2 and tapping an
				// unselected one makes 4.
				checkNumber -= 1;
			} else {
				picEntity.setSelect(true);
				checkNumber += 1;
			}
			setDataChange();
		} else {
			Intent intent = new Intent(mContext, InsuranceImageActivity.class);
			// The viewer gets the index and, under request code 100, may send it back so
			// onActivityResult can remove that entry.
			picEntity.position = position;
			picEntity.setListUrl(listImage);
			intent.putExtra("listImage", picEntity);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (current_state != STATE_EDIT) {
			count++;
			tv_edit_top.setText("取消");
			layout_edit.setVisibility(View.VISIBLE);
			current_state = STATE_EDIT;
			listImage.get(position).setSelect(true);
			// Reset before counting this item, so any stale count is dropped and exactly one photo
			// is selected.
			checkNumber = 0;
			checkNumber += 1;
			setDataChange();
		}
		return true;
	}

	/**
	 * 批量删除
	 */
	private void onClickDelete() {
		if (checkNumber > 0) {
			showDeleteDialog();
		} else {
			ToastUtils.showStringToast(mContext, "您未选中任何图片！");
		}
		// Edit mode stays on in both branches, so the selection survives a refused or pending
		// delete.
		current_state = STATE_EDIT;
	}

	@SuppressLint("NewApi")
	private void onClickCancel() {
		tv_edit_top.setText("编辑");
		current_state = STATE_NONE;
		checkNumber = 0;
		layout_edit.setVisibility(View.GONE);
		// The list is null before the first load; when it is set, the handler creates the adapter
		// at the same time, so adapter is usable here.
		if (listImage != null && listImage.size() > 0) {
			int total = listImage.size();
			for (int i = 0; i < total; i++) {
				boolean isSelect = listImage.get(i).isSelect();
				if (isSelect) {
					listImage.get(i).setSelect(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	public void setDataChangeAfterDelete() {
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException.
		Iterator<InsurancePicEntity> it = listImage.iterator();
		InsurancePicEntity picEntity = null;
		while (it.hasNext()) {
			picEntity = it.next();
			if (picEntity.isSelect()) {
				it.remove();
			}
		}
		checkNumber = 0;
		setDataChange();
	}

	public void setDataChange() {
		// Before the first successful load there is no adapter, so nothing is refreshed.
		if (adapter != null) {
			adapter.resetData(listImage);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_edit:// 多选
			// For example, count 0 enters edit mode and becomes 1, and the next press cancels and
			// makes it 2.
			if (count % 2 == 0) { // 偶数标示
				tv_edit_top.setText("取消");
				layout_edit.setVisibility(View.VISIBLE);
				current_state = STATE_EDIT;
			} else { // 奇数标示
				onClickCancel();
			}
			count++;
			break;
		case R.id.iv_delete:// 删除
			onClickDelete();
			break;
		default:
			break;
		}
	}

	public void progressDialogShowing(String text) {
		// A single dialog instance is reused for both the load and the delete messages.
		if (dialogPro != null) {
			dialogPro.setMessage(text);
			dialogPro.show();
		} else {
			dialogPro = new ProgressDialog(this);
			dialogPro.setMessage(text);
			dialogPro.setCancelable(false);
			dialogPro.show();
		}
	}

	public void progressDialogDismiss() {
		if (dialogPro != null && dialogPro.isShowing()) {
			dialogPro.dismiss();
		}
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AddUserPhotoPrtotocol.SUCCESS:
				progressDialogDismiss();
				// 带数据为获取成功，不带数据为删除成功
				if (msg.obj != null) {
					// Delete success prunes by select flag, so the selection must not change
					// between confirming and the reply.
					listImage = (List<InsurancePicEntity>) msg.obj;
					adapter = new InsurancePicAdapter(mContext, listImage,
							R.layout.item_insurance_photo_grid);
					mGridView.setAdapter(adapter);
				} else {
					ToastUtils.showStringToast(mContext, "删除成功！");
					setDataChangeAfterDelete();
				}
				break;
			case AddUserPhotoPrtotocol.FAIL:
				progressDialogDismiss();
				break;
			default:
				break;
			}
		};
	};

	private void showDeleteDialog() {
		dialog = new AlertDialog.Builder(this)
				.setTitle("操作提示")
				.setMessage("您确定要删除这" + checkNumber + "张图片吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								deleteImage();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Only the dialog closes; edit mode and the current selection stay
								// as they were.
								current_state = STATE_EDIT;
							}
						}).create();
		dialog.show();
	}

	@SuppressLint("InlinedApi")
	private void deleteImage() {
		if (listDelete == null) {
			listDelete = new ArrayList<Integer>();
		}
		// Cleared so pids from an earlier delete are not sent again.
		listDelete.clear();
		for (int i = 0; i < listImage.size(); i++) {
			InsurancePicEntity picEntity = listImage.get(i);
			if (picEntity.isSelect()) {
				listDelete.add(picEntity.getPid());
			}
		}
		// No request is sent when nothing is selected.
		if (listDelete.size() > 0) {
			progressDialogShowing("删除中...");
			new AddUserPhotoPrtotocol(userid, listDelete, AddUserPhotoPrtotocol.DELETE, mhandler).execute();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if(requestCode==100&&resultCode==RESULT_OK){
			// Defaults to 1000 when the extra is absent. With 12 photos, 1000 is not below 12, so
			// nothing is removed but the grid is still refreshed.
			int position=data.getIntExtra("position",1000);
			if(position<listImage.size()){
				listImage.remove(position);
			}
		setDataChange();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before teardown so the progress window is not left attached to a finished
		// activity.
		progressDialogDismiss();
		super.onDestroy();
	}

}
