/*
 * Packs and unpacks the data shared for a friend. save writes a saveData int, the player's avatar
 * and the leader's career, compresses them, prefixes an 8-byte CRC64 and encrypts the whole
 * buffer. toCompany undoes this through unpack and rebuilds a FriendCompany. toBytes and restore
 * handle the metadata fields, and toBytes raises saveData.ints[6] while writing so that reads gate
 * bonus on 48 and memo on 55. The static appData is assigned in reset, which the constructor
 * calls.
 */
package game;

import ext.util.ExInt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import ralrarex.android.util.CRC64;
import ralrarex.android.util.Compress;
import ralrarex.android.util.EncodeUtil;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class FriendGameData
{
  private static AppData   appData;
  static final byte[]      KEY = { 0, 0, 0, 0, 0, 0 };
  public ExInt[]           counters;
  public ExInt firstValue;
  public ExInt secondValue;
  public String name;
  public int    version;
  public byte[] savedData;
  public ExInt    score;
  public String                memo;
  public ExInt bonus;

  public static byte[] save()
  {
    AppData db = AppData.getInstance();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // toCompany reads this back as the avatar id and expects this exact order.
    StreamUtil.writeInt(out, db.saveData.ints[53]);
    db.player.avatar.write(out);
    db.player.getLeader().saveCareer(out);
    byte[] compressedData = Compress.compress(out.toByteArray());
    byte[] hash = EncodeUtil.longToBytes(CRC64.compute(compressedData));

    // 8-byte checksum followed by the compressed payload
    byte[] dataToSave = new byte[compressedData.length + 8];

    System.arraycopy(hash, 0, dataToSave, 0, 8);
    System.arraycopy(compressedData, 0, dataToSave, 8, 
      compressedData.length);
    // Encrypts in place, over both the checksum and the payload.
    Encrypter.encrypt(dataToSave, KEY);

    return dataToSave;
  }

  /**
   * Returns null for null or empty input, a checksum mismatch or a failed decompress.
   */
  private static byte[] unpack(byte[] data) {
    byte[] result = null;
    if ((data != null) && (data.length != 0)) {
      data = data.clone(); // savedData is read again by each toCompany, so it stays encrypted
      Encrypter.decrypt(data, KEY);
      // The first 8 bytes hold the checksum.
      long value = EncodeUtil.bytesToLong(data);
      byte[] compressedData = new byte[data.length - 8];
      System.arraycopy(data, 8, compressedData, 0, compressedData.length);
      if (CRC64.compute(compressedData) == value) {
        try {
          result = Compress.decompress(compressedData);
        } catch (Exception ex) {
        }
      }
    }
    return result;
  }

  public FriendGameData()
  {
    reset();
  }

  private void reset() {
    appData = AppData.getInstance();
    this.firstValue = new ExInt();
    this.secondValue = new ExInt();
    this.name = "";
    this.version = 1;
    this.savedData = null;
    this.counters = new ExInt[3];
    for (int i = 0; i < this.counters.length; i++) {
      this.counters[i] = new ExInt(0);
    }
    this.score = new ExInt();
    this.memo = "";
    this.bonus = new ExInt();
  }

  public final FriendCompany toCompany(boolean state)
  {
    // Null or empty saved data gives no company.
    if ((this.savedData == null) || (this.savedData.length == 0)) {
      if (this.savedData == null)
        Log.debug();
      else if (this.savedData.length == 0) {
        Log.debug();
      }
      return null;
    }
    FriendCompany company = new FriendCompany();

    company.gameData = this;
    company.unlocked = state;
    byte[] unpacked = unpack(this.savedData);
    if (unpacked == null) {
      return null;
    }
    ByteArrayInputStream in = new ByteArrayInputStream(unpacked);

    int avatarId = StreamUtil.readInt(in);
    Avatar avatar = new Avatar(true, avatarId);
    avatar.read(in);
    company.avatar = avatar;
    // A career that fails to load leaves staff null, but the company is still returned.
    try
    {
      Staff staff = Staff.create(-1);
      staff.loadCareer(in);
      company.staff = staff;
    }
    catch (Exception ex) {
    }
    return company;
  }

  public final void restore(byte[] data) {
    // Resets first, so an empty input leaves the defaults in place.
    reset();

    if ((data == null) || (data.length <= 0))
      return;

    ByteArrayInputStream in = new ByteArrayInputStream(data);

    this.firstValue = new ExInt(StreamUtil.readInt(in));
    this.secondValue = new ExInt(StreamUtil.readInt(in));
    this.name = StreamUtil.readString(in);
    // These gates match the thresholds that toBytes raises ints[6] to.
    if (appData.saveData.ints[6] >= 48) {
      this.bonus = new ExInt(StreamUtil.readInt(in));
    }
    if (appData.saveData.ints[6] >= 55)
      this.memo = StreamUtil.readString(in);
  }

  /**
   * Counts only counters above zero.
   */
  public final int countActiveCounters()
  {
    int count = 0;
    for (int i = 0; i < this.counters.length; i++) {
      if (this.counters[i].getInt() > 0)
        count++;
    }
    return count;
  }

  /**
   * Writes only firstValue, secondValue, name, bonus and memo; null strings are written as empty.
   */
  public final byte[] toBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamUtil.writeInt(out, this.firstValue.getInt());
    StreamUtil.writeInt(out, this.secondValue.getInt());
    StreamUtil.writeString(out, this.name != null ? this.name : "");
    if (appData.saveData.ints[6] < 48) {
      appData.saveData.ints[6] = 48;
    }
    StreamUtil.writeInt(out, this.bonus.getInt());
    if (appData.saveData.ints[6] < 55) appData.saveData.ints[6] = 55;
    StreamUtil.writeString(out, this.memo != null ? this.memo : "");

    return out.toByteArray();
  }
}
