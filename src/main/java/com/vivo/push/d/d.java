/*
 * Handles an i_2 command with a registration id from e(): passes g(), h() and the id to e_2.a(),
 * then hands task e to m.b.
 */
package com.vivo.push.d;

import android.text.TextUtils;

import com.vivo.push.e_2;

final class d extends z {
    @Override
    protected final void a(com.vivo.push.o pushCommand) {
        com.vivo.push.b.i_2 command = (com.vivo.push.b.i_2) pushCommand;
        String regId = command.e();
        e_2.a().a(command.g(), command.h(), regId);
        // Only when g() is empty and an id is present is the id also passed alone.
        if (TextUtils.isEmpty(command.g()) && !TextUtils.isEmpty(regId)) {
            e_2.a().a(regId);
        }
        com.vivo.push.m.b(new e(this, regId, command));
    }

    d(com.vivo.push.o pushCommand) {
        super(pushCommand);
    }
}
