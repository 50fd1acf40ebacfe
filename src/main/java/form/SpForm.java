/*
 * Shows a list of save slots and support actions, then either uploads a chosen save with device,
 * account and purchase diagnostics, or downloads a save by an inquiry code and writes it back into
 * local storage. process() runs on the UI loop: it moves the cursor, opens confirmation prompts,
 * reads their answers on a later tick and starts a worker thread that executes run(). draw()
 * renders the list in mode 0 and a progress screen in modes 1 (upload) and 2 (download). The UI
 * thread and the worker share chunks, total, data, ok, errorCode and worker, and the UI reads ok
 * only after the worker has cleared worker.
 */
package form;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import ralrarex.android.io.ByteListOutputStream;
import ralrarex.android.io.ConnectionException;
import ralrarex.android.io.Http;
import ralrarex.android.io.RecordStore;
import ralrarex.android.io.ScratchPad;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UIException;
import ralrarex.android.util.Property;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

import main.AppData;

import surface.GameView;

import system.RalrarexService;
import system.RalrarexText;
import system.billing.ui.BillingManager;
import system.billing.ui.PurchaseRecord;
import system.friend.MyFriend;
import system.panel.InputPanel;

/**
 * Serves as its own thread body; every transfer attempt, including each retry, starts a new Thread
 * on this same instance.
 */
public class SpForm extends MyFormBase implements Runnable {
	public SpForm() {
		super(3 + 0);
	}

	String errorInfo;

	/**
	 * Builds errorInfo from the last HTTP request and the given throwable; with a null throwable
	 * errorInfo stays null and load() adds no error row.
	 */
	public SpForm(Throwable e) {
		super(3 + 0);
		errorInfo = null;
		if (e != null) {
			errorInfo = "";
			if (Http.getLastUrl() != null) {
				String p = Http.getLastUrl();
				// Keeps only the last path segment without its extension, e.g. a last URL ending
				// in "/api/save.php" contributes "save" followed by "," and the HTTP error code.
				if (p.lastIndexOf('/') != -1) {
					p = p.substring(p.lastIndexOf('/') + 1);
				}
				if (p.lastIndexOf('.') != -1) {
					p = p.substring(0, p.lastIndexOf('.'));
				}
				errorInfo += p + "," + Http.getErrorCode() + "\n";
			}

			String s = e + "";
			String c = e.getClass().getName();
			if (c.lastIndexOf('.') != -1) {
				c = c.substring(c.lastIndexOf('.') + 1);
			}
			// Cuts the message so it starts at the simple class name, e.g. "java.io.IOException:
			// timeout" becomes "IOException: timeout".
			if (s.indexOf(c) != -1) {
				s = s.substring(s.indexOf(c));
			}
			if (e instanceof ConnectionException) {
				s += "," + Http.getErrorCode();
			}
			if (e instanceof UIException) {
				s += "," + UIException.getLastCode();
			}

			errorInfo += s;
		}
	}

	// soft key label indices per mode
	static final int[][] pageMap = { { 0, 3 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Incremented on every process() tick; drives the animated dots on the progress screens.
	 */
	private int frame;
	private String stamp;
	/**
	 * Written by the worker and read by the UI thread once worker is null; volatile makes the
	 * write visible across threads.
	 */
	private volatile boolean ok;
	/**
	 * Reset to -2 at the start of each run; a server-reported -200 leads to the "no data" dialog
	 * instead of a retry prompt.
	 */
	private volatile int errorCode;
	private String errorText;
	private int mode;
	/**
	 * The mode must be 0, 1 or 2 because it indexes pageMap, whose row picks the two soft-key
	 * labels.
	 */
	private void setMode(int mode) {
		this.mode = mode;

		int[] map = pageMap[this.mode];
		if (map != null) {
			showMessage(AppData.softKeyLabels[map[0]], AppData.softKeyLabels[map[1]]);
		}
	}

	/**
	 * Each row is a String[]: [0] slot code, [1] label, [2] size in bytes or -1, and for filled
	 * save slots also title, date and comment. Codes of 0 or more are save slots (tens digit 1
	 * means an auto slot, units digit the slot index); -1 sends all records, -2 the scratch data,
	 * -3 shows the error text and -4 downloads by inquiry code.
	 */
	private Vector items;
	private int selected;
	/**
	 * Row captured when a transfer starts, so buildSaveData() uses that row even if the cursor
	 * moves afterwards.
	 */
	private int pendingIndex;
	private volatile Thread worker;
	/**
	 * Upload entries are Object[]{bytes, file name, index}; download entries are int[]{offset,
	 * length}. Entries are removed only once they succeed, so a retry resumes with what is left.
	 */
	private Vector chunks;
	private volatile byte[] data;
	/**
	 * Chunk count when the list was built; the progress percentage is measured against it.
	 */
	private int total;

	/**
	 * Last inquiry code typed in; it prefills the input panel, and an empty code makes the
	 * download ask for the default file name.
	 */
	String code = "";

	/**
	 * Slot codes split by digit, e.g. slot 11 gives auto slot index 1: title strings[3], comment
	 * strings[5], date ints[7] and record id 3 + 1 = 4.
	 */
	private void addEntry(int slot, String annotation) {
		if (slot >= 0) {
			boolean sub1m = slot / 10 == 1;
			int sub1n = slot % 10;

			String docTitle = appData.systemData.strings[2 + sub1n];
			String comment = appData.systemData.strings[4 + sub1n];
			int docDate = appData.systemData.ints[6 + sub1n];
			// A date of -1 marks an empty slot; its row gets only two fields, so draw() greys it
			// and process() ignores a press on it.
			if (docDate == -1) {
				items.addElement(new String[] { String.valueOf(slot),
						annotation });
			} else {
				int size;
				RecordStore store_ = null;
				// A failed size lookup is shown as 0; the store is closed in finally even when
				// reading fails.
				try {
					store_ = RecordStore.open(0);
					int id = (sub1m ? 3 : 1) + sub1n;
					size = store_.getSize(id);
				} catch (Exception e) {
					size = 0;
				} finally {
					if (store_ != null) {
						try {
							RecordStore.close();
						} catch (Exception e) {
						}
					}
				}

				items.addElement(new String[] {
						String.valueOf(slot),
						annotation,
						String.valueOf(size),
						docTitle,
						String.valueOf(docDate),
						comment });
			}
		} else if (slot == -1) {
			// Sums the sizes of every record in store 0; if reading fails part-way, the sum so far
			// is kept.
			int size = 0;
			RecordStore store_ = null;
			try {
				store_ = RecordStore.open(0);
				int len = store_.getCount();
				for (int i = 0; i < len; ++i) {
					size += store_.getSize(i);
				}
			} catch (Exception e) {
			} finally {
				if (store_ != null) {
					try {
						RecordStore.close();
					} catch (Exception e) {
					}
				}
			}
			items.addElement(new String[] { String.valueOf(slot), annotation,
					String.valueOf(size) });
		} else if (slot == -2) {
			try {
				ScratchPad.open();
				ScratchPad.open();
			} catch (Exception e) {
			}
			items.addElement(new String[] { String.valueOf(slot), annotation,
					String.valueOf(0) });
		} else {
			// Rows such as -3 and -4 get size -1: they are actionable because they have three
			// fields, but draw() shows no size for them.
			items.addElement(new String[] { String.valueOf(slot), annotation,
					String.valueOf(-1) });
		}
	}

	/**
	 * Without loaded resources, a blocking Dialog stands in for the sub form; a tab in kind
	 * selects the two-button type 3.
	 */
	private void showPrompt(String head, String kind) {
		if (appData.resources != null) {
			openSubForm(head, kind);
		} else {
			int type;
			if (kind.indexOf('\t') != -1) {
				type = 3;
			} else {
				type = 0;
			}
			Dialog dlg = new Dialog(type, "信息");
			dlg.setText(head);
			int button = dlg.show();
			// Fakes a SubForm carrying the answer, with 0 for button 4 and 1 otherwise, so
			// process() reads it on its next tick exactly like a real sub form.
			if (type == 3) {
				subForm = new SubForm(1);
				if (button == 4) {
					subForm.selectedIndex = 0;
				} else {
					subForm.selectedIndex = 1;
				}
			}
		}
	}

	// ids in the 0x20000 range address a row of the list
	@Override
	public final int getValue(int id, int defaultValue) {
		// Only the high 16 bits choose the group; in the 0x20000 group the row bits are ignored
		// and the current selection is returned.
		switch (id & 0xFFFF0000) {
		case 0x00020000:
			return selected;
		}
		return super.getValue(id & 0xFFFF0000, defaultValue);
	}

	@Override
	public final void applySetting(int id, int value) {
		switch (id & 0xFFFF0000) {
		case 0x00020000:
			selected = value;
			break;
		default:
			super.applySetting(id & 0xFFFF0000, value);
			break;
		}
	}

	@Override
	public final boolean load() throws IOException {
		super.load();
		setMode(0);

		// The rows are rebuilt on every load; only slot 0 is listed among the save slots.
		items = new Vector();
		addEntry(0, "");
		addEntry(-1, "发送全部的数据");
		if (errorInfo != null) {
			addEntry(-3, "表示错误内容");
		}
		addEntry(-4, RalrarexText.localize("输入询问代码"));

		// Each field is zero-padded to two digits, e.g. month index 2 becomes "03". The stamp goes
		// into every upload request, so all chunks of one session share it.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		String month = "" + (1 + calendar.get(Calendar.MONTH));
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = "" + calendar.get(Calendar.DATE);
		if (day.length() == 1) {
			day = "0" + day;
		}
		String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		String minute = "" + calendar.get(Calendar.MINUTE);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		String second = "" + calendar.get(Calendar.SECOND);
		if (second.length() == 1) {
			second = "0" + second;
		}
		stamp = calendar.get(Calendar.YEAR) + "." + month + "." + day + "_"
				+ hour + "." + minute + "." + second;

		return true;
	}

	// Collects diagnostic info and the selected save data into upload chunks.
	private void buildSaveData() throws IOException {
		// The slot code comes from the row captured in pendingIndex, not from the live selection.
		int item = Integer
				.parseInt(((String[]) (items.elementAt(pendingIndex)))[0]);

		// The version line is "107," followed by ints[6] of the property stored in record 1, or
		// "107,e" when that record cannot be read or parsed.
		String string = String.valueOf(107);
		try {
			if (string.length() > 0) {
				string += ",";
			}
			byte[] conf = RecordStore.readRecord(0, 1);
			Property property = new Property(AppData.propKey, AppData.propIntCount,
					AppData.propLongCount, AppData.propStringCount, AppData.propBlobCount);
			property.parseFrom(conf);
			property.clearBlobs();
			string += property.ints[6];
		} catch (Throwable e) {
			string += "e";
		}
		string = "dev=" + appData.deviceName
				+ "\n"
				+ "first" + appData.systemData.ints[16]
				+ "\n"
				+ "ver"
				+ string
				+ "\n"
				+ "err="
				+ appData.systemData.strings[6]
				+ "\n";

		// Names the payload: -1 is "system", -2 is "all", and slots use a 1-based index, e.g. 11
		// gives "auto2" and 0 gives "save1".
		if (item == -1) {
			string += "system";
		} else if (item == -2) {
			string += "all";
		} else {
			boolean sub1m = item / 10 == 1;
			int sub1n = item % 10;

			if (sub1m) {
				string += "auto" + (1 + sub1n);
			} else {
				string += "save" + (1 + sub1n);
			}
		}

		// longs[8] is treated as milliseconds: 3723000 gives 3723 s, which is hours 1, minutes 2
		// and seconds 3.
		long tick = appData.systemData.longs[8];
		long seconds = tick / 1000;
		long hours = seconds / 60 / 60;
		long minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		string += "\nplayTime=" + hours + ":" + AppData.twoDigits(minutes) + ":"
				+ AppData.twoDigits(seconds);

		// The first flag reads YES when ints[20] is 0.
		boolean bookmark = appData.systemData.ints[20] == 0;
		boolean fast = AppData.isFastMode();
		string += "\nstate=" + (bookmark ? "YES" : "NO") + "," + (fast ? "YES" : "NO");

		RalrarexService tool = RalrarexService.getAgent();
		string += "\nuserId=" + tool.getUserId();
		string += "\nfriendId=" + tool.getSessionKey();

		BillingManager manager = BillingManager.getInstance();
		Vector records = manager.getPurchaseRecords();
		// Each purchase record is appended on its own line through its string form.
		for (int i = 0; i < records.size(); ++i) {
			PurchaseRecord record = ((PurchaseRecord) records.elementAt(i));
			string += "\n" + record;
		}

		string += "\ncompanyName=" + appData.systemData.strings[2];

		MyFriend friend = MyFriend.getInstance();
		if (friend != null) {
			String name = friend.getPlayerId();
			if (name == null) {
				name = "";
			}
			string += "\nfriendName=" + name;
		}

		// The binary payload starts with a fixed header and the format byte 2; the download side
		// skips four bytes, drops one, reads this byte as the version and requires 2 for a full
		// restore.
		ByteListOutputStream baos = new ByteListOutputStream();
		StreamUtil.writeByte(baos, (byte) 115);
		StreamUtil.writeByte(baos, (byte) 97);
		StreamUtil.writeByte(baos, (byte) 118);
		StreamUtil.writeByte(baos, (byte) 101);
		StreamUtil.writeByte(baos, (byte) 48);
		StreamUtil.writeByte(baos, (byte) 2);
		// A single slot writes its code byte, then the length-prefixed record. If the read fails,
		// the failure is noted in the text and item becomes -1, so every record is sent instead.
		if (item >= 0) {
			boolean sub1m = item / 10 == 1;
			int sub1n = item % 10;

			try {
				int id = (sub1m ? 3 : 1) + sub1n;
				byte[] data_ = RecordStore.readRecord(0, id);
				StreamUtil.writeByte(baos, (byte) item);
				StreamUtil.writeBytesPrefixed(baos, data_, true);
			} catch (Exception e) {
				string += "\nfailed-read[" + e.toString() + "]";
				item = -1;
			}
		}
		// Writes records 0 through count-1 in order; the restore in process() relies on this order
		// and treats entry 0 as system data. Exceptions here reach run() and fail the attempt.
		if (item == -1) {
			StreamUtil.writeByte(baos, (byte) item);
			RecordStore store_ = null;
			try {
				store_ = RecordStore.open(0);
				int len = store_.getCount();
				for (int i = 0; i < len; ++i) {
					byte[] data_ = store_.getRecord(i);
					StreamUtil.writeBytesPrefixed(baos, data_, true);
				}
			} finally {
				if (store_ != null) {
					RecordStore.close();
				}
			}
		}
		if (item == -2) {
			StreamUtil.writeByte(baos, (byte) item);
			ScratchPad.open();
			ScratchPad.load();
			StreamUtil.writeBytesPrefixed(baos, null, true);
			ScratchPad.open();
			ScratchPad.load();
			StreamUtil.writeBytesPrefixed(baos, null, true);
		}

		// The text goes first as file "info" with index 0, then the binary is cut into 51200-byte
		// "save" pieces, e.g. 120000 bytes gives 51200, 51200 and 17600 with indices 0 to 2,
		// making total 4.
		chunks = new Vector();
		chunks.add(new Object[] { string.getBytes(), "info", "0" });
		int index = 0;
		for (int offset = 0; offset < baos.size();) {
			int length = baos.size() - offset;
			if (length > 51200) {
				length = 51200;
			}
			chunks.add(new Object[] { baos.toByteArray(offset, length),
					"save", String.valueOf(index) });

			offset += 51200;
			++index;
		}
		total = chunks.size();
	}

	@Override
	public final void draw(Graphics g) {
		super.draw(g);
		// Centres a 240 by 240 layout; the translation is reset in finally, including on the early
		// return below.
		int sx = (gameView.getScaledWidth() - 240) / 2;
		int sy = (gameView.getScaledHeight() - 240) / 2;
		g.setTranslation(0 + sx, 0 + sy);
		try {
			if (!AppData.isShowing(this)) {
				return;
			}

			// 48 px plus 35 per slot row and 19 per other row, e.g. one slot and three actions
			// give 48 + 35 + 57 = 140.
			int height = 48;
			for (int i = 0; i < items.size(); ++i) {
				height += Integer
						.parseInt(((String[]) (items.elementAt(i)))[0]) >= 0 ? 35 : 19;
			}

			int[] frameRect = null;
			try {
				String common = "发送询问数据";
				frameRect = drawCaption(g, height, common);
			} catch (Exception e) {
				frameRect = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				frameRect[0] = 120 - height / 2 + 15;
				frameRect[3] = 10;
				frameRect[1] = frameRect[3] + 220;
				frameRect[2] = frameRect[0] + height - 15;
				frameRect[6] = frameRect[0] + 6;
				frameRect[7] = frameRect[1] - 6;
				frameRect[8] = frameRect[2] - (22 - 1);
				frameRect[9] = frameRect[3] + 6;
			}
			int left = frameRect[9] + 10;
			int top_ = frameRect[6] + 6;
			if (mode == 0) {
				int start = top_;
				for (int i = 0; i < items.size(); ++i) {
					String[] entry = (String[]) items.elementAt(i);
					boolean hasDetail = entry.length > 2;

					int slot = Integer.parseInt(entry[0]);
					String head = entry[1];

					int x = frameRect[9] + 10;
					int width = frameRect[7] - frameRect[9] - 20;

					int sub1d = 0;
					if (slot >= 0) {
						sub1d += 16;
					}
					// The highlight is 16 px tall, plus 16 more for slot rows, which have a second
					// text line.
					if (selected == i) {
						g.setColorRgb(200, 200, 255);
						g.fillRect(x - 6, start - 2, width + 12,
								16 + sub1d);
					}

					// The low 16 bits carry the row index under the 0x20000 group that getValue
					// and applySetting handle.
					int id = 0x00020000 | i;
					TouchOption option = TouchOption.obtain();
					GameView.addGraphicButtonWithOption(g, 3, x - 6,
							start - 2, width + 12, 16, id,
							option.setRect(0, 0, 10, 10 + sub1d));
					if (hasDetail) {
						g.setColorRgb(30, 30, 30);
					} else {
						g.setColorRgb(128, 128, 128);
					}
					if (slot < 0) {
						g.drawString(head, left, start);
					} else {
						g.drawString(head, left + 20, start
								+ (hasDetail ? 0 : 10));
					}
					// Sizes are shown in KB rounded up, e.g. 1500 bytes gives (1500 + 1023) / 1024
					// = 2, shown as "2k"; rows with -1 show nothing.
					if (hasDetail && Integer.parseInt(entry[2]) != -1) {
						int length = (Integer.parseInt(entry[2]) + 1023) / 1024;
						g.drawStringAligned(length + "k",
								frameRect[7] - 10, start, 4);
					}

					if (slot >= 0) {
						int textLeft = left + 20 + 60;
						int textRight = frameRect[7] - 10 - 24;
						String text = hasDetail ? entry[3] : "";
						g.drawStringAligned(text, textLeft
								+ (textRight - textLeft) / 2, start, 2);
					}

					int checkTop = start - 2;
					if (slot >= 0) {
						checkTop += 8;
					}

					if (slot >= 0) {
						start += 16;

						try {
							appData.resources.drawSpriteFrame(g, left - 1, start - 8, 134,
									slot / 10);
						} catch (Exception e) {
						}

						if (hasDetail) {
							Integer.parseInt(entry[4]);
							g.setColor(Graphics.toOpaqueColor(30, 30,
									30));
							g.drawString("※不含有社长的文档",
									left + 20, start);
						}
					}
					// The animated cursor is drawn and advanced only while the form is active;
					// sprite errors are ignored.
					if (selected == i && isActive()) {
						try {
							appData.resources.sebs[41].draw(g, x - 8, checkTop + 9,
									appData.resources.images);
						} catch (Exception e) {
						}
						try {
							appData.resources.sebs[41].nextFrame();
						} catch (Exception e) {
						}
					}
					// Every row but the last gets a separator line and 3 px of spacing.
					if (i < items.size() - 1) {
						g.setColor(Graphics
								.toOpaqueColor(206, 187, 153));
						g.drawLine(frameRect[9] + 2, start + 15,
								frameRect[7] - 3, start + 15);
						start += 3;
					}
					start += 16;
				}

				int nc = frameRect[8] + 4;

				String hint = "请选择发送的内容";
				g.setColorRgb(60, 100, 200);
				g.drawStringAligned(hint, 120.0F, nc, 2);
			} else if (mode == 1) {
				int y = frameRect[6]
						+ (frameRect[8] - frameRect[6] - 28) / 2;

				Font font = g.getDefaultFont();

				g.setColorRgb(30, 30, 30);
				String base = RalrarexText
						.localize("发送数据中");
				String info = "";
				// Adds one dot for each step of 4 below frame % 16, e.g. frame % 16 = 9 gives dots
				// at i = 4 and 8, so two dots.
				for (int i = 4; i < frame % 16; i += 4) {
					info += ".";
				}
				// Completed share of chunks, e.g. total 4 with 1 left gives 3 * 100 / 4 = 75%.
				int percent = (total != 0) ? (total - (chunks == null ? 0
						: chunks.size()))
						* 100 / total
						: 0;
				g.drawString(base + info, 105.0F
						- font.measureWidth(base) / 2.0F, y);
				g.drawString(percent + "%", 105.0F
						+ font.measureWidth(base) / 2.0F + 19.0F, y);
				y += 16;
				g.drawStringAligned("请不要按电源键。", 120.0F, y, 2);
			} else if (mode == 2) {
				int y = frameRect[6]
						+ (frameRect[8] - frameRect[6] - 28)
						/ 2;

				Font font = g.getDefaultFont();

				g.setColorRgb(30, 30, 30);
				String base = "接收数据中";
				String info = "";
				for (int i = 4; i < frame % 16; i += 4) {
					info += ".";
				}
				int percent = (total != 0) ? (total - (chunks == null ? 0
						: chunks.size()))
						* 100 / total
						: 0;
				g.drawString(base + info, 105.0F
						- font.measureWidth(base) / 2.0F, y);
				g.drawString(percent + "%", 105.0F
						+ font.measureWidth(base) / 2.0F + 19.0F, y);
				y += 16;
				g.drawStringAligned("请不要按电源键。", 120.0F, y, 2);
			}
		} finally {
			g.setTranslation(0, 0);
		}
	}

	@Override
	public final boolean process() throws IOException, InterruptedException {
		super.process();
		// Consumes a prompt answer. In mode 0 a yes starts a transfer for the selected row, as a
		// download for -4 and as an upload otherwise.
		if (subForm != null) {
			if (mode == 0 && subForm.selectedIndex == 0) {
				int item = Integer.parseInt(((String[]) (items
						.elementAt(selected)))[0]);
				pendingIndex = selected;
				chunks = null;
				total = 0;
				if (item == -4) {
					setMode(2);
				} else {
					setMode(1);
				}
				worker = new Thread(this);
				worker.start();
			} else if (mode == 1 || mode == 2) {
				if (subForm.selectedIndex == 0) {
					worker = new Thread(this);
					worker.start();
				} else {
					if (chunks != null) {
						chunks.removeAllElements();
					}
					chunks = null;

					setMode(0);
				}
			}
			subForm = null;
		}
		++frame;
		// Keeps frame non-negative: after it reaches Integer.MAX_VALUE the modulo sets it back to
		// 0.
		frame %= Integer.MAX_VALUE;

		if (mode == 0) {
			if (canvas.wasButtonHeld(131072)) {
				// Wraps around, e.g. with 4 rows moving up from 0 gives (0 - 1 + 4) % 4 = 3.
				selected = (selected - 1 + items.size()) % items.size();
			} else if (canvas.wasButtonHeld(524288)) {
				selected = (selected + 1) % items.size();
			} else if (canvas.consumeButton(1048576)) {
				String[] choose = (String[]) items.elementAt(selected);
				if (choose.length > 2) {
					int item = Integer.parseInt(choose[0]);
					if (item == -4) {
						// The soft keys are blanked while the input panel is open and restored in
						// finally, even if the panel throws.
						showMessage("", "");
						canvas.clearInputState();
						String input;
						try {
							InputPanel panel;
							panel = new InputPanel(RalrarexText
									.localize("辅助专用\n请输入询问代码"),
									code,
									12,
									RalrarexText.localize("询问代码"));
							input = panel.show(canvas);
						} finally {
							showMessage(
									AppData.softKeyLabels[pageMap[mode][0]],
									AppData.softKeyLabels[pageMap[mode][1]]);
						}
						// A null input means the panel was cancelled, so nothing starts.
						if (input != null) {
							pendingIndex = selected;
							chunks = null;
							total = 0;
							code = input;

							setMode(2);
							worker = new Thread(this);
							worker.start();
						}
						return true;
					} else if (item == -1) {
						showPrompt("发送全部数据", "是\t否");
					} else if (item == -3) {
						canvas.showInputDialog(errorInfo);
					} else if (item == -2) {
						showPrompt("全部发送", "是\t否");
					} else {
						// The prompt shows the 1-based slot number taken from the units digit.
						String text = RalrarexText.localizeWithString(
								"发送咨询数据\n不会发送个人情报",
								String.valueOf(item % 10 + 1));
						showPrompt(text, "是\t否");
					}
					return true;
				}
			} else if (AppData.isKeyTriggered(3)) {
				return close();
			}
		} else if (mode == 1) {
			// Waits until the worker has finished; ok and errorCode are only valid after that.
			if (worker != null) {
				return true;
			}

			if (ok) {
				// Clears the stored error text that the upload sent as "err=" and persists the
				// change, ignoring save failures.
				appData.systemData.strings[6] = "";

				try {
					appData.save();
				} catch (Exception e) {
				}

				Dialog dlg = new Dialog(0, "完成");
				dlg.setText("发送完毕。\n感谢配合。\n也请联络\n辅助服务。");
				dlg.show();
				return close();
			}

			// The answer is handled on a later tick by the mode 1 and 2 branch at the top.
			showPrompt("发生了错误\n要重试吗？", "是\t否");
			return true;
		} else if (mode == 2) {
			if (worker != null) {
				return true;
			}

			if (ok) {
				boolean complete = false;
				try {
					// Data without the four-letter tag is treated as one raw record: empty data
					// means not found, otherwise it is written to record 1.
					if (7 > data.length
							|| data[0] != 's' || data[1] != 'a'
							|| data[2] != 'v' || data[3] != 'e') {
						if (data.length == 0) {
							Dialog dlg = new Dialog(0, "失败");
							dlg.setText("没有发现文件。");
							dlg.show();
							setMode(0);
							return true;
						}
						RecordStore.writeRecord(1, data);
						Property pTemp = new Property(
								AppData.propKey,
								AppData.propIntCount,
								AppData.propLongCount,
								AppData.propStringCount,
								AppData.propBlobCount);
						pTemp.parseFrom(data);
						// Packs three fields into one date number, e.g. 2, 15 and 30 give 21530.
						// Values of 0 or below become 1 because addEntry treats -1 as an empty
						// slot.
						appData.systemData.ints[6] = pTemp.ints[38]
								* 100
								* 100
								+ pTemp.ints[39]
								* 100
								+ pTemp.ints[40];
						if (appData.systemData.ints[6] <= 0) {
							appData.systemData.ints[6] = 1;
						}
						appData.systemData.strings[4] = String
								.valueOf(pTemp.longs[0]);
						appData.systemData.strings[2] = pTemp.strings[0];

						appData.save();
					} else {
						ByteArrayInputStream bais;
						bais = new ByteArrayInputStream(data);
						// Reads the header in the same layout buildSaveData() writes: four tag
						// bytes, one ignored byte, the version, then the slot code.
						bais.skip(4);

						StreamUtil.readByte(bais);
						byte version = StreamUtil.readByte(bais);
						byte item = StreamUtil.readByte(bais);
						if (item >= 0) {
							byte[] save;
							save = StreamUtil.readBytes(bais);
							// Any single-slot payload is restored into record 1 whatever slot it
							// came from; failures while refreshing the summary are ignored.
							RecordStore.writeRecord(1, save);
							try {
								Property pTemp = new Property(
										AppData.propKey,
										AppData.propIntCount,
										AppData.propLongCount,
										AppData.propStringCount,
										AppData.propBlobCount);
								pTemp.parseFrom(save);
								appData.systemData.ints[6] = pTemp.ints[38]
										* 100
										* 100
										+ pTemp.ints[39]
										* 100
										+ pTemp.ints[40];
								if (appData.systemData.ints[6] <= 0) {
									appData.systemData.ints[6] = 1;
								}
								appData.systemData.strings[4] = String
										.valueOf(pTemp.longs[0]);
								appData.systemData.strings[2] = pTemp.strings[0];

								appData.save();
							} catch (Exception e) {
							}
						}

						if (item == -1) {
							if (version != 2) {
								Dialog dlg = new Dialog(2, "错误");
								dlg.setText("数据没有互换性");
								dlg.show();
								setMode(0);
								return true;
							}
							Dialog dlg = new Dialog(4, "信息");
							dlg.setText("要覆盖系统数据吗？");
							int result = dlg.show();
							// Result 2 cancels; result 4 also overwrites system data, and any
							// other result restores only the save records.
							if (result == 2) {
								setMode(0);
								return true;
							}

							boolean yes = result == 4;

							RecordStore store_ = null;
							try {
								store_ = RecordStore.open(0);
								int len = store_.getCount();
								byte[] system = null;
								// Entries are read in upload order: entry 0 is held back as system
								// data and the rest overwrite records 1 onward.
								for (int i = 0; i < len; ++i) {
									if (i == 0) {
										system = StreamUtil
												.readBytes(bais);
									} else {
										byte[] save;
										save = StreamUtil
												.readBytes(bais);
										store_.setRecord(i, save);

										try {
											Property pTemp = new Property(
													AppData.propKey,
													AppData.propIntCount,
													AppData.propLongCount,
													AppData.propStringCount,
													AppData.propBlobCount);
											pTemp.parseFrom(save);
											// records 1 and 3 hold the first slot, the others the second
											int kind = i == 3 ? 0
													: i == 1 ? 0
															: 1;
											appData.systemData.ints[6 + kind] = pTemp.ints[38]
													* 100
													* 100
													+ pTemp.ints[39]
													* 100
													+ pTemp.ints[40];
											if (appData.systemData.ints[6 + kind] <= 0) {
												appData.systemData.ints[6 + kind] = 1;
											}
											appData.systemData.strings[4 + kind] = String
													.valueOf(pTemp.longs[0]);
											appData.systemData.strings[2 + kind] = pTemp.strings[0];
										} catch (Exception e) {
										}
									}
								}

								try {
									appData.save();
								} catch (Exception e) {
								}
								// System data is written only after the save records and
								// appData.save(); complete then makes the form close every form.
								if (yes) {
									store_.setRecord(0, system);
									complete = true;
								}
							} finally {
								if (store_ != null) {
									RecordStore.close();
								}
							}
						}

						if (item == -2) {
							StreamUtil.readBytes(bais);
							ScratchPad.save();
							StreamUtil.readBytes(bais);
							ScratchPad.save();
							if (appData.systemData.ints[6] <= 0) {
								appData.systemData.ints[6] = 1;
							}
							complete = true;
						}

						try {
							bais.close();
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					Dialog dlg = new Dialog(2, "错误");
					dlg.setText("接收数据失败。");
					dlg.show();
					setMode(0);
					return true;
				}

				Dialog dlg = new Dialog(0, "完成");
				dlg.setText("接收完毕。" + (complete ? "\n关闭软件" : ""));
				dlg.show();
				// After a full restore every form is closed, otherwise only this one.
				if (complete) {
					return formManager.closeAllForms();
				} else {
					return close();
				}
			}

			// Only server code -200 ends with a not-found message; every other failure offers a
			// retry.
			if (errorCode == -200) {
				Dialog dlg = new Dialog(0, "失败");
				dlg.setText("不存在该数据。");
				dlg.show();
				setMode(0);
				return true;
			}
			showPrompt("发生了错误\n要重试吗？", "是\t否");
			return true;
		}

		return true;
	}

	@Override
	public final boolean update() {
		super.update();
		return true;
	}

	@Override
	public final boolean handleInput() {
		super.handleInput();
		return true;
	}

	// Uploads the prepared chunks (mode 1) or downloads a save in chunks (mode 2).
	@Override
	public void run() {
		try {
			// Short pause before starting; an interrupt only shortens it.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		// Stays true unless the server answers "NG", so the catch block fills errorCode and
		// errorText from Http only for transport failures.
		boolean connectError = true;
		errorCode = -2;
		errorText = null;
		try {
			if (mode == 1) {
				String url = Config.saveUrl + "&ver=107";
				// Only the first attempt builds the chunks; a retry sends whatever is still
				// queued.
				if (chunks == null) {
					buildSaveData();
				}
				// A chunk is removed only after its request returns, so a failed one stays first
				// in the queue for the retry; clearing offset[0] drops the sent bytes early.
				while (chunks.size() > 0) {
					Object[] offset = (Object[]) chunks.elementAt(0);
					Http.request(url + "&file=" + offset[1] + "&index="
							+ offset[2] + "&date=(" + stamp + ")",
							(byte[]) offset[0], true);
					offset[0] = null;
					chunks.removeElementAt(0);
				}
			} else if (mode == 2) {
				String url = Config.saveUrl + "&ver=107";
				String url2;
				if (code.length() == 0) {
					url2 = url + "&load=save.bin";
				} else {
					url2 = url + "&load=" + code + ".bin";
				}
				if (chunks == null) {
					byte[] resp = Http.request(url2 + "&size=1", null, false);
					if (1 < resp.length && resp[0] == 'N' && resp[1] == 'G') {
						String[] lines = StringUtil
								.splitTrimmed(new String(resp), "\n");
						if (1 < lines.length) {
							errorCode = Integer.parseInt(lines[1]);
						}
						if (2 < lines.length) {
							errorText = lines[2];
						}

						// keep the error reported by the server
						connectError = false;
						throw new IOException();
					}

					// Splits the reported size into ranges, e.g. 120000 gives {0, 51200}, {51200,
					// 51200} and {102400, 17600}.
					int size = Integer.parseInt(new String(resp));
					chunks = new Vector();
					for (int offset = 0; offset < size;) {
						int length = offset + 51200 > size ? size
								- offset : 51200;
						chunks.add(new int[] { offset, length });
						offset += 51200;
					}
					total = chunks.size();
					data = new byte[size];
				}
				while (chunks.size() > 0) {
					int[] offset = (int[]) chunks.elementAt(0);
					byte[] resp = Http.request(url2 + "&pos=" + offset[0] + "&len="
							+ offset[1], null, false);
					if (1 < resp.length && resp[0] == 'N' && resp[1] == 'G') {
						String[] lines = StringUtil
								.splitTrimmed(new String(resp), "\n");
						if (1 < lines.length) {
							errorCode = Integer.parseInt(lines[1]);
						}
						if (2 < lines.length) {
							errorText = lines[2];
						}

						connectError = false;
						throw new IOException();
					}
					System.arraycopy(resp, 0, data, offset[0], resp.length);
					chunks.removeElementAt(0);
				}

				// After a complete download by code, asks the server to delete that file.
				if (code.length() > 0) {
					Http.request(Config.saveUrl + "&ver=107&delete="
							+ code + ".bin", null, true);
				}
			}
			// ok becomes true only after every chunk has been handled.
			ok = true;
			connectError = false;
		} catch (Throwable e) {
			ok = false;
			if (connectError) {
				errorCode = Http.getErrorCode();
				errorText = Http.getLastUrl();
			}
		}

		// Cleared last, because process() reads ok and errorCode only once worker is null.
		worker = null;
	}

	@Override
	public String toString() {
		return "SpForm:" + mode;
	}
}
