// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubTagsStatus implements Serializable {

    private final ArrayList<Tag> tagList = new ArrayList<>();

    public SubTagsStatus(List<String> tags) {
        for (String tag : tags) {
            tagList.add(new Tag(tag));
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public static class Tag implements Serializable {
        private final String tagName;

        public Tag(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
