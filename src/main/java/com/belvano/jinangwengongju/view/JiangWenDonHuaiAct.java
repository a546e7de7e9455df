/*
 * Shows a cooling animation: a WaveView level drains and then refills before CpuJiangWenAct is
 * opened. A Timer thread posts the current step number, tiao_zhuan, every 100 ms, and the
 * main-thread handler advances count and moves to the next step when a bound is hit. onPause and
 * onResume report page time to Umeng analytics.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.weiget.WaveView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class JiangWenDonHuaiAct extends Activity {

    private TextView caomiao;
    /**
     * Wave level, starting full at 100 and moved in steps of 8.
     */
    private int count = 100;
    private WaveView waveView;
    //计时器
    private Timer timer;
    //跳转的步骤
    private int tiao_zhuan = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jiang_wen_don_huai);

        caomiao = (TextView) findViewById(R.id.zhenzai_caomiao_shou_jiId);
        waveView = (WaveView) findViewById(R.id.wave_view);

        freadThread();
    }

    /**
     * 开启计时器,定时发送当前步骤的消息
     */
    public void freadThread() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
               // The timer thread only reads tiao_zhuan; the handler changes it.
               handler.sendEmptyMessage(tiao_zhuan);

            }
        };
        //延迟100毫秒,每隔100毫秒执行一次run方法
        timer.schedule(timerTask, 100, 100);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 进度递减
                case 1:
                    // Draining: 100, 92 … 4, -4 takes 13 ticks, and the next tick switches to
                    // refilling.
                    if (count <= 0) {
                        tiao_zhuan = 2;
                        caomiao.setText("正在给手机降温");
                    } else {
                        count = count - 8;
                        waveView.setProgress(count);
                    }
                    break;
                // 进度递增
                case 2:
                    // Refilling from -4 reaches 100 after 13 more ticks, so the switch happens
                    // about 2.9 s after the start.
                    if (count >= 100) {
                        tiao_zhuan = 3;
                    } else {
                        count += 8;
                        waveView.setProgress(count);
                    }
                    break;
                // 跳转
                case 3:
                    Intent intent = new Intent(JiangWenDonHuaiAct.this,CpuJiangWenAct.class);
                    startActivity(intent);
                    // Cancelling the timer stops further step-3 ticks; those already queued are dropped.
                    timer.cancel();
                    removeMessages(3);
                    finish();
                    break;

            }
        }
    };

    // 结束 销毁计时器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer if the activity is closed before step 3 has cancelled it.
        timer.cancel();
    }

    //umeng统计在接入页面的时间需要在获取页面展示时 加
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //umeng统计在接入页面的时间需要在页面暂停时 加
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
