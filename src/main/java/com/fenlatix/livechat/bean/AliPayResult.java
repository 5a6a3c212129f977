/*
 * Parses a raw Alipay result string of semicolon-separated key={value} segments into resultStatus,
 * memo and result; toString rebuilds that format.
 */
package com.fenlatix.livechat.bean;

public class AliPayResult {
    /**
     * resultStatus：订单执行结果状态码
     *
     * memo：结果信息提示
     *
     * result：详细结果信息（keyValue格式，value使用{}超作用域符号修饰）。
     */
    public String resultStatus;
    public String memo;
    public String result;
    /**
     * Null input leaves all three fields null. Each value runs from just after the segment's first
     * "{" up to, but not including, its last character, e.g. "memo={B}" gives "B".
     */
    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.contains("resultStatus")) {
                resultStatus = resultParam.substring(resultParam.indexOf("{") + 1, resultParam.length() - 1);
            }
            if (resultParam.contains("memo")) {
                memo = resultParam.substring(resultParam.indexOf("{") + 1, resultParam.length() - 1);
            }
            // The resultStatus segment also contains "result", so it sets result as well; a later
            // result={...} segment replaces that, so result keeps the value of whichever matching
            // segment comes last.
            if (resultParam.contains("result")) {
                result = resultParam.substring(resultParam.indexOf("{") + 1, resultParam.length() - 1);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
