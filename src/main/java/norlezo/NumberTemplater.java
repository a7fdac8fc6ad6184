/*
 * Turns text into a template by replacing each number with a numbered placeholder. The matched
 * numbers are appended in order to the caller's list.
 */
package norlezo;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于将短信内容转变为一个数字占位符{n}的模板
 */
public class NumberTemplater {

	/**
	 * Matches either a plain digit run or a span that starts and ends with a digit and may contain
	 * commas and dots, so "1,234.50" is one match.
	 */
	public static Pattern numberPattern = Pattern
			.compile("[0-9][0-9,.]*[0-9]|[0-9]+");

	/**
	 * 将短信内容转变为一个数字占位符{n}的模板
	 */
	public static String templatizeNumbers(String content,
			List<String> pureNumbers) {
		if (TextUtils.isEmpty(content)) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			Matcher m = numberPattern.matcher(content);
			int lastEnd = 0;
			int termIndex = 1;
			// Example: "pay 12 at 9" becomes "pay  {1}  at  {2} " and appends "12" and "9" to the
			// list.
			while (m.find()) {
				pureNumbers.add(m.group()); // 列表下标要与termIndex对应
				if (m.start() != 0)
					sb.append(content.substring(lastEnd, m.start()));
				sb.append(" {").append(termIndex).append("} ");
				lastEnd = m.end();
				termIndex++;
			}
			// 追加最后一个数字之后的剩余文本
			if (lastEnd != content.length()) {
				sb.append(content.substring(lastEnd));
			}
			return sb.toString();
		}
	}

}
