/*
 * Shows a success screen over a 60% dimmed background. onCreate reads the display size first, then
 * initView sets top margins for the logo, image and texts as fractions of screen height. Centre,
 * Enter and Back keys all close it, and every other key goes to the default handling.
 */
package com.galnelio.primary.dialog;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.activity.BaseActivity;

public class VIPSuccessActivity extends BaseActivity {
    private ImageView first;
    private TextView textView3;
    private TextView request;
    private TextView textView4;
    int width;
    int height;
    private SVGAImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_i_p_success);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Must be set before initView, because every margin there is a fraction of this height.
        height = displayMetrics.heightPixels;
        initView();
    }

    private void initView() {
        this.logo = findViewById(R.id.logo);
        this.first = findViewById(R.id.first);
        this.textView3 = findViewById(R.id.textView3);
        this.request = findViewById(R.id.request);
        this.textView4 = findViewById(R.id.textView4);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) logo.getLayoutParams();
        // For height 1080: logo 56, first 287, textView3 197 and request 363 on top, all truncated
        // from the products.
        lp.setMargins(0, (int) (height * 0.0521), 0, 0);
        logo.setLayoutParams(lp);

        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) first.getLayoutParams();
        lp2.setMargins(0, (int) (height * 0.2666), 0, 0);
        first.setLayoutParams(lp2);
        ConstraintLayout.LayoutParams lp3 = (ConstraintLayout.LayoutParams) textView3.getLayoutParams();
        lp3.setMargins(0, (int) (height * 0.1833), 0, 0);
        textView3.setLayoutParams(lp3);
        ConstraintLayout.LayoutParams lp4 = (ConstraintLayout.LayoutParams) request.getLayoutParams();
        // Only the request button also gets a bottom margin, e.g. 55 for height 1080.
        lp4.setMargins(0, (int) (height * 0.3370), 0, (int) (height * 0.0518));
        request.setLayoutParams(lp4);


    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Reapplied on each onStart, so the dim survives returning to the screen.
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }


    @Override
    public void HandlerListening(Message msg) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Confirm keys and Back both finish and return true, consuming the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                finish();
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;


            default:
                break;
        }
        // Keys not handled above keep their default behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
