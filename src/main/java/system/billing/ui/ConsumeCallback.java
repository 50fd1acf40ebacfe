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
    public final void a(IabResult result)
    {
        // The success flag is stored first, so it is in place when access$3500 runs.
        task.manager.pendingSuccess = result.c();
        BillingManager.access$3500(task.manager);
        result.d();
    }
}
