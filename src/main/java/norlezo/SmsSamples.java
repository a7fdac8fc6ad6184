package norlezo;

import com.tencent.qqpimsecure.dao.DaoCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import meri.service.aresengine.model.SmsEntity;

/**
 * Sample service SMS for the match test page, one per scene type, each recognised by the templates that the
 * template server holds for its sender. Event dates lie a few days ahead so that the reminders are still due.
 */
public class SmsSamples {
    private static final Random random = new Random();

    public static SmsEntity flightSample() {
        return sample("95583", "【国航】您已成功预订" + dayAhead(3) + "CA1501航班，北京首都机场T3 08:00起飞，"
                + "上海虹桥机场T2 10:15到达，请提前办理值机。");
    }

    public static SmsEntity expressLockerSample() {
        return sample("95538", "【丰巢】您的中通快递已到阳光花园3栋东门丰巢柜，取件码08512365，请及时取件。");
    }

    public static SmsEntity trainSample() {
        return sample("12306", "【铁路客服】订单E912345678，张先生您已购" + dayAhead(2)
                + "G101次5车12F号二等座，北京南站08:00开，检票口12。");
    }

    public static SmsEntity movieSample() {
        return sample("10690999", "【猫眼电影】您已成功购买" + dayAhead(1) + "19:30《流浪地球2》2张，"
                + "万达影城(CBD店)5号厅8排9座、8排10座，取票码123456789012，请提前到影院自助机取票。");
    }

    public static SmsEntity hotelSample() {
        return sample("95010", "【携程旅行】您预订的如家酒店(北京天安门店)已确认，订单号1234567890，入住日期"
                + dayAhead(5) + "，共2晚，大床房1间，房费合计398元，请按时入住。");
    }

    public static SmsEntity logisticsSample() {
        return sample("95118", "【京东】您的订单312345678901已由顺丰速运发出，运单号SF1234567890123，"
                + "发货商家：京东自营，请留意查收。");
    }

    public static SmsEntity bankSample() {
        return sample("95555", "【招商银行】您的验证码为385216，请在5分钟内完成验证，切勿泄露给他人。");
    }

    /** Stores one of the samples, picked at random, as a received SMS; null when it could not be stored. */
    public static SmsEntity insertRandomSample() {
        SmsEntity sms;
        switch (random.nextInt(7)) {
            case 0:
                sms = flightSample();
                break;
            case 1:
                sms = expressLockerSample();
                break;
            case 2:
                sms = trainSample();
                break;
            case 3:
                sms = movieSample();
                break;
            case 4:
                sms = hotelSample();
                break;
            case 5:
                sms = logisticsSample();
                break;
            default:
                sms = bankSample();
                break;
        }
        try {
            DaoCreator.getSmsDao().insert(sms);
        } catch (Throwable t) {
            NorleZoLog.log("SmsSamples", "insert failed: " + t);
            return null;
        }
        return sms;
    }

    static SmsEntity sample(String address, String body) {
        SmsEntity sms = new SmsEntity();
        sms.address = address;
        sms.body = body;
        sms.date = System.currentTimeMillis();
        sms.type = 1;
        return sms;
    }

    // e.g. "2026年6月1日"
    private static String dayAhead(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(calendar.getTime());
    }
}
