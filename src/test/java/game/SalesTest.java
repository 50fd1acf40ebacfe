package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DataManager;

import form.SubForm;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralrarex.android.util.SecureLong;

/** A released game's sales over time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class SalesTest
{
	/**
	 * A game released at the end of its development sells in the office: its downloads grow, its
	 * profit is paid, and at the end of its run its sales report opens, its record keeps them and
	 * the awards' news comes out.
	 */
	@Test
	public void aReleasedGameSellsOverTime() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		Player player = appData.player;
		long money = player.getMoney();
		// the development's end as DevelopForm leaves it: the proposal current, its stats kept,
		// the result window open
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			int staffId = ((Staff)player.getRoom(0).getStaffCopies().get(0)).uniqueId;
			int idea = 0;
			while (DataManager.getInstance().ideas[idea].kind != 0)
				idea++;
			Proposal proposal = player.addProposal(idea, staffId, 1);
			java.util.Arrays.fill(proposal.recordStats, 300);
			appData.currentProposal = proposal;
			AppData.showForm(SubForm.createDevelopResult(player.getRoom(0), 0, false, "开发完了!"));
		};
		assertTrue(host.runUntilTop(SubForm.class, 5));
		host.run(0.5);
		Proposal proposal = appData.currentProposal;
		// its OK releases the game: back in the office its release result shows no downloads yet
		SubForm release = null;
		for (int i = 0; i < 50 && release == null; i++)
		{
			confirm(appData);
			host.run(0.2);
			if (host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 22)
				release = (SubForm)host.topForm();
		}
		assertTrue("release result", release != null);
		assertTrue(release.message, release.message.contains("下载数 0"));
		// the proposal sells while it is current; each popup over the office is answered
		SubForm report = null;
		for (int i = 0; i < 200 && report == null; i++)
		{
			host.run(0.2);
			if (i == 40)
			{
				assertTrue("downloads", proposal.totalScore() > 0);
				assertEquals("the profit is paid", money + proposal.totalProfit, player.getMoney());
				host.shot("sales");
				// the last weeks pass at once
				appData.frameHandler = () -> {
					appData.frameHandler = null;
					proposal.timer = 100;
				};
				continue;
			}
			if (host.topForm() instanceof SubForm)
			{
				if (((SubForm)host.topForm()).subType == 27)
					report = (SubForm)host.topForm();
				else
					confirm(appData);
			}
		}
		assertTrue("sales report", report != null);
		assertTrue(appData.currentProposal == null);
		assertEquals(proposal.totalScore(), player.getLatestGame().secureScore.getValue());
		assertTrue(report.message, report.message.contains(AppData.formatNumber(proposal.totalScore())));
		// then the awards take the game: their news comes out
		confirm(appData);
		for (int i = 0; i < 25 && !(host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 14); i++)
			host.run(0.2);
		assertTrue("news", host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == 14);
		assertEquals("年度游戏大奖即将揭晓。", ((SubForm)host.topForm()).message);
		// past fifty games released the oldest are dropped, but never the one picked for a slot,
		// here the second to last, which was dropped and the slot lost it
		GameRecord[] picked = new GameRecord[1];
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			for (int i = player.releasedGames.size(); i <= 50; i++)
			{
				if (i == 50)
					player.setSelectedGame(0, picked[0] = (GameRecord)player.releasedGames.get(48));
				GameRecord record = new GameRecord();
				record.secureScore = new SecureLong(0);
				player.addGameRecord(record);
			}
		};
		host.run(0.5);
		assertEquals(50, player.releasedGames.size());
		assertTrue("the picked game is kept", player.releasedGames.indexOfIdentity(picked[0]) >= 0);
		host.stop();
	}

	private static void confirm(AppData appData)
	{
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20);
		};
	}
}
