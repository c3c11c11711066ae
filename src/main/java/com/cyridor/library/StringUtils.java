package com.cyridor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyridor.library.log.JMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.cyridor.hello.R;

/**
 * Static helpers for strings, numbers, streams, bitmaps and relative time text. They keep no state
 * between calls.
 */
public class StringUtils {
    /**
     * 字符串是否为null或空字符串("")
     * @param str
     * @return
     */
    public static boolean isEmpty(String str){
        // A whitespace-only string also counts as empty, because trim() runs before the length
        // check. Null returns true instead of throwing.
        if(str==null||str.trim().length()==0||str.trim().equals("")) {
            return true;
        }
        return false;
    }
    
    /**
     * 格式化字符串
     * @param str
     * @return 格式化后的字符串
     */
    public static String format(String str) {
    	// Each listed ASCII or full-width punctuation mark, and the space, becomes one underscore.
    	// For example, "a b,c" gives "a_b_c".
    	String strRegex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]";
    	String replaceString = "_";
    	if(!TextUtils.isEmpty(str)) {
    		return str.replaceAll(strRegex, replaceString).trim();
    	}
    	
    	return "";
    }
    
    /**
     * 验证手机格式
     * @param mobileNO 电话号码
     * @return
     */
    public static boolean isMobileNO(String mobileNO) {
    	if(isEmpty(mobileNO)) {
    		return false;
    	}
        //"(1)"代表第1位为数字1，"\\d{10}"代表后面跟着10位数字
        String telRegex = "^(1)\\d{10}$"; 
    	// Matches exactly 11 digits starting with 1, such as "13800000000". A leading "+86",
    	// spaces or dashes do not match.
    	return mobileNO.matches(telRegex);
    }
    
    /**
     * 将浮点数以指定格式取精确值
     * 如:getDoublePrecision(43.78999211, "##0.00")
     * 转换为:43.79
     * @param v 浮点数
     * @param format 格式
     * @return
     */
    public static String getDoublePrecision(Double v, String format) {
    	// A null v throws here. Rounding is left to DecimalFormat, which rounds HALF_EVEN by
    	// default, so 0.125 with "0.00" gives "0.12".
    	BigDecimal d = new BigDecimal(v);
		DecimalFormat dcf = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
		return dcf.format(d.doubleValue());
    }
    
    /**
     * 返回字符串的长度,一个中文字符算两个字符
     * @param str
     * @return
     */
    public static int length(String str) {
    	int length = 0;
    	int len = str.length();
    	for(int i =0; i < len; i++) {
    		// Only U+4E00 to U+9FA5 counts double, so "ab中" gives 4. Each half of a surrogate pair
    		// is checked alone, so a pair counts 2.
    		if(str.substring(i, i+1).matches("[\\u4e00-\\u9fa5]")) {
    			length += 2;
    		} else {
    			length ++;
    		}
    	}
    	
    	return length;
    }
    
    /**
     * Encodes the given string content into a sequence of bytes using the UTF-8
     * charset.
     * 
     * @param content the string to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was
     *         {@code null}
     * @throws IllegalStateException Thrown when the {@code UTF-8} charset is
     *             not supported by the Java platform
     * @see String#getBytes(String)
     */
    public static byte[] getBytesUtf8(String content) {
    	return getBytesUnchecked(content, "UTF-8");
    }
    
    /**
     * <p>
     * Encodes the given string content into a sequence of bytes using the
     * specified charset.
     * </p>
     * <p>
     * This is a caller-friendly wrapper for
     * {@link String#getBytes(String)}
     * that throws {@code IllegalStateException} in place of
     * {@link UnsupportedEncodingException} so that {@code throws} declarations
     * are unnecessary when specifying a built-in {@link Charset} as an argument
     * to the {@code String#getBytes(String)} call.
     * </p>
     * 
     * @param string the string to encode into bytes, may be {@code null}
     * @param charsetName the name of a required {@link Charset}
     * @return encoded bytes, or {@code null} if the {@code string} input was
     *         {@code null}
     * @throws IllegalStateException Thrown when a {@link UnsupportedEncodingException}
     *             is caught, which should never happen for a required charset
     *             name.
     * @see String#getBytes(String)
     */
    public static byte[] getBytesUnchecked(String string, String charsetName) {
		if (string == null) {
			return null;
		}
		try {
			return string.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(charsetName, e);
		}
    }
    
    /**
     * 读取输入流中的数据
     * @param is
     * @return
     */
    public static String readInputStream(InputStream is) {  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        int len = -1;
        byte[] buf = new byte[1024];  
        byte[] data = null;
        try {
        	while((len = is.read(buf)) != -1) {
        		bos.write(buf, 0, len);
        	}  
        	// The caller's stream is closed only when reading completes. On IOException, null is
        	// returned.
        	is.close();
            data = bos.toByteArray();  
            bos.close();
            // Decoding with the platform default charset here only serves to look for a charset
            // name inside the text.
            String result = new String(data);
            if(result.contains("utf-8")) {
            	return result;
            }
            // Only text naming gb2312, and not utf-8, is decoded again.
            if(result.contains("gb2312")) {
            	result = new String(data, "gb2312");
            }
            return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
    }

	/**
     * 返回保留几位的小数点的字符串
     * @param src
     * @param n 精度(需要保留的小数点后的位数)
     * @return
     */
    public static String formatDoubleNum(double src, int n) {
    	String s = Double.toString(src);
    	int len = s.length();
    	// l counts the dot plus the digits after it, so "3.14159" gives 6.
    	int l = len - s.indexOf(".");
    	// When l is below n, the raw toString text is returned unpadded, so 2.5 with n = 3 gives
    	// "2.5". Otherwise 3.14159 with n = 2 gives "3.14".
    	if(l < n) {
    		return s;
    	}
    	
    	StringBuilder sb = new StringBuilder();
    	for(int i = 0; i < n; i++) {
    		sb.append("0");
    	}
    	
    	String pattern = "0." + sb.toString();
    	DecimalFormat df = new DecimalFormat(pattern);
    	return df.format(src);
    }

	/**
	 * 按比例缩放图片
	 * @param bitmap
	 * @param sx 浮点型标量(宽度)
	 * @param sy 浮点型标量(高度)
	 * @return 新的的bitmap
	 */
	public static Bitmap zoomImage(final Bitmap bitmap, double sx, double sy) {  
    	float width = bitmap.getWidth();  
    	float height = bitmap.getHeight();  
    	Matrix matrix = new Matrix();  
    	// sx and sy are target sizes in pixels, not factors. A 200-pixel-wide bitmap with sx = 100
    	// is scaled by 0.5.
    	float scaleX = (float) sx / width;  
    	float scaleY = (float) sy / height;  
    	matrix.postScale(scaleX, scaleY); // 长和宽放大缩小的比例  
    	return Bitmap.createBitmap(bitmap, 0, 0, (int)width,  (int)height, matrix, true);  
    }
	
	/**
	 * 重新组建图片的URL
	 * @param url
	 * @param width
	 * @param height
	 * @param qality
	 * @return
	 */
	public static String regroupImgUrl(String url, int width, int height, int qality) {
		// Only URLs on that one image host get the suffix. Any other URL, or null, is returned
		// unchanged.
		if(url != null && url.contains("image.mmfile.example")) {
			StringBuffer imgUrl = new StringBuffer();
			// The suffix is joined with "&", so the URL must already carry a query. For example,
			// 200, 100, 80 appends "&scaling=200x100x80".
			imgUrl.append(url).append("&scaling=").append(width + "x" + height).append("x" + qality);
			return imgUrl.toString();
		}
		
		return url;
	}

	
	/** 
     * 将InputStream转换成byte数组 
     * 
     * @param in inputStream输入数据 
     * @param bufSize bufSize bufSize缓存空间的大小 
     * @return byte[]数组 
     */  
    public static final byte[] input2Byte(InputStream in, int bufSize) {  
        byte[] bArray = null;
        if(in == null) {
        	return bArray;
        }
        
        try {  
            // Returns null when the stream is null or ends before any byte is read.
            ByteArrayOutputStream out = new ByteArrayOutputStream();  
            byte[] b = new byte[bufSize];  
            int count = 0;
            // Reading continues until end of stream.
            while ((count = in.read(b)) != -1) {  
                out.write(b, 0, count);  
            }  
            out.flush();   
            if (out.size() > 0) {
            	bArray = out.toByteArray();
            }
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return bArray;  
    }  

    /**
     * 将map转换成String
     * @param map
     * @param sign
     * @return
     */
    public static String mapToString(HashMap<String, Object> map, String sign) {
    	StringBuilder sb = new StringBuilder();
    	if(map != null && !map.isEmpty()) {
	    	
	    	// Keys are written in sorted order, so {b=2, a=1} with sign "X" gives
	    	// "a=1&b=2&sign=X".
	    	String[] s = map.keySet().toArray(new String[0]);
	    	Arrays.sort(s);
	    	for(String key : s) {
	    		// Empty keys are skipped.
	    		if(key.equals("")) {
	    			continue;
	    		}
	    		// "secret" is never written.
	    		if(!key.equals("secret")) {
	    			sb.append(key).append("=");
	    			
	    			// A null value prints as "null". Only whitespace-only String values print as
	    			// nothing.
	    			if(map.get(key) instanceof String && isEmpty(map.get(key).toString())) {
	    				sb.append("");
	    			} else {
	    				sb.append(map.get(key));
	    			}
	    			
	    			sb.append("&");
	    		}
	    	}
	    	sb.append("sign=").append(sign);
    	}
    	return sb.toString();
    }

	/**
	 * 将map转换成String
	 * @param map
	 * @return
	 */
	public static String mapToString(HashMap<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if(map != null && !map.isEmpty()) {

			String[] s = map.keySet().toArray(new String[0]);
			Arrays.sort(s);
			int n = 0;
			for(String key : s) {
				if(key.equals("")) {
					continue;
				} else {
					++n;
				}
				if(!key.equals("secret")) {
					sb.append(key).append("=");

					if(map.get(key) instanceof String && isEmpty(map.get(key).toString())) {
						sb.append("");
					} else {
						sb.append(map.get(key));
					}

					// No "&" follows the last counted key. If "secret" sorts last or an empty key
					// is present, the output ends with "&".
					if(s.length != n) {
						sb.append("&");
					}
				}
			}
		}
		return sb.toString();
	}
    
    /**
     * 将字符串转换成double值
     * @param s
     * @param defaultValue
     * @return
     */
    public static double tryParseDouble(String s, double defaultValue) {
    	try {
    		// Any failure, including null input, gives defaultValue. "NaN" and "Infinity" parse
    		// and are returned as they are.
    		return Double.parseDouble(s);
    	} catch(Exception e) {
    		return defaultValue;
    	}
    }
    
    /**
	 * 把文件进行Base64 Encode返回字符串，用于传送
	 * @param file
	 * @return
	 */
	public static String encodeBase64(File file) {
		// The whole file is held in one array sized from length(), so it must fit in an int and in
		// memory.
		int len = (int) file.length();
		byte[] data = new byte[len];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(data);
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
		}

		// Base64.DEFAULT breaks lines every 76 characters. A 3000-byte file gives 4000 characters
		// plus newlines.
		String encode = Base64.encodeToString(data, Base64.DEFAULT);
		
		JMLog.i("Encode over: " + len + " after: " + encode.length());
		return encode;
	}
    
    /**
     * 获得字符串的值
     * 
     * @param _bData		数据
     * @param _sEncoding	编码方式
     * @return
     */
    public static String getString(byte[] _bData, String _sEncoding) {
    	// Null or zero-length data, or a blank charset name, gives null rather than an empty
    	// string.
    	if (_bData == null || _bData.length <= 0) {
    		JMLog.w("getString a err data");
    		return null;
    	}
    	if (isEmpty(_sEncoding)) {
    		JMLog.w("null charset");
    		return null;
    	}
    	return getString(_bData, 0, _bData.length, _sEncoding);
    }
    
    /**
     * 获得字符串的值
     * 
     * @param _bData		数据
     * @param _nOffset		偏移量
     * @param _nLength		字符串长度
     * @param _sEncoding	编码方式
     * @return
     */
    public static String getString(byte[] _bData, int _nOffset, int _nLength, String _sEncoding) {
    	try {
			return new String(_bData, _nOffset, _nLength, _sEncoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset instead of
			// failing.
			return new String(_bData, _nOffset, _nLength);
		}
    }
    
    /**
     * URL编码
     * @param data
     * @return
     */
    public static String urlEncode(String data) {
    	if (isEmpty(data)) {
    		return null;
    	}
    	String result = null;
    	try {
			// Spaces become "+" rather than "%20". Blank input gives null.
			result = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * URL解码
     * @param data
     * @return
     */
    public static String urlDecode(String data) {
    	if (isEmpty(data)) {
    		return null;
    	}
    	String result = null;
    	try {
			// A "+" decodes to a space. Blank input gives null.
			result = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return result;
    }

	/**
	 * 获取uuid
	 * @return
	 */
	public static String getUUID() {
		// Gives 32 lowercase hex characters: the 36-character random UUID without its four dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}
    
    /**
     * 字符串转int
     * @param value
     * @return
     */
    public static int strToInt(String value, int defaultValue) {
    	int v = defaultValue;
    	if (value != null) {
    		try {
    			// Surrounding spaces or a value outside int range fail to parse and leave
    			// defaultValue.
    			v = Integer.parseInt(value);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    	}
    	return v;
    }

	/**
	 * 字符串转int
	 * @param value
	 * @return
	 */
	public static int strToInt(String value) {
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// A failed parse and the text "0" both give 0.
		return 0;
	}
    
    /**
     * 字符串转long
     * @param value
     * @return
     */
    public static long strToLong(String value) {
    	if (value != null) {
    		try {
    			return Long.parseLong(value);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    	}
    	return 0L;
    }
    
    public static double strToDouble(String value) {
    	if (value != null) {
    		try {
    			return Double.parseDouble(value);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    	}
    	return 0L;
    }
    
    /** 隐藏软键盘 */
	public static void hideSoftKeyboard(Context c, View v) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 将时间戳格式化为"多久以前"的描述
	 * @param context
	 * @param ct 时间戳(秒)
	 * @return 格式化时间
	 */
		public static String formatSomeAgoWithMills(Context context, long ct) {
			Calendar calendar = Calendar.getInstance();
			long time = calendar.getTimeInMillis();
			// ct is in seconds and is scaled to milliseconds. A stamp 90 seconds old gives tt =
			// 90000.
			long ctMillis = ct * 1000;
			return dateFormat(context, ctMillis, time - ctMillis, calendar);
		}
		/**格式化时间日期*/
		private static String dateFormat(Context context, long ct, long tt, Calendar calendar) {
			if(context == null) {
				return "";
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// A timestamp at or after the current time reads as just now.
			if(tt <= 0) {
				return context.getString(R.string.just_now);
			}
			/** 小于1分钟 */
			if (tt < 60 * 1000) {
				return String.format(context.getString(R.string.second_ago), StringUtils.toString(tt / 1000));
			}
			/** 大于一分钟 小于一小时 */
			if (tt >= 60 * 1000 && tt < 60 * 60 * 1000) {
				return String.format(context.getString(R.string.mimute_ago), StringUtils.toString(tt / 60 / 1000));
			}
			/** 今天 */
			calendar.set(year, month, day, 0, 0, 0);
			if (ct >= calendar.getTimeInMillis()) {
				// For example, 3 hours 40 minutes ago today gives 3.
				return String.format(context.getString(R.string.hour_ago), StringUtils.toString(tt / (60 * 60 * 1000)));
			}
			/** 昨天 */
			calendar.set(year, month, day - 1, 0, 0, 0);
			if (ct >= calendar.getTimeInMillis()) {
				return context.getString(R.string.days_ago, "1");
			}
			/** 前天 */
			calendar.set(year, month, day - 2, 0, 0, 0);
			if (ct >= calendar.getTimeInMillis()) {
				return context.getString(R.string.days_ago, "2");
			}
			/** 小于一个月 */
			if (tt < 30L * 24 * 3600 * 1000) {
				return  String.format(context.getString(R.string.days_ago), StringUtils.toString(tt / (24 * 60 * 60 * 1000)));
			}
			/**小于12个月 */
			if(tt < 360L * 24 * 3600 * 1000) {
				return  String.format(context.getString(R.string.months_ago), StringUtils.toString(tt / (30L * 24 * 60 * 60 * 1000)));
			}
			/** 超过1年 */
			else {
				return String.format(context.getString(R.string.years_ago), StringUtils.toString(tt / (360L * 24 * 60 * 60 * 1000)));
			}
		}
		/**
		 * Formats minutes since midnight as HH:mm. For example, 605 gives "10:05" and 1500 gives
		 * "01:00".
		 */
		public static String getTimeByMinutes(int minutes) {
			String t = "";
			int h = minutes / 60;
			if(h>=0 && h < 10) {
				t = "0" + h;
			} else if(h>=10 && h < 24) {
				t = h + "";
			} else if(h>=24) {
				t = "0" + (h - 24);
			}
			
			int m = minutes%60;
			String k = "";
			if(m < 10 && m >= 0){
				k = "0" + m;
			} else {
				k = m + "";
			}
			
			return t + ":" +  k; 
		}

    /**
     * 时间戳转化为日期（月-日 时:分）
     * @param time 时间戳
     * @return
     */
    public static String stampToDateNoYear(long time){
        String res="0";
        try	{
            Date date = new Date(time);
            // Uses the device's default time zone. time is in milliseconds here, not seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            res = simpleDateFormat.format(date);
        } catch(Exception e)
        {
            JMLog.e(e.toString());
        }
        return res;
    }

    /**
     * 转换object为string
     */
    public static String toString(Object object) {
		if (object == null) {
			return "";
		}
		try {
			return String.valueOf(object);
		} catch (Exception e) {
			return "";
		}
	}
    
    /**
     * double 转化
     * @param d
     * @return
     */
    public static String doubleTrans(double d){  
	    // Whole numbers drop ".0", so 5.0 gives "5" while 5.5 stays "5.5".
	    if(Math.round(d)-d==0){  
	        return String.valueOf((long)d);  
	    }  
	    return String.valueOf(d);  
	}

	/**
	 * 截取字符串（截取的位数最大不能超过字符串的长度*）
	 * @param positionStart 开头的位置
	 * @param positionEnd 结束的位置
	 * @param str 要截取的字符串
	 * @return 新的字符串
	 */
	public static String subStringEndOrSmaller(int positionStart, int positionEnd, String str) {
		//取到截取字符串数小的那值
		int positionEndNew = positionStart < positionEnd ? positionStart : positionEnd;
		// Always starts at 0 and ends at the smaller of the two positions. (3, 5, "abcdef") gives
		// "abc", and a shorter string gives "".
		if (isEmpty(str) || str.length() < positionEndNew) {
			return "";
		} else {
			return str.substring(0, positionEndNew);
		}
	}

	/**
	 * Unicode转Emoji
	 * @param unicode
	 * @return
	 */
	public static String uniCodeToEmoji(String unicode) {
		String emoji = null;
		// unicode is a hex code point without a prefix, such as "1F600". Its bytes come out
		// big-endian, which is how the UTF-32 decoder reads them when there is no BOM.
		int intCode = Integer.valueOf(unicode, 16);
		byte[] bytes = int2bytes(intCode);
		try {
			emoji = new String(bytes, "utf-32");
		} catch (UnsupportedEncodingException e) {
			JMLog.e(e.toString());
		}

		return emoji;
	}

	/**
	 * Emoji转Unicode
	 * @param emoji （包含emoji的字符串）
	 * @return Unicode编码原型
     */
	public static String emojiToUniCode(String emoji) {
		byte[] bytes = null;
		String str = "";
		try {
			bytes = emoji.getBytes("utf-32");
		} catch (UnsupportedEncodingException e) {
			JMLog.e(e.toString());
			return "";
		}
		for (byte b : bytes) {
			// Each code point becomes four "\x" bytes with no leading zero per byte. For example,
			// "A" gives "\x0\x0\x0\x41".
			str += "\\x" + Integer.toHexString(b & 0x000000FF);
		}

		return str;
	}

	/**
	 * 将int类型的数转换为byte数组
	 * @param num 原先的int类型的数据
	 * @return byte数组
	 */
	public static byte[] int2bytes(int num)
	{
		byte[] byteNum = new byte[4];
		for (int ix = 0; ix < 4; ++ix) {
			// offset runs 24, 16, 8, 0, so the most significant byte comes first. For example,
			// 0x1F600 gives 00 01 F6 00.
			int offset = 32 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >>> offset) & 0xff);
		}
		return byteNum;
	}

	public static float sp2px(Context context, float spValue) {
		return spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
	}

}
