/*
 * Refuses the pending friend request shown by its FriendForm on a worker thread, resyncs the
 * friend list and closes the form; on failure it puts an error form in the owner's place instead.
 */
package system.form;

import ralrarex.android.io.Http;
import ralrarex.android.util.SecureString;

final class FriendBlockTask implements Runnable {
    final FriendForm owner;

    FriendBlockTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            String encodedId = SecureString.toPlainString(this.owner.friend.id);
            this.owner.friendData.refuseFriend(encodedId);
            this.owner.friendData.syncFriends();
            this.owner.close();
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createErrorForm(Http.popErrorMessage(), SecureString.toPlainString(this.owner.friend.message)));
        } finally {
            // Runs after success and failure alike, so the owner is told the task has ended on
            // every path.
            FriendForm.finishTask(this.owner);
        }
    }
}
