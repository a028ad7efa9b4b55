/*
 * Task built by h that calls onDelTags on h's b, passing h's a, the command's original result
 * code, both stripped tag lists and the task id.
 */
package com.vivo.push.d;

import java.util.List;

final class i_2 implements Runnable {
    final h e;
    final List<String> b;
    final List<String> c;
    final int a;
    final String d;

    i_2(h handler, int code, List<String> tags, List<String> otherTags, String taskId) {
        this.e = handler;
        this.a = code;
        this.b = tags;
        this.c = otherTags;
        this.d = taskId;
    }

    @Override
    public final void run() {
        this.e.b.onDelTags(this.e.a, this.a, this.b, this.c, this.d);
    }
}
