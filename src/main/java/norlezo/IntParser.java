/*
 * Parses a decimal int and returns defaultValue for null or malformed text such as "12a".
 */
package norlezo;

public class IntParser {
	public static int parseIntOrDefault(String integer, int defaultValue) {
		int value = defaultValue;
		if (integer != null) {
			try {
				value = Integer.parseInt(integer);
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
}
