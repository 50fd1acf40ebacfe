/*
 * Holds one friend entry as wrapped values: id, message, state, amount and rank. It can be built
 * from a pipe-separated server record or from the bytes of one. It is saved and restored through a
 * binary stream whose field order FriendData relies on for its saved friend records.
 */
package system.friend.ui;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public class Friend
{

    /**
     * FriendData.fetchFriends files state 1 as a request and state 3 as a friend, and drops any
     * other state.
     */
    public SecureInt state;
    public SecureInt amount;
    public SecureInt rank;
    public SecureString id;
    public SecureString message;

    /**
     * Defaults are state 1, amount 0, rank 0, an empty message and a null id; the second set of
     * assignments replaces the first.
     */
    public Friend()
    {
        state = new SecureInt();
        amount = new SecureInt();
        rank = new SecureInt();
        id = null;
        message = SecureString.fromPlain("");
        state = new SecureInt(1);
        amount = new SecureInt(0);
        rank = new SecureInt(0);
    }

    public Friend(String s)
    {
        this();
        // Fields are positional, id|message|state|amount|rank, with the message URL-encoded.
        // Example: "7|hi%21|3|50|2" gives id 7, message "hi!" plus a trailing \b, state 3, amount
        // 50, rank 2; missing trailing fields keep their defaults.
        String as[] = StringUtil.splitTrimmed(s, "|");
        if (as.length > 0)
        {
            id = new SecureString(as[0]);
        }
        if (1 < as.length)
        {
            message = new SecureString(URLDecoder.decode(as[1]));
        }
        if (2 < as.length)
        {
            // A non-numeric field makes Integer.valueOf throw NumberFormatException out of the
            // constructor.
            state = new SecureInt(Integer.valueOf(as[2]).intValue());
        }
        if (3 < as.length)
        {
            amount = new SecureInt(Integer.valueOf(as[3]).intValue());
        }
        if (4 < as.length)
        {
            rank = new SecureInt(Integer.valueOf(as[4]).intValue());
        }
        // The \b marker is appended only when absent, so a message that already carries it keeps
        // exactly one.
        if (!message.endsWith("\b"))
        {
            message = new SecureString((new StringBuilder()).append(message.toString()).append("\b").toString());
        }
    }

    public Friend(byte abyte0[])
    {
        // Decodes the bytes with the platform default charset before parsing.
        this(new String(abyte0));
    }

    /**
     * Reads id, state, amount, rank, message, the order writeTo uses, which differs from the text
     * record order.
     */
    public final void readFrom(InputStream inputstream)
    {
        id = new SecureString(StreamUtil.readString(inputstream));
        state = new SecureInt(StreamUtil.readInt(inputstream));
        amount = new SecureInt(StreamUtil.readInt(inputstream));
        rank = new SecureInt(StreamUtil.readInt(inputstream));
        message = new SecureString(StreamUtil.readString(inputstream));
    }

    public final void writeTo(OutputStream outputstream)
    {
        // The message is written as stored, including any \b marker added while parsing.
        StreamUtil.writeString(outputstream, SecureString.toPlainString(id));
        StreamUtil.writeInt(outputstream, state.getValue());
        StreamUtil.writeInt(outputstream, amount.getValue());
        StreamUtil.writeInt(outputstream, rank.getValue());
        StreamUtil.writeString(outputstream, SecureString.toPlainString(message));
    }
}
