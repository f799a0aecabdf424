/*
 * Changes the car plate bound to the current user, then wipes the local media files and records
 * tied to the old plate. Save checks the entered text and opens a confirmation dialog. Confirming
 * posts the user id, the old plate and the new plate as JSON. A zero result starts a worker thread
 * that stores the new number, deletes files and clears DAO tables. It posts BEGIN, CONTINUED and
 * END messages to a main-thread handler, which drives a progress dialog. The worker and the
 * handler share count, max and car_number, and both dialogs are built in onCreate before any click
 * or message can arrive.
 */
package com.belroria.carinternet.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetCarNumActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private static final String TAG = "SetCarNumActivity";
	private Context context;
	private ImageView iv_back;
	private TextView tv_preserve;
	private User user;
	private EditText editText;
	
	private Dialog remind_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		user = UserDao.getUser();
		setContentView(R.layout.activity_set_carnum);
		// Both dialogs are built before the listeners are attached, so remind_dialog,
		// delete_dialog, textView and progressBar are non-null by the time onClick or the handler
		// uses them.
		deleteDialogView();
		remindDialogView();
		
		iv_back = (ImageView) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.carnum);
		tv_preserve=(TextView) findViewById(R.id.tv_preserve);
		
		iv_back.setOnClickListener(this);
		tv_preserve.setOnClickListener(this);
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setHint("");
                }
            }
        });
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_cancel:
			remind_dialog.dismiss();
			break;
		case R.id.tv_preserve:
			// Only the length is checked: "AB123" (5 characters) gets an error toast, while
			// "AB1234" (6) opens the confirmation dialog.
			if(editText.getText().toString().length()<=5){
				ToastUtils.showStringToast(this, "请输入正确的车牌号");
			}else{
				remind_dialog.show();
			}
			break;
		// OK in the confirmation dialog closes it, toggles the soft keyboard and sends the request
		// only when CommonUtils reports a network; otherwise it shows a network error toast.
		case R.id.tv_ok:
			if(remind_dialog.isShowing()){
				remind_dialog.dismiss();
			}
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(CommonUtils.hasNetWork(context)){
				updateCarnumber();
			}else{
				ToastUtils.showStringToast(context, "网络异常，请检测网络");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Progress shared with the worker thread: count rises once per listed file, and max is the
	 * number of listed files; the handler reads both on the main thread.
	 */
	int count = 0;
	long max;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and each message sent from the worker is handled on the UI thread, where the dialog
	 * views can be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// BEGIN is sent once before any deletion and swaps the request's progress dialog for
			// the delete dialog; with 3 pictures, 2 cut videos and 1 captured video, the bar's
			// maximum is 6.
			case BEGIN:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				textView.setText("需要删除：" + max + "文件，请稍后");
				progressBar.setMax((int) max);
				delete_dialog.show();
				break;
			// Sent after each file: runnableUi updates the text to count/max, e.g. "4/6", and the
			// bar and the activity's own setProgress take count.
			case CONTINUED:
				handler.post(runnableUi);
				progressBar.setProgress(count);
				setProgress(count);
				break;
			// Each cached fragment in MenuFragment's static fields is removed only when both it
			// and the fragment manager exist, and its field is then nulled;
			// commitAllowingStateLoss lets the removal run even after state was saved.
			case END:
				if (MenuFragment.violationFragment != null && MenuFragment.fragmentManager != null) {
					MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.violationFragment).commitAllowingStateLoss();
					MenuFragment.violationFragment = null;
				}

				if (MenuFragment.modifyPhotoFragment != null && MenuFragment.fragmentManager != null) {
					MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.modifyPhotoFragment).commitAllowingStateLoss();
					MenuFragment.modifyPhotoFragment = null;
				}

				if (MenuFragment.diagnoseFragment != null && MenuFragment.fragmentManager != null) {
					MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.diagnoseFragment).commitAllowingStateLoss();
					MenuFragment.diagnoseFragment = null;
				}

				if (delete_dialog.isShowing()) {
					delete_dialog.dismiss();
				}
				AppManager.getAppManager().finishAllActivity();
				ToastUtils.showStringToast(context, 3000, "修改车牌成功");
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * These are final fields with constant initializers, which makes them constant variables, so
	 * the switch above can use them as case labels even though they are declared after it.
	 */
	private final int BEGIN = 100;
	private final int CONTINUED = 200;
	private final int END = 300;
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			textView.setText("正在删除相关文件：" + count + "/" + max + "，请稍后");
		}
	};

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * A single worker is created with the activity and started only from the success callback once
	 * the server returns 0; it reads car_number, which updateCarnumber sets before sending.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			super.run();
			UserDao.updateCarNum(car_number);
			List<SynchronPic> synchronPicList = SynchronPicDao.getInstance().getAllSynchronPicByUser();
			List<CuttingVideo> cuttingVideoList = CuttingVideoDao.getInstance().getAllCuttingData();
			List<CaptureVideo> captureVideoList = CaptureVideoDao.getInstance().getAllCaptureVideo();
			max = synchronPicList.size() + cuttingVideoList.size() + captureVideoList.size();

            handler.sendEmptyMessage(BEGIN);

			// count is raised and CONTINUED sent for every entry, whether or not its file existed,
			// so count ends equal to max.
			for (SynchronPic synchronPic : synchronPicList) {
				File file = new File(synchronPic.img_filepath);
				if (file != null && file.exists()) {
					file.delete();
				}
				count++;
				handler.sendEmptyMessage(CONTINUED);
			}

			for (CuttingVideo cuttingVideo : cuttingVideoList) {
				File file = new File(cuttingVideo.video_path);
				if (file.exists()) {
					file.delete();
				}
				count++;
				handler.sendEmptyMessage(CONTINUED);
			}

			for (CaptureVideo captureVideo : captureVideoList) {
				File file = new File(captureVideo.video_filepath);
				if (file.exists()) {
					file.delete();
				}
				count++;
				handler.sendEmptyMessage(CONTINUED);
			}

			// Table cleanup runs only after all the file loops: locus data is cleared outright,
			// the other tables by the user id as a string, and the stored OBD value is set to an
			// empty string before END.
			CarLocusDao.deleteAll();
			SynchronPicDao.getInstance().deleteAllById(user.userid + "");
			CuttingVideoDao.getInstance().deleteAllById(user.userid + "");
			CaptureVideoDao.getInstance().deleteAllById(user.userid + "");
			CarMaintenanceDao.deleteAllById(user.userid + "");
			CarCheckDao.deleteAllById(user.userid + "");
			UserDao.updateCarOBD("");
			handler.sendEmptyMessage(END);
		}
	};
	
	String car_number;
	
	/**
	 * Shows the progress dialog and posts the JSON body; on a zero result the dialog stays open
	 * until the handler's BEGIN replaces it, and on any other result or a failed request it is
	 * closed with a failure toast.
	 */
	private void updateCarnumber(){
		progressDialog.setMessage("请稍后");
		progressDialog.show();
		
		// Stays null if building the JSON or the entity throws; the exception is only logged, and
		// the post still runs.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", user.userid + "");
			jsonObject.put("plate_no", user.carnumber);
			car_number=editText.getText().toString();
			jsonObject.put("new_plate_no", car_number);
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
		  MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}

		AsyncHttpClient client = new AsyncHttpClient() {
		};
		client.post(this, "http://api.carservice.example/bindauto", entity, "application/json", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					
					int result = response.getInt("result");
					if (result == 0) {
					    thread.start();
					} else {
						if (progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						ToastUtils.showStringToast(context, "修改车牌失败");
					}
				} catch (JSONException e) {
				    MyLog.printStackTrace(e);
				}

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ToastUtils.showStringToast(context, "修改车牌失败");
			}

		});
	}
	
	/**
	 * Builds the centered confirmation dialog; its cancel and OK buttons use this activity as
	 * their listener, so they reach the tv_cancel and tv_ok cases in onClick.
	 */
	private void remindDialogView(){
		remind_dialog = new Dialog(context, R.style.dialog);
		remind_dialog.getWindow().setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind, null);
		TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_ok=(TextView) view.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		remind_dialog.setContentView(view);
		// 设置dialog的宽度为屏幕宽度的80%
		Window dialogWindow = remind_dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p); // 设置生效
	}
	
	private Dialog delete_dialog;

	/**
	 * Inflates the waiting layout into a dialog that neither back nor an outside touch can cancel,
	 * and keeps its title text and horizontal bar for the handler to update.
	 */
	private void deleteDialogView() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_waiting, null);
		delete_dialog = DialogUtil.showDialog(this, dialog_view);
		delete_dialog.setCanceledOnTouchOutside(false);
		delete_dialog.setCancelable(false);
		textView = (TextView) dialog_view.findViewById(R.id.tv_title);
		progressBar = (ProgressBar) dialog_view.findViewById(R.id.progress_horizontal);
	}
}
