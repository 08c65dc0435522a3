package com.belrazo.isdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonResponseTest {

    @Test
    public void emptyBodyTakesItsMeaningFromTheCode() {
        assertTrue(new JsonResponse(10000, "").isSuccess());
        assertTrue(new JsonResponse(10001, null).isPending());
        JsonResponse error = new JsonResponse(10002, "");
        assertTrue(error.isCompleted());
        assertEquals("RESPONSE_ERROR", error.responseCode);
    }

    @Test
    public void failedReplyIsCompletedButNotSuccessful() {
        JsonResponse failed = new JsonResponse(10002, "{\"code\":\"RESPONSE_FAILED\",\"state\":7}");
        assertTrue(failed.isCompleted());
        assertFalse(failed.isSuccess());
        assertEquals("7", failed.state);
    }
}
