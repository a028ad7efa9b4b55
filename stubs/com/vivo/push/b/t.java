// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The answer to a tag or alias deletion: the items removed ("tag/x", "ali/y") and those that failed.
package com.vivo.push.b;

import java.util.List;

public class t extends s {

    private final List<String> content;
    private final List<String> errors;

    public t(String reqId, int status, List<String> content, List<String> errors) {
        super(reqId, status);
        this.content = content;
        this.errors = errors;
    }

    public List<String> d() {
        return content;
    }

    public List<String> e() {
        return errors;
    }
}
