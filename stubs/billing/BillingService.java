// Stand-in for the app-store billing service: no store is reachable here, so every purchase is
// answered as not paid.
package billing;

import android.app.Activity;

public class BillingService {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(false);
    }
}
