/*
 * One request to ChildProtectDialogManager: the hint level (1 closable warning, 2 blocking), its
 * texts, and the listener told of the outcome with the tag.
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

import prj.iyinghun.platform.sdk.realname.ChildProtectDialogManager;

public class ChildProtectHintEntity {
    public Context context;
    public String tag;
    public int hintType;
    public CharSequence contentHint;
    public String cancelHint;
    public String sureHint;
    public ChildProtectDialogManager.ChildProtectListener onChildProtectCallBack;
}
