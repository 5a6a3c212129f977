/*
 * Builds QR code bitmaps with ZXing and can center a scaled logo on them, plus a few unrelated
 * helpers: own process name, a random int, MD5 hex of a string and a status label. createQrCode
 * and createQrCodeWithLogo fix size, hints and colours and hand off to encodeQrCode. encodeQrCode
 * encodes to a bit matrix and paints it into an ARGB bitmap; given a logo, it passes the result
 * through overlayBitmap.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenlatix.livechat.application.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.List;

public class QrCodeHelper {

    public static Bitmap overlayBitmap(Bitmap from, Bitmap to, float scale) {
        if (from == null) return null;
        if (to == null) return from;

        // A scale outside 0..1 falls back to 0.2, the logo's share of each side.
        if (scale < 0 || scale > 1) scale = 0.2f;

        int fw = from.getWidth();
        int fh = from.getHeight();
        int tw = to.getWidth();
        int th = to.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(from, 0, 0, null);
        // The canvas is scaled about the centre and the logo drawn centred at its own size, so it
        // ends up scale times the QR's width and height: a 250 px code, 100 px logo and scale 0.25
        // give sx 0.625 and a 62.5 px logo, drawn into a new bitmap while from is left as it was.
        float sx = scale * fw / tw;
        float sy = scale * fh / th;
        int px = fw / 2;
        int py = fh / 2;
        canvas.scale(sx, sy, px, py);
        canvas.drawBitmap(to, px - tw / 2, py - th / 2, null);
        return bitmap;
    }

    /**
     * 生成二维码
     */
    public static Bitmap createQrCode(String text) {
        return encodeQrCode(text, 250, 250,
                "UTF-8", "L", "0",
                Color.BLACK, Color.WHITE, null, 0);
    }

    /**
     * 生成带有logo的二维码
     */
    public static Bitmap createQrCodeWithLogo(String text, int logoResId) {
        Bitmap logo = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), logoResId);
        // Level Q and a one-module margin replace L and 0; the higher error correction lets the
        // code still read with the centre hidden by the quarter-size logo.
        return encodeQrCode(text, 250, 250,
                "UTF-8", "Q", "1",
                Color.BLACK, Color.WHITE, logo, 1 / 4f);
    }

    public static Bitmap encodeQrCode(String content, int widthPix, int heightPix,
            String charset, String errorCorrectionLevel, String margin,
            int codeColor, int bgColor, Bitmap logoBitmap, float logoPercent) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            // 配置参数
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
            // Empty hint strings are skipped so the writer's own defaults apply.
            if (!TextUtils.isEmpty(charset)) {
                // 字符编码
                hashtable.put(EncodeHintType.CHARACTER_SET, charset);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                // 容错级别
                hashtable.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                // 空白边距
                hashtable.put(EncodeHintType.MARGIN, margin);
            }
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hashtable);
            // 二维矩阵转为一维像素数组
            int[] pixels = new int[widthPix * heightPix];
            // Row-major fill: module (x, y) lands at y * widthPix + x, matching the stride passed
            // to setPixels below.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = codeColor;
                    } else {
                        pixels[y * widthPix + x] = bgColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBitmap != null) {
                bitmap = overlayBitmap(bitmap, logoBitmap, logoPercent);
            }

            return bitmap;

        } catch (WriterException e) {
            // An encoding failure is printed and answers null, the same as empty content or a
            // negative size.
            e.printStackTrace();
        }
        return null;
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            // Matches this process's pid among the running app processes; the method answers null
            // when it is not listed.
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static int randomInRange(int min, int max) {
        // Both ends are inclusive: Math.random() stays below 1, so for 1 and 6 the product is
        // below 6, truncates to 0..5 and gives 1..6.
        return min + (int) (Math.random() * (max - min + 1));
    }

    public static String md5Hex(String origin) {
        if (StringUtils.isEmpty(origin)) return "";
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; each byte is zero-padded to two
            // lowercase hex digits, giving 32 characters.
            byte[] bytes = md.digest(origin.getBytes());
            for (byte b : bytes) {
                String value = Integer.toHexString(b & 0xff);
                if (value.length() == 1) str += "0" + value;
                else str += value;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getStatusText(int status) {
        // Codes 0, 1, 2, 3 and 5 each have a label; 4 and every other value fall back to the label
        // for 0.
        switch (status){
            case 0:return "离线";
            case 1:return "在聊";
            case 2:return "空闲";
            case 5:return "勿扰";
            case 3:return "活跃";
            default:return "离线";
        }
    }
}
