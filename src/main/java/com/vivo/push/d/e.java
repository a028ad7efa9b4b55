/*
 * Task built by d that calls onReceiveRegId on d's b only when the id is non-empty, then calls
 * onBind with the command's h() and d() even if it is empty.
 */
package com.vivo.push.d;

import android.text.TextUtils;

final class e implements Runnable {
    final d c;
    final com.vivo.push.b.i_2 b;
    final String a;

    e(d handler, String regId, com.vivo.push.b.i_2 command) {
        this.c = handler;
        this.a = regId;
        this.b = command;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(this.a)) {
            this.c.b.onReceiveRegId(this.c.a, this.a);
        }
        this.c.b.onBind(this.c.a, this.b.h(), this.b.d());
    }
}
