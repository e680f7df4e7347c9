/*
 * An abstract source of notices addressed by index; subclasses supply the count and, for each
 * index, the title, the link and whether a link exists.
 */
package com.baidu.platformsdk.pay.notice;

/**
 * Feeds the notice ticker: each notice's text and, where it has one, its link.
 */
public abstract class NoticeAdapter {

    public abstract int getCount();

    public abstract String getTitle(int index);

    public abstract String getLink(int index);

    public abstract boolean hasLink(int index);
}
