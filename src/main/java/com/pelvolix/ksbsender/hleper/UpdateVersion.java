/*
 * Offers an app update: the constructor reads the version code from preferences, and
 * showUpdateDialog shows it with confirm and cancel buttons. Confirming starts a background thread
 * that downloads the APK to external storage under a progress dialog and then opens it with the
 * system installer. Cancelling ends the process. Any exception on the download thread is posted to
 * a Handler, which shows a failure toast.
 */
package com.pelvolix.ksbsender.hleper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersion {
	/**
	 * Message code posted by the download thread when any step of the download or install throws.
	 */
	private static final int DOWNLOADAPK_FAIL = 111;
	private String code;
	private Context context;
	public static final String TAG = "---------->TAG";
	public UpdateVersion(Context context){
		this.context = context;
		// Read once here; the value is both shown in the dialog and appended to the download URL.
		code = SharePrefUtil.getString(context, "version_code", null);
	}
	/**
	 * 显示更新提示弹窗
	 */
	public void showUpdateDialog(){
		AlertDialog.Builder builer = new AlertDialog.Builder(context) ;
        builer.setTitle("版本升级");
        builer.setMessage("快送宝"+ code); 
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {          
        		downLoadApk();
             }
        });
        //当点取消按钮时退出程序
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 System.exit(0);
             }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
	}

	/**
	 * 下载apk(http://api.courier.example/mobile/version/download/courier?v=版本号)
	 */
	public void downLoadApk(){
		
		final ProgressDialog pDialog = new ProgressDialog(context);
		/*设置进度条显示属性*/
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setMessage("正在下载更新");
		pDialog.show();
		// Runs on a new thread because getFileFromServer does blocking network and file I/O.
		new Thread(){
			public void run() {
				try {
					// The URL is the base download address followed directly by the stored version
					// code.
					File file = getFileFromServer(URLutils.sender_upload_new_version+code, pDialog);
					// Waits three seconds after the file is written before the installer is
					// launched.
					sleep(3000);
					installApk(file);
					pDialog.dismiss();//完成任务后去掉Progressbar
				} catch (Exception e) {
					// On any exception the progress dialog is closed, and the failure is posted as
					// a message instead of showing a Toast from this thread.
					pDialog.dismiss();
					Message msg = new Message();
					msg.what = DOWNLOADAPK_FAIL;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOADAPK_FAIL:
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * @description  从服务器下载apk文件到sd卡，sd卡不存在时返回null
	 * @param path 
	 * @param pdDialog 
	 * @return 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused" })
	public static File getFileFromServer(String path, ProgressDialog pdDialog) throws Exception {
		//如果相等的话表示sd卡存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(5000);//设置超时时间
			//获取到文件的大小
			pdDialog.setMax(httpURLConnection.getContentLength());
			Log.i(TAG, httpURLConnection.getContentLength()+"");
			InputStream inputStream  = httpURLConnection.getInputStream();
			// The download always goes to merchant.apk in the root of external storage, which
			// overwrites the file from any earlier download.
			File file = new File(Environment.getExternalStorageDirectory(),"merchant.apk");
			FileOutputStream fos = new FileOutputStream(file);
			//为了加速，将InputStream封装到BufferedInputStream中
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// Bytes are copied in 1024-byte chunks and progress is the running total; reads of
			// 1024, 1024 and 500 bytes leave progress at 2548, against a maximum taken from the
			// content length.
			byte[] buffer = new byte[1024];
			int len;
			int total= 0 ;
			try {
				while((len = bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total += len;
					//获取当前下载量
					pdDialog.setProgress(total);
				}
			} finally {
				// The file, both streams and the connection are closed even when a read or write
				// throws, and the exception still reaches the caller.
				fos.close();
				bis.close();
				inputStream.close();
				httpURLConnection.disconnect();
			}
			return file;
		 }else{
			// Returns null without any network access when external storage is not mounted.
			return null;
		 }
	}
	
	/**
	 * @description  安装apk
	 * @param file  
	 * @return void
	 */
	public void installApk(File file) {
		Intent intent = new Intent();     
		//执行动作     
		intent.setAction(Intent.ACTION_VIEW);     
		//执行的数据类型     
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The package-archive MIME type on the intent makes the system installer open the file;
		// the context must be able to start an activity.
		context.startActivity(intent);
	}
}
