/*
 * Takes the title and subtitle from the base class and keeps the result's values and extras maps,
 * returning the stored references from its two getters.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Map;

public class MatchValuesSummary extends MatchSummary {
    Map<String, String> valueMap;
    Map<String, String> attrMap;

    public MatchValuesSummary(MatchResult result) {
        super(result);
        this.valueMap = result.values;
        this.attrMap = result.extras;
    }

    public Map<String, String> getValues() {
        return this.valueMap;
    }

    public Map<String, String> getAttrs() {
        return this.attrMap;
    }
}
