/*
 * Drives a form screen that either creates a new trip activity or edits an existing one, chosen by
 * whether the starting intent carries a "zjyid" extra. In edit mode onCreate loads the saved
 * record from CreateActionDao, fills the form and asks the server for the photo list.
 * SubmitActivity validates the form and sends it through OperationActionProtocol, and mHandler
 * receives every asynchronous result on the UI thread. On success, mHandler writes the result to
 * the local tables, broadcasts changes and finishes. A cover picked in onActivityResult is kept in
 * the bundle field and uploaded only once both the activity id and the static uploadUrl are known.
 */
package com.belroria.zijiayou.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.protocol.OperationActionProtocol;
import com.belroria.zijiayou.protocol.OperationImageProtocol;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.view.CityPicker;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 创建活动操作
 */
public class ActionAddActivity extends BaseActivity implements View.OnClickListener
{

	private CityPicker cityPicker;

	private EditText et_action_name;
	private TextView tv_action_start_date;
	private TextView tv_action_start_time;
	private TextView tv_action_end_date;
	private TextView tv_action_end_time;

	private TextView tv_action_spoint;
	private TextView tv_action_destination;
	private TextView tv_save_info;
	private TextView tv_descripe, tv_add_pictures;
	/**
	 * 用于修改的数据
	 */
	private String mActionName;
	/**
	 * The mAction* fields hold the values loaded in edit mode; SubmitActivity compares the form
	 * against them so a modify request carries only the changed keys.
	 */
	private String mActionStime;
	private String mActionEtime;
	private int mActionPrivacy;
	private String mActionThumb;
	private String mActionSpoint;
	private String mActionDest;
	private String mActionIntro;

	private ImageView iv_add_cover, iv_change_cover;
	
	private ImageView iv_add_pictures, iv_add_images;

	private TextView tv_image_nums;

	private RadioGroup radioGroup;
	private RadioButton btn_public;
	private RadioButton btn_private;

	private AlphaImageView iv_back;
	private EditText et_action_intro;

	/**
	 * Shared by several click and handler branches; each reassigns it before use, so it never
	 * carries extras from one use to the next.
	 */
	private Intent intent;
	private String userId;
	private String zjyId;// 活动id
	/**
	 * Time of the last accepted save tap; starting at 0 lets the first tap always pass the 2000 ms
	 * debounce in onClick.
	 */
	private long clickTime;
	/**
	 * Set only in onActivityResult, holding "imagePath" for the chosen cover; non-null means a new
	 * cover waits to be uploaded.
	 */
	private Bundle bundle;

	private Calendar calendar;
	private Context mContext;
	/**
	 * Used both as the request code for the gallery pick and as the result code returned to the
	 * caller after a successful create.
	 */
	public static final int ACTIONCREATE = 0x002;
	public static final int ACTION_SPOINT = 100;
	public static final int ACTION_DESTINATIO = 101;
	private String cityname;

	private static final String TAG = "ActionAddActivity";

	private List<ActionPhoto> listPhotos;
	private DisplayImageOptions options;// 显示图片的配置
	private DisplayImageOptions imageOpts;// 显示图片的配置

	public List<String> selectedImage = new LinkedList<String>();// 选中的图片
	private String actionName;
	private String act_start_date;
	private String act_start_time;
	private String act_end_date;
	private String act_end_time;
	private String act_spoint;
	private String act_destination;
	private String act_intro;
	/**
	 * Static, so a URL fetched by one instance stays visible to later instances of this screen.
	 */
	public static String uploadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_create);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = ActionAddActivity.this;
		calendar = Calendar.getInstance();
		// The numeric user id is turned into a string because the DAO lookups and protocols take
		// it as text.
		userId = UserDao.getUser().userid + "";
		zjyId = getIntent().getStringExtra("zjyid");
		if (!StringUtils.isEmpty(zjyId))
		{
			// Edit mode reads the record from the local database rather than the server; the
			// mAction* snapshot taken here is the baseline for the later change detection.
			ActionCreate actionCreate = CreateActionDao.getMyActionById(userId, zjyId);
			mActionName = actionCreate.name;
			mActionStime = actionCreate.stime;
			mActionEtime = actionCreate.etime;
			mActionPrivacy = actionCreate.privacy;
			mActionThumb = actionCreate.thumb;
			mActionSpoint = actionCreate.spoint;
			mActionDest = actionCreate.destination;
			mActionIntro = actionCreate.intro;
		}

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.act_bgimage2x)
				.showImageOnFail(R.drawable.act_bgimage2x).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

		imageOpts = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_bg)// 加载中显示的图片
				.showImageOnFail(R.drawable.image_bg) // 加载失败时显示的图片
				.imageScaleType(ImageScaleType.EXACTLY) // 缩放类型
				.build();

		// Fetches the upload address asynchronously. It arrives as MSG_REQUEST_SUCCESS into the static
		// uploadUrl, and until then every cover upload is skipped.
		new GetServerUrlProtocol(20, mHandler).execute();

		iv_back = (AlphaImageView) this.findViewById(R.id.iv_back);

		iv_add_cover = (ImageView) this.findViewById(R.id.iv_add_cover);
		iv_add_images = (ImageView) this.findViewById(R.id.iv_add_images);
		tv_save_info = (TextView) this.findViewById(R.id.tv_save_info);

		et_action_name = (EditText) this.findViewById(R.id.et_action_name);
		tv_action_start_date = (TextView) this.findViewById(R.id.tv_action_start_date);
		tv_action_start_time = (TextView) this.findViewById(R.id.tv_action_start_time);
		tv_action_end_date = (TextView) this.findViewById(R.id.tv_action_end_date);
		tv_action_end_time = (TextView) this.findViewById(R.id.tv_action_end_time);

		tv_action_spoint = (TextView) this.findViewById(R.id.tv_action_spoint);
		tv_action_destination = (TextView) this.findViewById(R.id.tv_action_destination);
		iv_change_cover = (ImageView) this.findViewById(R.id.iv_change_cover);
		tv_image_nums = (TextView) this.findViewById(R.id.tv_image_nums);
		iv_add_pictures = (ImageView) this.findViewById(R.id.iv_add_pictures);
		tv_descripe = (TextView) this.findViewById(R.id.tv_descripe);
		tv_add_pictures = (TextView) this.findViewById(R.id.tv_add_pictures);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		btn_public = (RadioButton) findViewById(R.id.btn_public);
		btn_private = (RadioButton) findViewById(R.id.btn_private);

		et_action_intro = (EditText) findViewById(R.id.et_action_intro);

		if (!StringUtils.isEmpty(zjyId)) // 编辑状态下的初始化
		{
			et_action_name.setText(mActionName);
			// getActionDate is expected to return a date and a time separated by a space; the
			// first token fills the date field and the second the time field, in the same display
			// format the pickers write.
			String[] action_start_time = DateUtil.getActionDate(mActionStime).split(" ");
			tv_action_start_date.setText(action_start_time[0]);
			tv_action_start_time.setText(action_start_time[1]);

			String[] action_end_time = DateUtil.getActionDate(mActionEtime).split(" ");
			tv_action_end_date.setText(action_end_time[0]);
			tv_action_end_time.setText(action_end_time[1]);

			tv_action_spoint.setText(mActionSpoint);
			tv_action_destination.setText(mActionDest);
			et_action_intro.setText(mActionIntro);
			// Privacy 0 leaves the layout's default selection, and any other value checks the
			// private button, matching the 0/1 mapping in SubmitActivity.
			if (mActionPrivacy != 0)
				btn_private.setChecked(true);

			if (!StringUtils.isEmpty(mActionThumb))
			{
				ImageLoader.getInstance().displayImage(mActionThumb, iv_add_cover, options);
				iv_change_cover.setVisibility(View.VISIBLE);
			}
			tv_descripe.setText("编辑活动");
		}
		if (!StringUtils.isEmpty(zjyId))
		{
			// Requests the photo list from the server; the OperationImage_SUCCESS branch then
			// redraws the photo area from the local table.
			new OperationImageProtocol(OperationImageProtocol.PHOTOLIST, zjyId, null, null, mHandler).execute();
		}

		iv_back.setOnClickListener(this);
		iv_add_cover.setOnClickListener(this);
		iv_add_images.setOnClickListener(this);
		tv_save_info.setOnClickListener(this);
		tv_action_start_date.setOnClickListener(this);
		tv_action_start_time.setOnClickListener(this);
		tv_action_end_date.setOnClickListener(this);
		tv_action_end_time.setOnClickListener(this);
		tv_action_spoint.setOnClickListener(this);
		tv_action_destination.setOnClickListener(this);
	}

	/**
	 * Receives results from every protocol started here. Handling them on the main thread lets
	 * branches touch views, finish the screen and send broadcasts directly.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GetServerUrlProtocol.MSG_REQUEST_FAIL: // 获取上传地址失败
			{
				String errStr = (String) msg.obj;
				ToastUtils.showStringToast(Deeper.context, "获取上传地址失败 :" + errStr);
				break;
			}
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS: // 获取上传地址成功
				uploadUrl = (String) msg.obj;
				break;
			case ProtocolConstant.OperationAction_SUCCESS: // 更新成功
			{
				int action = msg.arg1;
				if (action == OperationActionProtocol.ACTION_CREATE)// 添加活动
				{
					// For a create, msg.obj is the Bundle the server answer was turned into, and
					// it includes the new "zjyid".
					Bundle addActBundle = (Bundle) msg.obj;

					// 数据库本地化
					CreateActionDao.addAction(addActBundle);

					final String zjyId = addActBundle.getString("zjyid");
					// 上传封面

					if (!StringUtils.isEmpty(zjyId) && !StringUtils.isEmpty(uploadUrl) && bundle != null
							&& StringUtils.isEmpty(mActionThumb))
					{
						Deeper.exec.execute(new Runnable()
						{
							@Override
							public void run()
							{
								// The runnable captures mHandler, so the upload result is still
								// delivered to it after finish() below has closed the screen.
								new UploadActionImgProtocol(UploadActionImgProtocol.PUBLICITY, zjyId, uploadUrl, bundle, mHandler).execute();
							}
						});
					}

					intent = new Intent();
					intent.putExtra("zjyid", zjyId);
					// Returns the new id to the caller under result code ACTIONCREATE.
					setResult(ACTIONCREATE, intent);
					finish();
					ToastUtils.showStringToast(mContext, "添加活动操作成功。");
				}
				else if (action == OperationActionProtocol.ACTION_MODIFY) // 修改活动
				{
					Bundle modifyActBundle = (Bundle) msg.obj;

					// 更新成功，数据库本地化，启动广播通知接收对象
					CreateActionDao.modifyAction(modifyActBundle);

					// The list screen listens for this action string to refresh the edited item.
					intent = new Intent("MyActionFragment.modifyMyActionReceiver");
					intent.putExtra("zjyid", modifyActBundle.getString("zjyid"));
					sendBroadcast(intent);

					// SubmitActivity may already have called finish() after queueing a cover
					// upload, so the guard avoids finishing twice.
					if (!isFinishing())
					{
						finish();
					}
					ToastUtils.showStringToast(mContext, "修改活动操作成功。");
				}
				break;
			}
			case ProtocolConstant.OperationAction_FAILURE:// 更新失败
			{
				String errMsg = (String) msg.obj;
				ToastUtils.showStringToast(mContext, "活动操作失败 :" + errMsg);
				break;
			}
			case ProtocolConstant.UploadActionImg_SUCCESS:// 封面上传成功
			{
				int upload_type = msg.arg1;
				if (upload_type == UploadActionImgProtocol.PUBLICITY)// 封面
				{
					// The result array holds the new thumb URL at index 0 and the activity id at
					// index 1.
					String[] resArr = (String[]) msg.obj;
					// 更新成功，数据库本地化，启动广播通知接收对象

					ActionCreate actionCreate = CreateActionDao.getMyActionById(userId, resArr[1]);
					actionCreate.thumb = resArr[0];
					CreateActionDao.update(actionCreate);

					intent = new Intent("MyActionFragment.updateActCoverReceiver");
					intent.putExtra("thumb", resArr[0]);
					intent.putExtra("zjyid", resArr[1]);
					sendBroadcast(intent);
				}
				else if (upload_type == UploadActionImgProtocol.PHOTOMODIFY)// 修改封面
				{
					String[] resArr = (String[]) msg.obj;
					// 更新成功，数据库本地化，启动广播通知接收对象

					ActionCreate actionCreate = CreateActionDao.getMyActionById(userId, zjyId);
					actionCreate.thumb = resArr[0];
					CreateActionDao.update(actionCreate);

					intent = new Intent("MyActionFragment.updateActCoverReceiver");
					intent.putExtra("thumb", resArr[0]);
					intent.putExtra("zjyid", resArr[1]);
					sendBroadcast(intent);
				}
				ToastUtils.showStringToast(Deeper.context, "上传活动封面成功。");
				break;
			}
			case ProtocolConstant.UploadActionImg_FAILURE:// 封面上传失败
			{
				String errorMsg = (String) msg.obj;
				if (!StringUtils.isEmpty(errorMsg))
				{
					ToastUtils.showStringToast(Deeper.context, errorMsg);
				}
				else
				{
					ToastUtils.showStringToast(Deeper.context, "服务器繁忙，请稍后重试。");
				}
				break;
			}
			case ProtocolConstant.OperationImage_SUCCESS: // 获取相册图片信息成功
			{
				int img_type = msg.arg1;
				if (img_type == OperationImageProtocol.PHOTOLIST)// 查询
				{
					// Re-reads the local photo table instead of using the message payload.
					addImagesDetails();
				}
				break;
			}
			case ProtocolConstant.OperationImage_FAILURE: // 获取相册图片信息失败
			{
				String errInfo = (String) msg.obj;
				if (!StringUtils.isEmpty(errInfo))
					ToastUtils.showStringToast(Deeper.context, "无法获取您的照片信息。" + errInfo);
				else
					ToastUtils.showStringToast(Deeper.context, "无法获取您的照片信息，请检查您的网络连接。");

				break;
			}
			default:
				break;
			}

		};
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the photo count and preview whenever the screen returns from the album
		// screens, which may have added photos.
		if (!StringUtils.isEmpty(zjyId))
		{
			addImagesDetails();
		}
	}

	/**
	 * Reads the sorted photos for zjyId from the local database. If any exist, shows the count,
	 * e.g. "共3个" for three photos, and shows the first photo's thumb as the preview. It also
	 * reveals the add-more button and sets its listener. With no photos it hides those views and
	 * restores the placeholder image.
	 */
	private void addImagesDetails()
	{
		// 读数据库
		listPhotos = ActionPhotoDao.getActionPhotoListSort(zjyId);
		if (listPhotos != null && listPhotos.size() > 0)
		{
			tv_image_nums.setVisibility(View.VISIBLE);
			iv_add_pictures.setVisibility(View.VISIBLE);
			tv_add_pictures.setVisibility(View.VISIBLE);
			tv_image_nums.setText("共" + listPhotos.size() + "个");
			ImageLoader.getInstance().displayImage(listPhotos.get(0).thumb, iv_add_images, imageOpts);
			iv_add_pictures.setOnClickListener(this);
		}
		else
		{
			tv_image_nums.setVisibility(View.GONE);
			iv_add_pictures.setVisibility(View.GONE);
			tv_add_pictures.setVisibility(View.GONE);
			iv_add_images.setImageResource(R.drawable.creatact_addimage2x);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save_info:
			// Debounce: a tap at t=0 submits, a tap at t=1500 ms is ignored, and a tap at t=2500
			// ms submits again. clickTime is updated even when validation rejects the form.
			if (System.currentTimeMillis() - clickTime > 2000)
			{
				SubmitActivity();
				clickTime = System.currentTimeMillis();
			}

			break;
		case R.id.tv_action_start_date:
			Time start_date = new Time();
			start_date.setToNow();
			DatePickerDialog startDate = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
			{
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					// DatePicker months are zero-based, hence +1 before building "y-M-d". For
					// example, year 2020 and monthOfYear 0 give "2020-1-5".
					long userChooseDate = DateUtil.getLongFromYMD(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					// Chosen date first and now second, the opposite order from the end-date
					// picker. The field is left unchanged when the limit of 30 is exceeded.
					if (DateUtils.daysBetween(userChooseDate, System.currentTimeMillis()) > 30)
					{
						ToastUtils.showStringToast(getApplicationContext(), "请您选择一个月内的日期。");
						return;
					}
					// Written without zero padding, e.g. "2020年1月5日"; SubmitActivity joins this
					// text with the time text and passes it to DateUtil.getActionServerDate.
					tv_action_start_date.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
				}
			}, start_date.year, start_date.month, start_date.monthDay);
			startDate.show();
			break;
		case R.id.tv_action_start_time:
			// The shared calendar is reset to now, so the picker opens at the current hour and
			// minute and not at the value already in the field.
			calendar.setTimeInMillis(System.currentTimeMillis());
			int start_hour = calendar.get(Calendar.HOUR_OF_DAY);
			int start_minute = calendar.get(Calendar.MINUTE);
			TimePickerDialog startTime = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
			{
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					// Shown as "H时m分" with no padding, e.g. 9:05 becomes "9时5分".
					tv_action_start_time.setText(hourOfDay + "时" + minute + "分");
				}
			}, start_hour, start_minute, true);
			startTime.show();
			break;
		case R.id.tv_action_end_date:
			Time end_date = new Time();
			end_date.setToNow();
			DatePickerDialog endDate = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
			{
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					long userChooseDate = DateUtil.getLongFromYMD(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					// The argument order here is the reverse of the start-date check.
					if (DateUtils.daysBetween(System.currentTimeMillis(), userChooseDate) > 30)
					{
						ToastUtils.showStringToast(getApplicationContext(), "请您选择一个月内的日期。");
						return;
					}
					tv_action_end_date.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
				}
			}, end_date.year, end_date.month, end_date.monthDay);
			endDate.show();
			break;
		case R.id.tv_action_end_time:
			calendar.setTimeInMillis(System.currentTimeMillis());
			int end_hour = calendar.get(Calendar.HOUR_OF_DAY);
			int end_minute = calendar.get(Calendar.MINUTE);
			TimePickerDialog endTime = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
			{
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					tv_action_end_time.setText(hourOfDay + "时" + minute + "分");
				}
			}, end_hour, end_minute, true/* is24hour */);
			endTime.show();
			break;

		case R.id.tv_action_spoint:
			selectProvincesCity(ACTION_SPOINT);
			break;
		case R.id.tv_action_destination:
			selectProvincesCity(ACTION_DESTINATIO);
			break;
		case R.id.iv_add_cover: // 设置活动封面
			// Opens the system gallery; the chosen image comes back in onActivityResult under
			// request code ACTIONCREATE.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, ACTIONCREATE);
			break;

		case R.id.iv_add_images: // 添加相册照片
			// Photos hang off an existing activity id, so in create mode only a toast is shown.
			// Each branch below ends in break, so control never reaches the next case label.
			if (!StringUtils.isEmpty(zjyId)) // 仅编辑状态下可添加照片
			{
				if (listPhotos != null && listPhotos.size() > 0) // 已有照片
				{
					intent = new Intent(mContext, AddImagesActivity.class);
					intent.putExtra("zjyid", zjyId);
					startActivity(intent);
					break;
				}
				else
				{
					// With no photos yet, the album opens only after the stored start time;
					// DateUtil.getLong turns the server-format time into milliseconds.
					if (System.currentTimeMillis() > DateUtil.getLong(mActionStime))
					{
						intent = new Intent(this, AlbumActivity.class);
						intent.putExtra("zjyid", zjyId);
						startActivity(intent);
						break;
					}
					else
					{
						ToastUtils.showStringToast(Deeper.context, "活动尚未开始，无法添加照片。");
						break;
					}
				}
			}
			else
			{
				ToastUtils.showStringToast(Deeper.context, "活动尚未创建，无法添加照片。");
				break;
			}

		case R.id.iv_add_pictures: // 继续添加相册照片
			intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("zjyid", zjyId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the fields in order and stops at the first failure with a toast, so only one error
	 * shows at a time. It then sends either a full create request or a modify request with only
	 * the changed fields. A newly picked cover is uploaded here only in edit mode.
	 */
	private void SubmitActivity()
	{
		// 判断网络是否连接
		if (!CommonUtils.hasNetWork(mContext))
		{
			ToastUtils.showStringToast(mContext, "请检查您的网络连接。");
		}
		else
		{
			// 1：创建活动 2：修改活动
			actionName = et_action_name.getText().toString();
			// Values are kept in fields, but each submit re-reads them from the views.
			act_start_date = tv_action_start_date.getText().toString();
			act_start_time = tv_action_start_time.getText().toString();
			act_end_date = tv_action_end_date.getText().toString();
			act_end_time = tv_action_end_time.getText().toString();
			act_spoint = tv_action_spoint.getText().toString();
			act_destination = tv_action_destination.getText().toString();
			act_intro = et_action_intro.getText().toString();
			if (StringUtils.isEmpty(actionName))
			{
				ToastUtils.showStringToast(mContext, "活动名称不能为空");
				return;
			}
			else if (actionName.length() > 23)
			{
				ToastUtils.showStringToast(mContext, "活动名称不能多于20个字");
				return;
			}
			else if (StringUtils.isEmpty(act_start_date))
			{
				ToastUtils.showStringToast(mContext, "请选择活动开始日期");
				return;
			}
			else if (StringUtils.isEmpty(act_start_time))
			{
				ToastUtils.showStringToast(mContext, "请选择活动开始时间");
				return;
			}
			else if (StringUtils.isEmpty(act_end_date))
			{
				ToastUtils.showStringToast(mContext, "请选择活动结束日期");
				return;
			}
			else if (StringUtils.isEmpty(act_end_time))
			{
				ToastUtils.showStringToast(mContext, "请选择活动结束时间");
				return;
			}
			// Both times are turned into the server string format and compared as milliseconds;
			// equal times are rejected as well as a start after the end.
			String startTime = DateUtil.getActionServerDate(act_start_date + " " + act_start_time);
			String endTime = DateUtil.getActionServerDate(act_end_date + " " + act_end_time);
			if (DateUtil.getLong(startTime) >= DateUtil.getLong(endTime))
			{
				ToastUtils.showStringToast(mContext, "活动开始时间不能小于活动结束时间");
				return;
			}
			else if (StringUtils.isEmpty(act_spoint))
			{
				ToastUtils.showStringToast(mContext, "请选择活动起点");
				return;
			}
			else if (StringUtils.isEmpty(act_destination))
			{
				ToastUtils.showStringToast(mContext, "请选择活动目的地");
				return;
			}
			else if (StringUtils.isEmpty(et_action_intro.getText().toString()))
			{
				ToastUtils.showStringToast(mContext, "请输入活动介绍");
				return;
			}
			else
			{
				int privacy;
				// Privacy comes from the checked button's label: "公开" gives 0 and any other label
				// gives 1.
				RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
				if (radioButton.getText().toString().equals("公开"))
				{
					privacy = 0;
				}
				else
				{
					privacy = 1;
				}

				if (StringUtils.isEmpty(zjyId))// 添加，提交活动数据
				{
					// This local name hides the zjyId field only inside this branch; a create is
					// sent with an empty id and the server assigns one.
					String zjyId = "";
					Bundle bundle = new Bundle();
					bundle.putString("actionName", actionName);
					bundle.putString("startTime", startTime);
					bundle.putString("endTime", endTime);
					bundle.putString("intro", act_intro);
					bundle.putString("spoint", act_spoint);
					bundle.putString("destination", act_destination);
					// The city keys repeat the start point and destination, because both come from
					// the same city picker text.
					bundle.putString("scity", act_spoint);
					bundle.putString("dcity", act_destination);
					bundle.putInt("privacy", privacy);

					new OperationActionProtocol(OperationActionProtocol.ACTION_CREATE, userId, zjyId, bundle, mHandler).execute();
				}
				else // 修改活动
				{
					Bundle bundle = new Bundle();
					// Only differing values are added. If only the intro changed, the bundle has
					// one key; a start-point change adds two ("spoint" and "scity").
					if (!actionName.equals(mActionName))
					{
						bundle.putString("actionName", actionName);
					}
					if (!startTime.equals(mActionStime))
					{
						bundle.putString("startTime", startTime);
					}

					if (!endTime.equals(mActionEtime))
					{
						bundle.putString("endTime", endTime);
					}

					if (!act_intro.equals(mActionIntro))
					{
						bundle.putString("intro", act_intro);
					}

					if (!act_spoint.equals(mActionSpoint))
					{
						bundle.putString("spoint", act_spoint);
						bundle.putString("scity", act_spoint);
					}

					if (!act_destination.equals(mActionDest))
					{
						bundle.putString("destination", act_destination);
						bundle.putString("dcity", act_destination);
					}

					if (privacy != mActionPrivacy)
					{
						bundle.putInt("privacy", privacy);
					}

					// An empty bundle means nothing changed, so no request is sent.
					if (bundle.size() != 0)
					{
						new OperationActionProtocol(OperationActionProtocol.ACTION_MODIFY, userId, zjyId, bundle, mHandler).execute();
					}
					else
					{
						ToastUtils.showStringToast(Deeper.context, "您没有编辑活动内容。");
					}
				}
				// 封面
				if (!StringUtils.isEmpty(zjyId) && !StringUtils.isEmpty(uploadUrl) && bundle != null)
				{

					// An existing thumb selects PHOTOMODIFY; no thumb selects PUBLICITY, the same
					// first-cover path the create handler uses.
					if (!StringUtils.isEmpty(mActionThumb)) // 修改封面
					{
						new UploadActionImgProtocol(UploadActionImgProtocol.PHOTOMODIFY, zjyId, uploadUrl, bundle, mHandler).execute();
					}
					else
					// 添加封面
					{
						Deeper.exec.execute(new Runnable()
						{
							@Override
							public void run()
							{
								new UploadActionImgProtocol(UploadActionImgProtocol.PUBLICITY, zjyId, uploadUrl, bundle, mHandler).execute();
							}
						});
					}
					// The screen closes right after queueing the uploads, without waiting for the
					// modify or upload responses; mHandler still shows their toasts.
					finish();
				}

			}
		}
	}

	/**
	 * textId selects which field receives the city: ACTION_SPOINT fills the start point and
	 * ACTION_DESTINATIO fills the destination.
	 */
	private void selectProvincesCity(final int textId)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.citypicker_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener()
		{
			@Override
			public void selected(boolean selected)
			{
				// cityname is a field and is never reset, so a later dialog confirmed without
				// scrolling reuses the previous selection.
				cityname = cityPicker.getCity_string();
			}
		});
		builder.setTitle("选择城市列表");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// If the picker was never moved, the listener never ran and "北京市" is used.
				if (StringUtils.isEmpty(cityname))
				{
					cityname = "北京市";
				}
				switch (textId)
				{
				case ACTION_SPOINT:
					tv_action_spoint.setText(cityname);
					break;
				case ACTION_DESTINATIO:
					tv_action_destination.setText(cityname);
					break;
				default:
					break;
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a missing result intent.
		if (requestCode == ACTIONCREATE && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Resolves the content URI to a file path through the MediaStore DATA column; the
			// method returns without changes if there is no cursor, no row or no column.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor == null)
				return;

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null)
				return;
			// A new bundle replaces any earlier pick, so only the last chosen cover is uploaded.
			bundle = new Bundle();
			bundle.putString("imagePath", picturePath);
			// 显示图片
			ImageLoader.getInstance().displayImage("file://" + picturePath, iv_add_cover, options);
			iv_change_cover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		selectedImage.clear();
	}
}
