/*
 * Keeps two running histograms for one SQM key, read through the client binder as comma-separated
 * bucket counts. Each getHistogram call fetches the current counts once. It returns them merged
 * into the requested accumulator, then resets that accumulator and adds the counts to the other
 * one, so cycle and non-cycle reads each see every fetched count once. getTotal serves the sum
 * saved by the last read of that kind.
 */
package com.huawei.sqm;

import android.text.TextUtils;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.dmpbase.DmpLog;
import com.huawei.remoteplayer.SqmActionType;

public class Histogram {
    private static final String ALL_ZERO = "0";
    private static final String TAG = "Histogram";
    private ClientBinder binder = null;
    private int cycleTotal;
    private String nonCycleHistogram;
    private int key;
    private String sqmHandle;
    private String cycleHistogram;
    private int nonCycleTotal;

    /**
     * Both accumulators start as "0", a single zero bucket that merges as a no-op: merging "0"
     * with "1,2,3" gives "1,2,3".
     */
    public Histogram(ClientBinder clientBinder, String sqmHandle, int key) {
        this.sqmHandle = null;
        this.cycleTotal = 0;
        this.nonCycleTotal = 0;
        this.cycleHistogram = ALL_ZERO;
        this.nonCycleHistogram = ALL_ZERO;
        this.binder = clientBinder;
        this.sqmHandle = sqmHandle;
        this.key = key;
    }

    /**
     * Trims each entry and skips empty ones, so "1, 2,,3" sums to 6 and null or empty input gives
     * 0; a non-numeric entry makes parseInt throw NumberFormatException.
     */
    private int sumCounts(String histogram) {
        int sum = 0;
        if (!TextUtils.isEmpty(histogram)) {
            String[] counts = histogram.split(",");
            for (String count : counts) {
                count = count.trim();
                if (!count.isEmpty()) {
                    sum += Integer.parseInt(count);
                }
            }
        }
        return sum;
    }

    /**
     * Never queries the binder; it returns 0 until getHistogram has run with the same flag.
     */
    public int getTotal(boolean isCycle) {
        if (isCycle) {
            return this.cycleTotal;
        }
        return this.nonCycleTotal;
    }

    public String getHistogram(boolean isCycle) {
        String current = this.binder.executeSqm(SqmActionType.ACTION_GET_DATA_STRING, this.key, this.sqmHandle, String.valueOf(0));
        String result;
        // With cycleHistogram "1,1" and current "2,0,5", the result is "3,1,5" and cycleTotal
        // becomes 9. cycleHistogram goes back to "0", and "2,0,5" is added to nonCycleHistogram
        // for the next non-cycle read.
        if (isCycle) {
            result = mergeHistogram(this.cycleHistogram, current);
            this.nonCycleHistogram = mergeHistogram(this.nonCycleHistogram, current);
            this.cycleTotal = sumCounts(result);
            this.cycleHistogram = ALL_ZERO;
        } else {
            result = mergeHistogram(this.nonCycleHistogram, current);
            this.cycleHistogram = mergeHistogram(this.cycleHistogram, current);
            this.nonCycleTotal = sumCounts(result);
            this.nonCycleHistogram = ALL_ZERO;
        }
        DmpLog.i(TAG, "getHistogram key=" + this.key + " isCycle:" + isCycle + " return:" + result);
        return result;
    }

    // Adds two comma-separated histograms bucket by bucket; missing buckets count as 0.
    private static String mergeHistogram(String first, String second) {
        DmpLog.i(TAG, "get histogram is :" + first + ";  " + second);
        // If either side is null or empty, the other is returned unparsed.
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        String[] firstCounts = first.split(",");
        String[] secondCounts = second.split(",");
        // The result has as many buckets as the longer input, so "1,2" and "3" merge to "4,2".
        int length = firstCounts.length > secondCounts.length ? firstCounts.length : secondCounts.length;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int firstValue = 0;
            int secondValue = 0;
            if (i < firstCounts.length) {
                firstValue = Integer.parseInt(firstCounts[i]);
            }
            if (i < secondCounts.length) {
                secondValue = Integer.parseInt(secondCounts[i]);
            }
            stringBuffer.append(String.valueOf(firstValue + secondValue));
            if (i < length - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }
}
