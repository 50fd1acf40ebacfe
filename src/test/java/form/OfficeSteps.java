package form;

import host.Host;

import main.AppData;

import ralrarex.android.ui.Canvas;

/** Steps of the tests that play in the office: a step on the game's thread, a form awaited, the confirm key. */
class OfficeSteps
{
	private final Host host;
	private final AppData appData = AppData.getInstance();

	OfficeSteps(Host host)
	{
		this.host = host;
	}

	/** Runs r on the game's thread between two frames, and a few frames more. */
	void onGameThread(Runnable r)
	{
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			r.run();
		};
		for (int i = 0; i < 100 && appData.frameHandler != null; i++)
			host.run(0.1);
		host.run(0.3);
	}

	/** Answers each popup on top with the confirm key until done holds, for at most the given steps of 0.1 s. */
	void answerUntil(java.util.function.BooleanSupplier done, int steps)
	{
		for (int i = 0; i < steps && !done.getAsBoolean(); i++)
		{
			if (host.topForm() instanceof SubForm)
				onGameThread(() -> Canvas.getInstance().tapButtons(1 << 20));
			host.run(0.1);
		}
	}

	/** The popup of the sub-type once it is on top (within ten seconds). */
	SubForm await(int subType)
	{
		for (int i = 0; i < 50; i++) {
			if (host.topForm() instanceof SubForm && ((SubForm)host.topForm()).subType == subType)
				return (SubForm)host.topForm();
			host.run(0.2);
		}
		Object top = host.topForm();
		throw new AssertionError("no form " + subType + ": " + (top instanceof SubForm ? ((SubForm)top).subType + " " + ((SubForm)top).message : top));
	}

	/** The confirm key, then the popup of the sub-type on top. */
	SubForm confirm(int subType)
	{
		onGameThread(() -> Canvas.getInstance().tapButtons(1 << 20));
		return await(subType);
	}
}
