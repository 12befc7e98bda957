/*
 * Keeps one process-wide AbHttpClient that every request passes through. Each outgoing request
 * gets a cflag header. Each response is checked for a noLogin header, and the current JSESSIONID
 * is then saved to preferences. A noLogin header clears the online flag and broadcasts
 * MainActivity.ACTION_INTENT_RECEIVER with online=0. On creation, any saved JSESSIONID is put back
 * into a cookie store scoped to the stored serverUrl, so the session can survive a process
 * restart.
 */
package com.sf.scanhouse.comm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ab.http.AbBinaryHttpResponseListener;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpClient;
import com.ab.http.AbHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.sf.scanhouse.activity.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

/**
 * Title:HTTP请求处理器
 * Description:针对业务的实际需求对整个HTTP请求进行封装，方便调用
 * 此类是 单例 全局使用.
 */
public class HttpUtil {
	// 定义唯一实例
	private static HttpUtil mAbHttpUtil = null;
	// Http请求的客户端
	private AbHttpClient mClient = null;	
	// 操作SharedPreferences
	public SharedPreferences config;
	
	
	/**
	 * 获取实例.
	 * @param context
	 * @return
	 */
	public static HttpUtil getInstance(Context context) {
		
		// Not synchronized. The interceptors keep the first Context passed and use it for their
		// broadcasts.
		if (mAbHttpUtil == null) {
			mAbHttpUtil = new HttpUtil(context);
		}
		
		return mAbHttpUtil;
	}
	
	/**
	 * 构造.
	 * @param context
	 */
	private HttpUtil(final Context context) {
		//HTTP请求的客户端
		mClient = new AbHttpClient(context);
		
		// Same file DataLoader uses, where serverUrl, JSESSIONID and the online flag are shared.
		config = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		/* 拦截器，对客户端发送的请求添加cflag标识 */
		mClient.getHttpClient().addRequestInterceptor(
				new HttpRequestInterceptor() {

					// Runs before every request this client sends, so all traffic carries
					// cflag=android.
					@Override
					public void process(HttpRequest request, HttpContext httpContext)
							throws HttpException, IOException {
						// 添加安卓标识头
						request.setHeader("cflag", "android");
					}
				});

		/* 拦截器，检查服务端响应中的未登录标识 */	
		mClient.getHttpClient().addResponseInterceptor(
				new HttpResponseInterceptor() {
					@Override
					public void process(HttpResponse response, HttpContext httpContext)
							throws HttpException, IOException {
						//检查服务的响应头
						Header hs = response.getFirstHeader("noLogin");
						// Any header named noLogin triggers the logout handling, whatever its
						// value.
						if(hs!=null){
							/**
							 *  当访问到未登录页面时
							 * 1. 设置不登录
							 * 2. 发送当前Activity无效广播
							 */
							setNoLogin();
							// 发送当前Activity无效广播
							Intent mIntent = new Intent(MainActivity.ACTION_INTENT_RECEIVER);
							// Receivers read online as an int extra, 0 meaning logged out.
							mIntent.putExtra("online", 0);
							context.sendBroadcast(mIntent);
						}
						// 响应的Cookie已存入CookieStore，此时保存JSESSIONID
						updateCookies();
					}
				});
		
		// Restores a session only when a JSESSIONID was saved earlier. Otherwise the client keeps
		// its default cookie store.
		if(config.getString("JSESSIONID", null)!=null){
			final BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", config.getString("JSESSIONID", null));
			// The cookie's domain and path are taken from the stored serverUrl, so it matches only
			// requests to that server.
			Uri server = Uri.parse(config.getString("serverUrl", ""));
			cookie.setDomain(server.getHost());
			cookie.setPath(server.getPath());
			
			// A minimal store holding one cookie per name, regardless of domain or path.
			// getCookies returns a copy, so callers can iterate while entries change.
			CookieStore cs = new CookieStore(){
				List<Cookie> cookieList = new ArrayList<Cookie>();
				@Override
				public synchronized List<Cookie> getCookies() {
					return new ArrayList<Cookie>(cookieList);
				}

				@Override
				public boolean clearExpired(Date arg0) {
					// Expiry is never enforced: nothing is removed and false is returned.
					return false;
				}

				@Override
				public synchronized void clear() {
					cookieList.clear();
				}

				@Override
				public synchronized void addCookie(Cookie newCookie) {
					// Loops over the copy from getCookies, so removing from cookieList inside the
					// loop cannot break iteration. A newer JSESSIONID replaces the older one.
					for (Cookie c : getCookies()) {
						if (c.getName().equals(newCookie.getName())) {
							cookieList.remove(c);
						}
					}
					cookieList.add(newCookie);
				}
				
			};
			
			cs.addCookie(cookie);
			
			// Must follow addCookie so the client starts with the restored session.
			mClient.setCookieStore(cs);
		}
	}

	/**
	 * 一般请求.
	 * @param url       url
	 * @param responseListener     http响应监听器
	 */
	public void get(String url, AbHttpResponseListener responseListener){
		mClient.get(url, null, responseListener);
	}
	
	/**
	 * 一般请求.
	 * @param url       url
	 * @param params    请求参数
	 * @param responseListener     http响应监听器
	 */
	public void get(String url, AbRequestParams params, AbHttpResponseListener responseListener){
		mClient.get(url, params, responseListener);
	}
	
	/**
	 * 获取二进制数据
	 * @param url
	 * @param responseListener
	 */
	public void get(String url, AbBinaryHttpResponseListener responseListener){
		mClient.get(url, null, responseListener);
	}
	
	/**
	 * 下载文件使用，带进度.
	 * @param url       url
	 * @param params    请求参数
	 * @param responseListener     文件响应监听器
	 */
	public void get(String url, AbRequestParams params,AbFileHttpResponseListener responseListener){
		mClient.get(url, params, responseListener);
	}
	
	/**
	 * 一般请求.
	 * @param url       url
	 * @param responseListener     http响应监听器
	 */
	public void post(String url, AbHttpResponseListener responseListener){
		mClient.post(url, null, responseListener);
	}
	
	/**
	 * 一般请求.
	 * @param url       url
	 * @param params    请求参数
	 * @param responseListener     http响应监听器
	 */
	public void post(String url, AbRequestParams params, AbHttpResponseListener responseListener){
		mClient.post(url, params, responseListener);
	}
	
	/**
	 * 上传文件一般也使用POST.
	 * @param url       url
	 * @param params    请求参数
	 * @param responseListener     文件响应监听器
	 */
	public void post(String url,AbRequestParams params,AbFileHttpResponseListener responseListener){
		mClient.post(url, params, responseListener);
	}

	/**
	 * 请求超时时间.
	 * @param timeout
	 */
	public void setTimeout(int timeout){
		mClient.setTimeout(timeout);
	}

	/**
	 * 设置自签名证书.
	 * @param isOpenEasySSL
	 */
	public void setEasySSLEnabled(boolean isOpenEasySSL){
		mClient.setOpenEasySSL(isOpenEasySSL);		
	}
	
	/**
	 * 设置编码方式.
	 * @param encode
	 */
	public void setEncode(String encode){
		mClient.setEncode(encode);
	}
	
	/**
	 * 设置UserAgent.
	 * @param userAgent
	 */
	public void setUserAgent(String userAgent){
		mClient.setUserAgent(userAgent);
	}

	/**
	 * 关闭掉所有的请求.
	 */
	public void shutdownHttpClient(){
		 if(mClient!=null){
			 // Does nothing if no client exists.
			 mClient.shutdown();
		 }
	}
	
	/**
	 * 请求完成后，保存返回的JSESSIONID
	 */
	public void updateCookies() {
		// Returns early when there is no cookie store or it holds no cookies.
		if(mClient.getCookieStore()==null || mClient.getCookieStore().getCookies().size()<=0){
			return ;
		}
		
		for (Cookie c : mClient.getCookieStore().getCookies()) {
			// Only the first JSESSIONID found is saved, and other cookies are not kept across
			// restarts.
			if("JSESSIONID".equals(c.getName())){
				SharedPreferences.Editor edit = config.edit();
				edit.putString("JSESSIONID", c.getValue());
				edit.commit();
				
				System.out.println("JSESSIONID updated");
				break;
			}
		}
	}
	
	private void setNoLogin(){
		SharedPreferences.Editor edit = config.edit();
		// The same online flag that DataLoader.userLogin sets to true after a successful login.
		edit.putBoolean(Constants.ONLINE, false);
		edit.commit();
		
		System.out.println("===============用户已经不在线============= !!");
	}
}
