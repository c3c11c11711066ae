package org.cyridor.hello.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland China resident ID numbers.
 */
public class IdentityUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdentityUtils() {
    }

    /**
     * An 18-character number is valid when its first 17 characters are digits, digits 7-14 form
     * a real past date (yyyyMMdd) and the last character is the ISO 7064 MOD 11-2 check code
     * ("x" is taken as "X"). A 15-digit number of the old form is valid when digits 7-12 form a
     * real date (yyMMdd, 19yy).
     */
    public static boolean validateCard(String cardID) {
        if (cardID == null) {
            return false;
        }
        String id = cardID.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 18) {
            if (!id.substring(0, 17).matches("\\d{17}") || !isDate(id.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            return CHECK_CODES[sum % 11] == id.charAt(17);
        }
        if (id.length() == 15) {
            return id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
        }
        return false;
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && date.before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
