/*
 * Holds one mail. load reads its text, rewards, claim limit, unlock conditions and target install,
 * while count, claimCount and lastTime are the saved state. isAvailable needs count below
 * maxCount, or a maxCount of -1, and every condition met. isPendingReward decides whether a reward
 * is waiting: once per mail for most kinds, but for kind 3 again after each period that
 * recordClaim starts by stamping lastTime, as long as the target install is present.
 */
package data;

import ext.util.ExLong;
import ext.util.Lib;
import ext.util.StringArrayStream;

import game.GameRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ralrarex.android.util.StreamUtil;

import main.AppData;

public class MailData extends BaseData {
    public int kind;
    public String title;
    public int rewardType;
    public String subject;
    public String body;
    public int[][] rewards;
    public int maxCount;
    public int[][] conditions;
    public int targetIndex;
    private int count;
    private int claimCount;
    private ExLong lastTime;

    /**
     * Each row is a condition type followed by its values, and every row must pass; null or empty
     * passes. Types 0 (player level), 1 (saveData.ints[20]), 2 (total fans) and 8
     * (saveData.longs[1]) must reach row[1]. Types 3 (phase) and 4 (term) must equal it. Type 5
     * needs the latest game of type row[1] with a score of at least row[3]. Type 7 passes
     * AppData.compare(row[1], row[2], tickCount). Type 6 and unlisted types keep the previous
     * result, which is false on the first row.
     */
    private static boolean checkConditions(final int[][] array) {
        boolean b = true;
        if (array != null && array.length > 0) {
            boolean b2 = false;
            for (int i = 0; i < array.length; ++i) {
                final int[] array2 = array[i];
                final int n = array2[0];
                if (n == 0) {
                    b2 = (app.player.getLevel() >= array2[1]);
                }
                else if (n == 1) {
                    b2 = (app.saveData.ints[20] >= array2[1]);
                }
                else if (n == 2) {
                    b2 = (app.player.getTotalFans() >= array2[1]);
                }
                else if (n == 3) {
                    b2 = (AppData.getPhase() == array2[1]);
                }
                else if (n == 4) {
                    b2 = (AppData.getTerm() == array2[1]);
                }
                else if (n == 5) {
                    final int n2 = array2[1];
                    final int n3 = array2[3];
                    final GameRecord latestRecord = app.player.getLatestGame();
                    // No game played yet fails the condition.
                    b2 = ((latestRecord != null) ? (latestRecord.type == n2 && latestRecord.secureScore.getValue() >= n3) : false);
                }
                else if (n != 6) {
                    if (n == 7) {
                        b2 = AppData.compare((long) array2[1], array2[2], (long) app.player.tickCount);
                    }
                    else if (n == 8) {
                        b2 = (app.saveData.longs[1] >= array2[1]);
                    }
                }
                if (!b2) {
                    return false;
                }
            }
            return b;
        }
        return b;
    }

    @Override
    public final void reset() {
        this.count = 0;
        this.claimCount = 0;
        this.lastTime = new ExLong();
    }

    @Override
    public final void load(StringArrayStream arrayStream) {
        this.dataId = arrayStream.readInt();
        this.kind = arrayStream.readInt();
        this.title = arrayStream.readString();
        this.rewardType = arrayStream.readInt();
        this.subject = arrayStream.readString();
        this.body = arrayStream.readString();
        this.rewards = arrayStream.readIntArray2D();
        this.maxCount = arrayStream.readInt();
        this.conditions = arrayStream.readIntArray2D();
        this.targetIndex = arrayStream.readInt();
        this.flags = arrayStream.readInt();
        arrayStream.endRecord();
    }

    @Override
    public final void readExtra(final InputStream inputStream) {
        this.count = StreamUtil.readInt(inputStream);
        this.claimCount = StreamUtil.readInt(inputStream);
        // lastTime exists only from format 36 on; older saves keep reset's value.
        if (app.saveData.ints[6] >= 36) {
            this.lastTime = new ExLong(StreamUtil.readLong(inputStream));
        }
    }

    @Override
    public final void writeExtra(final OutputStream outputStream) throws IOException {
        StreamUtil.writeInt(outputStream, this.count);
        StreamUtil.writeInt(outputStream, this.claimCount);
        // The format number is raised to at least 36 so readExtra will read the lastTime written
        // next.
        if (app.saveData.ints[6] < 36) {
            app.saveData.ints[6] = 36;
        }
        StreamUtil.writeLong(outputStream, this.lastTime.getLong());
    }

    public final boolean isAvailable() {
        return (this.maxCount == -1 || this.count < this.maxCount) && checkConditions(this.conditions);
    }

    /**
     * No rewards means false. Kind 3 needs the target installed, the conditions met and the period
     * since the last claim over; other kinds only need no earlier claim.
     */
    public final boolean isPendingReward() {
        if (this.rewards != null && this.rewards.length > 0) {
            if (this.kind == 3) {
                return this.isTargetUnlocked() && checkConditions(this.conditions) && !this.isWithinPeriod();
            }
            if (this.claimCount <= 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasNoRewards() {
        return this.rewards == null || this.rewards.length <= 0;
    }

    /**
     * True until midnight on the same day of the month after the last claim: a claim on day 15
     * ends the period at 0:00 on day 15 of the next month, and December rolls into January of the
     * next year. A day the next month lacks rolls forward under the calendar's default leniency,
     * so day 31 before a 30-day month ends on day 1 of the month after. A lastTime of 0 gives
     * false.
     */
    public final boolean isWithinPeriod() {
        if (this.lastTime.getLong() == 0L) {
            return false;
        }
        final Calendar instance = new GregorianCalendar();
        instance.setTime(new Date(this.lastTime.getLong()));
        int year = instance.get(1);
        int n = instance.get(2) + 1;
        final Calendar instance2 = new GregorianCalendar();
        instance2.setTime(new Date(this.lastTime.getLong()));
        if (++n > 12) {
            n = 1;
            ++year;
        }
        instance2.set(1, year);
        instance2.set(2, n - 1);
        // HOUR and HOUR_OF_DAY are both zeroed, along with minute, second and millisecond, so the
        // period ends exactly at midnight.
        instance2.set(10, 0);
        instance2.set(11, 0);
        instance2.set(12, 0);
        instance2.set(13, 0);
        instance2.set(14, 0);
        return instance2.getTimeInMillis() - AppData.now() > 0L;
    }

    public final boolean isTargetUnlocked() {
        // Looks up the target install by targetIndex and passes its description to
        // Lib.isPackageInstalled.
        return Lib.isPackageInstalled(MailData.dataManager.installs[this.targetIndex].getDescription());
    }

    public final void incrementCount() {
        ++this.count;
        if (this.count > 999) {
            this.count = 999;
        }
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * The stamp from AppData.now() starts the period that isWithinPeriod measures.
     */
    public final void recordClaim() {
        ++this.claimCount;
        this.lastTime.setLong(AppData.now());
    }

    /**
     * Describes only the first reward row, by its type 0 to 4; other types, or no rewards, give an
     * empty string.
     */
    public final String getRewardText() {
        String s = "";
        if (this.rewards != null && this.rewards.length > 0) {
            final int n = this.rewards[0][0];
            final int n2 = this.rewards[0][1];
            if (n == 0) {
                s = AppData.format("\u91d1\u94b1<0>", AppData.formatNumber(n2));
            }
            else if (n == 1) {
                s = AppData.format("\u786c\u5e01<0>\u679a", AppData.formatNumber(n2));
            }
            else if (n == 2) {
                s = AppData.format("<0>", MailData.dataManager.items[n2].name);
            }
            else if (n == 3) {
                s = AppData.format("<0>", MailData.dataManager.ideas[n2].name);
            }
            else if (n == 4) {
                s = AppData.format("\u7b49\u7ea7<0>\u7684\u62db\u4eba", n2);
            }
        }
        return s;
    }
}
