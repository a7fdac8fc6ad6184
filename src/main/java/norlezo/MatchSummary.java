/*
 * Base summary built from a MatchResult. The constructor keeps the result and reads two entries of
 * its styles map: key 4 goes into the title and key 5 into the subtitle.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

import java.util.Map;

public class MatchSummary {
    String title;
    String subtitle;
    MatchResult matchResult;

    public MatchSummary(MatchResult result) {
        // A null result leaves all three fields null, and a missing style entry leaves its field
        // null because both setters ignore a null element.
        if (result != null) {
            this.matchResult = result;
            Map<Integer, StyleElement> map = result.styles;
            setTitle(map.get(4));
            setSubtitle(map.get(5));
        }
    }

    public void setTitle(StyleElement element) {
        if (element != null) {
            this.title = element.value;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(StyleElement element) {
        if (element != null) {
            this.subtitle = element.value;
        }
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
