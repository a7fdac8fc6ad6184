// Stand-in for the host app's phone number normaliser (also PhoneNumberUtil, NumberUtil): one implementation.
package tcs;

public class PhoneNumbers {

    private static final String[] COUNTRY_PREFIXES = {"+86", "0086", "86"};

    // Strips spaces, '-', '(' and ')'; drops a leading +86 / 0086 / 86 when an 11-digit mobile number remains.
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!Character.isWhitespace(c) && c != '-' && c != '(' && c != ')') {
                sb.append(c);
            }
        }
        String digits = sb.toString();
        for (String prefix : COUNTRY_PREFIXES) {
            if (digits.startsWith(prefix)) {
                String rest = digits.substring(prefix.length());
                if (rest.matches("1[3-9][0-9]{9}")) {
                    return rest;
                }
            }
        }
        return digits;
    }
}
