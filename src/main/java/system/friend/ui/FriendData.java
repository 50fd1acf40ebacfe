/*
 * Keeps the player's friend state and talks to the friend server. It fetches and sorts friends and
 * requests, sends search, apply, approve and refuse requests, and credits play time earned from
 * friends. Persistent values live in a SecureProperty: strings[0] holds the player id, ints[1] a
 * minute counter raised by tick, ints[3] and ints[4] the credited play time, and two blobs the
 * play-time and friend records. loadData restores them, syncFriends updates them from the server
 * and saveData packs them back, while tick, called repeatedly, counts time and pushes friend
 * forms.
 */
package system.friend.ui;

import android.content.Intent;

import form.FormManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureProperty;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import system.RalrarexService;
import system.RalrarexText;
import system.form.FriendForm;

public abstract class FriendData
{

    /**
     * Singleton slot filled by MyFriend.getInstance and read through current().
     */
    protected static FriendData instance;
    public static final SecureProperty defaultProps[] = new SecureProperty[0];
    /**
     * Two empty blobs, assigned in the static block, so blobs[0] and blobs[1] exist before any
     * load.
     */
    public static final byte EMPTY_BLOB[][];
    /**
     * Seven int slots; the shown code reads indexes 1, 2, 3, 4 and 6.
     */
    public static final int EMPTY_INTS[] = {
        0, 0, 0, 0, 0, 0, 0
    };
    public static final long EMPTY_LONGS[] = new long[0];
    /**
     * One string slot, holding the player id at index 0.
     */
    public static final String EMPTY_STRINGS[] = {
        ""
    };
    /**
     * Sent as the max parameter with apply and approve requests.
     */
    public int maxFriends;
    public String requestTitle;
    public String requestBody;
    public String applyTitle;
    public String inviteText;
    /**
     * Play time needed per reward: getRewardCount divides ints[3] by it and tick compares ints[3]
     * against it.
     */
    public int playTimeUnit;
    public int maxCount;
    /**
     * tick pushes the friend-records form only while this is above zero.
     */
    public int rewardLimit;
    /**
     * friends and requests hold the state 3 and state 1 entries of the last fetch; friendRecords
     * collects each friend newly credited by syncFriends and is saved in blob 1.
     */
    public Vector friends;
    public Vector requests;
    public Vector friendRecords;
    /**
     * pendingNotify holds back the play-time form in tick and notifyDone holds back the
     * friend-records form; clearFlags and clearState reset both.
     */
    public boolean pendingNotify;
    public boolean notifyDone;
    /**
     * Last value of properties.ints[1] registered by FriendFormRefreshTask, -1 until the first
     * registration.
     */
    public SecureInt sessionId;
    public SecureProperty properties;
    /**
     * One FriendPlayTimeData per friend credited by syncFriends, saved in blob 0.
     */
    Vector playTimeRecords;
    /**
     * idleCount counts tick gaps longer than a second; lastTickMillis is -1 until the first tick.
     */
    long idleCount;
    long lastTickMillis;
    /**
     * Result of the last pickRandomFriend call, null when none was found.
     */
    private Friend randomFriend;
    /**
     * Set by syncFriends when it meets a friend or request that has no play-time record.
     */
    private boolean pendingUpdate;

    protected FriendData()
    {
        maxFriends = 5;
        requestTitle = RalrarexText.localize("\u670b\u53cb\u7533\u8bf7 \u793e\u4ea4\u68a6\u7269\u8bed");
        requestBody = RalrarexText.localize("\u5728\u793e\u4ea4\u68a6\u7269\u8bedfor Android\n\u8fdb\u884c\u4e86\u670b\u53cb\u7533\u8bf7\u54e6!\n\u8bf7\u8ba4\u53ef\u54e6\u3002");
        applyTitle = RalrarexText.localize("\u670b\u53cb\u7533\u8bf7 \u793e\u4ea4\u68a6\u7269\u8bed");
        inviteText = (new StringBuilder()).append(RalrarexText.localize("\u5b89\u88c5\u793e\u4ea4\u68a6\u7269\u8bedfor Android\n\u5728\u670b\u53cb\u4e2d\u641c\u7d22\nID\uff1a\u300c<0>\u300d\n\u5450\u3002\n\nDL\u5728\u8fd9\u8fb9\n")).append("http://game-site.example/friend/?gm=99&dl=store").toString();
        playTimeUnit = 40;
        maxCount = 20;
        rewardLimit = 1;
        friends = new Vector();
        requests = new Vector();
        friendRecords = new Vector();
        pendingNotify = false;
        notifyDone = false;
        sessionId = new SecureInt(-1);
        playTimeRecords = new Vector();
        lastTickMillis = -1L;
        // Starts empty; loadData replaces it with the stored data.
        properties = new SecureProperty(defaultProps, EMPTY_INTS, EMPTY_LONGS, EMPTY_STRINGS, EMPTY_BLOB);
    }

    private void resetFlags()
    {
        pendingNotify = false;
        notifyDone = false;
    }

    /**
     * With l of -1 the m parameter is sent empty, otherwise in decimal, e.g. 42 as "42"; the
     * server reply is not read.
     */
    public static void registFriend(String s, long l)
    {
        String s1 = (new StringBuilder()).append("friend/regist_friend.php").append(RalrarexService.buildParam("name", s)).append(RalrarexService.buildParam("m", l != -1L ? String.valueOf(l) : "")).toString();
        RalrarexService.fetchData(s1);
    }

    public static void sendEmail(String s, String s1)
    {
        // Starts a SEND intent carrying subject s and text s1 from the application instance.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/Gmail");
        intent.putExtra("android.intent.extra.SUBJECT", s);
        intent.putExtra("android.intent.extra.TEXT", s1);
        IApplication.getInstance().startActivity(intent);
    }

    public static FriendData current()
    {
        return instance;
    }

    public static void init()
    {
    }

    public static boolean isValidId(String s)
    {
        // An id is valid when it is non-blank and its UTF-8 URL encoding is non-blank; any
        // encoding error counts as invalid.
        return isEncodable(s);
    }

    private static boolean isEncodable(String s)
    {
        // Null, empty and whitespace-only input fail before encoding is tried.
        if (s == null || s.length() == 0 || s.trim().length() == 0)
        {
            return false;
        }
        try
        {
            String s1 = URLEncoder.encode(s, "UTF-8");
            if (s1 == null || s1.length() == 0 || s1.trim().length() == 0)
            {
                return false;
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the contents of a fresh stream, which are always zero bytes long.
     */
    public static byte[] emptyStreamBytes()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        byte abyte0[];
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            abyte0 = bytearrayoutputstream.toByteArray();
        }
        finally
        {
            if (bytearrayoutputstream != null)
            {
                bytearrayoutputstream.close();
            }
        }
        return abyte0;
    }

    public static String getBaseInfo()
    {
        RalrarexBase kairobase = RalrarexBase.getInstance();
        if (kairobase == null)
        {
            // Returns an empty key when RalrarexBase has not been created.
            return "";
        } else
        {
            return kairobase.getSessionKey();
        }
    }

    /**
     * Picks the form mode: 0 with no player id, 2 with an id but a null friend, 4 when both are
     * present; modes 0 and 4 carry the friend.
     */
    public final FriendForm createForm(Friend friend)
    {
        if (!hasPlayerId())
        {
            FriendForm friendform = new FriendForm(0);
            friendform.friend = friend;
            return friendform;
        }
        if (friend == null)
        {
            return new FriendForm(2);
        } else
        {
            FriendForm friendform1 = new FriendForm(4);
            friendform1.friend = friend;
            return friendform1;
        }
    }

    /**
     * Requires a player id, sends the trimmed id and returns null for an empty reply; otherwise
     * the reply is parsed as one Friend record.
     */
    public final Friend searchFriend(String s)
        throws Exception
    {
        if (!hasPlayerId())
        {
            throw new Exception();
        }
        byte abyte0[] = RalrarexService.fetchData((new StringBuilder()).append("friend/friend_search.php").append(RalrarexService.buildParam("friendid", s.trim())).toString());
        if (abyte0.length == 0)
        {
            return null;
        }
        return new Friend(abyte0);
    }

    public final void loadData(byte abyte0[])
    {
        try
        {
            // Rebuilt before parsing, so values from an earlier load do not carry over.
            properties = new SecureProperty(defaultProps, EMPTY_INTS, EMPTY_LONGS, EMPTY_STRINGS, EMPTY_BLOB);
            properties.parseFrom(abyte0);
            // Each blob holds a count followed by that many records, as saveData writes them; blob
            // 1 is read only when blob 0 is non-empty.
            if (properties.blobs[0] != null && properties.blobs[0].length != 0)
            {
                playTimeRecords.clear();
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(properties.blobs[0]);
                // A blob with no bytes left yields no records instead of a failed count read.
                if (bytearrayinputstream.available() > 0)
                {
                    int i = StreamUtil.readInt(bytearrayinputstream);
                    for (int k = 0; k < i; k++)
                    {
                        FriendPlayTimeData friendplaytimedata = new FriendPlayTimeData();
                        friendplaytimedata.readFrom(bytearrayinputstream);
                        playTimeRecords.addElement(friendplaytimedata);
                    }

                }
                bytearrayinputstream.close();
                friendRecords.clear();
                ByteArrayInputStream bytearrayinputstream1 = new ByteArrayInputStream(properties.blobs[1]);
                if (bytearrayinputstream1.available() > 0)
                {
                    int j = StreamUtil.readInt(bytearrayinputstream1);
                    for (int l = 0; l < j; l++)
                    {
                        Friend friend = new Friend();
                        friend.readFrom(bytearrayinputstream1);
                        friendRecords.addElement(friend);
                    }

                }
                bytearrayinputstream1.close();
            }
            // ints[2] is set from the credited total in ints[4] after each load.
            properties.ints[2] = new SecureInt(properties.ints[4]);
        }
        catch (Throwable throwable)
        {
            // Checked failures from parsing pass out unchanged, without a throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Replaces both lists with the server's comma-separated records, e.g. "7|hi|3|50|2,8|yo|1|0|0"
     * adds friend 7 and request 8. The returned Vector is the friends field itself.
     */
    public Vector fetchFriends()
    {
        friends.removeAllElements();
        requests.removeAllElements();
        try
        {
            byte abyte0[] = RalrarexService.fetchData("friend/friend_get.php");
            if (abyte0.length != 0)
            {
                String as[] = StringUtil.splitTrimmed(new String(abyte0), ",");
                for (int i = 0; i < as.length; i++)
                {
                    Friend friend = new Friend(as[i]);
                    if (friend.state.getValue() == 1)
                    {
                        requests.addElement(friend);
                    } else
                    if (friend.state.getValue() == 3)
                    {
                        friends.addElement(friend);
                    }
                }

            }
            return friends;
        }
        catch (Exception exception)
        {
            // On failure both lists are left empty before the exception reaches the caller.
            friends.removeAllElements();
            requests.removeAllElements();
            throw exception;
        }
    }

    /**
     * Searches only the friends list for an id equal to the decimal text of i, e.g. 42 matches
     * "42"; returns null when none does.
     */
    public final Friend findFriend(int i)
    {
        for (int j = 0; j < friends.size(); j++)
        {
            Friend friend = (Friend)friends.elementAt(j);
            if (friend.id.equalsString((new StringBuilder()).append("").append(i).toString()))
            {
                return friend;
            }
        }

        return null;
    }

    /**
     * Throws a bare Exception without a player id; otherwise sends the friend id with maxFriends
     * as max and does not read the reply.
     */
    public final void applyFriend(String s)
        throws Exception
    {
        if (!hasPlayerId())
        {
            throw new Exception();
        } else
        {
            String s1 = (new StringBuilder()).append("friend/friend_apply.php").append(RalrarexService.buildParam("friendid", s)).append(RalrarexService.buildParam("max", String.valueOf(maxFriends))).toString();
            RalrarexService.fetchData(s1);
            return;
        }
    }

    /**
     * Same player-id check as applyFriend, also sending maxFriends.
     */
    public final void approveFriend(String s)
        throws Exception
    {
        if (!hasPlayerId())
        {
            throw new Exception();
        } else
        {
            String s1 = (new StringBuilder()).append("friend/friend_approve.php").append(RalrarexService.buildParam("friendid=", s)).append(RalrarexService.buildParam("max", String.valueOf(maxFriends))).toString();
            RalrarexService.fetchData(s1);
            return;
        }
    }

    /**
     * Same player-id check; sends only the friend id.
     */
    public final void refuseFriend(String s)
        throws Exception
    {
        if (!hasPlayerId())
        {
            throw new Exception();
        } else
        {
            String s1 = (new StringBuilder()).append("friend/friend_refuse.php").append(RalrarexService.buildParam("friendid=", s)).toString();
            RalrarexService.fetchData(s1);
            return;
        }
    }

    /**
     * Stored in strings[0], where hasPlayerId and getPlayerId read it back.
     */
    public final void setPlayerId(String s)
    {
        properties.strings[0] = SecureString.fromPlain(s);
    }

    /**
     * Packs playTimeRecords into blob 0 and friendRecords into blob 1, each as a count and then
     * the records, then serializes all of properties in the layout loadData reads.
     */
    public final byte[] saveData()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            StreamUtil.writeInt(bytearrayoutputstream, playTimeRecords.size());
            for (int i = 0; i < playTimeRecords.size(); i++)
            {
                ((FriendPlayTimeData)playTimeRecords.elementAt(i)).writeTo(bytearrayoutputstream);
            }

            properties.blobs[0] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            bytearrayoutputstream = new ByteArrayOutputStream();
            StreamUtil.writeInt(bytearrayoutputstream, friendRecords.size());
            for (int j = 0; j < friendRecords.size(); j++)
            {
                ((Friend)friendRecords.elementAt(j)).writeTo(bytearrayoutputstream);
            }

            properties.blobs[1] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
        }
        finally
        {
            if (bytearrayoutputstream != null)
            {
                bytearrayoutputstream.close();
            }
        }
        return properties.toBytes();
    }

    /**
     * clearFlags and clearState both reset pendingNotify and notifyDone.
     */
    public final void clearFlags()
    {
        resetFlags();
    }

    public final void clearState()
    {
        resetFlags();
    }

    public final String getPlayerId()
    {
        return SecureString.toPlainString(properties.strings[0]);
    }

    public final boolean hasPlayerId()
    {
        return properties.strings[0] != null && properties.strings[0].length() > 0;
    }

    /**
     * Whole rewards earned so far: ints[3] divided by playTimeUnit, capped at maxCount, and 0 when
     * either is 0. Example: 130 with unit 40 gives 3, while 900 gives 22, capped to 20.
     */
    public final int getRewardCount()
    {
        if (maxCount == 0 || playTimeUnit == 0)
        {
            return 0;
        }
        int i = properties.ints[3].getValue() / playTimeUnit;
        if (i > maxCount)
        {
            i = maxCount;
        }
        return i;
    }

    /**
     * Does nothing without a player id. Otherwise it fetches the lists, credits new play time
     * against playTimeRecords, adds the credit to ints[3] and ints[4], marks records of departed
     * friends with state -1 and saves counters.
     */
    public final void syncFriends()
    {
        if (!hasPlayerId())
        {
            return;
        }
        try
        {
            // Cleared first so that only this pass decides it; a failure clears it again.
            pendingUpdate = false;
            fetchFriends();
            Vector vector = new Vector();
            for (int j = 0; j < friends.size(); j++)
            {
                vector.addElement(friends.elementAt(j));
            }

            for (int j = 0; j < requests.size(); j++)
            {
                vector.addElement(requests.elementAt(j));
            }

            // play time gained from friends since the last sync
            int i = 0;
            for (int k = 0; k < vector.size(); k++)
            {
                Friend friend = (Friend)vector.elementAt(k);
                boolean flag = false;
                for (int i6 = 0; i6 < playTimeRecords.size(); i6++)
                {
                    FriendPlayTimeData friendplaytimedata = (FriendPlayTimeData)playTimeRecords.elementAt(i6);
                    if (!friend.id.equalsSecure(friendplaytimedata.friendId))
                    {
                        continue;
                    }
                    // For a known friend in state 3, the credit is amount minus accumulated when
                    // positive. Example: 50 minus 30 adds 20. accumulated is then set to the amount.
                    if (friend.state.getValue() == 3)
                    {
                        int j5 = friend.amount.getValue() - friendplaytimedata.accumulated.getValue();
                        if (j5 > 0)
                        {
                            i += j5;
                        }
                        friendplaytimedata.accumulated = new SecureInt(friend.amount);
                    }
                    friendplaytimedata.state = new SecureInt(friend.state);
                    flag = true;
                    break;
                }

                // An entry with no record sets pendingUpdate, but only state 3 gets a record, full
                // credit and a place in friendRecords. Example: a new friend with amount 25 adds
                // 25, while a new request adds nothing and counts as new again on the next sync.
                if (!flag)
                {
                    if (friend.state.getValue() == 3)
                    {
                        FriendPlayTimeData friendplaytimedata1 = new FriendPlayTimeData(SecureString.toPlainString(friend.id), friend.amount.getValue(), friend.state.getValue());
                        playTimeRecords.addElement(friendplaytimedata1);
                        i += friend.amount.getValue();
                        friendRecords.addElement(friend);
                    }
                    pendingUpdate = true;
                }
            }

            // Both totals grow by this pass's credit, e.g. 100 and 300 with a credit of 20 become
            // 120 and 320.
            properties.ints[3] = new SecureInt(properties.ints[3].getValue() + i);
            properties.ints[4] = new SecureInt(i + properties.ints[4].getValue());
            // records of friends no longer in the friend list are marked as removed
            for (int l = 0; l < playTimeRecords.size(); l++)
            {
                FriendPlayTimeData friendplaytimedata2 = (FriendPlayTimeData)playTimeRecords.elementAt(l);
                // Only records still in state 3 are checked, so a record at -1 stays there until
                // syncFriends meets that friend again.
                if (friendplaytimedata2.state.getValue() == 3)
                {
                    boolean flag2 = false;
                    for (int j1 = 0; j1 < friends.size(); j1++)
                    {
                        Friend friend1 = (Friend)friends.elementAt(j1);
                        if (friendplaytimedata2.friendId.equalsSecure(friend1.id))
                        {
                            flag2 = true;
                            break;
                        }
                    }

                    if (!flag2)
                    {
                        friendplaytimedata2.state = new SecureInt(-1);
                    }
                }
            }

            // Counters are saved only after a complete pass.
            RalrarexBase.getInstance().saveCounters();
        }
        catch (Exception exception)
        {
            pendingUpdate = false;
            throw exception;
        }
    }

    /**
     * Replaces randomFriend on every call, with null when there is no player id, the reply is
     * empty or the request fails; returns whether one was found.
     */
    public final boolean pickRandomFriend()
    {
        Friend friend = null;
        try
        {
            if (hasPlayerId())
            {
                byte abyte0[] = RalrarexService.fetchData("friend/friend_random.php");
                if (abyte0.length != 0)
                {
                    friend = new Friend(abyte0);
                }
            }
        }
        catch (Exception exception)
        {
            // a failed request counts as no friend found
        }
        randomFriend = friend;
        return randomFriend != null;
    }

    public final Friend getRandomFriend()
    {
        return randomFriend;
    }

    public final boolean isPendingUpdate()
    {
        return pendingUpdate;
    }

    public final FriendForm createDefaultForm()
    {
        return createForm((Friend)null);
    }

    public final void tick()
    {
        long l = System.currentTimeMillis();
        if (lastTickMillis == -1L)
        {
            idleCount = 0L;
            lastTickMillis = l;
        }
        // One count per call that comes more than a second after the last counted one, however
        // long the gap, so a 5-second pause counts 1.
        if (l - lastTickMillis > 1000L)
        {
            idleCount++;
            lastTickMillis = l;
        }
        // every 60 counted seconds add one minute of play time
        if (idleCount >= 60L)
        {
            properties.ints[1] = new SecureInt(properties.ints[1].getValue() + 1);
            idleCount = 0L;
        }
        FormManager formmanager = FormManager.getInstance();
        // The friend-records form takes priority when notifyDone is false, records exist and
        // rewardLimit is above zero. It is pushed only while ints[6] is below 10, and in that
        // branch the play-time form is never considered.
        if (!notifyDone && friendRecords.size() > 0 && rewardLimit > 0)
        {
            if (properties.ints[6].getValue() < 10)
            {
                formmanager.pushForm(new FriendForm(14));
            }
        } else
        if (!pendingNotify && properties.ints[3].getValue() >= playTimeUnit)
        {
            // play time from friends to collect; 「later」 there sets pendingNotify
            formmanager.pushForm(new FriendForm(12));
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        // The cast is erased, so the original throwable propagates as is; the RuntimeException
        // return type only lets callers write throw rethrow(t).
        throw (T)throwable;
    }

    static 
    {
        // Two zero-length blobs, one per saved list.
        EMPTY_BLOB = new byte[2][0];
    }
}
