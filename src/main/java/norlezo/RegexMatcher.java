/*
 * Matches an SMS body against a regular expression compiled from the rule's template and, on the
 * first hit, builds field values from the matched text. The result is kept only when every field
 * marked required in either map got a non-empty value; otherwise null is returned.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meri.service.aresengine.model.SmsEntity;

public class RegexMatcher
  extends BaseMatcher
{
  private String regex;
  private Pattern pattern;
  
  public RegexMatcher(MatchInfo info)
  {
    super(info);
    this.regex = info.detail.template;
    NorleZoLog.log("RegularMatcher", this.regex);
    // Compiled once here so each match call reuses the same Pattern; an invalid template surfaces
    // as a PatternSyntaxException from this constructor.
    this.pattern = Pattern.compile(this.regex);
  }
  
  @Override
  public MatchResult match(SmsEntity entity, String content, List<String> pureNumbers)
  {
    super.match(entity, content, pureNumbers);
    MatchResult result = null;
    // A null primaryFields means the base constructor rejected the MatchInfo; content and
    // pureNumbers are only null-checked, since matching reads the body from entity.
    if ((this.primaryFields == null) || (entity == null) || (content == null) || (pureNumbers == null)) {
      return null;
    }
    String text = entity.getBody();
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    Matcher matcher = this.pattern.matcher(text);
    // Only the first occurrence is used; if find fails, result stays null and null is returned.
    if (matcher.find())
    {
      text = matcher.group();
      if (!TextUtils.isEmpty(text))
      {
        result = new MatchResult();
        result.values = ValueBuildUtil.buildValueMap(this.primaryFields, this.secondaryFields, text, entity);
        // every required field must have a value, otherwise the match fails
        Iterator<Map.Entry<String, SceneType>> iterator = this.primaryFields.entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry<String, SceneType> entry = iterator.next();
          if (entry.getValue().required)
          {
            String value = result.values.get(entry.getKey());
            if (TextUtils.isEmpty(value))
            {
              return null;
            }
          }
        }
        iterator = this.secondaryFields.entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry<String, SceneType> entry = iterator.next();
          if (entry.getValue().required)
          {
            String value = result.values.get(entry.getKey());
            if (TextUtils.isEmpty(value))
            {
              return null;
            }
          }
        }
      }
    }
    return result;
  }
}
