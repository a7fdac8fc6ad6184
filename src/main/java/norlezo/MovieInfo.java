/*
 * Movie-ticket booking details. A movie match is accepted only with ticketCode, or with authCode
 * plus billNo or serialNumber.
 */
package norlezo;

/**
 * 电影票预约信息
 */
public class MovieInfo {
	/**
	 * 放映时间
	 */
	public long startTime;
	/**
	 * 观影影院
	 */
	public String cinemaName;
	/**
	 * 观影影院地址
	 */
	public String address;
	/**
	 * 电影名称
	 */
	public String movieName;
	/**
	 * 订单平台
	 */
	public String platformName;
	
	public String ticketCode;

	/**
	 * 座位
	 */
	public String seat;
	
	public String billNo;
	
	public String serialNumber;
	
	public String authCode;
}
