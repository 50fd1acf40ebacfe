/*
 * Refuses the friend shown on the form, then resyncs the lists and closes the form. On failure it
 * shows an error form built from the popped HTTP error and the friend's message instead, and
 * finishTask runs either way.
 */
package system.form;

import ralrarex.android.io.Http;
import ralrarex.android.util.SecureString;

final class FriendFormSubmitTask implements Runnable
{

    final FriendForm form;

    FriendFormSubmitTask(FriendForm friendform1)
    {
        form = friendform1;
    }

    @Override
    public final void run()
    {
        try
        {
            form.friendData.refuseFriend(SecureString.toPlainString(form.friend.id));
            form.friendData.syncFriends();
            form.close();
        }
        catch (Exception exception)
        {
            form.replaceWith(form.createErrorForm(Http.popErrorMessage(), SecureString.toPlainString(form.friend.message)));
        }
        finally
        {
            FriendForm.finishTask(form);
        }
    }
}
