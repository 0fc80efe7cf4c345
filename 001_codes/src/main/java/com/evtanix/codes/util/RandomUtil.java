/*
 * Random sampling helpers. pass makes a single yes-or-no draw at a given rate, and
 * retainRandomData takes a random subset without replacement.
 */
package com.evtanix.codes.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 随机工具类
 */
public class RandomUtil {

    private RandomUtil() {

    }

    public static boolean pass(double samplingRate) {
        // Math.random is in [0,1), so a rate of 0 never passes and a rate of 1 or more always
        // does.
        return Math.random() < samplingRate;
    }

    public static final Random random = new Random();

    public static <T> List<T> retainRandomData(List<T> dataList, double retentionRate) {
        int dataSize = dataList.size();
        // The cast truncates: 7 items at rate 0.5 give 3. A rate above 1 makes the loop reach
        // nextInt(0), which throws IllegalArgumentException.
        int retainedSize = (int) (dataSize * retentionRate);
        List<T> retainedDataList = new ArrayList<>(retainedSize);

        Random random = new Random();
        for (int i = 0; i < retainedSize; i++) {
            int randomIndex = random.nextInt(dataSize);
            retainedDataList.add(dataList.get(randomIndex));
            // Picked items are removed from the caller's list, so afterwards dataList holds only
            // what was not retained. Decrementing dataSize keeps the nextInt bound valid.
            dataList.remove(randomIndex);
            dataSize--;
        }

        return retainedDataList;
    }


}
