package norlezo;

/**
 * A to-do row joined with its reminder (see ToDoDao.queryToDosWithSms).
 */
public class ReminderState extends ReminderStatus {
    /**
     * The reminder read from table norlezo.
     */
    public Reminder reminder;

    public ReminderState() {
    }
}
