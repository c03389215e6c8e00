/*
 * Demonstrates an event bus on three buttons: one posts a "msg_test" event, one removes this
 * activity as a receiver and one adds it again for "msg_test" in ui mode. Each event delivered to
 * this activity is written to the error log.
 */
package main.java.jetrbrians.mulei.com.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;
import com.mpaas.android.dev.helper.test.R;

public class TestActivity extends Activity implements View.OnClickListener, IEventReceiver {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        // All three buttons share this activity as their click listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.btn_event_send).setOnClickListener(this);
        findViewById(R.id.btn_event_un).setOnClickListener(this);
        findViewById(R.id.btn_event_re).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_event_send) {
            EventsManager.getInstance().post("msg_test", "msg_test");
        } else if (v.getId() == R.id.btn_event_un) {
            EventsManager.getInstance().unRegister(this);
        } else if (v.getId() == R.id.btn_event_re) {
            // onCreate never registers this activity, so it is added as a receiver only by this
            // button.
            EventsManager.getInstance().register(this, EventsThreadMode.ui, "msg_test");
        }
    }
    
    @Override
    public void onEvent(String event, Object data) {
        Log.e("superx", event + "===" + data);
    }
    
}
