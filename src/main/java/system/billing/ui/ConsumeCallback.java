package system.billing.ui;

import system.billing.util.IabHelper;
import system.billing.util.IabResult;

final class ConsumeCallback implements IabHelper.OnConsumeFinishedListener
{
    final ConsumeTask task;

    ConsumeCallback(ConsumeTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public final void onConsumeFinished(IabResult result)
    {
        // The success flag is stored first, so it is in place when clearPendingItem runs.
        task.manager.consumeResult = result.isSuccess();
        BillingManager.clearPendingItem(task.manager);
        result.isFailure();
    }
}
