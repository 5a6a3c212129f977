/*
 * Formats timestamps, durations and counts into display strings, mostly with Chinese units, and
 * holds some lookups: placeholder filling, emoji asset paths, type ids from a JSON asset mapped to
 * and from bitmasks, zodiac signs and a years-since count. The formatters are shared static
 * instances built with the default locale and time zone, used directly by each method. splitToInts
 * keeps its last split and result in the public static parsedStrings and parsedInts, and the next
 * call overwrites them.
 */
package app.util;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenlatix.livechat.application.BaseApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFormatUtil {

	public static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日HH:mm");
	public static SimpleDateFormat monthDayShortFormat = new SimpleDateFormat("MM/dd HH:mm");
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	public static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	public static DecimalFormat integerFormat = new DecimalFormat("0");
	/**
	 * Written by splitToInts on each call; parsedInts is the same array that call returns.
	 */
	public static String[] parsedStrings;
	public static int[] parsedInts;

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}

	/**
	 * yyyy_MM_dd_HH_mm_ss
	 */
	public static String formatFileTimestamp(long timestamp) {
		return fileTimeFormat.format(timestamp);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long timestamp) {
		return dateTimeFormat.format(timestamp);
	}

	/**
	 * yyyy年MM月dd日
	 */
	public static String formatChineseDate(long timestamp) {
		return chineseDateFormat.format(timestamp);
	}

	public static String formatMonthDayTime(long timestamp) {
		return monthDayTimeFormat.format(timestamp);
	}

	public static String formatMonthDayShort(long timestamp) {
		return monthDayShortFormat.format(timestamp);
	}

	public static int getYear(long timestamp) {
		// Year, month and day are read by formatting in the default time zone and parsing the
		// digits back, so month is 1..12, not Calendar's 0..11.
		return Integer.parseInt(yearFormat.format(timestamp));
	}

	public static int getMonth(long timestamp) {
		return Integer.parseInt(monthFormat.format(timestamp));
	}

	public static int getDayOfMonth(long timestamp) {
		return Integer.parseInt(dayFormat.format(timestamp));
	}

	public static String formatHourMinute(long timestamp) {
		return hourMinuteFormat.format(timestamp);
	}

	public static String formatDays(long timestamp) {
		// Whole days by truncation: 90,000,000 ms is 25 hours and gives "1天".
		return (int) (timestamp / 1000 / 60 / 60 / 24) + "天";
	}

	public static String formatHours(int minutes) {
		if (minutes < 60) return minutes + "分钟";
		// Under an hour stays in minutes; otherwise hours with one decimal, so 90 gives "1.5小时".
		return oneDecimalFormat.format(minutes / 60f) + "小时";
	}

	public static String formatMinutes(int minutes) {
		int mod = minutes % 60;
		// The whole-hour check runs before the under-60 check, so 120 gives "2小时", 0 gives "0小时",
		// 45 gives "45分钟" and 90 gives "1小时30分钟".
		if (mod == 0) return (minutes / 60) + "小时";
		if (minutes < 60) return minutes + "分钟";
		return (minutes / 60) + "小时" + mod +"分钟";
	}

	public static String formatCount(int count) {
		// Integer division drops the remainder: 1500 and 1999 both give "1k".
		if (count >= 1000) return (count / 1000) + "k";
		return count + "";
	}

	public static String formatTimeAgo(long duration) {
		long seconds = duration / 1000;
		// Buckets by seconds: under an hour in whole minutes (anything under 60 s reads 0), under
		// a day in hours, under 30 days in days, and a fixed phrase beyond.
		if (seconds < 3600) {
			int minutes = (int) (seconds / 60);
			return minutes + "分钟前";
		} else if (seconds < 24 * 3600) {
			int hours = (int) (seconds / 60 / 60);
			return hours + "小时前";
		} else if (seconds < 30 * 24 * 3600) {
			int days = (int) (seconds / 60 / 60 / 24);
			return days + "天前";
		} else {
			return "一个月之前";
		}
	}

	public static String formatMinuteSecond(int time) {
		StringBuilder mBuilder = new StringBuilder();
		// Minutes are taken mod 60, so hours are dropped: 3725 s gives "02:05", whereas
		// formatDuration keeps the hour.
		mBuilder.append((time / 60) % 60 < 10 ? "0" + (time / 60) % 60 : (time / 60) % 60).append(":");
		mBuilder.append(time % 60 < 10 ? "0" + time % 60 : time % 60);

		return mBuilder.toString();
	}

	public static String getFormattedString(int resID, Object... args) {
		String result = BaseApplication.getAppContext().getResources().getString(resID);
		// Replaces every "{i}" with args[i]; placeholders with no matching argument stay as they
		// are.
		for (int i = 0; i < args.length; i++) {
			String c = "{" + i + "}";
			if (result.contains(c)) {
				result = result.replace(c, String.valueOf(args[i]));
			}
		}

		return result;
	}

	public static String getFaceAsset(String emojiTag) {
		// Tags /:em0 to /:em9 map to game_face1 to game_face10; any other tag gives null, and a
		// null tag throws because equals is called on it.
		if (emojiTag.equals("/:em0")) return "apng/game_face1.png";
		if (emojiTag.equals("/:em1")) return "apng/game_face2.png";
		if (emojiTag.equals("/:em2")) return "apng/game_face3.png";
		if (emojiTag.equals("/:em3")) return "apng/game_face4.png";
		if (emojiTag.equals("/:em4")) return "apng/game_face5.png";
		if (emojiTag.equals("/:em5")) return "apng/game_face6.png";
		if (emojiTag.equals("/:em6")) return "apng/game_face7.png";
		if (emojiTag.equals("/:em7")) return "apng/game_face8.png";
		if (emojiTag.equals("/:em8")) return "apng/game_face9.png";
		if (emojiTag.equals("/:em9")) return "apng/game_face10.png";
		else return null;
	}

	public static String formatPlaceholders(String result, Object... args) {
		// Same substitution as getFormattedString, but on a caller-given string instead of a
		// resource.
		for (int i = 0; i < args.length; i++) {
			String c = "{" + i + "}";
			if (result.contains(c)) {
				result = result.replace(c, String.valueOf(args[i]));
			}
		}

		return result;
	}

	public static List<Integer> getGirlTypeIds(Context context, int bit_mask) {
		// The asset is read again on every call; each listed id is tested as a bit of the mask, so
		// mask 5 with ids 0..2 gives [0, 2], the inverse of toBitmask.
		JsonArray array = JsonUtil.readAssetArray(context, "json/gril_type.json", "data");
		List<Integer> res = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			JsonObject object = array.get(i).getAsJsonObject();
			int id = object.get("id").getAsInt();
			int tmp = (1 << id) & bit_mask;
			if (tmp > 0) res.add(id);
		}

		return res;
	}

	public static String getGirlTypeName(Context context, int id) {
		JsonArray array = JsonUtil.readAssetArray(context, "json/gril_type.json", "data");
		for (int i = 0; i < array.size(); i++) {
			JsonObject object = array.get(i).getAsJsonObject();
			// The first entry with the id wins and gets "..." appended; an unknown id gives an
			// empty string.
			if (object.get("id").getAsInt() == id) return object.get("type").getAsString() + "...";
		}

		return "";
	}

    /**
     * For month m (1..12), the day on which the next sign begins; zodiacNames has 13 entries so a
     * late-December day reaches index 12.
     */
    public static final int[] zodiacBoundaryDays = {
            20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22
    };
    public static final String[] zodiacNames = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
    };

	public static String getZodiac(long birthdayTimestamp) {
        int month = TimeFormatUtil.getMonth(birthdayTimestamp);
        int day = TimeFormatUtil.getDayOfMonth(birthdayTimestamp);
        // Before the boundary the sign is zodiacNames[m-1], otherwise zodiacNames[m]: day 15 of
        // month 1 gives index 0, day 25 of month 1 index 1, day 25 of month 12 index 12.
        return day < zodiacBoundaryDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
	}

    public static int toBitmask(List<Integer> ids) {
        int bitmask = 0;
        if (ids != null && ids.size() > 0) {
            // Each id sets bit 1 << id, so [0, 2] gives 5; null or empty gives 0.
            for (Integer id : ids) bitmask |= 1 << id;
        }
        return bitmask;
    }

	public static String format2Decimals(double value) {
		return twoDecimalFormat.format(value);
	}

    public static String formatInteger(double value) {
		return integerFormat.format(value);
	}

    public static String formatDuration(int duration) {
		StringBuilder mBuilder = new StringBuilder();
        // Hours are not taken mod 24, so 3725 gives "01:02:05" and 100 hours shows three digits.
        mBuilder.append(duration / 3600 < 10 ? "0" + duration / 3600 : duration / 3600).append(":");
		mBuilder.append((duration / 60) % 60 < 10 ? "0" + (duration / 60) % 60 : (duration / 60) % 60).append(":");
        mBuilder.append(duration % 60 < 10 ? "0" + duration % 60 : duration % 60);
        return mBuilder.toString();
    }

	public static String formatValidUntil(long timestamp) {
		return "(有效期至" + chineseDateFormat.format(timestamp) + ")";
	}

	public static String formatClock(long seconds) {
		long hour = seconds / 3600;
		long mod = seconds % 3600;
		long minute = mod / 60;
		long second = mod % 60;
		StringBuffer buffer = new StringBuffer();
		// Hours appear only when non-zero: 65 gives "01:05", 3725 gives "01:02:05".
		if (hour > 0) {
			buffer.append(hour < 10 ? "0" + hour : hour).append(":");
		}
		return buffer
				.append(minute < 10 ? "0" + minute : minute).append(":")
				.append(second < 10 ? "0" + second : second).toString();
	}

	public static String formatChineseDuration(long seconds) {
		long hour = seconds / 3600;
		long mod = seconds % 3600;
		long minute = mod / 60;
		long second = mod % 60;
		StringBuffer buffer = new StringBuffer();
		// Same split written with units, minutes and seconds always present: 65 gives "1分5秒".
		if (hour > 0) {
			buffer.append(hour).append("小时");
		}
		return buffer
				.append(minute).append("分")
				.append(second).append("秒").toString();
	}

	public static long yearsAgoMillis(int years) {
		long now = System.currentTimeMillis();
		// 365L makes the whole product long, so large year counts don't overflow int; leap days
		// are not counted.
		return now - years * 365L * 24 * 60 * 60 * 1000l;
	}

	public static String getYearsSince(long timestamp) {
		String time = fileTimeFormat.format(timestamp).trim();
		String[] split = time.split("_");
		int year = Integer.parseInt(split[0]);
		int month = Integer.parseInt(split[1]);
		int monthDay = Integer.parseInt(split[2]);

		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH) + 1;
		int nowMonthDay = calendar.get(Calendar.DAY_OF_MONTH);
		int dvalue = nowYear - year;
		int mvalue = nowMonth - month;
		int dday = nowMonthDay - monthDay;
		// A date not yet reached gives "0" and the same year gives "1". A later year gives the
		// difference, plus one once that month and day have come round: month 3 of year Y read in
		// month 5 of Y+24 gives "25"; read in month 2 it gives "24".
		if (dvalue < 0) {
			return "0"; // unborn ?
		} else if (dvalue == 0) { // 两个时间是同一年
			if (mvalue < 0) {
				return "0"; // unborn ?
			} else if (mvalue == 0) {
				if(dday < 0) {
					return "0"; // unborn ?
				} else {
					return "1";
				}
			} else if (mvalue > 0) {
				return "1";
			}
		} else if (dvalue > 0) { // 根据月份分析
			if (mvalue < 0) {
				return (dvalue + "");
			} else if (mvalue == 0) {
				if (dday < 0) {
					return dvalue + "";
				} else if (dday >= 0) {
					return (dvalue + 1) + "";
				}
			} else if (mvalue > 0) {
				return (dvalue + 1) + "";
			}
		}

		return "0";
	}

	public static int[] splitToInts(String original, String regex) {
		parsedStrings = original.split(regex);
		parsedInts = new int[parsedStrings.length];
		// Each piece is trimmed before parsing, so "1, 2" split on "," gives {1, 2}; a non-numeric
		// piece throws NumberFormatException.
		for (int i = 0; i < parsedStrings.length; i++) parsedInts[i] = Integer.parseInt(parsedStrings[i].trim());
		return parsedInts;
	}

}
