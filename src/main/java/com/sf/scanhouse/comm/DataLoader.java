/*
 * Wraps the shared HttpUtil client, one AbImageLoader and the app's SharedPreferences behind a
 * lazily created singleton that screens use for several jobs: filling spinners with dictionary
 * codes, logging in again from stored credentials, sending plain GET and POST calls, and showing
 * cached images. A dictionary load first checks the preference cache (keys "code_"+pid or
 * "code_bus_"+busId). If that is empty, it POSTs to the stored serverUrl, caches the parsed list
 * and binds it to the spinner with a prompt row at index 0. The serverUrl, userId and companyId
 * entries must be stored before any request is built, because every URL and parameter set is read
 * from preferences.
 */
package com.sf.scanhouse.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ab.http.AbBinaryHttpResponseListener;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.Employee;
import com.sf.scanhouse.entity.HouseDict;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DataLoader{
	private Context context;
	private HttpUtil httpUtil;
	// 加载+缓存图片
	private AbImageLoader mAbImageLoader = null;
	// 用于读取配置
	public SharedPreferences config;
	
	/**
	 * The request builders read userId and companyId through this static field rather than through
	 * this, so getInstance must have run before they are called.
	 */
	private static DataLoader dataLoader;

	/**
	 * Not synchronized. The first call creates the instance and later calls return that same
	 * object, ignoring their Context argument.
	 */
	public static DataLoader getInstance(Context context){
		if(dataLoader==null){
			dataLoader=new DataLoader(context);
		}
		return dataLoader;
	}
	
	public DataLoader(Context context) {
		this.context = context;
		
		//初始化Http工具类
		httpUtil = HttpUtil.getInstance(context);
		//设置全局的超时时间
		httpUtil.setTimeout(10000);

		// 加载+缓存图片
		mAbImageLoader = AbImageLoader.newInstance(context);
		// Default placeholders for loading, failed and empty image loads. The setters further down
		// can replace them at any time.
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		mAbImageLoader.setEmptyImage(R.drawable.image_empty);
		
		// This is the same preference file HttpUtil opens, so the serverUrl, JSESSIONID and online
		// entries written by either class are visible to both.
		config = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public String getServerUrl() {
		// Returns null when unset. String concatenation then turns every URL built below into one
		// starting with the text "null".
		return config.getString("serverUrl", null);
	}

	public String getConfig(String key) {
		return config.getString(key, null);
	}

	public void putConfig(String key, String value) {
		SharedPreferences.Editor edit = config.edit();
		edit.putString(key, value);
		// commit writes synchronously, so the value is stored before this method returns.
		edit.commit();
	}
	
	public void clearConfig(){
		// Wipes every entry in the file, including serverUrl, the stored credentials, JSESSIONID
		// and all cached code lists.
		config.edit().clear().commit();
	}

	/**
	 * @see 数据字典缓存
	 * @param pid 父节点id
	 * @param codeList 子节点信息
	 */
	public void putCodeList(String pid, List<Code> codeList){
		// Stores the codes as id:name pairs joined by bars. For example, codes (1,"A") and (2,"B")
		// become "1:A|2:B". A null or empty list writes nothing, so any older entry for that pid
		// is kept.
		if(codeList!=null){
			SharedPreferences.Editor edit = config.edit();
			StringBuffer sb=new StringBuffer();
			for(Code c:codeList){
				sb.append(c.getId()+":"+c.getName()+"|");
			}
			if(sb.length()>0){
				// Drops the trailing bar added by the last loop pass before storing.
				edit.putString("code_"+pid, sb.substring(0,sb.length()-1));
				System.out.println("code_"+pid+"："+sb.substring(0,sb.length()-1));
				
				edit.commit();
			}
		}
	}

	/**
	 * @see 获取数据字典缓存
	 * @return
	 */
	public List<Code> getCodeList(String pid){
		// Always returns a list, never null. It is empty when pid is blank, when nothing is
		// cached, or when parsing fails before the first code.
		List<Code> codeList = new ArrayList<Code>();
		String value = null;
		try{
			if(pid==null || "".equals(pid)){
				return codeList;
			}
			
			value = config.getString("code_"+pid, "");
			
			if(value==null || "".equals(value)){
				return codeList;
			}
			
			// split takes a regular expression, so the bar is bracketed to match it literally.
			String[] codeStrs = value.split("[|]");
			
			for(String str:codeStrs){
				// A segment with no colon is skipped instead of causing a failure.
				if(str==null || "".equals(str) || str.indexOf(":")==-1 ){
					continue;
				}
				
				Code c=new Code();
				// Splits at the first colon, so "2:B:C" gives id 2 and name "B:C". A non-numeric
				// id throws and lands in the catch below.
				c.setId(Integer.parseInt(str.substring(0, str.indexOf(":"))));
				c.setName(str.substring(str.indexOf(":")+1, str.length()));
				
				codeList.add(c);
			}
		}catch(Exception e){
			// 清除缓存
			SharedPreferences.Editor edit = config.edit();
			// Removes the unreadable entry so the next load fetches from the server again. Codes
			// parsed before the failure are still returned.
			edit.remove("code_" + pid);
			edit.commit();
			e.printStackTrace();
		}

		return codeList;
	}

	/**
	 * @see 加载数据字段信息，并填充到下拉框
	 * @param spinner 下拉框
	 * @param pid 父id
	 * @param selectId 需要选中的id
	 */
	public void loadCode(Spinner spinner, Integer pid, String selectId) {
		// These overloads differ only in whether a parent id or an id list is given, and whether
		// the prompt text is supplied or defaulted.
		loadCode(spinner, pid, null, selectId,"请选择...");
	}
	
	public void loadCode(Spinner spinner, String ids, String selectId) {
		loadCode(spinner, null, ids, selectId,"请选择...");
	}
	
	public void loadCode(Spinner spinner, String ids, String selectId,String defaultText) {
		loadCode(spinner, null, ids, selectId,defaultText);
	}
	
	public void loadCode(Spinner spinner, Integer pid, String selectId,String defaultText) {
		loadCode(spinner, pid, null, selectId,defaultText);
	}

	/**
	 * @see 加载数据字段信息，并填充到下拉框
	 * @param spinner 下拉框
	 * @param pid 父id
	 * @param ids 子id范围
	 * @param selectId 需要选中的id
	 * @param defaultText 选择框提示文字
	 */
	public void loadCode(final Spinner spinner, final Integer pid, final String ids, final String selectId,final String defaultText) {
		// Returns without doing anything when there is neither a non-zero pid nor a non-empty ids
		// list.
		if (pid == null || pid == 0) {
			if (ids == null || ids.length() == 0) {
				return;
			}
		}

		// Only a non-null pid is looked up in the cache. A non-empty cached list fills the spinner
		// immediately with no request, while loads by ids alone always go to the server.
		if (pid != null) {
			List<Code> codeList = this.getCodeList("" + pid);
			if (codeList.size() > 0) {
				this.initSpinnerData(spinner, codeList, selectId,defaultText);
				return;
			}
		}
		
		String url = getServerUrl() + "/mobile/customer!getSysCode.action";
		
		AbRequestParams params = new AbRequestParams();
		params.put("pid", "" + pid);
		// The ids range is sent only when non-empty. pid is always sent, as the text "null" when
		// absent.
		if (ids != null && ids.length()>0) {
			params.put("ids", ids);
		}
		// The session identity comes from stored preferences through the static instance.
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));

		// The spinner is bound inside this callback, after the response arrives, not before
		// loadCode returns.
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 成功获取数据
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().create();
				// When the body is empty, Gson returns null. putCodeList then stores nothing and
				// initSpinnerData shows only its none row.
				ArrayList<Code> codeList = gson.fromJson(content, new TypeToken<ArrayList<Code>>() {}.getType());

				if(pid != null){
					// This runs before initSpinnerData inserts the id-less prompt row. Caching
					// afterwards would store "null:<text>", which the next getCodeList would fail
					// to parse, wiping the entry.
					putCodeList("" + pid, codeList);
				}
				
				initSpinnerData(spinner, codeList, selectId,defaultText);
				
			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				// A failure only shows a toast with the status and body, and the spinner keeps
				// whatever adapter it already had.
				AbToastUtil.showToast(context, "错误："+ statusCode + "," + content);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * @see 绑定数据字段信息到下拉框
	 * @param spinner 下拉框
	 * @param codeList 数据字典列表
	 * @param selectId 需要选中的id
	 */
	public void initSpinnerData(Spinner spinner, List<Code> codeList, String selectId) {
		initSpinnerData(spinner, codeList, selectId,"请选择...");
	}

	/**
	 * @see 绑定数据字段信息到下拉框
	 * @param spinner 下拉框
	 * @param codeList 数据字典列表
	 * @param selectId 需要选中的id
	 * @param defaultText 选择框提示文字
	 */
	public void initSpinnerData(Spinner spinner, List<Code> codeList, String selectId,String defaultText) {
		// Row 0 is a Code with no id that acts as the prompt. It shows defaultText when there are
		// codes, or a none label when the list is null or empty.
		Code c = new Code();
		if (codeList != null && codeList.size() > 0) {
			c.setName(defaultText);
		} else {
			c.setName("无...");
		}
		if (codeList == null) {
			codeList = new ArrayList<Code>();
		}
		// Inserts into the caller's list itself. getCodeList builds a new list on every call, so
		// cached loads never collect more than one prompt row.
		codeList.add(0, c);
		
		// 配置适配器
		ArrayAdapter<Code> adapter = new ArrayAdapter<Code>(context, R.layout.style_spinner, codeList);
		adapter.setDropDownViewResource(R.layout.style_spinner);
		spinner.setAdapter(adapter);
		// Must follow setAdapter, because setSpinnerCodeValue searches the items of the spinner's
		// current adapter.
		setSpinnerCodeValue(spinner, selectId);
	}
	
	public void loadBus(final Spinner spinner, final String busId, final String selectId){
		loadBus(spinner, busId, selectId,"请选择...");
	}

	/**
	 * Uses the same cache-then-fetch flow as loadCode, but keyed "bus_"+busId. Bus areas are
	 * therefore stored under code_bus_<id>, separate from the dictionary codes.
	 */
	public void loadBus(final Spinner spinner, final String busId, final String selectId,final String defaultText){
		if(busId == null || "".equals(busId))
			return;

		List<Code> codeList = this.getCodeList("bus_"+busId);
		if(codeList.size() > 0){
			this.initSpinnerData(spinner, codeList, selectId,defaultText);
			return;
		}
		
		String url = getServerUrl()+"/mobile/customer!getBusArea.action";
		AbRequestParams params = new AbRequestParams();
		params.put("pid", busId);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));

		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			// 获取数据成功会执行这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().create();
				ArrayList<Code> codeList = gson.fromJson(content, new TypeToken<ArrayList<Code>>() {}.getType());

				// Cached unconditionally and before the prompt row is added. A null or empty
				// response leaves the cache untouched.
				putCodeList("bus_"+busId, codeList);
				
				initSpinnerData(spinner, codeList, selectId,defaultText);
			}

			@Override
			public void onFinish() {

			}

			// 失败
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbToastUtil.showToast(context, "错误："+ statusCode + "," + content);
			}
		});
	}
	
	/**
	 * Always fetches and never caches. Because the items are HouseDict rather than Code, this
	 * method builds its own prompt row, adapter and id match.
	 */
	public void loadHouseDict(final Spinner spinner, final String busId, final String selectId){
		if(busId == null || "".equals(busId))
			return;
		
		String url = getServerUrl()+"/mobile/house!getHouseDictList.action";
		AbRequestParams params = new AbRequestParams();
		params.put("busId", busId);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));

		// Goes through the singleton's post, which reaches the same HttpUtil client and its
		// cookies.
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			// 获取数据成功会执行这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().create();
				ArrayList<HouseDict> codeList = gson.fromJson(content, new TypeToken<ArrayList<HouseDict>>() {}.getType());
				
				HouseDict newHd = new HouseDict();
				if (codeList != null && codeList.size() > 0) {
					newHd.setName("请选择...");
				}else{
					newHd.setName("无...");
				}
				if (codeList == null) {
					codeList = new ArrayList<HouseDict>();
				}
				codeList.add(0, newHd);
				
				// 配置适配器
				ArrayAdapter<HouseDict> adapter = new ArrayAdapter<HouseDict>(context, R.layout.style_spinner, codeList);
				adapter.setDropDownViewResource(R.layout.style_spinner);
				spinner.setAdapter(adapter);
				
				// Matches by id only and stops at the first hit. The prompt row has no id, so it
				// is never matched.
				if (selectId != null && !"".equals(selectId) && !"null".equals(selectId)) {
					int sid = Integer.parseInt(selectId);
					for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
						HouseDict c = (HouseDict) spinner.getAdapter().getItem(i);
						if (c != null && c.getId() != null && c.getId() == sid) {
							spinner.setSelection(i, true);
							break;
						}
					}
				}
				
			}

			@Override
			public void onFinish() {

			}

			// 失败
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbToastUtil.showToast(context, "错误："+ statusCode + "," + content);
			}
		});
	}
	
	/**
	 * Logs in again silently with the phone and password stored in preferences, and does nothing
	 * if either is empty. A failed request changes no state.
	 */
	public void userLogin(){
		String userName = config.getString("empPhone", "");
		String password = config.getString("password", "");
		if(userName.length()==0||password.length()==0){
			return;
		}
		String url = getServerUrl()+"/mLogin";
		
		AbRequestParams params = new AbRequestParams();
		params.put("companyId", dataLoader.getConfig("companyId"));
		params.put("m", userName);
		params.put("p", password);
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);  
		// Sends the SIM serial number from TelephonyManager as device_id.
		params.put("device_id", tm.getSimSerialNumber());
		

		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			// 获取数据成功会执行这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// A rejected login comes back as a body starting with "error:". The six-character
				// prefix is cut off before the rest is shown.
				if(content!=null && content.startsWith("error:")){
					AbToastUtil.showToast(getContext(), content.substring(6, content.length()));
				}else{
					// The date format must match the server's Employee dates, or Gson cannot parse
					// those fields.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					Employee emp = gson.fromJson(content, new TypeToken<Employee>() {}.getType());
					
					if(emp!=null){
						// 登录成功，标记在线
						SharedPreferences.Editor edit = dataLoader.config.edit();
						// The user is marked online only when the body parses to a non-null
						// Employee. HttpUtil clears this flag when a response carries the noLogin
						// header.
						edit.putBoolean(Constants.ONLINE, true);
						edit.commit();
					}
				}
			}

			// 失败
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
			}

			@Override
			public void onFinish() {
				
			}
		});
	}

	/*
	 * GET请求操作
	 */
	public void get(String url) {
		// Sends the GET and discards the outcome, since every callback here is empty.
		httpUtil.get(url, new AbHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/*
	 * GET、POST请求操作
	 */
	public void get(String url, AbBinaryHttpResponseListener responseListener) {
		// These pass straight through to the shared HttpUtil, so they carry the same cookies,
		// header and timeout as every other request.
		httpUtil.get(url, responseListener);
	}

	public void get(String url, AbHttpResponseListener responseListener) {
		httpUtil.get(url, responseListener);
	}

	public void get(String url, AbRequestParams params, AbFileHttpResponseListener responseListener) {
		httpUtil.get(url, params, responseListener);
	}

	public void get(String url, AbRequestParams params, AbHttpResponseListener responseListener) {
		httpUtil.get(url, params, responseListener);
	}

	public void post(String url, AbRequestParams params, AbFileHttpResponseListener responseListener) {
		httpUtil.post(url, params, responseListener);
	}

	public void post(String url, AbRequestParams params, AbHttpResponseListener responseListener) {
		httpUtil.post(url, params, responseListener);
	}

	/**
	 * 设置编码方式
	 * @param encode
	 */
	public void setEncode(String encode) {
		httpUtil.setEncode(encode);
	}
	
	/**
	 * 设置超时时间
	 * @param timeout
	 */
	public void setTimeout(int timeout){
		// Changes the timeout on the shared client, for every caller and not just this loader.
		httpUtil.setTimeout(timeout);
	}
	
	public void setUserAgent(String userAgent) {
		httpUtil.setUserAgent(userAgent);
	}

	// //////////////////////////////加载+缓存图片///////////////////////////////////////////
	/**
	 * 加载图片.
	 * 
	 * @param imageView ImageView
	 * @param url String
	 */
	public void display(ImageView imageView, String url) {
		// Loading, error and empty placeholders come from the loader's current settings.
		mAbImageLoader.display(imageView, url);
	}

	public void download(String url) {
		mAbImageLoader.download(url);
	}

	/**
	 * 设置Empty时的图片
	 * 
	 * @param resId
	 */
	public void setEmptyImage(int resId) {
		mAbImageLoader.setEmptyImage(resId);
	}

	/**
	 * 设置Error时的图片
	 * 
	 * @param resId
	 */
	public void setErrorImage(int resId) {
		mAbImageLoader.setErrorImage(resId);
	}

	/**
	 * 设置Loading时的图片
	 * 
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		mAbImageLoader.setLoadingImage(resId);
	}

	/**
	 * 设置监听事件.
	 * 
	 * @param onImageListener
	 */
	public void setOnImageListener(AbImageLoader.OnImageListener onImageListener) {
		mAbImageLoader.setOnImageListener(onImageListener);
	}

	// //////////////////////////////setter getter///////////////////////////////////////////
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public AbImageLoader getmAbImageLoader() {
		return mAbImageLoader;
	}

	public void setmAbImageLoader(AbImageLoader mAbImageLoader) {
		this.mAbImageLoader = mAbImageLoader;
	}
	
	/**
	 * Returns null when the file cannot be opened.
	 */
	public Bitmap loadBitmap(String imagePath) {
		InputStream is = null;
		try {
			is = new FileInputStream(imagePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inTempStorage = new byte[1024 * 100];
		// RGB_565 uses two bytes per pixel and has no alpha channel, halving memory compared with
		// ARGB_8888.
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		o.inPurgeable = true;
		// Asks the decoder to downsample by 10 in each dimension. The decoder may round this to a
		// power of two.
		o.inSampleSize = 10;
		o.inInputShareable = true;

		// Returns null rather than throwing when the stream cannot be decoded. The stream is
		// closed either way.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Chooses the row to select. A numeric selectId is matched by id, and other text is matched by
	 * name among rows that have an id. If either search throws, the method retries by name alone.
	 * A blank or "null" selectId leaves the selection unchanged.
	 */
	public void setSpinnerCodeValue(Spinner spinner, String selectId) {
		if (selectId == null || "".equals(selectId) || "null".equals(selectId)) {
			return;
		}
		try {
			// isNumeric rejects signs and decimals, so "-1" takes the name branch. A number too
			// large for an int makes parseInt throw, which leads to the catch.
			if (StringUtils.isNumeric(selectId)) {
				int sid = Integer.parseInt(selectId);
				for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
					Code c = (Code) spinner.getAdapter().getItem(i);
					if (c != null && c.getId() != null && c.getId() == sid) {
						spinner.setSelection(i, true);
						break;
					}
				}
			} else {
				for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
					Code c = (Code) spinner.getAdapter().getItem(i);
					// The id check keeps the prompt row from matching, even when its text equals
					// selectId.
					if (c != null && c.getId() != null && c.getName().equals(selectId)) {
						spinner.setSelection(i, true);
						break;
					}
				}
			}
		} catch (Exception e) {
			// 按id匹配出错时，按名称来比较
			for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
				Code c = (Code) spinner.getAdapter().getItem(i);
				if (c != null && c.getName() != null && c.getName().equals(selectId)) {
					spinner.setSelection(i, true);
					break;
				}
			}
		}

		// Position 0 is the prompt row, so staying there means nothing matched. This last pass by
		// name covers a numeric selectId that is really a name, for example a code whose name is
		// "2015".
		if (spinner.getSelectedItemPosition() == 0) {
			// 选中零值，则按值来比较。
			for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
				Code c = (Code) spinner.getAdapter().getItem(i);
				if (c != null && c.getName() != null && c.getName().equals(selectId)) {
					spinner.setSelection(i, true);
					break;
				}
			}
		}
	}
	
}
