/*
 * Runs a family of popup forms chosen by subType (142 to 165). They cover the friend list and
 * friend networking, idea strengthening, gifts, notification and stamina settings, login bonus
 * pages, contracting companies and staff screens. init sets up state for the subtype, process
 * advances animation counters and consumes input on each call, and draw renders from the same
 * fields; each subtype gives shared fields such as costValues, items, paramValue, animTick, phase
 * and flag its own meaning. One form opens the next by building it with the static create helpers
 * or create(id) and passing it to replaceWith, and notices the returning child through subForm or
 * popup on a later process call. Form 146 runs its network actions on workerThread through run(),
 * which publishes networkState (1 running, 2 done, 3 failed) and then clears workerThread; process
 * waits for that clear before reading the outcome.
 */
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
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.EncodeUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureString;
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
 * One class serves every subtype: init, draw and process branch on subType. Runnable is
 * implemented so that run() can be the worker body for the network actions of form 146.
 */
public class SubForm2 extends SubForm implements Runnable {
	/**
	 * Row labels for the four toggle rows of form 153; index i pairs with costValues[i] and with
	 * saveData.ints[56 + i].
	 */
	private static final String[] statLabels = { "耐久力", "企划", "PF开发", "社长" };
	/**
	 * Footer hints for the gift list (form 152); handleGiftResult switches between the two every
	 * 40 frames.
	 */
	private static final String[] hintMessages = {
			"收到的人可以建设3F以上。",
			"不可以送给3个礼物以上的人！"
	};
	/**
	 * Seven single-bit masks tested in this order by initFlagItems, so the network actions
	 * requested in one paramValue run lowest bit first; for example paramValue 34 yields the items
	 * [2, 32].
	 */
	private static final int[] flagBits = { 1, 2, 4, 8, 16, 32, 64 };

	/**
	 * Set on the UI side just before start() and cleared in the finally block of run() or
	 * FriendRequestTask.run(). volatile lets the polling in process see the clear made on the
	 * worker thread.
	 */
	protected volatile Thread workerThread;
	/**
	 * Friend directory taken from MyFriend.getInstance() in init for form 143; its friends size
	 * and maxFriends gate requests and fill the <friend_max> tag in createFriendErrorForm.
	 */
	protected FriendData friendData;

	public SubForm2(int formId) {
		super(formId);
	}

	/**
	 * Per-tick logic of the reinforce result (form 151). Phase 0 holds the banner until a tap;
	 * phase 1 animates the staff copies, swaps their pose at tick 30 on success and lets a tap
	 * close once tick 70 is reached. The return value is true while the form stays open.
	 */
	private boolean updateReinforceAnim() {
		boolean keepOpen = true;
		if (phase == 0) {
			animTick++;
			if (animTick > 20) {
				animTick = 20;
				if (canvas.consumeButton(0x100000)) {
					// Restarting at -10 delays phase 1, so the pose swap at tick 30 comes 40 ticks
					// after the tap and drawEnhanceResult's text reveal (from tick 20) starts 30
					// ticks after it.
					animTick = -10;
					formManager.redraw();
					phase = 1;
				}
			}
		} else if (phase == 1) {
			animTick++;
			// Every staff copy advances one frame per tick in phase 1, whether or not the result
			// is a success.
			for (int i = 0; i < items.size(); i++)
				((Staff)items.get(i)).advanceFrame(1);
			if (animTick == 30) {
				if (reinforce.isSuccess()) {
					for (int i = 0; i < items.size(); i++) {
						Staff staff = (Staff)items.get(i);
						staff.frame = 0;
						// initReinforceImage gives even-indexed staff pose 13 and odd-indexed
						// staff pose 10, so on success the even ones switch to 20 and the odd ones
						// to 19, each restarting at frame 0.
						staff.setAnim(13 == staff.getAnim() ? 20 : 19);
					}
				}
			} else if (animTick > 70) {
				// Clamping at 70 also caps the failure blend in drawEnhanceResult at (70 - 60) *
				// 10 = 100 percent.
				animTick = 70;
				if (canvas.consumeButton(0x100000)) {
					keepOpen = close();
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Setup for the gift list (form 152). It builds friendCompanies from appData's list, resets
	 * avatar frames, configures a one-column list of four visible rows, and immediately opens a
	 * network form so the gift counters are fresh before the player picks anyone.
	 */
	private void initGiftList() {
		selectedFriend = null;
		friendCompanies = new Vector<FriendCompany>();
		for (int i = 0; i < appData.friendCompanies.size(); i++) {
			FriendCompany company = (FriendCompany)appData.friendCompanies.elementAt(i);
			// Null slots and the entry whose avatar is the player's own object (compared by
			// reference) are left out of the gift list.
			if (company == null || company.avatar == appData.player.avatar)
				continue;
			friendCompanies.addElement(company);
		}
		for (int i = 0; i < friendCompanies.size(); i++) {
			FriendCompany company = (FriendCompany)friendCompanies.elementAt(i);
			if (company != null)
				company.avatar.resetFrame();
		}
		itemCount = friendCompanies.size();
		selectableCount = itemCount;
		columns = 1;
		visibleRows = 4;
		message = hintMessages[0];
		flag = false;
		errorFlag = false;
		MailForm.loadResources();
		// A failing friend sync is swallowed so the list still opens with the data already held.
		try {
			MyFriend.getInstance().syncFriends();
		} catch (Exception e) {
		}
		// Flag 32 makes the worker re-read v5..v7 for every friend record into the counters. Mode
		// 1 marks this as the refresh, so handleGiftResult drops it on return instead of treating
		// it as a sent gift.
		SubForm form = createTeamForm(32, null);
		form.mode = 1;
		subForm = form;
		replaceWith(subForm);
	}

	/**
	 * Per-tick logic of form 152. It first resolves whatever just returned (a yes/no popup or the
	 * network form), then runs list input and avatar animation, and finally reacts to confirm or
	 * back. The return value is true while the form stays open.
	 */
	private boolean handleGiftResult() {
		if (popup != null) {
			// Mode 99 is the quit question; choice 0 closes the gift list.
			if (popup.mode == 99) {
				if (popup.result == 0)
					return close();
			} else if (popup.mode == 98) {
				if (popup.result == 0) {
					popup = null;
					FriendGameData data = selectedFriend.gameData;
					SubForm form = createTeamForm(2, new int[] { 3, data.firstValue.getInt(), data.secondValue.getInt() });
					form.mode = 0;
					subForm = form;
					return replaceWith(subForm);
				}
			}
			// Any other popup choice dismisses the popup and returns to the list.
			popup = null;
		} else if (subForm != null) {
			dirty = true;
			// Only a returning form whose getKind() is 4 carries a network result; it is cast to
			// SubForm to read networkState, mode and flag.
			if (subForm.getKind() == 4) {
				SubForm resultForm = (SubForm)subForm;
				if (resultForm.networkState == 2) {
					if (resultForm.mode == 0) {
						// flag is set by run() when all three gift slots were already non-zero; in
						// that case nothing was sent and the friend's counters have just been
						// overwritten with the server values.
						if (resultForm.flag) {
							subForm = null;
							return replaceWith(createMessage(translateWith("<0>的礼物数目\n已经超过了3个，\n因此无法送礼。", selectedFriend.gameData.name)));
						}
						// The list is closed first; the message built afterwards is the form the
						// player sees next.
						close();
						try {
							MailManager.getInstance();
							// Mail delivery errors are ignored so the success message still
							// appears.
							MailManager.sendMailData(selectedFriend.gameData, EncodeUtil.sentinelBytes(), true);
						} catch (Exception e) {
						}
						return replaceWith(createMessage(translateWith("给<0>\n送了礼物。", selectedFriend.gameData.name)));
					}
				} else if (resultForm.networkState == 3) {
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
			company.avatar.nextFrame();
		}
		// frameCount 0 to 39 picks hint 0, 40 to 79 picks hint 1, then the cycle repeats.
		message = hintMessages[(frameCount / 40) % 2];
		boolean keepOpen;
		// itemCount > 0 stops the selection from reading an element of an empty list.
		if (canvas.consumeButton(0x100000) && itemCount > 0) {
			selectedFriend = (FriendCompany)friendCompanies.elementAt(selectedIndex);
			FriendGameData data = selectedFriend.gameData;
			dirty = true;
			// A friend who already has three gift slots in use is refused locally before any
			// confirmation is asked.
			if (data.countActiveCounters() >= 3) {
				keepOpen = replaceWith(createMessage("不可以个有3个以上礼物\n的朋友送礼。"));
			} else {
				popup = createChoice(translateWith("要给<0>\n送出礼物吗?", data.name), "是　\t否　　", 0);
				popup.mode = 98;
				keepOpen = replaceWith(popup);
			}
		} else if (AppData.isKeyTriggered(3)) {
			dirty = true;
			// 15 is substituted into the quit question text; the popup is tagged 99 so the next
			// tick routes its answer to the quit branch.
			popup = createChoice(translateFormatInt("下一次礼物机会要等到\n等级上升<0>之后。\n要中止吗？", 15), "是　\t否　　", 1);
			popup.mode = 99;
			keepOpen = replaceWith(popup);
		} else {
			keepOpen = true;
		}
		return keepOpen;
	}

	/**
	 * Form 153 setup. Copies the four notification settings from appData.saveData.ints[56..59] so edits
	 * stay local until "决定" is pressed.
	 */
	private void initCostSlots() {
		selectedIndex = 0;
		openPercent = 0;
		animTick = 0;
		// costValues is a working copy: edits made by tapping stay here until the decide button
		// writes them back.
		costValues = new int[4];
		for (int i = 0; i < costValues.length; i++)
			costValues[i] = appData.saveData.ints[i + 56];
	}

	/**
	 * Per-tick logic of the notification settings (form 153). The window opens over three ticks; a
	 * tap on a row flips that setting in costValues, the decide button (touch id 1000) commits all
	 * four, and back closes without committing.
	 */
	private boolean updateNotifyToggle() {
		boolean keepOpen = true;
		openPercent = Graph.interpolate(0, 100, 3, animTick, 80);
		appData.player.avatar.nextFrame();
		animTick++;
		if (animTick > 3)
			animTick = 3;
		if (canvas.consumeButton(0x100000)) {
			if (selectedIndex == 0) {
				// two touch ids per setting: even turns it on, odd turns it off
				int slot = toggleIndex / 2;
				// Example: drawToggleRow registers row 2, currently 0, with id 2 * 2 + 0 = 4, so
				// slot is 2 and the new value is 1 - 0 = 1; a second tap arrives as id 5 and sets
				// it back to 0.
				int bitIndex = 1 - toggleIndex % 2;
				costValues[slot] = bitIndex;
			} else if (selectedIndex == 1000) {
				selectedIndex = 0;
				// Selection is reset to 0 before committing so a later tap is read as a row tap
				// again.
				for (int i = 0; i < costValues.length; i++) {
					int value = costValues[i];
					appData.saveData.ints[i + 56] = value;
					// A stored value of 0 means the notifier for that index is enabled, 1 means
					// disabled.
					Notifier.setEnabled(i, value == 0);
				}
				keepOpen = close();
			}
		} else if (AppData.isKeyTriggered(3)) {
			keepOpen = close();
		}
		return keepOpen;
	}

	/**
	 * Per-tick logic of the login bonus pages (form 154). In both phases the three panels slide in
	 * with a 10-tick stagger; after the reveal a tap either follows the first choice or leaves.
	 * Phase 0 is the login streak page and phase 1 the meeting and mail page.
	 */
	private boolean updateSlotAnim() {
		boolean keepOpen = true;
		if (phase == 0) {
			int count = costValues.length;
			for (int i = 0; i < count; i++) {
				// Each panel starts 10 ticks after the previous one. At animTick 15 panel 0 is 15
				// ticks into its slide, panel 1 five ticks, and panel 2 has a negative tick and
				// has not started.
				int tick = animTick - i * 10;
				costValues[i] = Graph.interpolate(240, 0, 10, tick, 80);
			}
			animTick++;
			if (animTick > 50) {
				animTick = 50;
				if (canvas.consumeButton(0x100000)) {
					if (selectedIndex == 0) {
						// The roulette gets one spin per consecutive day, capped at 7:
						// consecutiveDays 2 gives 3, and any value from 6 upward gives 7.
						keepOpen = replaceWith(loginRoulette(Math.min(appData.player.consecutiveDays, 6) + 1));
					} else if (selectedIndex == 1) {
						// When noticePending is set, the second page is shown before closing
						// instead of closing at once.
						if (appData.player.noticePending) {
							animTick = 0;
							for (int i = 0; i < count; i++)
								costValues[i] = 240;
							// Offsets are reset to 240 so the second page's panels slide in from
							// the same start.
							phase = 1;
						} else {
							if (appData.player.continuedLogin)
								appData.player.continuedLogin = false;
							keepOpen = close();
						}
					}
				}
			}
		} else if (phase == 1) {
			// Same stagger as phase 0, but the second page accepts input after 30 ticks instead of
			// 50.
			int count = costValues.length;
			for (int i = 0; i < count; i++) {
				int tick = animTick - i * 10;
				costValues[i] = Graph.interpolate(240, 0, 10, tick, 80);
			}
			animTick++;
			if (animTick > 30) {
				animTick = 30;
				if (canvas.consumeButton(0x100000)) {
					// On the second page the first choice opens form 108 instead of the roulette.
					if (selectedIndex == 0) {
						keepOpen = replaceWith(create(108));
					} else if (selectedIndex == 1) {
						if (appData.player.continuedLogin)
							appData.player.continuedLogin = false;
						keepOpen = close();
					}
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Setup for the max-level bonus panel (form 159). It stores a reveal delay per tile and paints
	 * the panel's frame and text once into a 232x168 snapshot, which drawLevelBonus later shows
	 * tile by tile.
	 */
	private void initMaxLevelPanel() {
		costValues = new int[6 * 8];
		// Six rows of eight tiles, each 29x28, cover the snapshot exactly. The delay row + col
		// makes the panel appear along diagonals: tile (2, 3) has delay 5 and appears at
		// frameCount 10.
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 8; col++)
				costValues[row * 8 + col] = row + col;
		}
		// createSnapshot allocates snapshot and snapshotGraphics, which the drawing below targets
		// instead of the screen.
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
		drawCtx.setColor(AppData.colorSub);
		Lib.drawTextLayoutWide(drawCtx, "等级到达最高!\n基础能力值获得加分！", 2, 7, 228, 42, 34, 7);
	}

	/**
	 * Rebuilds items for the company list (form 161) from listCompanies. It is called at init and
	 * again after the contract form returns, so levels changed by the contract are reflected in
	 * the order.
	 */
	private void refreshCompanyList() {
		items.clear();
		Vector companies = listCompanies();
		int count = companies.size();
		for (int i = 0; i < count; i++) {
			Company company = (Company)companies.elementAt(i);
			// Two passes keep list order within each group and place the companies where isMaxLevel() is
			// true after all the others. Only companies where canBuild() is true are listed.
			if (company.canBuild() && !company.isMaxLevel())
				items.add(company);
		}
		for (int i = 0; i < count; i++) {
			Company company = (Company)companies.elementAt(i);
			if (company.canBuild() && company.isMaxLevel())
				items.add(company);
		}
	}

	/**
	 * The player's companies, then the preset companies (company.txt) not contracted yet, which
	 * stay locked (level -1) until the first contract adds them to player.companies, and the
	 * friends (type 1), whose intimacy the orders placed with them raise.
	 */
	private Vector listCompanies() {
		// Cloned so that appending presets and friends does not add them to player.companies
		// itself.
		Vector companies = (Vector)appData.player.companies.clone();
		for (int i = 0; i < dataManager.companies.length; i++) {
			// Presets already held by the player are skipped, so each company appears once.
			if (!hasCompany(0, i))
				companies.addElement(new Company(0, i));
		}
		for (int i = 0; i < appData.friendCompanies.size(); i++) {
			FriendCompany friend = (FriendCompany)appData.friendCompanies.elementAt(i);
			int friendId = friend.gameData.firstValue.getInt();
			// Only friends whose company is unlocked are offered, and only if that friend is not
			// already a contracted company.
			if (friend.unlocked && !hasCompany(1, friendId))
				companies.addElement(new Company(1, friendId));
		}
		return companies;
	}

	/**
	 * Linear search of player.companies for a matching (type, index) pair; listCompanies and
	 * handleCompanyClick use it to avoid duplicates.
	 */
	private boolean hasCompany(int type, int index) {
		for (int i = 0; i < appData.player.companies.size(); i++) {
			Company company = (Company)appData.player.companies.elementAt(i);
			if (company.getType() == type && company.getIndex() == index)
				return true;
		}
		return false;
	}

	/**
	 * Per-tick logic of the company list (form 161). A confirm on a company below max level spends
	 * stamina and reserve staff (preset company) or sends an order to the friend (friend company),
	 * then upgrades the company and opens the contract form (162). The return value is true while
	 * the form stays open.
	 */
	private boolean handleCompanyClick() {
		// A non-null subForm means the contract form has just returned; the list and the
		// requirement counts are rebuilt for the new levels.
		if (subForm != null) {
			subForm = null;
			refreshCompanyList();
			refreshCompanyCosts();
		}
		// When the returned event has either of the movement bits set, the selection has moved and
		// the requirement panel must show the new row.
		int event = handleListInput(19, 2);
		if (BitUtil.testFlags(event, 0x80000) || BitUtil.testFlags(event, 0x20000))
			refreshCompanyCosts();
		if (canvas.consumeButton(0x100000)) {
			Company company = (Company)items.get(selectedIndex);
			// Companies at max level ignore confirm; the tap falls through to the key handling
			// below.
			if (!company.isMaxLevel()) {
				if (company.getType() == 0) {
					int cost = company.getUnits();
					// Stamina is checked before staff, so with both short the player sees the
					// stamina message.
					if (!appData.player.hasStamina(cost)) {
						dirty = true;
						return replaceWith(createMessage("耐久值不够。"));
					}
					if (!company.isAvailable()) {
						dirty = true;
						return replaceWith(createMessage("需要职工不够。 "));
					}
					// Stamina is spent only once both checks have passed.
					appData.player.useStamina(cost);
					// Each row is {role, count}. The first count staff of that role are handed to
					// player.removeReserveStaff.
					int[][] roleRequirements = company.getTable();
					// The table is walked role by role, and the first need entries of that role's
					// reserve list are removed.
					for (int i = 0; i < roleRequirements.length; i++) {
						int role = roleRequirements[i][0];
						int need = roleRequirements[i][1];
						FastVector staffs = appData.player.getReserveStaffOfType(role);
						for (int j = 0; j < need; j++) {
							Staff staff = (Staff)staffs.get(j);
							appData.player.removeReserveStaff(staff);
						}
					}
					refreshCompanyCosts();
				} else if (company.getType() == 1) {
					// The order is reported on the friend's record (146 flag 2, mode 1): its supportCount.
					// A friend's company starts at level 0, so the first order keeps it here.
					FriendGameData friendData = company.getFriendData();
					// The friend's company is added to player.companies only when hasCompany finds
					// no entry with this type and index.
					if (!hasCompany(1, company.getIndex()))
						appData.player.companies.addElement(company);
					// Flag 2 with mode 1 makes run() increment v3 on the friend's record, which
					// that friend later reads as supportCount.
					replaceWith(createTeamForm(2, new int[] { 1, friendData.firstValue.getInt(), friendData.secondValue.getInt() }));
				}
				// A company not yet unlocked is registered here and its price set from the active
				// platform's dataId.
				if (!company.isUnlocked()) {
					appData.player.companies.addElement(company);
					company.price = Player.getActivePlatform().dataId;
				}
				// upgrade is followed by onListChanged and the contract form for room 0; that
				// form's exchange animation is what the player sees next.
				company.upgrade();
				onListChanged();
				subForm = createCompanyForm(company, appData.player.getRoom(0));
				return replaceWith(subForm);
			}
		}
		boolean keepOpen;
		// Leaving the list moves guideFlags[3] from 2 to 3; any other value is left unchanged.
		if (AppData.isKeyTriggered(3)) {
			if (appData.player.guideFlags[3] == 2)
				appData.player.guideFlags[3] = 3;
			keepOpen = close();
		} else {
			// Key 15 toggles actionType between 0 and 1, which decides the header columns in
			// drawCompanySelect and is passed to drawCompanyRow.
			if (AppData.isKeyTriggered(15))
				actionType = (actionType + 1) % 2;
			appData.resources.sebs[17].nextFrame();
			appData.resources.sebs[34].nextFrame();
			keepOpen = true;
		}
		return keepOpen;
	}

	/**
	 * Fills costValues[i] with how many reserve staff the player has of the role in requirement
	 * row i of the selected company. drawCompanySelect compares these with the required counts.
	 */
	private void refreshCompanyCosts() {
		Company company = (Company)items.get(selectedIndex);
		int nextLevel = company.getLevel() + 1;
		// From level 3 the next level would be 4, so the counts are not refreshed;
		// drawCompanySelect skips the requirement cards under the same condition.
		if (nextLevel <= 3) {
			int[][] roleRequirements = company.getTable();
			for (int i = 0; i < roleRequirements.length; i++)
				costValues[i] = appData.player.countReserveStaffOfType(roleRequirements[i][0]);
		}
	}

	/**
	 * Setup for the contract exchange (form 162). Two staff picked at random from the room are
	 * copied, placed 64 px apart on the floor line at y 70, and given alternating poses 10 and 13.
	 */
	private boolean initRoomStaff() throws IOException {
		staffList = new Object[2];
		for (int i = 0; i < staffList.length; i++) {
			// copy() is drawn from, so the room's own staff objects are not moved or re-posed.
			staffList[i] = room.pickRandomStaff().copy();
			Staff staff = (Staff)staffList[i];
			staff.posX = i * 64 + 1;
			staff.posY = 70.0F;
			staff.setAnim(i % 2 == 0 ? 10 : 13);
		}
		setDisplayMode(1);
		paramValue = 0;
		flag = false;
		// exchangeDone stays false until phase 2 finishes in updateStaffExchange.
		appData.exchangeDone = false;
		return true;
	}

	/**
	 * Per-tick logic of form 162. Phase 0 slides the scene in over 10 ticks, phase 1 plays the
	 * handshake and waits for a tap, phase 2 slides it out and closes. The return value is true
	 * while the form stays open.
	 */
	private boolean updateStaffExchange() {
		boolean keepOpen = true;
		// Holding confirm runs the step four times per call, so the whole sequence plays at four
		// times speed.
		int repeat = canvas.isButtonPressed(0x100000) ? 4 : 1;
		for (int r = 0; r < repeat; r++) {
			if (phase == 0) {
				// The offset runs from the scaled screen width down to 0, so the scene enters from
				// the right edge.
				slideOffset = Graph.interpolate(gameView.getScaledWidth(), 0, 10, animTick, 80);
				animTick++;
				if (animTick > 10) {
					animTick = 0;
					for (int i = 0; i < staffList.length; i++) {
						Staff staff = (Staff)staffList[i];
						staff.setAnim(i % 2 == 0 ? 27 : 28);
						staff.frame = 0;
					}
					phase = 1;
				}
			} else if (phase == 1) {
				animTick++;
				if (animTick > 40) {
					animTick = 40;
					// flag makes appData.playSound(9) fire only once per form.
					if (!flag) {
						appData.playSound(9);
						flag = true;
					}
				}
				if (canvas.wasButtonHeld(0x40000)) {
					// The selection has two values and wraps: from 1 forward gives 0, and from 0
					// back gives (0 - 1 + 2) % 2 = 1.
					selectedIndex = (selectedIndex + 1) % 2;
				} else if (canvas.wasButtonHeld(0x10000)) {
					selectedIndex = (selectedIndex - 1 + 2) % 2;
				}
				if (canvas.consumeButton(0x100000)) {
					// A tap before tick 40 only skips to the end of the handshake; returning here
					// also drops any remaining fast-forward steps of this call.
					if (animTick < 40) {
						animTick = 40;
						return keepOpen;
					}
					// Always true at this point, because the branch above has returned for any
					// smaller value.
					if (animTick >= 40) {
						animTick = 0;
						phase = 2;
					}
				}
			} else if (phase == 2) {
				// The slide out goes from 0 to minus the screen width, leaving towards the left.
				slideOffset = Graph.interpolate(0, -gameView.getScaledWidth(), 10, animTick, -80);
				animTick++;
				if (animTick > 10) {
					// exchangeDone is raised just before closing so that code reading appData can
					// tell the exchange finished.
					appData.exchangeDone = true;
					return close();
				}
			}
			for (int i = 0; i < staffList.length; i++)
				((Staff)staffList[i]).advanceFrame(1);
		}
		return keepOpen;
	}

	/**
	 * Builds a network form (146). flags is a mask of flagBits actions run one after another by
	 * updateFriendAction, and values carries action arguments: {mode, friendId, recordNumber} for
	 * action 2, or the friend slot for action 16.
	 */
	public static SubForm createTeamForm(int flags, int[] values) {
		SubForm form = create(146);
		form.paramValue = flags;
		form.costValues = values;
		return form;
	}

	public static SubForm createIdeaForm(IdeaData idea) {
		SubForm form = create(148);
		form.idea = idea;
		return form;
	}

	public static SubForm createCompanyForm(Company company, Room room) {
		SubForm form = create(162);
		form.company = company;
		form.room = room;
		return form;
	}

	public static SubForm createFriendForm(FriendCompany friendCompany, Friend friend) {
		SubForm form = create(143);
		form.selectedFriend = friendCompany;
		form.friend = friend;
		return form;
	}

	public static SubForm createReinforceForm(Reinforce reinforce) {
		SubForm form = create(151);
		form.reinforce = reinforce;
		return form;
	}

	/**
	 * values holds one item dataId per trait slot; drawStaffTraining plays the insertion glow on
	 * slots whose item matches.
	 */
	public static SubForm createStaffForm(Staff staff, int[] values) {
		SubForm form = create(163);
		form.targetStaff = staff;
		form.costValues = values;
		return form;
	}

	/**
	 * Copies the columns fetched by queryRecords into a new FriendGameData: friend id and record
	 * number become the two ExInt ids, s0 the memo, the masked user name the name, v0 the version,
	 * v8 the score, and d0 the saved bytes. The gift counters are not filled here.
	 */
	private static FriendGameData toFriendGameData(GameDataRecord record) {
		FriendGameData data = new FriendGameData();
		data.firstValue = new ExInt(record.getFriendId());
		data.secondValue = new ExInt(record.getNumber());
		data.memo = record.getString("s0");
		data.name = Lib.maskBannedWords(record.getString("t_user.name"));
		data.version = (int)record.getLong("v0");
		data.score = new ExInt((int)record.getLong("v8"));
		data.savedData = record.getBytes2("d0");
		return data;
	}

	/**
	 * -1 as the excluded id leaves only the self, status, friend and known-data filters.
	 */
	private Vector<GameDataRecord> queryFriendRecords(GameDataRecord[] records) {
		return filterFriendRecords(records, -1);
	}

	/**
	 * Keeps at most three candidate records for new friend companies. A record is skipped when it
	 * is the player, has v1 below 2 (action 4 uploads v1 = 2), equals excludeId, is already a
	 * friend, or already has an entry in friendGameDataList.
	 */
	private Vector<GameDataRecord> filterFriendRecords(GameDataRecord[] records, int excludeId) {
		Vector<GameDataRecord> filtered = new Vector<GameDataRecord>();
		// The agent's user id is parsed as a decimal int; it is only called from run(), whose
		// catch reports any failure as networkState 3.
		int selfId = Integer.parseInt(RalrarexService.getAgent().getUserId());
		for (int i = 0; i < records.length; i++) {
			GameDataRecord record = records[i];
			int recordId = record.getFriendId();
			long status = record.getLong("v1");
			// The checks are cheapest first; the friend and known-data searches run only for
			// records that pass them.
			if (recordId == selfId || status < 2L || recordId == excludeId)
				continue;
			if (isFriendLogged(recordId))
				continue;
			if (hasFriendGameData(recordId))
				continue;
			filtered.add(record);
			// The loop stops at three entries even when more records would qualify.
			if (filtered.size() >= 3)
				break;
		}
		return filtered;
	}

	/**
	 * Background box for one 204x44 bonus row of form 154.
	 */
	private static void drawBonusPanel(Graphics g, int x, int y) {
		Lib.drawBorderedBox(g, x, y, 204, 44,
			Lib.makeColor(255, 248, 148),
			Lib.makeColor(255, 254, 245),
			Lib.makeColor(247, 255, 244),
			Lib.makeColor(108, 255, 3));
	}

	/**
	 * Draws one two-position switch. The lit sprite frame side + 1 sits at the current side, and a
	 * touch area is registered over the other position with id state * 2 + side, which
	 * updateNotifyToggle decodes back into a row and a new value.
	 */
	private void drawToggleRow(Graphics g, String label, int y, int side, int state) {
		appData.resources.drawSpriteFrame(g, 25.0F, y, 195, 0);
		g.setColor(AppData.colorSub);
		g.fillRect(27.0F, y + 2, 40.0F, 20.0F);
		g.setColor(AppData.colorMain);
		g.drawStringAligned(label, 47.0F, y + 12, 34);
		// The sprite moves 53 px right when side is 1.
		appData.resources.drawSpriteFrame(g, side * 53 + 73, y + 2, 195, side + 1);
		// The touch rectangle sits on the opposite half ((1 - side) * 53 + 73), so only a tap on
		// the unlit position produces an id.
		GameView.addGraphicButtonWithOption(g, 10, (1 - side) * 53 + 73, y + 2, 48, 20,
			(state * 2 + side) | 0x140000, TouchOption.obtain().setRect(0, 0, 0, 0));
	}

	/**
	 * Builds one request per candidate with the same friend id and record number, asking for the
	 * five columns that toFriendGameData reads, and sends them together in one syncRecords call.
	 */
	private static GameDataRecord[] queryRecords(Vector<GameDataRecord> source) {
		int count = source.size();
		GameDataRecord[] result = new GameDataRecord[count];
		for (int i = 0; i < count; i++) {
			GameDataRecord record = source.elementAt(i);
			// New request objects are built so that only these five columns are asked for, not the
			// columns of the search result.
			GameDataRecord next = new GameDataRecord(record.getFriendId(), record.getNumber());
			next.ensureKey("s0");
			next.ensureKey("v0");
			next.ensureKey("v8");
			next.ensureKey("d0");
			next.ensureKey("t_user.name");
			result[i] = next;
		}
		RalrarexService.getAgent();
		return RalrarexService.syncRecords(result);
	}

	public static SubForm createStaffDetailForm(Staff staff) {
		SubForm form = create(159);
		form.targetStaff = staff;
		return form;
	}

	public static SubForm createActivityForm(int[] values) {
		SubForm form = create(144);
		form.costValues = values;
		return form;
	}

	/**
	 * Draws a 230x65 card with the title centred 115 px in, the player's avatar at the left and
	 * the status icon at the right; form 154 uses it for the streak and mail lines.
	 */
	private void drawAssistantCard(Graphics g, String title, int x, int y) {
		Lib.drawBorderedBox(g, x, y, 230, 65,
			Lib.makeColor(255, 173, 148),
			Lib.makeColor(255, 247, 245),
			Lib.makeColor(255, 247, 245),
			Lib.makeColor(255, 223, 3));
		g.setColorRgb(68, 68, 68);
		g.drawStringOutline(title, x + 115, y + 32, AppData.colorSub, 34);
		appData.player.drawAvatar(g, x + 23, y + 62);
		drawStatusIcon(g, x + 209, y + 62, 0, 0, 0);
	}

	public static SubForm createHelperForm(HelperData helper) {
		SubForm form = create(157);
		form.helper = helper;
		return form;
	}

	/**
	 * showStreak selects the first page of form 154: true starts at phase 0 (login streak), false
	 * jumps straight to phase 1 (meeting points and mail).
	 */
	public static SubForm createConfirmForm(boolean showStreak) {
		SubForm form = create(154);
		form.flag = showStreak;
		return form;
	}

	/**
	 * Draws one bonus row of form 147. Type 0 shows meeting visits and the visit bonus against its
	 * maximum, type 1 shows completed orders and the support bonus; any other type draws both
	 * lines empty.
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
			primary = translateFormatInt(" <0>次协助好友的会议！", appData.player.visitCount);
			int current = appData.player.getVisitBonus();
			int maxValue = Player.getMaxVisitBonus();
			secondary = translateWith("取得会议点数 <0> (max <1>)", current + "\t" + maxValue);
		} else if (messageType == 1) {
			primary = translateFormatInt("完成  <0>件好友的外订委托！", appData.player.supportCount);
			int current = appData.player.getSupportBonus();
			int maxValue = Player.getMaxSupportBonus();
			secondary = translateWith("取得会议点数 <0> (max <1>)", current + "\t" + maxValue);
		} else {
			secondary = "";
		}
		g.setColor(AppData.colorMain);
		g.drawStringOutline(primary, x + 102, y + 12, AppData.colorSub, 34);
		g.setColor(AppData.colorSub);
		g.drawStringOutline(secondary, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
	}

	/**
	 * Draws the idea panel of form 148: icon and level, availability mark or remaining quantity,
	 * either the theme toggle or the idea's statistics, and the strengthen and close buttons. The
	 * item badge shows paramValue from initIdeaSlots.
	 */
	private void drawIdeaPanel(Graphics g) {
		AppData.drawFadeWindow(g, 200, 187, openPercent, true);
		if (openPercent >= 100)
			g.restoreClip();
		idea.drawIcon(g, 84, 5);
		AppData.drawLevel(g, 100, 42, idea.getLevel(), 0, 2);
		// frameCount / 10 % 2 is 0 or 1, so the arrow bobs between y -5 and -4 every 10 frames.
		int arrowY = (frameCount / 10) % 2 - 5;
		if (openPercent >= 100) {
			appData.resources.drawSprite(g, 100.0F, arrowY, 182);
			// An idea where isUnlocked() is true shows a fixed mark instead of its "×quantity"
			// count.
			if (idea.isUnlocked()) {
				appData.resources.drawSeb(g, 118.0F, arrowY + 13, 164, 34);
			} else {
				AppData.drawString(g, "×" + idea.getQuantity(), 5, 118, arrowY + 14 - 5, 34);
			}
		}
		Lib.drawOutlineBox(g, 15, 55, 170, 69, Lib.makeColor(0, 10, 105), AppData.colorSub);
		// Kind 0 is a theme: it gets the develop on/off switch when flag is set, and a darkened
		// box with the requirement text when flag is clear.
		if (idea.kind == 0) {
			g.setColor(AppData.colorMain);
			Lib.drawTextLayoutWide(g,
				translateWith("要提议<co=5a65e3>题材</co> <co=725902><bo=fddeaf><0></bo></co>\n的企划书吗？", idea.name),
				15, 55, 170, 38, 34, 6);
			// The switch mirrors drawToggleRow: lit frame toggleIndex + 1 at the current side and
			// a touch area on the other side.
			if (flag) {
				appData.resources.drawSpriteFrame(g, 25.0F, 95.0F, 195, 0);
				g.setColor(AppData.colorSub);
				g.fillRect(27.0F, 97.0F, 40.0F, 20.0F);
				g.setColor(AppData.colorMain);
				g.drawStringAligned("开发", 47.0F, 107.0F, 34);
				appData.resources.drawSpriteFrame(g, toggleIndex * 53 + 73, 97.0F, 195, toggleIndex + 1);
				GameView.addGraphicButtonWithOption(g, 2, (1 - toggleIndex) * 53 + 73, 97, 48, 20,
					(1 - toggleIndex) | 0x140000,
					TouchOption.obtain().setRect(0, 0, 0, 0));
			} else {
				Lib.drawBoxWithColor(g, Lib.black, 15, 55, 170, 69);
				Lib.drawOutlineBox(g, 16, 91, 168, 31, AppData.colorSub, Lib.makeColor(249, 206, 134));
				g.setColor(AppData.colorMain);
				Lib.drawTextLayoutWide(g, "无限的题材设定\n需要1个。", 16, 91, 168, 31, 34, 2);
			}
		} else {
			g.setColorRgb(255, 249, 162);
			g.drawStringOutline(idea.name, 100.0F, 62.0F, Lib.makeColor(255, 142, 0), 2);
			if (idea.linkedId != -1) {
				g.setColor(AppData.colorMain);
				g.drawStringAligned(translateWith("擅长<0>", JobData.categoryNames[idea.linkedId]), 100.0F, 84.0F, 2);
			}
			g.setColorRgb(186, 232, 255);
			g.drawLine(16.0F, 100.0F, 182.0F, 100.0F);
			g.setColor(AppData.colorMain);
			g.drawString("技术秘诀", 20.0F, 106.0F);
			AppData.drawNumber(g, (long)idea.getKnowHow(), 45, 85, 107, 4);
			g.drawString("难度", 114.0F, 106.0F);
			int diffW = AppData.drawNumber(g, (long)idea.getBaseValue(), 8, 181, 109, 4);
			// One dot per 200 of base value, capped at 6: base 950 gives 4 dots, and 1500 would
			// give 7 but shows 6.
			int dots = AppData.min(idea.getBaseValue() / 200, 6);
			appData.resources.drawSebFrame(g, 181 - diffW + 3, 101.0F, 56, dots, 4);
		}
		String[] buttons = { "强化", "关闭" };
		// Buttons are 59 px wide and 63 px apart; for two buttons the group spans 122 px, so the
		// first starts at 100 - 61 = 39.
		int btnStart = 100 - (buttons.length * 63 - 4) / 2;
		for (int i = 0; i < buttons.length; i++) {
			int bx = btnStart + i * 63;
			int sel = (i == selectedIndex) ? 1 : 0;
			appData.resources.drawSpriteFrame(g, bx, 125.0F, 153, sel);
			g.setColorRgb(0, 10, 105);
			g.drawStringOutline(buttons[i], bx + 29, 154.0F, AppData.colorSub, 34);
			if (i == 0) {
				// The badge on the strengthen button bobs between y 123 and 124 and shows the
				// number of strengthen items owned.
				AppData.drawCountBadge(g, (long)paramValue, bx - 13, (frameCount / 10) % 2 + 123);
			}
			// Touch ids 0x20000 | 0 and 0x20000 | 1 tell strengthen and close apart in
			// selectedIndex.
			GameView.addGraphicButtonWithOption(g, 10, bx, 125, 59, 59,
				0x20000 | i,
				TouchOption.obtain().setRect(0, 0, 0, 0));
		}
	}

	public static SubForm createStaffSelectForm(int floor) {
		SubForm form = create(164);
		form.paramValue = floor;
		return form;
	}

	/**
	 * Draws form 149: a header with the idea, a scrolling grid of strengthen items (one cell per
	 * unit owned) and a footer describing the selected item's effect and base chance.
	 */
	private void drawItemEnhance(Graphics g) {
		AppData.layoutWindow(g, 224, 219, 0, viewHeight);
		Lib.drawBorderedBox(g, -3, -3, 230, 57,
			Lib.makeColor(124, 93, 48),
			Lib.makeColor(222, 247, 255),
			Lib.makeColor(255, 172, 129),
			Lib.makeColor(255, 215, 130));
		idea.drawWithFlags(g, 45, 1, 2);
		String prompt = translateWith("<0>\n请选择\n要强化的道具。", idea.name);
		g.setColor(AppData.colorMain);
		Lib.drawTextLayoutWide(g, prompt, 83, -3, 144, 57, 32, 5);
		appData.drawWindowBody(g, 224);
		// With the three rows set in initItemList the grid is 3 * 40 - 8 = 112 px tall.
		int gridHeight = visibleRows * 40 - 8;
		AppData.drawScrollBar(g, 211, 65, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
		g.clipScaled(0.0F, 62.0F, 224.0F, gridHeight + 14);
		beginListArea(g, 21, 65, columns * 37 - 4, gridHeight);
		// Cells are drawn from last to first, so a cell overlaps the cells after it where they
		// touch.
		for (int i = itemCount - 1; i >= 0; i--) {
			// Only rows from scrollRow - 1 to scrollRow + visibleRows are drawn: with scrollRow 2
			// and 3 visible rows that is rows 1 to 5.
			if (i / columns < scrollRow - 1 || i / columns > scrollRow + visibleRows)
				continue;
			// Five columns 37 px apart and rows 40 px apart: cell 7 sits in column 2, row 1, at
			// (95, 105 + scrollOffset).
			int slotX = 21 + (i % columns) * 37;
			int slotY = 65 + (i / columns) * 40 + scrollOffset;
			drawSlot(g, slotX, slotY, i == selectedIndex);
			ItemData item = (ItemData)items.get(i);
			item.drawSmall(g, slotX - 2, slotY - 2);
			// selectableCount > 0 keeps the cursor off an empty grid.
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
		// The footer is skipped for an empty list so selectedIndex is never read from it.
		if (!items.isEmpty()) {
			ItemData item = (ItemData)items.get(selectedIndex);
			g.setColorRgb(255, 244, 177);
			g.drawStringOutline(item.name, 112.0F, 185.0F, Lib.makeColor(255, 165, 33), 2);
			g.setColor(AppData.colorMain);
			int labelWidth = g.getDefaultFont().measureTextWidth("效果:");
			g.drawString("效果:", 12.0F, 202.0F);
			g.drawString(item.getUpgradeLabel(), labelWidth + 12 + 2, 202.0F);
			g.drawStringAligned("基础概率:", 190.0F, 202.0F, 4);
			g.drawStringAligned(translateFormatInt("<0>％", item.getPower()), 216.0F, 202.0F, 4);
		}
	}

	/**
	 * Draws form 150: one row per floor (five rows, 31 px apart from y 26) with the floor's staff
	 * and average gauge, darkened rows for floors that cannot take a reinforce, and a footer with
	 * the item's success chance and the selected floor's bonus.
	 */
	private void drawTeamEnhance(Graphics g) {
		AppData.layoutWindow(g, 228, 203, 0, viewHeight);
		AppData.drawFadeWindow(g, 228, 203, openPercent, false);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("选择强化点子的队伍", 114.0F, 8.0F, 2);
		g.resetClipState();
		for (int i = 0; i < 5; i++) {
			int row = i * 31 + 26;
			// The clip grows with the opening: at openPercent 50 only the top-left 114x101 area is
			// visible.
			g.clipScaled(0.0F, 0.0F, openPercent * 228 / 100, openPercent * 203 / 100);
			g.drawImage(appData.resources.images[25], 30.0F, row);
			Room room = appData.player.getRoom(i);
			int roomCount = appData.player.getRoomCount();
			boolean empty = (room == null);
			// busy means a floor that exists and lies within getRoomCount() but has no staff;
			// empty means no room object at all.
			boolean busy = (room != null) && (i < roomCount) && (room.getStaffCount() <= 0);
			boolean planning = (room != null) && room.isActivated();
			boolean building = (room != null) && room.isPaused();
			boolean enhancing = (room != null) && room.isLocked();
			if (empty) {
				g.setColor(AppData.colorSub);
				g.drawStringAligned(translateFormatInt("没有<0>层", i + 1), 114.0F, row + 7, 2);
			} else if (busy) {
				g.setColor(AppData.colorSub);
				g.drawStringAligned(translateFormatInt("<0>层是空房间", i + 1), 114.0F, row + 7, 2);
			} else {
				g.restoreClip();
				// staffIds[i] holds the staff data ids captured by initRoomTeams, one per member
				// of floor i.
				int memberCount = staffIds[i].length;
				int groupWidth = memberCount * 8;
				// The clip tracks the member group: for 3 members groupWidth is 24 and the clip
				// starts at x 64 with width 32.
				g.clipScaled(groupWidth / 2 + 80 - (memberCount + 1) * 8 + 4, row + 8, groupWidth + 8, 16.0F);
				for (int j = 0; j < memberCount; j++) {
					// Members are placed 8 px apart: with 3 members they stand at x 72, 80 and 88.
					Staff.drawStaffAt(g, groupWidth / 2 + 80 - (memberCount - j) * 8 + 4, row + 8 + 21, 10, staffIds[i][j], 0);
				}
				g.restoreClip();
				g.clipScaled(0.0F, 0.0F, openPercent * 228 / 100, openPercent * 203 / 100);
				AppData.drawNumberDigits(g, (long)(i + 1), 8, 128, row + 10, 4, 1);
				appData.resources.drawSprite(g, 128.0F, row + 10, 58);
				appData.resources.drawSprite(g, 133.0F, row + 10, 57);
				appData.resources.drawSprite(g, 147.0F, row + 8, 84);
				AppData.drawGauge(g, 166, row + 8, 49, appData.player.getRoom(i).getAverageStaffRatio(), AppData.accentColor, AppData.frameEdgeColor);
			}
			// Any blocking state darkens the row; only planning, building and strengthening also
			// print a reason.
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
					g.setColor(AppData.colorSub);
					g.drawStringOutline(issueText, 114.0F, row + 7, Lib.makeColor(89, 105, 147), 2);
				}
			}
			GameView.addGraphicButtonWithOption(g, 10, 30, row, 169, 27,
				0x20000 | i,
				TouchOption.obtainOfKind(16).setRect(0, 0, 0, 0));
		}
		g.setColor(AppData.colorSub);
		g.drawString("成功几率", 73.0F, 185.0F);
		g.drawStringAligned(translateFormatInt("<0>%", enhanceItem.getPower()), 152.0F, 185.0F, 4);
		// costValues holds Player.getReinforceBonus(floor) for each floor, filled in initRoomTeams.
		g.drawStringAligned(translateFormatInt("+<0>％", costValues[selectedIndex]), 194.0F, 185.0F, 4);
		drawRowCursor(g, selectedIndex * 31 + 26);
		g.resetClipState();
	}

	/**
	 * Returns true when MyFriend's friends list contains the id, compared as a decimal string.
	 * filterFriendRecords uses it to drop players who are already friends.
	 */
	private static boolean isFriendLogged(int targetId) {
		boolean found = false;
		MyFriend friendDirectory = MyFriend.getInstance();
		Vector friendList = friendDirectory.friends;
		for (int i = 0; i < friendList.size(); i++) {
			Friend friend = (Friend)friendList.elementAt(i);
			// The loop stops at the first match, so duplicate entries do not matter.
			if (friend.id.equalsString("" + targetId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Draws form 158: the scrolling office scene with the copied staff, a cheer balloon after
	 * frame 40, and the finishing-time message revealed top-down by paramValue.
	 */
	private void drawEnhanceStart(Graphics g) {
		AppData.layoutWindow(g, 230, 162, 0, viewHeight);
		AppData.drawWindow(g, 0, 0, 230, 23);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("强化开始", 115.0F, 11.0F, 34);
		scrollPanel.drawScrolled(g, 5.0F, 27.0F, 0);
		for (int i = 0; i < staffList.length; i++)
			((Staff)staffList[i]).drawBody(g);
		if (frameCount > 40)
			drawBalloon(g, "努力吧!", 139, (frameCount / 10) % 2 + 78, -10, 2, 0, 52);
		AppData.drawWindow(g, 0, 113, 230, 49);
		g.setColor(AppData.colorSub);
		// paramValue rises from 0 to 49 over 40 ticks in updateWaitCountdown, uncovering the 49 px
		// message window line by line.
		g.clipScaled(0.0F, 113.0F, 230.0F, paramValue);
		Lib.drawTextLayoutWide(g, message, 0, 113, 230, 49, 34, 10);
		g.restoreClip();
		// The continue arrow appears once animTick reaches 40, the same point from which
		// updateWaitCountdown accepts a tap.
		if (animTick >= 40) {
			appData.resources.drawSprite(g, 218.0F, 153.0F, 137);
			GameView.findComponent(2);
		}
	}

	/**
	 * Draws form 151. Phase 0 opens a green band with a sliding title; phase 1 paints the result
	 * scene into the 220x80 snapshot and shows it, then on failure turns the frozen image towards
	 * its inverted colours.
	 */
	private void drawEnhanceResult(Graphics g) {
		if (phase == 0) {
			// Over 10 ticks the band's left edge moves from the right screen edge to 0 while its
			// height grows from 0 to 61.
			int xShift = Graph.interpolate(viewWidth, 0, 10, animTick, 80);
			int yShift = Graph.interpolate(0, viewWidth, 10, animTick, 80);
			int hold = Graph.interpolate(0, 61, 10, animTick, 80);
			AppData.layoutWindow(g, viewWidth, hold, 0, viewHeight);
			Lib.setAlpha(g, 192);
			g.setColorRgb(87, 163, 89);
			g.drawLine(xShift, 0.0F, viewWidth, 0.0F);
			g.drawLine(xShift, hold + 0 - 1, viewWidth, hold + 0 - 1);
			Lib.drawGradientRect(g, xShift, 1, yShift, hold - 2,
				Lib.makeColor(214, 218, 178),
				Lib.makeColor(113, 215, 120),
				2);
			Lib.restoreGraphics(g);
			// The title waits 10 ticks, then slides in from the right while its colour moves away
			// from white.
			if (animTick > 10) {
				int cta = animTick - 10;
				int cx = Graph.interpolate(viewWidth + yShift / 2, yShift / 2, 10, cta, 80);
				Font font = g.getDefaultFont();
				int originalSize = font.getSizeIndex();
				Lib.setFontSize(g, font, 24);
				// Each channel moves from 255 to its target over 10 ticks.
				g.setColorRgb(Graph.interpolate(255, 221, 10, cta, 80),
					Graph.interpolate(255, 230, 10, cta, 80),
					Graph.interpolate(255, 190, 10, cta, 80));
				int border = Graph.interpolate(255, 30, 10, cta, 80);
				int grey = Graph.interpolate(255, 30, 10, cta, 80);
				int alpha = Graph.interpolate(255, 30, 10, cta, 80);
				g.drawStringOutline("点子强化结束!!", cx, hold / 2 + 0, Lib.makeColor(border, grey, alpha), 34);
				Lib.setFontSize(g, font, originalSize);
			}
			GameView.findComponent(2);
		} else if (phase == 1) {
			AppData.layoutWindow(g, 230, 192, 0, viewHeight);
			AppData.drawWindow(g, 0, 0, 230, 31);
			g.setColor(AppData.colorSub);
			g.drawStringAligned(translateWith("<0>的强化", reinforce.idea.name), 115.0F, 15.0F, 34);
			// On success, or before tick 60, the scene is repainted every frame; the failure
			// effect replaces it only from tick 60.
			if (animTick >= 60 && !reinforce.isSuccess()) {
				// At tick 60 the current image is read into costValues (220 * 80 = 17600 ints,
				// sized in initReinforceImage) as the source for the blend.
				if (animTick == 60) {
					((Bitmap)snapshot.getNativeImage()).getPixels(costValues, 0, 220, 0, 0, 220, 80);
				} else {
					Bitmap bitmap = (Bitmap)snapshot.getNativeImage();
					// progress runs 10 percent per tick: 0 at tick 60, 50 at tick 65 and 100 at
					// tick 70, where updateReinforceAnim stops the counter.
					int progress = (animTick - 60) * 100 / 10;
					// blend each pixel of the failed result towards its inverted colour
					for (int i = 0; i < costValues.length; i++) {
						int value = costValues[i];
						int red = value >> 16 & 255;
						int green = value >> 8 & 255;
						int blue = value >> 0 & 255;
						// Each channel moves to c + (255 - 2c) * p / 100, which gives 255 - c at p
						// 100. For red 200 at p 50: 200 + (-145 * 50 / 100) = 200 - 72 = 128.
						red = red + (255 - red - red) * progress / 100;
						green = green + (255 - green - green) * progress / 100;
						blue = blue + (255 - blue - blue) * progress / 100;
						// The top byte forces the alpha to opaque before the pixels are written
						// back.
						pixelBuffer[i] = -16777216 | (red << 16) | (green << 8) | blue;
					}
					bitmap.setPixels(pixelBuffer, 0, 220, 0, 0, 220, 80);
				}
			} else {
				// The scene is drawn into snapshotGraphics rather than the screen so the failure
				// branch can later read its pixels.
				Graphics work = snapshotGraphics;
				scrollPanel.drawScrolled(work, 0.0F, 0.0F, 0);
				TextLayout.drawText(work, scrollPanel.getText(), 110.0F, 40.0F, -1.0F, -1.0F, work.getColor(), 2, 34);
				int highlight = 0;
				if (phase == 1 && animTick > 20) {
					highlight = 2;
				}
				reinforce.idea.drawWithFlags(work, 94, 16, highlight);
				work.clipScaled(0.0F, 2.0F, 220.0F, 76.0F);
				Font font = work.getDefaultFont();
				int originalSize = font.getSizeIndex();
				Lib.setFontSize(work, font, 22);
				if (reinforce.isSuccess()) {
					// The result word drops in from 30 px above over 20 ticks.
					int shift = Graph.interpolate(-30, 0, 20, animTick, 0);
					work.setColor(AppData.colorSub);
					work.drawStringOutline("大成功!!", 110.0F, shift + 4, Lib.makeColor(255, 139, 35), 2);
				} else {
					int shift = Graph.interpolate(-30, 0, 20, animTick, 0);
					work.setColorRgb(30, 137, 229);
					work.drawStringOutline("失败…", 110.0F, shift + 4, Lib.makeColor(180, 214, 246), 2);
				}
				Lib.setFontSize(work, font, originalSize);
				work.restoreClip();
				for (int i = 0; i < items.size(); i++)
					((Staff)items.get(i)).drawWithOffset(work, 0, 0);
			}
			g.drawImage(snapshot, 4.0F, 36.0F);
			AppData.drawWindow(g, 0, 123, 230, 41);
			// The message clip grows from 0 to 37 px over the 20 ticks after tick 20.
			g.clipScaled(2.0F, 125.0F, 226.0F, Graph.interpolate(0, 37, 20, animTick - 20, 0));
			g.setColor(AppData.colorSub);
			Lib.drawTextLayoutWide(g, reinforce.getMessage(), 0, 123, 230, 41, 34, 5);
			g.restoreClip();
			drawButton(g, "了解", 115, 165, 90, 0, false);
		}
	}

	/**
	 * Draws form 152: one 45 px row per friend with avatar, level, style, gift count out of 3 and
	 * name, a "no friends" line for an empty list, and the alternating hint in the footer.
	 */
	private void drawGiftFriendList(Graphics g) {
		AppData.layoutWindow(g, 235, 238, 0, viewHeight);
		AppData.drawWindow(g, 0, 15, 235, 223);
		g.setColorRgb(0, 140, 217);
		g.fillRect(6.0F, 23.0F, 223.0F, 207.0F);
		AppData.drawBar(g, 3, 0, 229, 27, 0);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("选择送礼的好友", 117.0F, 13.0F, 34);
		// With four visible rows the list area is 4 * 45 - 1 = 179 px tall.
		int gridHeight = visibleRows * 45 - 1;
		AppData.drawScrollBar(g, 222, 28, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
		g.clipScaled(-3.0F, 28.0F, 223.0F, gridHeight);
		beginListArea(g, 12, 28, 208, gridHeight);
		for (int i = 0; i < itemCount; i++) {
			FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
			int y = scrollOffset + (i * 45 + 28);
			Avatar avatar = friendCompany.avatar;
			MailForm.resources.drawSpriteFrame(g, 12.0F, y, 0, friendCompany.unlocked ? 1 : 0);
			avatar.facing = 0;
			avatar.layer = 0;
			avatar.draw(g, 33, y + 38);
			g.setColor(AppData.colorMain);
			g.drawStringOutline(translateFormatInt("Lv<0>", avatar.getStat(0)), 34.0F, y + 2 + 2, Lib.makeColor(202, 226, 255), 2);
			g.setColorRgb(252, 231, 0);
			g.drawStringShadow(Avatar.typeNames[avatar.getStyle()], 57.0F, y + 8, Lib.makeColor(134, 69, 0));
			if (friendCompany.unlocked)
				MailForm.resources.drawSpriteFrame(g, 1.0F, y + 31, 4, 0);
			g.setColorRgb(0, 138, 255);
			g.drawStringAligned("礼物数", 194.0F, y + 9, 4);
			// The count comes from countActiveCounters(), or is "-" after a failed refresh; the
			// maximum is fixed at 3.
			String giftLabel = translateWith("<0>/<1>", (errorFlag ? "-" : "" + friendCompany.gameData.countActiveCounters()) + "\t3");
			g.drawStringAligned(giftLabel, 217.0F, y + 9, 4);
			g.setColor(AppData.colorMain);
			g.drawStringAligned(friendCompany.gameData.name, 217.0F, y + 29, 4);
			addRowTouch(g, 12, y, 208, 44, 28, gridHeight, i);
		}
		// The empty-list text is centred in the list area.
		if (itemCount <= 0) {
			g.setColor(AppData.colorSub);
			g.drawStringAligned("没有好友", 116.0F, gridHeight / 2 + 28, 34);
		}
		g.restoreClip();
		AppData.drawBar(g, 3, 208, 229, 27, 0);
		g.setColor(AppData.colorSub);
		g.drawStringAligned(message, 117.0F, 221.0F, 34);
	}

	/**
	 * Linear search of friendGameDataList by friend id; filterFriendRecords uses it to skip
	 * players whose data is already held.
	 */
	private boolean hasFriendGameData(int targetId) {
		boolean found = false;
		Vector entries = appData.friendGameDataList;
		for (int i = 0; i < entries.size(); i++) {
			FriendGameData data = (FriendGameData)entries.elementAt(i);
			if (data.firstValue.getInt() != targetId)
				continue;
			found = true;
			break;
		}
		return found;
	}

	/**
	 * Form 165 with actionType 0 fires event 239 at init; the search variant below uses actionType
	 * 1 and skips it. Both post the player id as a task in process.
	 */
	public static SubForm createFriendRefreshForm() {
		SubForm form = create(165);
		form.actionType = 0;
		form.message = null;
		return form;
	}

	/**
	 * Draws form 153: four switches 27 px apart, the decide button with touch id 1000, the player
	 * avatar and a title plate drawn after the clip is released so it can sit above the window.
	 */
	private void drawNoticeSettings(Graphics g) {
		AppData.drawFadeWindow(g, 200, 152, openPercent, false);
		// Each row's switch position comes from costValues[i], and its row index i is what the
		// touch id encodes.
		for (int i = 0; i < 4; i++)
			drawToggleRow(g, statLabels[i], i * 27 + 9, costValues[i], i);
		drawButton(g, "决定", 100, 116, 90, 1000, true);
		appData.player.drawAvatar(g, 22, 146);
		drawStatusIcon(g, 187, 146, 0, 0, 0);
		// Releasing the clip before the plate lets it be drawn at y -19, outside the window.
		g.restoreClip();
		g.drawImage(appData.resources.images[25], 16.0F, -19.0F);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("通知设定", 100.0F, -6.0F, 34);
	}

	public static SubForm createFriendSearchForm() {
		SubForm form = create(165);
		form.actionType = 1;
		return form;
	}

	/**
	 * Draws form 159 in two stages. Until revealTick reaches 31 the snapshot appears tile by tile
	 * along diagonals; afterwards the full panel shows six stat rows that fade in 10 ticks apart
	 * and then count their bonus up.
	 */
	private void drawLevelBonus(Graphics g) {
		AppData.layoutWindow(g, 232, 168, 0, viewHeight);
		// revealTick is capped at 31 by process, so this branch ends after 31 ticks.
		if (revealTick < 31) {
			for (int row = 0; row < 6; row++) {
				for (int col = 0; col < 8; col++) {
					// A tile's clock starts at twice its delay: tile delay 5 starts at frame 10.
					int tick = frameCount - costValues[row * 8 + col] * 2;
					// Before its start a tile is hidden, for its first three frames it is drawn at
					// alpha 85, then fully opaque.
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
			// From here the whole snapshot is drawn each frame and the stat rows are laid over it.
			g.drawImage(snapshot, 0.0F, 0.0F);
			for (int row = 0; row < 6; row++) {
				// Rows start 10 ticks apart, fade in over 5 ticks and drop the last 15 px into
				// place.
				int tick = animTick - row * 10;
				int alpha = Graph.interpolate(0, 255, 5, tick, 80);
				int y = row * 19 + 55 + Graph.interpolate(-15, 0, 5, tick, 80);
				if (alpha > 0 && alpha < 255)
					Lib.setAlpha(g, alpha);
				if (alpha > 0) {
					if (row != 5)
						appData.resources.drawSpriteFrame(g, 38.0F, y, 23, row);
					if (row == 5)
						appData.resources.drawSprite(g, 56.0F, y + 3, 84);
					else
						appData.resources.drawSpriteFrame(g, 55.0F, y, 24, row);
					// The number shown is the skill without the job bonus: skill 120 with bonus 20
					// shows 100, and the "+20" is added by the counter below.
					AppData.drawNumber(g, (long)(targetStaff.getSkillValue(row) - targetStaff.getJob().getBonus(row)), 12, 127, y + 3, 0, 4);
				}
				if (alpha > 0 && alpha < 255)
					Lib.restoreGraphics(g);
				// countTick runs only after animTick has reached 60; each row's "+" value counts
				// from 0 to the job bonus over 10 ticks, again 10 ticks apart.
				tick = countTick - row * 10;
				if (tick >= 0) {
					int gain = Graph.interpolate(0, targetStaff.getJob().getBonus(row), 10, tick, 80);
					if (gain > 0)
						AppData.drawString(g, "+" + gain, 45, 193, y + 3, 4);
				}
			}
			// The arrow and tap target appear once the last counter reaches 60, when process
			// accepts the closing tap.
			if (countTick >= 60) {
				appData.resources.drawSprite(g, 221.0F, 160.0F, 137);
				GameView.findComponent(2);
			}
		}
	}

	/**
	 * Form 142 setup. A copy of the friend company list gets the player's own entry appended last.
	 * costValues[i] holds the slot index that draw and update look up in player.friendMeetingRevivalTimes.
	 */
	private void initCompanyListForFriends() {
		selectedFriend = null;
		FriendCompany self = new FriendCompany();
		self.avatar = appData.player.avatar;
		// self.unlocked is false, so the loop below never reads self.gameData, which is null.
		self.gameData = null;
		self.unlocked = false;
		// The clone keeps the appended self entry out of appData.friendCompanies.
		friendCompanies = (Vector)appData.friendCompanies.clone();
		friendCompanies.addElement(self);
		int size = friendCompanies.size();
		// costValues has one slot per row including the player's own; rows that are not unlocked
		// keep 0 and are never read, since draw and process check unlocked first.
		costValues = new int[size];
		for (int i = 0; i < size; i++) {
			FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
			if (friendCompany != null) {
				friendCompany.avatar.resetFrame();
				// AppData.findFriendIndex maps the friend id to the index of that friend's revival
				// timer; -1 means no timer applies.
				if (friendCompany.unlocked)
					costValues[i] = AppData.findFriendIndex(friendCompany.gameData.firstValue.getInt());
			}
		}
		itemCount = size;
		selectableCount = itemCount;
		columns = 1;
		visibleRows = 4;
		MailForm.loadResources();
	}

	/**
	 * Draws form 161 over the info form: header total, the company list with cursor, and a bottom
	 * panel that shows the staff requirements of a preset company or a hint for a friend company.
	 */
	private void drawCompanySelect(Graphics g) {
		appData.infoForm.draw(g);
		g.setTranslation(0, 0);
		int screenWidth = gameView.getScaledWidth();
		gameView.getScaledHeight();
		drawBackground(g);
		AppData.setViewport(g, 240, 237);
		g.setTranslation(g.getTranslateX(), g.getTranslateY() - 1);
		appData.resources.drawSprite(g, 6.0F, 15.0F, 48);
		AppData.drawOutlinedText(g, "取得参加企业", 14, 29, 32, AppData.colorSub, AppData.colorMain);
		g.setColor(AppData.colorSub);
		g.drawString("合计", 121.0F, 24.0F);
		// The header total is the active platform's company count.
		g.drawStringAligned(translateWith("<0>人", AppData.formatNumber(Player.getActivePlatform().countCompanies())), 229.0F, 24.0F, 4);
		appData.drawWindowBody(g, screenWidth);
		AppData.drawBar(g, 12, 46, 216, 152, 0);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("参加企业", 88.0F, 53.0F, 2);
		// actionType 1 shows intimacy and fee columns, 0 the fan count; key 15 in
		// handleCompanyClick toggles between them.
		if (actionType == 1) {
			g.drawStringAligned("亲密", 159.0F, 53.0F, 2);
			g.drawStringAligned("费用", 208.0F, 53.0F, 2);
		} else if (actionType == 0) {
			g.drawStringAligned("粉丝数", 175.0F, 53.0F, 2);
		}
		AppData.drawScrollBar(g, 230, 46, 152, items.size(), visibleRows, scrollRow, scrollBarState);
		// Rows are 19 px with 2 px gaps: six rows give 6 * 19 + 5 * 2 = 124 px.
		int innerHeight = visibleRows * 19 + (visibleRows - 1) * 2;
		g.clipScaled(0.0F, 65.0F, screenWidth, innerHeight + 5);
		beginListArea(g, 20, 68, 202, innerHeight);
		for (int i = 0; i < itemCount; i++) {
			// Rows outside scrollRow - 1 to scrollRow + visibleRows + 1 are skipped as off-screen.
			if (i < scrollRow - 1 || i > scrollRow + visibleRows + 1)
				continue;
			int y = i * 21 + 68 + scrollOffset;
			Company company = (Company)items.get(i);
			drawCompanyRow(g, company, actionType, y);
			addGridTouch(g, 20, y, 202, 19, 68, innerHeight, i, 17);
		}
		// The cursor follows the same 21 px row pitch as the rows, shifted 2 px up and left.
		drawCursor(g, 18, selectedIndex * 21 + 66 + scrollOffset, 204, 21);
		g.restoreClip();
		AppData.drawWindow(g, 12, 199, 216, 55);
		Company selectedCompany = (Company)items.get(selectedIndex);
		if (selectedCompany.getType() == 0) {
			g.setColor(AppData.colorSub);
			g.drawStringAligned("合同所需人才(控室)", 120.0F, 204.0F, 2);
			// Requirement cards are shown only while another contract level exists, matching
			// refreshCompanyCosts.
			if (selectedCompany.getLevel() + 1 <= 3) {
				int[][] needs = selectedCompany.getTable();
				for (int i = 0; i < needs.length; i++) {
					int x = i * 69 + 16;
					StaffData staffData = (StaffData)dataManager.staffs[needs[i][0]];
					// available comes from refreshCompanyCosts for the same row, so both must walk
					// getTable() in the same order.
					int available = costValues[i];
					int required = needs[i][1];
					g.setColor(AppData.colorSub);
					g.drawFrameInset(x, 218.0F, 70.0F, 33.0F);
					Lib.drawGradientRect(g, x + 1, 219, 25, 31, Lib.makeColor(255, 255, 255), Lib.makeColor(153, 185, 237), 2);
					Seb idleSeb = appData.staffSprites.sebs[10];
					Staff.drawStaffAt(g, x + 13, 246, 10, staffData.dataId, frameCount % idleSeb.getFrameCount());
					g.setColorRgb(0, 177, 190);
					g.fillRect(x + 26, 219.0F, 43.0F, 17.0F);
					g.setColor(AppData.colorSub);
					g.drawStringAligned(translateWith("<0>/<1>人", available + "\t" + required), x + 26 + 42, 223.0F, 4);
					Lib.drawGradientRect(g, x + 26, 236, 43, 14, Lib.makeColor(190, 228, 252), Lib.makeColor(121, 196, 247), 2);
					g.setColor(AppData.colorMain);
					g.drawStringAligned(staffData.name, x + 26 + 21, 237.0F, 2);
					// A card is darkened when the reserve staff of that role fall short of the
					// requirement.
					if (available < required) {
						Lib.drawBoxWithColor(g, Lib.black, x + 1, 219, 68, 31);
					}
				}
			}
		} else if (selectedCompany.getType() == 1) {
			g.setColor(AppData.colorSub);
			Lib.drawTextLayoutWide(g, "进行外订的委托，\n好友亲密度就会提升。", 12, 199, 216, 55, 34, 10);
		}
	}

	/**
	 * Setup for the network form (146): turns the paramValue mask into a list of single-bit action
	 * codes and resets the cursor so updateFriendAction starts with the first action.
	 */
	private void initFlagItems() {
		items = new FastVector();
		// A mask of 0 leaves items empty, so updateFriendAction closes at once with result 0.
		for (int i = 0; i < flagBits.length; i++) {
			if (BitUtil.testFlags(paramValue, flagBits[i])) {
				Integer flagValue = new Integer(flagBits[i]);
				items.add(flagValue);
			}
		}
		selectedIndex = 0;
		phase = 0;
	}

	/**
	 * Draws form 163: one slot per job item 36 px apart, each lit when the staff has that trait,
	 * darkened otherwise, plus a line telling how many traits are still missing before evolution.
	 */
	private void drawStaffTraining(Graphics g) {
		AppData.layoutWindow(g, 155, 82, 0, viewHeight);
		Lib.drawBorderedBox(g, 0, 0, 155, 82,
			Lib.makeColor(235, 255, 210),
			Lib.makeColor(111, 183, 0),
			Lib.makeColor(235, 255, 210),
			Lib.makeColor(186, 255, 102));
		for (int i = 0; i < items.size(); i++) {
			ItemData item = (ItemData)items.get(i);
			int x = i * 36 + 25;
			drawItemSlot(g, x, 6, false, false);
			item.drawSmall(g, x - 2, 4);
			drawItemCount(g, x + 2, 31, item.groupId);
			// hasTrait(i) decides whether slot i counts as filled.
			if (targetStaff.hasTrait(i)) {
				// A filled slot whose item matches costValues[i] was just inserted and plays the
				// glow; other filled slots show the static mark.
				if (item.dataId == costValues[i]) {
					// Slots start 15 ticks apart; with animTick starting at -5, slot 0 begins
					// after 5 ticks and slot 1 after 20.
					int effectTick = animTick - i * 15;
					int glow = Graph.interpolate(0, 255, 15, effectTick, -100);
					Lib.setAlpha(g, glow);
					if (glow > 0) {
						// The glow shrinks from 300 to 100 percent: the stretched size goes from
						// 51x54 to 17x18 while its centre stays put.
						int scale = Graph.interpolate(300, 100, 15, effectTick, -100);
						int halfLength = scale * 17 / 100;
						int halfHeight = scale * 18 / 100;
						AppData.drawSebStretch(
							g,
							x + 17 - halfLength / 2 + 8,
							21 - halfHeight / 2 + 9,
							appData.resources.sebs[93],
							0,
							halfLength,
							halfHeight
						);
					}
					Lib.restoreGraphics(g);
				} else {
					appData.resources.drawSprite(g, x + 17, 21.0F, 93);
				}
			} else {
				Lib.drawBoxWithColor(g, Lib.black, x, 6, 33, 32);
			}
		}
		g.setColorRgb(73, 73, 73);
		g.drawStringAligned("投入结束", 77.0F, 45.0F, 2);
		// With one trait held the hint asks for 3 - 1 = 2 more.
		String hint = targetStaff.hasAllTraits()
			? "可以进化!"
			: translateFormatInt("还差<0>个就可进化!", 3 - targetStaff.countTraits());
		g.drawStringAligned(hint, 77.0F, 63.0F, 2);
		if (animTick >= 45) {
			appData.resources.drawSprite(g, 144.0F, 74.0F, 137);
			GameView.findComponent(2);
		}
	}

	/**
	 * Draws form 164: a ScrollList of the floor's staff, each row with job icon, animated figure
	 * and skill name, or a "no staff" line when the floor is empty.
	 */
	private void drawSkillConfirm(Graphics g) {
		AppData.layoutWindow(g, 224, 197, 0, viewHeight);
		AppData.drawWindow(g, -3, -3, 230, 39);
		appData.resources.drawSpriteFrame(g, 22.0F, 12.0F, 133, paramValue);
		g.setColor(AppData.colorSub);
		g.drawStringAligned("技能确认", 112.0F, 16.0F, 34);
		scrollList.draw(g, 213, 37);
		scrollList.drawOverlay(g, 5, 37, 206);
		scrollList.drawAt(g, 5, 37, 206);
		// Row pitch and visible height come from the ScrollList so drawing and touch stay aligned
		// with its scrolling.
		int rowHeight = scrollList.getCellSpan();
		int visibleH = scrollList.getViewHeight();
		for (int i = 0; i < items.size(); i++) {
			int y = rowHeight * i + 37 + scrollList.getScrollOffset();
			// Rows fully above or below the view are skipped.
			if (y + rowHeight < 37 || y > visibleH + 37)
				continue;
			Staff staff = (Staff)items.get(i);
			Lib.drawOutlineBox(g, 5, y, 206, 26, Lib.makeColor(198, 219, 222), Lib.makeColor(231, 251, 255));
			appData.resources.drawSpriteFrame(g, 14.0F, y + 12, 79, staff.getJobMax());
			Staff.drawStaffAt(g, 30, y + 23, 10, staff.staffData.dataId, animTick);
			g.setColor(AppData.colorMain);
			g.drawStringAligned(staff.getSkill().name, 54.0F, y + 13, 32);
			scrollList.drawScrollbar(g, 5, y, 206, 37, i);
		}
		ScrollList.beginFrame(g);
		// The empty message is drawn after the list so it sits over the empty area.
		if (items.isEmpty()) {
			g.setColor(AppData.colorSub);
			g.drawStringOutline("没有员工", 112.0F, 98.0F, AppData.colorMain, 34);
		}
		drawFooter(g);
		g.setColor(AppData.colorMain);
		g.drawStringAligned("体力确认", 112.0F, 215.0F, 34);
	}

	/**
	 * Per-tick logic of form 146. It starts the worker for the action at items[selectedIndex],
	 * waits until workerThread is cleared, applies follow-up work for that action, and moves on to
	 * the next; the form closes with result 0 after the last action and with result 1 on the first
	 * failure.
	 */
	private boolean updateFriendAction() {
		boolean keepOpen = true;
		// Phase 0 is between actions; phase 1 is an action in flight.
		if (phase == 0) {
			if (Lib.isValidIndex(items, selectedIndex)) {
				// The list holds Integer values from initFlagItems; unboxing gives the bit run()
				// branches on.
				actionType = (Integer)items.get(selectedIndex);
				// run() of this form is the thread body; networkState and errorMessage are written
				// there.
				workerThread = new Thread(this);
				workerThread.start();
				phase = 1;
			} else {
				// Result 0 tells the parent that every requested action finished.
				result = 0;
				keepOpen = close();
			}
		} else if (phase == 1 && workerThread == null) {
			// networkState is set by run(): 2 finished, 3 failed
			if (networkState == 3) {
				result = 1;
				close();
				keepOpen = replaceWith(SubForm.createErrorForm(errorMessage));
			} else if (networkState == 2) {
				// The index moves on before the follow-up work below, so the next tick starts the
				// next action.
				selectedIndex++;
				phase = 0;
				// After a full friend sync, null entries are removed, friend data is re-linked to
				// contracted friend companies, contracts with players no longer in the friend list
				// are dropped, and companies are added for friends that have data.
				if (actionType == 1) {
					Vector gameDataList = appData.friendGameDataList;
					Vector companyList = appData.friendCompanies;
					int i;
					// Removes null entries in place. The i-- stops the next entry from being
					// skipped after the shift. data.toCompany(true) in run() may add nulls to the company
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
					// Each contracted friend company gets the freshly synced data object whose
					// friend id matches its index.
					Vector companies = appData.player.companies;
					for (i = 0; i < companies.size(); i++) {
						Company company = (Company)companies.elementAt(i);
						int companyId = company.getIndex();
						if (company.getType() == 1) {
							for (int j = 0; j < gameDataList.size(); j++) {
								FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
								String debugMsg = "friendGameData.friendId_.get() = " + data.firstValue.getInt();
								Log.debug();
								if (data.firstValue.getInt() == companyId) {
									company.setFriendData(data);
									Log.debug();
									break;
								}
							}
						}
					}
					MyFriend friendDirectory = MyFriend.getInstance();
					Vector friends = friendDirectory.friends;
					// The i-- after a removal keeps the next company from being skipped.
					for (i = 0; i < companies.size(); i++) {
						Company company = (Company)companies.elementAt(i);
						if (company.getType() == 1) {
							boolean found = false;
							for (int j = 0; j < friends.size(); j++) {
								Friend friend = (Friend)friends.elementAt(j);
								if (Integer.valueOf(friend.id.toString()).intValue() == company.getIndex()) {
									found = true;
									break;
								}
							}
							// A contracted friend company whose player is no longer in the friend
							// list is removed from player.companies.
							if (!found) {
								companies.removeElementAt(i);
								i--;
							}
						}
					}
					// Friends with data but no company entry get one through addFriendCompany.
					for (i = 0; i < friends.size(); i++) {
						Friend friend = (Friend)friends.elementAt(i);
						int friendId = Integer.valueOf(friend.id.toString()).intValue();
						boolean refreshed = false;
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							if (data.firstValue.getInt() == friendId) {
								refreshed = true;
								break;
							}
						}
						if (refreshed && appData.findFriendCompany(friendId) == null)
							appData.addFriendCompany(friendId);
					}
					// The sync time stored here is the value run() compares through
					// getTimeUntilReset to decide when to search for new candidates.
					appData.player.friendSyncTime.setLong(AppData.now());
				} else if (actionType == 4) {
					// Meeting points are the sum of the visit and support bonuses derived from the
					// counts that action 4 just read.
					int totalPoints = appData.player.getVisitBonus() + appData.player.getSupportBonus();
					boolean needSave = false;
					// Only non-zero points are credited. Setting noticePending is what makes form 154 show
					// its second page.
					if (totalPoints > 0) {
						appData.player.addMeetingProgress(totalPoints, false);
						needSave = true;
					}
					// Mail held by MailManager since action 4 is received now and its count stored
					// for form 154.
					MailManager mailManager = MailManager.getInstance();
					if (mailManager.hasPendingData()) {
						appData.player.mailCount = mailManager.receiveMails(0);
						needSave = true;
					}
					if (needSave) {
						appData.saveData();
						appData.player.noticePending = true;
					}
				} else if (actionType == 2) {
					// Only the gift action (mode 3) that found a free slot grants the daily
					// reward; flag is set when all slots were full.
					if (costValues[0] == 3 && !flag)
						appData.player.addDailyReward();
				}
			}
		}
		return keepOpen;
	}

	/**
	 * Searches for other players whose v0 (the uploaded avatar level) lies within 5 of the
	 * player's: level 12 searches 7 to 17, ordered by v0 around 12.
	 */
	private GameDataRecord[] queryNearbyRecords() throws IOException {
		int level = appData.player.avatar.getStat(0);
		RalrarexService.getAgent();
		String columns = "friendid, number, s0, v0, v1, v8";
		String conditions = "pid=99, ban=0, is_alive=1, reg_friend=1, d0=1";
		String orderBy = "v0";
		// The level window is symmetric and has no lower clamp, so low levels pass negative
		// minimums.
		int minLevel = level - 5;
		int maxLevel = level + 5;
		// Passed as given to searchRecords together with the fixed column list and conditions.
		String windowSpec = "5,5";
		return RalrarexService.searchRecords(columns, conditions, orderBy, level, minLevel, maxLevel, windowSpec);
	}

	/**
	 * Setup for the idea panel (form 148): the switch position, whether the theme switch is
	 * offered (flag), and the count of strengthen items for the badge.
	 */
	private void initIdeaSlots() {
		// toggleIndex 0 means the theme is set to be developed (ready).
		toggleIndex = idea.ready ? 0 : 1;
		// The count below covers the ideas returned by appData.getIdeas(0, false).
		FastVector ideaList = appData.getIdeas(0, false);
		int enhancedCount = 0;
		for (int i = 0; i < ideaList.size(); i++) {
			IdeaData data = (IdeaData)ideaList.get(i);
			if (data.ready && data.isUnlocked())
				enhancedCount++;
		}
		// When idea.isUnlocked() is false, flag is true. When it is true, flag is false only if no idea
		// qualifies, or exactly one qualifies and it is this one with ready set. Two qualifying ideas
		// give true.
		flag = !((enhancedCount <= 1 || !idea.isUnlocked())
			&& (enhancedCount != 1 || !idea.isUnlocked() || idea.ready)
			&& idea.isUnlocked());
		// paramValue sums the counts of every item with flag 0x100, the same filter initItemList
		// uses, so the badge equals the number of cells form 149 will list.
		paramValue = 0;
		ItemData[] itemArray = dataManager.items;
		for (int i = 0; i < itemArray.length; i++) {
			ItemData item = itemArray[i];
			if (item.hasFlag(0x100))
				paramValue += item.getCount();
		}
	}

	/**
	 * Per-tick logic of form 148. The window opens over three ticks; the strengthen button checks
	 * preconditions and opens form 149, and the close button saves the theme switch before
	 * closing. The return value is true while the form stays open.
	 */
	private boolean updateStrengthen() {
		boolean keepOpen = true;
		// Interpolates from 0 to 100 over 3 ticks; animTick is clamped at 3 below, so openPercent
		// settles at 100.
		openPercent = Graph.interpolate(0, 100, 3, animTick, 80);
		animTick++;
		if (animTick > 3)
			animTick = 3;
		if (canvas.consumeButton(0x100000)) {
			if (selectedIndex == 0) {
				dirty = true;
				// A floor counts as occupied when it has at least one staff member.
				int floorCount = appData.player.getRoomCount();
				int occupied = 0;
				for (int i = 0; i < floorCount; i++) {
					if (appData.player.getRoom(i).getStaffCount() > 0)
						occupied++;
				}
				// The checks run in order: idea already being strengthened, fewer than two staffed
				// floors, no items.
				if (appData.player.isReinforcing(idea)) {
					keepOpen = replaceWith(createMessage(translateWith("<0>正在强化中", idea.name)));
				} else if (occupied < 2) {
					keepOpen = replaceWith(createMessage("无法强化。\n需要复数楼层\n都有员工。"));
				} else if (paramValue <= 0) {
					keepOpen = replaceWith(createMessage("没有强化用道具。"));
				} else {
					IdeaData ideaData = idea;
					// Form 149 receives the same idea so the chain 148, 149, 150 works on one
					// object.
					SubForm form = create(149);
					form.idea = ideaData;
					keepOpen = replaceWith(form);
				}
			} else if (selectedIndex == 1) {
				// Only theme ideas (kind 0) carry the switch; for others the close button only
				// closes.
				if (idea.kind == 0) {
					idea.ready = (toggleIndex == 0);
					if (!idea.ready) {
						// Event 211 fires with the idea name only when the theme was switched off.
						dataManager.events[211].fireEvent(-99, -99, idea.name);
					}
				}
				keepOpen = close();
			}
		} else if (AppData.isKeyTriggered(3)) {
			keepOpen = close();
		}
		return keepOpen;
	}

	/**
	 * Setup for form 149: lists every item with flag 0x100 once per unit owned, in a grid of five
	 * columns and three visible rows.
	 */
	private void initItemList() {
		items = new FastVector();
		ItemData[] catalog = dataManager.items;
		for (int i = 0; i < catalog.length; i++) {
			ItemData entry = catalog[i];
			if (entry.hasFlag(0x100)) {
				int count = entry.getCount();
				// An item with count 3 fills three cells and one with count 0 none, so the grid
				// length equals paramValue from form 148.
				for (int j = 0; j < count; j++)
					items.add(entry);
			}
		}
		columns = 5;
		visibleRows = 3;
		itemCount = items.size();
		selectableCount = itemCount;
	}

	/**
	 * Setup for form 150: captures each floor's staff ids for drawing, the reinforce bonus per
	 * floor, and in paramValue the number of floors that could host a reinforce team.
	 */
	private void initRoomTeams() {
		paramValue = 0;
		// Restores the floor chosen last time, which form 150 saves in saveData.ints[55].
		selectedIndex = appData.saveData.ints[55];
		// Five floors are always prepared; a missing room gets an empty member array.
		staffIds = new int[5][];
		for (int i = 0; i < staffIds.length; i++) {
			Room room = appData.player.getRoom(i);
			// A null room is treated as having zero members so its array is empty and nothing
			// below reads it.
			int memberCount = (room == null) ? 0 : room.getStaffCount();
			staffIds[i] = new int[memberCount];
			if (memberCount > 0) {
				FastVector members = room.getStaffList();
				for (int j = 0; j < staffIds[i].length; j++) {
					Staff staff = (Staff)members.get(j);
					staffIds[i][j] = staff.staffData.dataId;
				}
			}
		}
		// costValues[i] is the bonus shown in the footer when floor i is selected.
		costValues = new int[5];
		for (int i = 0; i < costValues.length; i++)
			costValues[i] = Player.getReinforceBonus(i);
		paramValue = 0;
		for (int i = 0; i < 5; i++) {
			Room room = appData.player.getRoom(i);
			// A floor counts when it exists, has staff, and is neither paused nor locked; process
			// rejects the team when fewer than two floors count.
			if (room == null || room.getStaffCount() <= 0 || room.isPaused() || room.isLocked())
				continue;
			paramValue++;
		}
	}

	/**
	 * Setup for form 158: builds the finishing-time message from the remaining reinforce time and
	 * places eight copied staff cheering on both sides of the office.
	 */
	private void initTimeWait() throws IOException {
		animTick = 0;
		// remaining is in milliseconds, as the divisions below show.
		long remaining = reinforce.getRemainingTime();
		AppData.sharedDate.setTime(remaining);
		AppData.sharedCalendar.setTime(AppData.sharedDate);
		// Hours wrap at 24: 5,400,000 ms gives 1 hour 30 minutes, and 93,600,000 ms (26 hours)
		// gives 2 hours.
		int hours = (int)((remaining / 1000L / 60L / 60L) % 24L);
		int minutes = (int)((remaining / 1000L / 60L) % 60L);
		// A whole number of hours uses the shorter "about N hours" text; 7,200,000 ms gives 2
		// hours and no minutes.
		if (minutes > 0) {
			message = translateWith("<0>小时<1>分后\n将完成强化。", hours + "\t" + minutes);
		} else {
			message = translateFormatInt("约<0>小时后\n将完成强化。", hours);
		}
		setDisplayMode(1);
		// Eight copies are drawn from the room at random, so the same staff may appear more than
		// once.
		staffList = new Object[8];
		for (int i = 0; i < staffList.length; i++) {
			staffList[i] = room.pickRandomStaff().copy();
			Staff staff = (Staff)staffList[i];
			// side is +1 for even and -1 for odd indexes, alternating right and left.
			int side = 1 - (i % 2) * 2;
			// Pairs spread outwards 20 px at a time: indexes 0 to 3 stand at x 144, 84, 164 and
			// 64.
			staff.posX = side * (i / 2 * 20) + 4 + (side * 30 + 110);
			staff.posY = 100.0F;
			staff.setAnim(i % 2 == 0 ? 13 : 10);
		}
	}

	/**
	 * Per-tick logic of form 158. Staff switch to the cheer pose at frame 40, the message reveals
	 * over 40 ticks, and a tap after that returns to the main game form. It always returns true.
	 */
	private boolean updateWaitCountdown() {
		appData.resources.sebs[137].nextFrame();
		// At frameCount 40 even-indexed staff take pose 22 and odd-indexed pose 21, restarting at
		// frame 0.
		if (frameCount == 40) {
			for (int i = 0; i < staffList.length; i++) {
				Staff staff = (Staff)staffList[i];
				staff.setAnim(i % 2 == 0 ? 22 : 21);
				staff.frame = 0;
			}
		}
		for (int i = 0; i < staffList.length; i++)
			((Staff)staffList[i]).advanceFrame(1);
		// paramValue is the message clip height, 0 to 49 px over 40 ticks.
		paramValue = Graph.interpolate(0, 49, 40, animTick, 0);
		animTick++;
		// A tap is accepted only after the 40-tick reveal. It ends the chain (148, 149, 150 under
		// this form) in the office, where the result (151) opens once the time has passed.
		if (canvas.consumeButton(0x100000) && animTick > 40) {
			animTick = 40;
			// Unpausing and resetting the menu before setRootForm means the chain ends with the
			// game running again.
			appData.setPaused(false);
			appData.menuForm.reset();
			// Setting the root form discards this form and the forms under it.
			formManager.setRootForm(appData.gameForm);
		}
		return true;
	}

	/**
	 * Setup for form 151: copies of the reinforcing floor's staff standing on both sides, a 220x80
	 * ARGB snapshot for the result scene, and two pixel arrays of the same size for the failure
	 * blend.
	 */
	private void initReinforceImage() throws IOException {
		phase = 0;
		// reinforce.level picks the floor whose staff are shown.
		items = appData.player.getRoom(reinforce.level).getStaffCopies();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			Staff staff = (Staff)items.get(i);
			int side = 1 - (i % 2) * 2;
			// Pairs spread 10 px at a time around x 155 and 65: indexes 0 to 3 stand at 155, 65,
			// 165 and 55.
			staff.posX = side * (i / 2 * 10) + (side * 45 + 110);
			staff.posY = 65.0F;
			staff.setAnim(i % 2 == 0 ? 13 : 10);
		}
		// An ARGB_8888 bitmap is needed because drawEnhanceResult reads and writes its pixels as
		// ARGB ints.
		snapshot = Image.createImage(220, 80, false, Bitmap.Config.ARGB_8888);
		snapshotGraphics = snapshot.getGraphics();
		// costValues holds the frozen image and pixelBuffer the blended output; both match the
		// bitmap's 220 * 80 pixels.
		costValues = new int[220 * 80];
		pixelBuffer = new int[220 * 80];
		setDisplayMode(1);
	}

	/**
	 * Called once when a form opens; super.init runs first so the subtype setup can overwrite base
	 * defaults. It always returns true.
	 */
	@Override
	public final boolean init() throws IOException {
		super.init();
		if (subType == 142) {
			initCompanyListForFriends();
		} else if (subType == 143) {
			animTick = 0;
			friendData = MyFriend.getInstance();
			// selectedFriend must have been set by createFriendForm; its avatar animation restarts
			// from the first frame.
			selectedFriend.avatar.resetFrame();
		} else if (subType == 144) {
			paramValue = 0;
			// costValues comes from createActivityForm as {type, id, quantity}; only type 0 (an
			// idea) gets a message here, and process adds the quantity on confirm.
			int action = costValues[0];
			int targetId = costValues[1];
			int quantity = costValues[2];
			if (action == 0) {
				message = translateWith("取得了点子\n<0> <1>枚。\n",
					dataManager.ideas[targetId].name + "\t" + quantity);
			}
			setDisplayMode(1);
		} else if (subType == 145) {
		} else if (subType == 146) {
			// paramValue was set by createTeamForm and is turned into the action list.
			initFlagItems();
		} else if (subType == 147) {
		} else if (subType == 148) {
			initIdeaSlots();
		} else if (subType == 149) {
			initItemList();
		} else if (subType == 150) {
			initRoomTeams();
		} else if (subType == 158) {
			initTimeWait();
		} else if (subType == 151) {
			initReinforceImage();
		} else if (subType == 152) {
			initGiftList();
		} else if (subType == 153) {
			initCostSlots();
		} else if (subType == 154) {
			animTick = 0;
			// The confirm key takes the first choice (the roulette; 108 on the results page), a tap
			// anywhere the second.
			selectedIndex = 0;
			// flag comes from createConfirmForm: true opens on the streak page, false on the
			// meeting page.
			phase = flag ? 0 : 1;
			// Three slide offsets for the panels of form 154, all starting at 0 until
			// updateSlotAnim sets them.
			costValues = new int[3];
			Lib.fillArray(costValues, 0);
		} else if (subType == 155) {
			selectedIndex = 0;
			animTick = 0;
			openPercent = 0;
			// The stamina form's single switch shares saveData.ints[56] with the first row of form
			// 153.
			toggleIndex = appData.saveData.ints[56];
		} else if (subType == 156) {
			animTick = 0;
		} else if (subType == 157) {
		} else if (subType == 159) {
			initMaxLevelPanel();
		} else if (subType == 160) {
			animTick = 0;
			phase = 0;
		} else if (subType == 161) {
			paramValue = 0;
			selectedIndex = 0;
			scrollMomentum = 0;
			scrollRow = 0;
			items = new FastVector();
			refreshCompanyList();
			itemCount = items.size();
			selectableCount = itemCount;
			columns = 1;
			visibleRows = 6;
			actionType = 1;
			costValues = new int[3];
			// Equivalent to new int[3][2].
			int[] dims = { 3, 2 };
			staffIds = (int[][])Array.newInstance(int.class, dims);
			refreshCompanyCosts();
			// Event 82 fires every time the company list opens.
			dataManager.events[82].fireUnchecked();
		} else if (subType == 162) {
			initRoomStaff();
		} else if (subType == 163) {
			// The negative start delays every slot's glow in drawStaffTraining by five ticks.
			animTick = -5;
			items = targetStaff.getJobItems();
		} else if (subType == 164) {
			// paramValue is the floor index given to createStaffSelectForm.
			items = appData.player.getRoom(paramValue).getStaffList();
			scrollList = new ScrollList(1, 6, items.size(), items.size(), 26, 0);
		} else if (subType == 165) {
			phase = 0;
			// Only the refresh variant fires event 239; the search variant opens without it.
			if (actionType == 0) {
				dataManager.events[239].fireUnchecked();
			}
		}
		return true;
	}

	/**
	 * Passes the touch to the base class first. For form 161 a touch whose high 16 bits equal
	 * 0x20000 (131072) recomputes the requirement counts so the panel matches selectedIndex
	 * afterwards.
	 */
	@Override
	public final void onTouch(int keyMask, int actionMask) {
		super.onTouch(keyMask, actionMask);
		// Masking keeps the id group and drops the row number held in the low bits.
		switch (keyMask & 0xffff0000) {
		case 131072:
			if (subType == 161)
				refreshCompanyCosts();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders the form for its subType after the base class has drawn; the larger screens are
	 * delegated to the draw helpers above.
	 */
	@Override
	public final void draw(Graphics g) {
		super.draw(g);
		if (subType == 142) {
			// closing is raised while the candidate search form runs, hiding this list until
			// process rebuilds it.
			if (!closing) {
				AppData.layoutWindow(g, 235, 238, 0, viewHeight);
				AppData.drawWindow(g, 0, 15, 235, 223);
				g.setColorRgb(0, 140, 217);
				g.fillRect(6.0F, 23.0F, 223.0F, 207.0F);
				AppData.drawBar(g, 3, 0, 229, 27, 0);
				g.setColor(AppData.colorSub);
				g.drawStringAligned("会议负责人变更", 117.0F, 13.0F, 34);
				// Four rows of 45 px give a 179 px list area.
				int gridHeight = visibleRows * 45 - 1;
				AppData.drawScrollBar(g, 222, 28, gridHeight, listSize(), visibleRows, scrollRow, scrollBarState);
				g.clipScaled(-3.0F, 28.0F, 223.0F, gridHeight);
				beginListArea(g, 12, 28, 208, gridHeight);
				for (int i = 0; i < itemCount; i++) {
					FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
					// Null slots are skipped so drawing never dereferences them.
					if (friendCompany == null)
						continue;
					int y = scrollOffset + (i * 45 + 28);
					if (friendCompany != null && friendCompany.avatar != null) {
						Avatar avatar = friendCompany.avatar;
						MailForm.resources.drawSpriteFrame(g, 12.0F, y, 0, friendCompany.unlocked ? 1 : 0);
						avatar.facing = 0;
						avatar.layer = 0;
						avatar.draw(g, 33, y + 38);
						g.setColor(AppData.colorMain);
						g.drawStringOutline(translateFormatInt("Lv<0>", avatar.getStat(0)), 34.0F, y + 2 + 2, Lib.makeColor(202, 226, 255), 2);
						g.setColorRgb(252, 231, 0);
						g.drawStringShadow(Avatar.typeNames[avatar.getStyle()], 57.0F, y + 8, Lib.makeColor(134, 69, 0));
						if (friendCompany.unlocked)
							MailForm.resources.drawSpriteFrame(g, 1.0F, y + 31, 4, 0);
						g.setColorRgb(0, 138, 255);
						g.drawStringAligned("头脑", 182.0F, y + 9, 4);
						AppData.drawNumber(g, (long)avatar.getStat(2), 45, 217, y + 9, 4);
						// The player's own row is recognised by avatar identity and gets the self
						// label instead of a time and name.
						if (avatar == appData.player.avatar) {
							g.setColor(AppData.colorSelf);
							g.drawString("自己", 57.0F, y + 29);
						} else {
							g.setColor(AppData.colorMain);
							g.drawString("1小时前", 57.0F, y + 29);
						}
						if (avatar != appData.player.avatar) {
							g.setColor(AppData.colorMain);
							g.drawStringAligned(friendCompany.gameData.name, 217.0F, y + 29, 4);
						}
					}
					// badgeDrawn stays true unless a revival timer is running; rows with a running
					// timer are covered and get no touch area.
					boolean badgeDrawn = true;
					if (friendCompany.unlocked) {
						// The slot from initCompanyListForFriends selects the revival timer; -1
						// means none.
						int slot = costValues[i];
						if (slot != -1) {
							long leftover = appData.player.friendMeetingRevivalTimes[slot].getLong();
							if (leftover > 0L) {
								badgeDrawn = false;
								Lib.drawFilledBox(g, 12, y, 208, 44);
								// Milliseconds are split into h:mm:ss: 3,725,000 ms shows 1:02:05.
								String hourText = "" + leftover / 1000L / 60L / 60L;
								String minuteText = StringUtil.padLeft("" + leftover / 1000L / 60L % 60L, 2, '0');
								String secondText = StringUtil.padLeft("" + leftover / 1000L % 60L, 2, '0');
								g.setColor(AppData.colorSub);
								g.drawStringOutline(translateWith("将于 <0>:<1>:<2>后复活", hourText + "\t" + minuteText + "\t" + secondText),
									116.0F, y + 22, Lib.makeColor(64, 64, 64), 34);
							}
						}
					}
					if (badgeDrawn)
						addRowTouch(g, 12, y, 208, 44, 28, gridHeight, i);
				}
				// With only the player's own row left, a search button appears below it.
				if (itemCount <= 1) {
					int y = scrollOffset + 73;
					Lib.drawOutlineBox(g, 12, y, 208, 44, Lib.makeColor(214, 215, 214), AppData.colorSub);
					g.setColor(AppData.colorMain);
					g.drawStringAligned("寻找社长候补", 37.0F, y + 22, 32);
					g.setColorRgb(0, 138, 255);
					// The 5 shown here is the endurance amount passed to player.useStamina(5) in update.
					g.drawStringAligned(translateFormatInt("耐久值 <0>", 5), 161.0F, y + 22, 32);
					// Its touch id is 0x20000 | itemCount, one past the last row, which process
					// reads as selectedIndex == itemCount.
					GameView.addGraphicButtonWithOption(g, 10, 12, y, 208, 44, 0x20000 | itemCount, TouchOption.obtainOfKind(16).setRect(0, 0, 0, 0));
				}
				g.restoreClip();
				AppData.drawBar(g, 3, 208, 229, 27, 0);
				g.setColor(AppData.colorSub);
				g.drawStringAligned("根据能力，发现登记UP", 117.0F, 221.0F, 34);
			}
		} else if (subType == 143) {
			AppData.layoutWindow(g, 200, 185, 0, viewHeight);
			AppData.drawFadeWindow(g, 200, 153, openPercent, false);
			Lib.drawTiledImage(g, appData.resources.images[137], 2, 22, 196);
			drawStatusIcon(g, 25, 92, 0, 0, 1);
			Seb seb = appData.staffSprites.sebs[10];
			Staff.drawStaffAt(g, 48, 92, 10, appData.player.getLeader().staffData.dataId, frameCount % seb.getFrameCount());
			appData.player.avatar.layer = 0;
			appData.player.avatar.facing = 0;
			appData.player.avatar.draw(g, 71, 92);
			selectedFriend.avatar.layer = 1;
			selectedFriend.avatar.facing = 1;
			selectedFriend.avatar.draw(g, 129, 92);
			seb = appData.staffSprites.sebs[13];
			Staff.drawStaffAt(g, 149, 92, 13, selectedFriend.staff.staffData.dataId, frameCount % seb.getFrameCount());
			g.setColorRgb(33, 89, 107);
			appData.drawSpeech(g, "你好", 71, 64);
			g.drawImage(appData.resources.images[25], 16.0F, 5.0F);
			g.setColor(AppData.colorSub);
			g.drawStringAligned(translateWith("<0>", selectedFriend.gameData.name), 100.0F, 18.0F, 34);
			g.restoreClip();
			if (openPercent >= 100) {
				Lib.drawThreeLayerBox(g, -3, 111, 207, 27,
					Lib.makeColor(247, 235, 123),
					Lib.makeColor(247, 235, 123),
					Lib.makeColor(255, 255, 214));
				g.setColorRgb(247, 255, 57);
				g.drawStringOutline("申请好友", 100.0F, 124.0F, Lib.makeColor(173, 101, 0), 34);
				// Shows current friends out of the maximum, the same pair process checks before
				// sending a request.
				g.drawStringOutline(friendData.friends.size() + "/" + friendData.maxFriends, 160.0F, 124.0F, Lib.makeColor(173, 101, 0), 32);
				drawHighlight(g, -3, 111, 207, 27, false);
				GameView.addGraphicButtonWithOption(g, 10, -3, 111, 207, 27, 0x20000, TouchOption.obtain().setRect(0, 0, 0, 0));
				AppData.drawWindow(g, 0, 155, 200, 30);
				g.setColor(AppData.colorSub);
				// saveData.ints[61] counts requests already used out of 3.
				g.drawStringAligned(translateFormatInt("还可以申请<0>次", 3 - appData.saveData.ints[61]), 100.0F, 170.0F, 34);
			}
		} else if (subType == 144) {
			AppData.layoutWindow(g, 240, 193, 0, viewHeight);
			AppData.drawBar(g, 5, 0, 230, 23, 0);
			g.setColor(AppData.colorSub);
			g.drawStringAligned("活动", 120.0F, 11.0F, 34);
			Lib.drawTiledImage(g, appData.resources.images[137], 0, 28, 240);
			TextLayout.drawText(g, scrollPanel.getText(), 120.0F, 68.0F, -1.0F, -1.0F, g.getColor(), 2, 34);
			// The second value is the idea or staff index; the local named subType shadows the
			// field from here to the end of this branch.
			int type = costValues[0];
			int subType = costValues[1];
			if (type == 0) {
				dataManager.ideas[subType].drawIcon(g, 104, 44);
			} else if (type == 1) {
				StaffData staffData = (StaffData)dataManager.staffs[subType];
				Staff.drawStaffAt(g, 120, 78, 13, staffData.dataId, 0);
			}
			Staff president = appData.player.getLeader();
			Seb seb = appData.staffSprites.sebs[19];
			Staff.drawStaffAt(g, 45, 93, 19, president.staffData.dataId, frameCount % seb.getFrameCount());
			seb = appData.staffSprites.sebs[20];
			Staff.drawStaffAt(g, 195, 93, 20, president.staffData.dataId, frameCount % seb.getFrameCount());
			AppData.drawBar(g, 5, 113, 230, 80, 0);
			// The message reveals over 20 ticks: the clip grows from 0 to 80 px.
			g.clipScaled(5.0F, 113.0F, 230.0F, Graph.interpolate(0, 100, 20, animTick, 0) * 80 / 100);
			g.setColor(AppData.colorSub);
			Lib.drawTextLayoutWide(g, message, 5, 113, 230, 80, 34, 5);
			g.restoreClip();
			GameView.findComponent(4);
		} else if (subType == 145) {
			AppData.layoutWindow(g, 150, 138, 0, viewHeight);
			Lib.drawBorderedBox(g, 23, 0, 105, 24,
				Lib.makeColor(222, 231, 255),
				Lib.makeColor(181, 199, 255),
				Lib.makeColor(41, 89, 173),
				Lib.makeColor(24, 69, 156));
			Calendar calendarNow = Calendar.getInstance();
			tempDate.setTime(appData.player.getCurrentTime());
			calendarNow.setTime(tempDate);
			// Calendar field 2 is MONTH, counted from 0, hence the + 1; field 5 is DAY_OF_MONTH.
			int month = calendarNow.get(2) + 1;
			int day = calendarNow.get(5);
			g.setColorRgb(255, 255, 255);
			g.drawStringAligned(month + "月" + day + "日　还有1次", 75.0F, 12.0F, 34);
			Lib.drawBorderedBox(g, 0, 29, 150, 90,
				Lib.makeColor(222, 231, 255),
				Lib.makeColor(181, 199, 255),
				Lib.makeColor(41, 89, 173),
				Lib.makeColor(24, 69, 156));
			g.setColor(AppData.colorSub);
			Lib.drawTextLayoutWide(g,
				"指定游戏\n没有安装。\n首先先安装免费游戏\n<co=f0a000>取得硬币吧!</co>",
				0, 29, 150, 90, 34, 7);
			Lib.drawOutlineBox(g, 19, 112, 112, 26, Lib.makeColor(114, 90, 42), Lib.makeColor(240, 223, 0));
			g.setColorRgb(114, 90, 42);
			g.drawStringAligned("查看推荐游戏", 75.0F, 125.0F, 34);
			// Button id 2 over the recommend box; process reacts to the confirm key by opening the
			// store page.
			GameView.addGraphicButton(g, 2, 19, 112, 112, 26, 0);
		} else if (subType == 146) {
			// The network form only shows a waiting indicator; all its work happens in
			// updateFriendAction and run().
			drawWaiting(g, "通信中", true);
		} else if (subType == 147) {
			int meeting = appData.player.getVisitBonus();
			int recommend = appData.player.getSupportBonus();
			// When both rows are shown, the meeting row moves up 45 px to sit above the order row.
			int offset = (recommend > 0) ? -45 : 0;
			if (meeting > 0)
				drawMeetingRow(g, 0, viewWidth / 2 - 102, offset + (viewHeight - 2 - 45));
			if (recommend > 0)
				drawMeetingRow(g, 1, viewWidth / 2 - 102, viewHeight - 2 - 45);
			// Registers a full-screen touch that process reads as a confirm.
			GameView.addButton(3, 0x20001, TouchOption.obtainOfKind(2));
		} else if (subType == 148) {
			drawIdeaPanel(g);
		} else if (subType == 149) {
			drawItemEnhance(g);
		} else if (subType == 150) {
			drawTeamEnhance(g);
		} else if (subType == 158) {
			drawEnhanceStart(g);
		} else if (subType == 151) {
			drawEnhanceResult(g);
		} else if (subType == 152) {
			drawGiftFriendList(g);
		} else if (subType == 153) {
			drawNoticeSettings(g);
		} else if (subType == 154) {
			// The snapshot background is rebuilt only when missing or when the view size changed;
			// the old graphics and image are released first.
			if (snapshot == null || snapshot.getWidth() != viewWidth || snapshot.getHeight() != viewHeight) {
				if (snapshotGraphics != null)
					snapshotGraphics.detachCanvas();
				if (snapshot != null)
					snapshot.dispose();
				snapshot = Image.createImage(viewWidth, viewHeight, false);
				snapshotGraphics = snapshot.getGraphics();
				Graphics work = snapshotGraphics;
				work.setColorRgb(0, 0, 0);
				work.fillRect(0.0F, 0.0F, viewWidth, viewHeight);
				Lib.drawTiledImage(work, appData.resources.images[193], 0, 0, viewWidth);
				g.drawImage(snapshot, 0.0F, 0.0F);
			}
			// The cached background is drawn while animTick is at most 50 or while formManager
			// reports active.
			if (animTick <= 50 || formManager.isActive())
				g.drawImage(snapshot, 0.0F, 0.0F);
			// Phase 0 shows the streak card and two bonus rows, phase 1 the meeting rows and mail
			// card; costValues holds each panel's slide offset.
			if (phase == 0) {
				if (appData.player.continuedLogin) {
					// The card sits centred and slides in by costValues[0], which drops from 240
					// to 0.
					int x = viewWidth / 2 - 115 + costValues[0];
					int y = viewHeight / 2 - 32;
					drawAssistantCard(g, translateWith("连续登陆第 <0>天!  (总共第 <1>天)",
						appData.player.consecutiveDays + 1 + "\t" + (appData.player.loginDays + 1)), x, y);
				}
				Font font = g.getDefaultFont();
				int x = viewWidth / 2 - 102 + costValues[1];
				int y = viewHeight - 2 - 90;
				drawBonusPanel(g, x, y);
				String bonus1 = translateFormatInt("+<0>次GET!", 1);
				// bonusWidth centres the label and the blinking bonus together on x + 102: the
				// label starts at x + 102 - bonusWidth / 2 and the bonus ends at x + 102 +
				// bonusWidth / 2.
				int bonusWidth = font.measureTextWidth("连续登录转盘") + 6 + font.measureTextWidth(bonus1);
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline("连续登录转盘", x + 102 - bonusWidth / 2, y + 22, AppData.colorSub, 33);
				// The bonus text blinks, shown for 10 frames and hidden for 10.
				if (frameCount / 10 % 2 == 0) {
					g.setColorRgb(244, 198, 75);
					g.drawStringOutline(bonus1, x + 102 + bonusWidth / 2, y + 22, Lib.black, 36);
				}
				x = viewWidth / 2 - 102 + costValues[2];
				y = viewHeight - 2 - 44;
				drawBonusPanel(g, x, y);
				String bonus2 = translateFormatInt("+<0>UP", 1);
				String label2 = translateFormatInt("(现在 <0>)", appData.player.avatar.getPoints());
				int gap = font.measureTextWidth("社长的PF知识");
				// The three parts are laid out from the left edge: the label, a 6 px gap, the
				// blinking bonus, then the current points ending at the right edge.
				int pfWidth = font.measureTextWidth(bonus2) + (gap + 6) + font.measureTextWidth(label2);
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline("社长的PF知识", x + 102 - pfWidth / 2, y + 22, AppData.colorSub, 33);
				if (frameCount / 10 % 2 == 0) {
					g.setColorRgb(244, 198, 75);
					g.drawStringOutline(bonus2, x + 102 - pfWidth / 2 + gap + 6, y + 22, Lib.black, 33);
				}
				g.setColorRgb(68, 68, 68);
				g.drawStringOutline(label2, x + 102 + pfWidth / 2, y + 22, AppData.colorSub, 36);
			} else if (phase == 1) {
				int meeting = appData.player.getVisitBonus();
				int recommend = appData.player.getSupportBonus();
				int mailCount = appData.player.mailCount;
				// As in form 147, the meeting row moves up 45 px when the order row is also
				// present.
				int offset = (recommend > 0) ? -45 : 0;
				if (meeting > 0) {
					int x = viewWidth / 2 - 102 + costValues[1];
					int y = viewHeight - 2 - 45 + offset;
					drawBonusPanel(g, x, y);
					String line1 = translateFormatInt(" <0>次协助好友的会议！", appData.player.visitCount);
					int maxMeeting = appData.player.getVisitBonus();
					String line2 = translateWith("取得会议点数 <0> (max <1>)",
						maxMeeting + "\t" + Player.getMaxVisitBonus());
					g.setColorRgb(68, 68, 68);
					g.drawStringOutline(line1, x + 102, y + 12, AppData.colorSub, 34);
					g.setColor(AppData.colorSub);
					g.drawStringOutline(line2, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
				}
				if (recommend > 0) {
					int x = viewWidth / 2 - 102 + costValues[2];
					int y = viewHeight - 2 - 44;
					drawBonusPanel(g, x, y);
					String line1 = translateFormatInt("完成  <0>件好友的外订委托！", appData.player.supportCount);
					int maxRecommend = appData.player.getSupportBonus();
					String line2 = translateWith("取得会议点数 <0> (max <1>)",
						maxRecommend + "\t" + Player.getMaxSupportBonus());
					g.setColorRgb(68, 68, 68);
					g.drawStringOutline(line1, x + 102, y + 12, AppData.colorSub, 34);
					g.setColor(AppData.colorSub);
					g.drawStringOutline(line2, x + 102, y + 30, Lib.makeColor(150, 167, 21), 34);
				}
				// The mail card appears only when receiving mail in updateFriendAction stored a
				// positive count.
				if (mailCount > 0) {
					int x = viewWidth / 2 - 115 + costValues[0];
					int y = viewHeight / 2 - 32;
					drawAssistantCard(g, translateFormatInt("收到<0>封邮件", appData.player.mailCount), x, y);
				}
			}
			// A full-screen touch lets a tap act as confirm in updateSlotAnim.
			GameView.addButton(3, 0x20001, TouchOption.obtainOfKind(2));
		} else if (subType == 155) {
			AppData.drawFadeWindow(g, 200, 152, openPercent, false);
			g.drawImage(appData.resources.images[25], 16.0F, 5.0F);
			g.setColorRgb(255, 240, 0);
			g.drawStringOutline("耐久值不够……", 100.0F, 18.0F, Lib.makeColor(255, 98, 21), 34);
			Lib.drawBorderedRect(g, 4, 35, 192, 75,
				Lib.makeColor(193, 229, 255),
				Lib.makeColor(125, 224, 255),
				Lib.makeColor(71, 141, 255));
			Font font = g.getDefaultFont();
			int originalSize = font.getSizeIndex();
			Lib.setFontSize(g, font, 18);
			// The timer is in seconds: 125 shows 2 minutes and "05" seconds.
			long timeLeft = appData.player.getStaminaTimer();
			String min = "" + timeLeft / 60L;
			String sec = StringUtil.padLeft("" + timeLeft % 60L, 2, '0');
			g.setColor(AppData.colorSub);
			Lib.drawTextLayout(g,
				translateWith("<bo=02146f>将在<co=fff000><0>分<1>秒</co>后全回复</bo>", min + "\t" + sec),
				100, 47, 2, 0);
			Lib.setFontSize(g, font, originalSize);
			// Row 0 encodes its touch id as the switch side only; process flips toggleIndex
			// directly.
			drawToggleRow(g, "通知", 75, toggleIndex, 0);
			drawPlateButton(g, 55, 116, 90, true, true, 132072);
			g.setColor(AppData.colorMain);
			g.drawStringOutline("立刻回复", 88.0F, 129.0F, AppData.colorSub, 34);
			appData.resources.drawSprite(g, 118.0F, 123.0F, 17);
			// The price shown matches the spendCoins(3) call in process.
			AppData.drawNumber(g, 3L, 1, 139, 124, 4);
			appData.player.drawAvatar(g, 22, 144);
			drawStatusIcon(g, 187, 144, 0, 0, 0);
		} else if (subType == 156) {
			// Form 156 opens a red band the same way phase 0 of form 151 opens its green one, over
			// 10 ticks.
			int xShift = Graph.interpolate(viewWidth, 0, 10, animTick, 80);
			int yShift = Graph.interpolate(0, viewWidth, 10, animTick, 80);
			int hold = Graph.interpolate(0, 68, 10, animTick, 80);
			AppData.layoutWindow(g, viewWidth, hold, 0, viewHeight);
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
			// The title slides in after tick 10 and its colour moves from white towards orange.
			if (animTick > 10) {
				int cta = animTick - 10;
				int cx = Graph.interpolate(viewWidth + yShift / 2, yShift / 2, 10, cta, 80);
				Font font = g.getDefaultFont();
				int originalSize = font.getSizeIndex();
				Lib.setFontSize(g, font, 24);
				g.setColorRgb(Graph.interpolate(255, 122, 10, cta, 80),
					Graph.interpolate(255, 125, 10, cta, 80),
					Graph.interpolate(255, 37, 10, cta, 80));
				g.drawStringOutline("礼物机会!", cx, hold / 2 + 0, AppData.colorSub, 34);
				Lib.setFontSize(g, font, originalSize);
			}
			// Registers the component with id 2, as the other tap-to-continue screens do.
			GameView.findComponent(2);
		} else if (subType == 157) {
			AppData.layoutWindow(g, 216, 168, 0, viewHeight);
			drawHelper(g);
			AppData.drawWindow(g, 0, 114, 216, 23);
			g.setColor(AppData.colorSub);
			g.drawStringAligned("在开发中叫出", 108.0F, 125.0F, 34);
			g.setColor(AppData.colorMain);
			Lib.drawLabelButton(g, "关闭", 56, 141);
		} else if (subType == 159) {
			drawLevelBonus(g);
		} else if (subType == 160) {
			AppData.layoutWindow(g, 240, 66, 0, viewHeight);
			// The whole banner slides in from the right over 20 ticks.
			int slide = Graph.interpolate(240, 0, 20, animTick, 80);
			g.setColorRgb(183, 255, 162);
			g.fillRect(slide, 0.0F, 240.0F, 5.0F);
			g.fillRect(slide, 60.0F, 240.0F, 5.0F);
			g.setColorRgb(34, 218, 18);
			g.fillRect(slide, 5.0F, 240.0F, 56.0F);
			// The panel's 204 px width is centred on the 240 px banner.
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
				appData.developSprites.drawSpriteFrame(g, iconX + 2, 24.0F, 46, 0);
				Font font = g.getDefaultFont();
				int originalSize = font.getSizeIndex();
				Lib.setFontSize(g, font, 18);
				g.setColor(AppData.colorSub);
				g.drawStringOutline("取得礼物!", panelX + 116, 33.0F, Lib.makeColor(24, 64, 7), 34);
				Lib.setFontSize(g, font, originalSize);
			} else if (phase == 1) {
				g.setColor(AppData.colorMain);
				Lib.drawTextLayoutWide(g, "<bo=fefefe>平时受到照顾的人\n送了礼物过来!</bo>", panelX, 6, 204, 54, 34, 5);
			}
			// The continue arrow appears once the current page's counter reaches 20, where process
			// accepts the tap.
			if (phase == 0 && animTick >= 20 || phase == 1 && revealTick >= 20) {
				appData.resources.drawSprite(g, panelX + 193, 51.0F, 137);
			}
			appData.player.drawAvatar(g, slide + 10, 64);
			drawStatusIcon(g, slide + 230, 64, 0, 0, 0);
			GameView.findComponent(2);
		} else if (subType == 161) {
			drawCompanySelect(g);
		} else if (subType == 162) {
			Lib.setOrigin(g, 0, 0);
			drawRoomBack(g);
			drawRoomFront(g);
			appData.resources.drawSprite(g, 4.0F, 34.0F, 162);
			g.setColor(AppData.colorMain);
			g.drawStringAligned(company.getName(), 42.0F, 38.0F, 2);
			// The capacity number and its sprite are centred as one group around x 42.
			int idWidth = AppData.numberWidth((long)company.getCapacity(), 46) + 23;
			appData.resources.drawSprite(g, 42 - idWidth / 2, 21.0F, 52);
			AppData.drawNumber(g, (long)company.getCapacity(), 46, idWidth / 2 + 42, 21, 4);
			AppData.drawWindow(g, 83, 7, 130, 67);
			g.setColor(AppData.colorSub);
			g.drawStringAligned("亲密度", 125.0F, 19.0F, 2);
			g.drawStringAligned("平台的用户UP!", 148.0F, 36.0F, 2);
			g.drawStringAligned(translateWith("+<0>人", AppData.formatNumber(company.getIncome())), 148.0F, 54.0F, 2);
			// The stars blink between the current level and one less every 10 ticks; at level 0
			// the blink stays clamped at 0.
			int level = company.getLevel() - (animTick / 10) % 2;
			drawLevelStars(g, level < 0 ? 0 : level, 155, 21);
			GameView.findComponent(5);
		} else if (subType == 163) {
			drawStaffTraining(g);
		} else if (subType == 164) {
			drawSkillConfirm(g);
		}
	}

	/**
	 * Advances the form for its subType after the base class; the larger flows are delegated to
	 * the update helpers above. It always returns true.
	 */
	@Override
	public final boolean process() throws IOException, InterruptedException {
		super.process();
		if (subType == 142) {
			// A returned search form means the candidate list may have changed, so the list is
			// rebuilt and shown again.
			if (subForm != null) {
				resetState();
				initCompanyListForFriends();
				closing = false;
				subForm = null;
			} else {
				// The player's own avatar is skipped in the animation loop.
				handleListInput(44, 1);
				for (int i = 0; i < friendCompanies.size(); i++) {
					FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(i);
					if (friendCompany != null) {
						if (friendCompany.avatar != null) {
							if (friendCompany.avatar != appData.player.avatar)
								friendCompany.avatar.nextFrame();
						}
					}
				}
				if (canvas.consumeButton(0x100000)) {
					// An index below itemCount selects a row; itemCount itself is the search
					// button's id.
					if (selectedIndex < itemCount) {
						FriendCompany friendCompany = (FriendCompany)friendCompanies.elementAt(selectedIndex);
						if (friendCompany != null && friendCompany.unlocked) {
							// A friend whose revival timer is still running cannot be chosen; the
							// tap is consumed without effect.
							int slot = costValues[selectedIndex];
							if (slot != -1 && appData.player.friendMeetingRevivalTimes[slot].getLong() > 0L)
								return true;
						}
						// The choice is stored in selectedFriend for the parent, which receives
						// result 1 through finishWith.
						selectedFriend = friendCompany;
						dataManager.events[234].fireUnchecked();
						finishWith(1);
					} else if (subSelection == 0) {
						// The search costs 5 stamina; without enough the stamina form (155) opens
						// instead.
						if (appData.player.useStamina(5)) {
							closing = true;
							subForm = createTeamForm(64, null);
							replaceWith(subForm);
						} else {
							dirty = true;
							replaceWith(create(155));
						}
					}
				} else if (AppData.isKeyTriggered(3)) {
					close();
				}
			}
		} else if (subType == 143) {
			// All input is ignored while a friend request is being sent.
			if (workerThread == null) {
				if (subForm != null) {
					// Result 1 from the request form uses up one of the 3 requests counted in
					// saveData.ints[61].
					if (subForm.result == 1)
						appData.saveData.ints[61]++;
					subForm = null;
				}
				// Opens over three ticks with openPercent settling at 100.
				openPercent = Graph.interpolate(0, 100, 3, animTick, 0);
				animTick++;
				if (animTick > 3)
					animTick = 3;
				selectedFriend.avatar.nextFrame();
				if (canvas.consumeButton(0x100000)) {
					// A full friend list is refused before the request limit is checked.
					if (friendData.friends.size() >= friendData.maxFriends) {
						dirty = true;
						replaceWith(createMessage(translateFormatInt("好友已有<0>人，\n因此无法申请。", friendData.maxFriends)));
					} else if (appData.saveData.ints[61] < 3) {
						workerThread = new Thread(new FriendRequestTask(this));
						workerThread.start();
					}
				} else if (AppData.isKeyTriggered(3)) {
					close();
				}
			}
		} else if (subType == 144) {
			if (++animTick > 20)
				animTick = 20;
			// The reward is granted only on confirm, when the popup is dismissed.
			if (canvas.consumeButton(0x100000)) {
				int type = costValues[0];
				int id = costValues[1];
				int qty = costValues[2];
				// Only idea rewards (type 0) are applied here.
				if (type == 0)
					dataManager.ideas[id].addQuantity(qty);
				close();
			}
		} else if (subType == 145) {
			if (canvas.consumeButton(0x100000)) {
				// The first install entry provides the text that fills the store query.
				Install install = dataManager.installs[0];
				String appId = IApplication.getInstance().getPackageName();
				// 46 is the '.' character, so only the last segment of the package name is kept.
				int index = appId.lastIndexOf(46);
				if (index != -1)
					appId = appId.substring(index + 1);
				String url = "market://details?id=<0>"
					+ "&referrer=utm_source%3Dappli%26utm_medium%3Dhouse_ad%26utm_content%3D"
					+ appId + "_bonus%26utm_campaign%3Dbanner";
				// The <0> tag in the query is filled from install.getDescription().
				url = StringUtil.replaceTagsWithLanguage(url, install.getDescription());
				Canvas.openUri(url);
			} else if (AppData.isKeyTriggered(3)) {
				close();
			}
		} else if (subType == 146) {
			updateFriendAction();
		} else if (subType == 147) {
			if (canvas.consumeButton(0x100000)) {
				if (selectedIndex == 0) {
					replaceWith(create(108));
				} else if (selectedIndex == 1) {
					close();
				}
			}
		} else if (subType == 148) {
			updateStrengthen();
		} else if (subType == 149) {
			handleListInput(32, 4);
			if (canvas.consumeButton(0x100000)) {
				dirty = true;
				ItemData item = (ItemData)items.get(selectedIndex);
				// Items with upgradeType == 2 cannot be used on an idea where isUnlocked() is true. Items with upgradeType == 1
				// stop at idea level 5.
				if (item.upgradeType == 2 && idea.isUnlocked()) {
					replaceWith(createMessage("已经无限化"));
				} else if (item.upgradeType == 1 && idea.getLevel() >= 5) {
					replaceWith(createMessage("已经到达了等级5。"));
				} else {
					IdeaData ideaData = idea;
					SubForm form = create(150);
					form.idea = ideaData;
					form.enhanceItem = item;
					replaceWith(form);
				}
			} else if (AppData.isKeyTriggered(3)) {
				close();
			}
		} else if (subType == 150) {
			// Opens over three ticks; animTick is clamped at 3 below.
			openPercent = Graph.interpolate(0, 100, 3, animTick, 80);
			animTick++;
			if (animTick > 3)
				animTick = 3;
			// The floor cursor wraps over five floors in both directions.
			if (canvas.wasButtonHeld(0x80000))
				selectedIndex = (selectedIndex + 1) % 5;
			else if (canvas.wasButtonHeld(0x20000))
				selectedIndex = (selectedIndex - 1 + 5) % 5;
			if (canvas.consumeButton(0x100000)) {
				dirty = true;
				// Floors are checked in the same order drawTeamEnhance uses to grey out rows, so
				// the message names the state the row shows.
				Room room = appData.player.getRoom(selectedIndex);
				if (room == null) {
					replaceWith(createMessage(translateFormatInt("<0>层还不存在", selectedIndex + 1)));
				} else if (room.getStaffCount() <= 0) {
					replaceWith(createMessage(translateFormatInt("<0>层没有人", selectedIndex + 1)));
				} else if (room.isActivated()) {
					replaceWith(createMessage(translateFormatInt("<0>层处于企划中", selectedIndex + 1)));
				} else if (room.isPaused()) {
					replaceWith(createMessage(translateFormatInt("<0>层正在开发平台", selectedIndex + 1)));
				} else if (room.isLocked()) {
					replaceWith(createMessage(translateFormatInt("<0>层正在强化点子", selectedIndex + 1)));
				} else if (paramValue < 2) {
					replaceWith(createMessage("游戏开发需要一支队伍。"));
				} else {
					// The chosen floor is saved so the next visit to this form starts on it.
					appData.saveData.ints[55] = selectedIndex;
					// startReinforce returns the job that form 158 describes and that form 151
					// later reports.
					Reinforce reinforce = appData.player.startReinforce(idea, selectedIndex, enhanceItem);
					SubForm form = create(158);
					form.reinforce = reinforce;
					form.room = room;
					replaceWith(form);
				}
			} else if (AppData.isKeyTriggered(3)) {
				close();
			}
		} else if (subType == 158) {
			updateWaitCountdown();
		} else if (subType == 151) {
			updateReinforceAnim();
		} else if (subType == 152) {
			handleGiftResult();
		} else if (subType == 153) {
			updateNotifyToggle();
		} else if (subType == 154) {
			updateSlotAnim();
		} else if (subType == 155) {
			appData.resources.sebs[17].nextFrame();
			openPercent = Graph.interpolate(0, 100, 3, animTick, 80);
			animTick++;
			if (animTick > 3)
				animTick = 3;
			if (canvas.consumeButton(0x100000)) {
				// Touch id 0 is the switch and 1000 the recover button.
				if (selectedIndex == 0) {
					// Unlike form 153, the change is saved and applied at once.
					toggleIndex = 1 - toggleIndex;
					appData.saveData.ints[56] = toggleIndex;
					// Value 0 enables notifier 0, as in form 153.
					Notifier.setEnabled(0, toggleIndex == 0);
				} else if (selectedIndex == 1000) {
					selectedIndex = 0;
					dirty = true;
					// spendCoins(3) decides between the full stamina recovery and the billing
					// form.
					if (appData.player.spendCoins(3)) {
						appData.player.recoverStamina();
						close();
						replaceWith(createMessage("耐久值全部回复!"));
					} else {
						replaceWith(new BillingForm(6));
					}
				}
			} else if (AppData.isKeyTriggered(3)) {
				close();
			}
		} else if (subType == 156) {
			animTick++;
			if (animTick > 20) {
				animTick = 20;
				if (canvas.consumeButton(0x100000)) {
					// -10 is the same reset phase 0 of form 151 uses after its tap.
					animTick = -10;
					formManager.redraw();
					close();
					// Closing this banner opens the gift list (152).
					replaceWith(create(152));
				}
			}
		} else if (subType == 157) {
			appData.resources.sebs[135].nextFrame();
			// Either back or confirm closes the helper view.
			if (AppData.isEitherKeyTriggered(3, 0x100000))
				close();
		} else if (subType == 159) {
			appData.resources.sebs[137].nextFrame();
			// The counters run one after another: revealTick up to 31, then animTick up to 60,
			// then countTick up to 60; only then does a tap close.
			if (++revealTick > 31) {
				revealTick = 31;
				if (++animTick > 60) {
					animTick = 60;
					// countTick drives the "+" counters, so closing is allowed only after the last
					// row has finished counting.
					if (++countTick > 60) {
						countTick = 60;
						if (canvas.consumeButton(0x100000))
							close();
					}
				}
			}
		} else if (subType == 160) {
			appData.resources.sebs[137].nextFrame();
			// Phase 0 accepts a tap after 20 ticks and phase 1 after revealTick reaches 20,
			// matching the arrow in draw.
			if (phase == 0) {
				animTick++;
				if (animTick > 20) {
					animTick = 20;
					if (canvas.consumeButton(0x100000))
						phase = 1;
				}
			} else if (phase == 1) {
				// revealTick counts the second page's delay separately from animTick.
				if (++revealTick > 20) {
					revealTick = 20;
					if (canvas.consumeButton(0x100000)) {
						// the gift received is taken: its dot in the office turns to claimed
						appData.player.claimMission();
						appData.saveData();
						close();
					}
				}
			}
		} else if (subType == 161) {
			handleCompanyClick();
		} else if (subType == 162) {
			updateStaffExchange();
		} else if (subType == 163) {
			appData.resources.sebs[137].nextFrame();
			// No tap is accepted before animTick reaches 45, when the arrow appears in
			// drawStaffTraining.
			if (++animTick > 45) {
				animTick = 45;
				// With all three items in at the job's top level the staff evolves (35).
				if (targetStaff.isReady() && canvas.consumeButton(0x100000) && close())
					replaceWith(evolveStaff(targetStaff, targetStaff.room));
				if (canvas.consumeButton(0x100000))
					close();
			}
		} else if (subType == 164) {
			// animTick loops within the frame count of sprite set 10 and is passed to
			// drawSkillConfirm as the staff frame.
			animTick = (animTick + 1) % appData.staffSprites.sebs[10].getFrameCount();
			scrollList.update();
			// Confirm opens the selected staff's skill form; button 2 and back both close.
			if (canvas.consumeButton(0x100000)) {
				dirty = true;
				replaceWith(createSkillForm(((Staff)items.get(selectedIndex)).getSkill()));
			} else if (canvas.consumeButton(2)) {
				close();
			} else if (AppData.isKeyTriggered(3)) {
				close();
			}
		} else if (subType == 165) {
			// Each call advances one phase: phase 0 saves the game, phase 1 posts the player id as
			// a task, phase 2 closes.
			if (phase == 0) {
				phase = 1;
				appData.saveData();
			} else if (phase == 1) {
				// Both actionType values do the same work here; they differ only in the event
				// fired at init.
				if (actionType == 0) {
					MyFriend friend = MyFriend.getInstance();
					// The task is posted only when MyFriend has a player id; phase 2 is reached
					// either way.
					if (friend.hasPlayerId()) {
						Lib.collectGarbage();
						Lib.postTask(friend.getPlayerId());
					}
					phase = 2;
				} else if (actionType == 1) {
					MyFriend friend = MyFriend.getInstance();
					if (friend.hasPlayerId()) {
						Lib.collectGarbage();
						Lib.postTask(friend.getPlayerId());
					}
					phase = 2;
				}
			} else if (phase == 2) {
				close();
			}
		}
		return true;
	}

	/**
	 * Builds the form for a friend request failure. An empty message is replaced with a default,
	 * the <friend_max> tag is filled, '|' marks are removed, and a message split by '&' into two
	 * parts becomes a FriendForm with two texts; a single part becomes a plain error form.
	 */
	public final FormBase createFriendErrorForm(String message) {
		// Null and empty messages both fall back to the default text.
		if (message == null || message.length() == 0)
			message = RalrarexText.localize("无法通信。|请查看设定，|稍后重新尝试。&好友最多可以登录<friend_max>人");
		// friendData must be set (form 143) because its maxFriends fills the tag.
		message = StringUtil.replaceAll(message, "<friend_max>", String.valueOf(friendData.maxFriends));
		message = StringUtil.replaceAll(message, "|", "");
		// The default text contains one '&' and yields two parts.
		String[] messages = StringUtil.splitTrimmed(message, "&");
		// With more than two parts only the first two are shown.
		FormBase form = messages.length == 1
			? (FormBase)SubForm.createErrorForm(messages[0])
			: (FormBase)FriendForm.createWithText(messages[0], messages[1]);
		return form;
	}

	/**
	 * Worker body for form 146, started by updateFriendAction for one action code at a time. It
	 * logs in if needed, runs the action, and ends with networkState 2 on success or 3 with
	 * errorMessage on any Throwable; clearing workerThread in finally is the signal process waits
	 * for.
	 */
	@Override
	public void run() {
		try {
			// Only form 146 does work here; for any other subtype the thread ends having only
			// cleared workerThread.
			if (subType == 146) {
				RalrarexService service = RalrarexService.getAgent();
				if (!service.isLoggedIn())
					service.login();
				// 1 marks the action as running; errorMessage is cleared so a stale error is not
				// shown.
				networkState = 1;
				errorMessage = null;
				// Action 1 is the full friend sync: it fetches every friend's record, updates or
				// adds their data, keeps a company per data entry, and when the stored sync time
				// allows, replaces locked candidate companies with new nearby players.
				if (actionType == 1) {
					Log.debug();
					MyFriend friendDirectory = MyFriend.getInstance();
					Vector friendList = friendDirectory.friends;
					Vector gameDataList = appData.friendGameDataList;
					Vector companyList = appData.friendCompanies;
					// The directory is synced before its friends list is read below.
					appData.syncFriends();
					appData.refreshView();
					GameDataRecord[] requestRecords = new GameDataRecord[friendList.size()];
					// Record 0 of each friend is requested with the name, level, gift slot, score
					// and save columns.
					for (int i = 0; i < friendList.size(); i++) {
						Friend friend = (Friend)friendList.elementAt(i);
						int friendId = Integer.valueOf(friend.id.getValue());
						GameDataRecord record = new GameDataRecord(friendId, 0);
						record.ensureKey("s0");
						record.ensureKey("v0");
						record.ensureKey("v5");
						record.ensureKey("v6");
						record.ensureKey("v7");
						record.ensureKey("v8");
						record.ensureKey("d0");
						record.ensureKey("t_user.name");
						requestRecords[i] = record;
					}
					// The reply is matched back to entries by friend id, not by position.
					GameDataRecord[] recordList = RalrarexService.syncRecords(requestRecords);
					String debugMsg = "recordList.len = " + recordList.length;
					Log.debug();
					for (int i = 0; i < recordList.length; i++) {
						GameDataRecord record = recordList[i];
						int recordFriendId = record.getFriendId();
						String name = Lib.maskBannedWords(record.getString("t_user.name"));
						int base = (int)record.getLong("v0");
						int[] stats = {
							(int)record.getLong("v5"),
							(int)record.getLong("v6"),
							(int)record.getLong("v7")
						};
						int lives = (int)record.getLong("v8");
						byte[] scratch = record.getBytes2("d0");
						boolean add = true;
						// An existing entry is updated in place, so objects already linked to
						// companies see the new values.
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							if (data.firstValue.getInt() != recordFriendId)
								continue;
							data.name = name;
							data.version = base;
							data.counters[0] = new ExInt(stats[0]);
							data.counters[1] = new ExInt(stats[1]);
							data.counters[2] = new ExInt(stats[2]);
							data.score = new ExInt(lives);
							data.savedData = scratch;
							debugMsg = data.name + "已经存在，因此要覆盖";
							Log.debug();
							add = false;
							break;
						}
						// A new entry is created only when the record has saved data in d0.
						if (!add || scratch == null)
							continue;
						// New entries also get the record number and the memo, which the update
						// path leaves as they were.
						FriendGameData data = new FriendGameData();
						data.firstValue = new ExInt(recordFriendId);
						data.secondValue = new ExInt(record.getNumber());
						data.name = name;
						data.version = base;
						data.counters[0] = new ExInt(stats[0]);
						data.counters[1] = new ExInt(stats[1]);
						data.counters[2] = new ExInt(stats[2]);
						data.score = new ExInt(lives);
						data.memo = record.getString("s0");
						data.savedData = scratch;
						gameDataList.addElement(data);
					}
					// Every data entry ends up with a company entry: matching unlocked ones are
					// rebuilt, and entries without a match get a new company.
					for (int i = 0; i < gameDataList.size(); i++) {
						FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
						boolean needCompany = true;
						for (int j = 0; j < companyList.size(); j++) {
							FriendCompany company = (FriendCompany)companyList.elementAt(j);
							if (company == null || company.gameData.firstValue.getInt() != data.firstValue.getInt())
								continue;
							needCompany = false;
							// A matching company that is not unlocked is left as it is.
							if (company.unlocked) {
								FriendCompany created = data.toCompany(true);
								if (created != null) {
									companyList.setElementAt(created, j);
									debugMsg = data.name + "的资料更新";
									Log.debug();
								} else {
									debugMsg = data.name + "的资料内容为 null ";
									Log.debug();
								}
								break;
							}
						}
						// data.toCompany(true) may return null. updateFriendAction removes such entries
						// afterwards.
						if (needCompany)
							companyList.addElement(data.toCompany(true));
					}
					// Candidate search is limited by player.friendSyncTime, which
					// updateFriendAction stores after this action.
					if (appData != null && appData.player != null) {
						long lastSearch = appData.player.friendSyncTime.getLong();
						// The search runs when no time is stored yet or when player.getTimeUntilReset reports a
						// negative value for the stored time.
						if (lastSearch == 0L || appData.player.getTimeUntilReset(lastSearch) < 0L) {
							Log.debug();
							// Locked candidates are collected first and removed afterwards so the
							// index loop is not disturbed.
							Vector nonCompanyFriends = new Vector();
							for (int i = 0; i < companyList.size(); i++) {
								FriendCompany company = (FriendCompany)companyList.elementAt(i);
								if (company == null || company.unlocked)
									continue;
								nonCompanyFriends.addElement(company);
							}
							// Only the companies are removed; their data entries stay in
							// friendGameDataList, so filterFriendRecords will not offer those
							// players again.
							for (int i = 0; i < nonCompanyFriends.size(); i++)
								companyList.remove(nonCompanyFriends.elementAt(i));
							// Up to three new nearby players become locked candidate companies.
							Vector filtered = queryFriendRecords(queryNearbyRecords());
							if (!filtered.isEmpty()) {
								// Each candidate record is fetched again with the full column set.
								GameDataRecord[] infoRecords = queryRecords(filtered);
								for (int i = 0; i < infoRecords.length; i++) {
									FriendGameData entry = toFriendGameData(infoRecords[i]);
									if (entry != null) {
										FriendCompany entryCompany = entry.toCompany(false);
										// Data and company are added together, so entry and
										// company stay paired.
										if (entryCompany != null) {
											appData.friendGameDataList.addElement(entry);
											appData.friendCompanies.addElement(entryCompany);
										}
									}
								}
							}
						}
					}
					// A second sync after the changes keeps MyFriend and appData aligned.
					appData.syncFriends();
					debugMsg = "apdat_.friendCompanyList_.size: " + appData.friendCompanies.size();
					Log.debug();
					debugMsg = "好友资料: " + recordList.length + "件已接收";
					Log.debug();
					Log.debug();
				} else if (actionType == 2) {
					int mode = costValues[0];
					int friendId = costValues[1];
					int recordNumber = costValues[2];
					GameDataRecord record = new GameDataRecord(friendId, recordNumber);
					// The value "v2+1" is sent as an expression, so the increment is applied to
					// the stored value rather than replacing it.
					if (mode == 0) {
						record.putString("v2", "v2+1");
					} else if (mode == 1) {
						record.putString("v3", "v3+1");
					} else if (mode == 3) {
						// The gift slots are read first because only a slot that is still zero may
						// be used.
						record.ensureKey("v5");
						record.ensureKey("v6");
						record.ensureKey("v7");
						// syncRecord is used both to read these columns and to send the write
						// below.
						GameDataRecord refreshed = RalrarexService.syncRecord(record);
						int[] values = {
							(int)refreshed.getLong("v5"),
							(int)refreshed.getLong("v6"),
							(int)refreshed.getLong("v7")
						};
						// A fresh record is built so the write carries only the one slot being
						// incremented.
						record = new GameDataRecord(friendId, recordNumber);
						// Slots fill in order: with v5 = 1 and v6 = 0 the gift goes into v6.
						if (values[0] == 0) {
							record.putString("v5", "v5+1");
						} else if (values[1] == 0) {
							record.putString("v6", "v6+1");
						} else if (values[2] == 0) {
							record.putString("v7", "v7+1");
						} else {
							// every gift slot is already used
							Vector gameDataList = appData.friendGameDataList;
							// The friend's local counters are replaced with the server values so
							// the list shows them as full.
							for (int i = 0; i < gameDataList.size(); i++) {
								FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
								if (data.firstValue.getInt() != friendId)
									continue;
								for (int j = 0; j < data.counters.length; j++)
									data.counters[j].setInt(values[j]);
								break;
							}
							// flag tells handleGiftResult and updateFriendAction that nothing was
							// sent.
							flag = true;
							networkState = 2;
							// networkState must be set here because this return skips the
							// assignment at the end of the block; finally still clears
							// workerThread.
							return;
						}
					}
					// Sends whichever write mode 0, 1 or 3 prepared.
					RalrarexService.syncRecord(record);
				} else if (actionType == 4) {
					// The byte constructor addresses the player's own record, as opposed to the
					// friend id and number constructor.
					GameDataRecord request = new GameDataRecord((byte)0);
					request.ensureKey("v2");
					request.ensureKey("v3");
					request.ensureKey("v5");
					request.ensureKey("v6");
					request.ensureKey("v7");
					request.ensureKey("m0");
					GameDataRecord response = RalrarexService.syncRecord(request);
					// These counts feed the meeting bonuses that updateFriendAction credits after
					// this action.
					appData.player.visitCount = (int)response.getLong("v2");
					appData.player.supportCount = (int)response.getLong("v3");
					int v5 = (int)response.getLong("v5");
					int v6 = (int)response.getLong("v6");
					int v7 = (int)response.getLong("v7");
					// A slot value of 1 sets eventFlag and marks the matching mission state as 2.
					if (v5 == 1) {
						appData.player.eventFlag = true;
						appData.player.setMissionState(0, 2);
					}
					if (v6 == 1) {
						appData.player.eventFlag = true;
						appData.player.setMissionState(1, 2);
					}
					if (v7 == 1) {
						appData.player.eventFlag = true;
						appData.player.setMissionState(2, 2);
					}
					// Pending mail is handed to MailManager as a copy; updateFriendAction then
					// receives it through hasPendingData.
					byte[] savedMail = response.getBytes2("m0");
					if (savedMail != null) {
						byte[] copy = new byte[savedMail.length];
						System.arraycopy(savedMail, 0, copy, 0, savedMail.length);
						MailManager.getInstance().setPendingData(copy);
					}
					// The upload writes the whole own record: name, avatar level, status 2,
					// mission states, level and save data.
					GameDataRecord upload = new GameDataRecord((byte)0);
					upload.putString("s0", appData.saveData.strings[0]);
					upload.putLong("v0", appData.player.avatar.getStat(0));
					// v1 = 2 is the status filterFriendRecords requires before offering a player
					// as a candidate.
					upload.putLong("v1", 2L);
					// v2 to v4 are reset after being read, so the next read returns only
					// increments made after this upload.
					upload.putLong("v2", 0L);
					upload.putLong("v3", 0L);
					upload.putLong("v4", 0L);
					upload.putLong("v5", appData.player.getMissionState(0));
					upload.putLong("v6", appData.player.getMissionState(1));
					upload.putLong("v7", appData.player.getMissionState(2));
					upload.putLong("v8", appData.player.getLevel());
					upload.putBytes("d0", FriendGameData.save());
					// m0 is cleared since its mail was just taken into MailManager.
					upload.putBytes("m0", (byte[])null);
					// is_alive 1 is one of the conditions queryNearbyRecords searches on.
					upload.putLong("is_alive", 1L);
					RalrarexService.syncRecord(upload);
					Log.debug();
				} else if (actionType == 8) {
					// Confirmed friends and pending requests are both checked against the known
					// data.
					MyFriend friendDirectory = MyFriend.getInstance();
					Vector friendList = friendDirectory.friends;
					friendDirectory = MyFriend.getInstance();
					Vector strangerList = friendDirectory.requests;
					Vector unknownList = new Vector();
					// A friend is unknown when no data entry has its id.
					for (int i = 0; i < friendList.size(); i++) {
						Friend friend = (Friend)friendList.elementAt(i);
						int friendId = Integer.valueOf(friend.id.getValue());
						boolean known = false;
						for (int j = 0; j < appData.friendGameDataList.size(); j++) {
							if (((FriendGameData)appData.friendGameDataList.elementAt(j)).firstValue.getInt() != friendId)
								continue;
							String debugMsg = "apdat_.friendGameDataList_.elementAt(j).friendId_.get(): "
									+ ((FriendGameData)appData.friendGameDataList.elementAt(j)).firstValue.getInt();
							Log.debug();
							debugMsg = "friendId: " + friendId;
							Log.debug();
							known = true;
							break;
						}
						if (!known) {
							unknownList.addElement(friend);
						}
					}
					// Pending requests go through the same check and join the same list.
					for (int i = 0; i < strangerList.size(); i++) {
						Friend friend = (Friend)strangerList.elementAt(i);
						int friendId = Integer.valueOf(friend.id.getValue());
						boolean known = false;
						for (int j = 0; j < appData.friendGameDataList.size(); j++) {
							if (((FriendGameData)appData.friendGameDataList.elementAt(j)).firstValue.getInt() != friendId)
								continue;
							String debugMsg = "apdat_.friendGameDataList_.elementAt(j).friendId_.get(): "
									+ ((FriendGameData)appData.friendGameDataList.elementAt(j)).firstValue.getInt();
							Log.debug();
							debugMsg = "friendId: " + friendId;
							Log.debug();
							known = true;
							break;
						}
						if (!known) {
							unknownList.addElement(friend);
						}
					}
					// One record-0 request per unknown friend, with the same columns as the full
					// sync.
					GameDataRecord[] requestRecords = new GameDataRecord[unknownList.size()];
					for (int i = 0; i < unknownList.size(); i++) {
						Friend friend = (Friend)unknownList.elementAt(i);
						int friendId = Integer.valueOf(friend.id.getValue());
						GameDataRecord record = new GameDataRecord(friendId, 0);
						record.ensureKey("s0");
						record.ensureKey("v0");
						record.ensureKey("v5");
						record.ensureKey("v6");
						record.ensureKey("v7");
						record.ensureKey("v8");
						record.ensureKey("d0");
						record.ensureKey("t_user.name");
						requestRecords[i] = record;
					}
					// Every returned record becomes a data entry, even when its company cannot be
					// built.
					GameDataRecord[] recordList = RalrarexService.syncRecords(requestRecords);
					Vector newFriends = new Vector();
					for (int i = 0; i < recordList.length; i++) {
						FriendGameData data = toFriendGameData(recordList[i]);
						newFriends.addElement(data);
						appData.friendGameDataList.addElement(data);
					}
					// A company is added only when toCompany returns one.
					for (int i = 0; i < newFriends.size(); i++) {
						FriendGameData data = (FriendGameData)newFriends.elementAt(i);
						FriendCompany created = data.toCompany(true);
						if (created != null)
							appData.friendCompanies.addElement(created);
					}
				} else if (actionType == 16) {
					// costValues[0] is the slot index into appData.friendCompanies.
					int slot = costValues[0];
					FriendCompany target = (FriendCompany)appData.friendCompanies.elementAt(slot);
					int friendId = target.gameData.firstValue.getInt();
					// The id is read before removal so the same player can be excluded from the
					// search.
					appData.friendGameDataList.removeElement(target.gameData);
					appData.friendCompanies.removeElementAt(slot);
					// The removed player's id is excluded, so the replacement is always a
					// different player.
					Vector filtered = filterFriendRecords(queryNearbyRecords(), friendId);
					// With no qualifying player the slot simply stays removed.
					if (!filtered.isEmpty()) {
						GameDataRecord[] infoRecords = queryRecords(filtered);
						// Lib.randomInt(length) chooses which filtered record to use.
						FriendGameData data = toFriendGameData(infoRecords[Lib.randomInt(infoRecords.length)]);
						appData.friendGameDataList.addElement(data);
						FriendCompany created = data.toCompany(false);
						if (created != null)
							appData.friendCompanies.addElement(created);
					} else {
						Lib.noOp();
					}
				} else if (actionType == 32) {
					Vector gameDataList = appData.friendGameDataList;
					// Record 0 of each friend, asking only for v5 to v7.
					GameDataRecord[] requestRecords = new GameDataRecord[gameDataList.size()];
					for (int i = 0; i < requestRecords.length; i++) {
						FriendGameData data = (FriendGameData)gameDataList.elementAt(i);
						GameDataRecord record = new GameDataRecord(data.firstValue.getInt(), 0);
						record.ensureKey("v5");
						record.ensureKey("v6");
						record.ensureKey("v7");
						requestRecords[i] = record;
					}
					GameDataRecord[] infoRecords = RalrarexService.syncRecords(requestRecords);
					// Replies are matched by friend id; a reply with no matching entry is ignored.
					for (int i = 0; i < infoRecords.length; i++) {
						GameDataRecord record = infoRecords[i];
						for (int j = 0; j < gameDataList.size(); j++) {
							FriendGameData data = (FriendGameData)gameDataList.elementAt(j);
							if (data.firstValue.getInt() != record.getFriendId())
								continue;
							// k 0 to 2 maps to columns v5, v6 and v7 and to counters 0 to 2.
							for (int k = 0; k < 3; k++)
								data.counters[k].setInt((int)record.getLong("v" + (k + 5)));
							break;
						}
					}
				} else if (actionType == 64) {
					Vector companyList = appData.friendCompanies;
					Log.debug();
					// Candidates are collected before removal so the index loop is not disturbed.
					Vector nonCompanyFriends = new Vector();
					for (int i = 0; i < companyList.size(); i++) {
						FriendCompany company = (FriendCompany)companyList.elementAt(i);
						if (company == null || company.unlocked)
							continue;
						nonCompanyFriends.addElement(company);
					}
					for (int i = 0; i < nonCompanyFriends.size(); i++)
						companyList.remove(nonCompanyFriends.elementAt(i));
					// Data entries of the dropped candidates stay, so those players are not
					// offered again.
					Vector filtered = queryFriendRecords(queryNearbyRecords());
					if (!filtered.isEmpty()) {
						GameDataRecord[] infoRecords = queryRecords(filtered);
						for (int i = 0; i < infoRecords.length; i++) {
							FriendGameData entry = toFriendGameData(infoRecords[i]);
							if (entry != null) {
								FriendCompany entryCompany = entry.toCompany(false);
								if (entryCompany != null) {
									appData.friendGameDataList.addElement(entry);
									appData.friendCompanies.addElement(entryCompany);
								}
							}
						}
					}
				}
				// Reached after any action that did not return early.
				networkState = 2;
			}
		} catch (Throwable e) {
			// The message comes from the HTTP layer; createFriendErrorForm and the error form fall
			// back to defaults when it is empty.
			errorMessage = Http.popErrorMessage();
			networkState = 3;
		} finally {
			// Clearing the field last is what lets updateFriendAction leave phase 1.
			workerThread = null;
		}
	}

	/**
	 * Form 143 friend request, run on workerThread (FriendForm's FriendRequestTask does the same
	 * for FriendForm). The request goes to friend's id; the server refuses it once the directory
	 * holds friendData.maxFriends. A sent request is reported and uses up one of the 3 requests
	 * counted in saveData.ints[61]; a failure opens createFriendErrorForm with the network error.
	 * Clearing workerThread is what update waits for.
	 */
	private static final class FriendRequestTask implements Runnable {
		/**
		 * The form whose friend, friendData, saveData and workerThread the task uses.
		 */
		private final SubForm2 owner;

		FriendRequestTask(SubForm2 owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			try {
				// The friend id is turned into a plain string before the request is sent.
				owner.friendData.applyFriend(SecureString.toPlainString(owner.friend.id));
				// The request counter is raised only after applyFriend returns without an
				// exception.
				owner.appData.saveData.ints[61]++;
				owner.replaceWith(createMessage(owner.translateWith("<0>\n申请了。\n请等待认可",
					SecureString.toPlainString(owner.friend.message))));
			} catch (Exception e) {
				// Any exception is shown through the owner's friend error form with the last HTTP
				// error.
				owner.replaceWith(owner.createFriendErrorForm(Http.popErrorMessage()));
			} finally {
				// Clearing workerThread re-enables input in form 143.
				owner.workerThread = null;
			}
		}
	}
}
