/*
 * Registers the typed ID through FriendData.registFriend with -1, stores it as the first saved
 * string and saves counters before closing its FriendForm; any failure shows the default error
 * form.
 */
package system.form;

import ralrarex.android.system.RalrarexBase;
import ralrarex.android.util.SecureString;

import system.friend.ui.FriendData;

final class FriendDeleteTask implements Runnable {
    final FriendForm owner;

    FriendDeleteTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            FriendData.registFriend(this.owner.inputText, -1L);
            // Reached only when registration did not throw, so a failed call leaves the saved
            // string and counters unchanged.
            this.owner.friendData.properties.strings[0] = SecureString.fromPlain(this.owner.inputText);
            RalrarexBase.getInstance().saveCounters();
            this.owner.close();
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createDefaultErrorForm());
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
