/*
 * Runs six connection checks one after another and shows each result as a row in a list: Wi-Fi,
 * OBD, camera, network, time offset and GPS. Tapping begin resets step to 0 and starts the
 * runnable on a new thread. The runnable performs the check for the current step, either directly
 * or by launching a protocol request whose reply reaches the handler. Both paths end in
 * setCheckStatus, which advances step, fills prompt text, starts the next check's thread and posts
 * END so the handler can mark the row on the UI thread. Later checks read earlier results from the
 * shared DiagnoseAdapter.status array and from fields such as wifiName and camera_ip. The use
 * button clears thread_flag, which stops the chain, and switches to the main fragment.
 */
package com.belroria.carinternet.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.adapter.DiagnoseAdapter;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.ChkconnectProtocol;
import com.belroria.carinternet.protocol.GpsStatusProtocol;
import com.belroria.carinternet.protocol.NtpdateProtocol;
import com.belroria.carinternet.protocol.RtdataProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseFragment extends Fragment implements View.OnClickListener {
	
	private MainActivity mContext;
	private User user;
	
	private ImageView iv_left_menu_top,iv_toast;
	private TextView tv_begin,tv_use;
	private ListView listView;
	private DiagnoseAdapter diagnoseAdapter;
	
	/**
	 * thread_flag lets setCheckStatus keep the chain going; times_status is true only when the
	 * last server-time offset was within five seconds.
	 */
	private boolean thread_flag=true,times_status;
	/**
	 * Check indexes, in run order, used as step values and as the first index into
	 * DiagnoseAdapter.status and prompt.
	 */
	private final static int WIFI = 0,OBD = 1,CAMERA = 2,NETWORK = 3,TIME = 4,GPS = 5;
	private final static int START=3,END=2,FINISH = 4;
	/**
	 * Result values stored in DiagnoseAdapter.status and used as the second index into
	 * DiagnoseAdapter.prompt.
	 */
	private final static int SUCCESS=1,FAIL=0;
	private String wifiName,gps_prompt,time_prompt,camera_ip;
	/**
	 * step is the check the runnable performs next. times and gps count requests for the time and
	 * GPS checks so that each can retry once.
	 */
	private int step,times= 0,gps = 0;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mContext = (MainActivity)getActivity();
        user = UserDao.getUser();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_diagnose, null);
        
        iv_left_menu_top = (ImageView)view.findViewById(R.id.iv_left_menu);
        listView = (ListView)view.findViewById(R.id.listView);
        tv_begin = (TextView)view.findViewById(R.id.tv_begin);
        tv_use  = (TextView)view.findViewById(R.id.tv_use);
        iv_toast = (ImageView)view.findViewById(R.id.iv_toast);
        
        iv_left_menu_top.setOnClickListener(this);
        tv_begin.setOnClickListener(this);
        // Rows are display only; selection is driven by the handler.
        listView.setEnabled(false);
        tv_use.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	diagnoseAdapter = new DiagnoseAdapter(mContext);
        listView.setAdapter(diagnoseAdapter);
        CommonUtils.setListViewHeightBasedOnChildren(listView);
        // Hidden until a diagnosis starts; begin then shows it as the skip button.
        tv_use.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left_menu:
                mContext.getSlidingMenu().toggle();
                break;
            case R.id.tv_begin:
            	iv_toast.setVisibility(View.GONE);
            	diagnoseAdapter.setSelection(0);
            	step = 0;
            	thread_flag = true;
            	new Thread(runnable).start();
            	tv_begin.setVisibility(View.GONE);
            	tv_use.setVisibility(View.VISIBLE);
            	tv_use.setText("跳过诊断");
            	break;
            case R.id.tv_use:
            	// Cleared before switching fragments so any reply still in flight reaches a
            	// setCheckStatus that starts no thread and posts no END.
            	thread_flag = false;
                FragmentTransaction transaction = MenuFragment.fragmentManager.beginTransaction();
                transaction.hide(this);
                if (MenuFragment.mainFragment == null)
                {
                	MenuFragment.mainFragment = new MainFragment();
                    transaction.add(R.id.fl_content, MenuFragment.mainFragment);
                }
                else
                {
                    transaction.show(MenuFragment.mainFragment);
                }
                transaction.commit();
                MenuFragment.setStatus_Diagnose();
            	break;
        }
    }
    
    Handler handler=new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what){
    		case END:
    			int step = msg.arg1;
    			int status = msg.arg2;
    			// Highlights the row after the finished check and records its result, which the
    			// CAMERA, TIME and GPS steps read later.
    			diagnoseAdapter.setSelection(step+1);
    			DiagnoseAdapter.status[step]=status;
    			break;
    		// OBD real-time data response
    		case RtdataProtocol.RTDATA_SUCCESS:
		    	JSONObject jsonObject = (JSONObject)msg.obj;
		    	// An arg1 of 200 counts as success. A result of "0" with a non-empty data array
		    	// supplies the ip that the CAMERA step connects to.
		    	if(msg.arg1 == 200){
		    		setCheckStatus(OBD, SUCCESS);
		    	}else{
		    		setCheckStatus(OBD, FAIL);
		    	}
		    	try {
					if(jsonObject!= null && jsonObject.getString("result").equals("0")){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if(jsonArray.length()>0){
							JSONObject obd = jsonArray.getJSONObject(0);
							camera_ip = obd.getString("ip");
						}
						
					}
				} catch (JSONException e) {
					MyLog.printStackTrace(e);
				}
    			break;
    		// camera connection succeeded
    		case ChkconnectProtocol.CHK_SUCCESS:
    			setCheckStatus(CAMERA, SUCCESS);
    			break;
    		// OBD request failed
    		case RtdataProtocol.RTDATA_FAIL:
    			setCheckStatus(OBD, FAIL);
    			break;
    		// camera connection failed
    		case ChkconnectProtocol.CHK_FAIL:
    			setCheckStatus(CAMERA, FAIL);
    			break;
    		// GPS status received
    		case GpsStatusProtocol.GPS_SUCCESS:
    			// Only a GPS value of "61" counts as success. Any other value on the first reply,
    			// when gps is 1, sends one more request and returns without calling
    			// setCheckStatus, so the chain waits for that second reply.
    			if(gps==1&&!ObdEntity.GPS.equals("61")){
    				gps++;
    				new Thread() { public void run() { new GpsStatusProtocol(user.obdid, handler).execute(); } }.start();
    				return;
    			}
    			if(ObdEntity.GPS_STATUS!=null){
    				gps_prompt = ObdEntity.getGpsPrompt();
    				if(ObdEntity.GPS.equals("61")){
    					setCheckStatus(GPS, SUCCESS);
        			}else{
        				setCheckStatus(GPS, FAIL);
        			}
    			}else{
    				gps_prompt ="GPS状态码例外！";
    				setCheckStatus(GPS, FAIL);
    			}
    			break;
    		// GPS status request failed
    		case GpsStatusProtocol.GPS_ERROR:
    			// Retries a failed GPS request once, using the same counter as the GPS_SUCCESS case.
    			if(gps==1){
    				gps++;
    				new Thread() { public void run() { new GpsStatusProtocol(user.obdid, handler).execute(); } }.start();
    				return;
    			}
    			gps_prompt ="GPS状态码例外！";
    			setCheckStatus(GPS, FAIL);
    			break;
    		// server time received
    		case NtpdateProtocol.DATE_SUCCESS:
    			setCheckStatus(NETWORK, SUCCESS);
    			String date = (String) msg.obj;
    			long time = DateUtil.getLong(date);
    			long now = DateUtil.getNow().getTime();
    			// Offset in whole seconds, truncated toward zero. If the phone is 4,900 ms ahead,
    			// the offset is 4 and counts as normal; if it is 7,400 ms ahead, the offset is 7
    			// and the prompt asks for automatic sync.
    			long offset = (now-time)/1000;
    			if((offset>=0&&offset<=5)||(offset<=0&&offset>=-5)){
    				time_prompt="正常(偏移量"+offset+")";
    				times_status = true;
    			}else{
    				time_prompt="请将手机时间改为自动同步(偏移量"+offset+")";
    				times_status = false;
    			}
    			break;
    		// server time request failed
    		case NtpdateProtocol.DATE_FAIL:
    			// times is 1 after the NETWORK step's first request. The retry raises it to 2, so
    			// a second failure falls through to FAIL.
    			if(times==1){
    				times++;
    				new Thread() { public void run() { new NtpdateProtocol(handler).execute(); } }.start();
    				return;
    			}
    			time_prompt = "校时失败";
    			setCheckStatus(NETWORK, FAIL);
    			break;
    		// Posted only after GPS, the last check. It shows begin again so the diagnosis can be
    		// rerun.
    		case FINISH:
    			tv_begin.setVisibility(View.VISIBLE);
		    	tv_use.setText("开始使用");
    			break;
    		}
    	}
    	
    };


	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				// Each check starts one second after the previous one reported.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
			}
			switch (step) {
			case WIFI:
				wifiName = CommonUtils.getWifiName(mContext);
				// A null or empty name becomes "" so the contains checks here and in the OBD step
				// work on a non-null string. Lowercasing makes the match case-insensitive.
				if(wifiName==null ||wifiName.length()==0){
					wifiName="";
				}else{
					wifiName=wifiName.toLowerCase();
				}
				if(wifiName.contains("belroria")){
					setCheckStatus(WIFI, SUCCESS);
				}else{
					setCheckStatus(WIFI, FAIL);
				}
				break;
			case OBD:
				// The OBD request is made only on the matching Wi-Fi and only with a non-empty
				// obdid. Otherwise OBD fails at once.
				if(wifiName.contains("belroria")){
					if(!StringUtils.isEmpty(user.obdid))
						new RtdataProtocol(user.obdid, handler,mContext).execute();
					else
						setCheckStatus(OBD, FAIL);
				}else{
					setCheckStatus(OBD, FAIL);
				}
				break;
			case CAMERA:
				if(DiagnoseAdapter.status[OBD]==FAIL){
					setCheckStatus(CAMERA, FAIL);
					// Set after setCheckStatus has written its generic camera-failure text, so
					// this more specific text replaces it.
					DiagnoseAdapter.prompt[CAMERA][FAIL]="无法获取摄像头列表";
				}else{
					new ChkconnectProtocol(camera_ip, handler).execute();
				}
				break;
			case NETWORK:
				// Reset and then increment to mark the first of at most two server-time requests.
				times=0;
				times++;
				new NtpdateProtocol(handler).execute();
				break;
			case TIME:
				// Makes no request. It combines the NETWORK result with the offset that
				// DATE_SUCCESS computed.
				if(DiagnoseAdapter.status[NETWORK]!=FAIL&&times_status){
					setCheckStatus(TIME, SUCCESS);
				}else{
					setCheckStatus(TIME, FAIL);
				}
				break;
			case GPS:
				if(DiagnoseAdapter.status[OBD]==FAIL){
					gps_prompt = "GPS状态码例外！";
					setCheckStatus(GPS, FAIL);
				}else{
					gps=0;
					gps++;
					new GpsStatusProtocol(user.obdid, handler).execute();
				}
				break;
			}
		}
	};
	
	/**
	 * Records the outcome of check step. While thread_flag is set, it writes that check's prompt
	 * text, starts the next check on a new thread (or posts FINISH after GPS) and posts END
	 * carrying step and status to the handler.
	 */
	private void setCheckStatus(final int step,final int status){
		// Advances even when the chain has been stopped, so a later begin tap still resets it
		// explicitly.
		this.step = step+1; 
		if(thread_flag) {
			switch(step){
			case WIFI:
				if(status==SUCCESS){
					DiagnoseAdapter.prompt[WIFI][SUCCESS]="已连接上："+wifiName;
				}
				new Thread(runnable).start();
				break;
			case OBD:
				new Thread(runnable).start();
				break;
			case CAMERA:
				if(status==FAIL){
					DiagnoseAdapter.prompt[CAMERA][FAIL]="无法连接摄像头";
				}
				new Thread(runnable).start();
				break;
			case NETWORK:
				new Thread(runnable).start();
				break;
			case TIME:
				if(status==SUCCESS){
					DiagnoseAdapter.prompt[TIME][SUCCESS]=time_prompt;
				}else{
					// Replaced only when times_status is false; otherwise the fail prompt already
					// stored for TIME is kept.
					if(!times_status)
						DiagnoseAdapter.prompt[TIME][FAIL]=time_prompt;
				}
				new Thread(runnable).start();
				break;
			case GPS:
				if(status==FAIL){
					DiagnoseAdapter.prompt[GPS][FAIL]=gps_prompt;
				}else{
					DiagnoseAdapter.prompt[GPS][SUCCESS]=gps_prompt;
				}
				// GPS is the last check, so no further thread is started.
				handler.sendEmptyMessage(FINISH);
				break;
			}
			// Sent after the next thread has started; the handler applies the row update on the UI
			// thread.
			Message message=new Message();
			message.what=END;
			message.arg1=step;
			message.arg2=status;
			handler.sendMessage(message);
		}
	}
	
}
