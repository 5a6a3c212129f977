/*
 * Robolectric unit test of ApiResponse.parseFromJson. getData gives a number or a string as plain
 * text without quotes, an object as compact JSON, and an empty string when data is missing; status
 * and errMsg are read from the body. The plain Application in the Config keeps the app's own
 * Application class from being created.
 */
package com.fenlatix.livechat.bean;

import com.fenlatix.livechat.bean.common.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiResponseTest {

    @Test
    public void getDataGivesNumbersAndStringsAsTextAndObjectsAsJson() {
        assertEquals("42", ApiResponse.parseFromJson("{\"status\":1,\"data\":42}").getData());
        assertEquals("abc", ApiResponse.parseFromJson("{\"status\":1,\"data\":\"abc\"}").getData());
        assertEquals("{\"a\":1}", ApiResponse.parseFromJson("{\"status\":1,\"data\":{\"a\":1}}").getData());
        assertEquals("", ApiResponse.parseFromJson("{\"status\":1}").getData());
    }

    @Test
    public void statusAndMessageComeFromTheBody() {
        ApiResponse r = ApiResponse.parseFromJson("{\"status\":-1,\"errMsg\":\"token\"}");
        assertEquals(-1, r.getStatus());
        assertEquals("token", r.getErrMsg());
        // A new ApiResponse that was never parsed reports status 1, the value the JSON bodies
        // above use for success.
        assertEquals(1, new ApiResponse().getStatus());
    }
}
