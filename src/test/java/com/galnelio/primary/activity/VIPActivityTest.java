/*
 * Signs a user in on the Backend server, opens VIPActivity and waits until the year card's price
 * has loaded. okAndPay presses OK, waits for the pay screen to be started for a result and builds
 * it from that intent; answerFromPay hands the pay screen's result code and intent back to
 * VIPActivity and drains the main looper. The paid test puts the pay screen in paid mode first,
 * then checks the success screen, ISVIP, the remaining days and the new row in VIPHistoryActivity;
 * the unpaid test checks the failure toast.
 */
package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.dialog.VIPSuccessActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A signed-in user buys the 12-month plan (OK on the first card) through the pay
 * stand-in, then finds the order in the purchase history.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {
    @Rule
    public Backend backend = new Backend();

    private VIPActivity activity;

    @Before
    public void setUp() throws Exception {
        // ISVIP is static, so it is cleared before the screen reads it.
        App.ISVIP = false;
        Backend.signIn("vip-buyer");
        activity = Remote.startScreen(VIPActivity.class, new Intent()).get();
        final TextView yearPrice = activity.findViewById(R.id.textView4);
        // The price comes from the server; polling until it reads ￥ 198 means the plans have
        // arrived.
        Backend.waitFor(() -> yearPrice.getText().toString().equals("￥ 198"));
    }

    @Test
    public void paidPlanMakesTheUserVipAndShowsInThePurchaseHistory() throws Exception {
        TextView yearOriginal = activity.findViewById(R.id.textView5);
        assertEquals("原价: 990.0元", yearOriginal.getText().toString());
        // The original price is struck through by a paint flag, tested with a bit mask.
        assertTrue((yearOriginal.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥ 25", ((TextView) activity.findViewById(R.id.textView13)).getText().toString());

        // The paid mode is set before the pay screen is built, since building it runs its
        // onCreate.
        DangBeiPayActivity.setPaidForTest(true);
        final DangBeiPayActivity pay = okAndPay();
        // The pay screen finishes itself, and its result is read only after that.
        Backend.waitFor(() -> pay.isFinishing());
        answerFromPay(pay);

        final ShadowActivity shadow = shadowOf(activity);
        Backend.waitFor(() -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(VIPSuccessActivity.class.getName());
        });
        Backend.waitFor(() -> App.ISVIP);
        // For a 12-month plan the pattern accepts either 364 or 365 remaining days.
        assertTrue(((TextView) activity.findViewById(R.id.textView2)).getText().toString().matches("套餐剩余：36[45]天"));

        // The order in the purchase history.
        final RecyclerView orders = Robolectric.buildActivity(VIPHistoryActivity.class).setup().get()
                .findViewById(R.id.recyclerView);
        // One child once the order list has loaded from the server.
        Backend.waitFor(() -> orders.getChildCount() == 1);
        RecyclerView.ViewHolder row = orders.findViewHolderForAdapterPosition(0);
        assertEquals("12个月套餐订购", text(row, R.id.name));
        assertEquals("￥ 198", text(row, R.id.price));
        // The server keeps its times in UTC.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted in UTC, because near midnight the local date can differ from the
        // server's.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(day.format(new Date()), text(row, R.id.time));
        assertEquals("微信支付", text(row, R.id.pay));
    }

    @Test
    public void unpaidAnswerOfThePayScreenToastsPaymentFailed() throws Exception {
        // The paid mode is not set here, so the pay screen's result is taken as unpaid.
        answerFromPay(okAndPay());

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(App.ISVIP);
    }

    // OK on the focused year card: the order is created on the server, then the pay screen opens.
    private DangBeiPayActivity okAndPay() throws Exception {
        Remote.dispatchKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        final ShadowActivity shadow = shadowOf(activity);
        // The order is created on the server before the pay screen is started, so the test polls
        // for it.
        Backend.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(DangBeiPayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start; the pay screen is built by hand from the captured
        // intent.
        return Robolectric.buildActivity(DangBeiPayActivity.class, intent).setup().get();
    }

    // The pay screen's result handed back to VIPActivity, as the system does when it finishes.
    private void answerFromPay(DangBeiPayActivity pay) {
        ShadowActivity payShadow = shadowOf(pay);
        // getNextStartedActivityForResult consumes the entry peek left in place, and receiveResult
        // uses its intent to deliver the result to onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                payShadow.getResultCode(), payShadow.getResultIntent());
        // idle runs the work that onActivityResult posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
