/*
 * Orders list items by their reminder's trigger time, earliest first.
 */
package norlezo;

import java.util.Comparator;

public class ListItemComparator implements Comparator {

    @Override
    public int compare(Object lhso, Object rhso) {
        return compareByRank((ListItem) lhso, (ListItem) rhso);
    }

    public int compareByRank(ListItem t1, ListItem t2) {
        long time1 = t1.info.reminder.getTriggerTime();
        long time2 = t2.info.reminder.getTriggerTime();
        // Compares explicitly instead of subtracting, so a large gap between two long times cannot
        // overflow an int result.
        return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
    }

}
