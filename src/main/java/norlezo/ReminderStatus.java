package norlezo;

/**
 * A row of table norlezo_todo (see ToDoDao).
 */
public class ReminderStatus {
    /**
     * Column id.
     */
    public int id;
    /**
     * Column remind_time (seconds), in milliseconds: when the reminder fires; 0 for none.
     */
    public long remindTime;
    /**
     * Column add_time (seconds), in milliseconds: when the to-do was added.
     */
    public long addTime;
    /**
     * Column valid: the to-do is not expired.
     */
    public boolean active;
    /**
     * Column sms_parse_id: id of the row in table norlezo that holds the reminder.
     */
    public int smsParseId;
    /**
     * Column alarm_id: id of the reminder in the reminder plug-in.
     */
    public int alarmId;

    /**
     * All fields start at 0 and false, so remindTime 0 means "no reminder".
     */
    public ReminderStatus() {
    }
}
