/*
 * Static helpers for files under a fixed base directory, the app's download folders, device ids,
 * storage volumes, network state, simple text I/O and small UI prompts. The download path comes
 * from getStorageVolumes, which probes the storage volumes and filters them through
 * isUsableVolume. getDefaultDownloadPath then prefers a saved preference over the first usable
 * volume, and getDownloadDir, createDownloadDirs and deleteDownloadFile append the app-name and
 * download-folder string resources to that base. loadDeviceIds fills the shared
 * AppConstants.stringBeta and stringGamma fields and falls back through getImei when both stay
 * empty.
 */
package app.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import app.telephony.SettingsReaderFactory;
import app.telephony.TelephonyInfo;

public class AppUtils2 {
	/**
	 * Returns a File for the name inside the base directory, creating the directory (one level,
	 * via mkdir) and an empty file when missing; null name gives null, and a failed create is only
	 * printed, so the returned File may not exist.
	 */
	public static File getDirFile(String name) {
		if (name == null)
			return null;

		File dir = new File(SourceXmlPullParser.DIR);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(SourceXmlPullParser.DIR, name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 删除指定下载目录下的文件
	 */
	public static void deleteDownloadFile(Context context, String filename) {
		// Resolves against getDownloadDir, so the same preference and volume rules pick which
		// volume is touched.
		File file = new File(getDownloadDir(context) + File.separator
				                     + filename);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void deleteFromDir(String name) {
		// Uses the same base directory as getDirFile, so files it created can be removed here by
		// name.
		File file = new File(getBaseDir() + File.separator + name);
		if (file.exists())
			file.delete();
	}

	/***********
	 * 创建下载目录
	 */
	public static void createDownloadDirs(Context context) {
		String defaultStr = AppUtils2.getDefaultDownloadPath(context);

		// No usable volume means no base path, so nothing is created.
		if (defaultStr == null) {
			return;
		}
		// The app folder and its download subfolder are built from string resources, matching the
		// path getDownloadDir later returns.
		File downloadDir = new File(defaultStr + File.separator
				                            + context.getResources().getString(R.string.baoyiapp_name));
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		File downloadAppDir = new File(defaultStr + File.separator
				                               + context.getResources()
				                                        .getString(R.string.baoyiapp_name)
				                               + File.separator
				                               + context
				                               .getResources()
				                               .getString(
						                               R.string.dir_download));
		if (!downloadAppDir.exists()) {
			downloadAppDir.mkdirs();
		}
	}

	/**
	 * 显示数字输入对话框
	 */
	public static void showNumberDialog(String title, Context context) {
		// show() does not block, so this method returns before the user types; the single button
		// only dismisses the dialog.
		final TextView textView = new EditText(context);
		textView.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(textView);
		builder.setNegativeButton(
				R.string.dialog_commit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	/***************
	 * 获取下载目录路径
	 */
	public static String getDownloadDir(Context context) {
		// Same composition as createDownloadDirs: base path, app-name resource, download-folder
		// resource.
		String defaultDownloadPath = getDefaultDownloadPath(context);
		return defaultDownloadPath + File.separator
				+ context.getResources().getString(R.string.baoyiapp_name)
				+ File.separator
				+ context.getResources().getString(R.string.dir_download);
	}

	/***************
	 * 保存设备id
	 */
	public static void loadDeviceIds(Context ctx) {

		try {
			TelephonyInfo telephonyInfo = SettingsReaderFactory.getInstance(ctx);
			String imeiSIM1 = telephonyInfo.getDeviceId(0);

			// An empty or null read leaves any earlier stringBeta value in place rather than
			// clearing it.
			if (imeiSIM1 != null && imeiSIM1.length() > 0) {
				AppConstants.stringBeta = imeiSIM1;
			}

			// The second slot is only queried when the reader reports itself available; its id
			// goes to stringGamma.
			if (telephonyInfo.isAvailable()) {
				String imeiSIM2 = telephonyInfo.getDeviceId(1);

				if (imeiSIM2 != null && imeiSIM2.length() > 0) {
					AppConstants.stringGamma = imeiSIM2;
				}
			}

			if (AppConstants.stringBeta == null
					|| AppConstants.stringBeta.length() == 0) {
				if (AppConstants.stringGamma == null
						|| AppConstants.stringGamma.length() == 0) {

					TelephonyManager tm = (TelephonyManager) ctx
							.getSystemService(Context.TELEPHONY_SERVICE);

					// Without the phone-state permission the method returns here, which also skips
					// the last-resort lookup below.
					if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					AppConstants.stringBeta = tm.getDeviceId();
				}
			}

		} catch (Exception e) {

			// Any failure in the reader path falls back to the telephony service's single device
			// id.
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			AppConstants.stringBeta = tm.getDeviceId();
		}

		// Last resort when both ids are still empty: read the id through the context of the
		// "com.wellelor.voiceback" package; if that package is absent, stringBeta ends up null.
		if (AppConstants.stringBeta == null
				|| AppConstants.stringBeta.length() <= 0) {
			if (AppConstants.stringGamma == null
					|| AppConstants.stringGamma.length() <= 0) {
				try {
					Context voicebackContext = ctx.createPackageContext(
							"com.wellelor.voiceback", Context.CONTEXT_IGNORE_SECURITY);
					AppConstants.stringBeta = getImei(voicebackContext);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					AppConstants.stringBeta = null;
				}
			}
		}
	}

	/**
	 * 获取安卓系统的保存路径
	 */
	public static ArrayList<String> getStorageVolumes(Context mContext) {
		ArrayList<String> list = new ArrayList<String>();
		String mVolumePaths[] = null;
		try {
			StorageManager sm = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);
			// 获得sdCard的路径的方法
			Method method_getPaths = sm.getClass().getMethod("getVolumePaths");
			// getVolumePaths is a hidden StorageManager method, reached by reflection; any
			// reflection failure leaves mVolumePaths null and the method returns an empty list.
			mVolumePaths = (String[]) method_getPaths.invoke(sm);
			if (mVolumePaths != null && mVolumePaths.length == 0) {
				// An empty array is replaced by the primary external storage path so later
				// indexing at 0 has an entry.
				mVolumePaths = new String[] { Environment.getExternalStorageDirectory().getPath() };
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if (mVolumePaths != null) {
			// For this one model, only usable volumes are added and nothing is added when fewer
			// than two paths exist.
			if ("gt-i9500".equals(Build.MODEL.toLowerCase())) {
				if (mVolumePaths.length >= 2) {
					if (isUsableVolume(mVolumePaths[0])) {
						list.add(mVolumePaths[0]);
					}
					if (isUsableVolume(mVolumePaths[1])) {
						list.add(mVolumePaths[1]);
					}
				}
			} else {
				// With two or more paths the list always has exactly two entries, using "disabled"
				// as a placeholder so positions stay fixed; e.g. ["/a","/b"] with /a unreadable
				// gives ["disabled","/b"].
				if (mVolumePaths.length >= 2) {
					if (isUsableVolume(mVolumePaths[0])) {
						list.add(mVolumePaths[0]);
					} else {
						list.add("disabled");
					}
					if (isUsableVolume(mVolumePaths[1])) {
						list.add(mVolumePaths[1]);
					} else {
						list.add("disabled");
					}

				} else {
					// A single path is added only if usable, so the result is either one real path
					// or empty, never "disabled".
					if (isUsableVolume(mVolumePaths[0])) {
						list.add(mVolumePaths[0]);
					}
				}
			}

		}

		return list;
	}

	/**
	 * 读取手机的唯一标识信息
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When the device id is null or empty, the value saved under the "imei" setting is used
		// instead.
		String result = tm.getDeviceId();

		if (result == null || result.length() <= 0) {
			result = SettingsStore.getSetting(context, "imei");
		}
		return result;
	}

	/**
	 * 获取手机的物理地址，即mac地址。
	 */
	public static String getMacAddress(Context context) {
		// 获取wifi管理器
		WifiManager wifiMng = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		// Returns null when there is no connection info or it carries no address.
		if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
			return null;
		}
		return wifiInfo.getMacAddress();
	}

	/**
	 * 保存设置信息的文件名
	 */
	private static final String SETTING_INFOS = "boyinfo_setting";
	/**
	 * Preference key, read from the SETTING_INFOS file, that holds a chosen download base path.
	 */
	private static final String DEFAULT_PATH = "defaultDownloadPath";

	/**
	 * 获取基本下载路径
	 */
	private static String getDefaultDownloadPath(Context context) {

		ArrayList<String> volumes = new ArrayList<String>();
		volumes = getStorageVolumes(context);
		// An empty list means no usable volume, and callers treat null as "no download location".
		if (volumes.size() <= 0) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(SETTING_INFOS,
		                                                    Context.MODE_PRIVATE);
		// A path saved under "defaultDownloadPath" in the "boyinfo_setting" preferences wins;
		// otherwise the first usable entry of the volume list is used.
		String fallbackPath = "disabled".equals(volumes.get(0)) ? volumes.get(1) : volumes.get(0);
		// E.g. ["disabled","disabled"] leaves no fallback, so the result is null unless a path was
		// saved.
		if ("disabled".equals(fallbackPath)) {
			fallbackPath = null;
		}
		String defaultDownloadPath = sp.getString(DEFAULT_PATH,
		                                          fallbackPath);
		return defaultDownloadPath;
	}

	/********************
	 * 判断SD卡是否挂载
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/*****************
	 * 检查网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED, whatever its type.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isUsableVolume(String path) {
		// A volume counts as usable only if it is an existing readable directory that is not
		// hidden.
		File file = new File(path + File.separator);
		if (!file.isDirectory()) {
			return false;
		}
		if (!file.canRead()) {
			return false;
		}
		if (file.isHidden()) {
			return false;
		}
		return true;
	}

	/****************
	 * 返回文件中的文本
	 */
	public static String readFileText(String fileName) {
		String res = null;

		try (FileInputStream fin = new FileInputStream(new File(fileName))) {
			// The buffer is sized from available() and filled with one read, then decoded as
			// UTF-8; a missing file or read error yields null.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			// 依据实际tet文件编码格式更改

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String stripBookAuthor(String fullName) {
		if (fullName == null) {
			return null;
		}

		// Keeps the text before the first occurrence of the marker, trimmed; text without the
		// marker is returned unchanged.
		if (fullName.contains("书籍作者")) {
			String[] strs = fullName.split("书籍作者");
			String ret = strs[0];
			return ret.trim();
		}
		return fullName;
	}

	public static String stripAuthor(String fullName) {
		if (fullName == null) {
			return null;
		}

		// Same as stripBookAuthor but splits on the shorter marker, which also matches inside the
		// longer one.
		if (fullName.contains("作者")) {
			String[] strs = fullName.split("作者");
			String ret = strs[0];
			return ret.trim();
		}
		return fullName;
	}

	public static void writeFileText(File file, String text) throws IOException {

		// A null file or text does nothing; otherwise the file is overwritten using the platform
		// default charset, and I/O errors reach the caller.
		if (file != null && text != null) {

			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(text.getBytes());
			}
		}
	}

	/**
	 * 日志输出（空实现）
	 */
	public static void logInfo(String tag, String msg) {
	}

	/**
	 * 日志输出（空实现）
	 */
	public static void logWarning(String tag, String msg) {
	}

	/**
	 * 日志输出（空实现）
	 */
	public static void logError(String tag, String msg) {
	}

	/**
	 * 日志输出（空实现）
	 */
	public static void logDebug(String tag, String msg) {
	}

	/**
	 * 吐司提示
	 */
	public static void showToast(Context context, String text) {
		// Must be called on a thread with a Looper, as Toast requires for show().
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getBaseDir() {
		// Same directory getDirFile creates and deleteFromDir deletes from.
		return SourceXmlPullParser.DIR;
	}
}
