package form;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import game.Staff;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import surface.GameView;
import surface.SurfaceManager;

/** The proposals that arrive (sub-type 52): the one tapped is developed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class ProposalTest
{
	@Test
	public void aTappedProposalStartsItsDevelopment() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		// on the game's thread: two proposals from the first staff member as Staff makes them, and
		// the form Player opens
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			int staffId = ((Staff)appData.player.getRoom(0).getStaffCopies().get(0)).uniqueId;
			for (int i = 0, n = 0; n < 2; i++)
			{
				if (DataManager.getInstance().ideas[i].kind == 0)
				{
					appData.player.addProposal(i, staffId, 1);
					n++;
				}
			}
			AppData.showForm(SubForm.create(52));
		};
		assertTrue("proposals", host.runUntilTop(SubForm.class, 10));
		host.run(0.5);
		// the second row, in the game's view (the surfaces read a touch 18 pixels higher)
		GameView view = SurfaceManager.gameView;
		int x = (view.getScaledWidth() - 240) / 2 + 120;
		host.tap(view.getOffsetX() + x * view.getScalePercent() / 100f, view.getOffsetY() + (34 + 28 + 13) * view.getScalePercent() / 100f + 18);
		assertTrue("development", host.runUntilTop(DevelopForm.class, 10));
		host.run(1);
		assertTrue("the development runs", host.topForm() instanceof DevelopForm);
		assertSame(appData.player.proposals.get(1), appData.currentProposal);
		host.stop();
	}
}
