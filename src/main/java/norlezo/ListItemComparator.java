package norlezo;

import java.util.Comparator;

public class ListItemComparator implements Comparator {

    @Override
    public int compare(Object lhso, Object rhso) {
        return compareByRank((ListItem) lhso, (ListItem) rhso);
    }

    public int compareByRank(ListItem t1, ListItem t2) {
        return t1.info.reminder.getTriggerTime() > t2.info.reminder.getTriggerTime() ? 1
                : (t1.info.reminder.getTriggerTime() < t2.info.reminder.getTriggerTime() ? -1 : 0);
    }

}
