/*
 * Checks the signed-in player's identity verification: takes the account's session and ids from
 * the intent, runs VerifyIdTask on a worker thread and closes at once (the task needs no screen).
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MiVerifyActivity extends Activity {
    String session;
    long uid;
    String token;
    long appUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        session = intent.getStringExtra("session");
        uid = intent.getLongExtra("uid", 0);
        token = intent.getStringExtra("token");
        appUid = intent.getLongExtra("appUid", 0);
        new Thread(new VerifyIdTask(this)).start();
        finish();
    }
}
