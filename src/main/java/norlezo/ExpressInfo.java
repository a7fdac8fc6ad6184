package norlezo;

/**
 * 快递信息
 */
public class ExpressInfo {
	/**
	 * 快递单号
	 */
	public String trackingNo;
	/**
	 * 快递名
	 */
	public String expressName;
	/**
	 * 所属公司
	 */
	public String company;
	/**
	 * 订单号
	 */
	public String orderBillNo;
}
