/*
 * Refreshes the friend screen's data in one run. It saves counters and registers again with the
 * server when sessionId no longer equals properties.ints[1]. It then syncs the friend lists and
 * stamps the form's start time with the server time.
 */
package system.form;

import game.Player;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.util.SecureInt;

import system.friend.ui.FriendData;

final class FriendFormRefreshTask implements Runnable
{

    final FriendForm form;

    FriendFormRefreshTask(FriendForm friendform1)
    {
        form = friendform1;
    }

    @Override
    public final void run()
    {
        try
        {
            RalrarexBase.getInstance().saveCounters();
            // sessionId starts at -1 while properties.ints[1] starts at 0, so a fresh FriendData
            // registers on its first run and afterwards only when tick has raised ints[1].
            if (form.friendData.sessionId.getValue() != form.friendData.properties.ints[1].getValue())
            {
                FriendData.registFriend(null, form.friendData.properties.ints[1].getValue());
                form.friendData.sessionId = new SecureInt(form.friendData.properties.ints[1]);
            }
            form.friendData.syncFriends();
            form.startTime = Player.fetchServerTime();
        }
        catch (Exception exception)
        {
            // Any failure, including one inside syncFriends, swaps in the default error form and
            // closes this one; finishTask still runs from the finally block.
            form.replaceWith(form.createDefaultErrorForm());
            form.close();
        }
        finally
        {
            FriendForm.finishTask(form);
        }
    }
}
