/*
 * Wraps an array of command fields, reads fields by fixed index (1 type, 2 code, 3 message id, 4
 * time, 5 response) and parses the response into a key-value map. Instances come only from Build,
 * through array and then build. isValidate must be called first: it requires at least six items
 * and sets one mask bit for each non-empty item among the first six. Every validateX method only
 * reads that mask, so before isValidate they all return false.
 */
package com.cyridor.library.yun.net.socket.status;

import android.text.TextUtils;

import com.cyridor.library.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CmdArray {

    /**
     * getItem returns this when the array is null or too short; an item that exists but is null
     * comes back as null.
     */
    private static final String CUSTOM_ERR = "-1";

    private final String[] array;

    /**
     * Bit n is set when item n is non-empty; bits are only ORed in, never cleared, and the
     * constants below are 1 << n for n from 0 to 5.
     */
    private byte validation = 0;
    private static final byte validation_position_0 = 1;
    private static final byte validation_position_1 = 2;
    private static final byte validation_position_2 = 4;
    private static final byte validation_position_3 = 8;
    private static final byte validation_position_4 = 16;
    private static final byte validation_position_5 = 32;

    private Map<String, String> map;

    private CmdArray(Build build) {
        this.array = build.array;
    }

    /**
     * Example: for x, empty, c, empty, t, r the mask becomes 1 + 4 + 16 + 32 = 53, so validateType
     * and validateMsgId are false while validateCode, validateTime and validateResponse are true;
     * an array shorter than six returns false and sets no bits.
     */
    public boolean isValidate() {
        if (array != null && array.length >= 6) {
            // 前 6 项中非空的项按位记录到 validation
            for (int index = 0; index < 6; index++) {
                if (!TextUtils.isEmpty(array[index])) {
                    validation |= (1 << index);
                }
            }
            return true;
        }
        return false;
    }

    private String getItem(int index) {
        if (array != null && array.length > index) {
            return array[index];
        }
        return CUSTOM_ERR;
    }

    private boolean validateItem(byte position) {
        return (validation & position) != 0;
    }

    /**
     * 缺失时返回 -1
     */
    public String getType() {
        return getItem(1);
    }

    public boolean validateType() {
        return validateItem(validation_position_1);
    }

    /**
     * 缺失时返回 -1
     */
    public String getCode() {
        return getItem(2);
    }

    public boolean validateCode() {
        return validateItem(validation_position_2);
    }

    /**
     * 缺失时返回 -1
     */
    public String getMsgId() {
        return getItem(3);
    }

    public boolean validateMsgId() {
        return validateItem(validation_position_3);
    }

    public double getTime() {
        return StringUtils.strToDouble(getItem(4));
    }

    public boolean validateTime() {
        return validateItem(validation_position_4);
    }

    /**
     * 缺失时返回 -1
     */
    public String getResponse() {
        return getItem(5);
    }

    public boolean validateResponse() {
        return validateItem(validation_position_5);
    }

    /**
     * For a=1&b=x%20y the map gets a with 1 and b with StringUtils.urlDecode of x%20y, and a
     * repeated key keeps its last value. Pieces that split into other than two parts, such as
     * a=b=c or a=, pieces with an empty key or value, and values that decode to null are skipped.
     */
    public Map<String, String> getResponseMap() {
        if (map == null) {
            map = new HashMap<>(3);
        }
        // Only a non-empty result is reused; an empty map is parsed again on each call, so a call
        // made before isValidate can still succeed later.
        if (!map.isEmpty()) {
            return map;
        }
        if (validateResponse()) {
            String response = getResponse();
            if (response == null) {
                return map;
            }
            String[] temps = response.split("&");
            if (temps.length > 0) {
                for (String item : temps) {
                    if (item != null) {
                        String[] itemTemps = item.split("=");
                        if (itemTemps.length == 2) {
                            if (!TextUtils.isEmpty(itemTemps[0])
                                    && !TextUtils.isEmpty(itemTemps[1])) {
                                String s = StringUtils.urlDecode(itemTemps[1]);
                                if (s != null) {
                                    map.put(itemTemps[0], s);
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (String item : array) {
                sb.append(item);
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * array keeps the caller's array reference without copying it, so later changes to that array
     * show in the built CmdArray.
     */
    public static class Build {
        private String[] array;

        public Build() {
        }

        public Build array(String[] array) {
            this.array = array;
            return this;
        }

        public CmdArray build() {
            return new CmdArray(this);
        }

    }

}
