/*
 * Handles a t command whose two lists, d() and e(), hold entries prefixed tag/ or ali/. Each list
 * is split by prefix, then tags and aliases go through separate blocks, each updating e_2.a() and
 * handing an i_2 or j task to m.b, so one command can yield both callbacks.
 */
package com.vivo.push.d;

import com.vivo.push.e_2;

import java.util.ArrayList;
import java.util.List;

final class h extends z {
    @Override
    protected final void a(com.vivo.push.o pushCommand) {
        int resultCode;
        com.vivo.push.b.t command = (com.vivo.push.b.t) pushCommand;
        List<String> items = command.d();
        List<String> otherItems = command.e();
        ArrayList<String> tags = new ArrayList<>();
        ArrayList<String> aliases = new ArrayList<>();
        ArrayList<String> otherTags = new ArrayList<>();
        ArrayList<String> otherAliases = new ArrayList<>();
        int code = command.h();
        String taskId = command.g();
        if (items != null) {
            // replace removes every occurrence, not just the prefix, so tag/a/tag/b becomes a/b;
            // entries with neither prefix are dropped, and a null entry would throw.
            for (String item : items) {
                if (item.startsWith("ali/")) {
                    aliases.add(item.replace("ali/", ""));
                } else if (item.startsWith("tag/")) {
                    tags.add(item.replace("tag/", ""));
                }
            }
        }
        if (otherItems != null) {
            for (String item : otherItems) {
                if (item.startsWith("ali/")) {
                    otherAliases.add(item.replace("ali/", ""));
                } else if (item.startsWith("tag/")) {
                    otherTags.add(item.replace("tag/", ""));
                }
            }
        }
        if (tags.size() > 0 || otherTags.size() > 0) {
            if (tags.size() > 0) {
                e_2.a().b(tags);
            }
            e_2 manager = e_2.a();
            // When otherTags is non-empty the code given to e_2 becomes 10000 instead of h(); the
            // i_2 task still gets the original code.
            if (otherTags.size() > 0) {
                resultCode = 10000;
            } else {
                resultCode = code;
            }
            manager.a(command.g(), resultCode);
            com.vivo.push.m.b(new i_2(this, code, tags, otherTags, taskId));
        }
        if (aliases.size() > 0 || otherAliases.size() > 0) {
            if (aliases.size() > 0) {
                e_2.a().c(aliases);
            }
            // Unlike the tag block, the alias block always passes the command's own code.
            e_2.a().a(command.g(), code);
            com.vivo.push.m.b(new j(this, code, aliases, otherAliases, taskId));
        }
    }

    h(com.vivo.push.o pushCommand) {
        super(pushCommand);
    }
}
