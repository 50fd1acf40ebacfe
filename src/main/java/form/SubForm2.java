package form;

import android.graphics.Bitmap;

import data.HelperData;
import data.IdeaData;
import data.Install;
import data.ItemData;
import data.JobData;
import data.StaffData;

import ext.util.ExInt;
import ext.util.Lib;
import ext.util.Notifier;
import ext.util.ScrollList;

import game.Avatar;
import game.Company;
import game.FriendCompany;
import game.FriendGameData;
import game.Player;
import game.Reinforce;
import game.Room;
import game.Staff;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.io.Http;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.system.GameDataRecord;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.EncodeUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;

import mail.form.MailForm;
import mail.ui.MailManager;

import main.AppData;

import surface.GameView;

import system.RalrarexService;
import system.RalrarexText;
import system.form.BillingForm;
import system.form.FriendForm;
import system.friend.MyFriend;
import system.friend.ui.Friend;
import system.friend.ui.FriendData;

/**
 * Multi-screen form that branches on formId (142 to 165) in init, update and draw. run() does the
 * network work for form 146 on workerThread, and update polls for its end.
 */
public class SubForm2 extends SubForm implements Runnable {
	private static final String[] statLabels = { "耐久力", "企划", "PF开发", "社长" };
	private static final String[] hintMessages = {
			"收到的人可以建设3F以上。",
			"不可以送给3个礼物以上的人！"
	};
	/**
	 * Bit values that initFlagItems tests against paramValue, lowest first. A form made with flags
	 * 3 therefore runs actionType 1 and then actionType 2.
	 */
	private static final int[] flagBits = { 1, 2, 4, 8, 16, 32, 64 };

	protected Thread workerThread;
	protected FriendData friendData;

	public SubForm2(int formId) {
		super(formId);
	}

	/**
	 * Form 151 result sequence. Phase 0 waits 20 ticks for a tap. Phase 1 then counts from -10, so
	 * tick 30 comes 40 frames after the tap and tick 70 comes 80 frames after it.
	 */
	private boolean updateReinforceAnim() {
		boolean keepOpen = true;
		if (phase == 0) {
			animTick++;
			if (animTick > 20) {
				animTick = 20;
				if (canvas.b(0x100000)) {
					// Starting at -10 delays the phase 1 events: the staff switch at 30 and the
					// inversion in drawEnhanceResult, which runs from 60 to 70.
					animTick = -10;
					formManager.m();
					phase = 1;
				}
			}
		} else if (phase == 1) {
			animTick++;
			for (int i = 0; i < items.f(); i++)
				((Staff)items.a(i)).i(1);
			// This runs exactly once, when the counter passes 30. Only a successful result
			// switches the staff animations; staff on animation 13 get 20 and all others get 19.
			if (animTick == 30) {
				if (reinforce.e()) {
					for (int i = 0; i < items.f(); i++) {
						Staff staff = (Staff)items.a(i);
						staff.p = 0;
						staff.e(13 == staff.n() ? 20 : 19);
					}
				}
			} else if (animTick > 70) {
				// Clamping at 70 caps the failure blend in drawEnhanceResult at progress (70 - 60)
				// * 100 / 10 = 100.
				animTick = 70;
				if (canvas.b(0x100000)) {
					keepOpen = closeForm();
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Form 152 setup. The list keeps every friend company except null entries and the player's own
	 * avatar. A team form with flags 32 then runs first to refresh the friends' gift slots before
	 * the list is used.
	 */
	private void initGiftList() {
		selectedFriend = null;
		friendCompanies = new Vector<FriendCompany>();
		for (int i = 0; i < appData.friendCompanyList.size(); i++) {
			FriendCompany company = (FriendCompany)appData.friendCompanyList.elementAt(i);
			if (company == null || company.b == appData.player.d)
				continue;
			friendCompanies.addElement(company);
		}
		for (int i = 0; i < friendCompanies.size(); i++) {
			FriendCompany company = (FriendCompany)friendCompanies.elementAt(i);
			if (company != null)
				company.b.c();
		}
		itemCount = friendCompanies.size();
		selectableCount = itemCount;
		columns = 1;
		visibleRows = 4;
		message = hintMessages[0];
		flag = false;
		errorFlag = false;
		MailForm.f();
		// Any exception from the directory refresh is dropped so the gift list still opens.
		try {
			MyFriend.a().m();
		} catch (Exception e) {
		}
		SubForm form = createTeamForm(32, null);
		// Mode 1 keeps handleGiftResult's send-result branch (mode 0) from treating this refresh
		// as a sent gift.
		form.mode = 1;
		subForm = form;
		openSubForm(subForm);
	}

	/**
	 * Form 152 update. Popup mode 98 is the send confirmation and mode 99 is the quit
	 * confirmation. Choice result 0 is the first button, "是".
	 */
	private boolean handleGiftResult() {
		if (popup != null) {
			if (popup.mode == 99) {
				if (popup.result == 0)
					return closeForm();
			} else if (popup.mode == 98) {
				if (popup.result == 0) {
					popup = null;
					FriendGameData data = selectedFriend.a;
					// Flags 2 run actionType 2. Its values are {mode 3, friend id, record number},
					// and run() uses them to increment the first empty gift slot of that friend.
					SubForm form = createTeamForm(2, new int[] { 3, data.a.a(), data.b.a() });
					form.mode = 0;
					subForm = form;
					return openSubForm(subForm);
				}
			}
			popup = null;
		} else if (subForm != null) {
			dirty = true;
			if (subForm.getFormType() == 4) {
				SubForm resultForm = (SubForm)subForm;
				// networkState 2 means run() finished and 3 means it threw.
				if (resultForm.networkState == 2) {
					if (resultForm.mode == 0) {
						// run() sets flag when all three gift slots were already used. No gift was
						// written in that case.
						if (resultForm.flag) {
							subForm = null;
							return openSubForm(createMessage(translateWith("<0>的礼物数目\n已经超过了3个，\n因此无法送礼。", selectedFriend.a.c)));
						}
						// The form is closed before the mail is sent. Mail failures are ignored,
						// so the confirmation message is shown either way.
						closeForm();
						try {
							MailManager.a();
							MailManager.a(selectedFriend.a, EncodeUtil.a(), true);
						} catch (Exception e) {
						}
						return openSubForm(createMessage(translateWith("给<0>\n送了礼物。", selectedFriend.a.c)));
					}
				} else if (resultForm.networkState == 3) {
					// errorFlag makes the gift column show "-" instead of a count, because the
					// counts were not refreshed.
					errorFlag = true;
					subForm = null;
					return true;
				}
			}
			subForm = null;
		}
		handleListInput(44, 1);
		for (int i = 0; i < friendCompanies.size(); i++) {
			FriendCompany company = (FriendCompany)friendCompanies.elementAt(i);
			company.b.b();
		}
		// Alternates between the two hints every 40 frames.
		message = hintMessages[(frameCount / 40) % 2];
		boolean keepOpen;
		if (canvas.b(0x100000)) {
			selectedFriend = (FriendCompany)friendCompanies.elementAt(selectedIndex);
			FriendGameData data = selectedFriend.a;
			dirty = true;
			// The 3-gift limit is checked locally before asking. run() checks it again against the
			// server values.
			if (data.b() >= 3) {
				keepOpen = openSubForm(createMessage("不可以个有3个以上礼物\n的朋友送礼。"));
			} else {
				popup = createChoiceDialog(translateWith("要给<0>\n送出礼物吗?", data.c), "是　\t否　　", 0);
				popup.mode = 98;
				keepOpen = openSubForm(popup);
			}
		} else if (AppData.d(3)) {
			dirty = true;
			popup = createChoiceDialog(translate("下一次礼物机会要等到\n等级上升<0>之后。\n要中止吗？", 15), "是　\t否　　", 1);
			popup.mode = 99;
			keepOpen = openSubForm(popup);
		} else {
			keepOpen = true;
		}
		return keepOpen;
	}

	/**
	 * Form 153 setup. Copies the four notification settings from appData.bx.b[56..59] so edits
	 * stay local until "决定" is pressed.
	 */
	private void initCostSlots() {
		selectedIndex = 0;
		openPercent = 0;
		animTick = 0;
		costValues = new int[4];
		for (int i = 0; i < costValues.length; i++)
			costValues[i] = appData.bx.b[i + 56];
	}

	private boolean updateNotifyToggle() {
		boolean keepOpen = true;
		// Opens the panel over 3 ticks. animTick is clamped so openPercent stays at 100.
		openPercent = Graph.a(0, 100, 3, animTick, 80);
		appData.player.d.b();
		animTick++;
		if (animTick > 3)
			animTick = 3;
		if (canvas.b(0x100000)) {
			if (selectedIndex == 0) {
				// two touch ids per setting: even turns it on, odd turns it off
				int slot = toggleIndex / 2;
				// drawToggleRow registers touch id row * 2 + current side on the opposite half.
				// For row 2 with value 0 the id is 4, which gives slot 2 and value 1.
				int bitIndex = 1 - toggleIndex % 2;
				costValues[slot] = bitIndex;
			} else if (selectedIndex == 1000) {
				selectedIndex = 0;
				for (int i = 0; i < costValues.length; i++) {
					int value = costValues[i];
					// Only this branch writes the settings back and updates Notifier. Leaving with
					// the back key discards the edits.
					appData.bx.b[i + 56] = value;
					Notifier.a(i, value == 0);
				}
				keepOpen = closeForm();
			}
		} else if (AppData.d(3)) {
			keepOpen = closeForm();
		}
		return keepOpen;
	}

	/**
	 * Form 154 update. costValues holds the x offsets of the three panels. Phase 0 shows the
	 * streak bonuses and phase 1 shows the meeting, order and mail results.
	 */
	private boolean updateSlotAnim() {
		boolean keepOpen = true;
		if (phase == 0) {
			int count = costValues.length;
			for (int i = 0; i < count; i++) {
				// Each panel starts 10 ticks after the previous one. At animTick 25, panel 0 is
				// done, panel 1 is at tick 15 and panel 2 is at tick 5. The third panel finishes
				// near tick 30, so the 50-tick wait leaves a pause before input.
				int tick = animTick - i * 10;
				costValues[i] = Graph.a(240, 0, 10, tick, 80);
			}
			animTick++;
			if (animTick > 50) {
				animTick = 50;
				if (canvas.b(0x100000)) {
					if (selectedIndex == 0) {
						keepOpen = openSubForm(createSubForm(108));
					} else if (selectedIndex == 1) {
						// The second page appears only when updateFriendAction (actionType 4)
						// found points or mail to show.
						if (appData.player.ak) {
							// Resets every panel to offset 240 so the second page slides in from
							// the right like the first.
							animTick = 0;
							for (int i = 0; i < count; i++)
								costValues[i] = 240;
							phase = 1;
						} else {
							if (appData.player.k)
								appData.player.k = false;
							keepOpen = closeForm();
						}
					}
				}
			}
		} else if (phase == 1) {
			int count = costValues.length;
			for (int i = 0; i < count; i++) {
				int tick = animTick - i * 10;
				costValues[i] = Graph.a(240, 0, 10, tick, 80);
			}
			animTick++;
			if (animTick > 30) {
				animTick = 30;
				if (canvas.b(0x100000)) {
					if (selectedIndex == 0) {
						keepOpen = openSubForm(createSubForm(108));
					} else if (selectedIndex == 1) {
						if (appData.player.k)
							appData.player.k = false;
						keepOpen = closeForm();
					}
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Form 159 setup. Each of the 6 x 8 tiles gets row + col as its reveal order, which produces a
	 * diagonal wipe. The 232 x 168 snapshot is exactly 8 tiles of 29 by 6 tiles of 28.
	 */
	private void initMaxLevelPanel() {
		costValues = new int[6 * 8];
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 8; col++)
				costValues[row * 8 + col] = row + col;
		}
		createSnapshot(232, 168);
		Graphics drawCtx = snapshotGraphics;
		Lib.drawBorderedBox(drawCtx, 0, 0, 232, 168,
			Lib.makeColor(255, 255, 255),
			Lib.makeColor(61, 115, 18),
			Lib.makeColor(97, 202, 65),
			Lib.makeColor(63, 154, 32));
		Lib.drawGradientRect(drawCtx, 2, 7, 228, 42,
			Lib.makeColor(52, 121, 35),
			Lib.makeColor(49, 112, 31),
			2);
		drawCtx.setColor(AppData.c);
		Lib.drawTextLayoutWide(drawCtx, "等级到达最高!\n基础能力值获得加分！", 2, 7, 228, 42, 34, 7);
	}

	private void refreshCompanyList() {
		items.d();
		Vector companies = appData.companies;
		int count = companies.size();
		for (int i = 0; i < count; i++) {
			Company company = (Company)companies.elementAt(i);
			// Two passes keep list order within each group and place the companies where k() is
			// true after all the others. Only companies where n() is true are listed.
			if (company.n() && !company.k())
				items.a(company);
		}
		for (int i = 0; i < count; i++) {
			Company company = (Company)companies.elementAt(i);
			if (company.n() && company.k())
				items.a(company);
		}
	}

	/**
	 * Form 161 update. When a child form returns, the list and the staff counts are rebuilt
	 * because the contract may have changed both.
	 */
	private boolean handleCompanyClick() {
		if (subForm != null) {
			subForm = null;
			refreshCompanyList();
			refreshCompanyCosts();
		}
		int event = handleListInput(19, 2);
		// Scroll and selection events change the selected company, so the available-staff figures
		// are recomputed.
		if (BitUtil.a(event, 0x80000) || BitUtil.a(event, 0x20000))
			refreshCompanyCosts();
		if (canvas.b(0x100000)) {
			Company company = (Company)items.a(selectedIndex);
			if (!company.k()) {
				if (company.a() == 0) {
					int cost = company.g();
					// Both checks run before anything is spent, so a refusal leaves endurance and
					// staff untouched.
					if (!appData.player.b(cost)) {
						dirty = true;
						return openSubForm(createMessage("耐久值不够。"));
					}
					if (!company.m()) {
						dirty = true;
						return openSubForm(createMessage("需要职工不够。 "));
					}
					appData.player.c(cost);
					// Each row is {role, count}. The first count staff of that role are handed to
					// player.b.
					int[][] roleRequirements = company.o();
					for (int i = 0; i < roleRequirements.length; i++) {
						int role = roleRequirements[i][0];
						int need = roleRequirements[i][1];
						FastVector staffs = appData.player.L(role);
						for (int j = 0; j < need; j++) {
							Staff staff = (Staff)staffs.a(j);
							appData.player.b(staff);
						}
					}
					refreshCompanyCosts();
				} else if (company.a() == 1) {
					return true;
				}
				if (!company.l()) {
					appData.player.u.addElement(company);
					company.b = Player.Y().o;
				}
				company.j();
				onListChanged();
				subForm = createCompanyForm(company, appData.player.m(0));
				return openSubForm(subForm);
			}
		}
		boolean keepOpen;
		if (AppData.d(3)) {
			if (appData.player.F[3] == 2)
				appData.player.F[3] = 3;
			keepOpen = closeForm();
		} else {
			if (AppData.d(15))
				actionType = (actionType + 1) % 2;
			appData.resources.b[17].e();
			appData.resources.b[34].e();
			keepOpen = true;
		}
		return keepOpen;
	}

	/**
	 * Fills costValues[i] with the number of staff the player has for each required role, which
	 * drawCompanySelect shows as available/required. Past level 3 nothing is written, and the
	 * previous values stay.
	 */
	private void refreshCompanyCosts() {
		Company company = (Company)items.a(selectedIndex);
		int nextLevel = company.e() + 1;
		if (nextLevel <= 3) {
			int[][] roleRequirements = company.o();
			for (int i = 0; i < roleRequirements.length; i++)
				costValues[i] = appData.player.M(roleRequirements[i][0]);
		}
	}

	/**
	 * Form 162 setup. Two staff are placed at x = 1 and x = 65, and their animations alternate
	 * between 10 and 13.
	 */
	private boolean initRoomStaff() throws IOException {
		staffList = new Object[2];
		for (int i = 0; i < staffList.length; i++) {
			staffList[i] = room.o().J();
			Staff staff = (Staff)staffList[i];
			staff.e = i * 64 + 1;
			staff.f = 70.0F;
			staff.e(i % 2 == 0 ? 10 : 13);
		}
		setDisplayMode(1);
		paramValue = 0;
		flag = false;
		// Cleared here and set again only when the exchange finishes normally in
		// updateStaffExchange.
		appData.bT = false;
		return true;
	}

	private boolean updateStaffExchange() {
		boolean keepOpen = true;
		// While the touch is held, four animation steps run per frame to fast-forward.
		int repeat = canvas.a(0x100000) ? 4 : 1;
		for (int r = 0; r < repeat; r++) {
			if (phase == 0) {
				slideOffset = Graph.a(screen.u(), 0, 10, animTick, 80);
				animTick++;
				if (animTick > 10) {
					animTick = 0;
					for (int i = 0; i < staffList.length; i++) {
						Staff staff = (Staff)staffList[i];
						staff.e(i % 2 == 0 ? 27 : 28);
						staff.p = 0;
					}
					phase = 1;
				}
			} else if (phase == 1) {
				animTick++;
				if (animTick > 40) {
					animTick = 40;
					// flag makes appData.g(9) fire only once per form.
					if (!flag) {
						appData.g(9);
						flag = true;
					}
				}
				if (canvas.c(0x40000)) {
					selectedIndex = (selectedIndex + 1) % 2;
				} else if (canvas.c(0x10000)) {
					selectedIndex = (selectedIndex - 1 + 2) % 2;
				}
				if (canvas.b(0x100000)) {
					// A tap before tick 40 skips to the end of the wait and returns, so that frame
					// neither advances the staff nor exits. A later tap starts the slide-out.
					if (animTick < 40) {
						animTick = 40;
						return keepOpen;
					}
					if (animTick >= 40) {
						animTick = 0;
						phase = 2;
					}
				}
			} else if (phase == 2) {
				// Slides the room out to minus the screen width over 10 ticks.
				slideOffset = Graph.a(0, -screen.u(), 10, animTick, -80);
				animTick++;
				if (animTick > 10) {
					appData.bT = true;
					return closeForm();
				}
			}
			for (int i = 0; i < staffList.length; i++)
				((Staff)staffList[i]).i(1);
		}
		return keepOpen;
	}

	/**
	 * flags is a bitmask of the actionType values run() handles, executed lowest bit first. values
	 * goes to costValues for actionType 2 ({mode, friend id, record number}) and actionType 16
	 * ({list slot}).
	 */
	public static SubForm createTeamForm(int flags, int[] values) {
		SubForm form = createSubForm(146);
		form.paramValue = flags;
		form.costValues = values;
		return form;
	}

	public static SubForm createIdeaForm(IdeaData idea) {
		SubForm form = createSubForm(148);
		form.idea = idea;
		return form;
	}

	public static SubForm createCompanyForm(Company company, Room room) {
		SubForm form = createSubForm(162);
		form.company = company;
		form.room = room;
		return form;
	}

	public static SubForm createFriendForm(FriendCompany friendCompany, Friend friend) {
		SubForm form = createSubForm(143);
		form.selectedFriend = friendCompany;
		form.friend = friend;
		return form;
	}

	public static SubForm createReinforceForm(Reinforce reinforce) {
		SubForm form = createSubForm(151);
		form.reinforce = reinforce;
		return form;
	}

	public static SubForm createStaffForm(Staff staff, int[] values) {
		SubForm form = createSubForm(163);
		form.targetStaff = staff;
		form.costValues = values;
		return form;
	}

	/**
	 * Reads exactly the columns that queryRecords requests: s0, v0, v8, d0 and t_user.name. A new
	 * column must be added in both places.
	 */
	private static FriendGameData toFriendGameData(GameDataRecord record) {
		FriendGameData data = new FriendGameData();
		data.a = new ExInt(record.b());
		data.b = new ExInt(record.c());
		data.h = record.c("s0");
		data.c = Lib.maskBannedWords(record.c("t_user.name"));
		data.d = (int)record.b("v0");
		data.g = new ExInt((int)record.b("v8"));
		data.e = record.d("d0");
		return data;
	}

	private Vector<GameDataRecord> queryFriendRecords(GameDataRecord[] records) {
		return filterFriendRecords(records, -1);
	}

	/**
	 * Picks at most 3 candidates. It skips the player's own id, records whose v1 is below 2,
	 * excludeId (-1 excludes nothing), anyone already in the friend directory and anyone already
	 * in friendGameDataList.
	 */
	private Vector<GameDataRecord> filterFriendRecords(GameDataRecord[] records, int excludeId) {
		Vector<GameDataRecord> filtered = new Vector<GameDataRecord>();
		// A non-numeric id throws here. Inside run() that becomes networkState 3.
		int selfId = Integer.parseInt(RalrarexService.w().n());
		for (int i = 0; i < records.length; i++) {
			GameDataRecord record = records[i];
			int recordId = record.b();
			long status = record.b("v1");
			if (recordId == selfId || status < 2L || recordId == excludeId)
				continue;
			if (isFriendLogged(recordId))
				continue;
			if (hasFriendGameData(recordId))
				continue;
			filtered.add(record);
			if (filtered.size() >= 3)
				break;
		}
		return filtered;
	}

	private static void drawBonusPanel(Graphics g, int x, int y) {
		Lib.drawBorderedBox(g, x, y, 204, 44,
			Lib.makeColor(255, 248, 148),
			Lib.makeColor(255, 254, 245),
			Lib.makeColor(247, 255, 244),
			Lib.makeColor(108, 255, 3));
	}

	/**
	 * The highlight is drawn on the current side, and the touch region is placed on the other
	 * half. Only a tap on the unselected half registers. Its id, state * 2 + side, tells the
	 * handler both the row and the current value.
	 */
	private void drawToggleRow(Graphics g, String label, int y, int side, int state) {
		appData.resources.a(g, 25.0F, y, 195, 0);
		g.setColor(AppData.c);
		g.fillRect(27.0F, y + 2, 40.0F, 20.0F);
		g.setColor(AppData.b);
		g.drawStringAligned(label, 47.0F, y + 12, 34);
		appData.resources.a(g, side * 53 + 73, y + 2, 195, side + 1);
		GameView.a(g, 10, (1 - side) * 53 + 73, y + 2, 48, 20,
			(state * 2 + side) | 0x140000, TouchOption.a().a(0, 0, 0, 0));
	}

	/**
	 * Re-requests the chosen records with the columns toFriendGameData needs, keeping the same ids
	 * and record numbers.
	 */
	private static GameDataRecord[] queryRecords(Vector<GameDataRecord> source) {
		int count = source.size();
		GameDataRecord[] result = new GameDataRecord[count];
		for (int i = 0; i < count; i++) {
			GameDataRecord record = source.elementAt(i);
			GameDataRecord next = new GameDataRecord(record.b(), record.c());
			next.a("s0");
			next.a("v0");
			next.a("v8");
			next.a("d0");
			next.a("t_user.name");
			result[i] = next;
		}
		RalrarexService.w();
		return RalrarexService.a(result);
	}

	public static SubForm createStaffDetailForm(Staff staff) {
		SubForm form = createSubForm(159);
		form.targetStaff = staff;
		return form;
	}

	public static SubForm createActivityForm(int[] values) {
		SubForm form = createSubForm(144);
		form.costValues = values;
		return form;
	}

	private void drawAssistantCard(Graphics g, String title, int x, int y) {
		Lib.drawBorderedBox(g, x, y, 230, 65,
			Lib.makeColor(255, 173, 148),
			Lib.makeColor(255, 247, 245),
			Lib.makeColor(255, 247, 245),
			Lib.makeColor(255, 223, 3));
		g.setColorRgb(68, 68, 68);
		g.drawStringOutline(title, x + 115, y + 32, AppData.c, 34);
		appData.player.a(g, x + 23, y + 62);
		drawStatusIcon(g, x + 209, y + 62, 0, 0, 0);
	}

	public static SubForm createHelperForm(HelperData helper) {
		SubForm form = createSubForm(157);
		form.helper = helper;
		return form;
	}

	public static SubForm createConfirmForm(boolean showStreak) {
		SubForm form = createSubForm(154);
		form.flag = showStreak;
		return form;
	}

	/**
	 * Type 0 shows meeting help and type 1 shows completed outside orders. Any other type draws
	 * two empty lines.
	 */
	private void drawMeetingRow(Graphics g, int messageType, int x, int y) {
		Lib.drawBorderedBox(g, x, y, 204, 44,
			Lib.makeColor(255, 248, 148),
			Lib.makeColor(255, 254, 245),
			Lib.makeColor(247, 255, 244),
			Lib.makeColor(108, 255, 3));
		String primary = "";
		String secondary;
		if (messageType == 0) {
			primary = translate(" <0>次协助好友的会议！", appData.player.af);
			int current = appData.player.aB();
			int maxValue = Player.aD();
			secondary = translateWith("取得会议点数 <0> (max <1>)", current + "\t" + maxValue);
		} else if (messageType == 1) {
			primary = translate("完成  <0>件好友的外订委托！", appData.player.ag);
			int current = appData.player.aC();
			int maxValue = Player.aE();
			secondary = translateWith("取得会议点数 <0> (max <1>)", current + "\t" + maxValue);
		} else {
			secondary = "";
		}
		g.setColor(AppData.b);
		g.drawStringOutline(primary, x + 102, y + 12, AppData.c, 34);
		g.setColor(AppData.c);
		g.drawStringOutline(secondary, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
	}

	private void drawIdeaPanel(Graphics g) {
		AppData.a(g, 200, 187, openPercent, true);
		if (openPercent >= 100)
			g.restoreClip();
		idea.a(g, 84, 5);
		AppData.b(g, 100, 42, idea.n(), 0, 2);
		// Bobs between -5 and -4, changing every 10 frames.
		int arrowY = (frameCount / 10) % 2 - 5;
		if (openPercent >= 100) {
			appData.resources.a(g, 100.0F, arrowY, 182);
			if (idea.j()) {
				appData.resources.b(g, 118.0F, arrowY + 13, 164, 34);
			} else {
				AppData.a(g, "×" + idea.d(), 5, 118, arrowY + 14 - 5, 34);
			}
		}
		Lib.drawOutlineBox(g, 15, 55, 170, 69, Lib.makeColor(0, 10, 105), AppData.c);
		// flag (see initIdeaSlots) decides between the development toggle and the note that one
		// unlimited theme is needed.
		if (idea.c == 0) {
			g.setColor(AppData.b);
			Lib.drawTextLayoutWide(g,
				translateWith("要提议<co=5a65e3>题材</co> <co=725902><bo=fddeaf><0></bo></co>\n的企划书吗？", idea.b),
				15, 55, 170, 38, 34, 6);
			if (flag) {
				appData.resources.a(g, 25.0F, 95.0F, 195, 0);
				g.setColor(AppData.c);
				g.fillRect(27.0F, 97.0F, 40.0F, 20.0F);
				g.setColor(AppData.b);
				g.drawStringAligned("开发", 47.0F, 107.0F, 34);
				appData.resources.a(g, toggleIndex * 53 + 73, 97.0F, 195, toggleIndex + 1);
				GameView.a(g, 2, (1 - toggleIndex) * 53 + 73, 97, 48, 20,
					(1 - toggleIndex) | 0x140000,
					TouchOption.a().a(0, 0, 0, 0));
			} else {
				Lib.drawBoxWithColor(g, Lib.black, 15, 55, 170, 69);
				Lib.drawOutlineBox(g, 16, 91, 168, 31, AppData.c, Lib.makeColor(249, 206, 134));
				g.setColor(AppData.b);
				Lib.drawTextLayoutWide(g, "无限的题材设定\n需要1个。", 16, 91, 168, 31, 34, 2);
			}
		} else {
			g.setColorRgb(255, 249, 162);
			g.drawStringOutline(idea.b, 100.0F, 62.0F, Lib.makeColor(255, 142, 0), 2);
			if (idea.j != -1) {
				g.setColor(AppData.b);
				g.drawStringAligned(translateWith("擅长<0>", JobData.a[idea.j]), 100.0F, 84.0F, 2);
			}
			g.setColorRgb(186, 232, 255);
			g.drawLine(16.0F, 100.0F, 182.0F, 100.0F);
			g.setColor(AppData.b);
			g.drawString("技术秘诀", 20.0F, 106.0F);
			AppData.a(g, (long)idea.e(), 45, 85, 107, 4);
			g.drawString("难度", 114.0F, 106.0F);
			int diffW = AppData.a(g, (long)idea.o(), 8, 181, 109, 4);
			int dots = AppData.d(idea.o() / 200, 6);
			appData.resources.b(g, 181 - diffW + 3, 101.0F, 56, dots, 4);
		}
		String[] buttons = { "强化", "关闭" };
		// Centres the two 59-wide buttons on a 63 pitch inside the 200-wide panel: 100 - (2 * 63 -
		// 4) / 2 = 39, so the buttons sit at x 39 and 102.
		int btnStart = 100 - (buttons.length * 63 - 4) / 2;
		for (int i = 0; i < buttons.length; i++) {
			int bx = btnStart + i * 63;
			int sel = (i == selectedIndex) ? 1 : 0;
			appData.resources.a(g, bx, 125.0F, 153, sel);
			g.setColorRgb(0, 10, 105);
			g.drawStringOutline(buttons[i], bx + 29, 154.0F, AppData.c, 34);
			if (i == 0) {
				AppData.c(g, (long)paramValue, bx - 13, (frameCount / 10) % 2 + 123);
			}
			// Touch id 0x20000 | i sets selectedIndex. 0 is "强化" and 1 is "关闭" in
			// updateStrengthen.
			GameView.a(g, 10, bx, 125, 59, 59,
				0x20000 | i,
				TouchOption.a().a(0, 0, 0, 0));
		}
	}

	public static SubForm createStaffSelectForm(int floor) {
		SubForm form = createSubForm(164);
		form.paramValue = floor;
		return form;
	}

	private void drawItemEnhance(Graphics g) {
		AppData.a(g, 219);
		Lib.drawBorderedBox(g, -3, -3, 230, 57,
			Lib.makeColor(124, 93, 48),
			Lib.makeColor(222, 247, 255),
			Lib.makeColor(255, 172, 129),
			Lib.makeColor(255, 215, 130));
		idea.a(g, 45, 1, 2);
		String prompt = translateWith("<0>\n请选择\n要强化的道具。", idea.b);
		g.setColor(AppData.b);
		Lib.drawTextLayoutWide(g, prompt, 83, -3, 144, 57, 32, 5);
		appData.b(g, 224);
		// For form 149, 3 rows give 3 * 40 - 8 = 112 pixels.
		int gridHeight = visibleRows * 40 - 8;
		AppData.a(g, 211, 65, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
		g.clipScaled(0.0F, 62.0F, 224.0F, gridHeight + 14);
		beginListArea(g, 21, 65, columns * 37 - 4, gridHeight);
		for (int i = itemCount - 1; i >= 0; i--) {
			// Draws only the visible rows plus one row of margin on each side.
			if (i / columns < scrollRow - 1 || i / columns > scrollRow + visibleRows)
				continue;
			int slotX = 21 + (i % columns) * 37;
			int slotY = 65 + (i / columns) * 40 + scrollOffset;
			drawSlot(g, slotX, slotY, i == selectedIndex);
			ItemData item = (ItemData)items.a(i);
			item.a(g, slotX - 2, slotY - 2);
			if (selectableCount > 0 && i == selectedIndex) {
				slotX = 21 + (selectedIndex % columns) * 37;
				slotY = 65 + (selectedIndex / columns) * 40 + scrollOffset;
				drawCursor(g, slotX - 2, slotY - 2, 36, 35);
			}
			addGridTouch(g, slotX, slotY, 33, 32, 65, gridHeight, i, 1);
		}
		g.restoreClip();
		Lib.drawBorderedBox(g, -3, 180, 230, 39,
			Lib.makeColor(124, 93, 48),
			Lib.makeColor(222, 247, 255),
			Lib.makeColor(255, 172, 129),
			Lib.makeColor(255, 215, 130));
		if (!items.b()) {
			ItemData item = (ItemData)items.a(selectedIndex);
			g.setColorRgb(255, 244, 177);
			g.drawStringOutline(item.d, 112.0F, 185.0F, Lib.makeColor(255, 165, 33), 2);
			g.setColor(AppData.b);
			int labelWidth = g.getDefaultFont().a("效果:");
			g.drawString("效果:", 12.0F, 202.0F);
			g.drawString(item.n(), labelWidth + 12 + 2, 202.0F);
			g.drawStringAligned("基础概率:", 190.0F, 202.0F, 4);
			g.drawStringAligned(translate("<0>％", item.v), 216.0F, 202.0F, 4);
		}
	}

	private void drawTeamEnhance(Graphics g) {
		AppData.g(g, 228, 203, 0, viewHeight);
		AppData.a(g, 228, 203, openPercent, false);
		g.setColor(AppData.c);
		g.drawStringAligned("选择强化点子的队伍", 114.0F, 8.0F, 2);
		g.resetClipState();
		for (int i = 0; i < 5; i++) {
			int row = i * 31 + 26;
			// Clips to the share of the panel that is open. The clip is set again after the member
			// strip because that strip replaces it.
			g.clipScaled(0.0F, 0.0F, openPercent * 228 / 100, openPercent * 203 / 100);
			g.drawImage(appData.resources.a[25], 30.0F, row);
			Room room = appData.player.m(i);
			int roomCount = appData.player.q();
			boolean empty = (room == null);
			// A floor that exists within the built count but has no members is labelled as an
			// empty room.
			boolean busy = (room != null) && (i < roomCount) && (room.i() <= 0);
			boolean planning = (room != null) && room.J();
			boolean building = (room != null) && room.I();
			boolean enhancing = (room != null) && room.K();
			if (empty) {
				g.setColor(AppData.c);
				g.drawStringAligned(translate("没有<0>层", i + 1), 114.0F, row + 7, 2);
			} else if (busy) {
				g.setColor(AppData.c);
				g.drawStringAligned(translate("<0>层是空房间", i + 1), 114.0F, row + 7, 2);
			} else {
				g.restoreClip();
				int memberCount = staffIds[i].length;
				int groupWidth = memberCount * 8;
				g.clipScaled(groupWidth / 2 + 80 - (memberCount + 1) * 8 + 4, row + 8, groupWidth + 8, 16.0F);
				for (int j = 0; j < memberCount; j++) {
					Staff.a(g, groupWidth / 2 + 80 - (memberCount - j) * 8 + 4, row + 8 + 21, 10, staffIds[i][j], 0);
				}
				g.restoreClip();
				g.clipScaled(0.0F, 0.0F, openPercent * 228 / 100, openPercent * 203 / 100);
				AppData.b(g, (long)(i + 1), 8, 128, row + 10, 4, 1);
				appData.resources.a(g, 128.0F, row + 10, 58);
				appData.resources.a(g, 133.0F, row + 10, 57);
				appData.resources.a(g, 147.0F, row + 8, 84);
				AppData.d(g, 49, 166, row + 8, appData.player.m(i).z());
			}
			if (empty || busy || planning || building || enhancing) {
				Lib.drawBoxWithColor(g, Lib.black, 30, row, 168, 27);
				if (planning || building || enhancing) {
					String issueText = "";
					if (planning) {
						issueText = "企划中";
					} else if (building) {
						issueText = "平台开发中";
					} else if (enhancing) {
						issueText = "点子强化中";
					}
					g.setColor(AppData.c);
					g.drawStringOutline(issueText, 114.0F, row + 7, Lib.makeColor(89, 105, 147), 2);
				}
			}
			GameView.a(g, 10, 30, row, 169, 27,
				0x20000 | i,
				TouchOption.a(16).a(0, 0, 0, 0));
		}
		g.setColor(AppData.c);
		g.drawString("成功几率", 73.0F, 185.0F);
		g.drawStringAligned(translate("<0>%", enhanceItem.v), 152.0F, 185.0F, 4);
		// costValues holds Player.p(floor) for each floor, filled in initRoomTeams.
		g.drawStringAligned(translate("+<0>％", costValues[selectedIndex]), 194.0F, 185.0F, 4);
		drawRowCursor(g, selectedIndex * 31 + 26);
		g.resetClipState();
	}

	private static boolean isFriendLogged(int targetId) {
		boolean found = false;
		MyFriend friendDirectory = MyFriend.a();
		Vector friendList = friendDirectory.p;
		for (int i = 0; i < friendList.size(); i++) {
			Friend friend = (Friend)friendList.elementAt(i);
			if (friend.a.a("" + targetId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void drawEnhanceStart(Graphics g) {
		AppData.g(g, 230, 162, 0, viewHeight);
		AppData.e(g, 0, 0, 230, 23);
		g.setColor(AppData.c);
		g.drawStringAligned("强化开始", 115.0F, 11.0F, 34);
		scrollPanel.a(g, 5.0F, 27.0F, 0);
		for (int i = 0; i < staffList.length; i++)
			((Staff)staffList[i]).a(g);
		if (frameCount > 40)
			drawBalloon(g, "努力吧!", 139, (frameCount / 10) % 2 + 78, -10, 2, 0, 52);
		AppData.e(g, 0, 113, 230, 49);
		g.setColor(AppData.c);
		g.clipScaled(0.0F, 113.0F, 230.0F, paramValue);
		Lib.drawTextLayoutWide(g, message, 0, 113, 230, 49, 34, 10);
		g.restoreClip();
		if (animTick >= 40) {
			appData.resources.a(g, 218.0F, 153.0F, 137);
			GameView.e(2);
		}
	}

	private void drawEnhanceResult(Graphics g) {
		if (phase == 0) {
			int xShift = Graph.a(viewWidth, 0, 10, animTick, 80);
			int yShift = Graph.a(0, viewWidth, 10, animTick, 80);
			int hold = Graph.a(0, 61, 10, animTick, 80);
			AppData.g(g, viewWidth, hold, 0, viewHeight);
			Lib.setAlpha(g, 192);
			g.setColorRgb(87, 163, 89);
			g.drawLine(xShift, 0.0F, viewWidth, 0.0F);
			g.drawLine(xShift, hold + 0 - 1, viewWidth, hold + 0 - 1);
			Lib.drawGradientRect(g, xShift, 1, yShift, hold - 2,
				Lib.makeColor(214, 218, 178),
				Lib.makeColor(113, 215, 120),
				2);
			Lib.restoreGraphics(g);
			if (animTick > 10) {
				int cta = animTick - 10;
				int cx = Graph.a(viewWidth + yShift / 2, yShift / 2, 10, cta, 80);
				Font font = g.getDefaultFont();
				int originalSize = font.c();
				Lib.setFontSize(g, font, 24);
				g.setColorRgb(Graph.a(255, 221, 10, cta, 80),
					Graph.a(255, 230, 10, cta, 80),
					Graph.a(255, 190, 10, cta, 80));
				int border = Graph.a(255, 30, 10, cta, 80);
				int grey = Graph.a(255, 30, 10, cta, 80);
				int alpha = Graph.a(255, 30, 10, cta, 80);
				g.drawStringOutline("点子强化结束!!", cx, hold / 2 + 0, Lib.makeColor(border, grey, alpha), 34);
				Lib.setFontSize(g, font, originalSize);
			}
			GameView.e(2);
		} else if (phase == 1) {
			AppData.g(g, 230, 192, 0, viewHeight);
			AppData.e(g, 0, 0, 230, 31);
			g.setColor(AppData.c);
			g.drawStringAligned(translateWith("<0>的强化", reinforce.c.b), 115.0F, 15.0F, 34);
			// Only a failed result is inverted. A success keeps redrawing the snapshot every
			// frame.
			if (animTick >= 60 && !reinforce.e()) {
				if (animTick == 60) {
					((Bitmap)snapshot.a()).getPixels(costValues, 0, 220, 0, 0, 220, 80);
				} else {
					Bitmap bitmap = (Bitmap)snapshot.a();
					// Reaches 100 at tick 70, where updateReinforceAnim clamps the counter.
					int progress = (animTick - 60) * 100 / 10;
					// blend each pixel of the failed result towards its inverted colour
					for (int i = 0; i < costValues.length; i++) {
						int value = costValues[i];
						int red = value >> 16 & 255;
						int green = value >> 8 & 255;
						int blue = value >> 0 & 255;
						// At progress 0 a channel stays as it is, and at 100 it becomes 255 minus
						// itself. For red 40 at progress 50: 40 + 175 * 50 / 100 = 127.
						red = red + (255 - red - red) * progress / 100;
						green = green + (255 - green - green) * progress / 100;
						blue = blue + (255 - blue - blue) * progress / 100;
						// The alpha is forced to 0xFF so the blended pixels stay opaque.
						pixelBuffer[i] = -16777216 | (red << 16) | (green << 8) | blue;
					}
					bitmap.setPixels(pixelBuffer, 0, 220, 0, 0, 220, 80);
				}
			} else {
				Graphics work = snapshotGraphics;
				scrollPanel.a(work, 0.0F, 0.0F, 0);
				scrollPanel.b(work, 110.0F, 40.0F, 2, 34);
				int highlight = 0;
				// phase is always 1 in this branch, so the highlight switches on after tick 20.
				if (phase == 1 && animTick > 20) {
					highlight = 2;
				}
				reinforce.c.a(work, 94, 16, highlight);
				work.clipScaled(0.0F, 2.0F, 220.0F, 76.0F);
				Font font = work.getDefaultFont();
				int originalSize = font.c();
				Lib.setFontSize(work, font, 22);
				if (reinforce.e()) {
					int shift = Graph.a(-30, 0, 20, animTick, 0);
					work.setColor(AppData.c);
					work.drawStringOutline("大成功!!", 110.0F, shift + 4, Lib.makeColor(255, 139, 35), 2);
				} else {
					int shift = Graph.a(-30, 0, 20, animTick, 0);
					work.setColorRgb(30, 137, 229);
					work.drawStringOutline("失败…", 110.0F, shift + 4, Lib.makeColor(180, 214, 246), 2);
				}
				Lib.setFontSize(work, font, originalSize);
				work.restoreClip();
				for (int i = 0; i < items.f(); i++)
					((Staff)items.a(i)).a(work, 0, 0);
			}
			g.drawImage(snapshot, 4.0F, 36.0F);
			AppData.e(g, 0, 123, 230, 41);
			// The text area is revealed downward from tick 20 to tick 40, up to 37 pixels.
			g.clipScaled(2.0F, 125.0F, 226.0F, Graph.a(0, 37, 20, animTick - 20, 0));
			g.setColor(AppData.c);
			Lib.drawTextLayoutWide(g, reinforce.f(), 0, 123, 230, 41, 34, 5);
			g.restoreClip();
			drawButton(g, "了解", 115, 165, 90, 0, false);
		}
	}

	private void drawGiftFriendList(Graphics g) {
		AppData.g(g, 235, 238, 0, viewHeight);
		AppData.e(g, 0, 15, 235, 223);
		g.setColorRgb(0, 140, 217);
		g.fillRect(6.0F, 23.0F, 223.0F, 207.0F);
		AppData.a(g, 3, 0, 229, 27, 0);
		g.setColor(AppData.c);
		g.drawStringAligned("选择送礼的好友", 117.0F, 13.0F, 34);
		int gridHeight = visibleRows * 45 - 1;
		AppData.a(g, 222, 28, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
		g.clipScaled(-3.0F, 28.0F, 223.0F, gridHeight);
		beginListArea(g, 12, 28, 208, gridHeight);
		for (int i = 0; i < itemCount; i++) {
			FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
			int y = scrollOffset + (i * 45 + 28);
			Avatar avatar = friendCompany.b;
			MailForm.c.a(g, 12.0F, y, 0, friendCompany.d ? 1 : 0);
			avatar.k = 0;
			avatar.j = 0;
			avatar.a(g, 33, y + 38);
			g.setColor(AppData.b);
			g.drawStringOutline(translate("Lv<0>", avatar.a(0)), 34.0F, y + 2 + 2, Lib.makeColor(202, 226, 255), 2);
			g.setColorRgb(252, 231, 0);
			g.clipScaled(Avatar.e[avatar.t()], 57.0F, y + 8, Lib.makeColor(134, 69, 0));
			if (friendCompany.d)
				MailForm.c.a(g, 1.0F, y + 31, 4, 0);
			g.setColorRgb(0, 138, 255);
			g.drawStringAligned("礼物数", 182.0F, y + 9, 4);
			// errorFlag shows "-" because the counts could not be refreshed.
			String giftLabel = translateWith("<0>/<1>", (errorFlag ? "-" : "" + friendCompany.a.b()) + "\t3");
			AppData.a(g, giftLabel, 12, 217, y + 9, 4);
			g.setColor(AppData.b);
			g.drawStringAligned(friendCompany.a.c, 217.0F, y + 29, 4);
			// Every row stays selectable here. handleGiftResult refuses friends with 3 or more
			// gifts after the tap.
			addRowTouch(g, 12, y, 208, 44, 28, gridHeight, i);
		}
		if (itemCount <= 0) {
			g.setColor(AppData.c);
			g.drawStringAligned("没有好友", 116.0F, gridHeight / 2 + 28, 34);
		}
		g.restoreClip();
		AppData.a(g, 3, 208, 229, 27, 0);
		g.setColor(AppData.c);
		g.drawStringAligned(message, 117.0F, 221.0F, 34);
	}

	private boolean hasFriendGameData(int targetId) {
		boolean found = false;
		Vector entries = appData.friendGameDataList;
		for (int i = 0; i < entries.size(); i++) {
			FriendGameData data = (FriendGameData)entries.elementAt(i);
			if (data.a.a() != targetId)
				continue;
			found = true;
			break;
		}
		return found;
	}

	public static SubForm createFriendRefreshForm() {
		SubForm form = createSubForm(165);
		form.actionType = 0;
		form.message = null;
		return form;
	}

	/**
	 * Row i uses costValues[i] as its side and i as its state, so the touch ids are i * 2 + value.
	 */
	private void drawNoticeSettings(Graphics g) {
		AppData.d(g, 200, 152, openPercent);
		for (int i = 0; i < 4; i++)
			drawToggleRow(g, statLabels[i], i * 27 + 9, costValues[i], i);
		drawButton(g, "决定", 100, 116, 90, 1000, true);
		appData.player.a(g, 22, 146);
		drawStatusIcon(g, 187, 146, 0, 0, 0);
		g.restoreClip();
		g.drawImage(appData.resources.a[25], 16.0F, -19.0F);
		g.setColor(AppData.c);
		g.drawStringAligned("通知设定", 100.0F, -6.0F, 34);
	}

	public static SubForm createFriendSearchForm() {
		SubForm form = createSubForm(165);
		form.actionType = 1;
		return form;
	}

	private void drawLevelBonus(Graphics g) {
		AppData.g(g, 232, 168, 0, viewHeight);
		// Tile (row, col) starts at frame (row + col) * 2. It shows at alpha 85 for 3 frames and
		// then fully. The last tile (5, 7) starts at 24 and is opaque at 27, before revealTick
		// reaches 31.
		if (revealTick < 31) {
			for (int row = 0; row < 6; row++) {
				for (int col = 0; col < 8; col++) {
					int tick = frameCount - costValues[row * 8 + col] * 2;
					int alpha = tick < 0 ? 0
						: (tick < 3 ? 85 : 255);
					if (alpha > 0 && alpha < 255)
						Lib.setAlpha(g, alpha);
					if (alpha > 0) {
						g.drawImageRegion(snapshot, col * 29, row * 28, col * 29, row * 28, 29, 28);
					}
					if (alpha > 0 && alpha < 255)
						Lib.restoreGraphics(g);
				}
			}
		} else {
			g.drawImage(snapshot, 0.0F, 0.0F);
			for (int row = 0; row < 6; row++) {
				// The rows fade and drop in 10 ticks apart. Row 5 starts at 50 and finishes at 55,
				// before animTick stops at 60.
				int tick = animTick - row * 10;
				int alpha = Graph.a(0, 255, 5, tick, 80);
				int y = row * 19 + 55 + Graph.a(-15, 0, 5, tick, 80);
				if (alpha > 0 && alpha < 255)
					Lib.setAlpha(g, alpha);
				if (alpha > 0) {
					if (row != 5)
						appData.resources.a(g, 38.0F, y, 23, row);
					if (row == 5)
						appData.resources.a(g, 56.0F, y + 3, 84);
					else
						appData.resources.a(g, 55.0F, y, 24, row);
					// Shows each value minus its gain. The "+gain" that counts up below adds the
					// gain back.
					AppData.a(g, (long)(targetStaff.f(row) - targetStaff.y().a(row)), 12, 127, y + 3, 0, 4);
				}
				if (alpha > 0 && alpha < 255)
					Lib.restoreGraphics(g);
				// Uses countTick, which advances only after animTick has reached 60. The gains
				// therefore count up after every row is shown.
				tick = countTick - row * 10;
				if (tick >= 0) {
					int gain = Graph.a(0, targetStaff.y().a(row), 10, tick, 80);
					if (gain > 0)
						AppData.a(g, "+" + gain, 45, 193, y + 3, 4);
				}
			}
			if (countTick >= 60) {
				appData.resources.a(g, 221.0F, 160.0F, 137);
				GameView.e(2);
			}
		}
	}

	/**
	 * Form 142 setup. A copy of the friend company list gets the player's own entry appended last.
	 * costValues[i] holds the slot index that draw and update look up in player.V.
	 */
	private void initCompanyListForFriends() {
		selectedFriend = null;
		FriendCompany self = new FriendCompany();
		self.b = appData.player.d;
		// self.d is false, so the loop below never reads self.a, which is null.
		self.a = null;
		self.d = false;
		friendCompanies = (Vector)appData.friendCompanyList.clone();
		friendCompanies.addElement(self);
		int size = friendCompanies.size();
		costValues = new int[size];
		for (int i = 0; i < size; i++) {
			FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
			if (friendCompany != null) {
				friendCompany.b.c();
				if (friendCompany.d)
					costValues[i] = AppData.n(friendCompany.a.a.a());
			}
		}
		itemCount = size;
		selectableCount = itemCount;
		columns = 1;
		visibleRows = 4;
		MailForm.f();
	}

	private void drawCompanySelect(Graphics g) {
		appData.ui.b(g);
		g.setTranslation(0, 0);
		int screenWidth = screen.u();
		screen.v();
		drawBackground(g);
		AppData.c(g, 240, 237);
		g.setTranslation(g.getTranslateX(), g.getTranslateY() - 1);
		appData.resources.a(g, 6.0F, 15.0F, 48);
		AppData.b(g, "取得参加企业", 14, 29, 32, AppData.c, AppData.b);
		g.setColor(AppData.c);
		g.drawString("合计", 121.0F, 24.0F);
		g.drawStringAligned(translateWith("<0>人", AppData.a(Player.Y().j())), 229.0F, 24.0F, 4);
		appData.b(g, screenWidth);
		AppData.a(g, 12, 46, 216, 152, 0);
		g.setColor(AppData.c);
		g.drawStringAligned("参加企业", 88.0F, 53.0F, 2);
		if (actionType == 1) {
			g.drawStringAligned("亲密", 159.0F, 53.0F, 2);
			g.drawStringAligned("费用", 208.0F, 53.0F, 2);
		} else if (actionType == 0) {
			g.drawStringAligned("粉丝数", 175.0F, 53.0F, 2);
		}
		AppData.a(g, 230, 46, 152, items.f(), visibleRows, scrollRow, scrollBarState);
		// With 6 rows: 6 * 19 + 5 * 2 = 124 pixels, and the row pitch is 21.
		int innerHeight = visibleRows * 19 + (visibleRows - 1) * 2;
		g.clipScaled(0.0F, 65.0F, screenWidth, innerHeight + 5);
		beginListArea(g, 20, 68, 202, innerHeight);
		for (int i = 0; i < itemCount; i++) {
			if (i < scrollRow - 1 || i > scrollRow + visibleRows + 1)
				continue;
			int y = i * 21 + 68 + scrollOffset;
			Company company = (Company)items.a(i);
			drawCompanyRow(g, company, actionType, y);
			addGridTouch(g, 20, y, 202, 19, 68, innerHeight, i, 17);
		}
		drawCursor(g, 18, selectedIndex * 21 + 66 + scrollOffset, 204, 21);
		g.restoreClip();
		AppData.e(g, 12, 199, 216, 55);
		Company selectedCompany = (Company)items.a(selectedIndex);
		if (selectedCompany.a() == 0) {
			g.setColor(AppData.c);
			g.drawStringAligned("合同所需人才(控室)", 120.0F, 204.0F, 2);
			if (selectedCompany.e() + 1 <= 3) {
				int[][] needs = selectedCompany.o();
				for (int i = 0; i < needs.length; i++) {
					int x = i * 69 + 16;
					StaffData staffData = (StaffData)dataManager.g[needs[i][0]];
					int available = costValues[i];
					int required = needs[i][1];
					g.setColor(AppData.c);
					g.drawFrameInset(x, 218.0F, 70.0F, 33.0F);
					Lib.drawGradientRect(g, x + 1, 219, 25, 31, Lib.makeColor(255, 255, 255), Lib.makeColor(153, 185, 237), 2);
					Seb idleSeb = appData.sebs.b[10];
					Staff.a(g, x + 13, 246, 10, staffData.o, frameCount % idleSeb.d());
					g.setColorRgb(0, 177, 190);
					g.fillRect(x + 26, 219.0F, 43.0F, 17.0F);
					g.setColor(AppData.c);
					g.drawStringAligned(translateWith("<0>/<1>人", available + "\t" + required), x + 26 + 42, 223.0F, 4);
					Lib.drawGradientRect(g, x + 26, 236, 43, 14, Lib.makeColor(190, 228, 252), Lib.makeColor(121, 196, 247), 2);
					g.setColor(AppData.b);
					g.drawStringAligned(staffData.b, x + 26 + 21, 237.0F, 2);
					// Dims the role box when the player has fewer staff of that role than the
					// contract needs.
					if (available < required) {
						Lib.drawBoxWithColor(g, Lib.black, x + 1, 219, 68, 31);
					}
				}
			}
		} else if (selectedCompany.a() == 1) {
			g.setColor(AppData.c);
			Lib.drawTextLayoutWide(g, "进行外订的委托，\n好友亲密度就会提升。", 12, 199, 216, 55, 34, 10);
		}
	}

	/**
	 * Turns each set bit of paramValue into one list entry in ascending bit order.
	 * updateFriendAction runs them one at a time.
	 */
	private void initFlagItems() {
		items = new FastVector();
		for (int i = 0; i < flagBits.length; i++) {
			if (BitUtil.a(paramValue, flagBits[i])) {
				Integer flagValue = new Integer(flagBits[i]);
				items.a(flagValue);
			}
		}
		selectedIndex = 0;
		phase = 0;
	}

	private void drawStaffTraining(Graphics g) {
		AppData.g(g, 155, 82, 0, viewHeight);
		Lib.drawBorderedBox(g, 0, 0, 155, 82,
			Lib.makeColor(235, 255, 210),
			Lib.makeColor(111, 183, 0),
			Lib.makeColor(235, 255, 210),
			Lib.makeColor(186, 255, 102));
		for (int i = 0; i < items.f(); i++) {
			ItemData item = (ItemData)items.a(i);
			int x = i * 36 + 25;
			drawItemSlot(g, x, 6, false, false);
			item.a(g, x - 2, 4);
			drawItemCount(g, x + 2, 31, item.e);
			if (targetStaff.o(i)) {
				if (item.o == costValues[i]) {
					// Each matching item flashes 15 ticks after the previous one.
					int effectTick = animTick - i * 15;
					int glow = Graph.a(0, 255, 15, effectTick, -100);
					Lib.setAlpha(g, glow);
					if (glow > 0) {
						int scale = Graph.a(300, 100, 15, effectTick, -100);
						// Scale goes from 300 to 100 percent. The drawn size goes from 51 x 54
						// down to 17 x 18.
						int halfLength = scale * 17 / 100;
						int halfHeight = scale * 18 / 100;
						AppData.a(
							g,
							x + 17 - halfLength / 2 + 8,
							21 - halfHeight / 2 + 9,
							appData.resources.b[93],
							0,
							halfLength,
							halfHeight
						);
					}
					Lib.restoreGraphics(g);
				} else {
					appData.resources.a(g, x + 17, 21.0F, 93);
				}
			} else {
				Lib.drawBoxWithColor(g, Lib.black, x, 6, 33, 32);
			}
		}
		g.setColorRgb(73, 73, 73);
		g.drawStringAligned("投入结束", 77.0F, 45.0F, 2);
		String hint = targetStaff.U()
			? "可以进化!"
			: translate("还差<0>个就可进化!", 3 - targetStaff.V());
		g.drawStringAligned(hint, 77.0F, 63.0F, 2);
		if (animTick >= 45) {
			appData.resources.a(g, 144.0F, 74.0F, 137);
			GameView.e(2);
		}
	}

	private void drawSkillConfirm(Graphics g) {
		AppData.a(g, 197);
		AppData.e(g, -3, -3, 230, 39);
		appData.resources.a(g, 22.0F, 12.0F, 133, paramValue);
		g.setColor(AppData.c);
		g.drawStringAligned("技能确认", 112.0F, 16.0F, 34);
		scrollList.a(g, 213, 37);
		scrollList.b(g, 5, 37, 206);
		scrollList.a(g, 5, 37, 206);
		int rowHeight = scrollList.d();
		int visibleH = scrollList.e();
		for (int i = 0; i < items.f(); i++) {
			int y = rowHeight * i + 37 + scrollList.f();
			if (y + rowHeight < 37 || y > visibleH + 37)
				continue;
			Staff staff = (Staff)items.a(i);
			Lib.drawOutlineBox(g, 5, y, 206, 26, Lib.makeColor(198, 219, 222), Lib.makeColor(231, 251, 255));
			appData.resources.a(g, 14.0F, y + 12, 79, staff.r());
			Staff.a(g, 30, y + 23, 10, staff.c.o, animTick);
			g.setColor(AppData.b);
			g.drawStringAligned(staff.am().a, 54.0F, y + 13, 32);
			scrollList.a(g, 5, y, 206, 37, i);
		}
		ScrollList.a(g);
		if (items.b()) {
			g.setColor(AppData.c);
			g.drawStringOutline("没有员工", 112.0F, 98.0F, AppData.b, 34);
		}
		drawFooter(g);
		g.setColor(AppData.b);
		g.drawStringAligned("体力确认", 112.0F, 215.0F, 34);
	}

	/**
	 * Form 146 update. Phase 0 starts run() for the next bit in items. Phase 1 waits until run()
	 * clears workerThread, then applies that action's local follow-up and moves to the next bit.
	 */
	private boolean updateFriendAction() {
		boolean keepOpen = true;
		if (phase == 0) {
			if (Lib.isValidIndex(items, selectedIndex)) {
				actionType = (Integer)items.a(selectedIndex);
				workerThread = new Thread(this);
				workerThread.start();
				phase = 1;
			} else {
				result = 0;
				// Result 0 means every requested action completed.
				keepOpen = closeForm();
			}
		} else if (phase == 1 && workerThread == null) {
			// networkState is set by run(): 2 finished, 3 failed
			if (networkState == 3) {
				// Result 1 reports the failure to the caller, and the remaining actions are
				// dropped.
				result = 1;
				closeForm();
				keepOpen = openSubForm(SubForm.createErrorForm(errorMessage));
			} else if (networkState == 2) {
				selectedIndex++;
				phase = 0;
				if (actionType == 1) {
					Vector gameDataList = appData.friendGameDataList;
					Vector companyList = appData.friendCompanyList;
					int i;
					// Removes null entries in place. The i-- stops the next entry from being
					// skipped after the shift. data.a(true) in run() may add nulls to the company
					// list.
					for (i = 0; i < gameDataList.size(); i++) {
						FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
						if (data == null) {
							gameDataList.remove(i);
							i--;
						}
					}
					for (i = 0; i < companyList.size(); i++) {
						FriendCompany company = (FriendCompany)companyList.elementAt(i);
						if (company == null) {
							companyList.remove(i);
							i--;
						}
					}
					Vector companies = appData.companies;
					for (i = 0; i < companies.size(); i++) {
						Company company = (Company)companies.elementAt(i);
						int companyId = company.b();
						if (company.a() == 1) {
							for (int j = 0; j < gameDataList.size(); j++) {
								FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
								String debugMsg = "friendGameData.friendId_.get() = " + data.a.a();
								Log.a();
								if (data.a.a() == companyId) {
									company.a(data);
									Log.a();
									break;
								}
							}
						}
					}
					MyFriend friendDirectory = MyFriend.a();
					Vector friends = friendDirectory.p;
					for (i = 0; i < companies.size(); i++) {
						Company company = (Company)companies.elementAt(i);
						if (company.a() == 1) {
							boolean found = false;
							for (int j = 0; j < friends.size(); j++) {
								Friend friend = (Friend)friends.elementAt(j);
								if (Integer.valueOf(friend.a.toString()).intValue() == company.b()) {
									found = true;
									break;
								}
							}
							// Drops type 1 companies whose friend is no longer in the directory.
							if (!found) {
								companies.removeElementAt(i);
								i--;
							}
						}
					}
					for (i = 0; i < friends.size(); i++) {
						Friend friend = (Friend)friends.elementAt(i);
						int friendId = Integer.valueOf(friend.a.toString()).intValue();
						boolean refreshed = false;
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							if (data.a.a() == friendId) {
								refreshed = true;
								break;
							}
						}
						// Makes sure every directory friend with fresh game data has an entry in
						// appData.
						if (refreshed && appData.p(friendId) == null)
							appData.o(friendId);
					}
					// Stores the time of this refresh, which run() compares on the next actionType
					// 1 to decide whether to search again.
					appData.player.aa.a(AppData.T());
				} else if (actionType == 4) {
					int totalPoints = appData.player.aB() + appData.player.aC();
					boolean needSave = false;
					// Only non-zero points are credited. Setting ak is what makes form 154 show
					// its second page.
					if (totalPoints > 0) {
						appData.player.a(totalPoints, false);
						needSave = true;
					}
					MailManager mailManager = MailManager.a();
					if (mailManager.g()) {
						appData.player.ah = mailManager.c(0);
						needSave = true;
					}
					if (needSave) {
						appData.y();
						appData.player.ak = true;
					}
				} else if (actionType == 2) {
					// Mode 3 is the gift send. flag is set by run() when the friend's slots were
					// full, and then the local follow-up is skipped.
					if (costValues[0] == 3 && !flag)
						appData.player.aI();
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Asks for candidates whose level is within 5 of the player's level. Level 20 gives 15 to 25.
	 */
	private GameDataRecord[] queryNearbyRecords() throws IOException {
		int level = appData.player.d.a(0);
		RalrarexService.w();
		String columns = "friendid, number, s0, v0, v1, v8";
		String conditions = "pid=99, ban=0, is_alive=1, reg_friend=1, d0=1";
		String orderBy = "v0";
		int minLevel = level - 5;
		int maxLevel = level + 5;
		String windowSpec = "5,5";
		return RalrarexService.a(columns, conditions, orderBy, level, minLevel, maxLevel, windowSpec);
	}

	private void initIdeaSlots() {
		toggleIndex = idea.x ? 0 : 1;
		FastVector ideaList = appData.a(0, false);
		int enhancedCount = 0;
		for (int i = 0; i < ideaList.f(); i++) {
			IdeaData data = (IdeaData)ideaList.a(i);
			if (data.x && data.j())
				enhancedCount++;
		}
		// When idea.j() is false, flag is true. When it is true, flag is false only if no idea
		// qualifies, or exactly one qualifies and it is this one with x set. Two qualifying ideas
		// give true.
		flag = !((enhancedCount <= 1 || !idea.j())
			&& (enhancedCount != 1 || !idea.j() || idea.x)
			&& idea.j());
		// Sums the owned count of every item with flag 0x100. updateStrengthen refuses when the
		// total is 0.
		paramValue = 0;
		ItemData[] itemArray = dataManager.f;
		for (int i = 0; i < itemArray.length; i++) {
			ItemData item = itemArray[i];
			if (item.c(0x100))
				paramValue += item.c();
		}
	}

	private boolean updateStrengthen() {
		boolean keepOpen = true;
		openPercent = Graph.a(0, 100, 3, animTick, 80);
		animTick++;
		if (animTick > 3)
			animTick = 3;
		if (canvas.b(0x100000)) {
			if (selectedIndex == 0) {
				dirty = true;
				int floorCount = appData.player.q();
				int occupied = 0;
				// Counts floors with members. Strengthening needs at least two.
				for (int i = 0; i < floorCount; i++) {
					if (appData.player.m(i).i() > 0)
						occupied++;
				}
				if (appData.player.a(idea)) {
					keepOpen = openSubForm(createMessage(translateWith("<0>正在强化中", idea.b)));
				} else if (occupied < 2) {
					keepOpen = openSubForm(createMessage("无法强化。\n需要复数楼层\n都有员工。"));
				} else if (paramValue <= 0) {
					keepOpen = openSubForm(createMessage("没有强化用道具。"));
				} else {
					IdeaData ideaData = idea;
					SubForm form = createSubForm(149);
					form.idea = ideaData;
					keepOpen = openSubForm(form);
				}
			} else if (selectedIndex == 1) {
				// The development toggle is saved only for ideas whose c is 0, which are the ones
				// that show the toggle.
				if (idea.c == 0) {
					idea.x = (toggleIndex == 0);
					if (!idea.x) {
						dataManager.d[211].a(-99, -99, idea.b);
					}
				}
				keepOpen = closeForm();
			}
		} else if (AppData.d(3)) {
			keepOpen = closeForm();
		}
		return keepOpen;
	}

	private void initItemList() {
		items = new FastVector();
		ItemData[] catalog = dataManager.f;
		for (int i = 0; i < catalog.length; i++) {
			ItemData entry = catalog[i];
			if (entry.c(0x100)) {
				int count = entry.c();
				// The list holds one entry per owned unit, so an item owned 3 times fills 3 slots.
				for (int j = 0; j < count; j++)
					items.a(entry);
			}
		}
		columns = 5;
		visibleRows = 3;
		itemCount = items.f();
		selectableCount = itemCount;
	}

	private void initRoomTeams() {
		paramValue = 0;
		// Restores the floor chosen last time, which form 150 saves in bx.b[55].
		selectedIndex = appData.bx.b[55];
		staffIds = new int[5][];
		for (int i = 0; i < staffIds.length; i++) {
			Room room = appData.player.m(i);
			// A missing room gets an empty array so drawTeamEnhance can read staffIds[i].length.
			int memberCount = (room == null) ? 0 : room.i();
			staffIds[i] = new int[memberCount];
			if (memberCount > 0) {
				FastVector members = room.y();
				for (int j = 0; j < staffIds[i].length; j++) {
					Staff staff = (Staff)members.a(j);
					staffIds[i][j] = staff.c.o;
				}
			}
		}
		costValues = new int[5];
		for (int i = 0; i < costValues.length; i++)
			costValues[i] = Player.p(i);
		paramValue = 0;
		for (int i = 0; i < 5; i++) {
			Room room = appData.player.m(i);
			// Counts floors that have members and where neither I() nor K() is true. Form 150
			// needs at least 2.
			if (room == null || room.i() <= 0 || room.I() || room.K())
				continue;
			paramValue++;
		}
	}

	private void initTimeWait() throws IOException {
		animTick = 0;
		long remaining = reinforce.a();
		AppData.calendarNow.setTime(remaining);
		AppData.calendarTmp.setTime(AppData.calendarNow);
		// remaining is in milliseconds: 5,400,000 gives 1 hour 30 minutes. Hours are taken modulo
		// 24, so 25 hours shows as 1.
		int hours = (int)((remaining / 1000L / 60L / 60L) % 24L);
		int minutes = (int)((remaining / 1000L / 60L) % 60L);
		if (minutes > 0) {
			message = translateWith("<0>小时<1>分后\n将完成强化。", hours + "\t" + minutes);
		} else {
			message = translate("约<0>小时后\n将完成强化。", hours);
		}
		setDisplayMode(1);
		staffList = new Object[8];
		for (int i = 0; i < staffList.length; i++) {
			staffList[i] = room.o().J();
			Staff staff = (Staff)staffList[i];
			// side is +1 for even i and -1 for odd i, so pairs spread outward. i = 0..3 land at x
			// 144, 84, 164, 64.
			int side = 1 - (i % 2) * 2;
			staff.e = side * (i / 2 * 20) + 4 + (side * 30 + 110);
			staff.f = 100.0F;
			staff.e(i % 2 == 0 ? 13 : 10);
		}
	}

	private boolean updateWaitCountdown() {
		appData.resources.b[137].e();
		// Frame 40 is also when drawEnhanceStart starts showing the balloon.
		if (frameCount == 40) {
			for (int i = 0; i < staffList.length; i++) {
				Staff staff = (Staff)staffList[i];
				staff.e(i % 2 == 0 ? 22 : 21);
				staff.p = 0;
			}
		}
		for (int i = 0; i < staffList.length; i++)
			((Staff)staffList[i]).i(1);
		// The clip height for the message box grows from 0 to 49 over 40 ticks.
		paramValue = Graph.a(0, 49, 40, animTick, 0);
		animTick++;
		// A tap is accepted only after the 40-tick reveal. The form is not closed here.
		if (canvas.b(0x100000) && animTick > 40) {
			animTick = 40;
			appData.b(false);
			appData.aQ.f();
		}
		return true;
	}

	private void initReinforceImage() throws IOException {
		phase = 0;
		items = appData.player.m(reinforce.b).q();
		int count = items.f();
		for (int i = 0; i < count; i++) {
			Staff staff = (Staff)items.a(i);
			int side = 1 - (i % 2) * 2;
			// Same spread as in initTimeWait with 10-pixel steps. i = 0..3 land at x 155, 65, 165,
			// 55.
			staff.e = side * (i / 2 * 10) + (side * 45 + 110);
			staff.f = 65.0F;
			staff.e(i % 2 == 0 ? 13 : 10);
		}
		// The getPixels and setPixels calls in drawEnhanceResult use a stride of 220 and an area
		// of 220 x 80. Both buffers must keep exactly this pixel count.
		snapshot = Image.a(220, 80, false, Bitmap.Config.ARGB_8888);
		snapshotGraphics = snapshot.d();
		costValues = new int[220 * 80];
		pixelBuffer = new int[220 * 80];
		setDisplayMode(1);
	}

	@Override
	public final boolean init() throws IOException {
		super.init();
		if (formId == 142) {
			initCompanyListForFriends();
		} else if (formId == 143) {
			animTick = 0;
			friendData = MyFriend.a();
			// Forms 143 must be made through createFriendForm so selectedFriend is set.
			selectedFriend.b.c();
		} else if (formId == 144) {
			paramValue = 0;
			// costValues comes from createActivityForm as {type, id, quantity}. Type 0 is an idea
			// reward.
			int action = costValues[0];
			int targetId = costValues[1];
			int quantity = costValues[2];
			if (action == 0) {
				message = translateWith("取得了点子\n<0> <1>枚。\n",
					dataManager.h[targetId].b + "\t" + quantity);
			}
			setDisplayMode(1);
		} else if (formId == 145) {
		} else if (formId == 146) {
			initFlagItems();
		} else if (formId == 147) {
		} else if (formId == 148) {
			initIdeaSlots();
		} else if (formId == 149) {
			initItemList();
		} else if (formId == 150) {
			initRoomTeams();
		} else if (formId == 158) {
			initTimeWait();
		} else if (formId == 151) {
			initReinforceImage();
		} else if (formId == 152) {
			initGiftList();
		} else if (formId == 153) {
			initCostSlots();
		} else if (formId == 154) {
			animTick = 0;
			// Without the streak page, the form starts on the results page.
			phase = flag ? 0 : 1;
			costValues = new int[3];
			Lib.fillArray(costValues, 0);
		} else if (formId == 155) {
			selectedIndex = 0;
			animTick = 0;
			openPercent = 0;
			// Shares slot 56 with row 0 of the notification settings of form 153.
			toggleIndex = appData.bx.b[56];
		} else if (formId == 156) {
			animTick = 0;
		} else if (formId == 157) {
		} else if (formId == 159) {
			initMaxLevelPanel();
		} else if (formId == 160) {
			animTick = 0;
			phase = 0;
		} else if (formId == 161) {
			paramValue = 0;
			scrollMomentum = 0;
			scrollRow = 0;
			items = new FastVector();
			refreshCompanyList();
			itemCount = items.f();
			selectableCount = itemCount;
			columns = 1;
			visibleRows = 6;
			actionType = 1;
			costValues = new int[3];
			int[] dims = { 3, 2 };
			staffIds = (int[][])Array.newInstance(int.class, dims);
			refreshCompanyCosts();
			dataManager.d[82].c();
		} else if (formId == 162) {
			initRoomStaff();
		} else if (formId == 163) {
			animTick = -5;
			items = targetStaff.W();
		} else if (formId == 164) {
			items = appData.player.m(paramValue).y();
			scrollList = new ScrollList(1, 6, items.f(), items.f(), 26, 0);
		} else if (formId == 165) {
			phase = 0;
			if (actionType == 0) {
				dataManager.d[239].c();
			}
		}
		return true;
	}

	@Override
	public final void onTouch(int keyMask, int actionMask) {
		super.onTouch(keyMask, actionMask);
		// The high 16 bits carry the touch-region flag (0x20000) and the low bits carry the id.
		switch (keyMask & 0xffff0000) {
		case 131072:
			if (formId == 161)
				refreshCompanyCosts();
			break;
		default:
			break;
		}
	}

	@Override
	public final void draw(Graphics g) {
		super.draw(g);
		if (formId == 142) {
			if (!closing) {
				AppData.g(g, 235, 238, 0, viewHeight);
				AppData.e(g, 0, 15, 235, 223);
				g.setColorRgb(0, 140, 217);
				g.fillRect(6.0F, 23.0F, 223.0F, 207.0F);
				AppData.a(g, 3, 0, 229, 27, 0);
				g.setColor(AppData.c);
				g.drawStringAligned("会议负责人变更", 117.0F, 13.0F, 34);
				int gridHeight = visibleRows * 45 - 1;
				AppData.a(g, 222, 28, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
				g.clipScaled(-3.0F, 28.0F, 223.0F, gridHeight);
				beginListArea(g, 12, 28, 208, gridHeight);
				for (int i = 0; i < itemCount; i++) {
					FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
					if (friendCompany == null)
						continue;
					int y = scrollOffset + (i * 45 + 28);
					if (friendCompany != null && friendCompany.b != null) {
						Avatar avatar = friendCompany.b;
						MailForm.c.a(g, 12.0F, y, 0, friendCompany.d ? 1 : 0);
						avatar.k = 0;
						avatar.j = 0;
						avatar.a(g, 33, y + 38);
						g.setColor(AppData.b);
						g.drawStringOutline(translate("Lv<0>", avatar.a(0)), 34.0F, y + 2 + 2, Lib.makeColor(202, 226, 255), 2);
						g.setColorRgb(252, 231, 0);
						g.clipScaled(Avatar.e[avatar.t()], 57.0F, y + 8, Lib.makeColor(134, 69, 0));
						if (friendCompany.d)
							MailForm.c.a(g, 1.0F, y + 31, 4, 0);
						g.setColorRgb(0, 138, 255);
						g.drawStringAligned("头脑", 182.0F, y + 9, 4);
						AppData.a(g, (long)avatar.a(2), 45, 217, y + 9, 4);
						if (avatar == appData.player.d) {
							g.setColor(AppData.H);
							g.drawString("自己", 57.0F, y + 29);
						} else {
							g.setColor(AppData.b);
							g.drawString("1小时前", 57.0F, y + 29);
						}
						if (avatar != appData.player.d) {
							g.setColor(AppData.b);
							g.drawStringAligned(friendCompany.a.c, 217.0F, y + 29, 4);
						}
					}
					boolean badgeDrawn = true;
					if (friendCompany.d) {
						// A friend with a running timer cannot be picked until it reaches zero.
						int slot = costValues[i];
						if (slot != -1) {
							long leftover = appData.player.V[slot].a();
							if (leftover > 0L) {
								badgeDrawn = false;
								Lib.drawFilledBox(g, 12, y, 208, 44);
								// leftover is in milliseconds: 3,725,000 gives 1:02:05.
								String hourText = "" + leftover / 1000L / 60L / 60L;
								String minuteText = StringUtil.a("" + leftover / 1000L / 60L % 60L, 2, '0');
								String secondText = StringUtil.a("" + leftover / 1000L % 60L, 2, '0');
								g.setColor(AppData.c);
								g.drawStringOutline(translateWith("将于 <0>:<1>:<2>后复活", hourText + "\t" + minuteText + "\t" + secondText),
									116.0F, y + 22, Lib.makeColor(64, 64, 64), 34);
							}
						}
					}
					// Rows that show a timer get no touch region.
					if (badgeDrawn)
						addRowTouch(g, 12, y, 208, 44, 28, gridHeight, i);
				}
				// When the list holds only the player's own entry, an extra search row is offered.
				// Its id equals itemCount.
				if (itemCount <= 1) {
					int y = scrollOffset + 73;
					Lib.drawOutlineBox(g, 12, y, 208, 44, Lib.makeColor(214, 215, 214), AppData.c);
					g.setColor(AppData.b);
					g.drawStringAligned("寻找社长候补", 37.0F, y + 22, 32);
					g.setColorRgb(0, 138, 255);
					// The 5 shown here is the endurance amount passed to player.c(5) in update.
					g.drawStringAligned(translate("耐久值 <0>", 5), 161.0F, y + 22, 32);
					GameView.a(g, 10, 12, y, 208, 44, 0x20000 | itemCount, TouchOption.a(16).a(0, 0, 0, 0));
				}
				g.restoreClip();
				AppData.a(g, 3, 208, 229, 27, 0);
				g.setColor(AppData.c);
				g.drawStringAligned("根据能力，发现登记UP", 117.0F, 221.0F, 34);
			}
		} else if (formId == 143) {
			AppData.g(g, 200, 185, 0, viewHeight);
			AppData.a(g, 200, 153, openPercent, false);
			Lib.drawTiledImage(g, appData.resources.a[137], 2, 22, 196);
			drawStatusIcon(g, 25, 92, 0, 0, 1);
			Seb seb = appData.sebs.b[10];
			Staff.a(g, 48, 92, 10, appData.player.ap().c.o, frameCount % seb.d());
			appData.player.d.j = 0;
			appData.player.d.k = 0;
			appData.player.d.a(g, 71, 92);
			selectedFriend.b.j = 1;
			selectedFriend.b.k = 1;
			selectedFriend.b.a(g, 129, 92);
			seb = appData.sebs.b[13];
			Staff.a(g, 149, 92, 13, selectedFriend.c.c.o, frameCount % seb.d());
			g.setColorRgb(33, 89, 107);
			appData.b(g, "你好", 71, 64);
			g.drawImage(appData.resources.a[25], 16.0F, 5.0F);
			g.setColor(AppData.c);
			g.drawStringAligned(translateWith("<0>", selectedFriend.a.c), 100.0F, 18.0F, 34);
			g.restoreClip();
			if (openPercent >= 100) {
				Lib.drawThreeLayerBox(g, -3, 111, 207, 27,
					Lib.makeColor(247, 235, 123),
					Lib.makeColor(247, 235, 123),
					Lib.makeColor(255, 255, 214));
				g.setColorRgb(247, 255, 57);
				g.drawStringOutline("申请好友", 100.0F, 124.0F, Lib.makeColor(173, 101, 0), 34);
				g.drawStringOutline(friendData.p.size() + "/" + friendData.b, 160.0F, 124.0F, Lib.makeColor(173, 101, 0), 32);
				drawHighlight(g, -3, 111, 207, 27, false);
				GameView.a(g, 10, -3, 111, 207, 27, 0x20000, TouchOption.a().a(0, 0, 0, 0));
				AppData.e(g, 0, 155, 200, 30);
				g.setColor(AppData.c);
				g.drawStringAligned(translate("还可以申请<0>次", 3 - appData.bx.b[61]), 100.0F, 170.0F, 34);
			}
		} else if (formId == 144) {
			AppData.g(g, 240, 193, 0, viewHeight);
			AppData.a(g, 5, 0, 230, 23, 0);
			g.setColor(AppData.c);
			g.drawStringAligned("活动", 120.0F, 11.0F, 34);
			Lib.drawTiledImage(g, appData.resources.a[137], 0, 28, 240);
			scrollPanel.b(g, 120.0F, 68.0F, 2, 34);
			int type = costValues[0];
			int subType = costValues[1];
			if (type == 0) {
				dataManager.h[subType].a(g, 104, 44);
			} else if (type == 1) {
				StaffData staffData = (StaffData)dataManager.g[subType];
				Staff.a(g, 120, 78, 13, staffData.o, 0);
			}
			Staff president = appData.player.ap();
			Seb seb = appData.sebs.b[19];
			Staff.a(g, 45, 93, 19, president.c.o, frameCount % seb.d());
			seb = appData.sebs.b[20];
			Staff.a(g, 195, 93, 20, president.c.o, frameCount % seb.d());
			AppData.a(g, 5, 113, 230, 80, 0);
			g.clipScaled(5.0F, 113.0F, 230.0F, Graph.a(0, 100, 20, animTick, 0) * 80 / 100);
			g.setColor(AppData.c);
			Lib.drawTextLayoutWide(g, message, 5, 113, 230, 80, 34, 5);
			g.restoreClip();
			GameView.e(4);
		} else if (formId == 145) {
			AppData.g(g, 150, 138, 0, viewHeight);
			drawPanel(g, 23, 0, 105, 24,
				Lib.makeColor(222, 231, 255),
				Lib.makeColor(181, 199, 255),
				Lib.makeColor(41, 89, 173),
				Lib.makeColor(24, 69, 156));
			Calendar calendarNow = Calendar.getInstance();
			tempDate.setTime(appData.player.m());
			calendarNow.setTime(tempDate);
			// Calendar months are zero-based, hence the +1. Field 5 is the day of the month.
			int month = calendarNow.get(2) + 1;
			int day = calendarNow.get(5);
			g.setColorRgb(255, 255, 255);
			g.drawStringAligned(month + "月" + day + "日　还有1次", 75.0F, 12.0F, 34);
			drawPanel(g, 0, 29, 150, 90,
				Lib.makeColor(222, 231, 255),
				Lib.makeColor(181, 199, 255),
				Lib.makeColor(41, 89, 173),
				Lib.makeColor(24, 69, 156));
			g.setColor(AppData.c);
			Lib.drawTextLayoutWide(g,
				"指定游戏\n没有安装。\n首先先安装免费游戏\n<co=f0a000>取得硬币吧!</co>",
				0, 29, 150, 90, 34, 7);
			Lib.drawOutlineBox(g, 19, 112, 112, 26, Lib.makeColor(114, 90, 42), Lib.makeColor(240, 223, 0));
			g.setColorRgb(114, 90, 42);
			g.drawStringAligned("查看推荐游戏", 75.0F, 125.0F, 34);
			GameView.a(g, 2, 19, 112, 112, 26, 0);
		} else if (formId == 146) {
			drawWaiting(g, "通信中", true);
		} else if (formId == 147) {
			int meeting = appData.player.aB();
			int recommend = appData.player.aC();
			// When both rows show, the meeting row moves up 45 pixels to sit above the order row.
			int offset = (recommend > 0) ? -45 : 0;
			if (meeting > 0)
				drawMeetingRow(g, 0, viewWidth / 2 - 102, offset + (viewHeight - 2 - 45));
			if (recommend > 0)
				drawMeetingRow(g, 1, viewWidth / 2 - 102, viewHeight - 2 - 45);
			GameView.a(3, 0x20001, TouchOption.a(2));
		} else if (formId == 148) {
			drawIdeaPanel(g);
		} else if (formId == 149) {
			drawItemEnhance(g);
		} else if (formId == 150) {
			drawTeamEnhance(g);
		} else if (formId == 158) {
			drawEnhanceStart(g);
		} else if (formId == 151) {
			drawEnhanceResult(g);
		} else if (formId == 152) {
			drawGiftFriendList(g);
		} else if (formId == 153) {
			drawNoticeSettings(g);
		} else if (formId == 154) {
			// The backdrop is rebuilt only when the view size changes. The old graphics and image
			// are released first.
			if (snapshot == null || snapshot.f() != viewWidth || snapshot.e() != viewHeight) {
				if (snapshotGraphics != null)
					snapshotGraphics.detachCanvas();
				if (snapshot != null)
					snapshot.g();
				snapshot = Image.a(viewWidth, viewHeight, false);
				snapshotGraphics = snapshot.d();
				Graphics work = snapshotGraphics;
				work.setColorRgb(0, 0, 0);
				work.fillRect(0.0F, 0.0F, viewWidth, viewHeight);
				Lib.drawTiledImage(work, appData.resources.a[193], 0, 0, viewWidth);
				g.drawImage(snapshot, 0.0F, 0.0F);
			}
			if (animTick <= 50 || formManager.j())
				g.drawImage(snapshot, 0.0F, 0.0F);
			if (phase == 0) {
				if (appData.player.k) {
					int x = viewWidth / 2 - 115 + costValues[0];
					int y = viewHeight / 2 - 32;
					drawAssistantCard(g, translateWith("连续登陆第 <0>天!  (总共第 <1>天)",
						appData.player.e + 1 + "\t" + (appData.player.r + 1)), x, y);
				}
				Font font = g.getDefaultFont();
				int x = viewWidth / 2 - 102 + costValues[1];
				int y = viewHeight - 2 - 90;
				drawBonusPanel(g, x, y);
				String bonus1 = translate("+<0>次GET!", 1);
				// The label and bonus are centred as a pair around x + 102, with a 6-pixel gap
				// between them.
				int bonusWidth = font.a("连续登录转盘") + 6 + font.a(bonus1);
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline("连续登录转盘", x + 102 - bonusWidth / 2, y + 22, AppData.c, 33);
				if (frameCount / 10 % 2 == 0) {
					g.setColorRgb(244, 198, 75);
					g.drawStringOutline(bonus1, x + 102 + bonusWidth / 2, y + 22, Lib.black, 36);
				}
				x = viewWidth / 2 - 102 + costValues[2];
				y = viewHeight - 2 - 44;
				drawBonusPanel(g, x, y);
				String bonus2 = translate("+<0>UP", 1);
				String label2 = translate("(现在 <0>)", appData.player.d.r());
				int gap = font.a("社长的PF知识");
				int pfWidth = font.a(bonus2) + (gap + 6) + font.a(label2);
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline("社长的PF知识", x + 102 - pfWidth / 2, y + 22, AppData.c, 33);
				if (frameCount / 10 % 2 == 0) {
					g.setColorRgb(244, 198, 75);
					g.drawStringOutline(bonus2, x + 102 - pfWidth / 2 + gap + 6, y + 22, Lib.black, 33);
				}
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline(label2, x + 102 + pfWidth / 2, y + 22, AppData.c, 36);
			} else if (phase == 1) {
				int meeting = appData.player.aB();
				int recommend = appData.player.aC();
				int mailCount = appData.player.ah;
				int offset = (recommend > 0) ? -45 : 0;
				if (meeting > 0) {
					int x = viewWidth / 2 - 102 + costValues[1];
					int y = viewHeight - 2 - 45 + offset;
					drawBonusPanel(g, x, y);
					String line1 = translate(" <0>次协助好友的会议！", appData.player.af);
					int maxMeeting = appData.player.aB();
					String line2 = translateWith("取得会议点数 <0> (max <1>)",
						maxMeeting + "\t" + Player.aD());
					g.setColorRgb(68, 68, 68);
					g.drawStringOutline(line1, x + 102, y + 12, AppData.c, 34);
					g.setColor(AppData.c);
					g.drawStringOutline(line2, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
				}
				if (recommend > 0) {
					int x = viewWidth / 2 - 102 + costValues[2];
					int y = viewHeight - 2 - 44;
					drawBonusPanel(g, x, y);
					String line1 = translate("完成  <0>件好友的外订委托！", appData.player.ag);
					int maxRecommend = appData.player.aC();
					String line2 = translateWith("取得会议点数 <0> (max <1>)",
						maxRecommend + "\t" + Player.aE());
					g.setColorRgb(68, 68, 68);
					g.drawStringOutline(line1, x + 102, y + 12, AppData.c, 34);
					g.setColor(AppData.c);
					g.drawStringOutline(line2, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
				}
				if (mailCount > 0) {
					int x = viewWidth / 2 - 115 + costValues[0];
					int y = viewHeight / 2 - 32;
					drawAssistantCard(g, translate("收到<0>封邮件", appData.player.ah), x, y);
				}
			}
			GameView.a(3, 0x20001, TouchOption.a(2));
		} else if (formId == 155) {
			AppData.d(g, 200, 152, openPercent);
			g.drawImage(appData.resources.a[25], 16.0F, 5.0F);
			g.setColorRgb(255, 240, 0);
			g.drawStringOutline("耐久值不够……", 100.0F, 18.0F, Lib.makeColor(255, 98, 21), 34);
			Lib.drawBorderedRect(g, 4, 35, 192, 75,
				Lib.makeColor(193, 229, 255),
				Lib.makeColor(125, 224, 255),
				Lib.makeColor(71, 141, 255));
			Font font = g.getDefaultFont();
			int originalSize = font.c();
			Lib.setFontSize(g, font, 18);
			long timeLeft = appData.player.i();
			String min = "" + timeLeft / 60L;
			// timeLeft is in seconds: 125 gives "2" and "05".
			String sec = StringUtil.a("" + timeLeft % 60L, 2, '0');
			g.setColor(AppData.c);
			Lib.drawTextLayout(g,
				translateWith("<bo=02146f>将在<co=fff000><0>分<1>秒</co>后全回复</bo>", min + "\t" + sec),
				100, 47, 2, 0);
			Lib.setFontSize(g, font, originalSize);
			drawToggleRow(g, "通知", 75, toggleIndex, 0);
			// 132072 is 0x20000 | 1000, which update reads as selectedIndex 1000.
			drawPlateButton(g, 55, 116, 90, true, true, 132072);
			g.setColor(AppData.b);
			g.drawStringOutline("立刻回复", 88.0F, 129.0F, AppData.c, 34);
			appData.resources.a(g, 118.0F, 123.0F, 17);
			AppData.a(g, 3L, 139, 124, 4, 1, false);
			appData.player.a(g, 22, 144);
			drawStatusIcon(g, 187, 144, 0, 0, 0);
		} else if (formId == 156) {
			int xShift = Graph.a(viewWidth, 0, 10, animTick, 80);
			int yShift = Graph.a(0, viewWidth, 10, animTick, 80);
			int hold = Graph.a(0, 68, 10, animTick, 80);
			AppData.g(g, viewWidth, hold, 0, viewHeight);
			Lib.setAlpha(g, 192);
			g.setColorRgb(251, 26, 0);
			g.drawLine(xShift, 0.0F, viewWidth, 0.0F);
			g.drawLine(xShift, hold + 0 - 1, viewWidth, hold + 0 - 1);
			g.setColorRgb(255, 180, 166);
			g.fillRect(xShift, 1.0F, viewWidth, 3.0F);
			g.fillRect(xShift, hold + 0 - 4, viewWidth, 3.0F);
			g.setColorRgb(255, 93, 77);
			g.fillRect(xShift, 4.0F, viewWidth, hold - 8);
			Lib.restoreGraphics(g);
			if (animTick > 10) {
				int cta = animTick - 10;
				int cx = Graph.a(viewWidth + yShift / 2, yShift / 2, 10, cta, 80);
				Font font = g.getDefaultFont();
				int originalSize = font.c();
				Lib.setFontSize(g, font, 24);
				g.setColorRgb(Graph.a(255, 122, 10, cta, 80),
					Graph.a(255, 125, 10, cta, 80),
					Graph.a(255, 37, 10, cta, 80));
				g.drawStringOutline("礼物机会!", cx, hold / 2 + 0, AppData.c, 34);
				Lib.setFontSize(g, font, originalSize);
			}
			GameView.e(2);
		} else if (formId == 157) {
			AppData.g(g, 216, 168, 0, viewHeight);
			drawHelper(g);
			AppData.e(g, 0, 114, 216, 23);
			g.setColor(AppData.c);
			g.drawStringAligned("在开发中叫出", 108.0F, 125.0F, 34);
			g.setColor(AppData.b);
			Lib.drawLabelButton(g, "关闭", 56, 141);
		} else if (formId == 159) {
			drawLevelBonus(g);
		} else if (formId == 160) {
			AppData.g(g, 240, 66, 0, viewHeight);
			int slide = Graph.a(240, 0, 20, animTick, 80);
			g.setColorRgb(183, 255, 162);
			g.fillRect(slide, 0.0F, 240.0F, 5.0F);
			g.fillRect(slide, 60.0F, 240.0F, 5.0F);
			g.setColorRgb(34, 218, 18);
			g.fillRect(slide, 5.0F, 240.0F, 56.0F);
			int panelX = slide + 120 - 102;
			Lib.drawThreeLayerBox(g, panelX, 6, 204, 54,
				Lib.makeColor(190, 228, 255),
				Lib.makeColor(254, 254, 255),
				Lib.makeColor(177, 255, 142));
			if (phase == 0) {
				int iconX = panelX + 33;
				g.setColorRgb(51, 84, 31);
				g.drawFrameInset(iconX, 23.0F, 22.0F, 20.0F);
				g.drawFrameInset(iconX + 1, 22.0F, 20.0F, 22.0F);
				appData.ba.a(g, iconX + 2, 24.0F, 46, 0);
				Font font = g.getDefaultFont();
				int originalSize = font.c();
				Lib.setFontSize(g, font, 18);
				g.setColor(AppData.c);
				g.drawStringOutline("取得礼物!", panelX + 116, 33.0F, Lib.makeColor(24, 64, 7), 34);
				Lib.setFontSize(g, font, originalSize);
			} else if (phase == 1) {
				g.setColor(AppData.b);
				Lib.drawTextLayoutWide(g, "<bo=fefefe>平时受到照顾的人\n送了礼物过来!</bo>", panelX, 6, 204, 54, 34, 5);
			}
			// The close marker appears only after the current phase's animation has finished.
			if (phase == 0 && animTick >= 20 || phase == 1 && revealTick >= 20) {
				appData.resources.a(g, panelX + 193, 51.0F, 137);
			}
			appData.player.a(g, slide + 10, 64);
			drawStatusIcon(g, slide + 230, 64, 0, 0, 0);
			GameView.e(2);
		} else if (formId == 161) {
			drawCompanySelect(g);
		} else if (formId == 162) {
			Lib.setOrigin(g, 0, 0);
			drawRoomBack(g);
			drawRoomFront(g);
			appData.resources.a(g, 4.0F, 34.0F, 162);
			g.setColor(AppData.b);
			g.drawStringAligned(company.d(), 42.0F, 38.0F, 2);
			int idWidth = AppData.a((long)company.c(), 46) + 23;
			appData.resources.a(g, 42 - idWidth / 2, 21.0F, 52);
			AppData.a(g, (long)company.c(), 46, idWidth / 2 + 42, 21, 4);
			AppData.e(g, 83, 7, 130, 67);
			g.setColor(AppData.c);
			g.drawStringAligned("亲密度", 125.0F, 19.0F, 2);
			g.drawStringAligned("平台的用户UP!", 148.0F, 36.0F, 2);
			g.drawStringAligned(translateWith("+<0>人", AppData.a(company.i())), 148.0F, 54.0F, 2);
			// The stars blink between level and level - 1 every 10 ticks, never below 0.
			int level = company.e() - (animTick / 10) % 2;
			drawLevelStars(g, level < 0 ? 0 : level, 155, 21);
			GameView.e(5);
		} else if (formId == 163) {
			drawStaffTraining(g);
		} else if (formId == 164) {
			drawSkillConfirm(g);
		}
	}

	@Override
	public final boolean update() throws IOException, InterruptedException {
		super.update();
		if (formId == 142) {
			// A returning child form means the list may have changed, so it is rebuilt from
			// scratch.
			if (subForm != null) {
				resetState();
				initCompanyListForFriends();
				closing = false;
				subForm = null;
			} else {
				handleListInput(44, 1);
				for (int i = 0; i < friendCompanies.size(); i++) {
					FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
					if (friendCompany != null) {
						if (friendCompany.b != null) {
							if (friendCompany.b != appData.player.d)
								friendCompany.b.b();
						}
					}
				}
				if (canvas.b(0x100000)) {
					// selectedIndex equal to itemCount is the extra search row.
					if (selectedIndex < itemCount) {
						FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(selectedIndex);
						if (friendCompany != null && friendCompany.d) {
							int slot = costValues[selectedIndex];
							if (slot != -1 && appData.player.V[slot].a() > 0L)
								return true;
						}
						selectedFriend = friendCompany;
						dataManager.d[234].c();
						finishWith(1);
					} else if (subSelection == 0) {
						// When the endurance payment fails, form 155 is opened instead.
						if (appData.player.c(5)) {
							closing = true;
							// Flags 64 run the nearby-player search in run().
							subForm = createTeamForm(64, null);
							openSubForm(subForm);
						} else {
							dirty = true;
							openSubForm(createSubForm(155));
						}
					}
				} else if (AppData.d(3)) {
					closeForm();
				}
			}
		} else if (formId == 143) {
			if (workerThread == null) {
				if (subForm != null) {
					// Result 1 from the request form uses up one of the 3 requests counted in
					// bx.b[61].
					if (subForm.result == 1)
						appData.bx.b[61]++;
					subForm = null;
				}
				openPercent = Graph.a(0, 100, 3, animTick, 0);
				animTick++;
				if (animTick > 3)
					animTick = 3;
				selectedFriend.b.b();
				if (canvas.b(0x100000)) {
					// Refuses when the friend directory is already at its maximum.
					if (friendData.p.size() >= friendData.b) {
						dirty = true;
						openSubForm(createMessage(translate("好友已有<0>人，\n因此无法申请。", friendData.b)));
					} else {
						workerThread = new Thread(new FriendRequestTask(this));
						workerThread.start();
					}
				} else if (AppData.d(3)) {
					closeForm();
				}
			}
		} else if (formId == 144) {
			if (++animTick > 20)
				animTick = 20;
			if (canvas.b(0x100000)) {
				int type = costValues[0];
				int id = costValues[1];
				int qty = costValues[2];
				if (type == 0)
					dataManager.h[id].a(qty);
				closeForm();
			}
		} else if (formId == 145) {
			if (canvas.b(0x100000)) {
				Install install = dataManager.I[0];
				String appId = IApplication.a().getPackageName();
				// 46 is '.', so only the last segment of the package name goes into the referrer.
				int index = appId.lastIndexOf(46);
				if (index != -1)
					appId = appId.substring(index + 1);
				String url = "market://details?id=<0>"
					+ "&referrer=utm_source%3Dappli%26utm_medium%3Dhouse_ad%26utm_content%3D"
					+ appId + "_bonus%26utm_campaign%3Dbanner";
				url = StringUtil.a(url, install.c());
				Canvas.a(url);
			} else if (AppData.d(3)) {
				closeForm();
			}
		} else if (formId == 146) {
			updateFriendAction();
		} else if (formId == 147) {
			if (canvas.b(0x100000)) {
				if (selectedIndex == 0) {
					openSubForm(createSubForm(108));
				} else if (selectedIndex == 1) {
					closeForm();
				}
			}
		} else if (formId == 148) {
			updateStrengthen();
		} else if (formId == 149) {
			handleListInput(32, 4);
			if (canvas.b(0x100000)) {
				dirty = true;
				ItemData item = (ItemData)items.a(selectedIndex);
				// Items with u == 2 cannot be used on an idea where j() is true. Items with u == 1
				// stop at idea level 5.
				if (item.u == 2 && idea.j()) {
					openSubForm(createMessage("已经无限化"));
				} else if (item.u == 1 && idea.n() >= 5) {
					openSubForm(createMessage("已经到达了等级5。"));
				} else {
					IdeaData ideaData = idea;
					SubForm form = createSubForm(150);
					form.idea = ideaData;
					form.enhanceItem = item;
					openSubForm(form);
				}
			} else if (AppData.d(3)) {
				closeForm();
			}
		} else if (formId == 150) {
			openPercent = Graph.a(0, 100, 3, animTick, 80);
			animTick++;
			if (animTick > 3)
				animTick = 3;
			if (canvas.c(0x80000))
				selectedIndex = (selectedIndex + 1) % 5;
			else if (canvas.c(0x20000))
				selectedIndex = (selectedIndex - 1 + 5) % 5;
			if (canvas.b(0x100000)) {
				dirty = true;
				Room room = appData.player.m(selectedIndex);
				if (room == null) {
					openSubForm(createMessage(translate("<0>层还不存在", selectedIndex + 1)));
				} else if (room.i() <= 0) {
					openSubForm(createMessage(translate("<0>层没有人", selectedIndex + 1)));
				} else if (room.J()) {
					openSubForm(createMessage(translate("<0>层处于企划中", selectedIndex + 1)));
				} else if (room.I()) {
					openSubForm(createMessage(translate("<0>层正在开发平台", selectedIndex + 1)));
				} else if (room.K()) {
					openSubForm(createMessage(translate("<0>层正在强化点子", selectedIndex + 1)));
				} else if (paramValue < 2) {
					openSubForm(createMessage("游戏开发需要一支队伍。"));
				} else {
					// Saves the chosen floor so the next form 150 opens on it.
					appData.bx.b[55] = selectedIndex;
					Reinforce reinforce = appData.player.a(idea, selectedIndex, enhanceItem);
					SubForm form = createSubForm(158);
					form.reinforce = reinforce;
					form.room = room;
					openSubForm(form);
				}
			} else if (AppData.d(3)) {
				closeForm();
			}
		} else if (formId == 158) {
			updateWaitCountdown();
		} else if (formId == 151) {
			updateReinforceAnim();
		} else if (formId == 152) {
			handleGiftResult();
		} else if (formId == 153) {
			updateNotifyToggle();
		} else if (formId == 154) {
			updateSlotAnim();
		} else if (formId == 155) {
			appData.resources.b[17].e();
			openPercent = Graph.a(0, 100, 3, animTick, 80);
			animTick++;
			if (animTick > 3)
				animTick = 3;
			if (canvas.b(0x100000)) {
				if (selectedIndex == 0) {
					// Unlike form 153, this toggle is saved and applied at once.
					toggleIndex = 1 - toggleIndex;
					appData.bx.b[56] = toggleIndex;
					Notifier.a(0, toggleIndex == 0);
				} else if (selectedIndex == 1000) {
					selectedIndex = 0;
					dirty = true;
					// The 3 checked here matches the number drawn next to the "立刻回复" button.
					if (appData.player.e(3)) {
						appData.player.a();
						closeForm();
						openSubForm(createMessage("耐久值全部回复!"));
					} else {
						openSubForm(new BillingForm(6));
					}
				}
			} else if (AppData.d(3)) {
				closeForm();
			}
		} else if (formId == 156) {
			animTick++;
			if (animTick > 20) {
				animTick = 20;
				if (canvas.b(0x100000)) {
					// Resets the counter before closing. Form 152 then opens the gift list.
					animTick = -10;
					formManager.m();
					closeForm();
					openSubForm(createSubForm(152));
				}
			}
		} else if (formId == 157) {
			appData.resources.b[135].e();
			if (AppData.b(3, 0x100000))
				closeForm();
		} else if (formId == 159) {
			appData.resources.b[137].e();
			// The three counters run one after another: 31 reveal ticks, 60 for the rows, 60 for
			// the gains. A tap closes the form only after all of them have finished.
			if (++revealTick > 31) {
				revealTick = 31;
				if (++animTick > 60) {
					animTick = 60;
					if (++countTick > 60) {
						countTick = 60;
						if (canvas.b(0x100000))
							closeForm();
					}
				}
			}
		} else if (formId == 160) {
			appData.resources.b[137].e();
			if (phase == 0) {
				animTick++;
				if (animTick > 20) {
					animTick = 20;
					if (canvas.b(0x100000))
						phase = 1;
				}
			} else if (phase == 1) {
				if (++revealTick > 20) {
					revealTick = 20;
					if (canvas.b(0x100000))
						closeForm();
				}
			}
		} else if (formId == 161) {
			handleCompanyClick();
		} else if (formId == 162) {
			updateStaffExchange();
		} else if (formId == 163) {
			appData.resources.b[137].e();
			if (++animTick > 45) {
				animTick = 45;
				if (canvas.b(0x100000))
					closeForm();
			}
		} else if (formId == 164) {
			// Loops animTick over the length of the staff animation sequence 10.
			animTick = (animTick + 1) % appData.sebs.b[10].d();
			scrollList.a();
			if (canvas.b(0x100000)) {
				dirty = true;
				openSubForm(createSkillForm(((Staff)items.a(selectedIndex)).am()));
			} else if (canvas.b(2)) {
				closeForm();
			} else if (AppData.d(3)) {
				closeForm();
			}
		} else if (formId == 165) {
			// Saving, the friend refresh and closing happen on separate frames.
			if (phase == 0) {
				phase = 1;
				appData.y();
			} else if (phase == 1) {
				if (actionType == 0) {
					MyFriend friend = MyFriend.a();
					if (friend.k()) {
						Lib.collectGarbage();
						Lib.b(friend.i());
					}
					phase = 2;
				} else if (actionType == 1) {
					MyFriend friend = MyFriend.a();
					if (friend.k()) {
						Lib.collectGarbage();
						Lib.b(friend.i());
					}
					phase = 2;
				}
			} else if (phase == 2) {
				closeForm();
			}
		}
		return true;
	}

	/**
	 * friendData must already be set; form 143 sets it in init. "|" is removed and "&" splits the
	 * text. One part gives a plain error form, two parts give the friend-limit form.
	 */
	public final FormBase createNetworkErrorForm(String message) {
		if (message == null || message.length() == 0)
			message = RalrarexText.a("无法通信。|请查看设定，|稍后重新尝试。&好友最多可以登录<friend_max>人");
		message = StringUtil.a(message, "<friend_max>", String.valueOf(friendData.b));
		message = StringUtil.a(message, "|", "");
		String[] messages = StringUtil.b(message, "&");
		FormBase form = messages.length == 1
			? (FormBase)SubForm.createErrorForm(messages[0])
			: (FormBase)FriendForm.c(messages[0], messages[1]);
		return form;
	}

	@Override
	public void run() {
		try {
			if (formId == 146) {
				RalrarexService service = RalrarexService.w();
				// Connects first if the service is not connected.
				if (!service.t())
					service.j();
				networkState = 1;
				errorMessage = null;
				if (actionType == 1) {
					Log.a();
					MyFriend friendDirectory = MyFriend.a();
					Vector friendList = friendDirectory.p;
					Vector gameDataList = appData.friendGameDataList;
					Vector companyList = appData.friendCompanyList;
					appData.aa();
					appData.ab();
					// The columns requested here must match those read below: s0, v0, v5 to v7,
					// v8, d0 and t_user.name.
					GameDataRecord[] requestRecords = new GameDataRecord[friendList.size()];
					for (int i = 0; i < friendList.size(); i++) {
						Friend friend = (Friend)friendList.elementAt(i);
						int friendId = Integer.valueOf(friend.a.a());
						GameDataRecord record = new GameDataRecord(friendId, 0);
						record.a("s0");
						record.a("v0");
						record.a("v5");
						record.a("v6");
						record.a("v7");
						record.a("v8");
						record.a("d0");
						record.a("t_user.name");
						requestRecords[i] = record;
					}
					GameDataRecord[] recordList = RalrarexService.a(requestRecords);
					String debugMsg = "recordList.len = " + recordList.length;
					Log.a();
					for (int i = 0; i < recordList.length; i++) {
						GameDataRecord record = recordList[i];
						int recordFriendId = record.b();
						String name = Lib.maskBannedWords(record.c("t_user.name"));
						int base = (int)record.b("v0");
						int[] stats = {
							(int)record.b("v5"),
							(int)record.b("v6"),
							(int)record.b("v7")
						};
						int lives = (int)record.b("v8");
						byte[] scratch = record.d("d0");
						boolean add = true;
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							if (data.a.a() != recordFriendId)
								continue;
							data.c = name;
							data.d = base;
							data.f[0] = new ExInt(stats[0]);
							data.f[1] = new ExInt(stats[1]);
							data.f[2] = new ExInt(stats[2]);
							data.g = new ExInt(lives);
							data.e = scratch;
							debugMsg = data.c + "已经存在，因此要覆盖";
							Log.a();
							add = false;
							break;
						}
						// An existing entry is updated in place. A new entry is added only when d0
						// came back.
						if (!add || scratch == null)
							continue;
						FriendGameData data = new FriendGameData();
						data.a = new ExInt(recordFriendId);
						data.b = new ExInt(record.c());
						data.c = name;
						data.d = base;
						data.f[0] = new ExInt(stats[0]);
						data.f[1] = new ExInt(stats[1]);
						data.f[2] = new ExInt(stats[2]);
						data.g = new ExInt(lives);
						data.h = record.c("s0");
						data.e = scratch;
						gameDataList.addElement(data);
					}
					for (int i = 0; i < gameDataList.size(); i++) {
						FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
						boolean needCompany = true;
						for (int j = 0; j < companyList.size(); j++) {
							FriendCompany company = (FriendCompany)companyList.elementAt(j);
							if (company.a.a.a() != data.a.a())
								continue;
							needCompany = false;
							// A matching entry where d is true is replaced with freshly built
							// data. Other matches are left as they are.
							if (company.d) {
								FriendCompany created = data.a(true);
								if (created != null) {
									companyList.setElementAt(created, j);
									debugMsg = data.c + "的资料更新";
									Log.a();
								} else {
									debugMsg = data.c + "的资料内容为 null ";
									Log.a();
								}
								break;
							}
						}
						// data.a(true) may return null. updateFriendAction removes such entries
						// afterwards.
						if (needCompany)
							companyList.addElement(data.a(true));
					}
					if (appData != null && appData.player != null) {
						long lastSearch = appData.player.aa.a();
						// The search runs when no time is stored yet or when player.e reports a
						// negative value for the stored time.
						if (lastSearch == 0L || appData.player.e(lastSearch) < 0L) {
							Log.a();
							Vector nonCompanyFriends = new Vector();
							// Entries are collected first and removed afterwards, so the scan
							// never skips an element.
							for (int i = 0; i < companyList.size(); i++) {
								FriendCompany company = (FriendCompany)companyList.elementAt(i);
								if (company == null || company.d)
									continue;
								nonCompanyFriends.addElement(company);
							}
							for (int i = 0; i < nonCompanyFriends.size(); i++)
								companyList.remove(nonCompanyFriends.elementAt(i));
							Vector filtered = queryFriendRecords(queryNearbyRecords());
							if (!filtered.isEmpty()) {
								GameDataRecord[] infoRecords = queryRecords(filtered);
								for (int i = 0; i < infoRecords.length; i++) {
									FriendGameData entry = toFriendGameData(infoRecords[i]);
									if (entry != null) {
										FriendCompany entryCompany = entry.a(false);
										if (entryCompany != null) {
											appData.friendGameDataList.addElement(entry);
											appData.friendCompanyList.addElement(entryCompany);
										}
									}
								}
							}
						}
					}
					appData.aa();
					debugMsg = "apdat_.friendCompanyList_.size: " + appData.friendCompanyList.size();
					Log.a();
					debugMsg = "好友资料: " + recordList.length + "件已接收";
					Log.a();
					Log.a();
				} else if (actionType == 2) {
					// The values come from createTeamForm(2, ...). Modes 0 and 1 increment v2 and
					// v3. Mode 3 fills the first empty gift slot among v5 to v7.
					int mode = costValues[0];
					int friendId = costValues[1];
					int recordNumber = costValues[2];
					GameDataRecord record = new GameDataRecord(friendId, recordNumber);
					if (mode == 0) {
						record.a("v2", "v2+1");
					} else if (mode == 1) {
						record.a("v3", "v3+1");
					} else if (mode == 3) {
						record.a("v5");
						record.a("v6");
						record.a("v7");
						GameDataRecord refreshed = RalrarexService.a(record);
						int[] values = {
							(int)refreshed.b("v5"),
							(int)refreshed.b("v6"),
							(int)refreshed.b("v7")
						};
						record = new GameDataRecord(friendId, recordNumber);
						if (values[0] == 0) {
							record.a("v5", "v5+1");
						} else if (values[1] == 0) {
							record.a("v6", "v6+1");
						} else if (values[2] == 0) {
							record.a("v7", "v7+1");
						} else {
							// every gift slot is already used
							Vector gameDataList = appData.friendGameDataList;
							// The fresh server values are copied locally so the list shows the
							// full slots.
							for (int i = 0; i < gameDataList.size(); i++) {
								FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
								if (data.a.a() != friendId)
									continue;
								for (int j = 0; j < data.f.length; j++)
									data.f[j].a(values[j]);
								break;
							}
							flag = true;
							networkState = 2;
							// Returning here still runs the finally block, so update sees the end
							// of the work.
							return;
						}
					}
					RalrarexService.a(record);
				} else if (actionType == 4) {
					// The counts and gift flags are read before the upload below resets v2 to v4
					// and m0. Doing it the other way round would lose them.
					GameDataRecord request = new GameDataRecord((byte)0);
					request.a("v2");
					request.a("v3");
					request.a("v5");
					request.a("v6");
					request.a("v7");
					request.a("m0");
					GameDataRecord response = RalrarexService.a(request);
					appData.player.af = (int)response.b("v2");
					appData.player.ag = (int)response.b("v3");
					int v5 = (int)response.b("v5");
					int v6 = (int)response.b("v6");
					int v7 = (int)response.b("v7");
					if (v5 == 1) {
						appData.player.ai = true;
						appData.player.c(0, 2);
					}
					if (v6 == 1) {
						appData.player.ai = true;
						appData.player.c(1, 2);
					}
					if (v7 == 1) {
						appData.player.ai = true;
						appData.player.c(2, 2);
					}
					byte[] savedMail = response.d("m0");
					if (savedMail != null) {
						byte[] copy = new byte[savedMail.length];
						// MailManager gets its own copy of the mail bytes.
						System.arraycopy(savedMail, 0, copy, 0, savedMail.length);
						MailManager.a().a(copy);
					}
					GameDataRecord upload = new GameDataRecord((byte)0);
					upload.a("s0", appData.bx.d[0]);
					upload.a("v0", appData.player.d.a(0));
					// v1 = 2 is what lets other players pick this record, because
					// filterFriendRecords skips anything below 2.
					upload.a("v1", 2L);
					upload.a("v2", 0L);
					upload.a("v3", 0L);
					upload.a("v4", 0L);
					upload.a("v5", appData.player.U(0));
					upload.a("v6", appData.player.U(1));
					upload.a("v7", appData.player.U(2));
					upload.a("v8", appData.player.t());
					upload.a("d0", FriendGameData.a());
					upload.a("m0", (byte[])null);
					upload.a("is_alive", 1L);
					RalrarexService.a(upload);
					Log.a();
				} else if (actionType == 8) {
					// Collects directory and pending entries that have no game data yet, then
					// fetches them in a single request.
					MyFriend friendDirectory = MyFriend.a();
					Vector friendList = friendDirectory.p;
					friendDirectory = MyFriend.a();
					Vector strangerList = friendDirectory.r;
					Vector unknownList = new Vector();
					for (int i = 0; i < friendList.size(); i++) {
						Friend friend = (Friend)friendList.elementAt(i);
						int friendId = Integer.valueOf(friend.a.a());
						boolean known = false;
						for (int j = 0; j < appData.friendGameDataList.size(); j++) {
							if (((FriendGameData)appData.friendGameDataList.elementAt(j)).a.a() != friendId)
								continue;
							String debugMsg = "apdat_.friendGameDataList_.elementAt(j).friendId_.get(): "
									+ ((FriendGameData)appData.friendGameDataList.elementAt(j)).a.a();
							Log.a();
							debugMsg = "friendId: " + friendId;
							Log.a();
							known = true;
							break;
						}
						if (!known) {
							unknownList.addElement(friend);
						}
					}
					for (int i = 0; i < strangerList.size(); i++) {
						Friend friend = (Friend)strangerList.elementAt(i);
						int friendId = Integer.valueOf(friend.a.a());
						boolean known = false;
						for (int j = 0; j < appData.friendGameDataList.size(); j++) {
							if (((FriendGameData)appData.friendGameDataList.elementAt(j)).a.a() != friendId)
								continue;
							String debugMsg = "apdat_.friendGameDataList_.elementAt(j).friendId_.get(): "
									+ ((FriendGameData)appData.friendGameDataList.elementAt(j)).a.a();
							Log.a();
							debugMsg = "friendId: " + friendId;
							Log.a();
							known = true;
							break;
						}
						if (!known) {
							unknownList.addElement(friend);
						}
					}
					GameDataRecord[] requestRecords = new GameDataRecord[unknownList.size()];
					for (int i = 0; i < unknownList.size(); i++) {
						Friend friend = (Friend)unknownList.elementAt(i);
						int friendId = Integer.valueOf(friend.a.a());
						GameDataRecord record = new GameDataRecord(friendId, 0);
						record.a("s0");
						record.a("v0");
						record.a("v5");
						record.a("v6");
						record.a("v7");
						record.a("v8");
						record.a("d0");
						record.a("t_user.name");
						requestRecords[i] = record;
					}
					GameDataRecord[] recordList = RalrarexService.a(requestRecords);
					Vector newFriends = new Vector();
					for (int i = 0; i < recordList.length; i++) {
						FriendGameData data = toFriendGameData(recordList[i]);
						newFriends.addElement(data);
						appData.friendGameDataList.addElement(data);
					}
					for (int i = 0; i < newFriends.size(); i++) {
						FriendGameData data = (FriendGameData)newFriends.elementAt(i);
						appData.friendCompanyList.addElement(data.a(true));
					}
				} else if (actionType == 16) {
					int slot = costValues[0];
					// Replaces the company at the given slot with one new nearby player. The
					// removed friend's id is excluded so the same one cannot come back.
					FriendCompany target = (FriendCompany)appData.friendCompanyList.elementAt(slot);
					int friendId = target.a.a.a();
					appData.friendGameDataList.removeElement(target.a);
					appData.friendCompanyList.removeElementAt(slot);
					Vector filtered = filterFriendRecords(queryNearbyRecords(), friendId);
					if (!filtered.isEmpty()) {
						GameDataRecord[] infoRecords = queryRecords(filtered);
						// Lib.randomInt(length) chooses which filtered record to use.
						FriendGameData data = toFriendGameData(infoRecords[Lib.randomInt(infoRecords.length)]);
						appData.friendGameDataList.addElement(data);
						appData.friendCompanyList.addElement(data.a(false));
					} else {
						Lib.noOp();
					}
				} else if (actionType == 32) {
					Vector gameDataList = appData.friendGameDataList;
					GameDataRecord[] requestRecords = new GameDataRecord[gameDataList.size()];
					for (int i = 0; i < requestRecords.length; i++) {
						FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
						GameDataRecord record = new GameDataRecord(data.a.a(), 0);
						record.a("v5");
						record.a("v6");
						record.a("v7");
						requestRecords[i] = record;
					}
					GameDataRecord[] infoRecords = RalrarexService.a(requestRecords);
					for (int i = 0; i < infoRecords.length; i++) {
						GameDataRecord record = infoRecords[i];
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							// Results are matched to entries by friend id rather than by position.
							if (data.a.a() != record.b())
								continue;
							for (int k = 0; k < 3; k++)
								data.f[k].a((int)record.b("v" + (k + 5)));
							break;
						}
					}
				} else if (actionType == 64) {
					// Same nearby search as the periodic one in actionType 1, but it runs without
					// the time check.
					Vector companyList = appData.friendCompanyList;
					Log.a();
					Vector nonCompanyFriends = new Vector();
					for (int i = 0; i < companyList.size(); i++) {
						FriendCompany company = (FriendCompany)companyList.elementAt(i);
						if (company == null || company.d)
							continue;
						nonCompanyFriends.addElement(company);
					}
					for (int i = 0; i < nonCompanyFriends.size(); i++)
						companyList.remove(nonCompanyFriends.elementAt(i));
					Vector filtered = queryFriendRecords(queryNearbyRecords());
					if (!filtered.isEmpty()) {
						GameDataRecord[] infoRecords = queryRecords(filtered);
						for (int i = 0; i < infoRecords.length; i++) {
							FriendGameData entry = toFriendGameData(infoRecords[i]);
							if (entry != null) {
								FriendCompany entryCompany = entry.a(false);
								if (entryCompany != null) {
									appData.friendGameDataList.addElement(entry);
									appData.friendCompanyList.addElement(entryCompany);
								}
							}
						}
					}
				}
				networkState = 2;
			}
		} catch (Throwable e) {
			errorMessage = Http.e();
			networkState = 3;
		} finally {
			// Clearing workerThread is how updateFriendAction learns that this run has ended,
			// whether it succeeded or failed.
			workerThread = null;
		}
	}
}
