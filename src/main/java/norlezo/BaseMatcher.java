/*
 * Holds the two field-to-scene maps that concrete matchers fill from a rule description; the base
 * match returns null, so a subclass must override it to produce a result.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.service.aresengine.model.SmsEntity;

public class BaseMatcher
{
  protected Map<String, SceneType> primaryFields;
  protected Map<String, SceneType> secondaryFields;
  
  /**
   * Both maps stay null when info is null or invalid, and subclasses test for that before
   * matching.
   */
  public BaseMatcher(MatchInfo info)
  {
    if ((info != null) && (info.isValid()))
    {
      this.secondaryFields = new HashMap();
      this.primaryFields = new HashMap();
      RuleParser.parseRules(info.detail.info, this.primaryFields, this.secondaryFields);
    }
  }
  
  public MatchResult match(SmsEntity entity, String content, List<String> pureNumbers)
  {
    return null;
  }
}
