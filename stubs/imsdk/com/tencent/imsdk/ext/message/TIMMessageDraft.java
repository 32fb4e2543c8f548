// Stand-in for the IM SDK (its native library and servers are not here): a draft (nothing sets one, so none is ever made).
package com.tencent.imsdk.ext.message;

public class TIMMessageDraft {
    private TIMMessageDraft() {}
}
