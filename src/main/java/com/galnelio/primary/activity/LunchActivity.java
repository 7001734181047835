/*
 * Shows a splash screen with a remote image and a countdown label. It also loads the VIP goods IDs
 * into App.VIPID and, if a unionid is stored, refreshes the token and works out VIP status. A
 * 6-second TimerTask posts to the base handler, whose HandlerListening opens MainActivity with
 * "togo" set to "no"; tapping the image opens it at once with "yes". The activity writes
 * App.TOKEN, DBNAME, VIPID, VIPTIME and ISVIP and the "db2" preferences for later screens.
 * getVIPTime compares against all four VIPID slots, so it depends on initPrice having filled them.
 */
package com.galnelio.primary.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.DateUtils;
import com.galnelio.primary.utils.DisplayUtils;
import com.galnelio.primary.utils.MySharedPreferencesUtils;
import com.galnelio.primary.utils.ThumbUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import pl.droidsonroids.gif.GifImageView;

public class LunchActivity extends BaseActivity {
    private ImageView img;
    private Timer timer;
    private TimerTask jumpTask;
    private GifImageView gif;
    private TextView text;
    private CountDownTimer countDown;
    /**
     * The order matters: each code fills the next free VIPID slot when a match is found, so a code
     * with no match shifts later IDs down one slot.
     */
    private String[] codes = {"G_SE_DB_2Y","G_SE_DB_2H","G_SE_DB_2Q","G_SE_DB_2M"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested only when storage access is missing. The result
                // is not awaited and startup carries on.
                ActivityCompat.requestPermissions(this, new String[]{permission.READ_EXTERNAL_STORAGE,permission.READ_PHONE_STATE}, 1);
            }
        }
        initPrice();
        img = findViewById(R.id.img);
        gif = findViewById(R.id.gif);
        text = findViewById(R.id.text);
        ThumbUtils.intoImageView(this, img, "http://www.app-assets.example/app/cfgpage/cztbpy/splash.jpg", 1);
        setImageView(gif,(int)(DisplayUtils.getScreenWidth(this)*0.06),(int)(DisplayUtils.getScreenHeight(this)*0.05));
        setImageView(text,(int)(DisplayUtils.getScreenWidth(this)*0.03),(int)(DisplayUtils.getScreenHeight(this)*0.9));
        // The label counts down from 7 seconds, but the jump fires at 6 seconds, so the final
        // ticks and onFinish normally never show.
        countDown = new CountDownTimer(7000, 1000) {
           @Override
            public void onTick(long millisUntilFinished) {
                text.setText(millisUntilFinished / 1000 + "秒后跳转");
            }
            @Override
            public void onFinish() {
                text.setText("0秒后跳转");
            }
        }.start();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LunchActivity.this,MainActivity.class);
                intent.putExtra("togo","yes");
                LunchActivity.this.startActivity(intent);
                // finish leads to onDestroy, which cancels the pending timer and clears handler
                // messages, so MainActivity is not started a second time.
                LunchActivity.this.finish();
            }
        });
        timer = new Timer();
        jumpTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread; posting to the handler moves the
                // navigation onto the handler's thread.
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(jumpTask, 6000);
        // An empty stored unionid means nobody has logged in, so the token is cleared.
        if(MySharedPreferencesUtils.getString("db2","unionid","").isEmpty()){
            App.TOKEN ="";
        }else{
            String unionid = MySharedPreferencesUtils.getString("db2","unionid","");
            // The stored token is used right away as a fallback while getToken fetches a fresh
            // one.
            App.TOKEN = MySharedPreferencesUtils.getString("db2","token","");
            getToken("weixin",unionid);
            App.DBNAME=unionid;
        }
    }
    private void setImageView(View view, int rightMargin, int bottomMargin){
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0,0,rightMargin,bottomMargin);
        view.setLayoutParams(params);
        view.setTag("image");
    }
    private void getToken(String method,final String unionid) {
        Http.getToken(method, unionid, new LogCallBack() {
            @Override
            public void refresh() {

            }
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the too-many-users failure is handled, by falling back to the stored token.
                // If that is empty, all four login preferences are wiped, which logs the user out;
                // otherwise VIP time is computed with the old token.
                if(String.valueOf(e.getMessage()).contains("太多的用户使用此账号")) {
                    App.TOKEN = MySharedPreferencesUtils.getString("db2","token","");
                    if(App.TOKEN.isEmpty()){
                        MySharedPreferencesUtils.putString("db2","unionid","");
                        MySharedPreferencesUtils.putString("db2","openid","");
                        MySharedPreferencesUtils.putString("db2","nickname","");
                        MySharedPreferencesUtils.putString("db2","token","");
                        return;
                    }
                    getVIPTime();
                }

            }
            @Override
            public void onResponse(Call call,int code, String result ) {
                Log.i("TAG","MainActivity  getToken");
                // Non-200 responses are ignored, so App.TOKEN keeps the stored value.
                if(code==HttpURLConnection.HTTP_OK) {
                    JSONObject json = JSONObject.parseObject(result);
                    String token = json.getString("token");
                    MySharedPreferencesUtils.putString("db2", "token", token);
                    App.TOKEN = token;
                    getVIPTime();
                }

            }
        });
    }
    private void initPrice(){
        Http.findVIPGoods( "where", "{ isRegisterFree: 'false', code: 'G_SE_DB_2*'}", new LogCallBack() {
            @Override
            public void refresh() {
                // When the callback asks for a refresh, the whole query runs again.
                initPrice();
            }
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, int code, String result) {
                JSONArray array = JSONArray.parseArray(result);
                int vipIndex=0;
                // For each code in order, the first goods whose code contains it fills the next
                // VIPID slot. If the response lists a 2H item before a 2Y item, VIPID[0] still
                // gets the 2Y item's id and VIPID[1] the 2H one.
                for (int codeIndex=0;codeIndex<codes.length;codeIndex++) {
                    for (int j = 0; j < array.size(); j++) {
                        JSONObject goods = array.getJSONObject(j);
                        if(goods.getString("code").contains(codes[codeIndex])){
                            App.VIPID[vipIndex] = goods.getString("id");
                            Log.i("TAG","对应的套餐ID="+App.VIPID[vipIndex]);
                            vipIndex++;
                            break;
                        }

                    }
                }
            }
        });
    }
    @Override
    public void HandlerListening(Message msg) {
        Intent intent = new Intent(LunchActivity.this,MainActivity.class);
        intent.putExtra("togo","no");
        startActivity(intent);
        LunchActivity.this.finish();
    }
    public void getVIPTime(){//判断用户是否为VIP并计算VIP到达日期
        Http.getGoods("","", new LogCallBack() {
            @Override
            public void refresh() {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call,int code, String result ) {
                JSONArray array = JSONArray.parseArray(result);
                try {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // goodsId is read as an int, which is 0 when absent, and compared as a
                        // string. A null VIPID slot would throw NullPointerException here.
                        if (App.VIPID[0].equals(String.valueOf(json.getIntValue("goodsId")))||
                                App.VIPID[1].equals(String.valueOf(json.getIntValue("goodsId")))||
                                App.VIPID[2].equals(String.valueOf(json.getIntValue("goodsId")))||
                                App.VIPID[3].equals(String.valueOf(json.getIntValue("goodsId")))) {
                            // Each matching record overwrites the last, so the last match in the
                            // array decides the begin and end dates.
                            GoodsManager.setBeginAt(json.getString("beginAt"));
                            GoodsManager.setEndAt(json.getString("endAt"));
                        }
                    }

                    // Days left are computed from GoodsManager.end, and a positive count marks the
                    // user as VIP. A ParseException leaves both values unchanged.
                    App.VIPTIME = "套餐剩余："+DateUtils.calculateDate(GoodsManager.end)+"天";
                    if (DateUtils.calculateDate(GoodsManager.end) > 0) {
                        App.ISVIP = true;
                    } else {
                        App.ISVIP = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer, task and countdown stops any later jump.
        // removeCallbacksAndMessages(null) also drops a jump message that has already been posted.
        timer.cancel();
        jumpTask.cancel();
        countDown.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}
