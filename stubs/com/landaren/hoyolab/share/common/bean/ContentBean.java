/*
 * Stand-in for the community share SDK's post content (not served here): text and images.
 */
package com.landaren.hoyolab.share.common.bean;

import java.util.List;

public class ContentBean {
    final String text;
    final List<String> img;

    public ContentBean(String text, List<String> img) {
        this.text = text;
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public List<String> getImg() {
        return img;
    }
}
