/*
 * Reads device and app identity: the model, an app-op grant found by reflection, hex digests of
 * the first signing certificate, and a device id that is made once and then kept in AppPrefs.
 * Lookup failures are printed or logged and come back as an empty string or false instead of an
 * exception.
 */
package app.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.config.AppPrefs;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class DeviceUtil {

	/**
	 * 获取设备型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static boolean checkAppOp(Context ctx) {
		try {
			AppOpsManager aom = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
			int uid = android.os.Process.myUid();
			// checkOpNoThrow(int, int, String) is looked up by reflection and called for this uid
			// and package; any exception along the way, such as a missing method, is logged and
			// gives false.
			Method method = aom.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
			// 通过反射查询操作码 10021 的授权状态
			int check = (Integer) method.invoke(aom, 10021, uid, ctx.getPackageName());
			return check == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			LogUtil.logError("not support " + e);
		}
		return false;
	}

	// 返回字节数组的MD5十六进制字符串
	public static String toMd5Hex(byte[] by) {
		StringBuffer sb = new StringBuffer();
		byte[] digest = null;

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(by);
			digest = md.digest();

			for (int i = 0; i < digest.length; i++) {
				// 0xFF & maps the signed byte to 0..255 and a lone hex digit gets a leading zero,
				// so 0x0a becomes "0a" and a digest gives 32 lowercase characters; without MD5 the
				// result is an empty string.
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					sb.append("0").append(Integer.toHexString(0xFF & digest[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & digest[i]));
				}
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * SHA1 生成签名字符串
	 */
	public static String getSignatureSha1(Context cx) {
		try {
			PackageInfo packageInfo = cx.getPackageManager().getPackageInfo(cx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			Signature sign = signs[0];
			byte[] certBytes = sign.toByteArray();
			byte[] digestBytes = MessageDigest.getInstance("SHA1").digest(certBytes);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digestBytes.length; i++) {
				String hex = Integer.toHexString(digestBytes[i] & 0xFF).toUpperCase(Locale.US);
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
				// Each byte gives two uppercase digits and a colon, the last byte included, so the
				// 20-byte digest gives 60 characters ending in ":"; only signs[0] is used.
				sb.append(":");
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * md5 生成签名字符串
	 *
	 */
	public static String getSignatureMd5(Context c) {
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(),
					PackageManager.GET_SIGNATURES);
			byte[] cert = packageInfo.signatures[0].toByteArray();
			// Same first certificate as the SHA-1 form, but lowercase and without separators.
			return toMd5Hex(cert);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static String getDeviceId(Context context) {
		// A stored id always wins. Otherwise the fallbacks run in order: IMEI (only with the
		// permission), then serial unless it reads Build.UNKNOWN, then time plus random.
		String udid = AppPrefs.getInstance().getUdid(context);
		if (udid == null || "".equals(udid.trim())) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (PermissionUtil.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE) && tm != null) {
				udid = tm.getDeviceId(); // imei
			}
			if (udid == null || "".equals(udid.trim())) {
				udid = Build.SERIAL;
			}
			if (udid == null || "".equals(udid.trim()) || Build.UNKNOWN.equals(udid)) {
				Random r = new Random();
				int randomNum = r.nextInt(1000000);
				// Gives text such as "<millis>,<0..999999>"; it is stored below, so later calls
				// keep returning it.
				udid = System.currentTimeMillis() + "," + randomNum;
			}

			AppPrefs.getInstance().setUdid(context, udid);
		}

		return udid;
	}

}
