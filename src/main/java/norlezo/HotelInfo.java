package norlezo;

/**
 * 酒店预定信息
 */
public class HotelInfo {
	/**
	 * 入住时间
	 */
	public long checkInTime;
	/**
	 * 酒店
	 */
	public String hotelName;
	/**
	 * 预定平台
	 */
	public String platformName;
	/**
	 * 订单号
	 */
	public String locator;
	/**
	 * 天数
	 */
	public String days;
	/**
	 * 房间类型
	 */
	public String roomType;
	/**
	 * 房号
	 */
	public String room;
	/**
	 * 查询编码
	 */
	public String billNo;
	/**
	 * 交易金额
	 */
	public String amount;
}
