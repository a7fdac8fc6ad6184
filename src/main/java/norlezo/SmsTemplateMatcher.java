/*
 * Finds the rules stored for an SMS sender, tries them in order until one yields field values,
 * then attaches the style record that applies now. matchSms queries templates by normalized
 * address, matchTemplatesWithSlot orders them text-first and runs each enabled rule's cached
 * SceneMatcher, and applyTimeSlot resolves the style record and parses its payload into styles and
 * extras. A null return at any stage means no usable match.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.service.aresengine.model.SmsEntity;

import tcs.PhoneNumberUtil;

public class SmsTemplateMatcher
{
  public static MatchResult matchSms(SmsEntity sms)
  {
    MatchResult result = null;
    if (sms != null)
    {
      SmsTemplateDao dao = new SmsTemplateDao();
      List<MatchInfo> templates = dao.queryTemplatesByPhone(PhoneNumberUtil.normalize(sms.getAddress()));
      // A null list and an empty list both end without matching, leaving result null.
      if (templates == null)
      {
        NorleZoLog.log("SmsMatcher", "查不到模板");
      }
      else
      {
        NorleZoLog.log("SmsMatcher", "模板数量" + templates.size());
        if ((templates != null) && (templates.size() > 0))
        {
          result = matchTemplates(templates, sms);
          if (result == null)
          {
            NorleZoLog.log("SmsMatcher", "没有结果");
          }
          else
          {
            result.smsEntity = sms;
            NorleZoLog.log("SmsMatcher", result.ruleInfo.payload + " " + result.matchInfo.detail.template);
            for (String key : result.values.keySet()) {
              NorleZoLog.log("SmsMatcher", key + "=" + result.values.get(key));
            }
          }
        }
      }
    }
    return result;
  }
  
  private static MatchResult matchTemplates(List<MatchInfo> templates, SmsEntity sms)
  {
    return matchTemplatesWithSlot(templates, sms, true);
  }
  
  private static MatchResult matchTemplatesWithSlot(List<MatchInfo> templates, SmsEntity sms, boolean needSlot)
  {
    MatchResult mr = null;
    if ((templates != null) && (templates.size() > 0))
    {
      if ((sms != null) && (!TextUtils.isEmpty(sms.getBody())))
      {
        // Text templates (type 0) come before regex templates (type 1), so a text rule wins when
        // both would match; sortByType reorders the caller's list in place.
        templates = sortByType(templates);
        SceneMatcher matcher = null;
        List<String> pureNumbers = new ArrayList();
        // The templatized content and the pureNumbers list it fills are computed once and shared
        // by every rule tried below.
        String content = NumberTemplater.templatizeNumbers(sms.getBody(), pureNumbers);
        content = content.trim();
        for (MatchInfo templ : templates)
        {
          // Rules whose category is not enabled are skipped before their matcher is built.
          if (!isTypeEnabled(templ.detail.categoryId)) {
            continue;
          }
          if (templ.detail != null) {
            NorleZoLog.log("SmsMatcher", templ.detail.template);
          }
          // The SceneMatcher is cached on the MatchInfo, so a rule's matcher, and its compiled
          // regex, is built only on first use of that MatchInfo.
          if (templ.matcher != null) {
            matcher = templ.matcher;
          } else {
            templ.matcher = (matcher = new SceneMatcher(templ));
          }
          mr = matcher.match(sms, content, pureNumbers);
          // The first rule that returns values wins; content is overwritten with the sender
          // address.
          if ((mr != null) && (mr.values != null))
          {
            mr.matchInfo = templ;
            mr.content = sms.getAddress();
            break;
          }
        }
        if (needSlot)
        {
          // Candidate style ids are the rule's own styleId when non-zero, then its detail's
          // default; both are fetched in one query.
          List<Integer> styleIds = new ArrayList();
          if ((mr != null) && (mr.matchInfo != null))
          {
            if (mr.matchInfo.styleId != 0) {
              styleIds.add(Integer.valueOf(mr.matchInfo.styleId));
            }
            styleIds.add(Integer.valueOf(mr.matchInfo.detail.defaultStyleId));
          }
          SmsTemplateDao dao = new SmsTemplateDao();
          Map<Integer, SceneRecord> styleRecords = dao.queryStylesByIds(styleIds);
          mr = applyTimeSlot(mr, styleRecords);
        }
      }
    }
    return mr;
  }
  
  /**
   * Uses the rule's own style record only if it exists and now lies strictly between its startTime
   * and endTime, otherwise the default record; with start 100 and end 200, now 150 keeps the own
   * record while now 200 falls back. An empty map or no record yields null.
   */
  private static MatchResult applyTimeSlot(MatchResult mr, Map<Integer, SceneRecord> styleRecords)
  {
    MatchResult result = mr;
    if ((styleRecords != null) && (styleRecords.size() > 0))
    {
      if ((mr != null) && (mr.values != null))
      {
        MatchInfo templ = mr.matchInfo;
        
        int styleId = 0;
        int nowts = (int)(System.currentTimeMillis() / 1000L);
        if (templ.styleId > 0) {
          mr.ruleInfo = styleRecords.get(Integer.valueOf(templ.styleId));
        }
        // the flagged record applies only within its time window, otherwise fall back to the default one
        if ((mr.ruleInfo == null) || (mr.ruleInfo.startTime >= nowts) || (mr.ruleInfo.endTime <= nowts))
        {
          mr.ruleInfo = styleRecords.get(Integer.valueOf(templ.detail.defaultStyleId));
          styleId = templ.detail.defaultStyleId;
        }
        else
        {
          styleId = templ.styleId;
        }
        if (mr.ruleInfo == null)
        {
          result = null;
        }
        else
        {
          mr.styles = new HashMap();
          mr.extras = new HashMap();
          StyleParser.parseStyles(mr.ruleInfo.payload, mr.styles, mr.extras);
          NorleZoLog.log("SmsMatcher", "names解析成功" + mr.extras.size());
        }
      }
    }
    else {
      result = null;
    }
    return result;
  }
  
  public static boolean isTypeEnabled(int type)
  {
    boolean switchEnabled = false;
    boolean disabled = false;
    for (int i : SceneCodeTables.statusCodes) {
      if (type == i)
      {
        switchEnabled = true;
        break;
      }
    }
    if (switchEnabled)
    {
      String disabledTypes = ScenePrefs.getInstance().getDisabledTypes();
      if (!TextUtils.isEmpty(disabledTypes)) {
        // Entries are trimmed before parsing, so "3, 7" disables types 3 and 7; a non-numeric
        // entry throws, the exception is swallowed, and disabled keeps whatever earlier entries
        // set.
        try
        {
          String[] types = disabledTypes.split(",");
          for (int i = 0; i < types.length; i++) {
            if (type == Integer.parseInt(types[i].trim()))
            {
              disabled = true;
              break;
            }
          }
        }
        catch (Exception e) {}
      }
    }
    // enabled only when listed in the code table and not excluded by the preference list
    return switchEnabled ? !disabled : false;
  }
  
  /**
   * Splits the list into type 0 then type 1 entries and rewrites the given list in place in that
   * order; entries with a null detail or any other type are dropped, and a null or empty list
   * returns null.
   */
  private static List<MatchInfo> sortByType(List<MatchInfo> list)
  {
    if ((list != null) && (list.size() > 0))
    {
      List<MatchInfo> textTemplates = new ArrayList();
      List<MatchInfo> regexTemplates = new ArrayList();
      for (MatchInfo mi : list)
      {
        SceneItem detail = mi.detail;
        if (detail != null) {
          if (detail.type == 0) {
            textTemplates.add(mi);
          } else if (detail.type == 1) {
            regexTemplates.add(mi);
          }
        }
      }
      list.clear();
      list.addAll(textTemplates);
      list.addAll(regexTemplates);
      return list;
    }
    return null;
  }
}
