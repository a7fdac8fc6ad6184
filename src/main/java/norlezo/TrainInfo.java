package norlezo;

/**
 * 火车票信息
 */
public class TrainInfo {
    /**
     * 车次
     */
    public String trainNo;
    /**
     * 出发车站
     */
    public String startStation;
    /**
     * 出发时间
     */
    public long startTime;
    /**
     * 座位类别（如二等座）
     */
    public String seatType;
    /**
     * 车厢座位号
     */
    public String seat;
    /**
     * 订单号
     */
    public String orderNo;
}
