package system.billing.ui;

import system.billing.util.IabResult;
import system.billing.util.Purchase;

/**
 * Hands the result of a purchase flow to the manager. The purchase is stored first, so it is in
 * place when purchase() sees lastResult and stops waiting.
 */
final class PurchaseListener implements system.billing.util.PurchaseListener
{
    final BillingManager manager;

    PurchaseListener(BillingManager manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public final void onPurchaseFinished(IabResult result, Purchase purchase)
    {
        manager.lastPurchase = purchase;
        manager.lastResult = result;
    }
}
