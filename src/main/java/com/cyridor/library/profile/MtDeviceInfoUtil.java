/*
 * Gathers device and app details into one lazily created shared instance. init fills model, brand,
 * OS release and build display from Build, reads the baseband version through a reflective
 * system-property lookup, and parses the kernel version out of /proc/version. It then takes screen
 * size and the app's version name from the given Context. IMEI, IMSI and the Wi-Fi MAC are not
 * read here: callers push them in through initDevice and setLocalMacAddress, and initDevice also
 * copies IMEI and IMSI into the MtNetUtil instance. Getters only return stored values, so the
 * fields init sets read as null or 0 until init has run.
 */
package com.cyridor.library.profile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.cyridor.library.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/*
 * filename: MtDeviceInfoUtil.java
 * description: 此类提供获取设备信息的工具方法.
 */
public final class MtDeviceInfoUtil {
    /*
     * device msg
     */
    private String androidVer;
    private String basebandVer;
    private String brand;
    /**
     * Stays "0" until initDevice runs; initDevice then stores its argument unchanged, even an
     * empty string.
     */
    private String imei = "0";
    private String imsi = "0";
    private String model;
    private int screenWidth;
    private int screenHeight;
    private String version;
    private String wifiMacId = "0";
    private String buildVer;
    private String kernelVer;// 内核版本


    private MtDeviceInfoUtil() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static MtDeviceInfoUtil instance;

    public static MtDeviceInfoUtil getInstance() {
        if (instance == null) {
            synchronized (MtDeviceInfoUtil.class) {
                if (instance == null) {
                    instance = new MtDeviceInfoUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Each call re-reads everything and overwrites earlier values; the context is used only for
     * the window manager and the package manager.
     */
    public void init(Context context) {
        model = StringUtils.format(android.os.Build.MODEL);
        brand = StringUtils.format(android.os.Build.BRAND);
        androidVer = StringUtils.format(Build.VERSION.RELEASE);
        buildVer = StringUtils.format(Build.DISPLAY);
        basebandVer = StringUtils.format(getBasebandInternal());
        kernelVer = StringUtils.format(getKernelVersionInternal());
        initScreenSize(context);
        initVersion(context);
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public String getBuildVer() {
        return buildVer;
    }

    public String getBasebandVer() {
        return basebandVer;
    }

    public String getKernelVer() {
        return kernelVer;
    }

    public String getWifiMacId() {
        return wifiMacId;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only the copies sent to MtNetUtil get empty values replaced with "0", so initDevice("",
     * null) leaves imei "" and imsi null here while MtNetUtil holds "0" for both.
     */
    public void initDevice(String imei, String imsi) {
        this.imei = imei;
        this.imsi = imsi;
        MtNetUtil.getInstance().setImei(StringUtils.isEmpty(imei) ? "0" : imei);
        MtNetUtil.getInstance().setImsi(StringUtils.isEmpty(imsi) ? "0" : imsi);
    }

    public void setLocalMacAddress(String mac) {
        this.wifiMacId = mac;
    }

    // 通过反射读取系统属性 gsm.version.baseband
    private static String getBasebandInternal() {
        String ret = null;
        try {
            // Any failure in the reflective lookup or call is caught and logged, leaving ret null,
            // so the method then returns null.
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            ret = (String) m.invoke(invoker, new Object[]{"gsm.version.baseband",
                    "noMessage"});
        } catch (Exception e) {
            Log.i("GetBaseband", "GetBaseband Error");
        }
        // Cuts at the first comma, then at the first bar, then trims; a separator at index 0 or
        // not found is ignored. Example: " M1.0,M2.0 " becomes " M1.0", then "M1.0".
        if (!StringUtils.isEmpty(ret)) {
            int splitIndex = ret.indexOf(",");
            int vIndex = ret.indexOf("|");
            if (splitIndex <= ret.length() && splitIndex > 0) {
                ret = ret.substring(0, ret.indexOf(","));
            }

            if (vIndex <= ret.length() && vIndex > 0) {
                ret = ret.substring(0, ret.indexOf("|"));
            }
            ret = ret.trim();
        }
        return ret;
    }

    // 从 /proc/version 中解析内核版本
    private static String getKernelVersionInternal() {
        // Returns "" when /proc/version is missing, is not a regular file or cannot be opened.
        String kernelVersion = "";
        String fileVersion = "/proc/version";
        File file = new File(fileVersion);
        if (!file.exists()) {
            return "";
        }
        if (!file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return "";
        }
        BufferedReader br =
                new BufferedReader(new InputStreamReader(is), 8 * 1024);
        try {
            String line;
            StringBuilder builder = new StringBuilder();
            try {
                // Lines are joined with no separator between them; a read error keeps whatever was
                // read before it.
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Takes the text after "version " up to the next space, e.g. "Linux version
                // 4.14.117-perf (user@host) ..." gives "4.14.117-perf"; if no space follows,
                // substring throws and the result stays "".
                if (!"".equals(builder.toString())) {
                    String keyWord = "version ";
                    String temp =
                            builder.toString().substring(
                                    builder.toString().indexOf(keyWord) + keyWord.length());
                    temp = temp.substring(0, temp.indexOf(" "));
                    kernelVersion = temp;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs whether parsing succeeded or not, so the file is released on every path after
            // it was opened.
            try {
                br.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return kernelVersion.trim();
    }

    private void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Without a window manager or display the size fields keep their earlier values, 0 before
        // any successful call.
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * version stays null, or keeps its previous value, when the package lookup fails.
     */
    private void initVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
