/*
 * Looks up the friend matching the owner's searchId and puts a kind-4 FriendForm holding the
 * result in the owner's place; a failed lookup shows the popped HTTP error instead.
 */
package system.form;

import ralrarex.android.io.Http;

import system.friend.ui.Friend;

final class FriendOpenTask implements Runnable {
    final FriendForm owner;

    FriendOpenTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            Friend target = this.owner.friendData.searchFriend(this.owner.searchId);
            FriendForm child = new FriendForm(4);
            child.friend = target;
            this.owner.replaceWith(child);
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createErrorForm(Http.popErrorMessage(), null));
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
