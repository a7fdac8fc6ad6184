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
            NorleZoLog.log("SmsMatcher", result.ruleInfo.payload + " " + result.matchInfo.detail.remark);
            for (String key : result.values.keySet()) {
              NorleZoLog.log("SmsMatcher", key + "=" + (String)result.values.get(key));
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
        templates = sortByType(templates);
        SceneMatcher matcher = null;
        List<String> pureNumbers = new ArrayList();
        String content = NumberTemplater.templatizeNumbers(sms.getBody(), pureNumbers);
        content = content.trim();
        for (MatchInfo templ : templates)
        {
          if (!isTypeEnabled(templ.detail.extraFlag)) {
            continue;
          }
          if (templ.detail != null) {
            NorleZoLog.log("SmsMatcher", templ.detail.remark);
          }
          if (templ.extra != null) {
            matcher = templ.extra;
          } else {
            templ.extra = (matcher = new SceneMatcher(templ));
          }
          mr = matcher.match(sms, content, pureNumbers);
          if ((mr != null) && (mr.values != null))
          {
            mr.matchInfo = templ;
            mr.content = sms.getAddress();
            break;
          }
        }
        if (needSlot)
        {
          List<Integer> rules = new ArrayList();
          if ((mr != null) && (mr.matchInfo != null))
          {
            if (mr.matchInfo.flag != 0) {
              rules.add(Integer.valueOf(mr.matchInfo.flag));
            }
            rules.add(Integer.valueOf(mr.matchInfo.detail.sortOrder));
          }
          SmsTemplateDao std = new SmsTemplateDao();
          Map<Integer, SceneRecord> match = std.queryStylesByIds(rules);
          mr = applyTimeSlot(mr, match);
        }
      }
    }
    return mr;
  }
  
  private static MatchResult applyTimeSlot(MatchResult mr, Map<Integer, SceneRecord> match)
  {
    MatchResult result = mr;
    if ((match != null) && (match.size() > 0))
    {
      if ((mr != null) && (mr.values != null))
      {
        MatchInfo templ = mr.matchInfo;
        
        int careful = 0;
        int nowts = (int)(System.currentTimeMillis() / 1000L);
        if (templ.flag > 0) {
          mr.ruleInfo = match.get(Integer.valueOf(templ.flag));
        }
        // the flagged record applies only within its time window, otherwise fall back to the default one
        if ((mr.ruleInfo == null) || (mr.ruleInfo.extraA >= nowts) || (mr.ruleInfo.extraB <= nowts))
        {
          mr.ruleInfo = match.get(Integer.valueOf(templ.detail.sortOrder));
          careful = templ.detail.sortOrder;
        }
        else
        {
          careful = templ.flag;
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
    boolean extraEnabled = false;
    for (int i : SceneCodeTables.statusCodes) {
      if (type == i)
      {
        switchEnabled = true;
        break;
      }
    }
    if (switchEnabled)
    {
      String option4Value = ScenePrefs.getInstance().getDisabledTypes();
      if (!TextUtils.isEmpty(option4Value)) {
        try
        {
          String[] types = option4Value.split(",");
          for (int i = 0; i < types.length; i++) {
            if (type == Integer.parseInt(types[i].trim()))
            {
              extraEnabled = true;
              break;
            }
          }
        }
        catch (Exception e) {}
      }
    }
    // enabled only when listed in the code table and not excluded by the preference list
    return switchEnabled ? !extraEnabled : false;
  }
  
  private static List<MatchInfo> sortByType(List<MatchInfo> list)
  {
    if ((list != null) && (list.size() > 0))
    {
      List<MatchInfo> l1 = new ArrayList();
      List<MatchInfo> l2 = new ArrayList();
      for (MatchInfo mi : list)
      {
        SceneItem st = mi.detail;
        if (st != null) {
          if (st.type == 0) {
            l1.add(mi);
          } else if (st.type == 1) {
            l2.add(mi);
          }
        }
      }
      list.clear();
      list.addAll(l1);
      list.addAll(l2);
      return list;
    }
    return null;
  }
}
