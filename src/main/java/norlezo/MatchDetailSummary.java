/*
 * Wraps a MatchResult as a summary. The base class takes the title and subtitle from its styles,
 * and this subclass also keeps references to the result's values and extras maps.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Map;

public class MatchDetailSummary extends MatchSummary {
    Map<String, String> valueMap;
    Map<String, String> attrMap;

    public MatchDetailSummary(MatchResult result) {
        super(result);
        this.valueMap = result.values;
        this.attrMap = result.extras;
    }

    public Map<String, String> getValues() {
        return this.valueMap;
    }

    public MatchResult getMatchResult() {
        return this.matchResult;
    }
}
