// Stand-in for the Play Store's purchase screen: started from the billing service's buy intent,
// it asks the installed store for the purchase and returns that store's answer as its result.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle answer = InAppBillingService.current().purchase(
                in.getStringExtra(InAppBillingService.EXTRA_PACKAGE), in.getStringExtra(InAppBillingService.EXTRA_SKU),
                in.getStringExtra(InAppBillingService.EXTRA_TYPE), in.getStringExtra(InAppBillingService.EXTRA_PAYLOAD));
        int response = answer.getInt(IInAppBillingService.RESPONSE_CODE, IInAppBillingService.RESULT_ERROR);
        setResult(response == IInAppBillingService.RESULT_OK ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(answer));
        finish();
    }
}
