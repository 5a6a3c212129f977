/*
 * String constants for each stage of a call request: apply, cancel, accept, reject, start, end and
 * timeout. They are plain Strings, so compare them with equals.
 */
package com.fenlatix.livechat.bean.live;

public class TransType {
    public static final String APPLY = "apply"; // 申请连麦
    public static final String CANCEL = "cancel"; // 撤销申请连麦
    public static final String ACCEPT = "accept"; // 接受
    public static final String REJECT = "reject"; // 拒绝
    public static final String START = "start"; // 通话开始
    public static final String END = "end"; // 通话结束
    public static final String OVERTIME = "overtime"; // 超时

}
