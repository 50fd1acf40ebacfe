package game;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

/**
 * Delayed event with its parameters; can be saved to and loaded from a stream.
 */
public final class DelayEvent {

    // ---- Fields ----

    public byte flag;
    public int count;
    public int code;
    public int index;
    public int count_amount;
    public int pet_level;
    public String creature_name;
    /**
     * Since slot is not stored, read() leaves the slot field unchanged.
     */
    public int slot; ///< Not written to the stream

    // ---- Constructors ----

    /** Construct an empty event. */
    public DelayEvent() {
        this.flag = 0;
        // -99 is the default index for an event without one. This constructor leaves count, code,
        // pet_level and slot at 0.
        this.index = -99;
        this.count_amount = 0;
        this.creature_name = "";
    }

    /** Construct an event with only the first value set. */
    public DelayEvent(int count) {
        // Uses the same -99 default index and an empty name as the no-argument constructor.
        init(count, -99, 0, "", 0);
    }

    /** Construct an event with index and amount. */
    public DelayEvent(int count_, int index_, int amount, String name) {
        init(count_, index_, amount, name, 0);
    }

    /** Construct a full event. */
    public DelayEvent(int delay, int idx, int amount, String name, int slot_) {
        init(delay, idx, amount, name, slot_);
    }

    // ---- Init ----

    /** Initialize all fields. */
    private void init(int c, int idx, int amount, String name, int sl) {
        this.count = c;
        this.index = idx;
        this.count_amount = amount;
        this.creature_name = name;
        this.slot = sl;
    }

    // ---- Stream helpers ----

    /** Read from stream. */
    public final void read(InputStream in) {
        // Field order here must match write() exactly, and flag is the only single-byte field.
        this.count = StreamUtil.readInt(in);
        this.code = StreamUtil.readInt(in);
        this.flag = StreamUtil.readByte(in);
        this.pet_level = StreamUtil.readInt(in);
        this.index = StreamUtil.readInt(in);
        this.count_amount = StreamUtil.readInt(in);
        this.creature_name = StreamUtil.readString(in);
    }

    /** Write to stream. */
    public final void write(OutputStream out) {
        StreamUtil.writeInt(out, count);
        StreamUtil.writeInt(out, code);
        StreamUtil.writeByte(out, flag);
        StreamUtil.writeInt(out, pet_level);
        StreamUtil.writeInt(out, index);
        StreamUtil.writeInt(out, count_amount);
        StreamUtil.writeString(out, creature_name);
    }
}
