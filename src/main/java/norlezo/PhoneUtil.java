package norlezo;

/**
 * Phone-number checks.
 */
public class PhoneUtil {

    /**
     * True for a (normalised) mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobile(String number) {
        return number != null && number.matches("1[3-9][0-9]{9}");
    }
}
