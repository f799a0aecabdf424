/*
 * Carries one upgrade job that either uploads a file to a device by HTTP multipart POST or
 * downloads a software package, and reports back through isCanceled. start picks the action from
 * network availability and the current Wi-Fi name. Upload results are saved through UpGradeDataDao
 * and download results through SoftwareDataDao, by way of the task's data objects. Outcomes set
 * isCancel to true, which DownUpQueue's executor polls to learn that the task is done. compareTo
 * orders and deduplicates tasks by a key built from direction, type and version.
 */
package com.belroria.deviceupgrade;

import android.content.Context;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.deviceupgrade.dao.SoftwareDataDao;
import com.belroria.deviceupgrade.dao.UpGradeDataDao;
import com.belroria.deviceupgrade.download.DownloadProgressListener;
import com.belroria.deviceupgrade.download.SyncDownload;
import com.belroria.deviceupgrade.entity.SoftWareData;
import com.belroria.deviceupgrade.entity.UpGradeData;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DownUpTask implements Comparable<DownUpTask>{
	private static final String TAG = "DownUpTask";
	
	private Context mContext ;
	private SoftWareData mSoftWareData ;
	private SyncDownload syncDownload ;
	private Boolean isCancel = false;
	private UpGradeData mUpGradeData;
	private String filePath;
	
	/** 硬件映像md5 */
	private String obdmd5;
	/** 将要升级的文件的md5*/
	private String md5;
	/** 将要升级的文件的版本*/
	private String ver;
	/** 本次升级的类型 */
	private int type;
	/** 升级前的系统版本 */
	private int sysver;
	

	
	/**
	 * Only mSoftWareData is set here, so getKey builds a down key for this task.
	 */
	public DownUpTask(Context context,SoftWareData softWareData) {
		mContext = context;
		mSoftWareData = softWareData;
	}
	
	/**
	 * Fills the upload fields with fixed values instead of reading upGradeData; sysver stays 0,
	 * and filePath points at a file inside a directory of the same name, which is the layout
	 * getFile expects.
	 */
	public DownUpTask(Context context,UpGradeData upGradeData) {
		mContext = context;
		mUpGradeData = upGradeData;
		
		obdmd5 = "ba59a51bcb42014b63c78bc379bed42d";
		md5 = "82df1f72ecffe4fadd29142b20d39f30";
		ver = "125";
		type = 3;
		filePath = Constant.SOFTWEAR_DATA+"/Kj5fLVXAkdWIfYy1AAv3EFtJK4AAAAUEwAIW3kAC_co2700.gz/Kj5fLVXAkdWIfYy1AAv3EFtJK4AAAAUEwAIW3kAC_co2700.gz";
		
	}
	

	public DownUpTask(Context context,UpGradeData upGradeData,String md5,String ver,String filePath,int sysver) {
		mContext = context;
		mUpGradeData = upGradeData;
		
		obdmd5 = upGradeData.getObdmd5();
		this.md5 = md5;
		this.ver = ver;
		type = upGradeData.getType();
		this.filePath = filePath;
		this.sysver = sysver;
		
	}
	

	/**
	 * 开始执行
	 */
	public void start(){
			//-- 判断是否有可用网络
			if(CommonUtils.hasNetWork(Deeper.context)!=true){
				// Without a network the task is marked done at once, so the executor's polling
				// loop does not wait on it.
				isCancel = true;
			}else{
				//-- 判断是否是上传
				String wifiName = CommonUtils.getWifiName(mContext);
				// The Wi-Fi name decides the direction: a name containing a fixed lowercase marker
				// means upload, matched case-insensitively because the name is lowercased first.
				// Any other named network downloads only when software data is present.
				if(wifiName==null||wifiName.length()==0){
					isCancel = true;
					return;
				}else if(wifiName.toLowerCase().contains("belroria")){
					uploadFile();
				}else if(mSoftWareData!=null){
					downloadFile();
				}else{
					isCancel = true;
				}
				
			}
			
	}
	
	/**
	 * 返回要上传的文件
	 */
	public File getFile(){
		File file = null;
		if(filePath==null){
			return null;
		}
		// The child is the last path segment with its leading slash, so a filePath of /a/b/x.gz
		// resolves to /a/b/x.gz/x.gz.
		file = new File(filePath,filePath.substring(filePath.lastIndexOf('/')));
		if(file.exists()){
			if(file.isFile()){
				return file;
			}else{
				MyLog.e(TAG, "file is a Dir");
			}
		}else{
			MyLog.e(TAG, "fali filePath  = "+filePath);
		}
		return null;
	}
	
	public Map<String,Object> getMap() {
		Map<String,Object> mMap = new HashMap<String,Object>();
		mMap.put("obdmd5", obdmd5);
		mMap.put("md5", md5);
		mMap.put("ver", ver);
		mMap.put("type", type);
		mMap.put("sysver", sysver);

		return mMap ;
	}
	
	private String UPURL ;

	public void uploadFile(){
		// Type 1 and type 3 devices use different hosts and ports. Any other type leaves UPURL as
		// it was, null on a first call; new URL then throws MalformedURLException, which marks the
		// task done with result 3.
		if(1==type){
			UPURL = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/update";
		}else if(3==type){
			UPURL = "http://"+ObdEntity.ip+":18080/update";
		}
		
		int result = uploadFile(getFile(),UPURL,getMap());
		
		// 3 is the default, meaning no usable reply, and saves nothing; 0 records ver as the new
		// version with status 0; 1 and 2 are stored as the status. Any other code leaves isCancel
		// false, so the executor keeps waiting until its time limit.
		if(3==result){
			isCancel = true;
		}else if(0==result){
			mUpGradeData.setTover(Integer.parseInt(ver));
			mUpGradeData.setStatus(0);
			mUpGradeData.setUpdateTime(System.currentTimeMillis());
			UpGradeDataDao.save(mUpGradeData);
			isCancel = true;
		}else if(1==result||2==result){
			mUpGradeData.setStatus(result);
			mUpGradeData.setUpdateTime(System.currentTimeMillis());
			UpGradeDataDao.save(mUpGradeData);
			isCancel = true;
		}
		
	}
	
    private static final String CHARSET = "utf-8"; // 设置编码
    private static final int TIME_OUT = 30 * 1000; // 超时时间

	/**
	 * 上传文件，返回服务端给出的结果码
	 */
	 public  int uploadFile(File file, String RequestURL, 
			 Map<String, Object> params) {      
		 // Stays 3 unless a 200 reply is parsed: a missing file, another status code, unparsable
		 // JSON or an I/O error all return 3.
		 int result = 3;
		 
	        String BOUNDARY = UUID.randomUUID().toString(); //边界标识
	        String PREFIX = "--", LINE_END = "\r\n";
	        String CONTENT_TYPE = "multipart/form-data";    //内容类型 
	        MyLog.e(TAG, "uploadFile enter:");
	        HttpURLConnection conn = null;
	        DataOutputStream outStream = null;
	        InputStream is = null;
	        InputStream input = null;
	        URL url;
	        try {
	        	url = new URL(RequestURL);
	        	conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(TIME_OUT);
	            conn.setConnectTimeout(TIME_OUT);
	            conn.setDoInput(true);  //允许输入流
	            conn.setDoOutput(true); //允许输出流
	            conn.setUseCaches(false);  //不允许使用缓存   
	            conn.setRequestMethod("POST");  //请求方式
	            conn.setRequestProperty("Charset", CHARSET);  //设置编码 
	            conn.setRequestProperty("connection", "keep-alive");
	            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); 

	            StringBuilder sb = new StringBuilder();
	            // Each field becomes a part made of the prefixed boundary, CRLF, a
	            // Content-Disposition header, a blank line, the value and CRLF; all fields are
	            // written before the file part.
	            for (Map.Entry<String, Object> entry : params.entrySet()) {//构建表单字段内容    
	            	sb.append(PREFIX);    
	            	sb.append(BOUNDARY);
	            	sb.append(LINE_END);    
	            	sb.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\""+LINE_END);     
	            	sb.append(LINE_END);
	            	sb.append(entry.getValue());
	            	sb.append(LINE_END);     
	            	MyLog.e(TAG, entry.getKey()+ " = "+entry.getValue());
	            }
         
	            outStream = new DataOutputStream(conn.getOutputStream());
	            outStream.write(sb.toString().getBytes());

	            
				if (file != null) {
					MyLog.e(TAG, "uploadFile dos:");
					/**  
					 * 这里重点注意：
					 * name里面的值为服务端需要key   只有这个key 才可以得到对应的文件
					 * filename是文件的名字，包含后缀名的   比如:abc.png
					 */      
					StringBuffer sb1 = new StringBuffer();
					sb1.append(PREFIX);    
					sb1.append(BOUNDARY);
					sb1.append(LINE_END);    
					sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""+file.getName()+"\""+LINE_END);     
					sb1.append("Content-Type: application/octet-stream; charset=utf-8"+LINE_END);     
					sb1.append(LINE_END); 
					
					outStream.write(sb1.toString().getBytes());
					
					is = new FileInputStream(file);    
					// The file is copied in 100 KB chunks rather than read into memory whole.
					byte[] bytes = new byte[1024* 100];    
					int len = 0;    
					while((len=is.read(bytes))!=-1){    
						outStream.write(bytes, 0, len); 
					} 
					is.close();    
					outStream.write(LINE_END.getBytes());    
					// The boundary with -- on both sides is the closing delimiter that ends the
					// multipart body.
					byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
					outStream.write(end_data);    
					outStream.flush(); 
					
					
					//获取响应码
					int res = conn.getResponseCode();
					if(res==HttpURLConnection.HTTP_OK){
						//得到服务器给我们的数据
						input = conn.getInputStream();
						StringBuffer sb2 = new StringBuffer();
						int ss;
						while((ss=input.read())!=-1){
							sb2.append((char)ss);
						}
						try {
							JSONObject obj = new JSONObject(sb2.toString());
							// optInt yields 0 when result is absent or not a number, which is the
							// same code as success.
							result = obj.optInt("result");
						} catch (JSONException e) {
							MyLog.e(TAG, "result : " +sb2.toString());
							e.printStackTrace();
						}
					}
					else{
						MyLog.e(TAG, "request error");
					}
				}  else{ 
					MyLog.e(TAG, "file not exists");
				}
	        } catch (MalformedURLException e) {
	        	isCancel = true;
	        	e.printStackTrace();
			} catch (IOException e) {
				isCancel = true;
				e.printStackTrace();
			} finally {
				closeQuietly(is);
				closeQuietly(outStream);
				closeQuietly(input);
				if (conn != null) {
					conn.disconnect();
				}
			}
	        
	        return result;
	}
	
	/**
	 * Used in finally so that a failing close is only logged and cannot replace the method's
	 * result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * 用于下载文件
	  */
	public void downloadFile(){
		if(mSoftWareData!=null){
			FileDownloadUtil.makeDir(Constant.SOFTWEAR_DATA);
			String downUrl = mSoftWareData.getUrl();
			if(downUrl.lastIndexOf('/')!=-1){
				// fileName keeps its leading slash, so a URL ending in /pkg.bin gives
				// SOFTWEAR_DATA plus /pkg.bin. A URL without a slash downloads nothing and leaves
				// isCancel false.
				String fileName = downUrl.substring(downUrl.lastIndexOf('/'));
				filePath = Constant.SOFTWEAR_DATA+fileName;
				File outFile = new File(filePath);
				try {
					syncDownload = new SyncDownload(mContext, mSoftWareData, outFile);
					syncDownload.download(new MyDownloadProgressListener());
				} catch (Exception e) {
					MyLog.e(TAG, "download fail : " + e);
					e.printStackTrace();
					// Status 2 marks a failed download, the same value the listener stores when it
					// receives -1.
					mSoftWareData.setStatus(2);
					mSoftWareData.setUpdateTime(System.currentTimeMillis());
					SoftwareDataDao.save(mSoftWareData);
					isCancel = true;
				}
		   }
		}
		
	}
	
	
      public boolean isCanceled(){
    	  return isCancel;
      }
      
      private class MyDownloadProgressListener implements DownloadProgressListener {
	        @Override
		public void onDownloadSize(int size) {
	        	// A size equal to the total means the file is complete, so it is saved with its
	        	// path and status 0; -1 means failure and saves status 2; any other value is
	        	// progress and changes nothing.
	        	if (size == syncDownload.getFileSize()) {
	        		// 下载完成
	        		mSoftWareData.setIsdelete(0);
		        	mSoftWareData.setFilePath(filePath);
		        	mSoftWareData.setStatus(0);
		        	mSoftWareData.setUpdateTime(System.currentTimeMillis());
		        	SoftwareDataDao.save(mSoftWareData);
		        	isCancel = true;
				} else if(-1 == size){
					// 下载失败
					mSoftWareData.setStatus(2);
		        	mSoftWareData.setUpdateTime(System.currentTimeMillis());
		        	SoftwareDataDao.save(mSoftWareData);
		        	isCancel = true;
				}else{
					// 下载中
				}
	        }
      }

      /**
       * Ordering by key both sorts the priority queue and defines what DownUpQueue.isContains
       * treats as a duplicate.
       */
      @Override
		public int compareTo(DownUpTask downUpTask) {
			return getKey().compareTo(downUpTask.getKey());
		}

      /** 下载按类型和版本、上传按类型和版本区分任务，同一个任务只排队一次 */
      private String getKey() {
    	  // For example, type 3 and version 7 give up3_7. Keys compare as strings, so every down
    	  // key sorts before every up key, and up3_10 comes before up3_9.
    	  return mSoftWareData != null ? "down" + mSoftWareData.getType() + "_" + mSoftWareData.getVersion() : "up" + type + "_" + ver;
      }
 
}
