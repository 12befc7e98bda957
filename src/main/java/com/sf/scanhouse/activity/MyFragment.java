/*
 * Shows the signed-in user's photo, name and organisation from DataLoader's stored config, and
 * wires each menu row to another screen, an update check or logout. The update path runs in order:
 * checkUpdate posts the installed versionName, any reply other than "0" offers a download,
 * downloadApk fetches the file, and isSameSignedPackage must pass before AbAppUtil.installApk
 * runs. exit keeps a few config keys, clears the rest, notifies the server, stops polling and
 * notifications, then opens LoginActivity. Every step uses the single DataLoader set in
 * onCreateView.
 */
package com.sf.scanhouse.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbToastUtil;
import com.sf.scanhouse.ERPService;
import com.sf.scanhouse.LoginActivity;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.comm.PollingUtils;
import com.sf.scanhouse.component.MyRoundImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MyFragment extends Fragment{
	
	private View view;
	private MyRoundImageView myPhoto;
	private TextView  myName,myOrgan;
	private DataLoader dataLoader;

	public MyFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// dataLoader must be set before initView and listener run, because both read config
		// through it.
		dataLoader = DataLoader.getInstance(getActivity());
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so no container layout params are applied; the view is kept
		// in the field for initView and listener to search.
		this.view = inflater.inflate(R.layout.fragment_my, null);
		
		initView();
		listener();
		
		return view;
	}

	public void initView() {
		myPhoto = (MyRoundImageView) view.findViewById(R.id.my_img_photo);
		myName = (TextView) view.findViewById(R.id.fragment_my_user_name_text);
		myOrgan = (TextView) view.findViewById(R.id.fragment_my_user_organ_text);

		// The photo location is the server URL and the stored photoPath joined as they are, with
		// nothing added between them.
		dataLoader.display(myPhoto, dataLoader.getServerUrl() + dataLoader.getConfig("photoPath"));
		myName.setText(dataLoader.getConfig("empName"));
		myOrgan.setText(dataLoader.getConfig("orgName") + " - " + dataLoader.getConfig("posName"));
	}
	
	public void listener(){
		view.findViewById(R.id.my_top_layout).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
						
				Intent intent = new Intent(v.getContext(), EmployeeActivity.class);
				// The stored userId is parsed to int, so a missing or non-numeric value throws
				// NumberFormatException inside this click handler.
				intent.putExtra("empId", Integer.parseInt(dataLoader.getConfig("userId")));
				intent.putExtra("myinfo", true);
				startActivity(intent);
			}
		});
		//联系人
		view.findViewById(R.id.my_btn_link_man).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(v.getContext(), LinkManActivity.class);
				startActivity(intent);
			}
		});
		
		//修改密码
		view.findViewById(R.id.my_btn_modify_password).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		//检查更新
		view.findViewById(R.id.my_btn_update).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		
		//关于我们
		view.findViewById(R.id.my_btn_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(v.getContext(), AboutActivity.class);
				startActivity(intent);
			}
		});
		
		//退出程序
		view.findViewById(R.id.my_btn_exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Logout runs only from the positive button; the negative button has no listener
				// and just dismisses the dialog.
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("您确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				})
				.setNegativeButton("取消", null)
				.create();
				
				dialog.show();
			}
		});

	}
	
	/**
	 * Sends type=android and the installed versionName to /appUpdate; the reply body is either
	 * exactly "0", which only shows a toast, or a value that is shown in the dialog and then used
	 * as the download path segment.
	 */
	private void checkUpdate(){
		try {
			
			String url = dataLoader.getServerUrl() + "/appUpdate";
			AbRequestParams params = new AbRequestParams();
			params.put("type", "android");
			// A NameNotFoundException here, or any other exception while building the request,
			// falls to the catch below and shows the generic error toast.
			PackageManager manager = this.getContext().getPackageManager();
		    PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
		    final String version = info.versionName;
		    params.put("version", version);
			
		    dataLoader.post(url, params, new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, final String content) {
					
					// Exact string match, so a reply such as "0" with a trailing newline takes the
					// update branch.
					if("0".equals(content))
						AbToastUtil.showToast(getActivity(), "当前是最新版本！");
					else{
						AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("有新版本，" + content + "，是否现在更新？")
							.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// content becomes the last path segment unchanged; e.g. a
										// reply "app-2.apk" gives serverUrl +
										// "/clientUpdate/app-2.apk".
										String url = dataLoader.getServerUrl() + "/clientUpdate/" + content;
										downloadApk(url);
									}
								})
							.setNegativeButton("取消", null)
							.create();
						
						dialog.show();
					}	
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(getActivity(), "错误：" + statusCode + "," + content);
				}
			});
		    
		} catch (Exception e) {
			AbToastUtil.showToast(getActivity(), "系统发生错误，请同管理员联系！");
		} 
	}
	
	/**
	 * Downloads with a GET and no params, then verifies the file before handing it to the
	 * installer.
	 */
	private void downloadApk(String url) {
		
		dataLoader.get(url, null, new AbFileHttpResponseListener() {
			
			@Override
			public void onStart() {
				
				AbToastUtil.showToast(getActivity(), "正在下载中...");
			}
			
			@Override
			public void onSuccess(int statusCode, File file) {
				
				// Installation is reached only when the archive has this app's package name and
				// the same signer set as the installed app.
				if (!isSameSignedPackage(file)) {
					AbToastUtil.showToast(getActivity(), "安装包校验失败！");
					return;
				}
				AbToastUtil.showToast(getActivity(), "下载完成，开始安装...");	
				AbAppUtil.installApk(getContext(), file);		
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), "下载失败：" + statusCode + "," + content);
				
			}
		});
	}
	
	/**
	 * Returns true only when the archive parses, declares this app's package name, and its
	 * signature set equals the installed app's; a null file, unreadable archive or missing
	 * signature array gives false.
	 */
	private boolean isSameSignedPackage(File file) {
		if (file == null) {
			return false;
		}
		try {
			PackageManager manager = getContext().getPackageManager();
			String packageName = getContext().getPackageName();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// An archive with an empty signature array is rejected here, so two empty sets can
			// never compare equal below.
			if (installed.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and repeats do not matter; e.g. archive [A, B] matches
			// installed [B, A].
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 退出程序
	 */
	private void exit() {

		// These four keys are read before clear() so they can be written back; every other stored
		// key is dropped at logout.
		String empPhone = dataLoader.getConfig("empPhone");
		
		String companyId = dataLoader.getConfig("companyId");
		String companyName = dataLoader.getConfig("companyName");
		String serverUrl = dataLoader.getConfig("serverUrl");

		// A SharedPreferences editor applies clear() before its puts on commit, so the result
		// holds exactly the four re-added keys.
		SharedPreferences.Editor edit = dataLoader.config.edit();
		edit.clear();
		
		edit.putString("empPhone", empPhone);
		
		edit.putString("companyId", companyId);
		edit.putString("companyName", companyName);
		edit.putString("serverUrl", serverUrl);
		
		// commit() writes synchronously, so the trimmed config is stored before LoginActivity
		// starts.
		edit.commit();
		
		// No response listener is passed; the local cleanup below continues whatever the server
		// returns.
		dataLoader.get(dataLoader.getServerUrl() + "/exit.action");
		
		//退出之前，先取消通知中心
		System.out.println("Stop polling service...");
    	// Stops the ERPService polling identified by that action string, then removes every
    	// notification this app has posted.
    	PollingUtils.stopPollingService(getActivity(), ERPService.class, "com.sf.scanhouse.ERPService");  	
    	NotificationManager notificationManager = 
				(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		
		// The hosting activity finishes before LoginActivity starts, so pressing back on the login
		// screen does not return here.
		getActivity().finish();
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
		getActivity().overridePendingTransition(R.anim.in_zoom, R.anim.out_zoom);
	}

	
	
}
