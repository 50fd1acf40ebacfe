/*
 * EventData holds one scripted event: a flag, condition rows and action rows read from a record,
 * plus a saved pending counter. Every firing path increments pending and wraps the event in a
 * DelayEvent. That DelayEvent is then either run at once or inserted at the front of the player's
 * delayEvents queue. runEvent interprets the action rows one at a time and yields the first form a
 * command produces, so callers keep calling it to resume. With flag 0, an event whose pending is
 * above 0 refuses to fire again until reset clears pending.
 */
package data;

import ext.util.StringArrayStream;

import form.SubForm;

import game.DelayEvent;
import game.Player;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.form.FormBase;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class EventData extends BaseData {
	/**
	 * When nonzero, the event may fire again while already pending; when zero, it stays refused
	 * until pending returns to 0.
	 */
	public byte flag;
	/**
	 * Each row holds a condition type in element 0 and its operands after it; queueIfMet requires
	 * every row to hold.
	 */
	public int[][] conditions;
	/**
	 * Each row is one script command: element 0 picks the branch in runEvent and later elements
	 * are its operands.
	 */
	public int[][] actions;
	/**
	 * Counts firings; it is saved by writeExtra and zeroed by reset.
	 */
	public int pending;

	/**
	 * Runs the script of events[event.count] from row event.code. When flag is true, slot ticks
	 * down by one per call, never below 0, and commands run only once it reaches 0. A row {1, 3}
	 * sets slot to 3, so the following calls see 2, 1, then 0, and only the third of them resumes
	 * the script. Returns null while waiting or when the script ends; the end sets event.flag to
	 * 1.
	 */
	public static SubForm runEvent(DelayEvent event, boolean flag) {
		SubForm resultForm = null;
		if (flag) {
			event.slot--;
		}
		if (event.slot < 0) {
			event.slot = 0;
		}
		if (event.flag != 1 && event.slot <= 0 && event.count != -1) {
			String text = event.creature_name;
			int[][] rawActions = DataManager.getInstance().events[event.count].actions;
			int line = -1;
			int cmdType = -1;
			try {
				// Each call resumes at the script line stored in the event
				while (event.code < rawActions.length) {
					int[] cmd = rawActions[event.code];
					cmdType = cmd[0];
					line = event.code;
					// The row pointer advances before dispatch, so a command that returns a form
					// is not replayed on the next call.
					event.code++;
					if (cmdType == 0) {
						int formId = cmd[1];
						// Talk entries whose id is 17 are shown with a room. The room index is
						// taken from room 0 the first time and kept in event.index for later
						// calls.
						if (DataManager.getInstance().talks[formId].id == 17) {
							if (event.index < 0) {
								event.index = app.player.getRoom(0).roomIndex;
							}
							return SubForm.createTalk(formId, app.player.getRoom(event.index), text);
						}
						return SubForm.createTalk(formId, text);
					}
					if (cmdType == 1) {
						// Type 1 is a wait: it stores the count in slot and yields, and the slot
						// check above holds back later rows.
						event.slot = cmd[1];
						return resultForm;
					}
					if (cmdType == 2) {
						int formId = cmd[1];
						// Type 2 shows a message form immediately through showForm and then
						// returns the news form.
						AppData.showForm(SubForm.createMessage(AppData.format("<0>\n\u53d1\u884c\u4e86", "\u793e\u533a\u62a5\u7eb8")));
						return SubForm.createNews(formId, text);
					}
					if (cmdType == 3) {
						int formId = cmd[1];
						// An optional third element picks an entry from the strings table;
						// otherwise the event's own text is used.
						String msg = cmd.length > 2 ? DataManager.getInstance().strings[cmd[2]] : text;
						return SubForm.createEventInfo(formId, msg, event.count_amount);
					}
					if (cmdType == 4) {
						// Type 4 adds items. A missing, zero or negative count becomes 1, so {4,
						// 7, 0} adds one of items[7]. Without a follow form, the loop goes
						// straight on to the next row.
						int count = cmd.length > 2 ? cmd[2] : 1;
						if (count <= 0) {
							count = 1;
						}
						ItemData item = DataManager.getInstance().items[cmd[1]];
						if (!item.addCount(count)) {
							Log.debug();
						}
						int followForm = cmd.length > 3 ? cmd[3] : -1;
						if (followForm != -1) {
							return SubForm.createMessage(followForm, item.name, "");
						}
					} else if (cmdType == 5) {
						// The award index comes from saveData.ints[11]. Its score, truncated to
						// int, indexes the strings table and is also passed along with the command
						// type.
						int awardIdx = app.saveData.ints[11];
						int score = (int) DataManager.getInstance().awards[awardIdx].getScore();
						int formId = cmd[1];
						if (formId != -1) {
							return SubForm.createReward(formId, DataManager.getInstance().strings[score], 0, new int[] { cmdType, score });
						}
					} else if (cmdType != 6) {
						if (cmdType == 7) {
							int platformIdx = cmd[1];
							if (platformIdx != -1) {
								PlatformData platform = DataManager.getInstance().platforms[platformIdx];
								// The platform timer starts before its form opens; an index of -1
								// just yields.
								platform.startTimer();
								resultForm = SubForm.openPlatformForm(platform);
							}
							return resultForm;
						}
						if (cmdType == 8) {
							int prizeIdx = cmd[1];
							if (prizeIdx != -1) {
								DataManager.getInstance().prizes[prizeIdx].availability = 0;
								String prizeName = "\u5956\u54c1[" + prizeIdx + "] \u53d1\u73b0";
								Log.debug();
							}
							return resultForm;
						}
						if (cmdType == 9) {
							app.player.setFlag(cmd[1]);
							return resultForm;
						}
						if (cmdType == 10) {
							AwardData award = DataManager.getInstance().awards[cmd[1]];
							award.visible = 0;
							// Hides the award and queues events[155] without checking its
							// conditions, with the award name as text. That event's own flag and
							// pending rule still applies.
							DataManager.getInstance().events[155].queueIfMet(true, false, award.name);
							return resultForm;
						}
						if (cmdType == 11) {
							resultForm = SubForm.create(92);
							// The talk/form with id 92 is marked to stay open.
							resultForm.keepOpen = true;
							return resultForm;
						}
						if (cmdType == 12) {
							int paramVal = cmd[1];
							return SubForm.createReward(2, "" + paramVal, paramVal, cmd);
						}
						if (cmdType == 13) {
							int paramVal = cmd[1];
							return SubForm.createReward(3, "" + paramVal, paramVal, cmd);
						}
						if (cmdType == 14) {
							int formId = cmd[1];
							return SubForm.create(formId);
						}
						if (cmdType == 15) {
							int posId = cmd[1];
							int boostVal = cmd[2];
							// Needs four elements: option position, boost value and reward form
							// id. The reward text is the option name, a tab, then the value.
							app.player.addReleaseOptionEvent(posId, boostVal);
							return SubForm.createReward(cmd[3], Player.boostOptionNames[posId] + "\t" + boostVal, 0, cmd);
						}
					}
				}
			} catch (Exception e) {
				// Records the command type and row that failed, then rethrows, so the failure
				// still reaches the caller.
				String errorText = "err scr = " + cmdType + ", line = " + line;
				Log.debug();
				throw e;
			}
			// Only reached when the loop runs out of rows, so the event counts as finished.
			event.flag = 1;
		}
		return resultForm;
	}

	/**
	 * When fire is true and the flag/pending rule allows it, optionally checks conditions. It then
	 * increments pending and puts a DelayEvent with -99 positions at the front of delayEvents.
	 * Returns true only when something was queued. With checkConds, a null or empty conditions
	 * array counts as unmet.
	 */
	private boolean queueIfMet(boolean fire, boolean checkConds, String text) {
		boolean result = false;
		if (fire && (flag != 0 || pending <= 0)) {
			if (checkConds) {
				boolean condsMet = false;
				if (conditions != null && conditions.length > 0) {
					condsMet = true;
					boolean cmet = false;
					int j = 0;
					while (true) {
						if (j >= conditions.length) {
							break;
						}
						// cmet carries over between rows, so an unrecognised condition type
						// repeats the previous row's result, and fails if it is the first row.
						int[] cond = conditions[j];
						int condType = cond[0];
						if (condType == 3) {
							cmet = AppData.compare(cond[1], cond[2], 1L);
						} else if (condType == 4) {
							cmet = AppData.compare(cond[1], cond[2], 1000000000L);
						} else {
							// Type 5 compares against saveData.longs[1], and its result alone
							// decides the whole check, skipping any later rows.
							if (condType == 5) {
								condsMet = AppData.compare(cond[1], cond[2], app.saveData.longs[1]);
								break;
							}
							if (condType == 6) {
								cmet = AppData.compare((long) cond[1], cond[2], (long) app.player.getLevel());
							} else if (condType == 7) {
								// Type 7 is met while the trophy is locked, and type 8 while the
								// referenced event is pending.
								cmet = DataManager.getInstance().trophies[cond[1]].isLocked();
							} else if (condType == 8) {
								cmet = DataManager.getInstance().events[cond[1]].pending > 0;
							} else if (condType == 9) {
								cmet = cond[1] <= app.player.getMoney();
							} else if (condType == 10) {
								// Met when saveData.ints[20] is at least the operand.
								cmet = app.saveData.ints[20] >= cond[1];
							}
						}
						if (!cmet) {
							condsMet = false;
							break;
						}
						j++;
					}
				}
				if (!condsMet) {
					return result;
				}
			}
			pending++;
			DelayEvent delayed = new DelayEvent(dataId, -99, -99, text, 0);
			app.player.delayEvents.insertElementAt(delayed, 0);
			result = true;
		}
		return result;
	}

	@Override
	public final void reset() {
		pending = 0;
	}

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		flag = is.readByte();
		conditions = is.readIntArray2D();
		actions = is.readIntArray2D();
		is.endRecord();
	}

	@Override
	public final void readExtra(InputStream is) {
		// Reads exactly the single int that writeExtra writes, so the two must change together.
		pending = StreamUtil.readInt(is);
	}

	@Override
	public final void writeExtra(OutputStream os) {
		StreamUtil.writeInt(os, pending);
	}

	public final boolean fireEvent(int a, int b, String text) {
		return fireEventEx(a, b, text, 0, true);
	}

	/**
	 * Returns false when flag is 0 and the event is already pending. Otherwise it increments
	 * pending and builds a DelayEvent carrying the delay. In immediate mode the script runs here;
	 * otherwise the event goes to the front of delayEvents.
	 */
	public final boolean fireEventEx(int a, int b, String text, int delay, boolean immediate) {
		boolean result;
		if (flag == 0 && pending > 0) {
			result = false;
		} else {
			pending++;
			DelayEvent delayed = new DelayEvent(dataId, a, b, text, delay);
			if (immediate) {
				// Each returned form is shown before stepping again, and a null return while the
				// event is unfinished, such as during a wait, just steps again. So slot counts are
				// spent inside this loop, and it ends only once runEvent marks the event finished.
				while (true) {
					SubForm form = runEvent(delayed, true);
					if (form != null) {
						AppData.showForm(form);
						continue;
					}
					if (delayed.flag != 0) {
						break;
					}
				}
			} else {
				app.player.delayEvents.insertElementAt(delayed, 0);
			}
			result = true;
		}
		return result;
	}

	public final boolean fireEventWithValue(String text, int value) {
		return fireEventEx(-99, -99, text, value, true);
	}

	public final boolean fireIfReady(boolean fire) {
		return queueIfMet(fire, true, "");
	}

	/**
	 * Runs a single runEvent step and returns its form. Returns null when the flag/pending rule
	 * refuses, or when that first step yields nothing.
	 */
	public final FormBase fireEventForForm(int a, int b, String text) {
		SubForm form;
		if (flag == 0 && pending > 0) {
			form = null;
		} else {
			pending++;
			form = runEvent(new DelayEvent(dataId, a, b, text), true);
		}
		return form;
	}

	public final boolean fireUnchecked() {
		return queueIfMet(true, false, "");
	}

	public final boolean fireDefault() {
		return fireEventEx(-99, -99, "", 0, true);
	}

	public final boolean isPending() {
		return pending > 0;
	}
}
