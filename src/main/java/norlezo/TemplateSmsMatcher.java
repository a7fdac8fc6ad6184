/*
 * Matches SMS text against a template in which [*n*N] marks a variable part and N limits its
 * length. The constructor splits the trimmed template into literal and placeholder InputLimit
 * segments. match runs the base match, then matchSegments captures the text between literals.
 * ValueBuildUtil then builds the value map, and the result is rejected if any required primary or
 * secondary field is empty.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.InputLimit;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meri.service.aresengine.model.SmsEntity;

public class TemplateSmsMatcher extends BaseMatcher {
    public static Pattern placeholderPattern;
    private String template;
    private List<InputLimit> segments;
    NumberFormat numberFormat;

    static
    {
        // Group 1 holds the digits, which may be empty. For example, "[*n*12]" captures "12".
        placeholderPattern = Pattern.compile("\\[\\*n\\*([0-9]*)]");
    }

    public TemplateSmsMatcher(MatchInfo matchInfo)
    {
        super(matchInfo);
        this.template = matchInfo.detail.template.trim();
        this.segments = parseTemplate(this.template);
        this.numberFormat = NumberFormat.getInstance();
        // Grouping is off, so numbers format as "12345", not "12,345".
        this.numberFormat.setGroupingUsed(false);
    }

    /**
     * For example, "您好[*n*4]到[*n*2]" gives literal "您好", limit 4, literal "到", limit 2. Two
     * adjacent placeholders produce an empty literal between them. A template with no placeholder
     * becomes one literal segment holding the whole text.
     */
    public List<InputLimit> parseTemplate(String text)
    {
        ArrayList result = new ArrayList();
        int lastEnd = 0;
        try {
            Matcher matcher = placeholderPattern.matcher(text);
            for (;matcher.find();)
            {
                int start = matcher.start();
                if (start != 0) {
                    result.add(new InputLimit(text.substring(lastEnd, start)));
                }
                result.add(new InputLimit(IntParser.parseIntOrDefault(matcher.group(1), 0)));
                lastEnd = matcher.end();
            }
            // Trailing text after the last placeholder becomes a final literal. A template ending
            // in a placeholder adds nothing more.
            if ((lastEnd == 0) || (lastEnd == text.length())) {
                if (lastEnd == 0) {
                    result.add(new InputLimit(text));
                }
            } else {
                result.add(new InputLimit(text.substring(lastEnd)));
            }
        } catch (Exception e) {
            // a malformed template keeps the segments parsed so far
        }
        return result;
    }

    @Override
    public MatchResult match(SmsEntity smsEntity, String text, List<String> params)
    {
        super.match(smsEntity, text, params);
        // Without primary fields the SMS is not matched.
        if (this.primaryFields == null) {
            return null;
        }
        ArrayList<String> segmentValues = new ArrayList<String>();
        if (!matchSegments(text, segmentValues)) {
            return null;
        }
        MatchResult result = new MatchResult();
        result.values = ValueBuildUtil.buildValueMapWithLists(this.primaryFields, this.secondaryFields, segmentValues, params, text, smsEntity);
        Iterator<Map.Entry<String, SceneType>> primaryIterator = this.primaryFields.entrySet().iterator();


        // A required primary field whose built value is null or empty rejects the whole match.
        while (primaryIterator.hasNext()) {
            Map.Entry<String, SceneType> primaryEntry = primaryIterator.next();
            if (!primaryEntry.getValue().required) continue;
            String primaryValue = result.values.get(primaryEntry.getKey());
            if (!TextUtils.isEmpty(primaryValue)) continue;
            return null;
        }
        // secondaryFields is dereferenced without a null check.
        Iterator<Map.Entry<String, SceneType>> secondaryIterator = this.secondaryFields.entrySet().iterator();

        while (secondaryIterator.hasNext()) {
            Map.Entry<String, SceneType> secondaryEntry = secondaryIterator.next();
            if (!secondaryEntry.getValue().required) continue;
            String secondaryValue = result.values.get(secondaryEntry.getKey());

            if (TextUtils.isEmpty(secondaryValue))
                return null;
        }
        return result;
    }

    boolean matchSegments(String text, List<String> values) {
        try {
            // A single segment is only a prefix test and collects no values. Any exception here
            // counts as no match.
            if (this.segments.size() == 1) {
                return text.startsWith(this.segments.get(0).text);
            }
        } catch (Exception e) {
            return false;
        }
        try {
            // the last placeholder seen limits the length of the value before the next text segment
            InputLimit previous = null;
            int i = 0;
            int pos = 0;
            // For example, with "您好[*n*4]到[*n*2]" and "您好张三到北京": "您好" is found at 0 and pos
            // becomes 2. "到" is at 4, and 4-2 ≤ 4, so "张三" is captured. The last placeholder takes
            // "北京" without any length check.
            while (i < this.segments.size()) {
                InputLimit segment = this.segments.get(i);
                if (segment.variablePart)
                {
                    if (i == this.segments.size() - 1) {
                        values.add(text.substring(pos));
                    }
                    previous = segment;
                }
                else
                {
                    // Each literal is looked up from pos onward, so a leading literal need not sit
                    // at the very start of the text.
                    int index = text.indexOf(segment.text, pos);
                    if (index == -1 || index < pos) return false;
                    if (previous != null) {
                        // The gap before a literal must fit the maxLength of the last placeholder
                        // seen.
                        if (index - pos > previous.maxLength) return false;
                        values.add(text.substring(pos, index));
                    }
                    pos = index + segment.text.length();
                }
                i++;
            }
        } catch (Exception e) {
            // a failure while collecting values still counts as a match
        }
        return true;
    }
}
