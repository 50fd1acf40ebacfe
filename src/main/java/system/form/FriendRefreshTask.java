/*
 * Registers the typed ID with the stored ints[1] value, adopts it as the player ID and saves
 * counters, then closes the owner. Before closing, it opens a kind-2 FriendForm unless a form of
 * kind 0 is already on the stack.
 */
package system.form;

import form.FormManager;

import ralrarex.android.system.RalrarexBase;

import system.friend.ui.FriendData;

final class FriendRefreshTask implements Runnable {
    final FriendForm owner;

    FriendRefreshTask(FriendForm form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        try {
            FriendData.registFriend(this.owner.inputText, this.owner.friendData.properties.ints[1].getValue());
            this.owner.friendData.setPlayerId(this.owner.inputText);
            RalrarexBase.getInstance().saveCounters();
            FormManager formManager = FormManager.getInstance();
            boolean hasForm = false;
            int i = 0;
            // Scans the stack from index 0 and stops at the first form of kind 0. The kind-2 form
            // is opened only when the loop finishes without finding one.
            while (i < formManager.getFormCount()) {
                if (formManager.formAt(i).getKind() != 0) {
                    i++;
                } else {
                    hasForm = true;
                    break;
                }
            }
            if (!hasForm) {
                this.owner.replaceWith(new FriendForm(2));
            }
            this.owner.close();
        } catch (Exception e) {
            this.owner.replaceWith(this.owner.createDefaultErrorForm());
        } finally {
            FriendForm.finishTask(this.owner);
        }
    }
}
