/*
 * Holds the database version 2, the value NorleZoDbHelper.getVersion returns.
 */
package norlezo;

public class SceneConstants {


	public static int dbVersion = 2;
}
