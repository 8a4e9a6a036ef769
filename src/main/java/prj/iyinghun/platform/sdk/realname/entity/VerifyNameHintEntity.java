/*
 * One request to VerifyNameDialogManager: hintType is the level of a hint dialog, verifyNameType
 * that of the formal real-name dialog; the hint texts (cancelHint, sureHint) and the formal
 * dialog's cancel text (cancelVn).
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

public class VerifyNameHintEntity {
    public Context context;
    public String tag;
    public int hintType;
    public int verifyNameType;
    public CharSequence contentHint;
    public String cancelHint;
    public String sureHint;
    public String cancelVn;
    public boolean isChangeVn;
}
