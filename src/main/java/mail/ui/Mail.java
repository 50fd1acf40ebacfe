/*
 * Holds one mail entry: an id, a type, bit flags for read, starred and locked, a timestamp,
 * optional int attachments and, for type 0, a sender name and company record. Constructing a type
 * 0 mail looks up the sender name and company by matching the id against the friend list and the
 * friend companies in AppData. readFrom and writeTo share one stream layout: id, type, flags,
 * timestamp, an attachment marker byte, then the name and company for type 0. Whether a company
 * presence flag precedes the company record depends on the data version in save data slot 6, which
 * writeTo raises before writing.
 */
package mail.ui;

import ext.util.ExInt;

import game.FriendCompany;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import system.friend.MyFriend;
import system.friend.ui.Friend;

public class Mail {

	/**
	 * Set from the first friend whose id matches, else an empty string. For type 0 it is read back
	 * from the stream.
	 */
	public SecureString senderName;

	/**
	 * Null when no company matches, or when a newer stream's presence flag is false.
	 */
	public FriendCompany company;


	public long timestamp;

	private int type;

	public ExInt mailId;

	/**
	 * Bit 1 is read, bit 2 is starred and bit 4 is locked, set and cleared through the helpers
	 * below.
	 */
	private int flags;



	/**
	 * Null means no attachments and is written as marker byte 1.
	 */
	public int []attachments;





	public Mail() {
		this(0, 0, 0L, null);
	}


    public Mail(int senderId, int type, long timestamp) {
        this(senderId, type, timestamp, null);
    }

	/**
	 * Only type 0 resolves a sender. For example, new Mail(42, 0, t) scans the friends for id "42"
	 * and the companies whose first value is 42.
	 */
	public Mail(int senderId, int type, long timestamp, int []attachments) {
		mailId = new ExInt(senderId);
		this.type = type;
		flags = 0;
		this.timestamp = timestamp;
		this.attachments = attachments;

		senderName = null;
		company = null;

		// type 0: mail from a friend
		if(type == 0) {

			resolveSender();
		}

	}



	private boolean hasFlag(int flag) {
		return BitUtil.testFlags(flags, flag);
	}
	private void setFlag(int flag) {
		flags = BitUtil.orBits(flags, flag);
	}
	private void clearFlag(int flag) {
		flags = BitUtil.andNotBits(flags, flag);
	}

	private void resolveSender() {


		// Friend ids are held as strings and parsed here, so a non-numeric id throws
		// NumberFormatException and construction fails.
		Vector friends = MyFriend.getInstance().friends;
		for (int n = 0; n < friends.size(); n++) {
			Friend friend = (Friend) friends.elementAt(n);
			if (Integer.parseInt(friend.id.getValue()) == mailId.getInt()) {
				senderName = friend.message;
				break;
			}
		}

		// An empty name lets writeTo call getValue without a null check.
		if (senderName == null)
		{
			senderName = new SecureString("");
		}

		Vector<FriendCompany> friendCompanies = AppData.getInstance().friendCompanies;
		for (int i = 0; i < friendCompanies.size(); i++)
 		{
			// Null entries in the company list are skipped.
			FriendCompany c = (FriendCompany)friendCompanies.elementAt(i);
			if (c != null && c.gameData.firstValue.getInt() == mailId.getInt()) {
				company = c;
				break;
			}
		}

		if (company != null)
		{
			return;
		}

	}


	public final void markRead() {
		setFlag(1);
	}

	public final void readFrom(InputStream in) {

		// Fields are read in the exact order writeTo writes them, so the two methods must change
		// together.
		mailId = new ExInt(StreamUtil.readInt(in));
		type = StreamUtil.readInt(in);
		flags = StreamUtil.readInt(in);
		timestamp = StreamUtil.readLong(in);

		// Marker 0 means a count and that many ints follow. Any other marker leaves the current
		// attachments field untouched.
		if(StreamUtil.readByte(in) == 0) {
			int size = StreamUtil.readInt(in);
			attachments = new int[size];
			for(int i = 0; i < size; i++) {
				attachments[i] = StreamUtil.readInt(in);
			}
		}

		if(type == 0) {
			senderName = new SecureString(StreamUtil.readString(in));

			// Slot 6 of the save data ints holds the data version used to pick the company layout.
			int version = AppData.getInstance().saveData.ints[0x6];

			// before data version 105 the company record was always present
			if(version < 0x69) {
				company = new FriendCompany();
				company.read(in);
			} else {
	    		// Newer layout: a boolean says whether a company record follows.
	    		if(StreamUtil.readBoolean(in) == true) {
	    			company = new FriendCompany();
	    			company.read(in);
	    		}
	    		else {
	    			company = null;
	    		}
			}
		}


	}

	/**
	 * Type 0 always writes the company presence flag, which is the layout for version 105 and
	 * later, so the version is raised to 105 first. `senderName` must be non-null for type 0.
	 */
	public final void writeTo(OutputStream out)
		throws IOException
	{
		StreamUtil.writeInt(out, mailId.getInt());

		StreamUtil.writeInt(out, type);

		StreamUtil.writeInt(out, flags);

		StreamUtil.writeLong(out, timestamp);

		if(attachments != null) {
			StreamUtil.writeByte(out, (byte)0);
			StreamUtil.writeInt(out, attachments.length);
			for(int i = 0; i < attachments.length; i++) {
				StreamUtil.writeInt(out, attachments[i]);
			}
		}
		else {
			StreamUtil.writeByte(out, (byte)1);
		}

		if(type == 0) {
			StreamUtil.writeString(out, senderName.getValue());
			// The version is raised before the flag is written, so a later readFrom expects the
			// flag.
			if(AppData.getInstance().saveData.ints[0x6] < 0x69) {
				AppData.getInstance().saveData.ints[0x6] = 0x69;
			}
			if(company == null) {
				StreamUtil.writeBoolean(out, false);
			}
			else {
				StreamUtil.writeBoolean(out, true);
				company.write(out);
			}
		}

	}



	public final void markStarred() {
		setFlag(2);
	}

	public final void unmarkStarred() {
		clearFlag(2);
	}

	public final void markLocked() {
		setFlag(4);
	}

	public final void unmarkLocked() {
		clearFlag(4);
	}

	public final int getType() {
		return type;
	}

	public final boolean isRead() {
		return hasFlag(1);
	}

	public final boolean isStarred() {
		return hasFlag(2);
	}

	public final boolean isLocked() {
		return hasFlag(4);
	}

}
