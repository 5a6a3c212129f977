/*
 * Carries the user ID of whoever filed a report. The no-argument constructor leaves reporter at 0.
 */
package com.fenlatix.livechat.bean.message.common;

public class ReportMessage
{

    public long reporter;

    public long getReporter()
    {
        return reporter;
    }

    public void setReporter(long reporter)
    {
        this.reporter = reporter;
    }
    public ReportMessage(){
    }

    public ReportMessage(long reporter){
        this.reporter = reporter;
    }
}
