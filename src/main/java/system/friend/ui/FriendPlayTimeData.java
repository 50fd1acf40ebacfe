/*
 * Records how much play time from one friend has already been credited, with that friend's last
 * seen state. syncFriends credits the amount above accumulated and sets state to -1 once the
 * friend leaves the list. Records are saved in FriendData's blob 0 in the order id, accumulated,
 * state.
 */
package system.friend.ui;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;

public class FriendPlayTimeData
{

    public SecureInt accumulated;
    public SecureInt state;
    public SecureString friendId;

    /**
     * friendId stays null until readFrom runs; the other constructor sets it directly.
     */
    public FriendPlayTimeData()
    {
        accumulated = new SecureInt();
        state = new SecureInt();
    }

    public FriendPlayTimeData(String s, int i, int j)
    {
        accumulated = new SecureInt();
        state = new SecureInt();
        friendId = SecureString.fromPlain(s);
        accumulated = new SecureInt(i);
        state = new SecureInt(j);
    }

    /**
     * Field order must match writeTo.
     */
    public final void readFrom(InputStream inputstream)
    {
        friendId = SecureString.fromPlain(StreamUtil.readString(inputstream));
        accumulated = new SecureInt(StreamUtil.readInt(inputstream));
        state = new SecureInt(StreamUtil.readInt(inputstream));
    }

    public final void writeTo(OutputStream outputstream)
    {
        StreamUtil.writeString(outputstream, SecureString.toPlainString(friendId));
        StreamUtil.writeInt(outputstream, accumulated.getValue());
        StreamUtil.writeInt(outputstream, state.getValue());
    }
}
