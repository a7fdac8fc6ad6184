package norlezo;

/**
 * 航班信息
 */
public class FlightInfo {
	/**
	 * 航空公司
	 */
	public String airline;
	/**
	 * 航班号
	 */
	public String flightNumber;
	/**
	 * 出发机场
	 */
	public String departureAirport;
	/**
	 * 出发城市
	 */
	public String departureCity;
	
	/**
	 * 到达机场
	 */
	public String destinationAirport;
	/**
	 * 到达城市
	 */
	public String destinationCity;

	/**
	 * 出发时间
	 */
	public long departureTime;
	/**
	 * 到达时间
	 */
	public long arrivalTime;
}
