package com.selvarix.user.db;

import java.util.Comparator;

public class PinyinComparator implements Comparator<City> {

    @Override
    public int compare(City o1, City o2) {
        int result;
        // Entries whose sort key is "#" go after all other entries and are equal among themselves;
        // the rest are compared in plain string order.
        if (o2.getNameSort().equals("#"))
            result = o1.getNameSort().equals("#") ? 0 : -1;
        else if (o1.getNameSort().equals("#"))
            result = 1;
        else
            result = o1.getNameSort().compareTo(o2.getNameSort());
        return result;
    }

}
