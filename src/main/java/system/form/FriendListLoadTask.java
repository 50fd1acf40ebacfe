/*
 * Resyncs the friend data, then either puts the first pending request on the owner form or closes
 * the form when none are pending. Network errors become an error form with no friend detail.
 */
package system.form;

import ralrarex.android.io.Http;

import system.friend.ui.Friend;

final class FriendListLoadTask implements Runnable {
    final FriendForm owner;

    FriendListLoadTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            this.owner.friendData.syncFriends();
            if (this.owner.friendData.requests.size() > 0) {
                this.owner.friend = (Friend) this.owner.friendData.requests.firstElement();
            } else {
                this.owner.close();
            }
        } catch (Exception e) {
            // The detail argument is null because no friend has been loaded yet whose message
            // could be shown.
            this.owner.replaceWith(this.owner.createErrorForm(Http.popErrorMessage(), null));
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
