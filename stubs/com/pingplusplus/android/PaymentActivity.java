// Billing stand-in for the Ping++ payment screen (not served here): it answers unpaid and closes.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "no payment service here");
        result.putExtra("extra_msg", "nothing was paid");
        setResult(RESULT_OK, result);
        finish();
    }
}
