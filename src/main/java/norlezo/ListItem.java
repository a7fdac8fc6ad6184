/*
 * Wraps one reminder state for the card lists and derives the adapter view type from the
 * reminder's type code when bound.
 */
package norlezo;

public class ListItem {
    public ReminderState info;
    public String iconKey;
    public boolean needsAnimation;
    public int itemType;

    public int getType() {
        return itemType;
    }

    public void bindInfo(ReminderState info) {
        this.info = info;
        // Maps reminder type codes to adapter view types 0 to 5; any other code becomes -1, which
        // has no card class in the adapters. info.reminder must be non-null here.
        switch(info.reminder.type) {
            case 1:
                itemType = 0;
                break;
            case 2:
                itemType = 1;
                break;
            case 4:
                itemType = 4;
                break;
            case 9:
                itemType = 2;
                break;
            case 13:
                itemType = 3;
                break;
            case 14:
                itemType = 5;
                break;
            default:
                itemType = -1;
                break;
        }
    }
}
