/*
 * Plain data holder for one row of the "norlezo" table, filled by callers and turned into column
 * values by NorleZoDao.toContentValues. A number at zero or a string that is null or empty counts
 * as unset and is not written.
 */
package norlezo;

public class NorleZoModel {
	public int smsId;
	public String smsAddress;
	public int sceneTypeId;
	/**
	 * In milliseconds; the DAO stores it divided by 1000.
	 */
	public long date;
	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public String data6;
	public String data7;
	public String data8;
	public String data9;
	public String data10;
	public String data11;
	public String data12;
	public String data13;
	public String data14;
	public String data15;
	public String data16;
	public String data17;
	public String data18;
	public String data19;
	public String data20;
	/**
	 * Used only when positive; zero leaves key choice to the database.
	 */
	public int id;

	public NorleZoModel() {
	}

	@Override
	public String toString() {
		// Every field is listed, with an unset string shown as "null".
		return "NorleZoModel [id=" + id + ", smsAddress=" + smsAddress + ", smsId=" + smsId + ", date=" + date + ", sceneTypeId=" + sceneTypeId + ", data1=" + data1 + ", data2=" + data2 + ", data3=" + data3 + ", data4=" + data4 + ", data5=" + data5 + ", data6=" + data6 + ", data7=" + data7 + ", data8=" + data8 + ", data9=" + data9 + ", data10=" + data10 + ", data11=" + data11 + ", data12=" + data12 + ", data13="
				+ data13 + ", data14=" + data14 + ", data15=" + data15 + ", data16=" + data16 + ", data17=" + data17 + ", data18=" + data18 + ", data19=" + data19 + ", data20=" + data20 + "]";
	}
}
