package system;

import system.billing.ui.BillingManager;
import system.form.ConnectForm;

/**
 * Background billing connection started by RalrarexService.checkCheat. Only one runs at a time,
 * tracked through service.connectThread.
 */
final class BillingConnectTask implements Runnable {
    final RalrarexService service;

    BillingConnectTask(RalrarexService ralrarexService) {
        this.service = ralrarexService;
    }

    @Override
    public final void run() {
        try {
            BillingManager manager = BillingManager.getInstance();
            manager.refreshTasks(true);
            manager.processTasks(true);
            // A pending purchase, or any Throwable, sets connectAllowed to false. That stops
            // checkCheat from starting further connections.
            if (manager.hasPendingPurchase()) {
                this.service.connectAllowed = false;
            }
        } catch (Throwable th) {
            this.service.connectAllowed = false;
        } finally {
            // always release the connect thread slot
            ConnectForm.connected = true;
            this.service.connectThread = null;
        }
    }
}
