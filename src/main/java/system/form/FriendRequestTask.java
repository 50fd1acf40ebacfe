/*
 * Sends a friend application for the owner's friend, then shows a kind-5 FriendForm for that
 * friend and closes the owner. On failure it shows the popped HTTP error together with the
 * friend's message.
 */
package system.form;

import ralrarex.android.io.Http;
import ralrarex.android.util.SecureString;

final class FriendRequestTask implements Runnable {
    final FriendForm owner;

    FriendRequestTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            String encodedId = SecureString.toPlainString(this.owner.friend.id);
            this.owner.friendData.applyFriend(encodedId);
            FriendForm child = new FriendForm(5);
            child.friend = this.owner.friend;
            this.owner.replaceWith(child);
            this.owner.close();
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createErrorForm(Http.popErrorMessage(), SecureString.toPlainString(this.owner.friend.message)));
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
