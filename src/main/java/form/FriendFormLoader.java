/*
 * Builds a FriendForm over the owner's friend list, records it as pendingFriendForm and swaps it
 * in; any exception swaps in an error form from Http.popErrorMessage() instead, and workerThread
 * is cleared either way.
 */
package form;

import ralrarex.android.io.Http;

import system.form.FriendForm;

final class FriendFormLoader implements Runnable {
	final SubForm2 owner;

	FriendFormLoader(SubForm2 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			FriendForm friendForm = new FriendForm(4);
			friendForm.source = owner.friendList;
			owner.pendingFriendForm = friendForm;
			owner.replaceWith(owner.pendingFriendForm);
		} catch (Exception e) {
			owner.replaceWith(owner.createErrorForm(Http.popErrorMessage()));
		} finally {
			owner.workerThread = null;
		}
	}
}
