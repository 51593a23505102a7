package com.branerix.ln.callrequests;

import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    /** Job 1: the launcher signs in against the stand-in and the current month's calls show. */
    @Test
    public void signInShowsCurrentMonthCalls() {
        MainActivity main = TestSupport.signIn(server);
        assertFalse(SharedValues.getInstance(main).getAccessToken().isEmpty());
        TestSupport.waitFor(() -> TestSupport.listCount(main) > 0);
        assertEquals(6, TestSupport.listCount(main));
    }
}
