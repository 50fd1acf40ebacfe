package system.billing.ui;

import system.billing.util.FinishListener;
import system.billing.util.IabResult;

/**
 * Hands the helper's setup result to the manager, whose getHelper waits for lastResult.
 */
final class SetupListener implements FinishListener
{
    final BillingManager manager;

    SetupListener(BillingManager manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public final void onFinished(IabResult result)
    {
        manager.lastResult = result;
    }
}
