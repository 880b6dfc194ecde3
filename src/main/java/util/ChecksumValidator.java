/*
 * Validates EAN-13, EAN-8, GTIN-14 and UPC-A numbers by length and mod-10 check digit. Each check
 * converts the string through toDigits, weights alternating positions by 1 and 3, and compares 10
 * minus the sum's last digit with the final digit.
 */
package util;

public class ChecksumValidator {
    /**
     * Returns null as soon as any character lies outside '0'..'9', so signs, spaces and letters
     * all fail; an empty string gives an empty array, and a null string throws
     * NullPointerException.
     */
    private static Integer[] toDigits(String value) {
        Integer[] res = new Integer[value.toCharArray().length];

        char[] digits = value.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            int digit = digits[i] >= '0' && digits[i] <= '9' ? digits[i] - '0' : -1;
            if (digit < 0) {
                return null;
            }
            res[i] = digit;
        }
        return res;
    }

    public static boolean isEan13(String value) {
        boolean valid = false;
        Integer[] digits = toDigits(value);

        if (digits != null && digits.length == 13) {
            // calculate checksum
            int s =   digits[1] + digits[3] + digits[5]  + digits[7] + digits[9] + digits[11];
            // Example 1234567890128: odd indices 2+4+6+8+0+2=22, times 3 is 66, plus even indices
            // 1+3+5+7+9+1=26 gives 92, and 10-2=8 matches the last digit.
            s = s * 3 + digits[0] + digits[2] + digits[4] + digits[6] + digits[8] + digits[10];
            int checksum = 10 - s % 10;

            // A sum already divisible by 10 yields 10 above, which maps to check digit 0.
            if (checksum == 10) {
                checksum = 0;
            }
            if (checksum == digits[digits.length - 1]) {
                valid=true;
            }
        }

        return valid;
    }

    public static boolean isEan8(String value) {
        boolean valid = false;
        Integer[] digits = toDigits(value);

        if (digits != null && digits.length == 8) {
            // calculate checksum
            int s =   digits[1] + digits[3] + digits[5];
            // EAN-8 puts weight 3 on indices 0,2,4,6; for 96385074 the sum is 14 + 24*3 = 86, so
            // the check digit is 10-6 = 4.
            s = s + (digits[0] + digits[2] + digits[4] + digits[6]) * 3;
            int checksum = 10 - s % 10;

            if (checksum == 10) {
                checksum = 0;
            }

            if (checksum == digits[digits.length - 1]) {
                valid = true;
            }
        }

        return valid;
    }


    public static boolean isGtin14(String value) {
        boolean valid = false;
        Integer[] digits = toDigits(value);

        if (digits != null && digits.length == 14) {
            // calculate checksum
            int s =   digits[1] + digits[3] + digits[5]  + digits[7] + digits[9] + digits[11];
            s = s + (digits[0] + digits[2] + digits[4] + digits[6] + digits[8] + digits[10] + digits[12]) * 3;
            // The outer % 10 keeps the result within 0..9.
            int checksum = (10 - s % 10) % 10;

            if (checksum == 10) {
                checksum = 0;
            }
            if (checksum == digits[digits.length - 1]) {
                valid=true;
            }
        }

        return valid;
    }

    public static boolean isUpcA(String value) {
        boolean valid = false;
        Integer[] digits = toDigits(value);

        if (digits != null && digits.length == 12) {
            // calculate checksum
            int s = digits[1] + digits[3] + digits[5] + digits[7] + digits[9];
            // Weight 3 sits on indices 0,2,...,10, the opposite of isEan13, because a 12-digit
            // code reads as an EAN-13 with a leading 0.
            s     = s + (digits[0] + digits[2] + digits[4] + digits[6] + digits[8] + digits[10]) * 3;
            int checksum = 10 - s % 10;

            if (checksum == 10) {
                checksum = 0;
            }

            if (checksum == digits[digits.length - 1]) {
                valid = true;
            }
        }

        return valid;
    }

    public static boolean isEightDigits(String value) {
        // Only checks for exactly eight ASCII digits; no check digit is verified.
        Integer[] digits = toDigits(value);
        return digits != null && digits.length == 8;
    }
}
