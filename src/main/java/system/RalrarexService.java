/*
 * Hooks the billing, friend and lineup singletons into RalrarexBase's lifecycle.
 * readExtra/writeExtra and readState/writeState move their byte blocks in a fixed order, and
 * beforeInit and onReset set them up or clear them. afterLogin runs the post-login sequence:
 * inventory retries, the friend form and the lineup form, each waited on by polling. checkCheat,
 * called by the base, starts a BillingConnectTask when the top form changes and a purchase is
 * pending; connectThread and connectAllowed are shared with that task. saveCounters and sync store
 * the service state in the app data's system record.
 */
package system;

import android.content.Intent;

import form.FormManager;
import form.SubForm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.form.FormBase;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import system.billing.MyBilling;
import system.billing.ui.BillingManager;
import system.form.ConnectForm;
import system.form.FriendForm;
import system.form.LineupForm;
import system.friend.MyFriend;
import system.lineup.MyLineup;

/**
 * Singleton agent that wires app data, billing, friend and lineup into the RalrarexBase lifecycle.
 * The static fields are filled only by the constructor, so getAgent must run before any method
 * that uses them.
 */
public class RalrarexService extends RalrarexBase {
    static AppData appData;
    static MyBilling billing;
    static MyFriend friend;
    static MyLineup lineup;
    /**
     * Set only through setOnline; afterLogin checks the lineup reload and the lineup form only
     * while it is true.
     */
    private boolean online;
    /**
     * Non-null while a BillingConnectTask runs; the task nulls it in its finally block, so
     * checkCheat cannot start a second task until the first ends.
     */
    Thread connectThread;
    /**
     * Cleared by the task when a purchase is still pending after processing, or when it throws;
     * nothing in this class sets it back to true, so from then on checkCheat starts no more
     * connections.
     */
    boolean connectAllowed = true;
    /**
     * Starts at -1 before any checkCheat poll has recorded a form kind.
     */
    int lastFormId = -1;

    private RalrarexService() {
        appData = AppData.getInstance();
        billing = MyBilling.getInstance();
        friend = MyFriend.getInstance();
        lineup = MyLineup.getInstance();
    }

    /**
     * Casts the base's shared instance field, so it relies on that field being set only here.
     */
    public static RalrarexService getAgent() {
        if (instance == null) {
            instance = new RalrarexService();
        }
        return (RalrarexService) instance;
    }

    @Override
    protected final void readExtra(InputStream in) throws IOException {
        // Blocks are read in the order writeExtra writes them (billing, friend, lineup); changing
        // one side alone hands each block to the wrong owner.
        billing.restoreState(StreamUtil.readBytes(in));
        friend.loadData(StreamUtil.readBytes(in));
        lineup.readCounts(StreamUtil.readBytes(in));
    }

    @Override
    protected final void writeExtra(OutputStream out) throws IOException {
        // Each block goes through writeBytesPrefixed so that StreamUtil.readBytes can split them
        // apart again in readExtra.
        StreamUtil.writeBytesPrefixed(out, billing.saveState(), true);
        StreamUtil.writeBytesPrefixed(out, friend.saveData(), true);
        StreamUtil.writeBytesPrefixed(out, lineup.writeCounts(), true);
    }

    @Override
    protected final void sendCounters(String energyData, byte[] sensitiveData, boolean terminate) {
        // Base counters are always sent first; the purchase report follows only when logged in,
        // and its failures are swallowed so they never break counter sending.
        super.sendCounters(energyData, sensitiveData, terminate);
        if (loggedIn) {
            try {
                BillingManager.getInstance().reportPurchases();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001 is routed to billing; any other code returns false so that the
        // code is left for other handlers.
        if (requestCode != 10001) {
            return false;
        }
        return BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void readState(InputStream in) throws IOException {
        // Billing state is merged rather than restored here, unlike readExtra.
        billing.mergeState(StreamUtil.readBytes(in));
        // the stored friend session bytes are skipped
        StreamUtil.readBytes(in);
        // Friend flags are cleared whatever the stored block held.
        friend.clearFlags();
    }

    @Override
    protected final void writeState(OutputStream out) throws IOException {
        // Two blocks, matching the two reads in readState; the second is the one readState
        // discards.
        StreamUtil.writeBytesPrefixed(out, billing.saveFlags(), true);
        StreamUtil.writeBytesPrefixed(out, friend.emptyStreamBytes(), true);
    }

    public final void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    protected final void beforeInit() {
        billing.ensureHelper();
        friend.init();
        lineup.init();
    }

    @Override
    public final void afterLogin() throws InterruptedException {
        FormManager manager = FormManager.getInstance();
        // Version gate: when defaultVersion >= getVersion, the login flow runs. Otherwise the
        // update message is shown, the app's store page opens, and all forms close.
        if (this.defaultVersion >= getVersion()) {
            int i = 0;
            // Up to three tries, one second apart: i goes 0, 1, 2. After the third failure, login
            // goes on without refreshed inventory; a success breaks out at once.
            while (i < 3) {
                try {
                    billing.refreshInventory(false);
                    billing.processTasks(false);
                    break;
                } catch (Exception e) {
                    Thread.sleep(1000);
                    i++;
                }
            }
            // This thread blocks, polling every 10 ms, until FriendForm(0) leaves the manager;
            // only then are friends fetched.
            if (hasUserId() && !friend.hasPlayerId()) {
                FriendForm form = new FriendForm(0);
                manager.pushForm(form);
                while (form.isManaged()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e2) {
                    }
                }
                friend.fetchFriends();
            }
            if (friend.hasPlayerId()) {
                try {
                    // Registration and sync errors are ignored so that login continues with
                    // whatever friend data is already held.
                    friend.registFriend(SecureString.toPlainString(friend.properties.strings[0]), friend.properties.ints[1].getValue());
                    friend.syncFriends();
                } catch (Exception e3) {
                }
                // with room for more friends, one is proposed on the title (its touch id 1001)
                if (friend.friends.size() < friend.maxFriends) {
                    friend.pickRandomFriend();
                }
            }
            if (this.online) {
                // The lineup reloads only when the first billing item's state is 0 and this is not
                // the first boot (bootCount > 1).
                if (billing.getFirstItem().getState() == 0 && this.bootCount > 1) {
                    lineup.reload();
                }
                // After the lineup form closes, an extra 500 ms pause follows before afterLogin
                // returns.
                if (MyLineup.getInstance().hasSelected()) {
                    LineupForm form2 = new LineupForm((byte) 0);
                    manager.pushForm(form2);
                    while (form2.isManaged()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e4) {
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e5) {
                    }
                }
            }
        } else {
            SubForm subForm = SubForm.createMessage(RalrarexText.localize("\u8fdb\u884c\u8f6f\u4ef6\u7248\u672c\u5347\u7ea7"));
            manager.pushForm(subForm);
            while (subForm.isManaged()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e6) {
                }
            }
            Canvas.openUri("market://details?id=" + IApplication.getInstance().getPackageName());
            manager.closeAllForms();
        }
    }

    @Override
    protected final void onReset() {
        // Clears billing and friend state; lineup is left as it is.
        billing.reset();
        friend.clearState();
    }

    @Override
    public final void resetReady() {
        // billing is still null if the constructor never ran, so resetReady can be called before
        // getAgent.
        if (billing != null) {
            billing.disposeHelper();
        }
        super.resetReady();
    }

    @Override
    public final void checkCheat() {
        super.checkCheat();
        // Nothing happens until ready; lastFormId is also recorded only on ready polls.
        if (this.ready) {
            FormManager manager = FormManager.getInstance();
            FormBase form = manager.formAt(0);
            // A connection starts only on a change of top form kind to a nonzero one. Example: the
            // kind goes from 3 to 5, and since 5 != 3 and 5 != 0 the check passes; the next poll
            // with kind 5 is skipped.
            if (this.connectAllowed && this.connectThread == null && form.getKind() != this.lastFormId && form.getKind() != 0) {
                if (billing.hasPendingPurchase()) {
                    this.connectThread = new Thread(new BillingConnectTask(this));
                    this.connectThread.start();
                    try {
                        // The 20 ms pause lets a quick task finish, and ConnectForm is pushed only
                        // if the task has not yet nulled connectThread.
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    if (this.connectThread != null) {
                        manager.pushForm(new ConnectForm());
                    }
                } else {
                    // Without a pending purchase, tasks are processed on the calling thread
                    // instead of in a task.
                    billing.processTasks(true);
                }
            }
            this.lastFormId = form.getKind();
        }
    }

    @Override
    public final void saveCounters() {
        // the service's state goes with the system record, where the boot reads it back; the
        // init's own call comes before the state is ready, and keeps the one read at the boot
        if (initialized) {
            appData.systemData.blobs[0] = saveState();
            // the state keeps the low 16 flags; the game's own (the shop's talks seen) go beside it
            try {
                // exportFlags errors are swallowed, which leaves blobs[1] unchanged; appData.save
                // still runs.
                appData.systemData.blobs[1] = exportFlags();
            } catch (IOException e) {
            }
        }
        // Runs even before init, saving the app data without the service state.
        appData.save();
    }

    @Override
    public final void sync() throws IOException {
        if (appData.pendingRecord != null) {
            appData.commitPending();
            appData.commitPending();
        }
        // the service's state goes with it, as saveCounters stores it
        saveCounters();
    }

    public final void flushPendingTasks() {
        // The latest version is fetched before the comparison, and the flow below matches
        // afterLogin's outdated branch.
        fetchLatestVersion();
        boolean outdated = true;
        if (this.defaultVersion >= getVersion()) {
            outdated = false;
        }
        if (outdated) {
            FormManager manager = FormManager.getInstance();
            SubForm subForm = SubForm.createMessage(RalrarexText.localize("\u8fdb\u884c\u8f6f\u4ef6\u7248\u672c\u5347\u7ea7"));
            manager.pushForm(subForm);
            while (subForm.isManaged()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
            Canvas.openUri("market://details?id=" + IApplication.getInstance().getPackageName());
            manager.closeAllForms();
        }
    }
}
