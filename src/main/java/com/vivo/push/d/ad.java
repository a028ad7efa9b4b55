/*
 * Handles an i_2 command by passing its g() and h() to e_2.a() with an empty argument array, then
 * handing an ae task to m.b.
 */
package com.vivo.push.d;

import com.vivo.push.e_2;

final class ad extends z {
    @Override
    protected final void a(com.vivo.push.o pushCommand) {
        final com.vivo.push.b.i_2 command = (com.vivo.push.b.i_2) pushCommand;
        e_2.a().a(command.g(), command.h(), new Object[0]);
        com.vivo.push.m.b(new ae(this, command));
    }

    ad(com.vivo.push.o pushCommand) {
        super(pushCommand);
    }
}
