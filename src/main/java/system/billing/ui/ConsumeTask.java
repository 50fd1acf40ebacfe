package system.billing.ui;

/**
 * Consumes the manager's pending purchase. Any exception leads to the same clearPendingItem call the
 * callback makes when it finishes.
 */
final class ConsumeTask implements Runnable
{
    final BillingManager manager;

    ConsumeTask(BillingManager manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        try
        {
            BillingManager.helperOf(manager).consumeAsync(manager.pendingItem.getPurchase(), new ConsumeCallback(this));
        }
        catch (Exception e)
        {
            BillingManager.clearPendingItem(manager);
        }
    }
}
