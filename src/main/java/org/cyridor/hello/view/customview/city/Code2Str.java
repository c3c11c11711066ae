package org.cyridor.hello.view.customview.city;

import android.content.Context;

import com.cyridor.library.file.FileUtils;

import org.cyridor.commonlibrary.json.GsonUtils;

/**
 * Turns an area code into its names, read from the asset cascades.json (provinces, their cities
 * and their districts, each with a six-digit value). "110105" with separator "-" gives
 * province-city-district; a code of four digits stops at the city. The file is read once.
 */
public class Code2Str {

    private static final String ASSET_NAME = "cascades.json";
    private static Area[] areas;

    /**
     * One level of cascades.json; Gson fills the fields by their names.
     */
    static class Area {
        String label;
        String value;
        Area[] children;
    }

    static synchronized Area[] getAreas(Context context) {
        if (areas == null) {
            String json = FileUtils.readAssets(context, ASSET_NAME);
            Area[] parsed = json == null ? null : GsonUtils.getGson().fromJson(json, Area[].class);
            areas = parsed == null ? new Area[0] : parsed;
        }
        return areas;
    }

    public static String code2Name(Context context, String code, String separator) {
        if (code == null || code.length() < 2) {
            return "";
        }
        String province = code.substring(0, 2) + "0000";
        String city = code.length() >= 4 ? code.substring(0, 4) + "00" : null;
        String district = code.length() >= 6 ? code.substring(0, 6) : null;

        StringBuilder builder = new StringBuilder();
        Area p = find(getAreas(context), province);
        if (p != null) {
            builder.append(p.label);
            Area c = city == null ? null : find(p.children, city);
            if (c != null) {
                builder.append(separator).append(c.label);
                Area d = district == null || district.equals(city) ? null : find(c.children, district);
                if (d != null) {
                    builder.append(separator).append(d.label);
                }
            }
        }
        return builder.toString();
    }

    private static Area find(Area[] list, String value) {
        if (list == null) {
            return null;
        }
        for (Area area : list) {
            if (value.equals(area.value)) {
                return area;
            }
        }
        return null;
    }
}
