/*
 * Picks a concrete matcher from the rule's detail type, 0 for the template matcher and 1 for the
 * regex matcher, and forwards match calls to it; any other type leaves no matcher, so match always
 * returns null.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.List;

import meri.service.aresengine.model.SmsEntity;

public class SceneMatcher
{
  private BaseMatcher mBaseMatcher;
  
  public SceneMatcher(MatchInfo info)
  {
    switch (info.detail.type)
    {
    default: 
      return;
    case 0: 
      this.mBaseMatcher = new TemplateSmsMatcher(info);
      return;
    case 1: 
      this.mBaseMatcher = new RegexMatcher(info);
      return;
    }
  }
  
  public MatchResult match(SmsEntity entity, String content, List<String> pureNumbers)
  {
    if (this.mBaseMatcher != null) {
      return this.mBaseMatcher.match(entity, content, pureNumbers);
    }
    return null;
  }
}
