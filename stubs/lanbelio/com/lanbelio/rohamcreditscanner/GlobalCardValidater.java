// Stand-in for the card vendor's library (com.lanbelio.rohamcreditscanner), which can't be had:
// only its card-number check, a real Luhn and length (12 to 19 digits) check.
package com.lanbelio.rohamcreditscanner;

public class GlobalCardValidater {
    public static boolean isValid(String number) {
        if (number == null || !number.matches("[0-9]{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (digit *= 2) > 9)
                digit -= 9;
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
