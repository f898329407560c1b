/*
 * Keeps a book-upload HTTP server running while this screen is alive. The server starts in
 * onCreate, a background WifiServerStartTask then runs with this activity, and onDestroy stops the
 * server and clears pending handler work. If the server cannot start, the screen shows a toast and
 * closes.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.ToastUtils;
import com.ixneren.webserver.BookUploadServer;
import com.yqxsdq.siglebook.R;

import java.io.IOException;

/**
 * WiFi 传书：打开期间运行上传服务（端口由系统选），后台复制上传页后显示 http://ip:port
 */
public class WifiTranslateBookActivity extends AnalyticsSupportedActivity {
    Handler handler = new Handler();
    TextView urlText;
    int port;
    ImageView animationView;
    private BookUploadServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_translate_layout);
        setTitle(R.string.wifi_translate_title);
        urlText = (TextView) findViewById(R.id.wifi_url_text);
        animationView = (ImageView) findViewById(R.id.wifi_anim_view);
        // Port 0 lets the system pick a free port; the real port is read once start succeeds.
        server = new BookUploadServer(0);
        try {
            server.start();
        } catch (IOException e) {
            ToastUtils.show(getString(R.string.wifi_server_failed));
            finish();
            return;
        }
        // The port is read only after a successful start, because the assigned port is not known
        // before that.
        port = server.getListeningPort();
        TaskExecutor.getInstance().execute(new WifiServerStartTask(this));
    }

    @Override
    protected void onDestroy() {
        server.stop();
        // Removing every pending callback keeps queued UI work from running against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
