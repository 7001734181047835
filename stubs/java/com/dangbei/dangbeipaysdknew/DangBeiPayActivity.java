package com.dangbei.dangbeipaysdknew;

// Stand-in for the Dangbei pay SDK's payment screen (billing), which no registry serves. It has
// only what VIPActivity.getQR uses: it is started with the extras PID, Pname, Pprice, Pdesc,
// order, return_url and Pchannel, and answers RESULT_OK with int "back" and String
// "Out_trade_no". It answers unpaid (back 0) unless a test has called setPaidForTest(true).

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DangBeiPayActivity extends Activity {

    private static volatile boolean paidForTest;

    /** Only tests call this: while set, the screen pays the order instead of answering unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Object price = extras == null ? null : extras.get("Pprice");

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(intent.getStringExtra("Pname") + "\n" + price);
        setContentView(textView);

        final String order = intent.getStringExtra("order");
        if (!paidForTest) {
            answer(order, 0);
            return;
        }
        final String returnUrl = intent.getStringExtra("return_url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyPaid(returnUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer(order, 1);
                    }
                });
            }
        }).start();
    }

    // The payment side tells the merchant's notify URL that the order is paid.
    private static void notifyPaid(String returnUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(returnUrl).openConnection();
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                }
                in.close();
            }
            Log.i("DangBeiPayActivity", "notify " + returnUrl + " -> " + code);
        } catch (IOException e) {
            Log.w("DangBeiPayActivity", "notify " + returnUrl + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void answer(String order, int back) {
        Intent data = new Intent();
        data.putExtra("back", back);
        data.putExtra("Out_trade_no", order);
        setResult(RESULT_OK, data);
        finish();
    }
}
