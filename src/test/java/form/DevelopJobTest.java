package form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Proposal;
import game.Staff;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.form.FormBase;
import ralrarex.android.util.FastVector;

/**
 * The development job: the proposal tapped on the proposals screen, which the first proposal
 * meeting of a new company opens, is developed in DevelopForm
 * (its rounds, each closed by the recipe popup, answered here with the confirm key) until the
 * result window (sub-type 38) tells that the game is finished, with the run's values kept in the
 * proposal; the game is released, and the next meeting brings new proposals. The program is
 * stopped after the development's first step and during the game's sales, and each time the next
 * process continues the game where it stood (the same test class in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class DevelopJobTest
{
	@Test
	public void theDevelopmentRunsToItsResult() throws Exception
	{
		String part = System.getProperty("develop.part", "");
		if (part.equals("continue"))
			continueTheDevelopment();
		else if (part.equals("sales"))
			continueTheSales();
		else
			startTheDevelopment();
	}

	private static void startTheDevelopment() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		OfficeSteps steps = new OfficeSteps(host);
		awaitProposals(host, steps);
		host.run(0.5);
		// 返回, the right soft key as the player taps it, closes the list; the proposals stay, and
		// the office's PC (Room.drawRoom's 1004 at 453, 59 of the ground floor) opens them again
		FastVector proposals = appData.player.proposals;
		Object first = proposals.get(0);
		int count = proposals.size();
		host.tap(276, 407);
		assertTrue("back in the office", host.runUntilOffice(10));
		host.run(3);
		assertTrue("in the office", host.runUntilOffice(1));
		assertTrue(appData.player.proposals.size() == count && appData.player.proposals.get(0) == first);
		Office.onGameThread(host, () -> game.Camera.getInstance().setPosition(-400, 0));
		host.run(0.5);
		Office.tap(host, game.Camera.getOffsetX() + 458, game.Camera.getOffsetY() + 34);
		assertTrue("the PC reopens them", Office.waitForTop(host, 52));
		assertEquals(count, appData.player.proposals.size());
		host.run(0.5);
		// the first row, in the game's view
		Office.tapRow(host, 0);
		assertTrue("development", host.runUntilTop(DevelopForm.class, 10));
		// three treasures in the tray, collected together, are all paid: none is left behind
		DevelopForm development = appData.developForm;
		int queued = appData.player.getSlotQueueSize(3);
		Office.onGameThread(host, () -> {
			for (int i = 0; i < 3; i++)
				development.treasures.add(game.Treasure.create(0, 1, 100, 1, 1));
			development.collectTreasures();
		});
		host.run(1);
		assertEquals("all three paid", queued + 3, appData.player.getSlotQueueSize(3));
		// an enemy struck down by one blow while its next skill is still armed fades out and is
		// defeated, instead of striking back and standing on
		game.Enemy enemy = development.enemy;
		for (int i = 0; i < 100 && development.getTimeLeft() == 100; i++)
			host.run(0.1);
		Office.onGameThread(host, () -> enemy.takeDamage(enemy.getHp()));
		for (int i = 0; i < 50 && !enemy.isDefeated(); i++)
			host.run(0.1);
		assertTrue("the enemy defeated", enemy.isDefeated());
		Proposal proposal = appData.currentProposal;
		assertTrue("named from its genre", proposal.getName().contains(proposal.getIdea(0).name));
		int exp = proposal.hardware.exp;
		// its first step, up to its window 49, which is answered; the program is stopped there
		assertEquals(1, develop(host, 1));
		DevelopForm developForm = appData.developForm;
		host.stop();
		Office.nextProcess(DevelopJobTest.class, "-Ddevelop.part=continue", "-Dexp=" + exp, "-Dname=" + proposal.getName(),
				"-Dstep=" + developForm.getDevelopStep(), "-Dstaff=" + ((Staff)developForm.getStaffList().get(0)).getFullName());
	}

	/**
	 * The next start goes back to the development where it stood, with its proposal, step and
	 * staff, and it runs on to its result and release; the program is stopped in the game's sales.
	 */
	private static void continueTheDevelopment() throws Exception
	{
		Host host = Office.continueSaved();
		AppData appData = AppData.getInstance();
		OfficeSteps steps = new OfficeSteps(host);
		steps.answerUntil(() -> FormManager.getInstance().formAt(0) instanceof DevelopForm, 200);
		assertTrue("the development", host.runUntilTop(DevelopForm.class, 10));
		Proposal proposal = appData.currentProposal;
		assertEquals(System.getProperty("name"), proposal.getName());
		assertFalse("not on sale before its release", proposal.isActive());
		assertEquals(Integer.getInteger("step").intValue(), appData.developForm.getDevelopStep());
		assertEquals(System.getProperty("staff"), ((Staff)appData.developForm.getStaffList().get(0)).getFullName());
		assertEquals("the window of step 2", 1, develop(host, 0));
		SubForm result = (SubForm)host.topForm();
		host.shot("develop-result");
		assertTrue(result.message.contains("开发完了"));
		assertEquals(Integer.getInteger("exp") + 1, proposal.hardware.exp);
		assertArrayEquals(appData.developParams, proposal.recordStats);
		// its OK ends the development: the treasures found in it are paid out (and the popups they
		// bring answered), back to the office, where the proposal sells; the game is released:
		// recorded, and its result opens over the office the first frame the office is in play
		for (int i = 0; i < 50 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.RELEASE_RESULT); i++) {
			if (host.topForm() instanceof SubForm)
				steps.onGameThread(() -> ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20));
			else
				host.run(0.1);
		}
		assertEquals(0, appData.player.getSlotQueueSize(3));
		FormManager forms = FormManager.getInstance();
		assertTrue("back in the office", forms.formAt(forms.getFormCount() - 2) instanceof GameForm);
		assertTrue(appData.currentProposal == proposal);
		assertEquals(1, appData.player.releasedGames.size());
		assertTrue("release result", ((SubForm)host.topForm()).subType == SubForm.RELEASE_RESULT);
		// its second week
		steps.answerUntil(() -> proposal.currentStage() >= 1, 300);
		host.stop();
		assertTrue("selling", proposal.isActive() && !proposal.isIdle());
		Office.nextProcess(DevelopJobTest.class, "-Ddevelop.part=sales", "-Dname=" + proposal.getName(), "-Dscore=" + proposal.totalScore(),
				"-Dprice=" + proposal.price);
	}

	/**
	 * The next start goes on with the game's sales: its strip is drawn over the office, and its
	 * run ends in its sales report; the next meeting goes on once they are over, and its staff
	 * hand in new proposals, whose development starts afresh.
	 */
	private static void continueTheSales() throws Exception
	{
		Host host = Office.continueSaved();
		AppData appData = AppData.getInstance();
		OfficeSteps steps = new OfficeSteps(host);
		assertTrue("in the office", host.runUntilOffice(30));
		Proposal proposal = appData.currentProposal;
		assertTrue("the game selling", proposal != null && proposal.isActive() && proposal.totalScore() >= Long.getLong("score"));
		assertTrue("its strip", Office.drawnText(host).contains(System.getProperty("name")));
		// the continued game sells at its own price, not at a few coins a copy
		assertEquals(Integer.getInteger("price").intValue(), proposal.price);
		// the last weeks pass at once
		Office.onGameThread(host, () -> proposal.timer = 100);
		steps.answerUntil(() -> host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.SALES_REPORT, 300);
		assertTrue("the sales report", host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.SALES_REPORT);
		assertTrue("the ranking's score", appData.player.getLatestGame().secureScore.getValue() > 0);
		awaitProposals(host, steps);
		host.run(0.5);
		Office.tapRow(host, 0);
		assertTrue("the next development", host.runUntilTop(DevelopForm.class, 10));
		host.run(5);
		assertFalse("not ended at once", host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.DEVELOP_RESULT);
		host.stop();
	}

	/**
	 * Runs the development, its popups answered with the confirm key, until the given number of
	 * windows 49 (steps 1 and 2: the step's idea and the staff's names reach the canvas) have
	 * passed, or else (0) until its result window (38); returns the windows 49 seen.
	 */
	private static int develop(Host host, int recipes)
	{
		AppData appData = AppData.getInstance();
		int seen = 0;
		SubForm recipe = null;
		for (int i = 0; i < 300; i++)
		{
			host.run(0.5);
			FormBase top = host.topForm();
			if (top instanceof DevelopForm && recipes > 0 && seen == recipes)
				return seen;
			if (top instanceof SubForm)
			{
				SubForm popup = (SubForm)top;
				if (popup.subType == SubForm.RECIPE && popup != recipe)
				{
					recipe = popup;
					seen++;
					String drawn = Office.drawnText(host);
					String idea = appData.currentProposal.getIdea(popup.paramValue).name;
					String staff = ((Staff)popup.items.get(0)).getFullName();
					assertTrue(idea + " and " + staff + " in " + drawn, drawn.contains(idea) && drawn.contains(staff));
				}
				if (popup.subType == SubForm.DEVELOP_RESULT)
					return seen;
				appData.frameHandler = () -> {
					appData.frameHandler = null;
					ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20);
				};
			}
		}
		throw new AssertionError("the development's windows");
	}

	/**
	 * The proposal meeting the game starts (for a new company, with the first staff's talks): once
	 * the first floor's staff sit at their desks, its clock is moved on with the player's boost;
	 * the popups over the office are answered until its proposals (52) open.
	 */
	private static void awaitProposals(Host host, OfficeSteps steps)
	{
		AppData appData = AppData.getInstance();
		FastVector staff = appData.player.getRoom(0).getStaffList();
		for (int i = 0; i < 1500 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 52); i++)
		{
			if (host.topForm() instanceof SubForm)
				steps.onGameThread(() -> ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20));
			else if (appData.player.isProposalRunning() && !appData.player.isBoosting() && seated(staff))
				steps.onGameThread(() -> appData.player.useBoost());
			host.run(0.1);
		}
		steps.await(52);
	}

	private static boolean seated(FastVector staff)
	{
		for (int i = 0; i < staff.size(); i++)
			if (!((Staff)staff.get(i)).hasFlag(64) || !((Staff)staff.get(i)).hasFlag(2))
				return false;
		return true;
	}
}
