package norlezo;

/**
 * 快递信息
 */
public class ParcelInfo {
	/**
	 * 快递地址
	 */
	public String address;
	/**
	 * 取件码
	 */
	public String fetchCode;
	/**
	 * 快递名
	 */
	public String name;
}
