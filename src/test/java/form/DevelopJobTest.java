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

import ralrarex.android.util.FastVector;

/**
 * The development job: the proposal tapped on the proposals screen, which the first proposal
 * meeting of a new company opens, is developed in DevelopForm
 * (its rounds, each closed by the recipe popup, answered here with the confirm key) until the
 * result window (sub-type 38) tells that the game is finished, with the run's values kept in the
 * proposal; the game is released, and the next meeting brings new proposals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class DevelopJobTest
{
	@Test
	public void theDevelopmentRunsToItsResult() throws Exception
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
		Proposal proposal = appData.currentProposal;
		assertTrue("named from its genre", proposal.getName().contains(proposal.getIdea(0).name));
		int exp = proposal.hardware.exp;
		SubForm result = null;
		int recipes = 0;
		SubForm recipe = null;
		for (int i = 0; i < 300 && result == null; i++)
		{
			host.run(0.5);
			if (host.topForm() instanceof SubForm)
			{
				SubForm popup = (SubForm)host.topForm();
				if (popup.subType == SubForm.RECIPE && popup != recipe)
				{
					// steps 1 and 2 (49): the step's idea and the staff's names reach the canvas
					recipe = popup;
					recipes++;
					String drawn = Office.drawnText(host);
					String idea = proposal.getIdea(popup.paramValue).name;
					String staff = ((Staff)popup.items.get(0)).getFullName();
					assertTrue(idea + " and " + staff + " in " + drawn, drawn.contains(idea) && drawn.contains(staff));
				}
				if (popup.subType == SubForm.DEVELOP_RESULT)
					result = popup;
				else
					appData.frameHandler = () -> {
						appData.frameHandler = null;
						ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20);
					};
			}
		}
		host.shot("develop-result");
		assertEquals("the windows of steps 1 and 2", 2, recipes);
		assertTrue("the result window", result != null);
		assertTrue(result.message.contains("开发完了"));
		assertEquals(exp + 1, proposal.hardware.exp);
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
		// the development's end started the next meeting; it goes on once the game's sales are
		// over, and its staff hand in new proposals, whose development starts afresh
		awaitProposals(host, steps);
		host.run(0.5);
		Office.tapRow(host, 0);
		assertTrue("the next development", host.runUntilTop(DevelopForm.class, 10));
		host.run(5);
		assertFalse("not ended at once", host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == SubForm.DEVELOP_RESULT);
		host.stop();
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
