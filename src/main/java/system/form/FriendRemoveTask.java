/*
 * Approves the owner's pending friend request, then puts a kind-7 FriendForm for the same friend
 * in the owner's place, also keeping it in pendingForm. On failure, the error form includes the
 * friend's message text.
 */
package system.form;

import ralrarex.android.io.Http;
import ralrarex.android.util.SecureString;

final class FriendRemoveTask implements Runnable {
    final FriendForm owner;

    FriendRemoveTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            String encodedId = SecureString.toPlainString(this.owner.friend.id);
            this.owner.friendData.approveFriend(encodedId);
            // The new form is stored on the owner as well as passed to replaceWith, so the owner
            // keeps a reference to the form that follows it.
            this.owner.pendingForm = new FriendForm(7);
            this.owner.pendingForm.friend = this.owner.friend;
            this.owner.replaceWith(this.owner.pendingForm);
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createErrorForm(Http.popErrorMessage(), SecureString.toPlainString(this.owner.friend.message)));
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
