package com.solveren.common.utils;

import java.util.ArrayList;
import java.util.List;

public class NumberUtils {

    /**
     * The whole numbers from first to last, both included: range(7, 9) gives 7, 8, 9.
     */
    public static List<Integer> range(int first, int last) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = first; i <= last; i++) {
            numbers.add(i);
        }
        return numbers;
    }
}
