/*
 * Shows a clock: a date label set once in setUp and an HH:mm text refreshed from a background
 * thread about once a second. The thread posts each tick through a static handler to the fragment
 * on the UI thread. The thread advances its own copy of the time by 1000 ms per loop instead of
 * reading the clock again. Every 60th tick handled posts a TimeNotification on the bus.
 */
package com.galnelio.primary.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.eventbusbean.TimeNotification;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

public class TimeFragment extends BaseFragment {
    private TextView timeView;
    private TextView other;

    /**
     * Static so the one thread always posts to whichever fragment set it last; setUp and open
     * replace it.
     */
    public static MainHandler handler ;
    public static boolean isRunning = true;
    private static  MyRunnable myRunnable;
    /**
     * Read once when the class is initialised; afterwards only the thread changes it, adding 1000
     * ms after each completed sleep.
     */
    private static  long  time = System.currentTimeMillis();
    private int tickCount = 0;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_time;
    }




    @Override
    protected void setUp(View rootView) {
        timeView = (TextView) rootView.findViewById(R.id.time);
        other = rootView.findViewById(R.id.other);
        // Date line with month, day and weekday, formatted once; the ticks do not refresh it.
        other.setText(new SimpleDateFormat("MM月dd日 EEEE").format(time));

        handler = new MainHandler(this);
        // The runnable object is reused, and its one thread is started when it is created; a later
        // setUp only replaces the handler that thread posts to.
        if (myRunnable==null){
            Log.i("TAG","创建");
            myRunnable = new MyRunnable();
            new  Thread(myRunnable).start();
        }else {
            Log.i("TAG","已经存在");
        }
    }


    public void open(){
        handler = new MainHandler(this);
    }



    private static class MyRunnable implements Runnable{

        @Override
        public synchronized void run() {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            // Loops while isRunning stays true; an interrupted sleep skips that 1000 ms step and
            // sends the next tick at once.
            while (isRunning){
                Message message = Message.obtain();
                message.arg1 = 0;
                message.obj = format.format(time);
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);
                    time +=1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class MainHandler extends Handler{

        /**
         * Weak so the handler does not keep the fragment alive; ticks are dropped once the
         * fragment is gone.
         */
        WeakReference<TimeFragment> fragment ;
        private MainHandler(TimeFragment fragment){
            this.fragment =  new WeakReference<TimeFragment>(fragment);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            TimeFragment f  =this.fragment.get();
            if (f == null) return;
            switch (msg.arg1){
                case 0:
                    f.timeView.setText(msg.obj.toString());
                    f.tickCount = f.tickCount +1;
                    // Every 60th tick handled by this fragment posts a TimeNotification, about
                    // once a minute.
                    if (f.tickCount%60 == 0)
                    EventBus.getDefault().post(new TimeNotification());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
