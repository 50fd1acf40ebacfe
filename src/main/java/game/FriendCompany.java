package game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

import main.AppData;

public class FriendCompany
{
  public FriendGameData gameData;
  public Avatar         avatar;
  public Staff          staff;
  public boolean        unlocked;

  /**
   * staff is read only when values[6] is at least 45 and unlocked only from 54; below that, staff
   * stays null.
   */
  public final void read(InputStream in)
  {
    this.gameData = new FriendGameData();
    this.avatar = new Avatar(true, 102);
    this.gameData.restore(StreamUtil.readBytes(in));
    this.avatar.read(in);
    AppData db = AppData.getInstance();
    if (db.saveData.ints[6] >= 45) {
      this.staff = Staff.create(-1);
      this.staff.loadCareer(in);
    }
    if (db.saveData.ints[6] >= 54)
      this.unlocked = StreamUtil.readBoolean(in);
  }

  public final void write(OutputStream out)
    throws IOException
  {
    StreamUtil.writeBytesPrefixed(out, this.gameData.toBytes(), true);
    this.avatar.write(out);
    AppData db = AppData.getInstance();
    // The version marker is raised before each gated field is written, so a read with the same
    // state finds them. A missing staff is written as the table's first one.
    if (db.saveData.ints[6] < 45) db.saveData.ints[6] = 45;
    if (this.staff == null) this.staff = Staff.create(0);
    this.staff.saveCareer(out);
    if (db.saveData.ints[6] < 54) db.saveData.ints[6] = 54;
    StreamUtil.writeBoolean(out, this.unlocked);
  }
}
