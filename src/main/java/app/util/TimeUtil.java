/*
 * Shifts timestamps back by a duration and turns the age of a timestamp, measured against the
 * current clock, into a small level. Both level methods bucket the elapsed milliseconds at one
 * hour, three hours, twelve hours and three days. Both return 0 for a zero or future timestamp.
 */
package app.util;

import java.util.concurrent.TimeUnit;

/**
 * TimeUtil
 */
public abstract class TimeUtil {
    // 以下整数的时间单位均为小时
    private static final int oneHour = 1;
    private static final int threeHours = 3;
    private static final int twelveHours = 12;
    private static final int threeDays = 72;

    /**
     * subtractTime
     *
     * @param timeMillis 时间戳
     * @param time       时间
     * @param minus      时间单位
     * @return 相减后的时间戳
     */
    public static long subtractTime(long timeMillis, int time, TimeUnit minus) {
        // For example, 1,000,000 minus 2 minutes (120,000 ms) gives 880,000; a negative time moves
        // the stamp forward instead.
        long timeDifferentInMillis = minus.toMillis(time);
        return timeMillis - timeDifferentInMillis;
    }

    /**
     * 根据安装时间得到风险等级
     *
     * @param installTime 安装时间
     * @return riskLevel
     */
    public static int getInstallRisk(long installTime) {
        long currentStamp = System.currentTimeMillis();
        // There are 3,600,000 ms per hour, and the largest bound, 72 hours, is 259,200,000, which
        // still fits in an int.
        int oneHourOfHs = 3600000;
        int timeBoundary1 = oneHour * oneHourOfHs;
        int timeBoundary2 = threeHours * oneHourOfHs;
        int timeBoundary3 = twelveHours * oneHourOfHs;
        int timeBoundary4 = threeDays * oneHourOfHs;
        // A zero or future install time returns 0, outside the 1 to 5 range that real ages
        // produce.
        if (0 == installTime || currentStamp < installTime) {
            LogUtil.debug("TimeUtil",
                "getRiskByInstallTime error,currentStamp is " + currentStamp + ",installTime is " + installTime);
            return 0;
        }

        long timeDiff = Math.abs(currentStamp - installTime);

        // Example: an install two hours ago gives 7,200,000 ms, which is above one hour and within
        // three hours, so the level is 2; anything older than three days gets 5.
        if (timeDiff <= timeBoundary1) {
            return 1;
        }

        if (timeDiff <= timeBoundary2) {
            return 2;
        }

        if (timeDiff <= timeBoundary3) {
            return 3;
        }

        if (timeDiff <= timeBoundary4) {
            return 4;
        }

        return 5;
    }

    /**
     * 根据样本产生时间得到风险等级
     *
     * @param sampleStamp 样本时间
     * @return riskLevel
     */
    public static int getStampPeriod(long sampleStamp) {
        long currentStamp = System.currentTimeMillis();
        final int msPerSecond = 1000;
        final int secondsPerMinute = 60;
        final int minutesPerHour = 60;
        final int msPerHours = minutesPerHour * secondsPerMinute * msPerSecond;
        final int threeHours = 3 * msPerHours;
        final int twelveHours = 12 * msPerHours;
        final int oneDay = 24 * msPerHours;
        final int oneOfThreeDays = 3 * oneDay;
        if (0 == sampleStamp || currentStamp < sampleStamp) {
            LogUtil.debug("TimeUtil",
                "getStampPeriod error,currentStamp is " + currentStamp + ",sampleStamp is " + sampleStamp);
            return 0;
        }
        long timeDiff = Math.abs(currentStamp - sampleStamp);
        LogUtil.verbose("TimeUtil", "getStampPeriod: timeDiff = " + timeDiff);
        if (timeDiff <= msPerHours) {
            return 1;
        }
        if (timeDiff <= threeHours) {
            return 2;
        }
        if (timeDiff <= twelveHours) {
            return 3;
        }
        if (timeDiff <= oneOfThreeDays) {
            return 4;
        }
        // Unlike getInstallRisk, ages over three days fall back to 0, the same value an invalid
        // stamp gets.
        return 0;
    }

}
