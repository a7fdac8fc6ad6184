/*
 * Maps a scene type id (1, 2, 4, 9, 13 or 14) to a new empty reminder of that type, and returns
 * null for any other id.
 */
package norlezo;

public class ReminderFactory {
	public static Reminder create(int type) {
		Reminder reminder = null;
		switch (type) {
		case 1:
			reminder = new ParcelReminder();
			break;
		case 2:
			reminder = new FlightReminder();
			break;
		case 4:
			reminder = new HotelReminder();
			break;
		case 9:
			reminder = new TrainReminder();
			break;
		case 13:
			reminder = new MovieReminder();
			break;
		case 14:
			reminder = new ExpressReminder();
			break;
		default:
			break;
		}
		return reminder;
	}
}
